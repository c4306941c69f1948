/*
 * Reads and writes named boolean flags in the private boolean_prop preferences file; a name never
 * set reads as false.
 */
package lanlemex.lance.angela.parent.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferenceUitl {

	public static boolean getBooleanValue(Context ctx, String name) {
		SharedPreferences sp = ctx.getSharedPreferences("boolean_prop",
				Context.MODE_PRIVATE);
		return sp.getBoolean(name, false);
	}
	public static void setBooleanValue(Context ctx, String name,
			boolean newValue) {
		SharedPreferences sp = ctx.getSharedPreferences("boolean_prop",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(name, newValue);
		// commit saves synchronously, so the value is stored before this method returns.
		editor.commit();
	}
}
