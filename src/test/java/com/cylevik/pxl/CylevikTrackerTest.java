/*
 * Robolectric tests that drive CylevikTracker's public tracking calls and check the URLs it
 * builds, the phase each one carries, and what it keeps in Pref when a send cannot go out. Most
 * tests use reflection to swap the static mListener for a listener that records each built url and
 * phase into the shared lists. setUp saves the real listener and tearDown restores it, so no test
 * leaks its listener into later tests. Results arrive asynchronously, so each test polls with
 * await until the expected count appears. Two tests start a local HttpServer to see which requests
 * actually reach the network.
 */
package com.cylevik.pxl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cylevik.pxl.CylevikTracker.AppPhase;
import com.cylevik.pxl.listeners.GetAdvertizeIdListener;
import com.cylevik.pxl.utils.Pref;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CylevikTrackerTest {
	/**
	 * This is the versionCode that setUp installs for the package. The tests then record VERSION -
	 * 1 in Pref to make trackAppStart take its update branch.
	 */
	private static final int VERSION = 7;
	private Application app;
	/**
	 * Filled in step with phases by the capturing listener, so urls.get(i) pairs with
	 * phases.get(i). Both lists are copy-on-write because callbacks write them while the polling
	 * test thread reads them.
	 */
	private final List<String> urls = new CopyOnWriteArrayList<>();
	private final List<AppPhase> phases = new CopyOnWriteArrayList<>();
	private Field listenerField;
	/**
	 * The listener held before the test. It must be put back because mListener is static and would
	 * otherwise carry a capturing listener into later tests.
	 */
	private Object realListener;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Fixing the versionCode lets a test predict the version that gets compared and recorded,
		// as checked through Pref.getAppVersion after the install succeeds.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = VERSION;
		listenerField = CylevikTracker.class.getDeclaredField("mListener");
		listenerField.setAccessible(true);
		// A null target reads the static field.
		realListener = listenerField.get(null);
	}

	@After
	public void tearDown() throws Exception {
		listenerField.set(null, realListener);
	}

	/** Built urls and their phases land in urls/phases instead of going out. */
	private void capture() throws Exception {
		listenerField.set(null, new GetAdvertizeIdListener() {
			@Override
			public void onFinish(Context context, String url, AppPhase phaseType) {
				urls.add(url);
				phases.add(phaseType);
			}
		});
	}

	/**
	 * Checks the condition every 20 ms for up to 15 s and idles the main looper each round so
	 * posted callbacks run. The 15 s limit leaves room for the install case, which is expected to
	 * take at least 5 s.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	private void setOnline(NetworkInfo info) {
		// Passing null makes getActiveNetworkInfo return null, which the tracker treats as
		// offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	@Test
	public void trackAppStartBranches() throws Exception {
		capture();
		// trackAppStart takes an Activity, so a fully set-up one is built here.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Read before any call, so the idfa check can compare against the id Pref keeps for this
		// app.
		String userId = Pref.getUserId(app);

		// install already sent, same version: only start, to the app-event endpoint
		Pref.setInstallSent(app, true);
		Pref.setAppVersion(app, VERSION);
		CylevikTracker.trackAppStart(activity, false, false);
		await(() -> phases.size() == 1);
		assertEquals(AppPhase.Start, phases.get(0));
		String start = urls.get(0);
		assertTrue(start, start.startsWith("https://events.example/ae/?phase=1&app_id=" + app.getPackageName() + "&"));
		// no advertising id on this device: the kept user id goes out instead
		assertTrue(start, start.contains("&idfa=" + userId + "&sdk_version=" + CylevikTracker.SDK_VERSION + "&os=android&"));
		assertFalse(start, start.contains("userid="));
		// the manifest's versionName
		assertTrue(start, start.contains("mk_version=1.0&"));

		// an older version recorded: update, then start; each url keeps its own phase
		Pref.setAppVersion(app, VERSION - 1);
		CylevikTracker.trackAppStart(activity, false, false);
		// The update call yields two more urls, update and then start, so the count goes from 1 to
		// 3.
		await(() -> phases.size() == 3);
		assertEquals(AppPhase.Update, phases.get(1));
		assertTrue(urls.get(1).startsWith("https://events.example/ae/?phase=2&"));
		assertEquals(AppPhase.Start, phases.get(2));

		// install not sent but a token saved: install to the conversion endpoint after about 5 s
		Pref.setInstallSent(app, false);
		Pref.setToken(app, "tok1");
		// Timestamp taken just before the call, so the elapsed time below covers the whole install
		// delay.
		long t0 = System.currentTimeMillis();
		CylevikTracker.trackAppStart(activity, false, false);
		await(() -> phases.size() == 4);
		assertTrue(System.currentTimeMillis() - t0 >= 5000);
		assertEquals(AppPhase.Install, phases.get(3));
		assertTrue(urls.get(3).startsWith("https://events.example/cn/?phase=0&"));
	}

	@Test
	public void failedRequestsAreKeptAndResentBySendRequest() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		List<String> hits = new CopyOnWriteArrayList<>();
		server.createContext("/", ex -> {
			hits.add(ex.getRequestURI().toString());
			// installs succeed, updates fail
			int code = ex.getRequestURI().getPath().startsWith("/cn") ? 200 : 500;
			ex.sendResponseHeaders(code, -1);
			ex.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			// The real active network is saved so setOnline(online) can restore it after the
			// offline phase.
			NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// Both are set first because the kept install url is expected to carry conversion_time
			// and the token appended to it.
			Pref.setInstallTime(app);
			Pref.setToken(app, "tok2");

			// offline: install and update urls are kept, with the install time and token added
			setOnline(null);
			CylevikTracker.sendRequest(app, base + "/cn/?phase=0&app_id=x&", AppPhase.Install);
			CylevikTracker.sendRequest(app, base + "/ae/?phase=2&app_id=x&", AppPhase.Update);
			String install = Pref.getInstallRequest(app);
			assertTrue(install, install.startsWith(base + "/cn/?phase=0&app_id=x&conversion_time="));
			assertTrue(install, install.endsWith("&token=tok2"));
			assertEquals(base + "/ae/?phase=2&app_id=x&token=tok2", Pref.getUpdateRequest(app));
			assertFalse(Pref.wasInstallSent(app));

			// back online, the next call (even one refused for its fields) resends both
			setOnline(online);
			// A null userid is refused, as the events test shows, yet this call still triggers the
			// resend of both kept requests.
			CylevikTracker.trackAppRegister(app, false, false, null, null);
			// Waits for both the install mark and two server hits, one per kept url.
			await(() -> Pref.wasInstallSent(app) && hits.size() == 2);
			// the install succeeded: marked sent, version recorded, its url and time dropped
			assertEquals(VERSION, Pref.getAppVersion(app));
			assertNull(Pref.getInstallRequest(app));
			// The server records path and query without scheme and host, so the kept install url
			// is trimmed by the length of base before comparing.
			assertTrue(hits.toString(), hits.contains(install.substring(base.length())));
			// the update failed on the server: still kept for the next call
			Thread.sleep(300);
			ShadowLooper.idleMainLooper();
			assertEquals(base + "/ae/?phase=2&app_id=x&token=tok2", Pref.getUpdateRequest(app));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void eventsRefuseMissingOrInvalidFieldsAndBuildOtherwise() throws Exception {
		capture();
		// refused: nothing is built
		CylevikTracker.trackAppRegister(app, false, false, null, "t");
		CylevikTracker.trackAppRegister(app, false, false, "", "t");
		CylevikTracker.trackAppDeposit(app, false, false, null, "i1", 1.5f, "EUR", 2, null);
		CylevikTracker.trackAppDeposit(app, false, false, "", "i1", 1.5f, "EUR", 2, null);
		CylevikTracker.trackAppDeposit(app, false, false, "u1", null, 1.5f, "EUR", 2, null);
		CylevikTracker.trackAppDeposit(app, false, false, "u1", "", 1.5f, "EUR", 2, null);
		CylevikTracker.trackAppDeposit(app, false, false, "u1", "i1", 1.5f, null, 2, null);
		CylevikTracker.trackAppDeposit(app, false, false, "u1", "i1", 1.5f, "", 2, null);
		CylevikTracker.trackAppDeposit(app, false, false, "u1", "i1", 1.5f, "XYZ", 2, null);
		CylevikTracker.trackAppDeposit(app, false, false, "u1", "i1", 0f, "EUR", 2, null);
		CylevikTracker.trackAppDeposit(app, false, false, "u1", "i1", -3f, "EUR", 2, null);
		CylevikTracker.trackAppDeposit(app, false, false, "u1", "i1", 1.5f, "EUR", 0, null);
		CylevikTracker.trackAppDynamicEvent(app, false, false, null, "niveau", null);
		CylevikTracker.trackAppDynamicEvent(app, false, false, "", "niveau", null);
		CylevikTracker.trackAppDynamicEvent(app, false, false, "u1", null, null);
		CylevikTracker.trackAppDynamicEvent(app, false, false, "u1", "", null);
		// valid: built in call order, so any refused call that was built would show first
		CylevikTracker.trackAppRegister(app, false, false, "u1", "libre");
		CylevikTracker.trackAppDeposit(app, false, false, "u2", "i1", 1.5f, "EUR", 2, "note");
		CylevikTracker.trackAppDynamicEvent(app, false, false, "u3", "niveau", null);
		// After the three valid urls arrive, the sleep and idle give any late extra build time to
		// show up, so the exact list comparison would catch it.
		await(() -> phases.size() == 3);
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of(AppPhase.Register, AppPhase.Deposit, AppPhase.Dynamic_Event), phases);

		String reg = urls.get(0);
		assertTrue(reg, reg.startsWith("https://events.example/ae/?phase=3&"));
		assertTrue(reg, reg.contains("&userid=u1&free_text=libre&"));
		// A register url must not pick up deposit fields.
		assertFalse(reg, reg.contains("amount="));
		String dep = urls.get(1);
		assertTrue(dep, dep.startsWith("https://events.example/ae/?phase=4&"));
		// Fixes both the parameter order and the unit count. free_text comes from the last
		// argument.
		assertTrue(dep, dep.contains("&userid=u2&free_text=note&amount=1.5&units=2&currency=EUR&itemid=i1&time_purchased="));
		assertFalse(dep, dep.contains("eventname="));
		String dyn = urls.get(2);
		assertTrue(dyn, dyn.startsWith("https://events.example/ae/?phase=5&"));
		assertTrue(dyn, dyn.contains("&userid=u3&eventname=niveau&"));
		assertFalse(dyn, dyn.contains("free_text=") || dyn.contains("amount="));
	}

	@Test
	public void keptUpdateIsResentNotBuiltAgain() throws Exception {
		capture();
		Pref.setInstallSent(app, true);
		Pref.setAppVersion(app, VERSION - 1);
		// A kept update url with an older recorded version means trackAppStart must resend this
		// url rather than build a fresh update.
		Pref.setUpdateRequest(app, "https://events.example/ae/?phase=2&app_id=x&");
		// Offline, so the resend cannot succeed and the kept url should stay as it is.
		setOnline(null);
		CylevikTracker.trackAppStart(Robolectric.buildActivity(Activity.class).setup().get(), false, false);
		await(() -> phases.contains(AppPhase.Start));
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		// Only Start was built. An Update phase here would mean the update was built again.
		assertEquals(List.of(AppPhase.Start), phases);
		assertEquals("https://events.example/ae/?phase=2&app_id=x&", Pref.getUpdateRequest(app));
	}

	@Test
	public void eachBuildReportsToItsOwnListener() throws Exception {
		List<String> got = new CopyOnWriteArrayList<>();
		for (AppPhase phase : List.of(AppPhase.Start, AppPhase.Update)) {
			// Each call gets its own listener. The assertion checks that each build reports to its
			// own listener rather than to whichever was registered last.
			TrackerRequestBuilder.buildTrackerStringTask(app, "x", "https://events.example/ae/?", phase, null, new GetAdvertizeIdListener() {
				@Override
				public void onFinish(Context context, String url, AppPhase phaseType) {
					got.add(phase + ":" + phaseType);
				}
			});
		}
		await(() -> got.size() == 2);
		assertEquals(List.of("Start:Start", "Update:Update"), got);
	}

	@Test
	public void depositBelowOneKeepsItsAmount() throws Exception {
		capture();
		// Checks that an amount below one, such as 0.5, goes out unchanged as amount=0.5.
		CylevikTracker.trackAppDeposit(app, false, false, "u1", "i1", 0.5f, "EUR", 1, null);
		await(() -> phases.size() == 1);
		assertTrue(urls.get(0), urls.get(0).contains("&amount=0.5&units=1&"));
	}

	@Test
	public void queryValuesAreEncodedOnce() throws Exception {
		capture();
		// Form encoding is expected: a space becomes +, # becomes %23, & becomes %26 and = becomes
		// %3D, with each value encoded once.
		CylevikTracker.trackAppDynamicEvent(app, false, false, "u 1", "a&b=c", "x y#z");
		await(() -> phases.size() == 1);
		assertTrue(urls.get(0), urls.get(0).contains("&userid=u+1&free_text=x+y%23z&eventname=a%26b%3Dc&"));

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		List<String> hits = new CopyOnWriteArrayList<>();
		server.createContext("/", ex -> {
			hits.add(ex.getRequestURI().getRawQuery());
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		try {
			// The & in the token must be encoded when appended. The already-encoded %26 in the url
			// must be left as is and not turned into %2526.
			Pref.setToken(app, "t&1");
			CylevikTracker.sendRequest(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/ae/?eventname=a%26b&", AppPhase.Start);
			await(() -> hits.size() == 1);
			// getRawQuery keeps the percent escapes, so the exact wire form is compared.
			assertEquals("eventname=a%26b&token=t%261", hits.get(0));
		} finally {
			server.stop(0);
		}
	}
}
