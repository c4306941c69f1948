/*
 * Pairs a label with a value; toString returns the label, so an ArrayAdapter shows the text while
 * code reads the value.
 */
package lanlemex.lance.angela.parent.model;

/**
 * 下拉框的一项：显示 text，携带 value。
 */
public class SpinnerItem {
	private String text;
	private String value;

	public SpinnerItem(String text, String value) {
		this.text = text;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return text;
	}
}
