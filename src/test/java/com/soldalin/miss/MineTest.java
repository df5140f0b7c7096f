/*
 * Exercises the mine tab and each screen its rows open: daily check-in, my posts, my comments, the
 * points rules, feedback and settings. open signs in, switches to the mine tab, taps one row and
 * returns the screen that row started, which each test then drives with the base class's tap, pull
 * and dialog helpers. Several results are checked twice, once on screen and once straight through
 * HttpProxy or in the stub server's recorded feedback. The settings test stops the server and
 * starts a new one before it goes on.
 */
package com.soldalin.miss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldalin.host.AppHost;
import com.soldalin.miss.activity.AboutusActivity;
import com.soldalin.miss.activity.LoginActivity;
import com.soldalin.miss.activity.MainActivity;
import com.soldalin.miss.activity.PostingActivity;
import com.soldalin.miss.activity.SettingActivity;
import com.soldalin.miss.model.PostingItemModel;
import com.soldalin.miss.model.SimpleModel;
import com.soldalin.miss.utils.HttpProxy;
import com.soldalin.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The mine tab and the screens it opens. */
public class MineTest extends AppTestBase {

	@Test
	public void mineShowsTheUserAndChecksInOnceADay() throws Exception {
		MainActivity main = signIn("wx-union-alice", "小美");
		click(main, R.id.tv_tab_mine);
		String screen = screen(main);
		// Before check-in alice shows 120 points at Lv3.
		assertTrue(screen, screen.contains("小美") && screen.contains("120") && screen.contains("Lv3"));
		click(main, R.id.btn_signin);
		assertEquals("签到成功，加5分", toast());
		screen = screen(main);
		// 120 plus the 5 check-in points gives 125, and the streak reads one day.
		assertTrue(screen, screen.contains("125") && screen.contains("已经连续签到1天"));
		assertFalse(main.findViewById(R.id.btn_signin).isEnabled());
		// A second check-in sent directly through HttpProxy must return false and toast that today
		// is done, so the once-a-day rule is held by the server and not only by the disabled
		// button.
		assertFalse(HttpProxy.getInstance().signIn(main, app().userInfo, new SimpleModel.AddPointModel()));
		assertEquals("您已签到了", toast());
	}

	@Test
	public void myPostsPageOpenAndDelete() throws Exception {
		Activity mine = open("wx-union-alice", R.id.rl_my_postings);
		assertTrue(screen(mine).contains("我的帖子"));
		PullToRefreshListView posts = (PullToRefreshListView) mine.findViewById(R.id.lv_my);
		ListView list = posts.getRefreshableView();
		assertEquals(5, rows(list));
		assertFalse(noMoreShown(list));
		pull(posts, PullToRefreshBase.Mode.PULL_FROM_END);
		// Seven posts in all: 5 on the first page and 2 more after the pull up.
		assertEquals(7, rows(list));
		assertTrue(noMoreShown(list));
		tapRow(list, 1);
		assertTrue(screen(next()).contains("异地恋怎么坚持"));

		View row = list.getAdapter().getView(1, null, list);
		// Deleting row 1 asks for confirmation first; after confirming, the count drops from 7 to
		// 6.
		click(row.findViewById(R.id.iv_delete_posting));
		click(dialog(), R.id.btn_confirm_ok);
		assertEquals(6, rows(list));
		List<PostingItemModel> left = new ArrayList<PostingItemModel>();
		// Page 1 is read again from the server, and its first post is checked to show that the
		// delete reached the server.
		HttpProxy.getInstance().requestMyPostings(mine, 1, 0, left);
		assertEquals("今天的妆容", left.get(0).posts_title);
	}

