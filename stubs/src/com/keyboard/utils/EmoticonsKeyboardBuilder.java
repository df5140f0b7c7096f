package com.keyboard.utils;

import com.keyboard.bean.EmoticonSetBean;

import java.util.ArrayList;

/** Stand-in for the emoticon keyboard library: the emoticon sets a keyboard offers. */
public class EmoticonsKeyboardBuilder {
	public final ArrayList<EmoticonSetBean> emoticonSetBeanList;

	private EmoticonsKeyboardBuilder(Builder builder) {
		emoticonSetBeanList = builder.emoticonSetBeanList;
	}

	public static class Builder {
		private ArrayList<EmoticonSetBean> emoticonSetBeanList = new ArrayList<EmoticonSetBean>();

		public Builder setEmoticonSetBeanList(ArrayList<EmoticonSetBean> list) {
			emoticonSetBeanList = list;
			return this;
		}

		public EmoticonsKeyboardBuilder build() {
			return new EmoticonsKeyboardBuilder(this);
		}
	}
}
