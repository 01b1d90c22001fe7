/*
 * Tests the Preferences screen end to end. open starts it, click presses a setting and idles the
 * main looper, and dialog and press answer the dialog a setting opens. Results are read from
 * SharedPreferences, the database, toasts, shadowed system services and the intent the screen
 * started, which startedAction turns into a string. Some tests change shared state, such as ending
 * the trial, switching locale qualifiers or committing values. They then reopen the screen so it
 * reads that state.
 */
package de.belvaria.MyClassSchedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

import de.belvaria.MyClassSchedule.sync.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The settings the screen writes; tests also commit to it directly to simulate a user's
	 * change.
	 */
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
	private final TimetableDatabase db = TimetableActivity.getDatabase(app);

	private static Preferences open() {
		return Screens.start(Preferences.class, new Intent());
	}

	/** Clicks a setting as a person would */
	private static void click(Preferences preferences, String key) {
		preferences.findPreference(key).performClick(preferences.getPreferenceScreen());
		// Idling runs the work the click posted, such as showing a dialog or toast, before the
		// caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Presses a dialog's button or list entry and lets the dialog close */
	private static void press(int button, int item) {
		// The DialogInterface button constants are non-zero, so 0 can mean no button: click list
		// entry item instead.
		if (button != 0)
			dialog().getButton(button).performClick();
		else
			shadowOf(dialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String startedAction(Preferences preferences) {
		Intent started = shadowOf(preferences).getNextStartedActivity();
		// An implicit intent comes back as "action data", and an explicit one as its target class
		// name; getNextStartedActivity takes the intent off the queue, so each start is read only
		// once.
		return started.getAction() != null ? started.getAction() + " " + started.getData() : started.getComponent().getClassName();
	}

	@Test
	public void summariesFollowTheSettingsAndTheVersion() {
		Preferences preferences = open();
		// The ringer summary starts at Vibrate and changes after a commit of "0" without reopening
		// the screen, so the summary follows preference changes.
		assertEquals("The ringer is set to: Vibrate", preferences.findPreference("muteRingerModePreference").getSummary());
		sp.edit().putString("muteRingerModePreference", "0").commit();
		assertEquals("The ringer is set to: Silent", preferences.findPreference("muteRingerModePreference").getSummary());
		assertTrue(preferences.findPreference("syncPreference").isEnabled());
		// In the default locale there is no translate entry; under the "fr" qualifier it exists
		// and opens translate_url with ACTION_VIEW.
		assertNull(preferences.findPreference("translatePreference"));

		TimetableActivityTest.endTrial(app);
		RuntimeEnvironment.setQualifiers("fr");
		preferences = open();
		// After the trial ends, the sync entry is disabled and its summary ends with the
		// full-version notice.
		assertFalse(preferences.findPreference("syncPreference").isEnabled());
		assertTrue(preferences.findPreference("syncPreference").getSummary().toString().endsWith("Sync needs the full version."));
		click(preferences, "translatePreference");
		assertEquals(Intent.ACTION_VIEW + " " + app.getString(R.string.translate_url), startedAction(preferences));
	}

	@Test
	public void visibleDaysAreStoredButNeedOneDay() {
		Preferences preferences = open();
		click(preferences, "visibleDaysPreference");
		// Every entry except index 1 is toggled. The saved value is then the single day "2", and a
		// lesson set on Monday and Sunday comes back only for Monday.
		for (int day = 0; day < 7; day++)
			if (day != 1)
				shadowOf(dialog()).clickOnItem(day);
		press(DialogInterface.BUTTON_POSITIVE, 0);
		assertEquals("2", sp.getString("visibleDaysPreference", null));
		db.addCourse();
		ContentValues lesson = new ContentValues();
		lesson.put("monday", true);
		lesson.put("sunday", true);
		lesson.put("start_date", 0);
		lesson.put("end_date", 0);
		db.addHour(db.getAllCourses()[0].uuid, lesson);
		Lesson[] week = db.getHoursForWeek(TimetableTest.day(1, 5), app);
		assertEquals(1, week.length);
		assertEquals(Calendar.MONDAY, week[0].weekday);

		// Unchecking the last remaining day is refused: the value stays "2" and error_no_day is
		// shown.
		click(preferences, "visibleDaysPreference");
		shadowOf(dialog()).clickOnItem(1);
		press(DialogInterface.BUTTON_POSITIVE, 0);
		assertEquals("2", sp.getString("visibleDaysPreference", null));
		assertEquals(app.getString(R.string.error_no_day), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mutePhoneSwitchesTheRingerDuringALesson() {
		Calendar now = Calendar.getInstance();
		// Minutes since midnight now. The lesson runs from here for 30 minutes, capped at 1440;
		// for example, at 13:50 minute is 830 and end is 860.
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		db.addCourse();
		ContentValues values = new ContentValues();
		// WeekdayColumns maps today's Calendar weekday to its lesson column, so the lesson falls
		// on today.
		values.put(WeekdayColumns.getColumnName(now.get(Calendar.DAY_OF_WEEK)), true);
		values.put("from_time", minute);
		int end = Math.min(minute + 30, 24 * 60);
		values.put("to_time", end);
		values.put("start_date", EventLoader.today().getTimeInMillis() / 1000);
		values.put("end_date", 0);
		long lesson = db.addHour(db.getAllCourses()[0].uuid, values);
		AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
		AlarmManager alarms = (AlarmManager) app.getSystemService(AlarmManager.class);

		Preferences preferences = open();
		click(preferences, "mutePhonePreference");
		// Turning the setting on during a lesson sets the ringer to vibrate at once and schedules
		// an alarm for the lesson's end.
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		// Calendar is lenient, so setting the hour to 0 and the minute to end rolls forward: 860
		// gives 14:20 today, and 1440 gives the next midnight.
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, end);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		assertEquals(now.getTimeInMillis(), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

		// The lesson is over when the alarm goes off
		db.deleteHour(lesson);
		// With no lesson running when the receiver fires, it sets the ringer back to normal.
		app.sendBroadcast(new Intent(app, MutePhoneReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

		// Turning the setting off sets the ringer to normal even though it was silent, and cancels
		// the pending alarm.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		click(preferences, "mutePhonePreference");
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void backupCopiesTheDatabase() {
		db.addCourse();
		Preferences preferences = open();
		click(preferences, "backupPreference");
		// The backup is written as TimetableDatabase.backup in the app's external files directory,
		// and the toast names that path.
		File backup = new File(app.getExternalFilesDir(null), "TimetableDatabase.backup");
		assertEquals(app.getString(R.string.backup_done, backup.getPath()), ShadowToast.getTextOfLatestToast());
		// Opening the copy as its own read-only SQLite file shows it holds the course added
		// earlier.
		SQLiteDatabase copy = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(1, copy.rawQuery("SELECT _id FROM courses", null).getCount());
		copy.close();
	}

	@Test
	public void syncSignsInSoThatChangesRequestASync() {
		Preferences preferences = open();
		// Sync first opens RegisterActivity to sign in; starting that screen creates exactly one
		// account of the app's type.
		click(preferences, "syncPreference");
		assertEquals(RegisterActivity.class.getName(), startedAction(preferences));
		Screens.start(RegisterActivity.class, new Intent());
		assertEquals(1, AccountManager.get(app).getAccountsByType(RegisterActivity.getAccountType(app)).length);

		// Deleting a course uuid that matches nothing still counts as a change and leads to a sync
		// request for that account under the app's authority.
		db.deleteCourse("none");
		assertTrue(ShadowContentResolver.getStatus(
			AccountManager.get(app).getAccounts()[0], RegisterActivity.getAuthority(app)).syncRequests > 0);
	}

	@Test
	public void infoEntries() {
		Preferences preferences = open();
		click(preferences, "contactPreference");
		// Contact opens SENDTO with a mailto for contact_address; changelog and credits open
		// dialogs whose text is the matching string resource.
		assertEquals(Intent.ACTION_SENDTO + " mailto:" + app.getString(R.string.contact_address), startedAction(preferences));
		click(preferences, "changelogPreference");
		assertEquals("Changelog (version 1.0)", shadowOf(dialog()).getTitle());
		assertEquals(app.getString(R.string.changelog_text), shadowOf(dialog()).getMessage());
		click(preferences, "creditsPreference");
		assertEquals(app.getString(R.string.credits_text), shadowOf(dialog()).getMessage());
	}

	@Test
	public void languageAndThemeApplyToTheRestartedScreens() {
		Preferences preferences = open();
		Preference language = preferences.findPreference("languagePreference");
		// Calling the change listener directly skips the preference's own saving, so the test
		// commits the value itself before starting a new TimetableActivity. The listener returns
		// true, starts TimetableActivity and finishes Preferences, which restarts the app in the
		// new language.
		assertTrue(language.getOnPreferenceChangeListener().onPreferenceChange(language, "de"));
		assertEquals(TimetableActivity.class.getName(), startedAction(preferences));
		assertTrue(preferences.isFinishing());
		sp.edit().putString("languagePreference", "de").commit();
		assertEquals(Locale.GERMAN.getLanguage(),
			Screens.start(TimetableActivity.class, new Intent()).getResources().getConfiguration().locale.getLanguage());

		preferences = open();
		Preference theme = preferences.findPreference("themePreference");
		// Theme value "1" is applied as R.style.ThemeDark on the restarted screen.
		assertTrue(theme.getOnPreferenceChangeListener().onPreferenceChange(theme, "1"));
		assertEquals(TimetableActivity.class.getName(), startedAction(preferences));
		sp.edit().putString("themePreference", "1").commit();
		assertEquals(R.style.ThemeDark, (int) shadowOf(Screens.start(TimetableActivity.class, new Intent())).callGetThemeResId());
	}

	@Test
	public void firstDayOfWeekWeekNumberAndZoom() {
		Preferences preferences = open();
		click(preferences, "firstWeekDayPreference");
		// press(0, 1) picks entry 1; after that even a US calendar, which starts on Sunday, gives
		// Monday as the first day.
		press(0, 1);
		assertEquals(Calendar.MONDAY, TimetableActivity.getFirstDayOfWeek(app, Calendar.getInstance(Locale.US)));

		click(preferences, "weekNumberPreference");
		// The toast's week number is counted with Monday as the first day, matching the choice
		// above.
		Calendar today = Calendar.getInstance();
		today.setFirstDayOfWeek(Calendar.MONDAY);
		assertEquals("This is week " + today.get(Calendar.WEEK_OF_YEAR) + ".", ShadowToast.getTextOfLatestToast());

		click(preferences, "zoomPreference");
		((SeekBar) shadowOf(dialog()).getView()).setProgress(100);
		// The bar is set to 100, yet 150 is saved, so the stored zoom is not the bar's raw
		// position.
		press(DialogInterface.BUTTON_POSITIVE, 0);
		assertEquals(150, sp.getInt("zoomPreference", 0));
	}

	@Test
	public void upgradeIsOfferedInTheTrialAndThePurchaseFails() {
		Preferences preferences = open();
		// During the trial the upgrade entry shows its price summary; clicking it fails here with
		// purchase_failed.
		assertEquals("No ads and sync, for ~1.99$", preferences.findPreference("billingPreference").getSummary());
		click(preferences, "billingPreference");
		assertEquals(app.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());

		TimetableActivityTest.endTrial(app);
		// Once the trial has ended and the purchase flag is set, the upgrade entry is removed from
		// the screen.
		sp.edit().putBoolean("hasPurchasedUpgrade", true).commit();
		assertNull(open().findPreference("billingPreference"));
	}
}
