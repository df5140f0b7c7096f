/*
 * Drives the signed-in main screen, the community tab and a section, using the base class's
 * sign-in, tap and pull helpers against a stub server that each test starts fresh on port 80.
 * Assertions read back what the screen shows once AppHost.settle has let the app finish what a tap
 * started. Some steps change or check the server's data directly through HttpProxy between taps.
 * Tests that stop the server to force a failed load start a new one before returning, because the
 * base class's teardown stops whatever server is in the field.
 */
package com.soldalin.miss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldalin.host.AppHost;
import com.soldalin.miss.activity.MainActivity;
import com.soldalin.miss.activity.PostingActivity;
import com.soldalin.miss.activity.SectionActivity;
import com.soldalin.miss.model.NewPostingModel;
import com.soldalin.miss.utils.HttpProxy;
import com.soldalin.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** The main screen, the community tab and a section. */
public class CommunityTest extends AppTestBase {

	@Test
	public void mainScreenHasThreeTabsAndUnreadCount() throws Exception {
		MainActivity main = signIn("wx-union-alice", "小美");
		TextView count = (TextView) main.findViewById(R.id.tv_news_count);
		// alice has six comments and replies by others and six system messages
		assertEquals("12", count.getText().toString());
		click(main, R.id.tv_tab_mine);
		assertTrue(screen(main).contains("我的帖子"));
		click(main, R.id.tv_tab_news);
		assertTrue(screen(main).contains("帖子回复"));
	}

	@Test
	public void communityChecksForUpdates() throws Exception {
		Activity login = AppHost.followAll(AppHost.launch());
		// The update stub is chosen after the launcher is up but before the login tap, so the
		// check that follows sign-in gets ver_update.json. The base class clears stub.ver before
		// every test.
		System.setProperty("stub.ver", "ver_update.json");
		click(login, R.id.btn_wechat_login);
		AppHost.followAll(login);
		assertTrue(AppHost.texts(dialog().getWindow().getDecorView()).contains("新增帖子分享到朋友圈"));
		// dialog() still returns the same latest dialog after the cancel tap, so isShowing tells
		// whether cancelling closed it.
		click(dialog(), R.id.bt_cancle);
		assertFalse(dialog().isShowing());
	}

	@Test
	public void bannerShowsDotsAndOpensItsPost() throws Exception {
		MainActivity main = signIn("wx-union-alice", "小美");
		// Two dots, one per banner page; page 0 is expected to open the rules post.
		assertEquals(2, ((LinearLayout) main.findViewById(R.id.dots_ll)).getChildCount());
		ViewPager banner = (ViewPager) main.findViewById(R.id.banner_viewpager);
		View page = (View) banner.getAdapter().instantiateItem(banner, 0);
		page.performClick();
		Activity post = next();
		assertTrue(post instanceof PostingActivity);
		assertTrue(screen(post).contains("新人必读：版规"));
	}

	@Test
	public void sectionListOpensSectionAndRefreshesOnReturn() throws Exception {
		MainActivity main = signIn("wx-union-alice", "小美");
		ListView sections = (ListView) main.findViewById(R.id.lv_section);
		assertEquals(3, sections.getAdapter().getCount());
		// Adapter row 1 is the 穿搭 section with zero posts today; the same row is read again after
		// the new post is made.
		assertTrue(AppHost.texts(sections.getAdapter().getView(1, null, sections)).containsAll(Arrays.asList("穿搭", "今日数：0")));
		tapRow(sections, 0);
		// The row tap starts SectionActivity for a result with request code 9, and the main screen
		// receives that code back further down.
		ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SectionActivity.class.getName(), opened.intent.getComponent().getClassName());
		assertEquals(9, opened.requestCode);

		// The post goes straight through HttpProxy into forum 2, which the test expects row 1 to
		// count, so its today number should go from 0 to 1.
		NewPostingModel model = new NewPostingModel();
		model.forum_id = 2;
		model.title = "今天新买的裙子";
		model.content = "颜色很好看";
		assertTrue(HttpProxy.getInstance().newPosting(main, model));
		// A result for code 9 with a null intent stands for the user leaving the section; settle
		// lets the section list's reload finish before row 1 is read again.
		shadowOf(main).receiveResult(opened.intent, 9, null);
		AppHost.settle();
		assertTrue(AppHost.texts(sections.getAdapter().getView(1, null, sections)).containsAll(Arrays.asList("穿搭", "今日数：1")));
	}

	@Test
	public void sectionThatCannotLoadStopsLoading() throws Exception {
		MainActivity main = signIn("wx-union-alice", "小美");
		tapRow((ListView) main.findViewById(R.id.lv_section), 0);
		// The server stops after the tap but before next() starts the section, so the section's
		// first load fails: the loading view must be gone and the network toast shown.
		server.stop();
		Activity section = next();
		assertEquals(View.GONE, section.findViewById(R.id.ll_section_loading).getVisibility());
		assertEquals("请求失败，请检查网络", toast());
		// A new server replaces the stopped one so the base class's teardown has a running server
		// to stop.
		server = new StubServer(80);
	}

	@Test
	public void sectionShowsHeaderPinnedPostsAndPages() throws Exception {
		MainActivity main = signIn("wx-union-alice", "小美");
		tapRow((ListView) main.findViewById(R.id.lv_section), 0);
		Activity section = next();
		String screen = screen(section);
		assertTrue(screen, screen.contains("发帖总数: 13") && screen.contains("新人必读：版规") && screen.contains("本版活动公告"));
		PullToRefreshListView posts = (PullToRefreshListView) section.findViewById(R.id.lv_section_posting);
		ListView list = posts.getRefreshableView();
		// recommended first: the most liked and commented
		assertEquals(5, rows(list));
		assertFalse(noMoreShown(list));
		// Paging trace: 5 rows, one pull up adds 5 more to reach 10, a second adds the last 1 to
		// reach 11 and shows the no-more footer, and a pull down reloads the first page back to 5.
		pull(posts, PullToRefreshBase.Mode.PULL_FROM_END);
		assertEquals(10, rows(list));
		pull(posts, PullToRefreshBase.Mode.PULL_FROM_END);
		assertEquals(11, rows(list));
		assertTrue(noMoreShown(list));
		pull(posts, PullToRefreshBase.Mode.PULL_FROM_START);
		assertEquals(5, rows(list));

		// The best filter leaves two counted rows.
		click(section, R.id.btn_section_best);
		assertEquals(2, rows(list));
		// tapRow takes an adapter position, which counts header views, not an index among the two
		// counted rows.
		tapRow(list, 2);
		Activity post = next();
		assertTrue(screen(post).contains("眼妆教程分享"));
	}
}
