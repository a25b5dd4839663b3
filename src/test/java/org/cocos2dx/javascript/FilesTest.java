/*
 * Tests MiscHelper's file work on a launched AppActivity. It reads zip comments from real archives
 * built by zip(), and checks that avatar clean-up keeps files under five days old. It also
 * round-trips text on external storage, copies a saved picture into Pictures and DCIM/Screenshots
 * with a media scan, and reads the comment of whatever APK sourceDir points at.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.javascript.jni.MiscHelper;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FilesTest extends LaunchedTest {

	/**
	 * Writes a one-entry zip into the cache dir; ZipOutputStream stores the comment as UTF-8 in
	 * the end-of-central-directory record.
	 */
	private File zip(String comment) throws Exception {
		File file = File.createTempFile("channel", ".apk", activity.getCacheDir());
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			out.putNextEntry(new ZipEntry("a.txt"));
			out.write("a".getBytes());
			out.closeEntry();
			out.setComment(comment);
		}
		return file;
	}

	@Test
	public void zipCommentIsReadFromTheEndRecord() throws Exception {
		assertEquals("channel_a", MiscHelper.extractZipComment(zip("channel_a").getPath()));
		// A non-ASCII comment checks that the bytes are decoded as UTF-8.
		assertEquals("渠道一", MiscHelper.extractZipComment(zip("渠道一").getPath()));
		File noZip = new File(activity.getCacheDir(), "plain.txt");
		try (FileOutputStream out = new FileOutputStream(noZip)) {
			// 300 zero bytes contain no end record, so the fallback string "unkown" is expected.
			out.write(new byte[300]);
		}
		assertEquals("unkown", MiscHelper.extractZipComment(noZip.getPath()));
	}

	@Test
	public void avatarCleanUpKeepsFreshAvatarsForFiveDays() throws Exception {
		File writable = new File(activity.getFilesDir(), "w");
		// The avatar paths for uids 1 and 2 are derived from this writable path.
		MiscHelper.onJsReady(writable.getPath() + "/");
		File fresh = new File(MiscHelper.getAvatarPath(1));
		File old = new File(MiscHelper.getAvatarPath(2));
		// A file with another name in the avatar folder is expected to be deleted as well.
		File other = new File(fresh.getParentFile(), "image_1.tmp");
		assertTrue(fresh.createNewFile() && old.createNewFile() && other.createNewFile());
		// Six days is past the five-day limit, while the fresh file was made just now.
		old.setLastModified(System.currentTimeMillis() - 6L * 24 * 60 * 60 * 1000);

		MiscHelper.checkAvatarOverTime();
		assertTrue(fresh.exists());
		assertFalse(old.exists());
		assertFalse(other.exists());
	}

	@Test
	public void textFilesOnExternalStorageRoundTrip() {
		MiscHelper.saveFileToSDCard("note.txt", "first text");
		assertEquals("first text", MiscHelper.getContentFromSDCard("note.txt"));
		// The second save replaces the content rather than appending, so only the new text reads
		// back.
		MiscHelper.saveFileToSDCard("note.txt", "二");
		assertEquals("二", MiscHelper.getContentFromSDCard("note.txt"));
		// A file that was never saved reads as "".
		assertEquals("", MiscHelper.getContentFromSDCard("never.txt"));
	}

	@Test
	public void savedPicturesAreCopiedAndScanned() throws Exception {
		jsReadyWithShot();
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File screenshots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Screenshots");
		// On success each call returns the destination path.
		assertEquals(new File(pictures, "shot.png").getPath(), MiscHelper.SaveImg("shot.png"));
		assertEquals(new File(screenshots, "shot.png").getPath(), MiscHelper.SaveImg2DCIM("shot.png"));
		// The copy keeps all 3 bytes of the saved picture.
		assertEquals(3, new File(screenshots, "shot.png").length());
		List<Intent> scans = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The latest broadcast is the scan request for the DCIM copy.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scans.get(scans.size() - 1).getAction());
		assertEquals(Uri.fromFile(new File(screenshots, "shot.png")), scans.get(scans.size() - 1).getData());

		// A missing source gives the error strings "-2" and "-4".
		assertEquals("-2", MiscHelper.SaveImg("none.png"));
		assertEquals("-4", MiscHelper.SaveImg2DCIM("none.png"));
	}

	@Test
	public void apkCommentIsReadFromTheApplicationsSourceFile() throws Exception {
		// Before sourceDir points at a zip the answer is "", not the "unkown" that
		// extractZipComment gives for a non-zip.
		assertEquals("", MiscHelper.getApkPath());
		// Editing the package manager's stored info is what makes getApkPath read the new zip.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.sourceDir = zip("channel_b").getPath();
		assertEquals("channel_b", MiscHelper.getApkPath());
	}
}
