/*
 * Callbacks for starting, stopping and cancelling listening, each returning a boolean.
 */
package lanlemex.lance.angela.parent.utils;

public interface OnEventListener {

	public boolean onStartListening();

	public boolean onStopListening();

	/**
	 * 用户按了“取消”按钮
	 */
	public boolean onCancel();

}
