package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.UMImage;

/** Stand-in for the Umeng social SDK: what is shared to a WeChat friend. */
public class WeiXinShareContent {
	public String title;
	public String text;
	public String targetUrl;
	public UMImage image;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareContent(String text) {
		this.text = text;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}
}
