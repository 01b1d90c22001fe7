/*
 * Shows the stored courses in a list backed by a database cursor, with the average grade of all
 * graded courses shown below it. onCreate applies the theme preference, then sets up click
 * handling, the long-press menu, the add button and the first cursor. Creating, editing or
 * deleting a course each replaces the adapter's cursor by the same steps: stop managing the old
 * one, close it, then query, manage and hand over a new one. Request code 1 marks a create started
 * by onAdd and 2 an edit started through TimetableActivity.openEditor. Only a result code of 1
 * triggers a reload.
 */
package de.belvaria.MyClassSchedule;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;

import java.text.DecimalFormat;

public class CourseOverview extends SherlockActivity {
	/**
	 * The create, edit and delete paths all swap this adapter's cursor. updateSummary reads it to
	 * test for an empty list, so it must be assigned before that call.
	 */
	private SimpleCursorAdapter adapter;
	
	@Override
	public void onCreate(Bundle state) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Set theme according to preferences
		if(Integer.valueOf(prefs.getString("themePreference", "0")) == 1)
			setTheme(R.style.ThemeDark);
		
		// The theme is chosen above, before super.onCreate and setContentView, so the inflated
		// views are built with it.
		super.onCreate(state);
		//Filling layout
		setContentView(R.layout.overview);
		
		// Set up action bar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		//Set up list
		ListManager listView = (ListManager) findViewById(R.id.course_list);
		listView.setOnItemClickListener(new CourseItemClickListener(this));
		registerForContextMenu(listView);
		
		//Set up listAdapter
		Cursor cursor = TimetableActivity.getDatabase(this).getCourseCursor();
		// The activity now handles this cursor across its lifecycle. A replacement must first be
		// released with stopManagingCursor before it is closed, as each reload path below does.
		startManagingCursor(cursor);
		// Each row binds the cursor's "name" column to the courseName view of course_list_item.
		adapter = new CourseCursorAdapter(this, R.layout.course_list_item, 
				cursor, new String[]{"name"}, new int[]{R.id.courseName});
		listView.setAdapter(adapter);
		
		//Set up add button
		OnClickListener addListener = new AddCourseClickListener(this);
		listView.addButton.setOnClickListener(addListener);
		
