/*
 * Derives the account type and sync authority from the package name, so any sync configuration
 * must use the same strings. The screen creates the account with no password and no user data. It
 * marks the authority syncable before turning on automatic sync, confirms with a toast and closes
 * at once.
 */
package de.belvaria.MyClassSchedule.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import de.belvaria.MyClassSchedule.R;

/**
 * Stand-in for the sign-in to the sync service: it adds a local account of the app's type, turns
 * automatic sync on for the app's authority, says so and finishes. It talks to no server.
 */
public class RegisterActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Account account = new Account(getString(R.string.app_name), getAccountType(this));
		// When the account already exists this returns false, and the steps below still run.
		AccountManager.get(this).addAccountExplicitly(account, null, null);
		ContentResolver.setIsSyncable(account, getAuthority(this), 1);
		ContentResolver.setSyncAutomatically(account, getAuthority(this), true);

		Toast.makeText(this, R.string.sync_account_added, Toast.LENGTH_LONG).show();
		finish();
	}

	public static String getAccountType(Context context) {
		return context.getPackageName();
	}

	public static String getAuthority(Context context) {
		return context.getPackageName() + ".sync";
	}
}
