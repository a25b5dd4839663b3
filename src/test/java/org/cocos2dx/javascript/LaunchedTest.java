package org.cocos2dx.javascript;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.cocos2dx.javascript.jni.MiscHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Launches AppActivity as Android does, with external storage mounted, and records what reaches
 * the JS bridge (the engine stand-in prints each script on standard output).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedTest {
	protected ActivityController<AppActivity> controller;
	protected AppActivity activity;
	private final ByteArrayOutputStream bridge = new ByteArrayOutputStream();
	private PrintStream out;

	@Before
	public void launch() throws Exception {
		// MiscHelper's statics outlive a test; its first-call work must bind to this test's context,
		// as it does in a new process
		Field inited = MiscHelper.class.getDeclaredField("mIsInited");
		inited.setAccessible(true);
		inited.setBoolean(null, false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		out = System.out;
		System.setOut(new PrintStream(bridge, true, "UTF-8"));
		controller = Robolectric.buildActivity(AppActivity.class);
		beforeCreate();
		controller.setup();
		activity = controller.get();
	}

	// the device's state that the start reads
	protected void beforeCreate() {
	}

	@After
	public void restoreOut() {
		System.setOut(out);
	}

	// what reached the bridge, less the clock's pushes, which come from timer threads at their own pace
	protected String js() {
		return bridgeOutput().replaceAll(".*jniSetTime\\(.*\n", "");
	}

	protected String bridgeOutput() {
		return new String(bridge.toByteArray(), StandardCharsets.UTF_8);
	}
}
