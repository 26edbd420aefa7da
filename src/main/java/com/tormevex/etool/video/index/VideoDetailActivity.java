/*
 * Shows one article as a video detail screen: a header with title, author, text, favorite, share
 * and comment controls sits above a list of related videos. open() starts it with the article as
 * the "news" extra, and onCreate reads that extra, builds the header, binds listeners and starts a
 * loading animation. Every resume refreshes the comment count, the first resume also fetches
 * related videos, and a swipe refresh fetches both. Share and finish hooks live in static fields,
 * so whatever was last set applies to every instance.
 */
package com.tormevex.etool.video.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;
import com.tormevex.etool.ShareListener;
import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.baike.BaikeDetailActivity;
import com.tormevex.etool.baike.BaikeHSQLDataMan;
import com.tormevex.etool.comment.CommentDataMan;
import com.tormevex.etool.common.ClientMetadata;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.etata.TataDataMan;
import com.tormevex.etool.login.UserConfig;
import com.tormevex.etool.quanzi.QuanziUtils;
import com.tormevex.etool.share.ShareDialog;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.Md5Util;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.video.MediaView;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.etool.video.VideoActicle;
import com.tormevex.etool.video.VideoAdRenderer;
import com.tormevex.etool.video.VideoDataMan;
import com.tormevex.sdk.nativeads.ViewBinder;
import com.tormevex.etool.view.CollapsibleTextView;
import com.tormevex.publish.view.PublishAudioPlayer;

import java.util.ArrayList;
import java.util.List;

