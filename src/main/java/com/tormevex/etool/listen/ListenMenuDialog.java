/*
 * Shows a menu's articles in a full-screen popup. The constructor builds the popup and starts the
 * menu request through ListenMenuDataMan. Rows appear only when the answer arrives, so showShare
 * may display the popup before the list is filled. A row tap dismisses the popup and passes the
 * matching ListenActicle to whichever listener is set at that moment.
 */
package com.tormevex.etool.listen;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup listing the articles of a menu, the current one marked; a tap closes it and hands the
 * article to the ListenItemClickListener. A tap outside the list closes it.
 */
public class ListenMenuDialog {

    public interface ListenItemClickListener {
        void onClick(ListenActicle listenActicle);
    }

    private final PopupWindow popupWindow;
    private ListenItemClickListener itemClickListener;

    public ListenMenuDialog(Activity context, long menuId, String menuName, final ListenActicle current) {
        View popView = LayoutInflater.from(context).inflate(R.layout.listen_menu_pop, null);
        // The last argument makes the popup focusable, so it takes focus while shown.
        popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        // A semi-transparent black background dims the screen behind the list.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x66000000));
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        ((TextView) popView.findViewById(R.id.titleText)).setText(menuName);
        // las and the adapter's strings are filled together in the same order, so a row position
        // indexes the matching article.
        final List<ListenActicle> las = new ArrayList<ListenActicle>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.listen_menu_row);
        ListView listView = (ListView) popView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // The listener is read at tap time, so it may be set after construction. With none
                // set, a tap only closes the popup.
                if (itemClickListener != null) {
                    itemClickListener.onClick(las.get(position));
                }
            }
        });
        ListenMenuDataMan.getDataMan().listActicles(menuId, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                for (ListenActicle la : (List<ListenActicle>) datas) {
                    las.add(la);
                    // The row whose id matches current gets the play-mark prefix. When current is
                    // null, no row is marked.
                    adapter.add((current != null && la.getId() == current.getId() ? "▶ " : "") + la.getTitle());
                }
            }

            @Override
            public void onFail(Object input, String msg) {
                // On failure the list stays empty and only a toast is shown.
                ToastUtils.show("加载失败");
            }
        });
    }

    public void setItemClickListener(ListenItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void showShare(View parent, int x, int y, int postion) {
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
    }
}
