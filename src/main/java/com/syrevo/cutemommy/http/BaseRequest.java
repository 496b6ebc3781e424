package com.syrevo.cutemommy.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syrevo.cutemommy.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** GET <server_url><action>?page=N off the main thread; the callback runs on the main thread */
public class BaseRequest {
	public interface OnResultCallback {
		void onSuccessful(String result);

		void onFailed();
	}

	private final String url;
	private final Handler handler = new Handler(Looper.getMainLooper());

	protected BaseRequest(Context context, String action) {
		// E.g. action getUserBonusList with page 2 requests server_url +
		// "getUserBonusList?page=2".
		url = context.getString(R.string.server_url) + action + "?page=";
	}

	public void request(final int page, final OnResultCallback callback) {
		new Thread() {
			@Override
			public void run() {
				final String result = get(url + page);
				// Posted to the main looper so callbacks may touch views.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							callback.onFailed();
						} else {
							callback.onSuccessful(result);
						}
					}
				});
			}
		}.start();
	}

	/** The reply body, or null when the request fails or the status is not 200. */
	private static String get(String address) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// "\\A" makes next() return the whole body; an empty body gives "" and so counts as
			// success.
			Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
			String body = scanner.hasNext() ? scanner.next() : "";
			scanner.close();
			return body;
		} catch (Exception e) {
			return null;
		}
	}
}
