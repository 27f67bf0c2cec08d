/*
 * Robolectric tests of the main screen started as the launcher would start it. They check that the
 * first start unpacks the site into the external files dir and that later starts leave it as it
 * is. They also cover the src extra becoming the page fragment, the routing of links to view, mail
 * and dial intents, the reload menu item, and the custom view shown in the others container and
 * removed by back. The last test checks that connectivity broadcasts set the network flag.
 */
package com.cyvavo.wplib;

import static com.cyvavo.wplib.AppTestSupport.online;
import static com.cyvavo.wplib.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The package's launch intent, so the activity gets the same action and category as on a real
	 * start.
	 */
	private Intent launchIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	@Test
	public void firstStartUnpacksTheSiteAndLaterStartsKeepIt() {
		MainActivity activity = startMain(launchIntent());
		assertEquals("Vibia", activity.getString(R.string.app_name));
		assertNotNull(activity.findViewById(R.id.webViewCustom));
		assertNotNull(activity.findViewById(R.id.othersContainer));

		// Everything the first start writes lives in the external files dir: the version file, the
		// copied zip and the unpacked index.
		File storage = activity.getExternalFilesDir(null);
		File index = new File(storage, "www/v2/indexConteneur.html");
		assertTrue(new File(storage, "version.txt").isFile());
		assertTrue(new File(storage, "www.zip").isFile());
		assertTrue(index.isFile());
		assertEquals("file://" + storage.getPath() + "/www/v2/indexConteneur.html",
				shadowOf(activity.webView).getLastLoadedUrl());

		// After the index is deleted, a second start does not unpack again, yet it loads the same
		// file URL, so loading does not depend on the file being there.
		assertTrue(index.delete());
		MainActivity again = startMain(launchIntent());
		assertFalse(index.exists());
		assertEquals("file://" + storage.getPath() + "/www/v2/indexConteneur.html",
				shadowOf(again.webView).getLastLoadedUrl());
	}

	@Test
	public void aSiteThatCannotBeCopiedStillShowsThePage() {
		File storage = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		// A directory at the zip's path makes copying the zip fail; the page URL must still be
		// loaded.
		assertTrue(new File(storage, "www.zip/in-the-way").mkdirs());
		MainActivity activity = startMain(launchIntent());
		assertEquals("file://" + storage.getPath() + "/www/v2/indexConteneur.html",
				shadowOf(activity.webView).getLastLoadedUrl());
	}

	@Test
	public void srcExtraOfTheLaunchGoesIntoTheFragment() {
		// The src extra goes after a '#': page2 yields indexConteneur.html#page2.
		MainActivity activity = startMain(launchIntent().putExtra("src", "page2"));
		assertTrue(shadowOf(activity.webView).getLastLoadedUrl().endsWith("/www/v2/indexConteneur.html#page2"));
	}

	@Test
	public void linksOpenViewEmailAndDialIntents() {
		MainActivity activity = startMain(launchIntent());
		WebViewClient client = shadowOf(activity.webView).getWebViewClient();

		// Web links are taken from the WebView (true) and opened as ACTION_VIEW with the same URL.
		assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://example.org/a"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.org/a", view.getDataString());

		// A mailto link becomes ACTION_SEND, with the address in EXTRA_EMAIL and the subject query
		// value in EXTRA_SUBJECT.
		assertTrue(client.shouldOverrideUrlLoading(activity.webView, "mailto:a@b.c?subject=S"));
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("a@b.c", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("S", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		assertTrue(client.shouldOverrideUrlLoading(activity.webView, "tel:123"));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:123", dial.getDataString());

		// File URLs stay in the WebView (false), and no activity is started.
		assertFalse(client.shouldOverrideUrlLoading(activity.webView, "file:///x/y.html"));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void menuReloadToastsAndReloads() {
		MainActivity activity = startMain(launchIntent());
		// RoboMenu lets the activity inflate its options menu without a real action bar.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);

		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.ic_action_refresh)));
		assertEquals("Reload", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
	}

	@Test
	public void customViewShowsInOthersContainerAndBackHidesIt() {
		MainActivity activity = startMain(launchIntent());
		LinearLayout others = activity.getOthersContainer();
		// A one-slot array, so the callback lambda can record that it ran.
		boolean[] hidden = {false};

		// A FrameLayout passes the instanceof check in onShowCustomView; another view type would
		// leave the screen unchanged.
		activity.mainWebChromeClient.onShowCustomView(new FrameLayout(activity), () -> hidden[0] = true);
		assertEquals(1, others.getChildCount());
		assertEquals(View.VISIBLE, others.getVisibility());
		assertEquals(View.GONE, activity.webView.getVisibility());

		// Back while the custom view shows is consumed: it fires the callback, empties the
		// container and shows the web view again.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(hidden[0]);
		assertEquals(0, others.getChildCount());
		assertEquals(View.GONE, others.getVisibility());
		assertEquals(View.VISIBLE, activity.webView.getVisibility());

		// videoPlayer joins the folder and the file name with a slash, and shows a VideoView for
		// the result in the others container.
		activity.videoPlayer("http://example.org/videos", "clip.mp4", false);
		assertEquals("http://example.org/videos/clip.mp4", shadowOf((VideoView) others.getChildAt(0)).getVideoURIString());
		assertEquals(View.VISIBLE, others.getVisibility());

		// A full back press, down then up through dispatchKeyEvent, now finishes the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void connectivityBroadcastSetsTheNetworkState() {
		MainActivity activity = startMain(launchIntent());
		// online sends the system broadcast and idles the looper, so the flag is already set when
		// the assert runs.
		online(activity, true);
		assertTrue(activity.statConnectionInternet);

		online(activity, false);
		assertFalse(activity.statConnectionInternet);
	}
}
