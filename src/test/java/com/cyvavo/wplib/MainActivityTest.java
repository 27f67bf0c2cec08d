package com.cyvavo.wplib;

import static com.cyvavo.wplib.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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

		File storage = activity.getExternalFilesDir(null);
		File index = new File(storage, "www/v2/indexConteneur.html");
		assertTrue(new File(storage, "version.txt").isFile());
		assertTrue(new File(storage, "www.zip").isFile());
		assertTrue(index.isFile());
		assertEquals("file://" + storage.getPath() + "/www/v2/indexConteneur.html",
				shadowOf(activity.webView).getLastLoadedUrl());

		assertTrue(index.delete());
		MainActivity again = startMain(launchIntent());
		assertFalse(index.exists());
		assertEquals("file://" + storage.getPath() + "/www/v2/indexConteneur.html",
				shadowOf(again.webView).getLastLoadedUrl());
	}
}
