/*
 * A plain ListView; the two-argument constructor lets layout XML inflate it.
 */
package lanlemex.lance.angela.parent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 通知列表所用的列表控件。
 */
public class SwipeMenuListView extends ListView {
	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
