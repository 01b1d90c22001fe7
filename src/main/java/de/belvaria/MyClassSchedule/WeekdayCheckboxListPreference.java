/*
 * A dialog preference for the days of the week, stored as comma-separated Calendar day numbers.
 * When the dialog opens, the stored text is parsed into a checked array, and the checkboxes change
 * that array. On OK, the array is turned back into text, offered to the change listener and stored
 * only if accepted. parseValue and getDays are also used by VisibleDaysChangeListener to validate
 * values.
 */
package de.belvaria.MyClassSchedule;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/** Lets the days of the week be checked; stores the checked Calendar days as "1,2,3" */
public class WeekdayCheckboxListPreference extends DialogPreference {
	/**
	 * Used when nothing is stored yet, so every day starts checked.
	 */
	static final String ALL_DAYS = "1,2,3,4,5,6,7";

	/**
	 * Null until the dialog has been prepared at least once.
	 */
	private boolean[] checked;

	public WeekdayCheckboxListPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/** Checked state per Calendar day, index 0 being Sunday */
	static boolean[] parseValue(final String value) {
		final boolean[] days = new boolean[7];
		// "2,4" gives Monday and Wednesday checked. Blank parts are skipped, so "" gives no day. A
		// number outside 1–7 or a non-number throws.
		for (final String day : value.split(",")) {
			if (day.trim().length() > 0)
				days[Integer.parseInt(day.trim()) - 1] = true;
		}
		return days;
	}

	/** The Calendar day numbers that are checked */
	static int[] getDays(final boolean[] checkedDays) {
		// The checked days are counted first to size the array, then filled; Monday and Wednesday
		// checked gives {2, 4}.
		int count = 0;
		for (final boolean day : checkedDays)
			if (day)
				count++;
		final int[] days = new int[count];
		count = 0;
		for (int i = 0; i < checkedDays.length; i++)
			if (checkedDays[i])
				days[count++] = i + 1;
		return days;
	}

	@Override
	protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
		// The stored value is reread each time the dialog opens, so changes from a cancelled
		// dialog are dropped.
		checked = parseValue(getPersistedString(ALL_DAYS));
		// The names start with Sunday, so each checkbox index matches the index in checked.
		builder.setMultiChoiceItems(WeekdayColumns.getWeekdayNames(getContext()), checked,
			new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
					checked[which] = isChecked;
				}
			});
	}

	@Override
	protected void onDialogClosed(final boolean positiveResult) {
		// Cancel, or a close before the dialog was ever prepared, leaves the stored value alone.
		if (!positiveResult || checked == null)
			return;
		final StringBuilder value = new StringBuilder();
		for (final int day : getDays(checked)) {
			if (value.length() > 0)
				value.append(',');
			value.append(day);
		}
		// An empty string for no days reaches the listener too, which can refuse it.
		if (callChangeListener(value.toString()))
			persistString(value.toString());
	}

	@Override
	protected Object onGetDefaultValue(final TypedArray a, final int index) {
		// The XML default is taken as plain text in the stored format.
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(final boolean restore, final Object defaultValue) {
		// When a value is being restored, nothing is written; the stored one is read when the
		// dialog opens.
		if (!restore && defaultValue != null)
			persistString((String) defaultValue);
	}
}