public class VideoDetailActivity extends EToolActivity implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Static, so a listener set for one screen serves all later instances until replaced; the
	 * share button calls it with the current article and the button as anchor.
	 */
	private static ShareListener shareListener;

	/**
	 * Static like shareListener; finish() notifies it after the activity finishes, passing the
	 * activity as context.
	 */
	private static BaikeFinishListener finishListener;

	private TextView commentText;

	private TextView userNameText;

	private ListView list;

	private View shareBtn;

	private ImageView favorBtn;

	private AnimationDrawable rocketAnimation;

	private BaikeActicle news;

	private TextView commentCounttextView;

	private RelativeLayout headview;

	private PublishAudioPlayer player;

	private SwipeRefreshLayout mSwipeLayout;

	private ImageView userIcon;

	private VideoSmallCardAdapter adapter;

	/**
	 * Related videos for the list below the header; refreshComments clears and refills it before
	 * notifying the adapter, and the item click handler reads it with a one-slot offset for the
	 * header.
	 */
	private List<BaikeActicle> items = new ArrayList<BaikeActicle>();

	private CollapsibleTextView contentView;

	private ImageView refreshDrawable;

	/**
	 * From an Activity the screen starts for a result with request code 0 and a custom transition;
	 * from any other Context Android requires FLAG_ACTIVITY_NEW_TASK to start an activity, so that
	 * path starts it without a result.
	 */
	public static void open(BaikeActicle bac, Context activity) {
		Intent intent = new Intent(activity, VideoDetailActivity.class);
		intent.putExtra("news", bac);
		if (activity instanceof Activity) {
			Activity ac = (Activity) activity;
			ac.startActivityForResult(intent, 0);
			ac.overridePendingTransition(R.anim.listen_activity_open_in_anim,
					R.anim.listen_activity_open_out_anim);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
	}

	/**
	 * Installs the static share listener, which acts only when the shared value is a BaikeActicle
	 * and builds a share URL from the article id, type "baike", product, device IMEI and android
	 * id, adding user fields when someone is logged in.
	 */
	private void bindShare() {
		setShareListener(new ShareListener() {
			@Override
			public void show(Object value, Activity context, View parent) {
				String type = "baike";
				if (value instanceof BaikeActicle) {
					BaikeActicle ba = (BaikeActicle) value;
					String url = null;
					String title = ba.getTitle();
					ClientMetadata clientData = ClientMetadata
							.getInstance(EToolApplication.getInstance());
					String imei = clientData.getImei();
					String androidId = clientData.getAuid();
					User user = UserDataMan.getUserDataMan().getUser();
					if (user == null) {
						url = "http://share.example/" + "ttshare.html?"
								+ "id="
								+ ba.getId()
								+ "&type="
								+ type
								+ "&product="
								+ UserConfig.product
								+ "&imei="
								+ imei
								+ "&aId="
								+ androidId
								+ "&title=" + title;
					} else {
						// Only the logged-in branch replaces "&" with a space in the title; that
						// altered title is also passed to ShareDialog, while the anonymous branch
						// keeps the raw title in both places.
						try {
							title = title.replace("&", " ");
						} catch (Exception e) {
						}
						// The digest is the MD5 of id, type and open id joined by hyphens, e.g. id
						// 42 and open id "u1" hash the string "42-baike-u1".
						String digest = Md5Util.MD5(ba.getId() + "-" + type
								+ "-" + user.getOpenId());
						url = "http://share.example/" + "ttshare.html?" + "id="
								+ ba.getId() + "&type=" + type + "&product="
								+ UserConfig.product + "&imei=" + imei
								+ "&aId=" + androidId + "&uId="
								+ user.getOpenId() + "&lType="
								+ user.getLoginType() + "&digest=" + digest
								+ "&title=" + title;
					}
					String imgUrl = ba.getImgUrl();
					ShareDialog sd = new ShareDialog(context, title, type, url,
							imgUrl, ba.getId());
					sd.showShare(parent, 0, 0, 0);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so the caller that used startActivityForResult sees RESULT_OK however the
		// screen is closed.
		setResult(Activity.RESULT_OK);
		try {
			// Window features must be requested before setContentView; any exception here is
			// swallowed and the screen runs without the progress feature.
			getWindow().requestFeature(Window.FEATURE_PROGRESS);
			getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
					Window.PROGRESS_VISIBILITY_ON);
		} catch (Exception e) {
		}
		// The article passed by open(); every later step reads it, and the title lookup below
		// dereferences it directly.
		news = (BaikeActicle) getIntent().getSerializableExtra("news");
		setContentView(R.layout.video_detail);
		headview = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.video_detail_head, list);
		player = (PublishAudioPlayer) headview.findViewById(R.id.fayin);
		bindShare();
		TextView titleText = (TextView) headview.findViewById(R.id.titleText);
		titleText.setText(news.getTitle());

		commentText = (TextView) headview.findViewById(R.id.commentText);
		View commentBtn = headview.findViewById(R.id.commentBtn);
		OnClickListener commentClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				ForwardHelper.toCommentActivity(VideoDetailActivity.this,
						news.getId(), news.getTitle(), "baike");
			}
		};
		commentBtn.setOnClickListener(commentClickListener);
		commentText.setOnClickListener(commentClickListener);

		shareBtn = headview.findViewById(R.id.shareBtn);

		favorBtn = (ImageView) headview.findViewById(R.id.favorBtn);
		// Toggles the favorite in the local database: a logged-in user is required even to remove
		// one, a stored article is deleted and an absent one is saved under the user's open id,
		// and the icon changes to match.
		favorBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = UserDataMan.getUserDataMan().getUser();
				if (user == null) {
					ToastUtils.show("请先登录");
					return;
				}

				if (!BaikeHSQLDataMan.getDbDataManager()
						.isExistFavoriteActicle(news.getId())) {
					BaikeHSQLDataMan.getDbDataManager().saveFavoriteActicle(
							news, user.getOpenId());
					favorBtn.setImageResource(R.drawable.listenfavored);
				} else {
					BaikeHSQLDataMan.getDbDataManager().deleteFavoriteActicle(
							news.getId());
					favorBtn.setImageResource(R.drawable.listenfavor);
				}
			}
		});

		shareBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (shareListener != null) {
					shareListener.show(news, VideoDetailActivity.this, shareBtn);
				}
			}
		});

		// Without a share listener the button is removed from the layout rather than left doing
		// nothing on tap.
		if (shareListener == null)
			shareBtn.setVisibility(View.GONE);

		list = (ListView) findViewById(R.id.commentList);
		adapter = new VideoSmallCardAdapter(this, items);
		// The header is added before setAdapter, as older Android versions require, and it
		// occupies list position 0.
		list.addHeaderView(headview);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the header view
				if (position < 1) {
					return;
				}
				// With the header at 0, tapping position 3 opens items.get(2).
				BaikeActicle ba = items.get(position - 1);
				BaikeDetailActivity.open(ba.getId(), VideoDetailActivity.this);
			}
		});
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.main_color,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_dark);
		userIcon = (ImageView) headview.findViewById(R.id.userIcon);
		userNameText = (TextView) headview.findViewById(R.id.userName);
		if (!TextUtils.isEmpty(news.getPhotoUrl())) {
			ImageManager.bindCircleImage(userIcon, news.getPhotoUrl(), 100);
		}
		View sourceBar = headview.findViewById(R.id.sourceBar);
		QuanziUtils.bindToQuanziIndex(sourceBar, VideoDetailActivity.this, ""
				+ news.getUserId());

		if (!TextUtils.isEmpty(news.getUserName())) {
			userNameText.setText(news.getUserName());
		}

		contentView = (CollapsibleTextView) headview.findViewById(R.id.content);
		// contentView must already be bound here, since loadData writes into it.
		loadData(news.getContent());
		commentCounttextView = (TextView) headview
				.findViewById(R.id.commentCounttextView);
		commentCounttextView.setTypeface(
				EToolApplication.getRobotTypeFace(), Typeface.NORMAL);

		refreshDrawable = (ImageView) headview
				.findViewById(R.id.refreshDrawable);
		// The animated drawable keeps running until a related-video fetch returns, when
		// refreshComments hides it.
		refreshDrawable.setBackgroundResource(R.drawable.refreshdrawable);
		rocketAnimation = (AnimationDrawable) refreshDrawable.getBackground();
		rocketAnimation.start();
		// Runs after favorBtn is bound because initContent ends with refreshFavor, which sets that
		// button's icon.
		initContent();
	}

	/**
	 * Sets the favorite icon from the local database, the filled one when the article is stored.
	 */
	private void refreshFavor() {
		if (!BaikeHSQLDataMan.getDbDataManager().isExistFavoriteActicle(
				news.getId())) {
			favorBtn.setImageResource(R.drawable.listenfavor);
		} else {
			favorBtn.setImageResource(R.drawable.listenfavored);
		}
	}

	private void initContent() {
		// Only video articles get a player: the article's landing page, image, title, id and
		// author are wrapped as a native response and rendered into the mediaView of the activity
		// layout.
		if (news.isVideoType()) {

			VideoAdRenderer videoAdRender = new VideoAdRenderer(
					new ViewBinder.Builder(R.layout.baike_head)
							.videoId(R.id.mediaView).mainImageId(R.id.mainimage)
							.build());
			MediaView mediaView = (MediaView) findViewById(R.id.mediaView);
			videoAdRender.renderAdView(
					mediaView,
					new NativeResponse(new VideoActicle(news.getLandpage(), news
							.getImgUrl(), news.getTitle(), news.getId(), news
							.getUserName())));
		}

		// Every opening records the article in the local database with the tag "detail", whatever
		// its type.
		BaikeHSQLDataMan.getDbDataManager().saveUniqueActicle(news, "detail");
		refreshFavor();
	}

	/**
	 * Fetches the videos related to this article by source site and id; success replaces the list,
	 * and both outcomes stop the swipe spinner and hide the loading animation.
	 */
	public void refreshComments() {
		VideoDataMan.getDataMan().listVideoRelevant(news.getSourceSite(), news.getId(),
				new HttpModuleHandleListener() {

					@Override
					public void onComplete(Object input, Object datas) {
						// The callback data is cast unchecked; old entries are cleared before the
						// new ones are added, so a result replaces rather than appends.
						List<BaikeActicle> las = (List<BaikeActicle>) datas;
						items.clear();
						items.addAll(las);
						adapter.notifyDataSetChanged();
						mSwipeLayout.setRefreshing(false);
						refreshDrawable.setVisibility(View.GONE);
					}

					@Override
					public void onFail(Object input, String msg) {
						try {
							mSwipeLayout.setRefreshing(false);
							refreshDrawable.setVisibility(View.GONE);
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * Turns the two exact spellings "<br/>" and "<BR/>" into newlines, so "a<br/>b" shows as two
	 * lines while forms like "<br>" stay as typed; null is passed on unchanged.
	 */
	public void loadData(String data) {
		String s = data;
		if (s != null) {
			s = s.replace("<br/>", "\n");
			s = s.replace("<BR/>", "\n");
		}
		contentView.setDesc(s, BufferType.NORMAL);
	}

	@Override
	public void loginBack(View view) {
		finish();
	}

	private boolean isFirst = true;

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the count updates after the user comes back from another
		// screen; related videos and the view statistic load only on the first resume.
		refreshCommentNum();
		if (isFirst) {
			isFirst = false;
			refreshComments();
			try {
				// Reports the view with type "baike"; any failure is ignored so it cannot stop the
				// resume.
				TataDataMan.getDataMan().transferStat(
						String.valueOf(news.getId()), "baike");
			} catch (Exception t) {
			}
		}
	}

	@Override
	public void finish() {
		// The listener is notified only after the activity has started finishing.
		super.finish();
		if (finishListener != null) {
			finishListener.finish(this);
		}
	}

	private void refreshCommentNum() {
		// Fetches the comment total for this article under type "baike"; success sets the label to
		// the count in full-width brackets, e.g. a count of "5" gives "评论（5）", and failure leaves
		// the old label.
		CommentDataMan.getCommentDataMan().listCommentSummary(news.getId(),
				"baike", new HttpModuleHandleListener() {

					@Override
					public void onFail(Object input, String msg) {

					}

					@Override
					public void onComplete(Object input, Object datas) {
						String count = (String) datas;
						commentText.setText("评论（" + count + "）");
					}
				});
	}

	@Override
	public void onRefresh() {
		refreshComments();
		refreshCommentNum();
	}

	/**
	 * Callback for finish(), registered statically through setFinishListener.
	 */
	public interface BaikeFinishListener {
		void finish(Context context);
	}

	public static void setFinishListener(BaikeFinishListener finishListener) {
		VideoDetailActivity.finishListener = finishListener;
	}

	public static void setShareListener(ShareListener sListener) {
		VideoDetailActivity.shareListener = sListener;
	}
}
