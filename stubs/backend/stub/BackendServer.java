/*
 * Stand-in for the app's server: pages the lists of a JSON data file (read on each request) by ten,
 * encrypted as the app's replies are, and serves the files beside it.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer {
	public static final File SAMPLE = new File("stubs/backend/sample.json");
	private final String serverUrl;
	private final HttpServer server;
	public volatile File data;

	public BackendServer(String serverUrl, File data) throws IOException {
		this.serverUrl = serverUrl;
		this.data = data;
		server = HttpServer.create(new InetSocketAddress(URI.create(serverUrl).getPort()), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String name = uri.getPath().substring(1);
		try {
			JSONObject lists = new JSONObject(Files.readString(data.toPath()));
			byte[] body = lists.has(name) ? page(lists.getJSONArray(name), uri.getQuery()).getBytes(StandardCharsets.UTF_8)
					: Files.readAllBytes(new File(data.getAbsoluteFile().getParentFile(), name).toPath());
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		} catch (Exception e) {
			exchange.sendResponseHeaders(404, -1);
		}
		exchange.close();
	}

	private String page(JSONArray records, String query) throws Exception {
		int page;
		try {
			page = Integer.parseInt(query.split("page=")[1].split("&")[0]);
		} catch (RuntimeException e) {
			page = 0; // none given
		}
		if (page < 1) {
			return new JSONObject().put("status", 1).put("info", "缺少有效的页码").toString();
		}
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * 10; i < Math.min(page * 10, records.length()); i++) {
			JSONObject record = records.getJSONObject(i);
			String pic = record.optString("pic");
			if (!pic.isEmpty() && !pic.startsWith("http")) {
				record.put("pic", serverUrl + pic);
			}
			items.put(record);
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(to16Bytes("AES_KEY_PLACEHOLDER"), "AES"),
				new IvParameterSpec(to16Bytes("AES_IV_PLACEHOLDER")));
		byte[] text = (items.length() == 0 ? "null" : items.toString()).getBytes(StandardCharsets.UTF_8);
		return new JSONObject().put("status", 0).put("info", "成功")
				.put("data", Base64.getEncoder().encodeToString(cipher.doFinal(text))).toString();
	}

	private static byte[] to16Bytes(String s) {
		return Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), 16);
	}
}
