/*
 * A row of the teachers table with text contact fields. Each field is read from the cursor by
 * column name and written back under the same name. Lessons refer to a teacher through its uuid.
 */
package de.belvaria.MyClassSchedule;

import android.content.ContentValues;
import android.database.Cursor;

/** A row of the teachers table */
public final class Teacher extends Record {
	public String name;
	public String office;
	public String officeHours;
	public String phone;
	public String mail;
	public String website;

	public Teacher(final Cursor cursor) {
		super(cursor);
		name = getString(cursor, "name");
		office = getString(cursor, "office");
		officeHours = getString(cursor, "office_hours");
		phone = getString(cursor, "phone");
		mail = getString(cursor, "mail");
		website = getString(cursor, "website");
	}

	@Override
	public ContentValues toContentValues() {
		final ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("office", office);
		values.put("office_hours", officeHours);
		values.put("phone", phone);
		values.put("mail", mail);
		values.put("website", website);
		return values;
	}
}
