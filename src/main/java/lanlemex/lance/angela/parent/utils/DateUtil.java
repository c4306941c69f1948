/*
 * Formats a Calendar with a pattern in the calendar's own time zone; Locale.US keeps digits and
 * names in English form.
 */
package lanlemex.lance.angela.parent.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtil {
	public static String date2Str(Calendar c, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		sdf.setTimeZone(c.getTimeZone());
		return sdf.format(c.getTime());
	}
}