	@Test
	public void myCommentsOpenThePostAtTheComment() throws Exception {
		Activity mine = open("wx-union-alice", R.id.rl_my_comments);
		assertTrue(screen(mine).contains("我的评论"));
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.lv_my)).getRefreshableView();
		// Two comments fit on one page, so the no-more footer shows without any pull.
		assertEquals(2, rows(list));
		assertTrue(noMoreShown(list));
		tapRow(list, 1);
		Activity post = next();
		assertTrue(post instanceof PostingActivity);
		// The post opens with commentid 5, the comment that was tapped.
		assertEquals(5, post.getIntent().getIntExtra("commentid", 0));
		assertTrue(screen(post).contains("求推荐保湿面霜"));
	}

	@Test
	public void pointsRulesPage() throws Exception {
		Activity credit = open("wx-union-alice", R.id.rl_credit_desc);
		assertTrue(screen(credit).contains("积分说明"));
		assertTrue(screen(credit).contains("每日签到：每天加5分"));
	}

	@Test
	public void feedbackNeedsTextAndIsSent() throws Exception {
		Activity feedback = open("wx-union-alice", R.id.rl_feedback);
		// An empty feedback box only toasts and sends nothing.
		click(feedback, R.id.btn_feedback_send);
		assertEquals("请输入反馈内容", toast());
		((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("希望增加夜间模式");
		((EditText) feedback.findViewById(R.id.et_feedback_qq)).setText("12345");
		click(feedback, R.id.btn_feedback_send);
		assertEquals("提交成功，感谢您的反馈", toast());
		assertTrue(feedback.isFinishing());
		// The stub server records each feedback as a map, and the first entry must carry both the
		// text and the QQ field.
		assertEquals("希望增加夜间模式", server.feedback.get(0).get("content"));
		assertEquals("12345", server.feedback.get(0).get("qq"));
	}

	@Test
	public void settingsAboutUpdateCheckAndLogout() throws Exception {
		Activity settings = open("wx-union-alice", R.id.rl_setting);
		assertTrue(settings instanceof SettingActivity);
		click(settings, R.id.rl_aboutus);
		Activity about = next();
		assertTrue(about instanceof AboutusActivity);
		assertTrue(screen(about).contains("版本 2.0"));

		click(settings, R.id.rl_update);
		assertEquals("已经是最高版本", toast());
		// When no newer version exists, only a toast shows and no dialog.
		assertFalse(dialog().isShowing());
		// With the server stopped the check must still open no dialog; a new server is started
		// before going on.
		server.stop();
		click(settings, R.id.rl_update);
		assertFalse(dialog().isShowing());
		server = new StubServer(80);

		// From here the version stub offers 2.1, so the update dialog appears.
		System.setProperty("stub.ver", "ver_update.json");
		click(settings, R.id.rl_update);
		assertTrue(AppHost.texts(dialog().getWindow().getDecorView()).contains("Miss论坛 2.1"));
		click(dialog(), R.id.bt_update);
		// The download is expected to fail in this setup and toast 下载失败.
		assertEquals("下载失败", toast());
		// An empty apk is created in the app data directory so the next step can show that it gets
		// removed.
		File apk = new File(new MissApplication().getAppDataDirectory(), "miss2.0.apk");
		assertFalse(apk.exists());
		assertTrue(apk.createNewFile());
		// A recreated SettingActivity handed the installer's cancelled return must delete the apk.
		installerReturns(Robolectric.buildActivity(SettingActivity.class).setup().recreate().get());
		assertFalse(apk.exists());

		click(settings, R.id.tv_logout);
		click(dialog(), R.id.btn_confirm_ok);
		// Logging out starts an activity and finishes settings; starting that intent must lead to
		// the login screen.
		Intent logout = shadowOf(settings).getNextStartedActivity();
		assertTrue(settings.isFinishing());
		AppHost.start(logout);
		assertTrue(next() instanceof LoginActivity);
	}

	/** Signs in, opens the mine tab and taps one of its rows. */
	private Activity open(String unionId, int row) throws Exception {
		MainActivity main = signIn(unionId, "小美");
		click(main, R.id.tv_tab_mine);
		click(main, row);
		return next();
	}
}
