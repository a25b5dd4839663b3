package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.ServiceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import com.android.internal.telephony.ISms;

import org.cocos2dx.javascript.jni.MiscHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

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
		// mIsInited is reset so the next init runs again.
		inited.setBoolean(null, false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		out = System.out;
		// Swapped before the activity is built, so everything printed from its start on is
		// recorded.
		System.setOut(new PrintStream(bridge, true, "UTF-8"));
		controller = Robolectric.buildActivity(AppActivity.class);
		// Between build and setup is the only moment to set device state before onCreate reads it.
		beforeCreate();
		controller.setup();
		activity = controller.get();
	}

	// the device's networks as Android reports them, with their type names; the active one is wifi, else mobile
	static void setNetworks(Context context, boolean wifi, boolean mobile) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = network(ConnectivityManager.TYPE_WIFI, "WIFI", wifi);
		NetworkInfo mobileInfo = network(ConnectivityManager.TYPE_MOBILE, "MOBILE", mobile);
		// With neither network connected there is no active network.
		shadowOf(cm).setActiveNetworkInfo(wifi ? wifiInfo : mobile ? mobileInfo : null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
	}

	private static NetworkInfo network(int type, String typeName, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, connected, connected);
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		return info;
	}

	// the device's SMS service, which Robolectric lacks and SmsManager asks for the SMS subscription
	static void provideSmsService() {
		// asBinder returns the registered service and getPreferredSmsSubscription returns 1; any
		// other call answers false, 0 or null by its return type.
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] {ISms.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? ServiceManager.getService("isms")
						: method.getName().equals("getPreferredSmsSubscription") ? 1
						: method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null));
		ShadowServiceManager.setServiceAvailability("isms", true);
	}

	// runs the handler's messages and the broadcasts sent
	protected void idle() {
		// Runs posted handler messages and delivers pending broadcasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	// JS ready with the files dir as its writable path, where the game has saved a picture "shot.png" of 3 bytes
	protected void jsReadyWithShot() throws IOException {
		MiscHelper.onJsReady(activity.getFilesDir().getPath() + "/");
		try (FileOutputStream shot = new FileOutputStream(new File(activity.getFilesDir(), "shot.png"))) {
			// Only the length, 3 bytes, is checked later, not the content.
			shot.write(new byte[] {1, 2, 3});
		}
	}

	// the device's state that the start reads
	protected void beforeCreate() {
	}

	@After
	public void restoreOut() {
		// Restored so later tests and the runner print to the real output.
		System.setOut(out);
	}

	// what reached the bridge, less the clock's pushes, which come from timer threads at their own pace
	protected String js() {
		// Removes every line that carries jniSetTime, so endsWith checks are not disturbed by
		// timer pushes arriving at any moment.
		return bridgeOutput().replaceAll(".*jniSetTime\\(.*\n", "");
	}

	protected String bridgeOutput() {
		return new String(bridge.toByteArray(), StandardCharsets.UTF_8);
	}
}
