/*
 * A ListView that builds an image button in its constructor and adds it as the list footer, so the
 * button scrolls with the rows; the field stays public so the owning screen can attach the click
 * handling.
 */
package de.belvaria.MyClassSchedule;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ListView;

/** A list with its own add button as the footer */
public class ListManager extends ListView {
	public ImageButton addButton;

	public ListManager(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Lets focusable views inside rows receive focus themselves.
		this.setItemsCanFocus(true);

		// The footer is added here in the constructor, before any adapter can be set on the list.
		addButton = new ImageButton(context);
		addButton.setImageResource(R.drawable.ic_menu_add);
		addFooterView(addButton);
	}
}
