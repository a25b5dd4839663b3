/*
 * Checks MiscHelper's device queries against shadowed system services: network state, IME state,
 * MAC address, and the clock pushes. A nested shadow lets one test set InputMethodManager's
 * isActive answer. The clock test polls the raw bridge output because the pushes come from timer
 * threads.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.inputmethod.InputMethodManager;

import java.util.Calendar;

import org.cocos2dx.javascript.jni.MiscHelper;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowWifiInfo;

public class DeviceTest extends LaunchedTest {

	/** An input method manager whose answer the test sets; Robolectric's always says inactive. */
	@Implements(InputMethodManager.class)
	public static class ShadowAnsweringInputMethodManager extends ShadowInputMethodManager {
		/**
		 * Static, so the test can set the answer before MiscHelper asks for it.
		 */
		static boolean active;

		@Implementation
		protected boolean isActive() {
			return active;
		}
	}

	@Test
	public void timerPushesTheCurrentTimeOnceJsIsReady() throws Exception {
		Calendar now = Calendar.getInstance();
		now.set(2026, Calendar.DECEMBER, 12, 15, 42);
		// Fixing the wall clock makes the pushed hour and minute predictable: 15 and 42.
		SystemClock.setCurrentTimeMillis(now.getTimeInMillis());
		MiscHelper.onJsReady("w/");
		String time = "window.ct_gEngine.utilsJni.jniSetTime(15, 42)\n";
		// the first push comes 10 s after init
		for (int i = 0; i < 200 && !bridgeOutput().contains(time); i++) {
			Thread.sleep(100);
		}
		// bridgeOutput is used here because js() strips the jniSetTime lines.
		assertTrue(bridgeOutput(), bridgeOutput().contains(time));
	}

	@Test
	public void networkChecksFollowTheConnectivityState() {
		setNetworks(activity, true, false);
		assertTrue(MiscHelper.isOpenNetwork());
		// isWiFiActive answers 1 or 0, not a boolean.
		assertEquals(1, MiscHelper.isWiFiActive());
		setNetworks(activity, false, true);
		assertTrue(MiscHelper.isOpenNetwork());
		assertEquals(0, MiscHelper.isWiFiActive());
		setNetworks(activity, false, false);
		assertFalse(MiscHelper.isOpenNetwork());
		assertEquals(0, MiscHelper.isWiFiActive());
	}

	@Test
	@Config(shadows = ShadowAnsweringInputMethodManager.class)
	public void imeOpenAnswersAsTheInputMethodManagerSays() {
		ShadowAnsweringInputMethodManager.active = true;
		assertEquals(1, MiscHelper.isIMEOpen());
		ShadowAnsweringInputMethodManager.active = false;
		assertEquals(0, MiscHelper.isIMEOpen());
	}

	@Test
	public void macAddressIsTheOneTheWifiReports() {
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:ff");
		shadowOf(wifi).setConnectionInfo(info);
		assertEquals("aa:bb:cc:dd:ee:ff", MiscHelper.getPhoneMAC());
		// A null MAC comes back as "".
		shadowOf(info).setMacAddress(null);
		assertEquals("", MiscHelper.getPhoneMAC());
	}
}
