/*
 * Builds a full-screen share popup once, from the constructor, and shows it on demand through
 * showShare, which also starts loading a thumbnail. Each target's click handler dismisses the
 * popup and hands the title and url to the matching SDK client or to the in-app forward helper.
 * The WeChat and Moments handlers also pass shareBitMap, the one piece of shared mutable state. It
 * stays null until the image load finishes, so a click before that falls back to the launcher
 * icon. QQ and Qzone results come back through BaseUiListener subclasses, which report the outcome
 * by toast.
 */
package com.tormevex.etool.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tormevex.etool.R;
import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.login.LoginConsts;
import com.tormevex.etool.login.UserConfig;
import com.tormevex.etool.quanzi.QuanziForwardHelper;
import com.tormevex.etool.util.ImageUtils;
import com.tormevex.etool.util.ShareUtils;
import com.tormevex.etool.util.ToastUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Share popup offering WeChat, Moments, QQ, Qzone, Weibo and in-app sharing.
 */
public class ShareDialog {
	private IWeiboShareAPI mWeiboShareAPI = null;
	private Tencent mTencent = null;
	private Activity context;
	private IWXAPI api;
	private NewsPopupWindow popupWindow;
	private String title;
	private String url;
	private String imgUrl;
	private String subtitle = "";
	private Long id;
	private String type;
	/**
	 * When true, the in-app share also stores url as the article's big image URL; it is false
	 * unless setSupportImageTransfer is called.
	 */
	private boolean isSupportImageTransfer = false;

	/**
	 * Written by the image-loader callback in loadShareImage and read by the click handlers. It is
	 * never reset, so once the launcher icon or a loaded image is stored, it stays for this
	 * dialog.
	 */
	private Bitmap shareBitMap;
	
	/**
	 * Stores the share data and builds the popup and SDK clients at once, so the popup exists
	 * before showShare; subtitle keeps its field default.
	 */
	public ShareDialog(Activity context, String title, String type, String url, String imgUrl, Long id) {
		super();

		this.context = context;
		this.title = title;
		this.url = url;
		this.imgUrl = imgUrl;
		this.type = type;
		this.id = id;
		initPopWindow();
	}
	public ShareDialog(Activity context, String title, String type, String url, String imgUrl, Long id,String subtitle) {
		super();

		this.context = context;
		this.title = title;
		this.url = url;
		this.imgUrl = imgUrl;
		this.type = type;
		this.id = id;
		this.subtitle = subtitle;
		initPopWindow();
	}
	
	
	/**
	 * Shows the popup at x and y relative to the parent's window with no gravity. Focus and
	 * outside touch are set after showing, so update() is needed to apply them.
	 */
	public void showShare(View parent, int x, int y,int postion) {
		popupWindow.showAtLocation(parent,
				Gravity.NO_GRAVITY, x, y);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		// The thumbnail is requested on each show, after the popup appears; taps that come before
		// the callback fires share the fallback icon.
		loadShareImage();
	}

	public void setSupportImageTransfer(boolean isSupportImageTransfer) {
		this.isSupportImageTransfer = isSupportImageTransfer;
	}

	/**
	 * Creates the QQ, Weibo and WeChat clients and wires one click handler per target view in
	 * share_news_pop. It runs once per dialog.
	 */
	private void initPopWindow() {
		mTencent = Tencent.createInstance(UserConfig.QQ_APP_ID,context);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, LoginConsts.WEIBO_APP_KEY);
		mWeiboShareAPI.registerApp();
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View popView = inflater.inflate(R.layout.share_news_pop, null);

