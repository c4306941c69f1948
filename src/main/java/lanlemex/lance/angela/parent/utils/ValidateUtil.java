/*
 * Checks EditText input, showing a toast and moving focus when a field is empty.
 */
package lanlemex.lance.angela.parent.utils;

import android.widget.EditText;

public class ValidateUtil {
	/** 为空时提示 “请输入<label>” 并返回 true */
	public static boolean isEmpty(EditText et, String label) {
		if (StringUtil.empty(et.getText().toString())) {
			ToastUtil.show(et.getContext(), "请输入" + label);
			et.requestFocus();
			return true;
		}
		return false;
	}

	/** 11 位、以 1 开头的手机号码 */
	public static boolean isMobileNumber(EditText et) {
		// The second digit must be 3 to 9: 13812345678 passes, 12812345678 fails; spaces at the
		// ends are trimmed first.
		return et.getText().toString().trim().matches("1[3-9]\\d{9}");
	}
}
