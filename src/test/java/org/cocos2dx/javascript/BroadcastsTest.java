/*
 * Feeds system broadcasts and telephony state to a launched AppActivity, then checks the pushes
 * that reach the JS bridge through js(), or the toasts that are shown. beforeCreate sets the SIM
 * operator before onCreate, because the operator type is read at start. Each push test first calls
 * MiscHelper.onJsReady with the writable path "w/".
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import org.cocos2dx.javascript.jni.MiscHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

public class BroadcastsTest extends LaunchedTest {
	/**
	 * Read by beforeCreate on every launch; the operator test changes it and launches again.
	 */
	private String simOperator = "";

	@Override
	protected void beforeCreate() {
		// controller.get() already returns the activity before it is created, so the shadow is set
		// before the start reads it.
		TelephonyManager tm = (TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperator(simOperator);
	}

	private void broadcast(String action) {
		activity.sendBroadcast(new Intent(action));
		// Broadcasts are delivered only when the main looper idles.
		idle();
	}

	@Test
	public void batteryChangedPushesThePercentage() {
		MiscHelper.onJsReady("w/");
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 45);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 50);
		activity.sendBroadcast(battery);
		idle();
		// A level of 45 on a scale of 50 is 45 * 100 / 50 = 90 percent.
		assertTrue(js().contains("jniSetBattery(90)"));
	}

	@Test
	public void connectivityPushesWifiLevelOrMobileSignal() {
		MiscHelper.onJsReady("w/");
		WifiManager wm = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(info).setRssi(-70);
		shadowOf(wm).setConnectionInfo(info);
		setNetworks(activity, true, false);
		broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
		// The expected level comes from the platform's own calculateSignalLevel for -70 dBm over 4
		// levels, so the test does not hard-code the bucket.
		assertTrue(js(), js().endsWith("jniSetWifi(" + WifiManager.calculateSignalLevel(-70, 4) + ")\n"));

		setNetworks(activity, false, true);
		// An RSSI change also causes a push, and with mobile active it reports the mobile signal.
		broadcast(WifiManager.RSSI_CHANGED_ACTION);
		assertTrue(js().endsWith("jniSetSignal(3)\n"));

		setNetworks(activity, false, false);
		broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
		// With neither network connected, the signal is pushed as 0.
		assertTrue(js().endsWith("jniSetSignal(0)\n"));
	}

	@Test
	public void signalStrengthIsPushedWhileResumedWithDataConnected() {
		MiscHelper.onJsReady("w/");
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// The test's name ties the push to data being connected while the activity is resumed.
		shadowOf(tm).setDataState(TelephonyManager.DATA_CONNECTED);
		// -97 dBm is asu 8: level 2
		shadowOf(tm).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-97, 0, 0),
				new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
		assertTrue(js(), js().endsWith("jniSetSignal(2)\n"));
	}

	@Test
	public void smsResultsShowTheirToasts() {
		// Ordered broadcasts carry a result code: RESULT_OK here, and 1 below counts as a failure.
		activity.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null, Activity.RESULT_OK, null, null);
		idle();
		assertEquals("短信发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

		activity.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null, 1, null, null);
		idle();
		assertEquals("短信发送失败", ShadowToast.getTextOfLatestToast());

		// The delivery broadcast needs no result code.
		broadcast("DELIVERED_SMS_ACTION");
		assertEquals("短信接受成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void operatorTypeFollowsTheSimOperator() throws Exception {
		// The operators pair with the types by index; the last operator maps to none of the three,
		// so it gives SP_NULL.
		String[] operators = {"46007", "46009", "46011", "310260"};
		int[] types = {MiscHelper.SP_YiDong, MiscHelper.SP_LianTong, MiscHelper.SP_DianXin, MiscHelper.SP_NULL};
		for (int i = 0; i < operators.length; i++) {
			simOperator = operators[i];
			// launch() resets mIsInited and builds a new activity, so this run's simOperator is
			// the one read at start.
			launch();
			// The operator string is the assertion message, which names the case that failed.
			assertEquals(operators[i], types[i], MiscHelper.getPhoneSpType());
		}
	}
}
