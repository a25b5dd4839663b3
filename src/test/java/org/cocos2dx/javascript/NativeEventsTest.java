/*
 * Checks how MiscHelper gates native events on their way to JS. Before onJsReady every event is
 * dropped except the referrer, which is kept and sent once ready. While paused, logins, purchase
 * and referrer are held and replayed on resume in a fixed order, while battery and GP init are
 * not. Destroying the activity sends jniDestroy, and later events are no longer forwarded.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.javascript.jni.MiscHelper;
import org.junit.Test;

public class NativeEventsTest extends LaunchedTest {
	/**
	 * Prefix of each expected call; every script that js() holds ends with a newline.
	 */
	private static final String JNI = "window.ct_gEngine.utilsJni.";

	@Test
	public void eventsBeforeReadyAreDroppedButTheReferrerIsReplayed() {
		MiscHelper.callNativeFunc(MiscHelper.NATIVE_GG_REFERRER, 0, 0, "utm=\"a\"", "");
		MiscHelper.callNativeFunc(MiscHelper.NATIVE_WX_LOGIN, 0, 0, "early", "");
		MiscHelper.callNativeFunc(MiscHelper.NATIVE_SET_WIFI, 2, 0, "", "");
		// Even the referrer produces no script before ready.
		assertEquals("", js());

		MiscHelper.onJsReady("w/");
		// Quotes inside the value come back escaped as \" within the JS string literal.
		assertEquals(JNI + "jniGGReferrer(\"utm=\\\"a\\\"\")\n", js());
	}

	@Test
	public void deferredLoginsAndPurchaseAreReplayedOnResumeWithTheirValues() {
		MiscHelper.onJsReady("w/");
		MiscHelper.onJsPause();
		MiscHelper.callNativeFunc(MiscHelper.NATIVE_WX_LOGIN, -2, 0, "code", "");
		MiscHelper.callNativeFunc(MiscHelper.NATIVE_GP_LOGIN, 1, 0, "gid", "gname");
		MiscHelper.callNativeFunc(MiscHelper.NATIVE_GP_PURCHASE, 0, 0, "sku", "token");
		MiscHelper.callNativeFunc(MiscHelper.NATIVE_FB_LOGIN, 1, 0, "fid", "fname");
		MiscHelper.callNativeFunc(MiscHelper.NATIVE_GG_REFERRER, 0, 0, "ref", "");
		MiscHelper.callNativeFunc(MiscHelper.NATIVE_SET_BATTERY, 50, 0, "", "");
		MiscHelper.callNativeFunc(MiscHelper.NATIVE_GP_INIT, 1, 0, "", "");
		// Pause holds everything back, so nothing has been sent yet.
		assertEquals("", js());

		MiscHelper.onJsResume();
		// The order is fixed by MiscHelper, not by call order: the referrer comes last even though
		// it was sent after the purchase and FB login.
		assertEquals(JNI + "jniWxLogin(-2, \"code\")\n"
				+ JNI + "jniGpLogin(1, \"gid\", \"gname\")\n"
				+ JNI + "jniGpPurchase(0, \"sku\", \"token\")\n"
				+ JNI + "jniFbLogin(1, \"fid\", \"fname\")\n"
				+ JNI + "jniGGReferrer(\"ref\")\n", js());

		MiscHelper.onJsPause();
		MiscHelper.onJsResume();
		// Still five lines, the ones from the first resume, so a second resume replays nothing and
		// the held events are sent only once.
		assertEquals(5, js().split("\n").length);
	}

	@Test
	public void uninitSendsDestroy() {
		MiscHelper.onJsReady("w/");
		controller.pause().stop().destroy();
		assertTrue(js().endsWith(JNI + "jniDestroy()\n"));
		MiscHelper.callNativeFunc(MiscHelper.NATIVE_SET_TIME, 1, 2, "", "");
		// Time events after destroy are not forwarded.
		assertFalse(js().contains("jniSetTime(1, 2)"));
	}
}
