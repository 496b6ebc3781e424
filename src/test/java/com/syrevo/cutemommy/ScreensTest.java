package com.syrevo.cutemommy;

import static org.junit.Assert.assertEquals;
import static com.syrevo.cutemommy.ScreenLauncher.*;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;

import com.syrevo.cutemommy.activity.ExchangeRecordActivity;
import com.syrevo.cutemommy.activity.RedPacketActivity;
import com.syrevo.cutemommy.common.AutoListView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private BackendServer server;

	@Before
	public void start() throws Exception {
		// Expected dates assume this zone; fixing it makes them the same on any machine.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		server = startBackend(BackendServer.SAMPLE);
	}

	@After
	public void stop() {
		server.stop();
	}

	private static int port() {
		// The port the backend binds, and that other servers in these tests take over.
		return URI.create(BaseApplication.getInstance().getString(R.string.server_url)).getPort();
	}

	private static File data(String json) throws Exception {
		return Files.writeString(Files.createTempFile("data", ".json"), json).toFile();
	}

	private static AutoListView openWithRows(Class<? extends Activity> screen, int rows) throws Exception {
		AutoListView list = open(screen).findViewById(R.id.listView);
		// Plus 2 for header and footer.
		assertTrue(waitFor(() -> list.getCount() == rows + 2));
		return list;
	}

	private static String row(AutoListView list, int position) {
		// Position 0 is the header, so the first data row is 1 and the footer is getCount() - 1.
		return describe(list.getAdapter().getView(position, null, list));
	}

	/** Scrolls to the footer and lets the list rest; returns the footer's text. */
	private static String scrollToEnd(AutoListView list) throws Exception {
		list.setSelection(list.getCount() - 1);
		assertTrue(waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1));
		// Reported directly, as when a real scroll comes to rest.
		list.onScrollStateChanged(list, AutoListView.SCROLL_STATE_IDLE);
		return row(list, list.getCount() - 1);
	}

	/** Drags down from the top and lets go; returns the header's text. */
	private static String pull(AutoListView list) throws Exception {
		list.setSelection(0);
		assertTrue(waitFor(() -> list.getFirstVisiblePosition() == 0));
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// Pull is (300 - 0) / 2 = 150, which must exceed headerHeight to start a refresh.
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : 300, 0));
		}
		return row(list, 0);
	}

	private static AutoListView assertToast(Class<? extends Activity> screen, String text) throws Exception {
		// Counted first, so a toast from an earlier screen does not end the wait.
		int shown = ShadowToast.shownToastCount();
		AutoListView list = open(screen).findViewById(R.id.listView);
		assertTrue(waitFor(() -> ShadowToast.shownToastCount() > shown));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		return list;
	}

	@Test
	public void exchangeRecordsShowImageNamePayKindAndTime() throws Exception {
		List<String> rows = rows(openWithRows(ExchangeRecordActivity.class, 10));
		assertEquals("[image] | 奶瓶 | 兑换方式：金矿5个 | 兑换时间：2026-11-01 10:00", rows.get(0));
		assertEquals("[image] | 纸尿裤 | 兑换方式：积分200个 | 兑换时间：2026-11-02 10:05", rows.get(1));
	}

	@Test
	public void exchangeRecordsLoadUntilShortPageAndPullReloadsPageOne() throws Exception {
		AutoListView list = openWithRows(ExchangeRecordActivity.class, 10);
		server.stop();
		// A socket that accepts but never answers holds the request open, so the footer can be
		// seen loading.
		try (ServerSocket silent = new ServerSocket(port())) {
			scrollToEnd(list);
			ShadowLooper.idleMainLooper();
			assertEquals("正在加载…", row(list, 11));
		}
		// Closing the socket fails the load, and the footer offers loading again.
		assertTrue(waitFor(() -> "加载更多".equals(row(list, 11))));
		server = startBackend(BackendServer.SAMPLE);
		assertEquals("正在加载…", scrollToEnd(list));
		// Page two adds one row (13 = 11 rows + header + footer); a short page, so all is loaded.
		assertTrue(waitFor(() -> list.getCount() == 13));
		assertEquals("已全部加载", scrollToEnd(list));
		assertEquals("正在刷新…", pull(list));
		// A pull reloads page one only: back to 10 rows, and the full page lets scrolling load
		// again.
		assertTrue(waitFor(() -> list.getCount() == 12));
		assertEquals("正在加载…", scrollToEnd(list));
		assertTrue(waitFor(() -> list.getCount() == 13));
		// The failed load showed no toast either.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void redPacketsShowDiscountAmountDatesAndName() throws Exception {
		List<String> rows = rows(openWithRows(RedPacketActivity.class, 3));
		assertEquals("下单直减10元 | ￥10.00 | 生效期：2026-12-01 | 有效期：2026-12-31 | 新人红包", rows.get(0));
		assertEquals("满59减5 | ￥5.50 | 生效期：2026-12-08 | 有效期：2026-12-22 | 节日红包", rows.get(2));
	}

	@Test
	public void redPacketsLoadOnlyAfterPullBringsFullPage() throws Exception {
		AutoListView list = openWithRows(RedPacketActivity.class, 3);
		// Three packets are a short first page, so nothing more loads.
		assertEquals("已全部加载", scrollToEnd(list));
		String packet = "{\"bonus_id\":1,\"type_money\":\"3\",\"type_name\":\"新\",\"min_amount\":\"0\","
				+ "\"use_start_date\":0,\"use_end_date\":0}";
		// 11 packets: a full page of 10 and one on page two; the file is read on each request, so
		// this applies to the next one.
		server.data = data("{\"getUserBonusList\":[" + String.join(",", Collections.nCopies(11, packet)) + "]}");
		assertEquals("正在刷新…", pull(list));
		assertTrue(waitFor(() -> list.getCount() == 12));
		// Money "3" shows unformatted; 0 ms is 08:00 on 1970-01-01 in Shanghai.
		assertEquals("下单直减3元 | ￥3 | 生效期：1970-01-01 | 有效期：1970-01-01 | 新", row(list, 1));
		assertEquals("正在加载…", scrollToEnd(list));
		assertTrue(waitFor(() -> list.getCount() == 13));
	}

	@Test
	public void emptyErrorAndFailedRepliesShowNoRows() throws Exception {
		// Empty lists make each screen show its own empty-list toast.
		server.data = data("{\"getUserPrizeList\":[],\"getUserBonusList\":[]}");
		assertToast(ExchangeRecordActivity.class, "没有相关记录");
		assertToast(RedPacketActivity.class, "您还没有红包");
		server.stop();
		// A second server that answers every request with status 1 and the info text, which the
		// screens toast.
		HttpServer error = HttpServer.create(new InetSocketAddress(port()), 0);
		error.createContext("/", exchange -> {
			// Length 0 sends the body chunked.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("{\"status\":1,\"info\":\"请先登录\"}".getBytes("UTF-8"));
			exchange.close();
		});
		error.start();
		AutoListView list;
		try {
			assertToast(ExchangeRecordActivity.class, "请先登录");
			list = assertToast(RedPacketActivity.class, "请先登录");
		} finally {
			error.stop(0);
		}
		// With no server the refresh fails, the header returns to its pull text and only header
		// and footer remain.
		assertEquals("正在刷新…", pull(list));
		assertTrue(waitFor(() -> "下拉刷新".equals(row(list, 0))));
		assertEquals(2, list.getCount());
	}

	@Test
	public void backClosesEitherScreen() {
		for (Class<? extends Activity> screen : List.of(ExchangeRecordActivity.class, RedPacketActivity.class)) {
			Activity activity = open(screen);
			activity.findViewById(R.id.iv_back).performClick();
			assertTrue(activity.isFinishing());
		}
	}
}
