/*
 * Checks what the application sets up on start: push enabled with the app icon as the small
 * notification icon, an image manager, a request queue, and a tracker whose hits include an
 * app-started event. It also checks that French is the default and resource locale and is put back
 * when a configuration change reports English. A second test ties the static focus flag to the
 * main activity's lifecycle.
 */
package com.cylevik.always;

import android.content.res.Configuration;

import com.cylevik.always_android_fr.R;
import com.google.analytics.tracking.android.Tracker;
import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AlwaysAppTest {

	@Test
	public void startSetsUpPushAnalyticsImagesAndLocale() {
		AlwaysApp app = (AlwaysApp) RuntimeEnvironment.getApplication();
		PushManager push = PushManager.shared();
		assertTrue(push.isPushEnabled());
		assertEquals(R.drawable.icon, push.getNotificationFactory().getSmallIconId());
		assertNotNull(AlwaysApp.getImageManager());
		assertNotNull(app.getmRequestQueue());
		Tracker tracker = app.mTracker;
		assertNotNull(tracker);
		boolean started = false;
		for (Map<String, String> hit : tracker.hits) {
			// |= makes one matching event hit anywhere in the list enough, whatever follows it.
			started |= "always app started".equals(hit.get("&ec")) && "event".equals(hit.get("&t"));
		}
		assertTrue(started);

		assertEquals("fr", Locale.getDefault().getLanguage());
		assertEquals("fr", app.getResources().getConfiguration().locale.getLanguage());
		Configuration changed = new Configuration(app.getResources().getConfiguration());
		changed.locale = Locale.ENGLISH;
		// The app must replace the reported English locale with French again.
		app.onConfigurationChanged(changed);
		assertEquals("fr", app.getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void lifecycleFlagFollowsTheMainActivity() {
		ActivityController<AlwaysActivity> controller = Robolectric.buildActivity(AlwaysActivity.class).setup();
		assertTrue(AlwaysApp.isApplicationUnderFocus);
		// Pausing, stopping and destroying the only activity must clear the flag that was set
		// while it was resumed.
		controller.pause().stop().destroy();
		assertFalse(AlwaysApp.isApplicationUnderFocus);
	}
}
