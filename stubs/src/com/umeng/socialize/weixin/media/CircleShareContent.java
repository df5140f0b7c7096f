package com.umeng.socialize.weixin.media;

/** Stand-in for the Umeng social SDK: what is shared to WeChat moments. */
public class CircleShareContent extends WeiXinShareContent {
}
