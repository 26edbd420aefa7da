/*
 * Shows one book's detail screen: a list header with the cover, metadata and read, shelf,
 * download, catalog and share actions, followed by a paged list of comments. onCreate reads the
 * Book from the intent, inflates and binds the header, then initData fills it. The first onResume
 * fetches the comment count, refetches the book to refresh the header and loads the first comment
 * page. Comment pages are appended to the shared list field that the adapter renders, and swipe
 * refresh resets that list and the page counter. Tapping a comment row goes through the handler to
 * open a reply prefilled with that commenter's label.
 */
package com.tormevex.etool.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.R;
import com.tormevex.etool.book.data.Book;
import com.tormevex.etool.book.data.BookChapter;
import com.tormevex.etool.book.data.BookData;
import com.tormevex.etool.book.data.BookDataMan;
import com.tormevex.etool.book.data.BookDownloadDataMan;
import com.tormevex.etool.book.data.BookInfo;
import com.tormevex.etool.book.db.BookHSQLDataMan;
import com.tormevex.etool.book.nbook.NewBookBrowserActivity;
import com.tormevex.etool.comment.CommentAdapter;
import com.tormevex.etool.comment.CommentDataMan;
import com.tormevex.etool.comment.SuperCommentActivity;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.share.ShareDialog;
import com.tormevex.etool.ui.imageviewer.ImageViewerHelper;
import com.tormevex.etool.ui.listview.EListView;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.view.CollapsibleTextView;

import java.util.ArrayList;
import java.util.List;

