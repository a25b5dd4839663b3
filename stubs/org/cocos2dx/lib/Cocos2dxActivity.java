/*
 * Stand-in for the Cocos2d-x engine's activity, which no registry serves and which is not rebuilt
 * here. It has only what AppActivity and MiscHelper use: runOnGLThread, which stands in for the
 * engine's GL-thread queue and runs the runnable at once.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

	public void runOnGLThread(final Runnable runnable) {
		runnable.run();
	}
}
