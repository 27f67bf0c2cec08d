/*
 * Robolectric tests of push: the consent dialog on a first start, registration with the push
 * service and with the messaging server, and the notifications posted from received messages. The
 * test plays the push service by sending its broadcasts to the app and then running the
 * IntentService that the manifest's receiver starts. Server calls go to a local messaging server
 * through the HTTP proxy properties. Work done on service threads is awaited by idling the main
 * looper until a condition holds.
 */
package com.cyvavo.wplib;

import static com.cyvavo.wplib.AppTestSupport.await;
import static com.cyvavo.wplib.AppTestSupport.startMain;
import static com.cyvavo.wplib.AppTestSupport.startMessagingServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gcm.GCMRegistrar;
import com.landeza.GCMIntentService;
import com.landeza.PushLibraryBroadcastReceiver;
import com.landeza.SMS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.util.List;

import messaging.MessagingServer;

/** Consent, registration and messages, with the test playing the push service. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * The actions of the push service's registration result and message broadcasts.
	 */
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	/**
	 * The Robolectric application, which is fresh for each test, so no stored choice carries over.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Answers the consent dialog of a first start. */
	private void choose(int button) {
		// A bare ACTION_MAIN start, with no choice stored yet, brings up the consent dialog whose
		// texts are checked next.
		startMain(new Intent(Intent.ACTION_MAIN));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.dialog_notifications_title), shadowOf(dialog).getTitle());
		assertEquals(app.getString(R.string.dialog_notifications_message), shadowOf(dialog).getMessage());
		assertEquals(app.getString(R.string.yes), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals(app.getString(R.string.no), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		dialog.getButton(button).performClick();
		// Idling lets the click's work, storing the choice and starting registration, run before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean notificationsChoice() {
		// Reads false both when the user chose no and when nothing is stored, so the no test also
		// checks that the key exists.
		return app.getSharedPreferences("settings", 0).getBoolean("notifications", false);
	}

	@Test
	public void yesStartsPushAndLaterStartsRegisterWithoutAsking() {
		choose(AlertDialog.BUTTON_POSITIVE);
		assertTrue(notificationsChoice());
		// Yes stores true and starts a REGISTER service intent.
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());

		// The reset makes a null latest dialog prove that the second start did not ask again; it
		// still registers.
		ShadowAlertDialog.reset();
		startMain(new Intent(Intent.ACTION_MAIN));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void noStoresFalseAndStartsNothing() {
		// No stores the key with false, and no service is started.
		choose(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(app.getSharedPreferences("settings", 0).contains("notifications"));
		assertFalse(notificationsChoice());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void registrationReachesTheServerAndSmsStartSendsAnIdTheServerLacks() throws Exception {
		// The server and its proxy settings are set up before any request; the finally block
		// undoes both so later tests don't send traffic to a stopped port.
		MessagingServer server = startMessagingServer();
		// A fixed ANDROID_ID makes the server's key predictable: app name, then dev1, then
		// ANDROID, joined by slashes.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
		try {
			// A registration reply with an id is handled on a service thread, which sends the id
			// to the server; the await ends once the registrar marks it as registered on the
			// server.
			deliver(new Intent(REGISTRATION).putExtra("registration_id", "reg1"));
			await(() -> GCMRegistrar.isRegisteredOnServer(app));
			assertEquals("reg1", server.devices.get("Vibia/dev1/ANDROID"));

			// The server forgets the device and the flag is reset, so SMS.start must find the id
			// missing on the server and send it again.
			server.devices.clear();
			GCMRegistrar.setRegisteredOnServer(app, false);
			SMS.start(app);
			await(() -> GCMRegistrar.isRegisteredOnServer(app));
			assertEquals("reg1", server.devices.get("Vibia/dev1/ANDROID"));

			// SMS.stop asks the push service to unregister. Its unregistered reply then makes the
			// app remove the device from the server and clear the stored id to empty.
			SMS.stop(app);
			assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app).getNextStartedService().getAction());
			deliver(new Intent(REGISTRATION).putExtra("unregistered", app.getPackageName()));
			await(() -> server.devices.isEmpty());
			assertEquals("", GCMRegistrar.getRegistrationId(app));
		} finally {
			server.stop();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void messagePostsANotificationThatOpensMainWithIdAndSrc() throws Exception {
		// The message carries URL-encoded JSON; the id and src become extras of the intent that
		// opens MainActivity, and aps.alert becomes the notification text under the app name.
		deliver(message("{\"id\":7,\"aps\":{\"alert\":\"Hello\"},\"src\":\"page2\"}"));
		Notification notification = onlyNotification();
		assertEquals("Vibia", shadowOf(notification).getContentTitle());
		assertEquals("Hello", shadowOf(notification).getContentText());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(7, open.getIntExtra("id", 0));
		assertEquals("page2", open.getStringExtra("src"));
	}

	@Test
	public void libraryPairPostsTheBodyAndOpensTheLaunchIntent() throws Exception {
		// The library receiver hands each message to GCMIntentService, which is run here. A
		// message with only an id posts nothing.
		new PushLibraryBroadcastReceiver().onReceive(app, message("{\"id\":4}"));
		handle(GCMIntentService.class, shadowOf(app).getNextStartedService());
		assertTrue(notifications().isEmpty());

		// With a body, the text comes from body, and the notification opens MainActivity with id
		// 3.
		new PushLibraryBroadcastReceiver().onReceive(app, message("{\"id\":3,\"body\":\"Hi\"}"));
		handle(GCMIntentService.class, shadowOf(app).getNextStartedService());
		Notification notification = onlyNotification();
		assertEquals("Hi", shadowOf(notification).getContentText());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(3, open.getIntExtra("id", 0));
	}

	@Test
	public void messageWithoutExtrasPostsNothing() throws Exception {
		// A RECEIVE with no extras is still handled by the service, but nothing is posted.
		deliver(new Intent(RECEIVE));
		assertTrue(notifications().isEmpty());
	}

	private static Intent message(String json) throws Exception {
		// The JSON is URL-encoded into the alertJson extra, which the services read.
		return new Intent(RECEIVE).putExtra("alertJson", URLEncoder.encode(json, "UTF-8"));
	}

	/** A broadcast of the push service, through the manifest's receiver to the service it names. */
	private void deliver(Intent broadcast) throws InterruptedException {
		// The broadcast carries the package name as its category, as the push service's broadcasts
		// do. Idling delivers it so the receiver can start its service.
		app.sendBroadcast(broadcast.addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(WPGCMIntentService.class.getName(), started.getComponent().getClassName());
		handle(WPGCMIntentService.class, started);
	}

	/**
	 * startCommand hands the intent to the IntentService's worker thread; the await ends when the
	 * service stops itself after handling it.
	 */
	private static void handle(Class<? extends IntentService> service, Intent intent) throws InterruptedException {
		IntentService started = Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
		await(() -> shadowOf(started).isStoppedBySelf());
	}

	private List<Notification> notifications() {
		// The shadow manager lists every notification posted so far in this test.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private Notification onlyNotification() {
		assertEquals(1, notifications().size());
		return notifications().get(0);
	}
}