public class NewBookDetailActivity extends SuperCommentActivity implements
		EListView.IXListViewListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Makes the loading in onResume run once per activity instance, so returning from the reader
	 * or catalog does not reload the comments.
	 */
	private boolean isFirst = true;

	private Book book;
	private ImageView mainImage;
	private TextView titleText;
	private CollapsibleTextView descText;
	private TextView authorText;
	private TextView chapterNumText;
	private TextView sizeText;
	private TextView mainCatagoryText;
	private TextView bookCommentNumText;

	private View detailContainer;

	private TextView readBtn;
	private TextView saveBtn;
	private TextView downloadBtn;

	private ImageView shareBtn;

	private EListView mListView;
	private SwipeRefreshLayout mSwipeLayout;
	private CommentAdapter mAdapter;
	private List<Comment> list = new ArrayList<Comment>();
	private View commentHeader;

	private String channel = "index";
	private int from = 0;
	private static int LOAD_SIZE = 10;
	/**
	 * Zero-based index of the next comment page; loadQueryMore requests offset page*20, so page 2
	 * asks for comments 40 to 59.
	 */
	private int page = 0;

	private boolean isReply;
	/**
	 * Index into list of the comment being replied to; -1 until the handler sets it.
	 */
	int position = -1;

	// message 10 carries the index of the comment being replied to
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 10) {
				isReply = true;
				position = (Integer) msg.obj;
				// The range check skips indexes that no longer exist, for example when a refresh
				// has cleared list after the message was queued.
				if (position < list.size() && position >= 0) {
					String nickName = list.get(position).getFromLabel();
					publishView.setText("回复" + nickName + " : ");
					publishView.showComment();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newbook_detail);

		// Must be non-null, because getHeaderView and initData dereference it straight away.
		book = (Book)this.getIntent().getSerializableExtra("book");
		
		mListView = (EListView) findViewById(R.id.xListView);
		mAdapter = new CommentAdapter(this, list,handler);
		View headerView = this.getHeaderView(mListView);
		mListView.addHeaderView(headerView);
		// The SwipeRefreshLayout handles refreshing, so only the list's load-more gesture is
		// enabled; it triggers onLoadMore.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.main_color,
				R.color.main_color, android.R.color.holo_orange_light,
				android.R.color.holo_red_dark);

		descText = (CollapsibleTextView) findViewById(R.id.descText);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position - 2 >= 0) { // skip the two header rows
					// For example, a tap at list position 2 sends index 0, the first comment.
					handler.sendMessage(handler.obtainMessage(10, position - 2));
				}
			}
		});

		shareBtn = (ImageView) findViewById(R.id.shareBtn);

		shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareDialog shareDialog = new ShareDialog(
						NewBookDetailActivity.this, book.getTitle(), "book", "http://books.example/share/eshare.html?id="+book.getId(), book.getMainImage(), book.getId());
				shareDialog.showShare(shareBtn, 0, 0, 0);
			}
		});
		
		initData();
        initPubishView("book");
	}
	
	@Override
	public void onLoadMore() {
		loadQueryMore();
	}
	
	 private void loadQueryMore() {
	    	// Shared by the first load, load-more and swipe refresh, so both completion paths stop
	    	// both the swipe and load-more indicators.
	    	CommentDataMan.getCommentDataMan().listComment(book.getId(),"book", page*20, 20, new HttpModuleHandleListener(){

				@Override
				public void onComplete(Object input, Object datas) {
					List<Comment> comments = (List<Comment>)datas;
					if(comments != null){
						list.addAll(comments);
						mAdapter.notifyDataSetChanged();
						// page advances whenever the list is non-empty after the append, and the
						// comment header is hidden while no comments exist.
						if(list.size() > 0) {
							commentHeader.setVisibility(View.VISIBLE);
							page++;
						} else {
							commentHeader.setVisibility(View.GONE);
						}
						// An empty page means the end of the comments, so load-more stays off
						// until onRefresh turns it back on.
						if(comments.size() < 1) {
							mListView.setPullLoadEnable(false);
						}
					}
					
					mSwipeLayout.setRefreshing(false);
					mListView.stopLoadMore();
				}

				@Override
				public void onFail(Object input, String msg) {
					try {
						mSwipeLayout.setRefreshing(false);
					} catch(Exception e) {
						
					}
					mListView.stopLoadMore();
				}
			});
	    }
	
	public void clearData() {
		list.clear();
		mAdapter.notifyDataSetChanged();
	} 
	
	/**
	 * Appends the given comments to the end of the list; null or empty input is ignored.
	 */
	public void refreshPullDataAtHead(List<Comment> las) {
		if(las==null || las.size()<1) return;
		list.addAll(las);
		mAdapter.notifyDataSetChanged();
	} 
	
	/**
	 * Replaces the list contents, but null or empty input returns early, so the existing comments
	 * are kept rather than cleared.
	 */
	public void refreshPullData(List<Comment> las) {
		if(las==null || las.size()<1) return;
		list.clear();
		list.addAll(las);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Opens a cached book at once; otherwise it fetches the book by id, caches it and then opens
	 * it, showing a toast on failure. The context is cast to Activity, so callers must pass an
	 * Activity.
	 */
	public static void openBookDetail(Book book, final Context context) {
		Book bk = BookDataMan.getBookDataMan().getCacheBook(book.getId());

		if (bk != null) {
			BookForwardHelper.toNewBookDetailActivity((Activity) context, bk);
		} else {
			BookDataMan.getBookDataMan().pullBookByBookId(book.getId(),
					new HttpModuleHandleListener() {

						@Override
						public void onFail(Object input, String msg) {
							ToastUtils.show("加载文章失败");
						}

						@Override
						public void onComplete(Object input, Object datas) {
							BookData bk = (BookData) datas;
							if (bk != null && bk.getDatas() != null) {
								BookDataMan.getBookDataMan().putCacheBook(
										bk.getDatas());
								BookForwardHelper.toNewBookDetailActivity(
										(Activity) context, bk.getDatas());
							}
						}
					});
		}
	}

	/**
	 * Same cache-then-fetch flow keyed by id, but the context is passed on without a cast.
	 */
	public static void openBookDetail(Long bookId, final Context context) {
		Book bk = BookDataMan.getBookDataMan().getCacheBook(bookId);

		if (bk != null) {
			BookForwardHelper.toNewBookDetailActivity(context, bk);
		} else {
			BookDataMan.getBookDataMan().pullBookByBookId(bookId,
					new HttpModuleHandleListener() {

						@Override
						public void onFail(Object input, String msg) {
							ToastUtils.show("加载文章失败");
						}

						@Override
						public void onComplete(Object input, Object datas) {
							BookData bk = (BookData) datas;
							if (bk != null && bk.getDatas() != null) {
								BookDataMan.getBookDataMan().putCacheBook(
										bk.getDatas());
								BookForwardHelper.toNewBookDetailActivity(
										context, bk.getDatas());
							}
						}
					});
		}
	}

	/**
	 * The summary result is used as a String count; failures are ignored, so the label keeps its
	 * previous text.
	 */
	private void refreshCommentNum() {
		CommentDataMan.getCommentDataMan().listCommentSummary(book.getId(),"book",
				new HttpModuleHandleListener() {
					@Override
					public void onFail(Object input, String msg) {

					}

					@Override
					public void onComplete(Object input, Object datas) {
						String count = (String) datas;
						bookCommentNumText.setText("精彩书评（" + count + "）");
					}
				});
	}

	private View getHeaderView(ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// Passing the parent with attachToRoot false gives layout params without attaching, since
		// addHeaderView attaches the header.
		View headerView = layoutInflater.inflate(R.layout.newbook_detail_head,
				parent, false);

		mainImage = (ImageView) headerView.findViewById(R.id.mainImage);
		titleText = (TextView) headerView.findViewById(R.id.titleText);
		authorText = (TextView) headerView.findViewById(R.id.authorText);
		sizeText = (TextView) headerView.findViewById(R.id.sizeText);
		mainCatagoryText = (TextView)headerView.findViewById(R.id.mainCatagoryText);
		chapterNumText = (TextView) headerView.findViewById(R.id.chapterNumText);
		readBtn = (TextView) headerView.findViewById(R.id.readBtn);
		saveBtn = (TextView) headerView.findViewById(R.id.saveBtn);
		downloadBtn = (TextView) headerView.findViewById(R.id.downloadBtn);

		detailContainer = headerView.findViewById(R.id.detailContainer);
		
		commentHeader = headerView.findViewById(R.id.commentHeader);
		bookCommentNumText = (TextView) headerView
				.findViewById(R.id.bookCommentNumText);

		// This local shadows the comment list field; a null chapter list is shown as zero
		// chapters.
		List<BookChapter> list = book.getChapters();

		if (list != null) {
			chapterNumText.setText(list.size() + "个章节");
		} else {
			chapterNumText.setText("0个章节");
		}

		readBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewBookBrowserActivity.openByBookId(book.getId(),NewBookDetailActivity.this, null,
						new NewBookBrowserActivity.WaitListener() {

							@Override
							public void success() {
							}

							@Override
							public void fail() {
							}
						});
			}
		});

		downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Download needs a connection; the button is hidden once caching starts so it
				// cannot be started twice from this screen.
				if(!AndroidUtils.isNetworkConnected( EToolApplication.getInstance()))
				{
					ToastUtils.show("请检查网络连接，再重试");
					return;
				}
				
				downloadBtn.setVisibility(View.GONE);
				BookDownloadDataMan.getBookDataMan().cacheAllBook(book);
			}
		});
		
		View catalogBtn = headerView.findViewById(R.id.catalogBtn);
		catalogBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				BookForwardHelper.toBookCatalogActivity(NewBookDetailActivity.this,book);
			}
			
		});

		saveBtn = (TextView) headerView.findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shelf membership is read from the database on every tap, and the button style
				// and text flip to match the new state.
				boolean isExist = BookHSQLDataMan.getDbDataManager()
						.isExistBook(book.getId());

				if (isExist) {
					BookHSQLDataMan.getDbDataManager().deleteFavoriteBook(book);
					saveBtn.setBackgroundResource(R.drawable.btn_round_border_btn);
					saveBtn.setTextColor(getResources().getColor(R.color.main_color));
					ToastUtils.show("已从书架中移除");
					saveBtn.setText("加入书架");
				} else {
					BookHSQLDataMan.getDbDataManager().saveFavoriteBook(book);
					saveBtn.setBackgroundResource(R.drawable.btn_round_bg_tushu);
					saveBtn.setTextColor(getResources().getColor(R.color.white));
					ToastUtils.show("已添加到书架");
					saveBtn.setText("从书架移除");
				}
			}
		});
		
		BookInfo bi = BookDataMan.getBookDataMan().getBookInfo(String.valueOf(book.getId()));
		if(bi != null) {
			// A saved reading position, either a nonzero last position or a nonzero offset,
			// changes the read button to continue reading.
			if(bi.getLastPos() != 0 || bi.getOffset() != 0d) {
				readBtn.setText("继续阅读");
			}
		}

		return headerView;
	}
	
	/**
	 * Safe to call more than once. The title is overwritten only when the response has one, so the
	 * intent's title survives a sparse result. The category is hidden when it is empty or the
	 * literal string "null", and the description falls back to a placeholder.
	 */
	public void refreshBookDetailInfo() {
		if(book == null || book.getId() == null) {
			return;
		}

		if(!TextUtils.isEmpty(book.getTitle())) {
			titleText.setText(book.getTitle());
		}
		
		sizeText.setText("大小：" + book.toBookSizeStr());
		if(TextUtils.isEmpty(book.getAuthor())) {
			authorText.setText("作者：未知");
		} else {
			authorText.setText("作者：" + book.getAuthor());
		}
		mainCatagoryText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BookForwardHelper.toQueryCategoryBookActivity(NewBookDetailActivity.this, book.getCategoryCode(), book.getCategory());
			}
		});
		if(TextUtils.isEmpty(book.getCategory()) || "null".equalsIgnoreCase(book.getCategory()))
		{
			mainCatagoryText.setVisibility(View.GONE);
		}
		else
			mainCatagoryText.setText( book.getCategory());

		if (!TextUtils.isEmpty(book.getSubtitle())) {
			descText.setDesc(book.getSubtitle(), TextView.BufferType.NORMAL);
		} else {
			descText.setDesc("暂无", TextView.BufferType.NORMAL);
		}
	
	}
	
	/**
	 * Replaces the book field with a freshly fetched copy, caches it and re-renders the header; on
	 * failure the intent's copy stays in place.
	 */
	public void getAndRefreshBookDetailInfo() {
		if(book == null || book.getId() == null) {
			return;
		}
		BookDataMan.getBookDataMan().pullBookByBookId(book.getId(), new HttpModuleHandleListener() {
			@Override
			public void onFail(Object input, String msg) {
			}

			@Override
			public void onComplete(Object input, Object datas) {
				BookData bk = (BookData) datas;
				if (bk != null && bk.getDatas() != null) {
					BookDataMan.getBookDataMan().putCacheBook(bk.getDatas());
					book = bk.getDatas();
					refreshBookDetailInfo();
				}
			}
		});
	}

	/**
	 * The cover opens the image viewer only for URLs starting with http, case-insensitively. The
	 * shelf button's initial style comes from the same database check that the click handler uses.
	 */
	public void initData() {
		titleText.setText(book.getTitle());

		ImageManager.bindImage(mainImage, book.getMainImage());

		mainImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(book.getMainImage())
						&& book.getMainImage().toLowerCase().startsWith("http")) {
					ImageViewerHelper.imageBrower(NewBookDetailActivity.this,
							book.getMainImage());
				}
			}

		});

		boolean isExist = BookHSQLDataMan.getDbDataManager().isExistBook(
				book.getId());

		if (isExist) {
			saveBtn.setBackgroundResource(R.drawable.btn_round_bg_tushu);
			saveBtn.setTextColor(getResources().getColor(R.color.white));
			saveBtn.setText("从书架移除");
		} else {
			saveBtn.setBackgroundResource(R.drawable.btn_round_border_btn);
			saveBtn.setTextColor(getResources().getColor(R.color.main_color));
			saveBtn.setText("加入书架");
		}

		boolean isNeedDownloaded = BookDownloadDataMan.getBookDataMan()
				.isNeedDownloaded(String.valueOf(book.getId()));

		if (isNeedDownloaded) {
			downloadBtn.setBackgroundResource(R.drawable.btn_round_bg_tushu);
			downloadBtn.setTextColor(getResources().getColor(R.color.white));
			downloadBtn.setText("下载所有");
		} else {
			downloadBtn.setVisibility(View.GONE);
		}
		
		downloadBtn.setVisibility(View.GONE);

		refreshBookDetailInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Comment count, book details and the first comment page are all requested together here,
		// and their callbacks may finish in any order.
		if (isFirst) {
			isFirst = false;
			refreshCommentNum();
			getAndRefreshBookDetailInfo();
			page = 0;
			list.clear();
			loadQueryMore();
		}
	}

	/**
	 * Resets paging to the first page, clears the shown comments, re-enables load-more that an
	 * empty page may have turned off, then reloads comments and the count.
	 */
	@Override
	public void onRefresh() {
		page = 0;
		list.clear();
		mAdapter.notifyDataSetChanged();
		mListView.setPullLoadEnable(true);
		loadQueryMore();
		refreshCommentNum();
	}


	/**
	 * The same book id and "book" source that this class passes to its comment requests.
	 */
	@Override
	public String getTargetId() {
		return String.valueOf(book.getId());
	}

	@Override
	public String getSource() {
		return "book";
	}
	
}
