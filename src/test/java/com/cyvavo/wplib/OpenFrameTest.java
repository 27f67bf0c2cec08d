/*
 * Robolectric tests of OpenFrame, the second web screen, which is opened with a urlToLoad extra.
 * The tests check that it loads that URL and that its JS bridge works on the frame's own storage
 * dir through both bridge URL forms. They also check that other links open a view intent, that an
 * api:backHome fragment closes the frame, and that reload and back around a custom view behave as
 * on the main screen. The last test covers openVideo, which starts OpenVideo with a joined URL,
 * and checks that OpenVideo plays that URL.
 */
package com.cyvavo.wplib;

import static com.cyvavo.wplib.AppTestSupport.call;
import static com.cyvavo.wplib.AppTestSupport.callUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OpenFrameTest {

	/**
	 * An explicit intent carrying the URL; setup() runs the activity through create, start and
	 * resume, so its web view has loaded.
	 */
	private OpenFrame startFrame(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenFrame.class).putExtra("urlToLoad", url);
		return Robolectric.buildActivity(OpenFrame.class, intent).setup().get();
	}

	@Test
	public void showsTheUrlAndAnswersTheBridgeFromItsOwnStorage() throws Exception {
		OpenFrame frame = startFrame("http://example.org/frame.html");
		assertEquals("http://example.org/frame.html", shadowOf(frame.webView).getLastLoadedUrl());

		// The file is made in the frame's own storage dir, so a true answer shows the bridge looks
		// there.
		assertTrue(new File(frame.strDirFileIs, "f.txt").createNewFile());
		assertEquals("true", call(frame.webView, "existFile", "f.txt"));
		// The file: form of the bridge URL reaches the same bridge as the http form.
		assertEquals("true", callUrl(frame.webView, "file:///jsinterface_native/", "existFile", "f.txt"));
		assertEquals("false", call(frame.webView, "existFile", "missing.txt"));
	}

	@Test
	public void backHomeClosesTheFrameAndOtherLinksOpenAView() {
		OpenFrame frame = startFrame("http://example.org/frame.html");
		WebViewClient client = shadowOf(frame.webView).getWebViewClient();

		// A web link is taken from the WebView, opens ACTION_VIEW, and leaves the frame open.
		assertTrue(client.shouldOverrideUrlLoading(frame.webView, "https://example.org/other"));
		Intent view = shadowOf(frame).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.org/other", view.getDataString());
		// A file page stays in the WebView, and the frame is not finished.
		assertFalse(client.shouldOverrideUrlLoading(frame.webView, "file:///x/page.html"));
		assertFalse(frame.isFinishing());

		// A link whose fragment is api:backHome finishes the frame; the return value is not
		// checked.
		client.shouldOverrideUrlLoading(frame.webView, "file:///x/index.html#api:backHome");
		assertTrue(frame.isFinishing());
	}

	@Test
	public void menuReloadAndBackFromACustomViewAsOnTheMainScreen() {
		OpenFrame frame = startFrame("http://example.org/frame.html");
		Menu menu = new RoboMenu(frame);
		frame.onCreateOptionsMenu(menu);
		assertTrue(frame.onOptionsItemSelected(menu.findItem(R.id.ic_action_refresh)));
		assertEquals("Reload", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(frame.webView).getReloadInvocations());

		boolean[] hidden = {false};
		// A FrameLayout is needed to pass the chrome client's type check; the one-slot array lets
		// the lambda record the callback.
		frame.myWebChromeClient.onShowCustomView(new FrameLayout(frame), () -> hidden[0] = true);
		assertEquals(1, frame.othersContainer.getChildCount());
		assertEquals(View.GONE, frame.webView.getVisibility());
		// Back with a custom view showing fires the callback, empties the container and shows the
		// web view again.
		frame.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(hidden[0]);
		assertEquals(0, frame.othersContainer.getChildCount());
		assertEquals(View.VISIBLE, frame.webView.getVisibility());

		// With no custom view left, a full back press finishes the frame.
		frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(frame.isFinishing());
	}

	@Test
	public void openVideoJoinsARelativeNameToTheHostAndPlaysIt() throws Exception {
		OpenFrame frame = startFrame("http://example.org/frame.html");
		// A relative name is appended to the folder, which ends in a slash: folder plus clip.mp4.
		// The answer is true, and OpenVideo is started with the joined URL.
		assertEquals("true", call(frame.webView, "openVideo", "http://example.org/videos/", "clip.mp4"));
		Intent intent = shadowOf(frame).getNextStartedActivity();
		assertEquals(OpenVideo.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://example.org/videos/clip.mp4", intent.getStringExtra("urlToLoad"));

		// A full URL as the name is passed on unchanged, with no folder added.
		call(frame.webView, "openVideo", "http://example.org/videos/", "http://cdn.example.org/v.mp4");
		assertEquals("http://cdn.example.org/v.mp4", shadowOf(frame).getNextStartedActivity().getStringExtra("urlToLoad"));

		// OpenVideo started with that same intent gives its VideoView the extra's URL.
		OpenVideo video = Robolectric.buildActivity(OpenVideo.class, intent).setup().get();
		assertEquals("http://example.org/videos/clip.mp4", shadowOf((VideoView) video.findViewById(R.id.videoView1)).getVideoURIString());
	}
}
