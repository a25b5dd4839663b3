/*
 * Checks what launching the activity sets up in MiscHelper and what destroying it tears down.
 * Events reach JS only after onJsReady, and after destroy the version name reads empty. App
 * version and channel values match the manifest. Avatar paths are built from the MD5 of the file
 * name, placed under the writable path given to onJsReady.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.cocos2dx.javascript.jni.MD5;
import org.cocos2dx.javascript.jni.MiscHelper;
import org.junit.Test;

public class StartTest extends LaunchedTest {

	@Test
	public void launchInitialisesMiscHelperAndDestroyReachesUninit() {
		assertSame(activity, AppActivity.app);
		assertEquals(activity.getPackageName(), MiscHelper.getPackageName());
		MiscHelper.callNativeFunc(MiscHelper.NATIVE_SET_BATTERY, 80, 0, "", "");
		// The battery event is dropped because onJsReady has not yet been called.
		assertFalse(js().contains("jniSetBattery"));

		MiscHelper.onJsReady("w/");
		MiscHelper.callNativeFunc(MiscHelper.NATIVE_SET_BATTERY, 80, 0, "", "");
		assertTrue(js().contains("window.ct_gEngine.utilsJni.jniSetBattery(80)\n"));

		controller.pause().stop().destroy();
		// Destroying the activity clears the app info, so the version name that is "1.0" while
		// launched now reads empty.
		assertEquals("", MiscHelper.getVerName());
	}

	@Test
	public void appInfoComesFromTheManifest() {
		assertEquals("1.0", MiscHelper.getVerName());
		assertEquals(1, MiscHelper.getVerCode());
		assertEquals("official", MiscHelper.getChannelId());
		assertEquals("Official", MiscHelper.getChannelName());
		assertEquals("0", MiscHelper.getSubChannelId());
	}

	@Test
	public void avatarPathsFanOutByMd5UnderTheWritablePath() throws Exception {
		File writable = new File(activity.getFilesDir(), "w");
		MiscHelper.onJsReady(writable.getPath() + "/");
		String md5 = MD5.getMD5Str("image_7.png");
		assertEquals("27223644dd20ca53e00456ba602ffcd1", md5);
		// The first two hex pairs of the hash fan files out, so md5 27223644… gives avatars/27/22
		// under w.
		File dir = new File(writable, "avatars/" + md5.substring(0, 2) + "/" + md5.substring(2, 4));
		File avatar = new File(dir, "image_7.png");

		assertEquals(avatar.getPath(), MiscHelper.getAvatarPath(7));
		assertEquals(dir.getPath() + "/", MiscHelper.geAvatarDir(7));
		// With no file on disk, getAvatarFile returns the literal "noFile"; once the file exists
		// it returns the full path.
		assertEquals("noFile", MiscHelper.getAvatarFile(7));
		assertFalse(MiscHelper.hasAvatarOnSDCard(7));

		assertTrue(avatar.createNewFile());
		assertTrue(MiscHelper.hasAvatarOnSDCard(7));
		assertEquals(avatar.getPath(), MiscHelper.getAvatarFile(7));
		// Reports 7, the uid used in the calls above.
		assertEquals(7, MiscHelper.getAvatarUid());
	}
}
