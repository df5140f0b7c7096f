/*
 * Supplies the two pages of the news screen: position 0 is the post-reply page and position 1 the
 * system-message page, each built with the parent NewsFragment. getItem creates a new fragment on
 * every call and keeps the latest one in a field.
 */
package com.soldalin.miss.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.soldalin.miss.LazyFragment;
import com.soldalin.miss.fragment.NewsCommentFragment;
import com.soldalin.miss.fragment.NewsFragment;
import com.soldalin.miss.fragment.NewsSystemFragment;

/**
 * 消息的fragment适配器
 * 
 */
public class NewsPagerAdapter extends FragmentPagerAdapter {
	// 常量区分fragment的个数
	private static final int COUNT_FRAGMENT = 2;
	private NewsFragment newsFragment;
	private NewsCommentFragment commentNewsFrag;
	private NewsSystemFragment systemNewsFrag;

	public NewsPagerAdapter(FragmentManager fm, NewsFragment parentFrag) {
		super(fm);
		newsFragment = parentFrag;
	}

	// 根据位置，添加评论和系统消息两个fragment
	@Override
	public Fragment getItem(int position) {
		// Positions other than 0 and 1 return null; getCount keeps the pager inside that range.
		LazyFragment fragment = null;
		switch (position) {
		case 0:
			commentNewsFrag = new NewsCommentFragment(newsFragment);
			fragment = commentNewsFrag;
			break;
		case 1:
			systemNewsFrag = new NewsSystemFragment(newsFragment);
			fragment = systemNewsFrag;
			break;
		default:
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return COUNT_FRAGMENT;
	}

	// 设置fragment的标题，动态区分标题
	@Override
	public CharSequence getPageTitle(int position) {
		// Positions outside 0 and 1 get an empty title.
		String title = "";
		switch (position) {
		case 0:
			title = "帖子回复";
			break;
		case 1:
			title = "系统消息";
		default:
			break;
		}
		return title;
	}
}
