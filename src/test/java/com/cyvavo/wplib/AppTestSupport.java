package com.cyvavo.wplib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import messaging.MessagingServer;

/** Shared steps of the tests: start a screen, call its bridge, wait on other threads. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	public static MainActivity startMain(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Asks the page's bridge, as the page does: http://jsinterface.native/?method=NAME&args%5B%5D=... */
	public static String call(WebView view, String method, String... args) throws IOException {
		return callUrl(view, "http://jsinterface.native/", method, args);
	}

	public static String callUrl(WebView view, String base, String method, String... args) throws IOException {
		StringBuilder url = new StringBuilder(base + "?method=" + method);
		for (String arg : args) {
			url.append("&args%5B%5D=").append(URLEncoder.encode(arg, "UTF-8"));
		}
		InputStream answer = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, url.toString()).getData();
		return new String(answer.readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The connectivity broadcast, as the system sends it when the network comes or goes. */
	public static void online(MainActivity activity, boolean connected) {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: null);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for work done on other threads. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** The messaging server stand-in, reached through the proxy setting that Constants.APP_URL goes by. */
	public static MessagingServer startMessagingServer() throws IOException {
		MessagingServer server = new MessagingServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}
}
