/*
 * Builds the settings screen from an XML resource and attaches click or change listeners to its
 * entries. If the full version is not unlocked, or a trial is running, it sets up in-app billing
 * for the upgrade entry; otherwise it removes the upgrade category. Sync is enabled only for the
 * full version. The activity registers itself on the default SharedPreferences to keep the
 * ringer-mode summary current. onDestroy undoes that registration and disposes of the billing
 * helper, whose activity results are routed through onActivityResult.
 */
package de.belvaria.MyClassSchedule;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.billing.iab.util.BillingHelper;

import java.util.Arrays;

public class Preferences extends SherlockPreferenceActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener {

	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Must run before any findPreference call below, or those lookups find nothing to return.
		addPreferencesFromResource(R.xml.preferences);
		
		/**
		 * Add-free upgrade preferences
		 * The upgrade summary is set from here, not from the xml.
		 */
		
		billingCategory = findPreference("billingPreferenceCategory");
		// The summary is built here from a resource template with a fixed price string filled in.
		findPreference("billingPreference").setOnPreferenceClickListener(new UpgradePreferenceClickListener(this));
		findPreference("billingPreference").setSummary(
			String.format(getString(R.string.purchase_preference_summary), "~1.99$"));
		
		// Remove purchase preferences for full version.
		// But, if the trial is still active, the setting should continue to be shown.
		if (!TimetableActivity.isFullVersion(this) || TimetableActivity.isTrialActive(this)) {
			// Obtain billing helper object, but only if IAP should be used at all
			if (getResources().getBoolean(R.bool.use_iap)) {
				// The use_iap resource can turn billing off. billingHelper then stays null, and
				// both onActivityResult and onDestroy check for that.
				billingHelper = new BillingHelper(this,
						"YOUR_BASE64_ENCODED_PUBLIC_KEY");
							BillingSetupListener billingSetupListener = new BillingSetupListener(this);
			    // Setup finishes through the listener, which is given this activity.
			    billingHelper.startSetup(billingSetupListener);
			}
		} else {
			// Full version with no running trial: the whole upgrade category is removed from the
			// screen.
			getPreferenceScreen().removePreference(billingCategory);
		}
		
		/**
		 * Set listeners for some data-related preferences
		 */
		WeekdayCheckboxListPreference visibleDaysPreference =
			(WeekdayCheckboxListPreference) findPreference("visibleDaysPreference");
		// Each listener is given this activity so it can act on the screen and its context.
		visibleDaysPreference.setOnPreferenceChangeListener(new VisibleDaysChangeListener(this));
		
		CheckBoxPreference mutePhonePreference = (CheckBoxPreference) findPreference("mutePhonePreference");
		mutePhonePreference.setOnPreferenceClickListener(new MutePhoneClickListener(this));
		
		Preference backupPreference = findPreference("backupPreference");
		backupPreference.setOnPreferenceClickListener(new BackupClickListener(this));
		
		/**
		 * Set up sync preference
		 */
		Preference syncPreference = findPreference("syncPreference");
		// With the full version the entry is enabled. Otherwise it keeps the enabled state from
		// the XML and gets an extra summary line, but the click listener below is attached either
		// way.
		if (TimetableActivity.isFullVersion(this))
			syncPreference.setEnabled(true);
		else
			syncPreference.setSummary(getString(R.string.sync_preference_summary) + '\n'
			+ getString(R.string.sync_preference_summary_addition_free));
		syncPreference.setOnPreferenceClickListener(new SyncClickListener(this));
		
		/** 
		 * Info preferences
		 */
		Preference contactPreference = findPreference("contactPreference");
		contactPreference.setOnPreferenceClickListener(new ContactClickListener(this));
		
