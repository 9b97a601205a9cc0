/*
 * Answers the Android version checks used elsewhere, such as choosing the channel builder in
 * NotificationMgr. Only isAfterP reads Build.VERSION.SDK_INT. Every other check returns true
 * without looking at the device, and isAfterKikat also logs its result.
 */
package com.melralia.goodlock.util;

import android.os.Build;

public class OSVersion {
	private final static String logTag = OSVersion.class.getSimpleName();

	public static boolean isAfterHoneyComb() {
		return true;
	}
	
	public static boolean isAfterLolliPop() {
		return true;
	}
	
	public static boolean isAfterMarshMallow() {
		return true;
	}
	
	public static boolean isAfterN() {
		return true;
	}

	public static boolean isAfterO() {
		return true;
	}

	public static boolean isAfterP() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
	}
	
	public static boolean isAfterJellyBean() {
		return true;
	}

	public static boolean isAfterJellyBean2() {
		return true;
	}

	// 4.4
	public static boolean isAfterKikat() {
		boolean isAfterKitkat = true;
		Logger.d(logTag, "isAfterKikat: " + isAfterKitkat);

		return isAfterKitkat;
	}
}
