/*
 * Shows the user's saved books in a grid and reloads them on every resume. A tap opens a book's
 * detail page unless the adapter is in edit mode. A long press asks for confirmation, then deletes
 * the favorite from the local database and reloads. onLoad feeds the adapter first with the cached
 * last index list, if there is one, and then with the favorites listed from the database. The
 * query button opens the translate screen.
 */
package com.tormevex.etool.book;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.book.data.Book;
import com.tormevex.etool.book.data.BookDataMan;
import com.tormevex.etool.book.data.BooksList;
import com.tormevex.etool.book.db.BookHSQLDataMan;
import com.tormevex.etool.translate.TranslateForwardHelper;
import com.tormevex.etool.view.SwDialog;

import java.util.ArrayList;
import java.util.List;

public class MyBookFragment extends Fragment {
    private ArrayList<Book> items = new ArrayList<Book>();
    private GridView gridView;
    private BooIndexAdapter<Book> mAdapter;
    private View headBar;
    private View editCloseBtn;
    private TextView editTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.book_index, container, false);
        headBar = view.findViewById(R.id.headBar);
        editCloseBtn = view.findViewById(R.id.editCloseBtn);
        gridView = (GridView) view.findViewById(R.id.topicList);
        gridView.setEmptyView(view.findViewById(R.id.TextView_empty));
        editTitle = (TextView) view.findViewById(R.id.editTitle);

        setOverScrollMode();
        mAdapter = new BooIndexAdapter<Book>(getActivity(), items);

        // The adapter is given editTitle to work with directly, and the fragment never writes to
        // it.
        mAdapter.setEditTitle(editTitle);


        gridView.setAdapter(mAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // While the adapter reports edit mode, a tap does nothing here.
                if (!mAdapter.isEditable()) {
                    Book news = mAdapter.getItem(position);
                    if (news != null) {
                        BookDetailActivity.openBookDetail(news, getActivity());
                    }
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int position, long arg3) {
                // The book is taken by position from the fragment's own items list, not from the
                // adapter. A null entry returns false, so the long press is not consumed.
                final Book ba = items.get(position);
                if (ba == null)
                    return false;

                SwDialog exitDialog = new SwDialog(getActivity(), "删除图书", "你确定要删除此收藏吗?");
                exitDialog.setOkListener(new SwDialog.DialogListener() {

                    @Override
                    public void handle() {
                        // Deleting and then calling onLoad re-reads the database, so the grid
                        // drops the removed book without a manual refresh.
                        BookHSQLDataMan.getDbDataManager().deleteFavoriteBook(ba);
                        onLoad();
                    }
                });
                exitDialog.show();
                return true;
            }
        });


        View queryBtn = view.findViewById(R.id.queryBtn);

        queryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TranslateForwardHelper.toTranslateActivity(getActivity());
            }
        });

        return view;
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private boolean isFirst = true;

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume, not only when the grid is empty, picks up favorites added or
        // removed on other screens.
        onLoad();
    }


    public void toTop() {
        if (gridView != null) {
            gridView.setSelection(0);
            onLoad();
        }
    }


    private void onLoad() {
        BooksList booksList = BookDataMan.getBookDataMan().getCacheLastIndexBook();
        // The cached list is passed first and the database list second, so when both exist the
        // favorites list is the last one handed to the adapter.
        if (booksList != null && booksList.getDatas() != null) {
            refreshData(booksList.getDatas());
        }
        List<Book> books = BookHSQLDataMan.getDbDataManager().listFavoriteSimpleBook();
        refreshData(books);
    }

    public void refreshData(List<Book> books) {
        mAdapter.addBooks(books);
    }


    public interface DeleteBookListener {
        void deleteBook();
    }
}
