/*
 * Base of the editor screens. These call setUp from their onCreate in place of the superclass
 * call, read required fields through getRequiredText, and convert between a date picker and a day
 * stored as its 00:00 GMT in seconds.
 */
package de.belvaria.MyClassSchedule;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The editor screens: the theme from the settings, up closes the screen, a field that must not
 * be empty, and days stored as their 00:00 GMT in seconds.
 */
abstract class EditorActivity extends SherlockActivity {
	/** Sets the theme and the layout; true when the intent's action is "edit" */
	final boolean setUp(Bundle state, int layout) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The setting is stored as text and parsed. A value of 1 picks the dark theme, which has
		// to be set before super.onCreate and the layout so that the views use it.
		if (Integer.valueOf(prefs.getString("themePreference", "0")) == 1)
			setTheme(R.style.ThemeDark);
		super.onCreate(state);
		setContentView(layout);
		// The up arrow is handled by onOptionsItemSelected, which closes the screen.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Any other action, or none, counts as create.
		return "edit".equals(getIntent().getStringExtra("action"));
	}

	/** The field's trimmed text; when it is empty, the message says so */
	final String getRequiredText(int fieldId, int messageId) {
		String text = ((EditText) findViewById(fieldId)).getText().toString().trim();
		if (text.length() == 0)
			Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
		return text;
	}

	/** Shows the day of a date stored as 00:00 GMT in seconds */
	static void setDate(DatePicker picker, long seconds) {
		// Read in GMT, a stored midnight gives back the same calendar day whatever the device's
		// time zone is.
		Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		date.setTimeInMillis(seconds * 1000);
		picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
	}

	/** The picked day's 00:00 GMT in seconds */
	static long getDate(DatePicker picker) {
		Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// clear zeroes the time fields, so 5 January 1970 gives exactly 345600.
		date.clear();
		date.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
		return date.getTimeInMillis() / 1000;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
