/*
 * Forwards a click on the holiday list's add button to the holiday overview's onAdd, which decides
 * what adding does.
 */
package de.belvaria.MyClassSchedule;

import android.view.View;

/** For clicks on the add button of the holiday list */
final class AddHolidayClickListener implements View.OnClickListener {
	final HolidayOverview overview;

	AddHolidayClickListener(HolidayOverview overview) {
		this.overview = overview;
	}

	@Override
	public void onClick(View view) {
		overview.onAdd();
	}
}
