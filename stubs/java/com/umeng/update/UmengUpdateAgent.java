/*
 * Stand-in for the update service's SDK (com.umeng.update, no registry serves it): there is no
 * update server here, so every check finds no update and nothing is downloaded.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	private static boolean updateOnlyWifi = true;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	/** Checks for a newer version of the app: none is found. */
	public static void update(Context context) {
	}
}
