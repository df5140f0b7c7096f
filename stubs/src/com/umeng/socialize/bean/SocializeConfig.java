package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for the Umeng social SDK: the controller's platforms and registered share listeners. */
public class SocializeConfig {
	public final List<SocializeListeners.SnsPostListener> listeners = new ArrayList<SocializeListeners.SnsPostListener>();
	public List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();

	public void cleanListeners() {
		listeners.clear();
	}

	public void setPlatforms(SHARE_MEDIA... medias) {
		platforms = Arrays.asList(medias);
	}
}
