package com.soldalin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.keyboard.utils.Utils;
import com.soldalin.miss.utils.ThreadPoolUtils;
import com.soldalin.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Stand-in for the Android device: runs the app under Robolectric as a tap on its icon would,
 * with the stub server in this JVM. It launches the manifest's launcher activity in the
 * manifest's application, follows the activities the app itself starts, prints the screen it
 * reached and saves it as target/start.png. Tests use its helpers to drive the app the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	public void start() throws Exception {
		StubServer server = new StubServer(80);
		try {
			Activity activity = followAll(launch());
			System.out.println("Reached: " + activity.getClass().getName());
			for (String text : texts(activity.getWindow().getDecorView())) {
				System.out.println("  " + text);
			}
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(new File("target", "start.png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screen saved to target/start.png");
		} finally {
			server.stop();
		}
	}

	/** Starts the app's launcher activity as a tap on its icon does. */
	public static Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(intent);
	}

	/** Creates, starts and resumes the activity an intent names. */
	public static Activity start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Starts the activity the app asked for last, if any; else null. */
	public static Activity next() throws Exception {
		settle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent later;
		while ((later = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			intent = later;
		}
		return intent == null || intent.getComponent() == null ? null : start(intent);
	}

	/** Follows the activities the app starts until it starts no more. */
	public static Activity followAll(Activity activity) throws Exception {
		for (Activity next; (next = next()) != null;) {
			activity = next;
		}
		return activity;
	}

	/** Lets the app's worker threads (and the stand-ins' uploads and downloads, and the emoticon store's fill) finish and runs what they handed to the main thread. */
	public static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) new ThreadPoolUtils().getExecutorService();
		long end = System.currentTimeMillis() + 15000;
		int quiet = 0;
		while (quiet < 10 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
					|| !shadowOf(Looper.getMainLooper()).isIdle()
					|| !Utils.isInitDb(RuntimeEnvironment.getApplication());
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				busy |= thread.getName().startsWith("stub-");
			}
			quiet = busy ? 0 : quiet + 1;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts a person sees in a view tree. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
