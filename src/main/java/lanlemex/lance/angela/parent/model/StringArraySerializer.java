/*
 * An ordinary Vector of strings with a fixed serialVersionUID and no added members.
 */
package lanlemex.lance.angela.parent.model;

import java.util.Vector;

/**
 * 字符串数组参数：作为一个 SOAP 参数发送，每一项为一个子元素。
 */
public class StringArraySerializer extends Vector<String> {
	private static final long serialVersionUID = 1L;
}
