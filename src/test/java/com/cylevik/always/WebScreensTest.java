/*
 * Checks the web-backed screens opened from the tab bar, plus the alarm receiver that clears a
 * notification. A shared helper asserts the first address a screen loads. It then fills the shadow
 * web view's history with two entries and drives back, forward and refresh through the screen's
 * own buttons.
 */
package com.cylevik.always;

import static com.cylevik.always.AlwaysActivityTest.shown;
import static com.cylevik.always.AlwaysActivityTest.start;
import static com.cylevik.always.AlwaysActivityTest.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cylevik.always.fragments.FacebookFragment;
import com.cylevik.always.fragments.FacebookProfileFragment;
import com.cylevik.always_android_fr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

	/**
	 * After url and url+"page2" are pushed, back should land on url and forward on url+"page2".
	 * The shadow should count each button press exactly once.
	 */
	private static void assertLoadsWithNavigation(Fragment screen, int webId, String url) {
		View v = screen.getView();
		WebView web = (WebView) v.findViewById(webId);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(url, shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory(url);
		shadow.pushEntryToHistory(url + "page2");
		v.findViewById(R.id.leftArrow).performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(url, web.getOriginalUrl());
		v.findViewById(R.id.rightArrow).performClick();
		assertEquals(1, shadow.getGoForwardInvocations());
		assertEquals(url + "page2", web.getOriginalUrl());
		v.findViewById(R.id.refresh).performClick();
		assertEquals(1, shadow.getReloadInvocations());
	}

	@Test
	public void facebookSiteAndProfileLoadTheirAddresses() {
		AlwaysActivity a = start();
		Fragment facebook = tap(a, R.id.facebookButton);
		assertLoadsWithNavigation(facebook, R.id.facebookWebView, FacebookFragment.FACEBOOK_ADDRESS);
		// JavaScript stays on for the pages loaded after the first.
		WebView web = (WebView) facebook.getView().findViewById(R.id.facebookWebView);
		// Calls the installed client's onPageFinished directly, as if a page had just loaded,
		// before JavaScript is checked.
		shadowOf(web).getWebViewClient().onPageFinished(web, FacebookFragment.FACEBOOK_ADDRESS);
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertLoadsWithNavigation(tap(a, R.id.siteButton), R.id.forGirlsWebView, "http://www.brand.example/");
		// The profile screen is built by hand with id 42 and a name, then placed on the back
		// stack. The address it loads is expected to end in that id, and its name label to show
		// the name.
		a.getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_container, new FacebookProfileFragment(a, 42L, "Nom"))
				.addToBackStack(null).commit();
		View v = shown(a).getView();
		assertEquals("http://www.facebook.com/42", shadowOf((WebView) v.findViewById(R.id.facebookView)).getLastLoadedUrl());
		assertEquals("Nom", ((TextView) v.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void eraseAlarmClearsNotificationOne() {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		android.app.Notification n = new android.app.Notification.Builder(app).setSmallIcon(R.drawable.icon).build();
		// Posting notifications 1 and 2 lets the test tell a removal of id 1 alone apart from
		// clearing everything.
		nm.notify(1, n);
		nm.notify(2, n);
		// An empty Intent is enough here; the assertions expect only notification 1 to be gone.
		new AlarmReceiverErase().onReceive(app, new Intent());
		assertNull(shadowOf(nm).getNotification(1));
		assertNotNull(shadowOf(nm).getNotification(2));
	}
}
