/*
 * On the timetable screen, starts an inventory query with a null SKU list once setup passes the
 * a() check. TimetableInventoryListener then checks the result against the stored upgrade state.
 */
package de.belvaria.MyClassSchedule;

/** Setup listener that queries the purchases once billing is available */
final class TimetableBillingSetupListener implements com.a.a.a.l {
	final TimetableActivity activity;

	TimetableBillingSetupListener(TimetableActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(com.a.a.a.n result) {
		if (!result.a() || activity.billingHelper == null) {
			return;
		}

		activity.billingHelper.a(
				null, new TimetableInventoryListener(this));
	}
}
