/*
 * Checks whether this app's process is in the foreground by scanning the running process list.
 */
package lanlemex.lance.angela.parent.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppUtil {
	/** 本应用的进程不在前台时为 true */
	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo p : processes) {
				if (p.processName.equals(context.getPackageName())) {
					return p.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		// Also true when the list is null or no process carries the package name.
		return true;
	}
}
