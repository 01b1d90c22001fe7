package de.belvaria.MyClassSchedule;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Creates a holiday (action "create") or edits the holiday with the extra "id" (action "edit").
 * The first day is stored as its 00:00 GMT in seconds, the last day as its 00:00 GMT + 86399.
 * Saving returns result 1.
 */
public class EditHoliday extends SherlockActivity {
	private Holiday holiday;

	@Override
	public void onCreate(Bundle state) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (Integer.valueOf(prefs.getString("themePreference", "0")) == 1)
			setTheme(R.style.ThemeDark);
		super.onCreate(state);
		setContentView(R.layout.edit_holiday);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle extras = getIntent().getExtras();
		if ("edit".equals(extras.getString("action"))) {
			holiday = TimetableActivity.getDatabase(this).getHoliday(extras.getLong("id"));
			((EditText) findViewById(R.id.nameEdit)).setText(holiday.name);
			setDate((DatePicker) findViewById(R.id.startDatePicker), holiday.startDate);
			setDate((DatePicker) findViewById(R.id.endDatePicker), holiday.endDate);
			((CheckBox) findViewById(R.id.shiftCheckBox)).setChecked(holiday.shift);
		}
	}

	/** Shows the day of a date stored as 00:00 GMT in seconds */
	static void setDate(DatePicker picker, long seconds) {
		Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		date.setTimeInMillis(seconds * 1000);
		picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
	}

	/** The picked day's 00:00 GMT in seconds */
	static long getDate(DatePicker picker) {
		Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		date.clear();
		date.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
		return date.getTimeInMillis() / 1000;
	}

	/** Save button: a holiday needs a name */
	public void onSave(View view) {
		String name = ((EditText) findViewById(R.id.nameEdit)).getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(this, R.string.error_no_name, Toast.LENGTH_SHORT).show();
			return;
		}

		TimetableDatabase db = TimetableActivity.getDatabase(this);
		boolean shift = ((CheckBox) findViewById(R.id.shiftCheckBox)).isChecked();
		if (holiday == null) {
			ContentValues data = new ContentValues();
			data.put("name", name);
			data.put("start_date", getDate((DatePicker) findViewById(R.id.startDatePicker)));
			data.put("end_date", getDate((DatePicker) findViewById(R.id.endDatePicker)) + 86399);
			data.put("shift", shift);
			db.addHoliday(data);
		} else {
			holiday.name = name;
			holiday.startDate = getDate((DatePicker) findViewById(R.id.startDatePicker));
			holiday.endDate = getDate((DatePicker) findViewById(R.id.endDatePicker)) + 86399;
			holiday.shift = shift;
			db.updateHoliday(holiday);
		}
		setResult(1);
		finish();
	}

	static void deleteHoliday(Context context, long id) {
		TimetableActivity.getDatabase(context).deleteHoliday(id);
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
