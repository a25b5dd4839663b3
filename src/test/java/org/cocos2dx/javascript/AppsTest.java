/*
 * Runs MiscHelper's SMS, link-opening and clipboard calls against a launched AppActivity and
 * checks what the Robolectric shadows recorded. Sent messages, started intents and the clipboard's
 * primary clip are read back after each call.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;


import org.cocos2dx.javascript.jni.MiscHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

public class AppsTest extends LaunchedTest {

	@Test
	public void sendSmsSendsShortTextWholeAndLongTextInParts() {
		// SmsManager cannot send unless the SMS service registered here is present.
		provideSmsService();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Seventy characters is the single-part limit for UCS-2 text, so this message should go
		// out whole.
		String seventy = "短".repeat(70);
		MiscHelper.sendSMS("10086", seventy);
		assertEquals("10086", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(seventy, sms.getLastSentTextMessageParams().getText());

		// 71 UCS-2 characters go as 67 and 4
		MiscHelper.sendSMS("10010", seventy + "信");
		assertEquals("10010", sms.getLastSentTextMessageParams().getDestinationAddress());
		// The last part sent carries the tail of the split: three of the repeated character and
		// the appended one.
		assertEquals("短短短信", sms.getLastSentTextMessageParams().getText());
	}

	@Test
	public void openUrlAndWeChatStartTheirActivities() {
		MiscHelper.openURL("http://example.com/a");
		// nextStarted pops the activities in the order they were started.
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://example.com/a"), view.getData());

		MiscHelper.DoOpenWeChat();
		Intent wechat = nextStarted();
		assertEquals(Intent.ACTION_MAIN, wechat.getAction());
		assertEquals("com.tencent.mm", wechat.getComponent().getPackageName());
		assertEquals("com.tencent.mm.ui.LauncherUI", wechat.getComponent().getClassName());
	}

	@Test
	public void copyToClipBoardPutsTheText() {
		// A successful copy returns 0.
		assertEquals(0, MiscHelper.CopyToClipBoard("invite-123"));
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("invite-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
