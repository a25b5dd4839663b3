/*
 * Runs the console test through JUnit from main. The test launches AppActivity under Robolectric
 * with external storage mounted, the mobile network active, an SMS service and the host's clock.
 * Each input line is dispatched by call to a static MiscHelper method, and its return value is
 * printed. The main looper is then idled, and any new toast, vibration, SMS and started activity
 * is printed and cleared before the next line. At end of input the activity is paused, stopped and
 * destroyed.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.jni.MiscHelper;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Android launches AppActivity (Robolectric is the Android host), then each line of
 * standard input is a call that the game's scripts make through jsb.reflection.callStaticMethod:
 * a MiscHelper static method's name and its arguments separated by spaces, "" for an empty string.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	public static void main(String[] args) throws Exception {
		// Autoflushed UTF-8 output prints the Chinese toast text intact and shows each answer at
		// once.
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		Result result = JUnitCore.runClasses(Launch.class);
		for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
		// The exit status is 0 only when the console test passed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void console() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// No wifi, with mobile as the active network.
		LaunchedTest.setNetworks(RuntimeEnvironment.getApplication(), false, true);
		LaunchedTest.provideSmsService();
		// The shadowed wall clock starts at the host's time, so time pushes show real times.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		System.out.println("AppActivity started");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		Vibrator vibrator = (Vibrator) controller.get().getSystemService(Context.VIBRATOR_SERVICE);
		// Counts the toasts already printed, so only new ones are reported.
		int toasts = 0;
		String line;
		while ((line = in.readLine()) != null) {
			// Words are split on runs of spaces; a blank line leaves words[0] empty and is
			// skipped.
			String[] words = line.trim().split(" +");
			if (words[0].isEmpty()) continue;
			try {
				// Void methods return null, so nothing is printed for them.
				Object ret = call(words);
				if (ret != null) System.out.println("= " + ret);
			} catch (Exception e) {
				// Exceptions thrown by the method arrive wrapped by invoke, so the cause is shown;
				// a bad number or unknown name has no cause and prints itself.
				System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
			}
			// Runs the messages the call posted to AppActivity's handler before the results are
			// checked.
			ShadowLooper.idleMainLooper();
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				// Only the latest toast is printed, even if one line showed several.
				boolean isLong = ShadowToast.getLatestToast().getDuration() == Toast.LENGTH_LONG;
				System.out.println("toast (" + (isLong ? "long" : "short") + "): " + ShadowToast.getTextOfLatestToast());
			}
			if (shadowOf(vibrator).isVibrating()) {
				System.out.println("vibration: " + shadowOf(vibrator).getMilliseconds() + " ms");
				// Cancelling makes the next line report only a new vibration.
				vibrator.cancel();
			}
			ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
			if (sms != null) {
				System.out.println("sms to " + sms.getDestinationAddress() + ": " + sms.getText());
				// Clearing the record keeps the same SMS from being printed again.
				shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
			}
			Intent started;
			// Drains every activity started by this line.
			while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				System.out.println("activity: " + describe(started));
			}
		}
		// Teardown runs onPause and onDestroy, and so MiscHelper.onPause and uninit.
		controller.pause().stop().destroy();
	}

	// calls the MiscHelper static method of that name with as many int, long, boolean or String parameters
	private static Object call(String[] words) throws Exception {
		// The first static method with the matching name and argument count whose parameters all
		// parse is invoked; for example, "showToast hi 1" calls showToast(String, int).
		for (Method m : MiscHelper.class.getDeclaredMethods()) {
			if (!Modifier.isStatic(m.getModifiers()) || !m.getName().equals(words[0])
					|| m.getParameterCount() != words.length - 1) continue;
			List<Object> values = new ArrayList<>();
			for (Class<?> type : m.getParameterTypes()) {
				// values.size() + 1 is the next unused word, because words[0] is the name.
				String word = words[values.size() + 1];
				if (type == int.class) values.add(Integer.parseInt(word));
				else if (type == long.class) values.add(Long.parseLong(word));
				else if (type == boolean.class) values.add(Boolean.parseBoolean(word));
				else if (type == String.class) values.add(word.equals("\"\"") ? "" : word);
				else break;
			}
			if (values.size() < words.length - 1) continue;
			m.setAccessible(true);
			return m.invoke(null, values.toArray());
		}
		throw new NoSuchMethodException(words[0] + " with " + (words.length - 1) + " arguments");
	}

	/**
	 * Builds the intent's action, its short component name and its data, using "-" for a missing
	 * value, followed by each extra as key=value.
	 */
	private static String describe(Intent intent) {
		StringBuilder sb = new StringBuilder(String.valueOf(intent.getAction()));
		sb.append(' ').append(intent.getComponent() == null ? "-" : intent.getComponent().flattenToShortString());
		sb.append(' ').append(intent.getData() == null ? "-" : intent.getData());
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) sb.append(' ').append(key).append('=').append(extras.get(key));
		}
		return sb.toString();
	}
}
