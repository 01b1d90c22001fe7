/*
 * An ExpandableListView that can be inflated from layout XML and lets focusable views inside its
 * rows take focus.
 */
package de.belvaria.MyClassSchedule;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class ExpandableListManager extends ExpandableListView {
	public ExpandableListManager(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.setItemsCanFocus(true);
	}

}
