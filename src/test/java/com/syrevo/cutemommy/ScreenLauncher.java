package com.syrevo.cutemommy;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.BackendServer;

/** The start (see the README), and the helpers that the tests share with it. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLauncher {
	@Test
	public void run() throws Exception {
		// Property "data" picks the JSON file, "screen" the activity's simple name.
		String data = System.getProperty("data");
		BackendServer server = startBackend(data == null ? BackendServer.SAMPLE : new File(data));
		try {
			Activity activity = open(Class.forName("com.syrevo.cutemommy.activity."
					+ System.getProperty("screen", "ExchangeRecordActivity")).asSubclass(Activity.class));
			ListView list = activity.findViewById(R.id.listView);
			// Count 2 is just header and footer; a toast also ends the wait, for empty or error
			// replies. On timeout it prints whatever is there.
			waitFor(() -> list.getCount() > 2 || ShadowToast.getLatestToast() != null);
			rows(list).forEach(System.out::println);
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		} finally {
			// Frees the port for the next server.
			server.stop();
		}
	}

	static BackendServer startBackend(File data) throws Exception {
		// The server listens on the port of server_url, where the app sends its requests.
		return new BackendServer(BaseApplication.getInstance().getString(R.string.server_url), data);
	}

	static <T extends Activity> T open(Class<T> screen) {
		// Drives the activity from create through resume.
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Runs the main looper, moving its clock on, until the condition holds; false after 10 s. */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// Each round moves the main looper's clock 100 ms so posted callbacks run, and sleeps so
		// request threads can finish; the limit is real time.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		return true;
	}

	/** Each row's texts, made by the list's adapter once the images have had time to load. */
	static List<String> rows(ListView list) throws InterruptedException {
		List<View> rows = new ArrayList<>();
		// Skips header and footer rows.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			// A null convertView gives each row its own fresh view.
			rows.add(list.getAdapter().getView(i, null, list));
		}
		// Gives up silently after 10 s; rows then still show "[no image]".
		waitFor(() -> rows.stream().noneMatch(row -> describe(row).contains("[no image]")));
		return rows.stream().map(ScreenLauncher::describe).toList();
	}

	/** The texts of a view, and for each image whether it has loaded. */
	static String describe(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof ImageView) {
			return ((ImageView) view).getDrawable() == null ? "[no image]" : "[image]";
		}
		List<String> parts = new ArrayList<>();
		// Any view that is neither text nor image is taken to be a ViewGroup.
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			parts.add(describe(((ViewGroup) view).getChildAt(i)));
		}
		// E.g. "[image] | 奶瓶 | 兑换方式：金矿5个".
		return String.join(" | ", parts);
	}
}
