package lanlemex.lance.angela.parent.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	/** 当前本地时间，可用作文件名，如 2014-05-06_13-45-10-123 */
	public static String currentLocalTimeString() {
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.US).format(new Date());
	}
}