		// Matching the parent in both directions makes the popup cover the screen. The transparent
		// background keeps what is under it visible, and a tap on popView outside any target falls
		// to the listener below and closes the popup.
		popupWindow = new NewsPopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.share_dialog_show);
		popView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		// The WeChat client is registered with the app id before any handler can call it through
		// ShareUtils.
		api = WXAPIFactory.createWXAPI(context, UserConfig.WX_APP_ID, false);
		api.registerApp(UserConfig.WX_APP_ID);
		// 微信
		View weixin = popView.findViewById(R.id.weixin);
		weixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
				// If no thumbnail has loaded yet, the launcher icon is decoded once and cached in
				// shareBitMap for later clicks.
				if (shareBitMap == null)
					shareBitMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
				
				ShareUtils.shareWeixinUrl(api, shareBitMap, false, title, url,subtitle);
				popupWindow.dismiss();
			}
		});

		// 朋友圈
		View pengyouquan = popView.findViewById(R.id.pengyouquan);
		pengyouquan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
				if (shareBitMap == null)
					shareBitMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
				
				// Same as the WeChat handler except the third argument to shareWeixinUrl is true
				// instead of false.
				ShareUtils.shareWeixinUrl(api, shareBitMap, true, title, url,subtitle);
				popupWindow.dismiss();
			}
		});

		// QQ空间
		View qqkongjian = popView.findViewById(R.id.qqkongjian);
		qqkongjian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Qzone share: sends cflag, title and targetUrl to the Tencent SDK. Unlike the QQ
				// handler, this one dismisses only after starting the share.
				final Bundle params = new Bundle();
				params.putInt("cflag", 1);
				params.putString("title", title);
				params.putString("targetUrl", url);
				mTencent.shareToQQ(context, params, new BaseUiListener() {
					@Override
					protected void doComplete(JSONObject values) {
						super.doComplete(values);
						ToastUtils.show("分享成功");
					}

					@Override
					public void onError(UiError e) {
						super.onError(e);
						ToastUtils.show("分享失败");
					}
				});
				popupWindow.dismiss();
			}
		});

		// QQ好友
		View qq = popView.findViewById(R.id.qq);
		qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
				// Replaces the mTencent built in initPopWindow with one tied to the application
				// context; later Qzone clicks then use this new instance too.
				mTencent = Tencent.createInstance(UserConfig.QQ_APP_ID, context.getApplicationContext());
				final Bundle params = new Bundle();
				params.putInt("req_type", 1);
				params.putString("title", title);
				params.putString("targetUrl", url);
				mTencent.shareToQQ(context, params, new BaseUiListener() {
					@Override
					protected void doComplete(JSONObject values) {
						super.doComplete(values);
						ToastUtils.show(context, "分享成功");
					}

					@Override
					public void onError(UiError e) {
						super.onError(e);
						ToastUtils.show(context, "分享失败");
					}
				});
			}
		});

		// 微博
		View sina = popView.findViewById(R.id.sina);
		sina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
				if (shareBitMap == null)
					shareBitMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

				// The Weibo share runs only when the installed client reports API support;
				// otherwise the user only sees a toast.
				if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
					ShareUtils.sendMultiMessage(true, false, false, false, false, false,
							url, title, mWeiboShareAPI, context);
				} else {
					ToastUtils.show(context, "需要客户端的支持，请确保已安装微博客户端");
				}
			}
		});
		
		// These fields are assigned only here. hideTataShare depends on them, which is safe after
		// construction because both constructors run initPopWindow.
		tata = popView.findViewById(R.id.tata);
		tataText = popView.findViewById(R.id.tataText);
		
		tata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
				// In-app share: copies the dialog's image URL, title, id and type into a
				// TataActicle and opens the topic editor with it.
				TataActicle ta = new TataActicle();
				ta.setImgUrl(imgUrl);
				ta.setTitle(title);
				if (isSupportImageTransfer) {
					ta.setBigImgUrl(url);
				}

				ta.setId(id);
				ta.setType(type);
				
				QuanziForwardHelper.toAddTopicActicleActivity(context, ta);
			}
		});
		
		// When the config flag turns in-app sharing off, the target and its label are hidden
		// before the popup is ever shown.
		if (!UserConfig.TATA_SUPPORT_TATA_SHARE) {
			hideTataShare();
		}
	}
	
	
	
	View tata;
	View tataText;
	/**
	 * Returns at once for a null URL or one not starting with "http" in any case, so the fallback
	 * icon is used. Otherwise it loads the image with default options, scales it with
	 * ImageUtils.ratio(…, 100, 100) and stores it only if the result is non-null.
	 */
	public void loadShareImage() {
		if (this.imgUrl == null || !imgUrl.toLowerCase().startsWith("http")) {
			return;
		}

		DisplayImageOptions dioptions = new DisplayImageOptions.Builder().build();
		ImageLoader.getInstance().loadImage(imgUrl, dioptions, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				;
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				;
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				try {
					Bitmap bt = ImageUtils.ratio(loadedImage, 100, 100);
					if (bt != null) {
						shareBitMap = bt;
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				;
			}
		});
	}
	
	public void hideTataShare() {
		tata.setVisibility(View.GONE);
		tataText.setVisibility(View.GONE);
	}
	
	/**
	 * Base Tencent callback. A null or empty JSON response toasts a failure and returns before
	 * doComplete and finished. Otherwise doComplete runs, then finished. onError and onCancel call
	 * only finished, so subclasses that override onError call super to keep that.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {

			if (null == response) {
				ToastUtils.show("返回为空，分享失败");
				return;
			}
			// The cast assumes the SDK hands back a JSONObject; any other type throws
			// ClassCastException here.
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				ToastUtils.show("返回为空，分享失败");
				return;
			}

			doComplete(jsonResponse);
			finished();
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			finished();
		}

		@Override
		public void onCancel() {
			finished();
		}

		protected void finished() {

		}
	}
	
}
