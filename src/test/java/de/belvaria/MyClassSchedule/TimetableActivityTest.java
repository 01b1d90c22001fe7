/*
 * Checks the main screen under Robolectric: each menu button starts its screen, and the full
 * version follows a trial and the billing purchases. endTrial ages the stored first-start time so
 * a test can see the app after its trial. The purchase tests then build the activity and idle the
 * main looper so that work queued during setup has run before they read the stored flag.
 * g.purchases is static and outlives a single test, so clearPurchases empties it after every test.
 */
package de.belvaria.MyClassSchedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.a.a.a.g;
import com.a.a.a.p;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimetableActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Moves the first start 15 days back, past the trial */
	static void endTrial(Application app) {
		TimetableDatabase db = TimetableActivity.getDatabase(app);
		// The UPDATE below changes only rows that already exist, so a timestamp row must be in the
		// cache table first.
		db.getOrCreateCacheTimestamp();
		// 15 * 86400 is 1,296,000 seconds, which is 15 days only if the stored values are seconds;
		// every row of cache is shifted back by that much.
		db.getWritableDatabase().execSQL("UPDATE cache SET value = value - 15 * 86400");
	}

	private boolean hasPurchasedUpgrade() {
		return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("hasPurchasedUpgrade", false);
	}

	@After
	public void clearPurchases() {
		g.purchases.clear();
	}

	@Test
	public void menuOpensTheScreens() {
		TimetableActivity activity = Robolectric.buildActivity(TimetableActivity.class).setup().get();
		// items[i] must match screens[i], because the loop checks each button against the screen
		// at the same index.
		int[] items = {R.id.eventsButton, R.id.coursesButton, R.id.holidaysButton, R.id.preferencesButton};
		Class<?>[] screens = {EventList.class, CourseOverview.class, HolidayOverview.class, Preferences.class};
		for (int i = 0; i < items.length; i++) {
			Screens.menu(activity, items[i]);
			// getNextStartedActivity takes the oldest intent off the started list, so each pass
			// sees the one its button just started.
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void trialMakesAFreshInstallTheFullVersionForFourteenDays() {
		assertTrue(TimetableActivity.isTrialActive(app));
		assertTrue(TimetableActivity.isFullVersion(app));

		endTrial(app);
		// A value 15 days old is past the trial, so without a purchase the full version is off
		// too.
		assertFalse(TimetableActivity.isTrialActive(app));
		assertFalse(TimetableActivity.isFullVersion(app));
	}

	@Test
	public void startStoresAPurchaseFoundInTheInventory() {
		endTrial(app);
		// g.a copies this map unchanged into the inventory it hands its listener, so the purchase
		// is found under its sku.
		g.purchases.put("upgrade_to_paid", new p("upgrade_to_paid"));

		Robolectric.buildActivity(TimetableActivity.class).setup();
		// Runs the tasks posted to the main looper during setup before the preference is read.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(hasPurchasedUpgrade());
		assertTrue(TimetableActivity.isFullVersion(app));
	}

	@Test
	public void startDropsAStoredUpgradeTheInventoryDoesNotHold() {
		endTrial(app);
		// commit writes synchronously, so the flag is stored before the activity starts.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("hasPurchasedUpgrade", true).commit();

		Robolectric.buildActivity(TimetableActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(hasPurchasedUpgrade());
		assertFalse(TimetableActivity.isFullVersion(app));
	}
}
