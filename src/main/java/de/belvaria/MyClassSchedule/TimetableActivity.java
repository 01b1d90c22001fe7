/*
 * Entry screen of the app. At creation it applies the stored theme and language, and starts a
 * billing check when the use_iap resource is on. Its menu opens the other screens. Its static
 * helpers are shared by all screens: one cached database for the process, opening the course,
 * holiday and task editors with the request codes their callers expect, the first day of the week,
 * and the trial and upgrade checks.
 */
package de.belvaria.MyClassSchedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.billing.iab.util.BillingHelper;

import java.util.Calendar;
import java.util.Locale;

/**
 * Start screen. It checks the purchases once billing is available and holds the app-wide
 * helpers: the database, the first day of the week and the trial and upgrade state.
 */
public class TimetableActivity extends SherlockActivity {
	/**
	 * 14 days in seconds (1,209,600), compared against timestamps in seconds.
	 */
	private static final int TRIAL_SECONDS = 14 * 24 * 60 * 60;
	/**
	 * Shared by every caller of getDatabase and replaced when the application context changes.
	 */
	private static TimetableDatabase database;

	/**
	 * Null when billing is not used or after onDestroy.
	 */
	BillingHelper billingHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The theme must be set before super.onCreate builds any views; "1" selects the dark
		// theme.
		if (Integer.valueOf(prefs.getString("themePreference", "0")) == 1)
			setTheme(R.style.ThemeDark);
		super.onCreate(savedInstanceState);

		// Apply the stored language; an empty one is the system's
		String language = prefs.getString("languagePreference", "");
		if (language.length() > 0) {
			// Both the activity's and the application's resources are updated, so strings loaded
			// through either context use the language. Each update is made on a copy of the
			// current configuration.
			for (Resources resources : new Resources[]{getResources(), getApplicationContext().getResources()}) {
				Configuration config = new Configuration(resources.getConfiguration());
				config.locale = new Locale(language);
				resources.updateConfiguration(config, resources.getDisplayMetrics());
			}
		}

		// Bring the upgrade state in line with the purchases, but only if IAP is used at all
		if (getResources().getBoolean(R.bool.use_iap)) {
			billingHelper = new BillingHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
			billingHelper.startSetup(new TimetableBillingSetupListener(this));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (billingHelper != null)
			billingHelper.dispose();
		billingHelper = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.timetable_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.eventsButton)
			startActivity(new Intent(this, EventList.class));
		else if (item.getItemId() == R.id.coursesButton)
			startActivity(new Intent(this, CourseOverview.class));
		else if (item.getItemId() == R.id.holidaysButton)
			startActivity(new Intent(this, HolidayOverview.class));
		else if (item.getItemId() == R.id.preferencesButton)
			startActivity(new Intent(this, Preferences.class));
		else
			return super.onOptionsItemSelected(item);
		return true;
	}

	/** Opens the editor of a course or a holiday */
	static void openEditor(Activity activity, Record record, int requestCode) {
		// Every record that is not a Course opens the holiday editor, so only courses and holidays
		// belong here.
		Intent intent = new Intent(activity, record instanceof Course ? ManageCourse.class : EditHoliday.class);
		intent.putExtra("action", "edit");
		intent.putExtra("id", record.id);
		activity.startActivityForResult(intent, requestCode);
	}

	/** Opens the task in its editor */
	static void editTask(Activity activity, Task task) {
		Intent intent = new Intent(activity, EditTask.class);
		intent.putExtra("action", "edit");
		// Tasks are found by uuid rather than id, under the "taskuuid" extra; the result comes
		// back with request code 3.
		intent.putExtra("taskuuid", task.uuid);
		activity.startActivityForResult(intent, 3);
	}

	/** Opens the editor of the lesson's course */
	static void showLesson(Activity activity, Lesson lesson) {
		openEditor(activity, getDatabase(activity).getCourseByUuid(lesson.courseUuid), 2);
	}

	/** The one database of the process, on the application context */
	static synchronized TimetableDatabase getDatabase(Context context) {
		Context appContext = context.getApplicationContext();
		// A reference comparison: when a new application context appears, as in a fresh test run,
		// a new database is opened on it.
		if (database == null || database.context != appContext)
			database = new TimetableDatabase(appContext);
		return database;
	}

	/** The first day of the week from the settings, else the calendar's */
	static int getFirstDayOfWeek(Context context, Calendar calendar) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String day = prefs.getString("firstWeekDayPreference", null);
		if (day == null)
			return calendar.getFirstDayOfWeek();
		// The stored text is a Calendar day number, for example "2" for Monday.
		return Integer.valueOf(day);
	}

	/** The trial lasts 14 days from the first start */
	static boolean isTrialActive(Context context) {
		long now = System.currentTimeMillis() / 1000;
		// Active while less than 14 days have passed since the stored first-start timestamp; after
		// exactly 14 days it is over.
		return now - getDatabase(context).getOrCreateCacheTimestamp() < TRIAL_SECONDS;
	}

	static boolean isFullVersion(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A purchase recorded by UpgradeReceiver or a running trial both unlock the full version.
		return prefs.getBoolean("hasPurchasedUpgrade", false) || isTrialActive(context);
	}
}