		// This runs after setAdapter because updateSummary calls adapter.isEmpty().
		updateSummary();
	}
	
	/**
	 * Starts ManageCourse with action "create" under request code 1, so its result lands in case 1
	 * of onActivityResult.
	 */
	public void onAdd() {
		Intent intent = new Intent(this, ManageCourse.class);
		
		Bundle b = new Bundle();
		b.putString("action", "create");
		intent.putExtras(b);
		
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Request code 2 routes the editor's result to case 2 of onActivityResult.
	 */
	public void editCourse(Course record) {
		TimetableActivity.openEditor(this, record, 2);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, or any result code other than 1, leaves the list unchanged.
		switch(requestCode) {
			case 1:
				// Create course
				if(resultCode == 1) {
					// The old cursor is unmanaged before it is closed, so the activity no longer
					// tracks a closed cursor. The fresh query then picks up the new course.
					Cursor oldCursor = adapter.getCursor();
					stopManagingCursor(oldCursor);
					oldCursor.close();
				
					Cursor c = TimetableActivity.getDatabase(this).getCourseCursor();
					startManagingCursor(c);
					adapter.changeCursor(c);
					
					updateSummary();
				}
				break;
			case 2:
				// Edit course
				if(resultCode == 1) {
					// This is the same cursor swap as case 1.
					Cursor oldCursor = adapter.getCursor();
					stopManagingCursor(oldCursor);
					oldCursor.close();
					
					Cursor c = TimetableActivity.getDatabase(this).getCourseCursor();
					startManagingCursor(c);
					adapter.changeCursor(c);
				}
				break;
		}
	}
	
	/**
	 * Rebuilds the add-button hint and the grade summary from the current data. Resetting the text
	 * first stops the "no course" notice from stacking up across repeated calls. With zero courses
	 * the hint becomes two lines: the notice, then the add request.
	 */
	private void updateSummary() {
		// Update add button text
		TextView add_text = (TextView) findViewById(R.id.addButtonText);
		add_text.setText(R.string.request_add_course);
		
		if(adapter.isEmpty())
			add_text.setText(getString(R.string.info_no_course) + "\n" + add_text.getText());
		
		// Update grade summary
		float average = 0f;
		// Only courses with a grade above zero are counted. For example, grades 2.0, 0 and 3.0
		// give a sum of 5.0 and a count of 2, which is shown as "2.50".
		int counter = 0;
		for(Course rec: TimetableActivity.getDatabase(this).getAllCourses()) {
			float grade = ManageCourse.getCourseGrade(this, rec.id);
			
			if(grade > 0) {
				average += grade;
				counter++;
			}
		}
		
		// The pattern "#0.00" always prints at least one integer digit and exactly two decimals.
		// If no course has a positive grade, the whole summary block is hidden.
		if(counter > 0 && average > 0) {
			DecimalFormat df = new DecimalFormat("#0.00");
			((TextView) findViewById(R.id.averageGrade)).setText(df.format(average/counter));
			
			findViewById(R.id.gradeSummaryLayout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.gradeSummaryLayout).setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenuInfo contextMenuInfo) {
		// Check which view was long-clicked.
		switch(view.getId()) {
			case R.id.course_list:
				// Get selected item from adapter.
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
				// A cursor adapter returns its cursor moved to the pressed row, so Course is read
				// from that row. Only Cursor items get a menu.
				Object obj = ((ListManager) view).getItemAtPosition(info.position);
				if(obj instanceof Cursor) {
					Cursor cursor = (Cursor) obj;
					Course record = new Course(cursor);
					
					// Create ContextMenu
					contextMenu.setHeaderTitle(record.name);
					// Item id 1 is the delete action that onContextItemSelected matches.
					contextMenu.add(0, 1, 1, getString(R.string.delete));
				}
				break;
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		// Look up selected item in adapter.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
		// The menu info carries only the row position, so the row is fetched again from the list.
		ListManager listView = (ListManager) findViewById(R.id.course_list);
		Object obj = listView.getItemAtPosition(info.position);
		
		if(obj instanceof Cursor) {
			// If the selected item is a Cursor, it means that it's a course item
			Cursor cursor = (Cursor) obj;
			Course record = new Course(cursor);
			
			switch(menuItem.getItemId()) {
				case 1:
					// Issue deletion call.
					TimetableActivity.getDatabase(this).deleteCourse(record.uuid);
					
					// Update adapter.
					Cursor oldCursor = adapter.getCursor();
					stopManagingCursor(oldCursor);
					oldCursor.close();

					Cursor c = TimetableActivity.getDatabase(this).getCourseCursor();
					startManagingCursor(c);
					adapter.changeCursor(c);
					
					// After deleting and reloading, the average is recomputed. A COURSE_MODIFIED
					// broadcast then tells any registered receivers that the course set changed.
					updateSummary();
					
					// Notify data changed.
					sendBroadcast(new Intent("de.belvaria.MyClassSchedule.COURSE_MODIFIED"));
					
					return true;
			}
		}
		
		// Items other than delete fall through to the default handling.
		return super.onContextItemSelected(menuItem);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// In the dark theme, the add icon is swapped for its dark variant.
		getSupportMenuInflater().inflate(R.menu.course_overview_menu, menu);
		
		// Set icon by theme
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if(Integer.valueOf(prefs.getString("themePreference", "0")) == 1)
			menu.findItem(R.id.addButton).setIcon(R.drawable.ic_menu_add_dark);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// The home item is the up arrow enabled in onCreate, and it closes this screen.
		boolean returnValue = true;
		
		if(item.getItemId() == android.R.id.home)
			finish();
		else if(item.getItemId() == R.id.addButton)
			onAdd();
		else
			returnValue = super.onOptionsItemSelected(item);
		
		return returnValue;
	}
	
	
}
