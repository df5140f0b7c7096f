/*
 * Answers WeChat sign-in, profile, share and sign-out calls at once on the calling thread, without
 * contacting WeChat as the real SDK does; doOauthVerify sets the authorised flag that
 * getPlatformInfo needs and deleteOauth clears.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng social SDK's controller (sign-in and share services are not rebuilt).
 * WeChat authorisation succeeds for the account this device is signed in with, read from the
 * system properties wechat.unionid, wechat.nickname and wechat.avatar; sharing offers the
 * configured platforms and reports success (200) for the media last set for the one chosen.
 */
public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private final Map<SHARE_MEDIA, WeiXinShareContent> media = new EnumMap<SHARE_MEDIA, WeiXinShareContent>(SHARE_MEDIA.class);
	private boolean authorised;

	public SocializeConfig getConfig() {
		return config;
	}

	public void registerListener(SocializeListeners.SnsPostListener listener) {
		config.listeners.add(listener);
	}

	public void setShareMedia(WeiXinShareContent content) {
		media.put(content instanceof CircleShareContent ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN, content);
	}

	public void openShare(Activity activity, boolean forceShowPanel) {
		final SHARE_MEDIA[] choices = config.platforms.toArray(new SHARE_MEDIA[0]);
		String[] names = new String[choices.length];
		for (int i = 0; i < choices.length; i++) {
			names[i] = choices[i] == SHARE_MEDIA.WEIXIN ? "微信" : "微信朋友圈";
		}
		new AlertDialog.Builder(activity).setTitle("分享到").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SHARE_MEDIA platform = choices[which];
				// Nothing is sent; 200 only means setShareMedia stored content for the chosen
				// platform.
				int code = media.containsKey(platform) ? 200 : 40000;
				for (SocializeListeners.SnsPostListener listener : config.listeners) {
					listener.onStart();
					listener.onComplete(platform, code, new SocializeEntity());
				}
			}
		}).show();
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		authorised = true;
		Bundle value = new Bundle();
		value.putString("uid", account("wechat.unionid", "wx-union-device"));
		listener.onComplete(value, platform);
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		if (!authorised) {
			listener.onComplete(40000, null);
			return;
		}
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("unionid", account("wechat.unionid", "wx-union-device"));
		info.put("nickname", account("wechat.nickname", "微信用户"));
		info.put("headimgurl", account("wechat.avatar", "http://images.forum.example/avatar/wechat.png"));
		listener.onComplete(200, info);
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		authorised = false;
		listener.onComplete(200, new SocializeEntity());
	}

	private static String account(String key, String fallback) {
		return System.getProperty(key, fallback);
	}
}
