/*
 * Reads the app's own version name and version code through the package manager, returning "" or 0
 * if the package lookup fails. The channel value is read from application meta-data by MiscHelper.
 */
package org.cocos2dx.javascript.jni;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

	// 获得版本名
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	// 获得版本号
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	// 获得渠道号: the application meta-data value named by key
	public static String getChannelId(Context context, String key) {
		return MiscHelper.getAppInterMetaStr(context, key);
	}
}
