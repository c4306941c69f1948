/*
 * Formats the current moment through DateUtil in the default time zone, down to milliseconds.
 */
package lanlemex.lance.angela.parent.utils;

import java.util.Calendar;

public class TimeUtil {
	/** 当前本地时间，可用作文件名，如 2014-05-06_13-45-10-123 */
	public static String currentLocalTimeString() {
		return DateUtil.date2Str(Calendar.getInstance(), "yyyy-MM-dd_HH-mm-ss-SSS");
	}
}
