package com.umeng.socialize.bean;

/** Stand-in for the Umeng social SDK (no registry serves it): the share and sign-in platforms the app names. */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE
}
