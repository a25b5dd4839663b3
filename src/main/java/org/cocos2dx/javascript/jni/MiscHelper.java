/*
 * Carries native Android events into a Cocos2d-x JavaScript layer and serves static device, file
 * and platform helpers back to it. Events enter callNativeFunc, which reads the JS state set by
 * init, onJsReady, onJsPause, onJsResume and uninit, then evaluates a window.ct_gEngine.utilsJni
 * call on the GL thread. Some results that arrive while JS is paused are parked in static fields;
 * the referrer is also parked before JS is ready. onJsReady or onJsResume replays them. init must
 * come first: it stores the Handler and Context, registers broadcast receivers and a phone-state
 * listener, and starts a timer thread that pushes the clock until uninit. UI requests go to that
 * Handler as Messages.
 */
package org.cocos2dx.javascript.jni;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * All state is static, so there is one bridge per process. Every method works from the fields that
 * init and onJsReady fill in, not from an instance.
 */
public class MiscHelper {
	private static final String TAG = "MiscHelper";

	/**
	 * Message.what codes placed on the Handler passed to init; whoever owns that Handler decides
	 * what each one does. setVibrate, showToast, checkNetWork, showAvatarDialog and shareToWX each
	 * send one of them.
	 */
	public static final int VIBRATE_REQUEST = 20481;
	public static final int TOAST_LONG_REQUEST = 20482;
	public static final int TOAST_SHORT_REQUEST = 20483;
	public static final int SHOW_AVATAR_REQUEST = 20484;
	public static final int ALERTDIALOG_CZ_REQUEST = 20485;
	public static final int Check_NetWork = 20486;
	public static final int ASK_EXITGAME = 20487;
	public static final int REQUEST_PAY = 20488;
	public static final int SHOW_EXIT = 20489;
	public static final int WX_SHARE = 20497;
	public static final int CZ = 20498;
	public static final int MM_ORDER = 20496;


	/**
	 * Codes for the what argument of callNativeFunc. Only codes that have a case in its switch
	 * reach JavaScript; any other falls to default and is ignored.
	 */
	public static final int NATIVE_GG_REFERRER = 0x8000;
	public static final int NATIVE_SET_WIFI = 0x6001;
	public static final int NATIVE_SET_SIGNAL = 0x6002;
	public static final int NATIVE_SET_BATTERY = 0x6003;
	public static final int NATIVE_SET_TIME = 0x6004;
	public static final int NATIVE_SET_AVATAR = 0x6005;
	public static final int NATIVE_SET_EXITGAME = 0x6006;
	public static final int NATIVE_SET_CZRESULT = 0x6007;
	public static final int NATIVE_POST_USERIMG = 0x6008;
	public static final int NATIVE_DESTROY = 0x6009;
	public static final int NATIVE_WX_LOGIN = 0x6011;
	public static final int NATIVE_WX_SHARE = 0x6012;
	public static final int NATIVE_GP_LOGIN = 0x6021;
	public static final int NATIVE_GP_INIT = 0x6022;
	public static final int NATIVE_GP_QUERY = 0x6023;
	public static final int NATIVE_GP_PURCHASE = 0x6024;
	public static final int NATIVE_FB_LOGIN = 0x6031;

// Operator Type
	public static final int SP_NULL = 0;
	public static final int SP_YiDong = 1;
	public static final int SP_LianTong = 2;
	public static final int SP_DianXin = 3;

	// JS Ready states
	public static final int JS_STATE_NOT_READY = 0;
	public static final int JS_STATE_INIT = 1;
	public static final int JS_STATE_READY = 2;

	/**
	 * Goes from NOT_READY to INIT in init, to READY in onJsReady, and back to NOT_READY in uninit.
	 * callNativeFunc forwards only in READY, and the timer loop runs while the state is anything
	 * but NOT_READY.
	 */
	private static int mJsState = JS_STATE_NOT_READY;
	/**
	 * Starts true, so a result queued before the first onJsReady is held until onJsReady clears
	 * the flag; onJsPause and onJsResume toggle it afterwards.
	 */
	private static boolean mIsJsPaused = true; 
	/**
	 * Set in onJsReady. The avatar, share and image paths join it directly to a relative name, so
	 * a prefix of /w/ gives /w/avatars/; it must end with a separator and be set before those
	 * helpers run.
	 */
	private static String mPathWritable;
	/**
	 * Set by init and cleared by uninit. Each Handler-based request returns without doing anything
	 * while it is null.
	 */
	private static Handler mHandler;
	private static Context mContext;
	/**
	 * Set once and never reset, so init registers the receivers and the phone-state listener only
	 * once per process.
	 */
	private static boolean mIsInited = false;
	private static Thread mTimerThread = null;
	private static boolean mIsPaused = false;
	private static TelephonyManager teleManager;
	private static MyPhoneStateListener myListener;
	private static BroadcastReceiver smsReceiver, sendMessageReceiver;
	private static MyBatteryChangedReceiver batteryChangedReceiver;
	private static MyRssiReceiver rssiReceiver;
	private static WifiManager wm;
	/**
	 * mSpType starts at 0, which is SP_NULL. mUid starts at -1 and is overwritten by every avatar
	 * path call, and NATIVE_POST_USERIMG builds its path from the last uid stored.
	 */
	private static int mSpType, mUid = -1;

	/**
	 * Pending-result slot: the flag marks a result that arrived while JS was paused, and the
	 * fields after it hold that result's arguments. A second result of the same kind before replay
	 * overwrites the first, so only the latest is delivered.
	 */
	private static boolean mIsWXLogined = false;
	private static int mWXLoginRet = -1;
	private static String mWXStrCode;
	
	/**
	 * Same slot scheme, with separate flags so that a queued login and a queued purchase can wait
	 * at the same time.
	 */
	private static boolean mIsGGPayed = false;
	private static boolean mIsGGLogined = false;
	private static int mGGLoginRet = -1; 
	private static int mGGPayRet = -1; 
	private static String mGGLoginID;		
	private static String mGGLoginName;
	private static String mGGPaySku;
	private static String mGGPayToken;
	/**
	 * Cached by getChannelId and getSubChannelId after their first lookup; package-private, so
	 * other classes in this package can read them directly.
	 */
	static String mChannelId;
	static String mSubChannelId;		

	/**
	 * Same slot scheme as above for this login result.
	 */
	private static boolean mIsFBLogined = false;
	private static int mFBLoginRet = -1; 
	private static String mFBLoginID;		
	private static String mFBLoginName;

	/**
	 * Same slot scheme, except that callNativeFunc also fills this slot when JS is not ready yet,
	 * not only when it is paused.
	 */
	private static boolean mIsGGReferrer = false;
	private static String mGGReferrer;	

