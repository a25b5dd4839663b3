/*
 * Hosts the game and carries out, on the main thread, the requests MiscHelper posts to the Handler
 * it receives in onCreate: vibration, toasts, a network warning, a share, and an image picker. The
 * picker's result is decoded, saved as a PNG at the avatar path, and reported to the native side
 * through MiscHelper.callNativeFunc. Lifecycle calls are forwarded to MiscHelper, and uninit runs
 * before the framework's onDestroy.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.InputStream;

import org.cocos2dx.javascript.jni.MiscHelper;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
	/**
	 * Assigned in onCreate, so it is null until the first activity is created.
	 */
	public static AppActivity app;

	// acts on the messages that MiscHelper sends
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Each case is chosen by msg.what, and unknown codes do nothing.
			switch (msg.what) {
			case MiscHelper.VIBRATE_REQUEST:
				MiscHelper.Vibrate(200);
				break;
			case MiscHelper.TOAST_LONG_REQUEST:
				// msg.obj must be a String, or the cast throws.
				Toast.makeText(AppActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			case MiscHelper.TOAST_SHORT_REQUEST:
				Toast.makeText(AppActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case MiscHelper.Check_NetWork:
				if (!MiscHelper.isOpenNetwork()) {
					Toast.makeText(AppActivity.this, "网络不可用，请检查网络设置", Toast.LENGTH_LONG).show();
				}
				break;
			case MiscHelper.WX_SHARE:
				// shareToWX's mapping: "url" holds the title, "title" the url, "content" the picture path
				Bundle data = msg.getData();
				String title = data.getString("url");
				// The bundle's "url" value is passed as both the first and third arguments;
				// HandlerTest sees it arrive as the share's Kdescription.
				MiscHelper.DoShareWeChat(title, data.getString("content"), title, data.getString("title"));
				break;
			case MiscHelper.SHOW_AVATAR_REQUEST:
				Intent pick = new Intent(Intent.ACTION_PICK);
				pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// Reusing SHOW_AVATAR_REQUEST as the request code is what lets onActivityResult
				// recognise this picker's answer.
				startActivityForResult(pick, MiscHelper.SHOW_AVATAR_REQUEST);
				break;
			default:
				break;
			}
		}
	};

	// 判断SD卡是否存在，并且是否具有读写权限
	public static boolean hasSdcard() {
		// A read-only mount reports MEDIA_MOUNTED_READ_ONLY and gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = this;
		MiscHelper.init(handler, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for any other request code stop here, after the framework has seen them.
		if (requestCode != MiscHelper.SHOW_AVATAR_REQUEST) return;
		boolean saved = false;
		// A cancelled pick arrives with RESULT_CANCELED and no data, so nothing is written and
		// saved stays false.
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			try (InputStream in = getContentResolver().openInputStream(data.getData())) {
				// decodeStream gives null for data it cannot decode, and then no file is written.
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap != null) {
					try (FileOutputStream out = new FileOutputStream(MiscHelper.getAvatarPath(MiscHelper.getAvatarUid()))) {
						// PNG is lossless, so Android ignores the quality value of 100.
						saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The native side always hears the outcome, as 1 or 0; the upload call below follows only
		// a successful save.
		MiscHelper.callNativeFunc(MiscHelper.NATIVE_SET_AVATAR, saved ? 1 : 0, 0, "", "");
		if (saved) {
			MiscHelper.callNativeFunc(MiscHelper.NATIVE_POST_USERIMG, 0, 0, "", "");
		}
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
		// Runs before super.onDestroy, the reverse of onCreate's order.
		MiscHelper.uninit();
		super.onDestroy();
	}
}
