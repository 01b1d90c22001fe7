/*
 * Builds TimetableActivity through its full setup, fills a new RoboMenu through
 * onCreateOptionsMenu, and prints the action bar title and every menu item's title without
 * asserting anything.
 */
package de.belvaria.MyClassSchedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * Starts the app as Android does, through its launcher activity, and prints what the screen
 * shows. Not part of the test suite: run it with mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() {
		TimetableActivity activity = Robolectric.buildActivity(TimetableActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		System.out.println("Screen: " + activity.getSupportActionBar().getTitle());
		for (int i = 0; i < menu.size(); i++)
			System.out.println("Menu: " + menu.getItem(i).getTitle());
	}
}
