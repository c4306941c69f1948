/*
 * Provides an API-16 postOnAnimation method whose body ignores both arguments.
 */
package lanlemex.lance.angela.parent.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

	public static void postOnAnimation(View view, Runnable r) {
	}
}
