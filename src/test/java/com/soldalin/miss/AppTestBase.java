package com.soldalin.miss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.soldalin.host.AppHost;
import com.soldalin.miss.activity.MainActivity;
import com.soldalin.miss.activity.PostingActivity;
import com.soldalin.stubserver.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Runs the app from its start against a fresh stub server, as a person would use it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

	/** The list's rows, headers and footers left out. */
	protected static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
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

	/** The first visible view in a tree that shows this text. */
	protected static View byText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = byText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens a post from the community tab's banner (the second banner is post 3). */
	protected static PostingActivity openBannerPost(MainActivity main, int page) throws Exception {
		ViewPager banner = (ViewPager) main.findViewById(R.id.banner_viewpager);
		((View) banner.getAdapter().instantiateItem(banner, page)).performClick();
		return (PostingActivity) next();
	}

	/** Writes pictures into the device's camera folder, as the camera would. */
	protected static File takePictures(String... names) throws Exception {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		dir.mkdirs();
		for (String name : names) {
			ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), name.endsWith(".gif") ? "gif" : "jpg",
					new File(dir, name));
		}
		return dir;
	}

	/** Hands an activity the installer's return, as Android does, after the activity was recreated. */
	protected static void installerReturns(Activity activity) throws Exception {
		ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", ClassParameter.from(int.class, 0),
				ClassParameter.from(int.class, Activity.RESULT_CANCELED), ClassParameter.from(Intent.class, null));
		AppHost.settle();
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
