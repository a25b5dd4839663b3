package org.cocos2dx.javascript;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.cocos2dx.javascript.jni.MiscHelper;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
	public static AppActivity app;

	// acts on the messages that MiscHelper sends
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	// 判断SD卡是否存在，并且是否具有读写权限
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = this;
		MiscHelper.init(handler, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MiscHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MiscHelper.onPause();
	}

	@Override
	protected void onDestroy() {
		MiscHelper.uninit();
		super.onDestroy();
	}
}
