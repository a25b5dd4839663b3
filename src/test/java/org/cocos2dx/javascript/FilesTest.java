package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.javascript.jni.MiscHelper;
import org.junit.Test;

public class FilesTest extends LaunchedTest {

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
		assertEquals("渠道一", MiscHelper.extractZipComment(zip("渠道一").getPath()));
		File noZip = new File(activity.getCacheDir(), "plain.txt");
		try (FileOutputStream out = new FileOutputStream(noZip)) {
			out.write(new byte[300]);
		}
		assertEquals("unkown", MiscHelper.extractZipComment(noZip.getPath()));
	}

	@Test
	public void avatarCleanUpKeepsFreshAvatarsForFiveDays() throws Exception {
		File writable = new File(activity.getFilesDir(), "w");
		MiscHelper.onJsReady(writable.getPath() + "/");
		File fresh = new File(MiscHelper.getAvatarPath(1));
		File old = new File(MiscHelper.getAvatarPath(2));
		File other = new File(fresh.getParentFile(), "image_1.tmp");
		assertTrue(fresh.createNewFile() && old.createNewFile() && other.createNewFile());
		old.setLastModified(System.currentTimeMillis() - 6L * 24 * 60 * 60 * 1000);

		MiscHelper.checkAvatarOverTime();
		assertTrue(fresh.exists());
		assertFalse(old.exists());
		assertFalse(other.exists());
	}
}
