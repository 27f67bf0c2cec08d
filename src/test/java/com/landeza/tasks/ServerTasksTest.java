/*
 * Runs the library's server tasks under Robolectric against a local MessagingServer, checking both
 * the requests it recorded and how each task reports success or failure. setUp fixes ANDROID_ID to
 * "dev1" and starts a fresh server for each test, while tearDown stops it and clears the http
 * proxy properties so no later test inherits them. Each test runs a task, waits on get() for the
 * background work, then idles the main looper so completion callbacks run before asserting.
 * Failure paths come from stopping the server first.
 */
package com.landeza.tasks;

import static com.cyvavo.wplib.AppTestSupport.await;
import static com.cyvavo.wplib.AppTestSupport.startMessagingServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;

import com.cyvavo.wplib.MainActivity;
import com.google.android.gcm.GCMRegistrar;
import com.landeza.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import messaging.MessagingServer;

/** The push library's calls to the messaging server, against its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerTasksTest {

	private Application app;
	private MessagingServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The id appears in every recorded path, e.g. "/rest/device/Vibia/dev1/ANDROID/reg1".
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
		server = startMessagingServer();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static void idle() {
		// Task results and listeners are posted to the main looper, so assertions made before
		// idling would see none of them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void registerDeviceTaskMarksTheDeviceRegisteredOnlyWhenTheServerTakesIt() throws Exception {
		new RegisterDeviceTask(app, "reg1").execute().get();
		idle();
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		// The server records "path body", so the locale sent as the body follows the path after
		// one space.
		assertEquals(Arrays.asList("/rest/device/Vibia/dev1/ANDROID/reg1 " + app.getResources().getConfiguration().locale),
				server.requests);

		// Clearing the flag and stopping the server makes the second run fail to connect, and the
		// flag staying false shows it is set only when the server accepts the registration.
		GCMRegistrar.setRegisteredOnServer(app, false);
		server.stop();
		new RegisterDeviceTask(app, "reg1").execute().get();
		idle();
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void unregisterDeviceTaskSucceedsForARegisteredDeviceOnly() throws Exception {
		// The first unregister removes this entry and gets 201, and the second finds nothing and
		// gets 404, whose reply body "Error 404" reaches onError.
		server.devices.put("Vibia/dev1/ANDROID", "reg1");
		List<String> outcomes = new ArrayList<>();
		UnregisterDeviceTask.OnUnregistrationFinished listener = new UnregisterDeviceTask.OnUnregistrationFinished() {
			@Override
			public void onSuccess() {
				outcomes.add("success");
			}

			@Override
			public void onError(String errorMessage) {
				outcomes.add("error " + errorMessage.trim());
			}
		};

		new UnregisterDeviceTask(app, listener).execute().get();
		idle();
		assertTrue(server.devices.isEmpty());
		new UnregisterDeviceTask(app, listener).execute().get();
		idle();
		assertEquals(Arrays.asList("success", "error Error 404"), outcomes);
	}

	@Test
	public void openedNotificationIsReportedAndItsSrcShown() throws Exception {
		// This launch has no id extra, and the assertion below expects the first recorded request
		// to be for id 7.
		Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		ActivityController<MainActivity> controller = Robolectric
				.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("id", 7)).setup();
		// Requests are handled on the server's threads, so the test polls instead of asserting at
		// once; the trailing space in the expected string is the separator before an empty body.
		await(() -> server.requests.size() == 1);
		assertEquals("/rest/open/7/ ", server.requests.get(0));

		// Delivers a new intent to the running activity, where src "page2" becomes the loaded
		// URL's fragment.
		controller.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("id", 8).putExtra("src", "page2"));
		await(() -> server.requests.size() == 2);
		assertEquals("/rest/open/8/ ", server.requests.get(1));
		assertTrue(shadowOf(controller.get().webView).getLastLoadedUrl().endsWith("/www/v2/indexConteneur.html#page2"));
	}

	@Test
	public void sendLocationTaskPostsTheLocationBehindAProgressDialog() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Location location = new Location("gps");
		location.setLatitude(48.5);
		location.setLongitude(2.25);

		SendLocationTask task = new SendLocationTask(activity, location, new DefaultAsyncOperationCallback(activity, null));
		task.execute();
		// The dialog already exists right after execute(), before the background work is awaited.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.lbl_progress), shadowOf(dialog).getMessage().toString());
		task.get();
		idle();
		assertTrue(shadowOf(dialog).hasBeenDismissed());
		// Only a prefix is checked because more location fields follow longitude in the JSON, and
		// the request itself is the failure message.
		assertTrue(server.requests.get(0),
				server.requests.get(0).startsWith("/rest/location/dev1/ {\"provider\":\"gps\",\"latitude\":48.5,\"longitude\":2.25,"));
	}

	@Test
	public void sendLocationTaskWithNoServerCallsOnError() throws Exception {
		server.stop();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		boolean[] failed = {false};
		// The override records the failure, then calls super so the default handling still runs.
		new SendLocationTask(activity, new Location("gps"), new DefaultAsyncOperationCallback(activity, null) {
			@Override
			public void onError(String errMessage) {
				failed[0] = true;
				super.onError(errMessage);
			}
		}).execute().get();
		idle();
		assertTrue(failed[0]);
	}
}
