package lanlemex.lance.angela.parent.utils;

import java.util.Comparator;

import lanlemex.lance.angela.parent.bean.GotyeUserProxy;

public class PinyinComparator implements Comparator<GotyeUserProxy> {
	public int compare(GotyeUserProxy o1, GotyeUserProxy o2) {
		// '@' sorts before everything and '#' after it. Other first characters compare
		// lexicographically, and the same first character is equal.
		if (o1.firstChar.equals(o2.firstChar)) {
			return 0;
		} else if (o1.firstChar.equals("@") || o2.firstChar.equals("#")) {
			return -1;
		} else if (o1.firstChar.equals("#") || o2.firstChar.equals("@")) {
			return 1;
		} else {
			return o1.firstChar.compareTo(o2.firstChar);
		}
	}

}
