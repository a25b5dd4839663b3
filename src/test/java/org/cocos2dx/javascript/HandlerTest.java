/*
 * Each test calls a MiscHelper entry point that posts to AppActivity's handler, runs the main
 * looper with idle(), and checks the effect through shadows: vibration, toasts, started share
 * intents, and the avatar picker's round trip. The avatar test drives onActivityResult with a real
 * JPEG and checks both the written PNG and the native calls that reach the bridge.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.cocos2dx.javascript.jni.MiscHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class HandlerTest extends LaunchedTest {

	@Test
	public void setVibrateVibrates() {
		MiscHelper.setVibrate();
		// The work happens in the handler, so nothing is seen until the looper idles.
		idle();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// 200 ms is the duration the handler uses for VIBRATE_REQUEST.
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void showToastShowsTheTextLongOrShort() {
		// Mode 0 gives a long toast and 1 gives a short one.
		MiscHelper.showToast("long one", 0);
		idle();
		assertEquals("long one", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		MiscHelper.showToast("short one", 1);
		idle();
		assertEquals("short one", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void checkNetWorkWarnsOnlyWithTheNetworkDown() {
		MiscHelper.checkNetWork();
		idle();
		// At launch the network counts as available, so no toast is shown.
		assertEquals(0, ShadowToast.shownToastCount());

		setNetworks(activity, false, false);
		MiscHelper.checkNetWork();
		idle();
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareToWXSharesThePictureOrTheUrl() throws Exception {
		jsReadyWithShot();
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The shared stream is expected to point at the copy in Pictures.
		pictures.mkdirs();

		// With a picture name given, the share goes to ShareToTimeLineUI with the file as its
		// stream.
		MiscHelper.shareToWX("title", 0, "http://x", "shot.png");
		idle();
		Intent share = nextStarted();
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", share.getComponent().getClassName());
		assertEquals(Uri.fromFile(new File(pictures, "shot.png")), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("title", share.getStringExtra("Kdescription"));

		// With an empty picture name, the share goes to ShareImgUI and carries the url as
		// EXTRA_TEXT.
		MiscHelper.shareToWX("title", 0, "http://x", "");
		idle();
		share = nextStarted();
		assertEquals("com.tencent.mm.ui.tools.ShareImgUI", share.getComponent().getClassName());
		assertEquals("http://x", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("title", share.getStringExtra("Kdescription"));
	}

	@Test
	public void avatarPickedLandsAsPngAndReachesJs() throws Exception {
		// The avatar path for each uid falls under this writable path.
		MiscHelper.onJsReady(activity.getFilesDir().getPath() + "/");
		File picked = new File(activity.getCacheDir(), "picked.jpg");
		// A 4x4 red JPEG stands in for the user's picked photo; AppActivity must re-encode it as
		// PNG.
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}

		ShadowActivity.IntentForResult pick = pickAvatar(7);
		// Delivers the picker's answer to the activity, which runs onActivityResult for the pick.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		String path = MiscHelper.getAvatarPath(7);
		byte[] head = new byte[4];
		try (FileInputStream in = new FileInputStream(path)) {
			in.read(head);
		}
		// A PNG file begins with the byte 0x89 followed by "PNG".
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, head);
		// A successful save sends jniSetAvatar(1) and then jniPostUserimg with the saved path.
		assertTrue(js().endsWith("jniSetAvatar(1)\nwindow.ct_gEngine.utilsJni.jniPostUserimg(\"" + path + "\")\n"));

		pick = pickAvatar(8);
		// A cancelled pick returns no data.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertTrue(js().endsWith("jniSetAvatar(0)\n"));
		// After a cancel, no file exists for uid 8.
		assertFalse(new File(MiscHelper.getAvatarPath(8)).exists());
	}

	private ShadowActivity.IntentForResult pickAvatar(int uid) throws Exception {
		// called as the scripts' reflection calls it
		Method show = MiscHelper.class.getDeclaredMethod("showAvatarDialog", int.class);
		// setAccessible makes the call work whatever access the method has.
		show.setAccessible(true);
		show.invoke(null, uid);
		idle();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The request code must match, or onActivityResult ignores the answer.
		assertEquals(MiscHelper.SHOW_AVATAR_REQUEST, pick.requestCode);
		return pick;
	}
}
