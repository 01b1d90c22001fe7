/*
 * Collects the steps tests take on a screen. start runs an activity through setup, and row lays
 * out a list so its row views exist. click and longPressAndPick act on those rows, and menu
 * selects an action bar item. runEditor runs the activity a screen started for a result and hands
 * the result back. Steps that post work idle the main looper so callers see the effect.
 */
package de.belvaria.MyClassSchedule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** What a person does on a screen: start it, read and press rows, menu items and buttons */
final class Screens {
	private Screens() {
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup takes the activity through create, start and resume, so its views exist before
		// tests read them.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The row views of a list, laid out */
	static View row(ListView list, int position) {
		// A ListView creates row views only during layout. A fixed 480 by 2000 pixel box makes
		// them, and a row beyond what fits gives null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
			View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		// Children are numbered from the first visible row, so the position is shifted by it.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static void click(ListView list, int position) {
		// The adapter's item id is passed with the row, so listeners that use the id get the real
		// value.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses a row and picks the context menu entry */
	static void longPressAndPick(ListView list, int position, String entry) {
		list.showContextMenuForChild(row(list, position));
		// The context menu appears as a dialog here. Every entry whose text equals entry is
		// clicked, and no match clicks nothing.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < menu.getListView().getCount(); i++) {
			if (entry.equals(menu.getListView().getItemAtPosition(i).toString()))
				shadowOf(menu).clickOnItem(i);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an action bar item */
	static void menu(Activity activity, int itemId) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// The menu is built again on each call; an id the screen does not add gives a null item.
		activity.onOptionsItemSelected(menu.findItem(itemId));
	}

	/** Runs the editor the screen started, lets it act, and hands its result back */
	static <T extends Activity> T runEditor(Activity screen, Class<T> editor, EditorAction<T> action) {
		// Takes the next intent started for a result and fails unless it targets the expected
		// editor.
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		if (!started.intent.getComponent().getClassName().equals(editor.getName()))
			throw new AssertionError("opened " + started.intent.getComponent());
		T opened = start(editor, started.intent);
		action.run(opened);
		// Only a finishing editor sends a result back, with its result code and no data; an editor
		// that refused to save sends nothing.
		if (opened.isFinishing())
			shadowOf(screen).receiveResult(started.intent, shadowOf(opened).getResultCode(), null);
		return opened;
	}

	interface EditorAction<T> {
		void run(T editor);
	}
}
