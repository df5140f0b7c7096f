/*
 * Checks the messages tab's two pull-to-refresh lists, replies and system messages, for paging,
 * read marks and the unread badge, starting from alice's twelve unread items. Each tap test reads
 * the badge on the main screen and then asks HttpProxy for the server's unread counts, so screen
 * and server must agree after a row is read. lists finds the two lists by what their adapters
 * return, so no test depends on the order of the pager's children.
 */
package com.soldalin.miss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldalin.host.AppHost;
import com.soldalin.miss.activity.MainActivity;
import com.soldalin.miss.activity.PostingActivity;
import com.soldalin.miss.utils.HttpProxy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The messages tab: replies to me and system messages. */
public class MessagesTest extends AppTestBase {

	@Test
	public void repliesPageAndATapOpensThePostAndLowersTheBadges() throws Exception {
		MainActivity main = signIn("wx-union-alice", "小美");
		click(main, R.id.tv_tab_news);
		PullToRefreshListView replies = lists(main)[0];
		ListView list = replies.getRefreshableView();
		assertEquals(5, rows(list));
		assertFalse(noMoreShown(list));
		pull(replies, PullToRefreshBase.Mode.PULL_FROM_END);
		assertEquals(6, rows(list));
		assertTrue(noMoreShown(list));

		// Position 1 is the first row after the list's header; the view with id 1 inside it is the
		// unread mark, visible before the tap and gone after.
		View first = list.getAdapter().getView(1, null, list);
		assertTrue(AppHost.texts(first).contains("好看[强]"));
		assertEquals(View.VISIBLE, first.findViewById(1).getVisibility());
		list.performItemClick(first, 1, 0);
		AppHost.settle();
		assertEquals(View.GONE, first.findViewById(1).getVisibility());
		// One reply read lowers the badge from 12 to 11.
		assertEquals("11", ((TextView) main.findViewById(R.id.tv_news_count)).getText().toString());
		// Tapping the same row, now read, must not lower the badge a second time; next() then
		// takes the post that this tap opened.
		list.performItemClick(first, 1, 0);
		assertEquals("11", ((TextView) main.findViewById(R.id.tv_news_count)).getText().toString());
		Activity post = next();
		assertTrue(post instanceof PostingActivity);
		// The reply's comment id reaches the post screen as the commentid extra.
		assertEquals(8, post.getIntent().getIntExtra("commentid", 0));
		// Six unread replies less the one just read leaves 5 on the server.
		assertEquals(5, HttpProxy.getInstance().requestUnreadNewsCount().data.unReadReplyMsgCount);
	}

	@Test
	public void systemMessagesPageAndATapMarksItReadAndOpensThePost() throws Exception {
		MainActivity main = signIn("wx-union-alice", "小美");
		click(main, R.id.tv_tab_news);
		((ViewPager) main.findViewById(R.id.pager_tab)).setCurrentItem(1);
		// Pager page 1 holds the system messages; settle lets the page switch finish before its
		// list is read.
		AppHost.settle();
		PullToRefreshListView system = lists(main)[1];
		ListView list = system.getRefreshableView();
		assertEquals(5, rows(list));
		pull(system, PullToRefreshBase.Mode.PULL_FROM_END);
		assertEquals(6, rows(list));
		assertTrue(noMoreShown(list));

		View first = list.getAdapter().getView(1, null, list);
		assertTrue(AppHost.texts(first).contains("今日热帖：今天的妆容"));
		list.performItemClick(first, 1, 0);
		AppHost.settle();
		assertEquals(View.GONE, first.findViewById(1).getVisibility());
		assertEquals("11", ((TextView) main.findViewById(R.id.tv_news_count)).getText().toString());
		list.performItemClick(first, 1, 0);
		AppHost.settle();
		assertEquals("11", ((TextView) main.findViewById(R.id.tv_news_count)).getText().toString());
		assertTrue(screen(next()).contains("今天的妆容"));
		// Six unread system messages less the one tapped leaves 5 on the server.
		assertEquals(5, HttpProxy.getInstance().requestUnreadNewsCount().data.unReadSystemMsgCount);
	}

	@Test
	public void messagesStillCountAfterTheMainScreenIsRecreated() throws Exception {
		// The main screen is rebuilt from the signed-in intent and then recreated, so the unread
		// count must still drop from 12 to 11 in the new instance.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				signIn("wx-union-alice", "小美").getIntent()).setup();
		click(controller.get(), R.id.tv_tab_news);
		// After recreate, controller.get() returns the new activity, so every later lookup uses
		// main rather than the old instance.
		controller.recreate();
		MainActivity main = controller.get();
		click(main, R.id.tv_tab_news);
		ListView list = lists(main)[0].getRefreshableView();
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		AppHost.settle();
		assertEquals("11", ((TextView) main.findViewById(R.id.tv_news_count)).getText().toString());
	}

	/** The two message lists, replies first. */
	private static PullToRefreshListView[] lists(MainActivity main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager_tab);
		PullToRefreshListView[] lists = new PullToRefreshListView[2];
		for (int i = 0; i < pager.getChildCount(); i++) {
			PullToRefreshListView list = (PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.listview);
			// The replies adapter is expected to return null for item 1 while the system adapter
			// returns an item, so the replies list lands in slot 0 whichever child of the pager
			// holds it.
			lists[list.getRefreshableView().getAdapter().getItem(1) == null ? 0 : 1] = list;
		}
		return lists;
	}
}
