/*
 * Holds the current dialog in a static field; showProgress closes any earlier one first, and the
 * dialog is indeterminate and cannot be cancelled by the back key.
 */
package lanlemex.lance.angela.parent.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 同一时间只显示一个进度对话框。
 */
public class ProgressDialogUtil {
	private static ProgressDialog dialog;

	public static void showProgress(Context context, String message) {
		dismiss();
		dialog = ProgressDialog.show(context, null, message, true, false);
	}

	public static void dismiss() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (RuntimeException e) {
				// 所属的窗口已经关闭
			}
			dialog = null;
		}
	}
}
