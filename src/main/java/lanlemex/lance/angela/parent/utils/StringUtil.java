/*
 * Whitespace-only check used by the name and input validation helpers.
 */
package lanlemex.lance.angela.parent.utils;

public class StringUtil {
	/** null 或只有空白时为 true */
	public static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
