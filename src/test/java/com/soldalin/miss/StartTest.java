/*
 * Launches the app through AppHost, as a tap on its icon would, against the in-JVM StubServer, and
 * checks the version check, the update dialog and its download, sign-in, and the screens these
 * lead to. The stub.ver system property picks which resource the server sends as ver.json, so
 * setting it to ver_update.json makes the check report a newer version. Tests that stop the server
 * build a new one before they end.
 */
package com.soldalin.miss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.soldalin.host.AppHost;
import com.soldalin.miss.activity.LoginActivity;
import com.soldalin.miss.activity.MainActivity;
import com.soldalin.miss.activity.StartupActivity;
import com.soldalin.miss.activity.UserAgreementActivity;
import com.soldalin.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Launch, version check, sign-in and the main screen. */
public class StartTest extends AppTestBase {

	@Test
	public void sameVersionGoesToSignIn() throws Exception {
		// followAll keeps starting whatever activity the app asks for until it asks for none, so
		// this is where launch ends up with the default ver.json.
		Activity reached = AppHost.followAll(AppHost.launch());
		assertTrue(reached instanceof LoginActivity);
	}

	@Test
	public void newVersionOffersUpdateAndCancelGoesOn() throws Exception {
		System.setProperty("stub.ver", "ver_update.json");
		Activity startup = AppHost.launch();
		Dialog update = dialog();
		assertTrue(update.isShowing());
		String text = AppHost.texts(update.getWindow().getDecorView()).toString();
		assertTrue(text, text.contains("Miss论坛 2.1") && text.contains("新增帖子分享到朋友圈") && text.contains("修复评论图片不显示的问题"));
		// Cancelling the update must still go on to sign-in and finish the startup screen.
		click(update, R.id.bt_cancle);
		assertTrue(next() instanceof LoginActivity);
		assertTrue(startup.isFinishing());
	}

	@Test
	public void updateDownloadsAndDeletesPackageThatFailsTheCheck() throws Exception {
		System.setProperty("stub.ver", "ver_update.json");
		AppHost.launch();
		// This is where the update writes its package in the app data directory; the download must
		// fail its check and the file must then be removed.
		File target = new File(new MissApplication().getAppDataDirectory(), "miss2.0.apk");
		click(dialog(), R.id.bt_update);
		assertEquals("下载失败", toast());
		assertFalse(target.exists());
	}

	@Test
	public void versionCheckWithTheServerDownGoesOnToSignIn() throws Exception {
		// With no server the version request fails, yet launch must still end at sign-in; the new
		// instance afterwards keeps the field pointing at a live server.
		server.stop();
		assertTrue(AppHost.followAll(AppHost.launch()) instanceof LoginActivity);
		server = new StubServer(80);
	}

	@Test
	public void installerReturningToARecreatedStartupClearsPackagesAndGoesOn() throws Exception {
		System.setProperty("stub.ver", "ver_update.json");
		ActivityController<StartupActivity> startup = Robolectric.buildActivity(StartupActivity.class).setup();
		// settle lets the version check finish; recreate then rebuilds the startup activity as a
		// fresh instance.
		AppHost.settle();
		startup.recreate();
		File apk = new File(new MissApplication().getAppDataDirectory(), "miss2.0.apk");
		// A leftover package that the recreated screen must delete once the installer returns.
		assertTrue(apk.createNewFile());
		installerReturns(startup.get());
		assertFalse(apk.exists());
		assertTrue(next() instanceof LoginActivity);
	}

	@Test
	public void signInOpensMainScreenWithTheAccount() throws Exception {
		MainActivity main = signIn("wx-union-alice", "小美");
		// The stub's register keeps the seeded uid for a union id it already knows, so Alice maps
		// to uid 1.
		assertEquals(1, app().userInfo.uid);
		assertEquals("小美", app().userInfo.nickname);
		String screen = screen(main);
		assertTrue(screen, screen.contains("美妆") && screen.contains("穿搭"));
	}

	@Test
	public void userAgreementOpensFromSignInAndLoadsText() throws Exception {
		Activity login = AppHost.followAll(AppHost.launch());
		click(login, R.id.tv_user_agreement);
		Activity agreement = next();
		assertTrue(agreement instanceof UserAgreementActivity);
		// The agreement text is served as a plain-text resource under /Public/android/, and the
		// loading view must be gone once it arrives.
		assertTrue(screen(agreement).contains("积分仅用于论坛内的等级展示，不能兑换现金。"));
		assertEquals(android.view.View.GONE, agreement.findViewById(R.id.ll_section_loading).getVisibility());
	}
}
