/*
 * Robolectric tests of the main screen's JS bridge. Calls go in as bridge URLs through the
 * WebViewClient's request interception, and answers come back as strings. Results of background
 * work reach the page as javascript: URLs loaded into the WebView, which callbacksUntil collects
 * by running the main looper. A local HttpServer serves a plain file, a POST echo, a zip with an
 * entry escaping its folder, a slow body and a cut-off body. These cover file calls under storage
 * and www/v2, sync and async downloads, stopping by id or going offline, unzipping, storage
 * figures, sharing and opening a frame.
 */
package com.cyvavo.wplib;

import static com.cyvavo.wplib.AppTestSupport.call;
import static com.cyvavo.wplib.AppTestSupport.online;
import static com.cyvavo.wplib.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The page's calls through MainWebViewClient.shouldInterceptRequest of the started main screen. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
	/**
	 * Every callback the app loads starts with this, then the uid, a comma, the value and two
	 * closing parentheses, for example CALLBACK plus 22,499)).
	 */
	private static final String CALLBACK = "javascript:(_GLOBALS.main.javaScriptInterface.callCallBackList(";

	/**
	 * Written by server threads while the test thread reads it, so it must be thread-safe.
	 */
	private final List<String> posted = new CopyOnWriteArrayList<>();
	private HttpServer server;
	private String base;
	private MainActivity activity;
	private File storage;
	private File www;

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/file.txt", exchange -> reply(exchange, bytes("file body")));
		server.createContext("/post", exchange -> {
			// Records the method, the token header and the raw body, so the test can check how a
			// download with post data was sent.
			posted.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("token") + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			reply(exchange, bytes("posted"));
		});
		server.createContext("/tree", exchange -> {
			posted.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
					"UTF-8"));
			// The reply's second entry climbs out of the target folder with ../, which the
			// unpacking must not follow.
			reply(exchange, zip("pkg/x.txt", "../evil.txt"));
		});
		server.createContext("/slow", this::slow);
		server.createContext("/cut", exchange -> {
			// A length of 0 sends the body chunked, so the client cannot know the size; the
			// exception then drops the connection partway through.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(bytes("part"));
			exchange.getResponseBody().flush();
			throw new IOException("connection lost");
		});
		// A cached pool lets a slow transfer run while other requests are served.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();

		// The main screen starts after the server is up, and its external files dir and www/v2
		// become the roots the asserts use.
		activity = startMain(new Intent(Intent.ACTION_MAIN));
		storage = activity.getExternalFilesDir(null);
		www = new File(storage, "www/v2");
	}

	@After
	public void tearDown() {
		// Stops at once, cutting any transfer still running.
		server.stop(0);
	}

	@Test
	public void fileCallsActUnderTheStorageDir() throws Exception {
		// Paths are relative to the storage dir, and each answer is true or false as a string.
		assertEquals("true", call(activity.webView, "createDirectory", "d"));
		assertEquals("true", call(activity.webView, "existDirectory", "d"));
		assertEquals("true", call(activity.webView, "createFile", "d/a.txt", "hello"));
		assertEquals("true", call(activity.webView, "existFile", "d/a.txt"));
		assertEquals("false", call(activity.webView, "existFile", "d/missing.txt"));

		assertEquals("true", call(activity.webView, "copyFile", "d/a.txt", "e/b.txt"));
		assertEquals("hello", read(new File(storage, "e/b.txt")));
		assertEquals("true", call(activity.webView, "copyDirectory", "d", "c"));
		assertEquals("hello", read(new File(storage, "c/a.txt")));

		assertEquals("true", call(activity.webView, "moveFile", "e/b.txt", "f/b.txt"));
		assertFalse(new File(storage, "e/b.txt").exists());
		assertEquals("hello", read(new File(storage, "f/b.txt")));
		assertEquals("true", call(activity.webView, "removeFile", "f/b.txt"));
		assertFalse(new File(storage, "f/b.txt").exists());
	}

	@Test
	public void jsFileCallsActUnderWwwV2() throws Exception {
		// createDirJs answers with the full path of the directory made under www/v2, not with
		// true.
		assertEquals(new File(www, "js/x").getPath(), call(activity.webView, "createDirJs", "js/x"));
		assertTrue(new File(www, "js/x").isDirectory());
		assertEquals("true", call(activity.webView, "writeFileTxtJs", "hi", "js/x/s.txt"));
		assertEquals("true", call(activity.webView, "moveFileJs", "js/x/s.txt", "js/x/t.txt"));
		// moveFileJs moves whole directories as well as files.
		assertEquals("true", call(activity.webView, "moveFileJs", "js/x", "js/y"));
		assertEquals("hi", read(new File(www, "js/y/t.txt")));

		assertEquals("true", call(activity.webView, "deleteFileJs", "js/y/t.txt"));
		// Deleting a file that is already gone gives false; deleteDirJs removes a directory that
		// still has files in it.
		assertEquals("false", call(activity.webView, "deleteFileJs", "js/y/t.txt"));
		assertEquals("true", call(activity.webView, "deleteDirJs", "js"));
		assertFalse(new File(www, "js").exists());
	}

	@Test
	public void downloadFileFromUrlAnswers200Or304Or0() throws Exception {
		// The answer is the HTTP status as text: 200 first, 304 when the same file is fetched
		// again, and 0 when the request fails.
		assertEquals("200", call(activity.webView, "downloadFileFromUrl", base + "/file.txt", "a.txt", "0"));
		assertEquals("file body", read(new File(www, "a.txt")));
		assertEquals("304", call(activity.webView, "downloadFileFromUrl", base + "/file.txt", "a.txt", "0"));
		assertEquals("0", call(activity.webView, "downloadFileFromUrl", base + "/missing", "a.txt", "1"));
		// A failed fetch leaves the earlier file as it was.
		assertEquals("file body", read(new File(www, "a.txt")));
	}

	@Test
	public void asyncDownloadsStoreTheFileAndCallBack200() throws Exception {
		// The network is marked as up first; the offline test shows that going down stops
		// transfers.
		online(activity, true);
		// The call answers true at once; the result comes later as callback 7 with 200.
		assertEquals("true", call(activity.webView, "downloadFileFromUrlAsync", base + "/file.txt", "b.txt", "1", "7"));
		callbacksUntil("7", "200");
		assertEquals("file body", read(new File(www, "b.txt")));

		call(activity.webView, "downloadFile", base + "/file.txt", "dl/c.txt", "", "", "8");
		// The body is 9 bytes, so a progress callback with totalSize 9 and loaded 9 comes before
		// the 200.
		assertTrue(callbacksUntil("8", "200").contains(CALLBACK + "8,{totalSize:9,loaded:9}))"));
		assertEquals("file body", read(new File(storage, "dl/c.txt")));
		// A failed download calls back 0 and keeps the existing file; a body cut short also ends
		// in 0.
		call(activity.webView, "downloadFile", base + "/missing", "dl/c.txt", "", "", "10");
		callbacksUntil("10", "0");
		assertEquals("file body", read(new File(storage, "dl/c.txt")));
		call(activity.webView, "downloadFile", base + "/cut", "dl/e.txt", "", "", "11");
		callbacksUntil("11", "0");

		// With post data and a token the request is a POST with a token header and that body. It
		// is the first POST recorded in this test, so it is at index 0.
		call(activity.webView, "downloadFile", base + "/post", "dl/d.txt", "a=1&b=2", "tok", "9");
		callbacksUntil("9", "200");
		assertEquals("POST tok a=1&b=2", posted.get(0));
		assertEquals("posted", read(new File(storage, "dl/d.txt")));
	}

	@Test
	public void stopProcessByIdAndGoingOfflineEndDownloadsWith499() throws Exception {
		online(activity, true);
		// Waiting for the first progress callback makes sure the transfer is under way before it
		// is stopped.
		call(activity.webView, "downloadFile", base + "/slow", "dl/s1", "", "", "20");
		callbacksUntil("20", "{totalSize:");
		// stopProcessById answers true, and the download then ends with callback 499.
		assertEquals("true", call(activity.webView, "stopProcessById", "20"));
		callbacksUntil("20", "499");

		call(activity.webView, "downloadFile", base + "/slow", "dl/s2", "", "", "21");
		callbacksUntil("21", "{totalSize:");
		// Going offline in the middle of a download also ends it with 499.
		online(activity, false);
		callbacksUntil("21", "499");

		online(activity, true);
		// The tree call with the slow handler and data null behaves the same when the network goes
		// down.
		call(activity.webView, "get_x_or_y_tree_zip", base + "/slow", "null", "22");
		callbacksUntil("22", "{totalSize:");
		online(activity, false);
		callbacksUntil("22", "499");
		// After waiting, the last loaded URL is still the 499 callback, so no later callback for
		// 22 arrived.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CALLBACK + "22,499))", shadowOf(activity.webView).getLastLoadedUrl());
	}

	@Test
	public void treeZipIsPostedDownloadedAndUnpackedInsideStorage() throws Exception {
		online(activity, true);
		// The JSON is posted as a form field named data and decoded by the handler; callback false
		// is the value the test waits for at the end.
		assertEquals("true", call(activity.webView, "get_x_or_y_tree_zip", base + "/tree", "{\"a\":1}", "30"));
		callbacksUntil("30", "false");
		assertEquals("data={\"a\":1}", posted.get(0));
		assertEquals("x", read(new File(storage, "pkg/x.txt")));
		// The ../ entry is not written beside the storage dir, and the temporary zip is removed
		// after unpacking.
		assertFalse(new File(storage.getParentFile(), "evil.txt").exists());
		assertFalse(new File(storage, "zipTmp.zip").exists());
	}

	@Test
	public void unzipFileUnpacksAStoredZipBesideItself() throws Exception {
		File zip = new File(storage, "z/p.zip");
		zip.getParentFile().mkdirs();
		// A zip in z holding inner/x.txt and ../out.txt; unpacking beside itself would put the
		// second entry at storage/out.txt.
		Files.write(zip.toPath(), zip("inner/x.txt", "../out.txt"));

		// The files exist before any callback is awaited, so the unpacking is done before the call
		// answers.
		assertEquals("true", call(activity.webView, "unzipFile", "z/p.zip", "31"));
		assertEquals("x", read(new File(storage, "z/inner/x.txt")));
		assertFalse(new File(storage, "out.txt").exists());
		callbacksUntil("31", "true");

		Files.write(new File(storage, "q.zip").toPath(), zip("top/x.txt"));
		call(activity.webView, "unzipFile", "q.zip", "32");
		assertEquals("x", read(new File(storage, "top/x.txt")));
		// A missing zip still answers true and calls back true.
		assertEquals("true", call(activity.webView, "unzipFile", "z/none.zip", "33"));
		callbacksUntil("33", "true");
	}

	@Test
	public void storageFiguresCountTheStoredFiles() throws Exception {
		long[] countAndBytes = new long[2];
		// The expected figures come from walking the storage dir here: the number of regular files
		// and the sum of their lengths.
		Files.walk(storage.toPath()).filter(Files::isRegularFile).forEach(path -> {
			countAndBytes[0]++;
			countAndBytes[1] += path.toFile().length();
		});
		assertEquals(String.valueOf(countAndBytes[0]), call(activity.webView, "getFileQuantity"));
		// getUsedSpace both answers with the byte count and calls back uid 40 with the same value.
		assertEquals(String.valueOf(countAndBytes[1]), call(activity.webView, "getUsedSpace", "40"));
		callbacksUntil("40", String.valueOf(countAndBytes[1]));

		String free = call(activity.webView, "getFreeSpace", "41");
		// Only checks that the free space is a whole number; parseLong throws otherwise.
		Long.parseLong(free);
		callbacksUntil("41", free);
	}

	@Test
	public void shareAppOpensAChooserForATextSend() throws Exception {
		// The chooser wraps a text/plain SEND whose subject is the title and whose text is the
		// link.
		assertEquals("true", call(activity.webView, "shareApp", "Title", "http://x.org/app", "Share via", "50"));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("Title", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://x.org/app", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void openFrameStartsOpenFrameWithTheUrl() throws Exception {
		// The second argument is the URL passed on as urlToLoad; the others are 0 here.
		assertEquals("true", call(activity.webView, "openFrame", "0", "http://example.org/frame", "0", "0", "0", "0"));
		Intent frame = shadowOf(activity).getNextStartedActivity();
		assertEquals(OpenFrame.class.getName(), frame.getComponent().getClassName());
		assertEquals("http://example.org/frame", frame.getStringExtra("urlToLoad"));
	}

	/** Runs the main looper task by task, keeping each callback the page gets, up to one for uid starting with value. */
	private List<String> callbacksUntil(String uid, String value) throws InterruptedException {
		List<String> seen = new ArrayList<>();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 15000;
		while (seen.isEmpty() || !seen.get(seen.size() - 1).startsWith(CALLBACK + uid + "," + value)) {
			assertTrue("no callback " + uid + "," + value + " in " + seen, System.currentTimeMillis() < end);
			// An idle looper means the worker is still busy, so it waits briefly instead of
			// spinning.
			if (looper.isIdle()) {
				Thread.sleep(5);
				continue;
			}
			looper.runOneTask();
			String url = shadowOf(activity.webView).getLastLoadedUrl();
			// Tasks that load nothing leave the last URL as it was, so only a URL different from
			// the one before it is recorded.
			if (url.startsWith(CALLBACK) && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(url))) {
				seen.add(url);
			}
		}
		return seen;
	}

	/** 100 kB in 1 kB pieces, 20 ms apart, until the client goes away. */
	private void slow(HttpExchange exchange) throws IOException {
		// 100 pieces of 1 KiB, 20 ms apart, take about two seconds, long enough to stop a transfer
		// partway.
		exchange.sendResponseHeaders(200, 100 * 1024);
		try (OutputStream out = exchange.getResponseBody()) {
			for (int i = 0; i < 100; i++) {
				out.write(new byte[1024]);
				out.flush();
				Thread.sleep(20);
			}
		} catch (IOException | InterruptedException gone) {
			// the client stopped reading
		}
	}

	private static void reply(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A zip whose entries each hold "x". */
	private static byte[] zip(String... names) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (String name : names) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(bytes("x"));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
