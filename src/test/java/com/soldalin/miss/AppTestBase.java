package com.soldalin.miss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.soldalin.host.AppHost;
import com.soldalin.miss.activity.MainActivity;
import com.soldalin.stubserver.StubServer;

import java.lang.reflect.Field;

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

	/** Pulls a list down (PULL_FROM_START) or up (PULL_FROM_END): what a finished gesture calls. */
	@SuppressWarnings("unchecked")
	protected static void pull(PullToRefreshListView list, PullToRefreshBase.Mode direction) throws Exception {
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(list);
		if (direction == PullToRefreshBase.Mode.PULL_FROM_END) {
			listener.onPullUpToRefresh(list);
		} else {
			listener.onPullDownToRefresh(list);
		}
		AppHost.settle();
	}

	/** Taps row position of a list. */
	protected static void tapRow(ListView list, int position) throws Exception {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		AppHost.settle();
	}

	/** Whether the list's "no more" footer shows. */
	protected static boolean noMoreShown(ListView list) {
		for (int i = list.getAdapter().getCount() - list.getFooterViewsCount(); i < list.getAdapter().getCount(); i++) {
			View footer = list.getAdapter().getView(i, null, list);
			if (AppHost.texts(footer).contains("没有更多了")) {
				return true;
			}
		}
		return false;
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
