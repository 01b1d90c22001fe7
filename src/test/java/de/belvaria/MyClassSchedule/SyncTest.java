/*
 * Shows that changes made in one TimetableDatabase reach a second one. setUp opens the app
 * database as the source and a second database as the target. sync takes source.getChangesSince,
 * passes each item through JSON text with Gson, and hands the list to target.applySync, returning
 * the counts it gathered. Tests first copy everything with an initial sync from time 0, then
 * change the source and sync again from a later time.
 */
package de.belvaria.MyClassSchedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.SyncStats;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;

import de.belvaria.sync.api.model.SyncData;
import de.belvaria.sync.api.model.SyncItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Changes of one database reach a second one through the sync server's JSON */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final JsonFactory json = GsonFactory.getDefaultInstance();
	private TimetableDatabase source;
	private TimetableDatabase target;

	@Before
	public void setUp() {
		source = TimetableActivity.getDatabase(app);
		// The second device: the same database under another file
		target = new TimetableDatabase(new ContextWrapper(app) {
			@Override
			public File getDatabasePath(String name) {
				return super.getDatabasePath("SyncTarget");
			}
		});
	}

	/** Everything changed in source since the time, through JSON, into target */
	private SyncStats sync(long since, boolean initial) throws Exception {
		List<SyncItem> received = new ArrayList<SyncItem>();
		for (SyncItem item : source.getChangesSince(since))
			received.add(json.fromString(json.toString(item), SyncItem.class));
		SyncStats stats = new SyncStats();
		target.applySync(received, initial, stats);
		return stats;
	}

	@Test
	public void insertsUpdatesAndDeletionsArrive() throws Exception {
		ContentValues values = new ContentValues();
		values.put("name", "Maths");
		values.put("color", 42);
		Course course = source.getCourse(source.addCourse(values));
		values = new ContentValues();
		values.put("room", "R1");
		values.put("monday", true);
		values.put("from_time", 480);
		source.addHour(course.uuid, values);
		values = new ContentValues();
		values.put("text", "Homework");
		source.addTask(course.uuid, values);

		SyncStats stats = sync(0, true);
		// The course, the hour and the task each count as one insert, and the course's color of 42
		// arrives unchanged.
		assertEquals(3, stats.numInserts);
		Lesson lesson = new Lesson(target.getHourCursor(course.uuid));
		assertEquals("R1", lesson.room);
		assertEquals(480, lesson.fromTime);
		assertEquals(true, lesson.monday);
		assertEquals(42, target.getCourseByUuid(course.uuid).color);

		// One second before now, so changes made in the same second still count as later than
		// since.
		long since = System.currentTimeMillis() / 1000 - 1;
		course.name = "Algebra";
		source.updateCourse(course);
		lesson.room = null;
		source.updateHour(lesson);
		// Column 1 of the target's task cursor is used as the task's uuid, which is the same in
		// both databases after the first sync.
		source.deleteTaskByUuid(target.getTaskCursor(course.uuid).getString(1));

		stats = sync(since, false);
		// The renamed course and the hour with its room cleared are two updates, and the deleted
		// task is one delete; the cleared room arrives as null.
		assertEquals(2, stats.numUpdates);
		assertEquals(1, stats.numDeletes);
		assertEquals("Algebra", target.getCourseByUuid(course.uuid).name);
		assertNull(new Lesson(target.getHourCursor(course.uuid)).room);
		assertEquals(0, target.getTaskCursor(course.uuid).getCount());
	}

	@Test
	public void aMalformedItemLeavesTheTargetAsItWas() throws Exception {
		ContentValues values = new ContentValues();
		values.put("name", "Maths");
		source.addCourse(values);
		sync(0, true);

		SyncData data = new SyncData();
		// A courses item carrying only a uuid is malformed, so applySync must throw SyncException.
		data.set("uuid", "x");
		SyncItem broken = new SyncItem().setTable("courses").setData(data);
		List<SyncItem> changes = new ArrayList<SyncItem>();
		changes.add(broken);
		try {
			target.applySync(changes, true, new SyncStats());
			fail("no SyncException");
		} catch (SyncException expected) {
		}
		// Even with initial set, the failure leaves the course synced earlier in place.
		assertEquals(1, target.countCourses());
	}
}
