package com.soldalin.miss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.soldalin.host.AppHost;
import com.soldalin.miss.activity.MainActivity;
import com.soldalin.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs the app from its start against a fresh stub server, as a person would use it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		System.clearProperty("stub.ver");
		server = new StubServer(80);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Signs in from the launcher with a WeChat account and returns the main screen. */
	protected MainActivity signIn(String unionId, String nickname) throws Exception {
		System.setProperty("wechat.unionid", unionId);
		System.setProperty("wechat.nickname", nickname);
		Activity login = AppHost.followAll(AppHost.launch());
		click(login, R.id.btn_wechat_login);
		return (MainActivity) AppHost.followAll(login);
	}

	/** Taps a view and lets the app finish what the tap started. */
	protected static void click(View view) throws Exception {
		view.performClick();
		AppHost.settle();
	}

	protected static void click(Activity activity, int id) throws Exception {
		click(activity.findViewById(id));
	}

	protected static void click(Dialog dialog, int id) throws Exception {
		click(dialog.findViewById(id));
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The activity the app asked for last, started; null when none. */
	protected static Activity next() throws Exception {
		return AppHost.next();
	}

	protected static Intent nextIntent(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String screen(Activity activity) {
		return AppHost.texts(activity.getWindow().getDecorView()).toString();
	}

	protected static MissApplication app() {
		return (MissApplication) RuntimeEnvironment.getApplication();
	}
}
