/*
 * Drives the app through AppHost against the in-JVM StubServer to check emoticon input, how the
 * server's token rule is applied, how a server refusal reaches the user, and how sign-in behaves
 * with the server stopped. Each test signs in or launches afresh, then waits with AppHost.settle
 * or next so that worker threads and main-thread posts finish before it asserts.
 */
package com.soldalin.miss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.keyboard.XhsEmoticonsKeyBoardBar;
import com.keyboard.db.DBHelper;
import com.soldalin.host.AppHost;
import com.soldalin.miss.activity.LoginActivity;
import com.soldalin.miss.activity.MainActivity;
import com.soldalin.miss.activity.NewPostingActivity;
import com.soldalin.miss.activity.PostingActivity;
import com.soldalin.miss.helper.UtilityHelper;
import com.soldalin.miss.utils.HttpProxy;

import org.junit.Test;

/** Emoticons, the token rule, server refusals and the server being down. */
public class RulesTest extends AppTestBase {

	@Test
	public void emoticonsAreStoredOnceAndBothKeyboardsTypeThem() throws Exception {
		MainActivity main = signIn("wx-union-alice", "小美");
		DBHelper db = new DBHelper(app());
		// The stored set holds 100 emoticons, while the compose grid below shows 101 cells; the
		// extra last cell acts as delete.
		assertEquals(100, db.queryEmoticonSet("miss").get(0).emoticonList.size());
		db.cleanup();

		NewPostingActivity compose = (NewPostingActivity) AppHost.start(
				new android.content.Intent(app(), NewPostingActivity.class).putExtra("sectionid", 1));
		click(compose, R.id.iv_face);
		// The face button opens a popup whose content view is the grid itself.
		GridView grid = (GridView) shadowOf(app()).getLatestPopupWindow().getContentView();
		assertEquals(101, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 13, 0);
		EditText content = (EditText) compose.findViewById(R.id.et_posting_content);
		assertEquals("[微笑][呲牙]", content.getText().toString());
		// Cell 100 lies past the 100 emoticons and deletes one character, not a whole tag, so only
		// the closing bracket of [呲牙] goes.
		grid.performItemClick(null, 100, 0);
		assertEquals("[微笑][呲牙", content.getText().toString());

		PostingActivity post = openBannerPost(main, 1);
		click(post, R.id.btn_saysomething);
		XhsEmoticonsKeyBoardBar bar = (XhsEmoticonsKeyBoardBar) post.findViewById(R.id.kv_bar);
		click(byText(bar, "表情"));
		// Child 1 of the bar's keyboard layout is the emoticon grid shown after tapping the 表情
		// tab.
		GridView panel = (GridView) ((LinearLayout) bar.getKeyBoard()).getChildAt(1);
		panel.performItemClick(null, 1, 0);
		assertEquals("[憋嘴]", bar.getEt_chat().getText().toString());
	}

	@Test
	public void onlyTokensMadeByTheRuleForKnownUsersAreAccepted() throws Exception {
		MainActivity main = signIn("wx-union-alice", "小美");
		HttpProxy proxy = HttpProxy.getInstance();
		// StubServer accepts only uid, a dash and the MD5 of uid plus its salt plus uid, for a
		// known uid. This token keeps uid 1 but hashes a different string, so the server answers
		// token error.
		proxy.setUserToken("1-" + UtilityHelper.getMd5String("1-other-1"));
		assertFalse(tryUserInfo(main));
		assertEquals("token error", toast());
		// A well-formed token for uid 99 still fails, because the server finds no user with that
		// uid; uid 2 is a known user and passes.
		proxy.createUserToken("99");
		assertFalse(tryUserInfo(main));
		proxy.createUserToken("2");
		assertTrue(tryUserInfo(main));
	}

	@Test
	public void refusalShowsTheServersReason() throws Exception {
		MainActivity main = signIn("wx-union-bob", "阿强");
		// Post 3 exists but is not Bob's, so delPost answers no permission; settle lets the toast
		// with that reason be posted.
		assertFalse(HttpProxy.getInstance().deletePosting(main, 3));
		AppHost.settle();
		assertEquals("no permission", toast());
	}

	@Test
	public void signInWithTheServerDownSaysSoAndStays() throws Exception {
		Activity login = AppHost.followAll(AppHost.launch());
		// With the server stopped, the WeChat sign-in request fails. The app must close its
		// progress dialog and start no activity, so next() gives null.
		server.stop();
		click(login, R.id.btn_wechat_login);
		assertEquals("登录失败，请重试", toast());
		assertFalse(dialog().isShowing());
		assertNull(next());
		assertTrue(login instanceof LoginActivity && !login.isFinishing());
		// A new instance binds port 80 again, with its state re-read from forum.json, so later use
		// of the field meets a running server.
		server = new com.soldalin.stubserver.StubServer(80);
	}

	/**
	 * Reports whether fetching the current user's info and settling ran without throwing; a
	 * refused token therefore shows up as false.
	 */
	private static boolean tryUserInfo(Activity activity) {
		try {
			HttpProxy.getInstance().requestCurUserInfo(activity);
			AppHost.settle();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