	// escapes a value for use inside a double-quoted JS string
	private static String escapeJs(String value) {
		// Backslashes are doubled first, so the backslashes added by the later replacements are
		// not doubled again. Example: C:\x "y" becomes C:\\x \"y\". A null passes through as null,
		// which String.format then prints as the word null.
		if (value == null) return null;
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Each case follows the same order. It drops the event unless mJsState is READY, then most
	 * cases drop or queue it while JS is paused. Otherwise it posts a Runnable to the GL thread
	 * that evaluates the matching utilsJni call. value1 and value2 are formatted with %d, and
	 * value3 and value4 become escaped, double-quoted strings. The method returns before the
	 * script runs.
	 */
	public static void callNativeFunc(final int what, final int value1, final int value2, final String value3, final String value4) {
		Log.d("casino_MiscHelper", "callNativeFunc-" + what + "-" + value1 + "-" + value2);
		switch (what) {
			case NATIVE_WX_LOGIN:
			// A result that arrives before JS is ready is lost here; only the paused case is kept
			// for replay.
			if(mJsState != JS_STATE_READY) {
				Log.d("casino_MiscHelper", "callNativeFunc-js is not ready!");
				return;
			}
			if (mIsJsPaused) {
				// post it later
				mIsWXLogined = true;
				mWXLoginRet = value1;
				mWXStrCode = value3;
				Log.d("casino_MiscHelper", "callNativeFunc-js is paused!");
				return;
			}
			AppActivity.app.runOnGLThread(new Runnable() {
				@Override
					public void run() {
						// Example: value1 0 and value3 ab give
						// window.ct_gEngine.utilsJni.jniWxLogin(0, "ab").
						Cocos2dxJavascriptJavaBridge.evalString(String.format("window.ct_gEngine.utilsJni.jniWxLogin(%d, \"%s\")", value1, escapeJs(value3)));
					}
				});
			break;
		case NATIVE_GG_REFERRER:
			// Unlike the other cases, the referrer is kept both before JS is ready and while it is
			// paused, so onJsReady can deliver it once the script side exists.
			if(mJsState != JS_STATE_READY) {
				mIsGGReferrer = true;
				mGGReferrer = value3;
				Log.d("casino_MiscHelper", "callNativeFunc-js is not ready!");
				return;
			}
			if (mIsJsPaused) {
				// post it later
				mIsGGReferrer = true;
				mGGReferrer = value3;
				Log.d("casino_MiscHelper", "callNativeFunc-js is paused!");
				return;
			}
			AppActivity.app.runOnGLThread(new Runnable() {
				@Override
					public void run() {
						Cocos2dxJavascriptJavaBridge.evalString(String.format("window.ct_gEngine.utilsJni.jniGGReferrer(\"%s\")", escapeJs(value3)));
					}
				});
			break;
			case NATIVE_GP_LOGIN:
			if(mJsState != JS_STATE_READY) {
				Log.d("casino_MiscHelper", "callNativeFunc-js is not ready!");
				return;
			}
			if (mIsJsPaused) {
				// post it later
				mIsGGLogined = true;
				mGGLoginRet = value1;
				mGGLoginID = value3;
				mGGLoginName = value4;
				Log.d("casino_MiscHelper", "callNativeFunc-js is paused!");
				return;
			}
			AppActivity.app.runOnGLThread(new Runnable() {
				@Override
					public void run() {
						Cocos2dxJavascriptJavaBridge.evalString(String.format("window.ct_gEngine.utilsJni.jniGpLogin(%d, \"%s\", \"%s\")",
							value1, escapeJs(value3), escapeJs(value4)));
					}
				});
			break;
			case NATIVE_GP_INIT:
			if(mJsState != JS_STATE_READY) {
				Log.d("casino_MiscHelper", "callNativeFunc-js is not ready!");
				return;
			}
			// Init and query results have no pending slot, so any that arrive while JS is paused
			// are dropped.
			if (mIsJsPaused) {
				Log.d("casino_MiscHelper", "callNativeFunc-js is paused!");
				return;
			}
			AppActivity.app.runOnGLThread(new Runnable() {
				@Override
					public void run() {
						Cocos2dxJavascriptJavaBridge.evalString(String.format("window.ct_gEngine.utilsJni.jniGpInit(%d)",
							value1));
					}
				});
			break;
			case NATIVE_GP_QUERY:
			if(mJsState != JS_STATE_READY) {
				Log.d("casino_MiscHelper", "callNativeFunc-js is not ready!");
				return;
			}
			if (mIsJsPaused) {
				Log.d("casino_MiscHelper", "callNativeFunc-js is paused!");
				return;
			}
			AppActivity.app.runOnGLThread(new Runnable() {
				@Override
					public void run() {
						Cocos2dxJavascriptJavaBridge.evalString(String.format("window.ct_gEngine.utilsJni.jniGpQuery(%d, \"%s\", \"%s\")",
							value1, escapeJs(value3), escapeJs(value4)));
					}
				});
			break;
			case NATIVE_GP_PURCHASE:
			if(mJsState != JS_STATE_READY) {
				Log.d("casino_MiscHelper", "callNativeFunc-js is not ready!");
				return;
			}
			if (mIsJsPaused) {
				// post it later
				mIsGGPayed = true;
				mGGPayRet = value1;
				mGGPaySku = value3;
				mGGPayToken = value4;
				Log.d("casino_MiscHelper", "callNativeFunc-js is paused!");
				return;
			}
			AppActivity.app.runOnGLThread(new Runnable() {
				@Override
					public void run() {
						Cocos2dxJavascriptJavaBridge.evalString(String.format("window.ct_gEngine.utilsJni.jniGpPurchase(%d, \"%s\", \"%s\")",
							value1, escapeJs(value3), escapeJs(value4)));
					}
				});
			break;
			case NATIVE_SET_WIFI:
			if(mJsState != JS_STATE_READY) {
				Log.d("casino_MiscHelper", "callNativeFunc-js is not ready!");
				return;
			}
			// Wi-Fi, signal, battery and time updates are dropped while paused; the receivers and
			// the timer thread send fresh values on their next event.
			if (mIsJsPaused) {
				Log.d("casino_MiscHelper", "callNativeFunc-js is paused!");
				return;
			}
			AppActivity.app.runOnGLThread(new Runnable() {
				@Override
					public void run() {
						Cocos2dxJavascriptJavaBridge.evalString(String.format("window.ct_gEngine.utilsJni.jniSetWifi(%d)", value1));
					}
				});
			break;
		case NATIVE_SET_SIGNAL:
			if(mJsState != JS_STATE_READY) {
				Log.d("casino_MiscHelper", "callNativeFunc-js is not ready!");
				return;
			}
			if (mIsJsPaused) {
				Log.d("casino_MiscHelper", "callNativeFunc-js is paused!");
				return;
			}
			AppActivity.app.runOnGLThread(new Runnable() {
				@Override
					public void run() {
						Cocos2dxJavascriptJavaBridge.evalString(String.format("window.ct_gEngine.utilsJni.jniSetSignal(%d)", value1));
					}
				});
			break;
		case NATIVE_SET_BATTERY:
			if(mJsState != JS_STATE_READY) {
				Log.d("casino_MiscHelper", "callNativeFunc-js is not ready!");
				return;
			}
			if (mIsJsPaused) {
				Log.d("casino_MiscHelper", "callNativeFunc-js is paused!");
				return;
			}
			AppActivity.app.runOnGLThread(new Runnable() {
				@Override
					public void run() {
						Cocos2dxJavascriptJavaBridge.evalString(String.format("window.ct_gEngine.utilsJni.jniSetBattery(%d)", value1));
					}
				});
			break;
		case NATIVE_SET_TIME:
			if(mJsState != JS_STATE_READY) {
				Log.d("casino_MiscHelper", "callNativeFunc-js is not ready!");
				return;
			}
			if (mIsJsPaused) {
				Log.d("casino_MiscHelper", "callNativeFunc-js is paused!");
				return;
			}
			AppActivity.app.runOnGLThread(new Runnable() {
				@Override
					public void run() {
						// value1 is the hour (0-23) and value2 the minute, as the timer thread
						// sends them; 14 and 5 give jniSetTime(14, 5).
						Cocos2dxJavascriptJavaBridge.evalString(String.format("window.ct_gEngine.utilsJni.jniSetTime(%d, %d)", value1, value2));
					}
				});
			break;
		case NATIVE_SET_AVATAR:
			if(mJsState != JS_STATE_READY) {
				Log.d("casino_MiscHelper", "callNativeFunc-js is not ready!");
				return;
			}
			if (mIsJsPaused) {
				Log.d("casino_MiscHelper", "callNativeFunc-js is paused!");
				return;
			}
			AppActivity.app.runOnGLThread(new Runnable() {
				@Override
					public void run() {
						Cocos2dxJavascriptJavaBridge.evalString(String.format("window.ct_gEngine.utilsJni.jniSetAvatar(%d)", value1));
					}
				});
			break;
		case NATIVE_FB_LOGIN:
			if(mJsState != JS_STATE_READY) {
				Log.d("casino_MiscHelper", "callNativeFunc-js is not ready!");
				return;
			}
			if (mIsJsPaused) {
				// post it later
				mIsFBLogined = true;
				mFBLoginRet = value1;
				mFBLoginID = value3;
				mFBLoginName = value4;
				Log.d("casino_MiscHelper", "callNativeFunc-js is paused!");
				return;
			}
			AppActivity.app.runOnGLThread(new Runnable() {
				@Override
					public void run() {
						Cocos2dxJavascriptJavaBridge.evalString(String.format("window.ct_gEngine.utilsJni.jniFbLogin(%d, \"%s\", \"%s\")",
							value1, escapeJs(value3), escapeJs(value4)));
					}
				});
			break;
		case NATIVE_POST_USERIMG:
			if(mJsState != JS_STATE_READY) {
				Log.d("casino_MiscHelper", "callNativeFunc-js is not ready!");
				return;
			}
			// This case has no pause check. It calls getAvatarPath with the last stored uid, which
			// stores that uid again and may create its directories before the GL thread runs.
			final String imgPath = MiscHelper.getAvatarPath(mUid);
			AppActivity.app.runOnGLThread(new Runnable() {
				@Override
					public void run() {
						Cocos2dxJavascriptJavaBridge.evalString(String.format("window.ct_gEngine.utilsJni.jniPostUserimg(\"%s\")", imgPath));
					}
				});
			break;
		case NATIVE_DESTROY:
			if(mJsState != JS_STATE_READY) {
				Log.d("casino_MiscHelper", "callNativeFunc-js is not ready!");
				return;
			}
			// There is no pause check here either, so uninit can deliver jniDestroy even while JS
			// is paused.
			AppActivity.app.runOnGLThread(new Runnable() {
				@Override
					public void run() {
						Cocos2dxJavascriptJavaBridge.evalString("window.ct_gEngine.utilsJni.jniDestroy()");
					}
				});
			break;
		default:
			break;
		}
	}

	/**
	 * Must run before anything reaches JavaScript, and before the avatar and image helpers that
	 * use mPathWritable. mIsJsPaused is cleared before the replay, so each replayed call posts
	 * instead of queuing again. The replay order is fixed: WX login, GP login, GP purchase, FB
	 * login, then referrer.
	 */
	public static void onJsReady(String pathWritable) {
		Log.d("casino_MiscHelper", "onJsReady");
		mJsState = JS_STATE_READY;
		mIsJsPaused = false;
		mPathWritable = pathWritable;
		if (mIsWXLogined){
			mIsWXLogined = false;
			MiscHelper.callNativeFunc(NATIVE_WX_LOGIN, mWXLoginRet, 0, mWXStrCode, "");
		}
		if (mIsGGLogined){
			mIsGGLogined = false;
			MiscHelper.callNativeFunc(NATIVE_GP_LOGIN, mGGLoginRet, 0, mGGLoginID, mGGLoginName);
		}
		if (mIsGGPayed){
			mIsGGPayed = false;
			MiscHelper.callNativeFunc(NATIVE_GP_PURCHASE, mGGPayRet, 0, mGGPaySku, mGGPayToken);
		}
		if (mIsFBLogined){
			mIsFBLogined = false;
			MiscHelper.callNativeFunc(NATIVE_FB_LOGIN, mFBLoginRet, 0, mFBLoginID, mFBLoginName);
		}
		if (mIsGGReferrer){
			mIsGGReferrer = false;
			MiscHelper.callNativeFunc(NATIVE_GG_REFERRER, 0, 0, mGGReferrer, "");
		}
	}

	/**
	 * Only the flag changes; callNativeFunc checks it on every event.
	 */
	public static void onJsPause() {
		Log.d("casino_MiscHelper", "onJsPause");
		mIsJsPaused = true;
	}

	/**
	 * Runs the same replay as onJsReady but leaves mJsState alone. If the state is not READY, each
	 * replayed result except the referrer is dropped by callNativeFunc after its slot has already
	 * been cleared.
	 */
	public static void onJsResume() {
		Log.d("casino_MiscHelper", "onJsResume");
		mIsJsPaused = false;

		if (mIsWXLogined){
			mIsWXLogined = false;
			MiscHelper.callNativeFunc(NATIVE_WX_LOGIN, mWXLoginRet, 0, mWXStrCode, "");
		}
		if (mIsGGLogined){
			mIsGGLogined = false;
			MiscHelper.callNativeFunc(NATIVE_GP_LOGIN, mGGLoginRet, 0, mGGLoginID, mGGLoginName);
		}
		if (mIsGGPayed){
			mIsGGPayed = false;
			MiscHelper.callNativeFunc(NATIVE_GP_PURCHASE, mGGPayRet, 0, mGGPaySku, mGGPayToken);
		}
		if (mIsFBLogined){
			mIsFBLogined = false;
			MiscHelper.callNativeFunc(NATIVE_FB_LOGIN, mFBLoginRet, 0, mFBLoginID, mFBLoginName);
		}
		if (mIsGGReferrer){
			mIsGGReferrer = false;
			MiscHelper.callNativeFunc(NATIVE_GG_REFERRER, 0, 0, mGGReferrer, "");
		}
	}

	/**
	 * The handler and context are replaced on every call. The system services, the listener, the
	 * operator type and the receivers are set up only on the first call, because mIsInited is never
	 * reset. The timer thread is started on the first call, and again on a later one once uninit
	 * has ended it.
	 */
	public static void init(Handler handler, Context context) {
		Log.d("casino_MiscHelper", "init");
		// The state moves to INIT before the early return, so an init after uninit also lets a
		// restarted timer loop run.
		mJsState = JS_STATE_INIT;
		mHandler = handler;
		mContext = context;

		if (mIsInited) {
			Log.d("casino_MiscHelper", "has already be inited!");
			// mTimerThread is non-null here, because the first call started it.
			if (!mTimerThread.isAlive()) {
				startTimerThread();
			}
			 return;
		}
		mIsInited = true;

		// Initialization here
		myListener = new MyPhoneStateListener();
		teleManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);	
		wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		String simOperator = teleManager.getSimOperator();
		// getSimOperator may return null, which is mapped to "" because a switch on a null String
		// throws. Any value not listed, including "", yields SP_NULL.
		switch (simOperator == null ? "" : simOperator) {
			case "46000": case "46002": case "46004": case "46007": case "46008":
				mSpType = SP_YiDong;
				break;
			case "46001": case "46006": case "46009":
				mSpType = SP_LianTong;
				break;
			case "46003": case "46005": case "46011":
				mSpType = SP_DianXin;
				break;
			default:
				mSpType = SP_NULL;
				break;
		}

		// Receivers are registered on the application context, not on the Context passed in.
		// Because mIsInited blocks a second registration, they stay registered across uninit and
		// any later init.
		Context appContext = mContext.getApplicationContext();
		batteryChangedReceiver = new MyBatteryChangedReceiver();
		// Battery-changed is a sticky broadcast, so the receiver gets the current level at once.
		// callNativeFunc drops that first value because the state is still INIT.
		appContext.registerReceiver(batteryChangedReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		rssiReceiver = new MyRssiReceiver();
		// Both connectivity changes and Wi-Fi RSSI changes go to MyRssiReceiver.
		IntentFilter rssiFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		rssiFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		appContext.registerReceiver(rssiReceiver, rssiFilter);
		sendMessageReceiver = new MySendMessage();
		// These action strings match the Intents that sendSMS wraps in its PendingIntents, so each
		// send and each delivery report reaches one of these receivers.
		appContext.registerReceiver(sendMessageReceiver, new IntentFilter("SENT_SMS_ACTION"));
		smsReceiver = new MySmsReceiver();
		appContext.registerReceiver(smsReceiver, new IntentFilter("DELIVERED_SMS_ACTION"));
		
		startTimerThread();
	}

	/**
	 * jniDestroy is sent before the state changes, because callNativeFunc drops everything once
	 * mJsState is NOT_READY. Setting NOT_READY also ends the timer loop at its next check, and the
	 * helpers that test mHandler or mContext for null then return their defaults.
	 */
	public static void uninit() {
		Log.d("casino_MiscHelper", "uninit");
		// callback for js
		MiscHelper.callNativeFunc(NATIVE_DESTROY, 0, 0, "", "");
		
		mJsState = JS_STATE_NOT_READY;
		mHandler = null;
		mContext = null;
	}

	/**
	 * Before init, teleManager is null and this does nothing. After init it subscribes the
	 * listener to signal-strength and data-connection changes.
	 */
	public static void onResume() {
		Log.d("casino_MiscHelper", "onResume");
		mIsPaused = false;
		if (null != teleManager && null !=myListener) {
			teleManager.listen(myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
		}   
	}
	
	/**
	 * LISTEN_NONE stops callbacks to MyPhoneStateListener until the next onResume.
	 */
	public static void onPause() {
		Log.d("casino_MiscHelper", "onPause");
		mIsPaused = true;
		if (null != teleManager && null !=myListener) {
			teleManager.listen(myListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	/**
	 * Each call creates a new thread and replaces mTimerThread; init calls it only on the first
	 * run or when the earlier thread is no longer alive.
	 */
	private static void startTimerThread() {
		// create timer thread
		mTimerThread = new Thread(new Runnable() {
			public void run() {
				try {
					int hour, minute;
					// The first clock update comes ten seconds after the thread starts.
					Thread.sleep(10000);
					// The loop exits only when the state reaches NOT_READY. Any exception,
					// including an interrupt, also ends the thread; the next init starts a new one.
					while (mJsState != JS_STATE_NOT_READY) {
						if (mJsState == JS_STATE_READY) {
							Time t=new Time();
							t.setToNow(); // 取得系統時間
							hour=t.hour; // 0-23
							minute=t.minute;
							callNativeFunc(NATIVE_SET_TIME, hour, minute, "", "");
							// While JS is paused, callNativeFunc drops the time. Polling every
							// second then lets the clock catch up within about a second of
							// resuming instead of up to ten.
							if (mIsJsPaused) {
								Thread.sleep(1000); // sleep 1 second
							}
							else {
								Thread.sleep(10000); // sleep 10 seconds
							}
						}
						else {
							Thread.sleep(10000); // waiting for js ready
						}
					}
				} catch (Exception e) {
					Log.e("casino_MiscHelper", "startTimerThread error");
					e.printStackTrace();
				}
			}
		});
		mTimerThread.start();
	}

	/**
	 * Returns 0 before init or when no access point is associated (null BSSID). Otherwise
	 * calculateSignalLevel with 4 levels maps the RSSI to 0-3, the range that NATIVE_SET_WIFI
	 * carries.
	 */
	private static int obtainWifiLevel() {
		int level = 0;
		if (wm != null) {
			WifiInfo winfo = wm.getConnectionInfo();
			if (winfo.getBSSID() != null) {
				// 获得信号强度值
				int rssi = winfo.getRssi();
				// 根据信号强度计算等级(0-3)
				level = WifiManager.calculateSignalLevel(rssi,4);
			}
		}
		
		return level;
	}
	
	/**
	 * 震动
	 * 
	 * @param milliseconds
	 *            毫秒
	 */
	public static void Vibrate(int milliseconds) {
		// Uses AppActivity.app directly, so it works without init but needs that activity to
		// exist.
		Log.d("casino_MiscHelper", "Vibrate: " + milliseconds);
		Vibrator vibrator = (Vibrator) AppActivity.app
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}

	/**
	 * 震动
	 * 
	 * @param milliseconds
	 *            毫秒
	 */
	public static void Vibrate(Activity activity, long milliseconds) {
		// A null activity falls back to AppActivity.app; the three-argument overload below does
		// the same.
		Vibrator vibrator = (Vibrator) (activity == null ? AppActivity.app
				: activity).getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}

	/**
	 * 震动
	 * */
	public static void Vibrate(final Activity activity, long[] pattern,
			boolean isRepeat) {
		Vibrator vibrator = (Vibrator) (activity == null ? AppActivity.app
				: activity).getSystemService(Context.VIBRATOR_SERVICE);
		// 格式:{time of close, time of open, time of close, time of open .....}
		// 重复时从下标1开始，-1 表示不重复
		vibrator.vibrate(pattern, isRepeat ? 1 : -1);
	}

	/**
	 * 震动
	 */
	public static void setVibrate() {
		// Only VIBRATE_REQUEST is posted, with no duration, so the Handler's owner chooses the
		// length.
		if (mHandler == null) return;
		Message msg = mHandler.obtainMessage();
		msg.what = VIBRATE_REQUEST;
		msg.sendToTarget();
	}
	
	public static void showToast(String sToast, int type) {		
		if (mHandler == null) return;
		Message msg = mHandler.obtainMessage();
		// type 0 means a long toast; any other value, negatives included, means a short one. The
		// text travels in msg.obj.
		if (type == 0) {
			msg.what = TOAST_LONG_REQUEST;
		} else {
			msg.what = TOAST_SHORT_REQUEST;
		}
		msg.obj = sToast;
		msg.sendToTarget();
	}
	
	public static void checkNetWork() {
		if (mHandler == null) return;
		Message msg = mHandler.obtainMessage();
		msg.what = Check_NetWork;
		msg.sendToTarget();
	}
	
	/**
	 * Returns false before init or when there is no active network; otherwise it returns
	 * isAvailable of the active network.
	 */
	public static boolean isOpenNetwork() {
		if (mContext == null) return false;
		boolean bOpen = false;
		ConnectivityManager connManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager.getActiveNetworkInfo() != null) {
			bOpen = connManager.getActiveNetworkInfo().isAvailable();
		}
		return bOpen;
	}
	
	/**
	 * path is relative to the external storage root. An existing file is deleted and recreated,
	 * then written with the platform default charset; failures are only printed.
	 */
	public static void saveFileToSDCard(String path, String content) {
		if(!AppActivity.hasSdcard()) { // 判断SD卡是否存在，并且是否具有读写权限
			return;
		}
		File file = null;
		FileOutputStream fos = null;
		try {
			file = new File(Environment.getExternalStorageDirectory(), path);
			if (file.exists() == false) {
				file.createNewFile();
			} else {
				file.delete();
				file.createNewFile();
			}
			fos = new FileOutputStream(file, false);
			fos.write(content.getBytes());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns "" when there is no card, no file or any read error. Otherwise it sizes a buffer
	 * from file.length() and decodes it with the platform default charset.
	 */
	public static String getContentFromSDCard(String path) {
		String ret = "";
		if(!AppActivity.hasSdcard()) { // 判断SD卡是否存在，并且是否具有读写权限
			return ret;
		}
		File file = null;
		FileInputStream fis = null;
		try {
			file = new File(Environment.getExternalStorageDirectory(), path);
			if (file.exists()) {
				fis = new FileInputStream(file);

				byte[] buffer = new byte[(int) file.length()];
				fis.read(buffer);
				ret = new String(buffer);
			}
		} catch (Exception e) {
			
		} finally {
			try {
				if(fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
		}
		return ret;
	}
	
	// 1 - connected |  0 - disconnected
	public static int isWiFiActive() {	
		if (mContext == null) return 0;
		ConnectivityManager connectivity = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getTypeName().equals("WIFI")
							&& info[i].isConnected()) {
						return 1;
					}
				}
			}
		}
		return 0;
		
	}
	
	// 判断虚拟键盘是否显示
	public static int isIMEOpen() {
		// Returns 1 when the input method manager reports any view as active, 0 otherwise.
		// mContext is used directly, so init must have run.
		InputMethodManager iMMgr = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = iMMgr.isActive();
		if (isOpen) {
			return 1;
		} else {
			return 0;
		}
	}
	// 获得版本名
	public static String getVerName() {
		if (mContext == null) return "";
		return Utils.getVerName(mContext);
	}
	// 获得版本号
	public static int getVerCode() {
		if (mContext == null) return 0;
		return Utils.getVerCode(mContext);
	}
	// 获得包名
	public static String getPackageName() {
		return AppActivity.app.getPackageName();
	}
	
	public static String getChannelId() {
		if (mContext == null) return "";
		// The first lookup after init is cached. Before init, "" is returned and nothing is
		// cached.
		if (mChannelId != null) return mChannelId;
		mChannelId = Utils.getChannelId(mContext, "CHANNEL_ID");
		
		return mChannelId;
	}
	public static String getSubChannelId() {
		if (mContext == null) return "";
		if (mSubChannelId != null) return mSubChannelId;
		// After init this is always "0", and it is cached like the channel id.
		mSubChannelId = "0";
		return mSubChannelId;
	}
	
	public static String getChannelName() {
		// Reads the CHANNEL_NAME meta-data through mContext; returns "" before init.
		return getAppInterMetaStr("CHANNEL_NAME");
	}
	
	/**
	 * Does nothing before init. Both PendingIntents use request code 0 and flags 0, so every send
	 * shares the same two broadcasts, and MySendMessage and MySmsReceiver show a toast for each
	 * one fired.
	 */
	public static void sendSMS(String aim, String content) {
		if(mContext == null) return;
		SmsManager smsManager = SmsManager.getDefault();
		// The PendingIntent to be broadcast when the message is successfully sent, or failed
	    Intent sentIntent = new Intent("SENT_SMS_ACTION");
	    PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0, sentIntent, 0);
	    // The PendingIntent to be broadcast when the message is delivered to the recipient
	    Intent deliveryIntent = new Intent("DELIVERED_SMS_ACTION");   
	    PendingIntent deliverPI = PendingIntent.getBroadcast(mContext, 0, deliveryIntent, 0);
	    
		// Text longer than 70 characters is split by divideMessage, and each part is sent on its
		// own with the same two intents.
		if (content.length() > 70) {
			List<String> msgs = smsManager.divideMessage(content);
			for(String msg : msgs) {
				smsManager.sendTextMessage(aim, null, msg, sentPI, deliverPI);
			}
		} else {
			smsManager.sendTextMessage(aim, null, content, sentPI, deliverPI);
		}
	}
	
	public static void openURL(String str) {
		if(mContext == null) return;
		Log.d("casino_MiscHelper", "openURL");
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an Activity.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(str));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
	
	/**
	 * 显示Avatar弹框
	 */
	 
	private static void showAvatarDialog(int uid) {
		// The uid is stored before posting so that getAvatarUid and NATIVE_POST_USERIMG see it; it
		// also travels boxed in msg.obj.
		if (mHandler == null) return;	
		Log.d("casino_MiscHelper", "showAvatarDialog uid: " + uid);
		setAvatarUid(uid);
		Message msg = mHandler.obtainMessage();
		msg.what = SHOW_AVATAR_REQUEST;
		msg.obj = uid;
		msg.sendToTarget();
	}

	public static void shareToWX(String title, int resType, String url, String path) {
		if (mHandler == null) return;	
		Message msg = mHandler.obtainMessage();
		msg.what = WX_SHARE;
		Bundle data = new Bundle();
		data.putString("url", title);
		data.putInt("ways", resType);
		data.putString("title", url);
		data.putString("content", path);
		msg.setData(data);
		msg.sendToTarget();
	}
	
	/**
	 * 将用户Uid临时保存
	 */
	public static void setAvatarUid(int uid) {
		Log.d("casino_MiscHelper", "setAvatarUid uid: " + uid);
		mUid = uid;
	}
	/**
	 * 取得用户Uid
	 */
	public static int getAvatarUid() {
		Log.d("casino_MiscHelper", "getAvatarUid uid: " + mUid);
		return mUid;
	}
	/**
	 * Get Short Avatar Path
	 */
	public static String getAvatarShortPath(int uid) {
		// Builds /c0c1/c2c3/image_uid.png from the first four characters of the digest of the file
		// name and creates the two directories under the filesystem root if they are missing.
		// Example: a digest starting 3f9a and uid 7 give /3f/9a/image_7.png. An empty digest
		// returns the bare name, and any exception returns "".
		final String avatorName = "image_" + uid + ".png";
		String str = MD5.getMD5Str(avatorName);
		if (str != "" && str != null) {
			String filePath = "";
			try {
				filePath = "/" + str.charAt(0) + str.charAt(1) + "/" + str.charAt(2) + str.charAt(3);
				File file = new File(filePath);
				if(!file.exists()) {
					file.mkdirs();
				}
				filePath += "/image_" + uid + ".png";
			} catch (Exception e) {
				filePath = "";
			}
			Log.d("head uri", filePath);
			return filePath;
		}
		Log.d("head uri", avatorName);
		return avatorName;
	}
	/**
	 * 获取头像文件地址
	 */
	public static String getAvatarPath(int uid) {
		// Uses the same layout under mPathWritable + avatars/, so prefix /w/, a digest starting
		// 3f9a and uid 7 give /w/avatars/3f/9a/image_7.png. It records the uid first and creates
		// the directories as a side effect, so looking up a missing avatar leaves empty folders
		// that checkAvatarOverTime later removes.
		setAvatarUid(uid);
		if(!AppActivity.hasSdcard()) { // 判断SD卡是否存在，并且是否具有读写权限
			return "";
		}
		final String avatorName = "image_" + uid + ".png";
		// 构建文件的计算因子
		String str = MD5.getMD5Str("image_" + uid + ".png");
		if (str != "" && str != null) {
			String filePath = "";
			try {
				filePath = mPathWritable + "avatars/" + str.charAt(0) + str.charAt(1) + "/" + str.charAt(2) + str.charAt(3);
				File file = new File(filePath);
				if(!file.exists()) {
					file.mkdirs();
				}
				filePath += "/image_" + uid + ".png";
			} catch (Exception e) {
				filePath = "";
			}
			Log.d("casino_MiscHelper", "getAvatarPath: " + filePath);
			return filePath;
		}
		Log.d("casino_MiscHelper", "getAvatarPath: " + avatorName);
		return avatorName;
	}
	/**
	 * 获取头像文件目录
	 */
	public static String geAvatarDir(int uid) {
		// Returns the directory that getAvatarPath would use, with a trailing slash, such as
		// /w/avatars/3f/9a/. With an empty digest it returns the bare file name, not a directory.
		setAvatarUid(uid);	
		if(!AppActivity.hasSdcard()) { // 判断SD卡是否存在，并且是否具有读写权限
			return "";
		}
		final String avatorName = "image_" + uid + ".png";
		// 构建文件的计算因子
		String str = MD5.getMD5Str("image_" + uid + ".png");
		if (str != "" && str != null) {
			String filePath = "";
			try {
				filePath = mPathWritable + "avatars/" + str.charAt(0) + str.charAt(1) + "/" + str.charAt(2) + str.charAt(3);
				File file = new File(filePath);
				if(!file.exists()) {
					file.mkdirs();
				}
				filePath += "/";
			} catch (Exception e) {
				filePath = "";
			}
			return filePath;
		}
		return avatorName;
	}
	/**
	 * Get Temp Avatar Path
	 */
	public static String getAvatarFile(int uid) {
		// getAvatarPath runs twice here, once inside hasAvatarOnSDCard. "noFile" marks absence,
		// including when there is no card.
		if (hasAvatarOnSDCard(uid)== true) { //文件存在
			return MiscHelper.getAvatarPath(uid);
		}
		return "noFile";
	}
	
	public static boolean hasAvatarOnSDCard(int uid) {
		// Without a card getAvatarPath returns "", so the result is false without touching the
		// file system.
		String avatarPath = MiscHelper.getAvatarPath(uid);
		if(avatarPath != "" && avatarPath != null) {
			File avatarFile = new File(avatarPath);
			return avatarFile.exists();
		}
		return false;
	}
	
	public static String getTelNumber() { // 获得手机号
		// Returns "" in every case; getPhoneIMEI and getPhoneIMSI below do the same.
		if(mContext == null) return "";
		return "";
	}
	
	public static String getPhoneDeviceType() { // 获得手机设备型号 
		return android.os.Build.MODEL;
	}
	
	public static int getPhoneSpType() { // 获得手机运营商  0 - null | 1 - 移动 | 2 - 联通 | 3 - 电信
		return mSpType;
	}
	
	public static String getAppInterMetaStr(String name) {
		if(mContext == null) return "";
		return getAppInterMetaStr(mContext, name);
	}
	
	public static int getAppInterMetaInt(String name) {
		if(mContext == null) return 0;
		return getAppInterMetaInt(mContext, name);
	}
	
	/**
	 * The result is "0" only when the package lookup fails. A missing key makes Bundle.getString
	 * return null, and that null is returned as is.
	 */
	public static String getAppInterMetaStr(Context context, String name) {
		String result = "0";	
		try {
			result = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}

	/**
	 * Bundle.getInt gives 0 for a missing key, the same value as the lookup-failure default.
	 */
	public static int getAppInterMetaInt(Context context, String name) {
		int result = 0;

		try {
			result = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getInt(name);
		} catch (PackageManager.NameNotFoundException e) {
		}

		return result;
	}
	
	/**
	 * Returns "" before init, without Wi-Fi connection info, or when the platform reports no
	 * address.
	 */
	public static String getPhoneMAC() {
		if(mContext == null) return "";
		 String macStr = "";
		 WifiManager wifi = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		 WifiInfo info = (wifi == null) ? null : wifi.getConnectionInfo();
		 if(info != null) {
			 macStr = info.getMacAddress();
			 macStr = (macStr == null) ? "" : macStr;
		 }
		 return macStr;
	}

	public static String getPhoneIMEI() {
		if (mContext == null) return ""; 
		return "";
	}
	
	public static String getPhoneIMSI() {
		if(mContext == null) return ""; 
		return "";
	}
	
	public static String getPhoneOSVersion() {
		String version = android.os.Build.VERSION.RELEASE;
		return (version == null) ? "" : version;
	}
	
	/**
	 * Casts mContext to Activity, so init must have been given an Activity. System.exit(0) then
	 * ends the whole process right after finish is requested.
	 */
	public static void toExitGame() {
		if (mContext == null) return; 
		Log.d("casino_MiscHelper", "toExitGame");
		((Activity)mContext).finish();
		System.exit(0);
	}
	
	public static void gc() {
		System.gc();
	}
	
	public static void showMemory() {
		Log.d("memory remain", "" + Runtime.getRuntime().freeMemory());
	}
	
	/**
	 * Needs onJsReady first for mPathWritable. It walks the avatars directory with checkDeleteFile
	 * and swallows any exception.
	 */
	public static void checkAvatarOverTime() {
		if(!AppActivity.hasSdcard()) { // 判断SD卡是否存在，并且是否具有读写权限
			return;
		}
		try {
			File file;
			String filePath = mPathWritable + "avatars/";
			file = new File(filePath);
			if (file.exists()) {
				checkDeleteFile(file);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Works depth-first: files go to deleteFile, and a directory is deleted only when it is
	 * already empty at the moment it is visited. A directory whose last files expire in this pass
	 * is therefore removed on a later pass, and the avatars root itself is removed the same way
	 * once empty.
	 */
	public static void checkDeleteFile(File file) {
		if (!file.exists()) {
			return;
		}
		if (file.isFile()){
			deleteFile(file);
		}else if(file.isDirectory()){
			File[] files = file.listFiles();
			if (files == null || files.length == 0) {
				file.delete();
				return;
			} else {
				for (File child : files) {
					checkDeleteFile(child);
				}
			}
		}
	}
	
	public static void deleteFile(File file) {
		// Any name without ".png" is deleted at once. PNG avatars are kept for five days.
		if (file.getName().indexOf(".png") == -1) {
			file.delete();
			return;
		}
		// 五天
		final long overtime = 1000* 60 * 60 * 24 * 5;
		// 获取文件的修改时间
		long modifiedTime = file.lastModified();
		// 当前系统时间
		long systemTime = System.currentTimeMillis();
		// overtime is 5 × 86,400,000 = 432,000,000 ms, computed in int arithmetic and within its
		// range. A file last modified 6 days ago (518,400,000 ms) is deleted, one from 4 days ago
		// is kept, and a future timestamp gives a negative age and is kept.
		if ((systemTime - modifiedTime) >= overtime) {
			file.delete();
		}
	}

	/**
	 * Returns false when the source is missing, is not a regular file, is unreadable, or on any
	 * I/O error. The destination is truncated and overwritten, and its parent directory must
	 * already exist.
	 */
	public static boolean copyFile(String srcPath, String destPath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			int byteRead = 0; // 读取的字节数
			File file = new File(srcPath);
			if (!file.exists()) {    //文件不存在
				Log.e(TAG, "copyFile: " + srcPath + " not exist.");
				return false;	
			}else if (!file.isFile()) {    
				Log.e(TAG, "copyFile: " + srcPath + " not file.");
				return false;
			}else if (!file.canRead()) {    //文件不能读取 
				Log.e("TAG", "copyFile: " + srcPath + " cannot read.");
				return false;
			}

			in =new FileInputStream(srcPath);
			// On an exception midway the method returns false, and the streams are closed below.
			out = new FileOutputStream(destPath);

            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1, writing only the bytes actually
            // read each time.
            while ((byteRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, byteRead);
            }
            // The streams are closed here on success and again in finally; the second close is
            // harmless for file streams.
            in.close();
			out.flush();
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns 0 as soon as the Runnable is queued on the UI thread, before the clipboard changes.
	 * It returns -1 only if queuing itself throws.
	 */
	public static int CopyToClipBoard(String strContent) {
		try {
			Log.e(TAG, "CopyToClipBoard===>" + strContent);
			Runnable runable = new Runnable() {
				@Override
				public void run() {
					ClipboardManager cmb = (ClipboardManager) AppActivity.app.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData data = ClipData.newPlainText("Copied Text", strContent);
					cmb.setPrimaryClip(data);
				}
			};
			AppActivity.app.runOnUiThread(runable);
			return 0;
		} catch (Exception e) {
			Log.e(TAG, "copyToClipboard error");
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Launches the launcher activity of the package named in the ComponentName as a new task.
	 * mContext is used directly, so init must have run; 0 is returned once startActivity returns.
	 */
	public static int DoOpenWeChat() {
		Intent intent = new Intent();        
		ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI"); 
		intent.setAction(Intent.ACTION_MAIN);
	 	intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 	intent.setComponent(cmp);    
	 	mContext.startActivity(intent);
		Log.e(TAG, "DoOpenWeChat...");
		return 0;
	}

	/**
	 * With a picture name, the image at mPathWritable + name is first copied to the public
	 * Pictures directory, returning -1 if that fails, and shared as a stream to the first
	 * ComponentName. With an empty name, strDesc is sent as text to the second one. strTitle is
	 * used only in the image branch and subTitle only in the text branch.
	 */
	public static int DoShareWeChat(String subTitle, String strPicName, String strTitle, String strDesc) {
		Uri uri = null;
		boolean picSets = false;
		if (strPicName.length() > 0) {
			String phone_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
			String file_path = mPathWritable + strPicName;
			String copy2path = phone_path + File.separator + strPicName;
			Log.e(TAG, "DoShareWeChat...copy2path: " + copy2path);
			if (copyFile(file_path, copy2path) == false) {
				Log.e(TAG, "DoShareWeChat...copy file failed!");
				return -1;
			}
			File image = new File(phone_path, strPicName);
			if (image != null && image.exists()) {
				uri = Uri.fromFile(image);
			}
			picSets = true;
		}

		Intent intent = new Intent();
		if (picSets) {
			Log.e(TAG, "DoShareWeChat...img uri: " + uri + ", title: " + strTitle);
			ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
			intent.setComponent(cmp);
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra("Kdescription", strTitle);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		else {
			Log.e(TAG, "DoShareWeChat...img title: " + strDesc);
			ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
			intent.setComponent(cmp);
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, strDesc);
			intent.putExtra("Kdescription", subTitle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(intent);
		Log.e(TAG, "DoShareWeChat...");
		return 0;
	}

	/**
	 * Returns the installed APK's source path, or "" before init or on any failure.
	 */
	public static String getPackage() {
		if(mContext == null) return "";
		 
		String pathName = "";
		try {
			ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
			if (ai != null) {
				pathName = ai.sourceDir;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pathName;
	}

	/**
	 * Reads the ZIP comment of this app's own APK. mContext goes to getSrcApkPath, so init must
	 * have run; "unkown" is returned if the path lookup fails.
	 */
	public static String getApkPath() {
		String path=getSrcApkPath(mContext);
		if(path!=null) {
			return extractZipComment(path);
		}
		return "unkown";
	}

	/**
	 * The comment sits in the end-of-central-directory record at the end of the archive, so only
	 * the tail is read. Example: a 100,000-byte file gives an 8192-byte buffer after skipping
	 * 91,808 bytes, and a 5,000-byte file is read whole with no skip. result stays "unkown" when
	 * nothing is read or on any exception.
	 */
	public static String extractZipComment(String zipFileName) {
		String result = "unkown";
		FileInputStream is = null;
		try {
			File archive = new File(zipFileName);
			int size = (int) archive.length();
			is = new FileInputStream(archive);
			byte[] buf = new byte[Math.min(size, 8192)]; // only the last 8 KB of the archive are searched
			is.skip(size - buf.length); // skip before end-minus-max
			int n = is.read(buf);
			if( n > 0) {
				result = getZipCommentFromBuffer(buf, n);
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	private static String getZipCommentFromBuffer(byte[] buffer, int readLen)
	{
		byte[] ZIP_END_HEADER_SIGNATURE = new byte[] {0x50, 0x4b, 0x5, 0x6};
		// only the first readLen bytes of the buffer hold data, and never more than its length
		final int dataLen = Math.min(buffer.length, readLen);
		// Scans backward from the last position where the 22-byte end-of-central-directory record
		// could still fit, so the match nearest the end of the file wins. With readLen 8192 the
		// first index tried is 8192 - 22 = 8170.
		for(int i = dataLen - 22; i >= 0; i--) {
			boolean isZipEndHeader = true;
			for (int k = 0; k < ZIP_END_HEADER_SIGNATURE.length; k++) {
				// Compares the four signature bytes one at a time; the first mismatch breaks out,
				// and the outer loop moves to the next lower index.
				isZipEndHeader = buffer[i + k] == ZIP_END_HEADER_SIGNATURE[k];
				if (!isZipEndHeader) {
					break;
				}
			}
			if( isZipEndHeader ) {
				// The comment length is the record's unsigned little-endian pair of bytes 20 and 21.
				int commentLen = (buffer[i + 20] & 0xff) + (buffer[i + 21] & 0xff) * 256;
				// realLen counts the buffer bytes after the 22-byte record. Example: a record at
				// 8100 with dataLen 8192 gives realLen 70. A stored length of 70 matches and
				// returns all 70 bytes, while a stored 90 is clipped to 70; the bytes are decoded
				// with the default charset.
				int realLen = dataLen - i - 22;
				System.out.println("ZIP comment found at buffer position " + (i + 22) + " with len=" + commentLen + ", good!");
				if( commentLen != realLen) {
					System.out.println("WARNING! ZIP comment size mismatch: directory says len is " + commentLen + ", but file ends after " + realLen + " bytes!");
				}
				return new String(buffer, i + 22, Math.min(commentLen, realLen));
			}
		}
		System.out.println("ERROR! ZIP comment NOT found!");
		return "unkown";
	}

	/**
	 * Returns null when the package lookup fails, which getApkPath turns into "unkown".
	 */
	public static String getSrcApkPath(Context context) {
		try {
			final ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo != null) {
				return applicationInfo.sourceDir;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Copies mPathWritable + strPicName into the public Pictures directory under the same name and
	 * asks the media scanner to index it. Returns the new path, "" for an empty name, "-1" if
	 * creating the directory throws, and "-2" if the copy fails.
	 */
	public static String SaveImg(String strPicName) {
		String save_path = "";
		if (strPicName.length() > 0) {
			String phone_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
			try {
				File image = new File(phone_path);
				if (image != null) {
					if (!image.exists()) {
						image.mkdirs();
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "SaveImg...create dir failed: " + phone_path);
				return "-1";
			}

			String file_path = mPathWritable + strPicName;
			String copy2path = phone_path + File.separator + strPicName;
			Log.e(TAG, "SaveImg...copy2path: " + copy2path);
			if (copyFile(file_path, copy2path) == false) {
				Log.e(TAG, "SaveImg...copy file failed!");
				return "-2";
			}
			save_path = copy2path;
			mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(save_path))));
		}
		Log.e(TAG, "SaveImg...end: " + save_path);
		return save_path;
	}

	/**
	 * Same steps into DCIM/Screenshots, with its own failure codes "-3" and "-4" so a caller can
	 * tell which method failed.
	 */
	public static String SaveImg2DCIM(String strPicName) {
		String save_path = "";
		if (strPicName.length() > 0) {
			String phone_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + File.separator + "Screenshots";
			try {
				File image = new File(phone_path);
				if (image != null) {
					if (!image.exists()) {
						image.mkdirs();
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "SaveImg...create dir failed: " + phone_path);
				return "-3";
			}

			String file_path = mPathWritable + strPicName;
			String copy2path = phone_path + File.separator + strPicName;
			Log.e(TAG, "SaveImg...copy2path: " + copy2path);
			if (copyFile(file_path, copy2path) == false) {
				Log.e(TAG, "SaveImg...copy file failed!");
				return "-4";
			}
			save_path = copy2path;
			mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(save_path))));
		}
		Log.e(TAG, "SaveImg...end: " + save_path);
		return save_path;
	}

	/**
	 * Turns each signal update into a level from 0 to 4 and sends it as NATIVE_SET_SIGNAL, or
	 * sends 0 when mobile data is not connected. onResume registers it and onPause removes it.
	 */
	public static class MyPhoneStateListener extends PhoneStateListener {

		/* Get the Signal strength from the provider, each time there is an update */
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			int asu = 0;
			if (signalStrength.isGsm()) {
				if (signalStrength.getGsmSignalStrength() != 99)
					asu = signalStrength.getGsmSignalStrength();
				else
					asu = signalStrength.getGsmSignalStrength();
			} else {
				// CDMA dBm becomes an ASU-like value, so -89 dBm gives (-89 + 113) / 2 = 12, the
				// top level.
				asu = (signalStrength.getCdmaDbm() + 113) / 2;
			}
			// 99 and any value up to 2 map to 0. Example: asu 10 fails >= 12 but passes >= 9, so
			// the level is 3.
			if (asu > 2 && asu != 99) {// above -109dBm
				if (asu >= 12)// -89
				{
					asu = 4;
				} else if (asu >= 9) // -95
				{
					asu = 3;
				} else if (asu >= 6) // -101
				{
					asu = 2;
				} else {
					asu = 1;
				}
			} else {
				asu = 0;
			}

			// teleManager is the static field set in init; the listener is only registered after
			// that, so it is set whenever this runs.
			int state = teleManager.getDataState();
			if (state == TelephonyManager.DATA_CONNECTED) {
				MiscHelper.callNativeFunc(NATIVE_SET_SIGNAL, asu, 0, "", "");
			} else {
				MiscHelper.callNativeFunc(NATIVE_SET_SIGNAL, 0, 0, "", "");
			}
		}

		@Override
		public void onDataConnectionStateChanged(int state) {
			super.onDataConnectionStateChanged(state);
		}
	}

	/**
	 * Fires for the delivery report set up in sendSMS and only shows a toast.
	 */
	private static class MySmsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(mContext, "短信接受成功", Toast.LENGTH_LONG).show();
		}
	}

	private static class MySendMessage extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// getResultCode carries the outcome of the send. RESULT_OK shows the short success
			// toast, and any other code shows the long failure toast.
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				Toast.makeText(context, "短信发送成功", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				Toast.makeText(mContext, "短信发送失败", Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	private static class MyBatteryChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// only battery change broadcasts are handled
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// the current level is relative to the scale of the battery
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				// Converts to a percentage in integer arithmetic: level 45 on scale 50 gives 100 ×
				// 45 / 50 = 90. The defaults 0 and 100 apply when an extra is missing.
				MiscHelper.callNativeFunc(NATIVE_SET_BATTERY, (100 * level / scale), 0, "", "");
			}
		}
	}
	
	/**
	 * BroadcastReceiver to detect network connectivity and signal strength changes
	 *
	 */
	private static class MyRssiReceiver extends BroadcastReceiver
	{
		/**
		 * Wi-Fi takes precedence. When it is connected, the Wi-Fi level is sent, or 0 if the radio
		 * is not enabled, and nothing is sent if init has not set wm. Otherwise a connected mobile
		 * network reports a fixed signal level of 3, and no connection reports 0.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			ConnectivityManager connectivityManager = (ConnectivityManager)
			context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiNetworkInfo.isConnected())
			{
				if (wm != null) {
					if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
						MiscHelper.callNativeFunc(NATIVE_SET_WIFI, MiscHelper.obtainWifiLevel(), 0, "", "");
					}
					else {
						MiscHelper.callNativeFunc(NATIVE_SET_WIFI, 0, 0, "", "");
					}
				}
			}
			else if(mobileNetworkInfo.isConnected())
			{
				MiscHelper.callNativeFunc(NATIVE_SET_SIGNAL, 3, 0, "", "");
			}
			else
			{
				MiscHelper.callNativeFunc(NATIVE_SET_SIGNAL, 0, 0, "", "");
			}
		}

	}

}
