/*
 * Stand-in for the Cocos2d-x engine's Java-to-JS bridge, which no registry serves and which is not
 * rebuilt here. evalString stands in for the engine's JS VM: it prints the script it was given on
 * standard output, one line each, so that the JS that MiscHelper sends can be read.
 */
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {

	public static void evalString(String value) {
		System.out.println(value);
	}
}
