/*
 * Adds a "分享" text label beside a given button and, when it is clicked, sets up WeChat and WeChat
 * Moments sharing through the Umeng social SDK and opens its share panel. init must run before any
 * click: it creates the label, attaches the click listener, and registers a post listener on the
 * service after clearing the config's listeners, and the inited flag turns later calls into
 * no-ops. Each click refills shareData from the hosting PostingActivity and builds both share
 * contents. A share result with code 200 leads to AddShare, which requests share points on a pool
 * thread and shows the result as a toast.
 */
package com.soldalin.miss.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.soldalin.miss.MissApplication;
import com.soldalin.miss.R;
import com.soldalin.miss.activity.PostingActivity;
import com.soldalin.miss.helper.UtilityHelper;
import com.soldalin.miss.model.SimpleModel;

public class SocialShareHelper {
	private MissApplication app;
	private ImageButton shareBtn;
	private UMSocialService mController;
	private SocializeListeners.SnsPostListener mSnsPostListener;
	/**
	 * Guards init so the label and listeners are added only once per helper.
	 */
	private boolean inited = false;
	private Activity myContext;
	/**
	 * Refilled on every click and read later by AddShare; null until the first click.
	 */
	private ShareData shareData ;
	public SocialShareHelper(ImageButton shareBtn, MissApplication app, Activity context) {
		this.shareBtn = shareBtn;
		this.app = app;
		mController = app.getUMSocialService();
        myContext=context;

	}

    /**
     * Plain holder that PostingActivity.getShareContent fills; its fields supply the title, text,
     * target URL, image and the ids sent with the points request.
     */
    public class ShareData{
        public String postId;
        public String postUid;
        public String shareUrl;
        public String shareTitle;
        public String shareContent;
        public String shareImg;
    }

	public void init() {
		
		
		if (!inited) {

			// The label reuses the button's layout params so it takes the same sized slot, and the
			// button's parent must be a ViewGroup for the cast below.
			ViewGroup.LayoutParams params = shareBtn.getLayoutParams();
			TextView textShare = new TextView(myContext);
			textShare.setText("分享");
			textShare.setGravity(Gravity.CENTER_VERTICAL);
			textShare.setTextSize(16.0f);
			textShare.setTextColor(Color.rgb(255, 255, 255));
			((ViewGroup) shareBtn.getParent()).addView(textShare, params);
			
			// The click listener is attached to the new label, not to shareBtn.
			textShare.setOnClickListener(shareListener);

			mSnsPostListener = new SocializeListeners.SnsPostListener() {

				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode,
						SocializeEntity entity) {
					// 200 means success; 40000 is not reported as a failure
					if (eCode == 200) {
						AddShare();
					} 
					else if(eCode != 40000){
						Toast.makeText(myContext,
								"分享失败，错误码：" + eCode, Toast.LENGTH_SHORT)
								.show();
					}
				}
			};
			// Clearing the config's listeners before registering makes this listener the one set
			// on the service's config.
			mController.getConfig().cleanListeners();
			mController.registerListener(mSnsPostListener);
			inited = true;

		}		
		

	}

	private void addPlatFormToSDK() {

        shareData= new ShareData();
        ((PostingActivity) myContext).getShareContent(shareData);

		UMWXHandler wxHandler = new UMWXHandler(myContext,
				app.getWXappID(), app.getWXAppSecret());
		wxHandler.addToSocialSDK();

		WeiXinShareContent weixinContent = new WeiXinShareContent();

		weixinContent.setTitle(shareData.shareTitle);
		weixinContent.setShareContent(shareData.shareContent);
		weixinContent.setTargetUrl(shareData.shareUrl);
		
		UMImage img = null;
		// A null or empty image string falls back to the launcher icon bitmap; otherwise the
		// string is handed to UMImage.
		if(shareData.shareImg != null && !shareData.shareImg.isEmpty()){
			img = new UMImage(myContext, shareData.shareImg);
		}
		else
		{
			Bitmap bm = BitmapFactory.decodeResource(myContext.getResources(), R.drawable.ic_launcher);
			img = new UMImage(myContext, bm);
		}
		
		weixinContent.setShareImage(img);

		mController.setShareMedia(weixinContent);

		UMWXHandler wxCircleHandler = new UMWXHandler(myContext,
				app.getWXappID(), app.getWXAppSecret());
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// Moments content repeats the WeChat title, text, image and URL.
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTitle(shareData.shareTitle);
		circleMedia.setShareContent(shareData.shareContent);
		circleMedia.setShareImage(img);
		
		circleMedia.setTargetUrl(shareData.shareUrl);
		mController.setShareMedia(circleMedia);

	}
	
	private void AddShare()
	{
		// The points request runs on an executor thread so it does not block the thread delivering
		// the share callback.
		ThreadPoolUtils threadPoolUtils = new ThreadPoolUtils();
		threadPoolUtils.getExecutorService().execute(
				new Runnable() {
					@Override
					public void run() {
						SimpleModel.AddPointModel addPointModel = new SimpleModel.AddPointModel();
						// The shareData check skips the request if a success arrives before any
						// click has filled it.
						if(shareData != null && addPointModel != null)
						{
							boolean ret = HttpProxy.getInstance().addSharePoint(myContext, shareData.postUid, shareData.postId, addPointModel);
							if(ret)
							{
								String tips = "分享成功";
								// addPoint is read after a true result; for example 5 gives
								// "分享成功，加5分", while 0 leaves just "分享成功"; a false result shows
								// nothing.
								if (addPointModel.addPoint != 0) {
									tips += "，加" + addPointModel.addPoint + "分";
								}
								UtilityHelper.showToast(myContext, tips);
								
							}
						}
						
						
					}
				});
	}
	
	private View.OnClickListener shareListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The global isShare flag is set before the share panel opens.
			MissApplication.isShare = true;
			System.out.println(MissApplication.isShare+")))))))))))))))))))))))))))))))");
			addPlatFormToSDK();
			// Content must be set by addPlatFormToSDK before openShare, and the panel is limited
			// to these two platforms.
			mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
			mController.openShare(myContext, false);
		}
	};
}