		Preference changelogPreference = findPreference("changelogPreference");
		// If the package lookup fails, the title keeps its text from the XML.
		try {
			// Add version name to changelog preference.
			changelogPreference.setTitle(String.format(getString(R.string.changelog_preference_title),
				getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
		} catch (PackageManager.NameNotFoundException e) {}
		changelogPreference.setOnPreferenceClickListener(new ChangelogClickListener(this));
		
		Preference creditsPreference = findPreference("creditsPreference");
		creditsPreference.setOnPreferenceClickListener(new CreditsClickListener(this));

		Preference translatePreference = findPreference("translatePreference");
		final Configuration systemConfig = getBaseContext().getResources().getConfiguration();
		String language = systemConfig.locale.getLanguage();
		// Example: a system language of "de" is in supportedLanguages, so the translate entry is
		// removed. A language of "fr" is not, so the entry stays and gets a click listener.
		if (Arrays.asList(supportedLanguages).contains(language)) {
			// Remove translate preference if the translation is already complete.
			PreferenceCategory infoCategory = (PreferenceCategory) findPreference("infoPreferenceCategory");
			infoCategory.removePreference(translatePreference);
		} else {
			translatePreference.setOnPreferenceClickListener(new TranslateClickListener(this));
		}
		
		/**
		 * Set listeners for interface and miscellaneous preferences
		 */
		Preference languagePreference = findPreference("languagePreference");
		languagePreference.setOnPreferenceChangeListener(new LanguageChangeListener(this));
		
		// Fill the localized first day of week preferences
		ListPreference firstWeekdayPreference = (ListPreference) findPreference("firstWeekDayPreference");
		// Names and values are filled at runtime so the choices follow the current locale.
		firstWeekdayPreference.setEntries(WeekdayColumns.getWeekdayNames(this));
		firstWeekdayPreference.setEntryValues(WeekdayColumns.getWeekdayValues(this));
		
		Preference themePreference = findPreference("themePreference");
		themePreference.setOnPreferenceChangeListener(new ThemeChangeListener(this));

		Preference weekNumberPreference = findPreference("weekNumberPreference");
		weekNumberPreference.setOnPreferenceClickListener(new WeekNumberClickListener(this));
		
		Preference zoomPreference = findPreference("zoomPreference");
		zoomPreference.setOnPreferenceClickListener(new ZoomClickListener(this));
		
		// Listen for changes of the ringer mode.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Paired with the unregister call in onDestroy; until then every preference change reaches
		// onSharedPreferenceChanged.
		sp.registerOnSharedPreferenceChangeListener(this);
		// Sets the ringer summary once at start, since the listener only reacts to later changes.
		updateMuteRingerSummary();
	}
	
	/**
	 * Add-free upgrade
	 */
	Preference billingCategory;
	/**
	 * Null when billing was not set up, or after onDestroy.
	 */
	BillingHelper billingHelper;
	
	/**
	 * The result goes to super only when a helper exists and does not handle it itself. With no
	 * helper, the result is not passed on.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Pass activity result to billing helper
	    if ((billingHelper != null) && !billingHelper.handleActivityResult(requestCode, resultCode, data))
	        super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration from onCreate so the listener stops being called once the
		// activity is destroyed.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		if (billingHelper != null)
			billingHelper.dispose();
	    // Cleared after dispose so any later null checks see that no helper is left.
	    billingHelper = null;
	}
	
	/**
	 * Custom ringer mode summaries
	 */
	private void updateMuteRingerSummary() {
		Preference muteRingerModePreference = findPreference("muteRingerModePreference");
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// An unset preference defaults to "1". Mode 1 picks the first option name and any other
		// value picks the second; for example, a stored "2" gives option index 1.
		int mode = Integer.valueOf(sp.getString("muteRingerModePreference", "1")).intValue();
		String ringerModeName;
		if (mode == 1)
			ringerModeName = (getResources().getStringArray(R.array.ringermode_preference_options))[0];
		else
			ringerModeName = (getResources().getStringArray(R.array.ringermode_preference_options))[1];
		
		muteRingerModePreference.setSummary(String.format(
			getString(R.string.ringermode_preference_summary),
			ringerModeName));
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		// Only the ringer-mode key refreshes the summary; all other keys are ignored here.
		if (key.equals("muteRingerModePreference")) {
			updateMuteRingerSummary();
		}
	}
	
	/**
	 * Localization
	 */
	public static final String[] supportedLanguages = {
		"en", "de", "nl", "sl", "sk", "fi", "el", "es", "it", "ar", "zh", "hu", "pl", "sv", "hr", "iw", "lv", "ru", "sr", "uk", "lb"
	};
	
	/**
	 * Overriding standard behaviour
	 */
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
	    // The home button closes the settings screen; all other items go to the default handling.
	    if (item.getItemId() == android.R.id.home) {
	    	finish();
	    	return true;
	    } else {
	    	return super.onOptionsItemSelected(item);
	    }
	}
}
