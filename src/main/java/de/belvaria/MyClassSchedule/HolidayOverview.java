/*
 * Lists the stored holidays through a database cursor and lets the user add, edit or delete them.
 * onCreate picks the theme before super.onCreate, then sets up the list, the cursor adapter, the
 * long-press menu and a themed add button. Editor results with result code 1 and deletions all go
 * through reloadCursor. It swaps in a fresh cursor and refreshes the add-button text. Request code
 * 1 marks a create from onAdd and 2 an edit from editHoliday.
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

public class HolidayOverview extends SherlockActivity {
	/**
	 * reloadCursor and updateAddButtonText both use this adapter, so it must be set before either
	 * runs.
	 */
	private SimpleCursorAdapter adapter;
	
	@Override
	public void onCreate(Bundle state) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Set theme according to preferences
		if(Integer.valueOf(prefs.getString("themePreference", "0")) == 1)
			setTheme(R.style.ThemeDark);
		
		// The theme is set above, before this call, so the layout inflated next uses it.
		super.onCreate(state);
		setContentView(R.layout.holiday_overview);
		
		// Set up action bar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		//Set up list
		ListManager listView = (ListManager) findViewById(R.id.holiday_list);
		listView.setOnItemClickListener(new HolidayItemClickListener(this));
		registerForContextMenu(listView);
		
		//Set up adapter
		Cursor cursor = TimetableActivity.getDatabase(this).getHolidayCursor();
		// The activity handles this cursor over its lifecycle. reloadCursor releases it with
		// stopManagingCursor before closing it.
		startManagingCursor(cursor);
		// Each row binds the "name" column to the text1 view of holiday_list_item.
		adapter = new HolidayCursorAdapter(this, R.layout.holiday_list_item, 
				cursor, new String[]{"name"}, new int[]{R.id.text1});
		listView.setAdapter(adapter);
		
		//Set up add button
		OnClickListener addListener = new AddHolidayClickListener(this);
		
		// Choose icon according to theme
		if(Integer.valueOf(prefs.getString("themePreference", "0")) == 1)
			listView.addButton.setImageResource(R.drawable.ic_action_add_holiday_dark);
		else
			listView.addButton.setImageResource(R.drawable.ic_action_add_holiday);
		// The icon above follows the same theme preference read at the start of onCreate.
		listView.addButton.setOnClickListener(addListener);
		
		// This runs after setAdapter, because the hint depends on whether the adapter is empty.
		updateAddButtonText();
	}
	
	/**
	 * Request code 2 sends the editor's result to case 2 of onActivityResult.
	 */
	public void editHoliday(Holiday record) {
		TimetableActivity.openEditor(this, record, 2);
	}
	
	/**
	 * Opens EditHoliday with action "create" under request code 1.
	 */
	public void onAdd() {
		Intent intent = new Intent(this, EditHoliday.class);
		
		Bundle b = new Bundle();
		b.putString("action", "create");
		intent.putExtras(b);
		
		startActivityForResult(intent, 1);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, or any result code other than 1, leaves the list as it is.
		switch(requestCode) {
			case 1:
				// Create holiday
				if(resultCode == 1)
					reloadCursor();
				break;
			case 2:
				// Edit holiday
				if(resultCode == 1)
					reloadCursor();
				break;
		}
	}
	
	/**
	 * The old cursor is unmanaged before it is closed, and then a new query is managed and handed
	 * to the adapter. The hint is refreshed afterwards, since a delete may leave the list empty.
	 */
	private void reloadCursor() {
		// Refresh adapter
		Cursor oldCursor = adapter.getCursor();
		stopManagingCursor(oldCursor);
		oldCursor.close();

		Cursor c = TimetableActivity.getDatabase(this).getHolidayCursor();
		startManagingCursor(c);
		adapter.changeCursor(c);
				
		updateAddButtonText();
	}
	
	/**
	 * Resetting the text first keeps the "no holiday" notice from being prefixed more than once.
	 */
	private void updateAddButtonText() {
		// Set add button text
		TextView add_text = (TextView) findViewById(R.id.addButtonText);
		add_text.setText(R.string.request_add_holiday);
		
		if(adapter.isEmpty())
			add_text.setText(getString(R.string.info_no_holiday) + "\n" + add_text.getText());
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenuInfo contextMenuInfo) {
		// Check which view was long-clicked.
		switch(view.getId()) {
			case R.id.holiday_list:
				// Get selected item from adapter.
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
				// Only Cursor items get a menu. The adapter returns its cursor moved to the
				// pressed row, and Holiday is read from it.
				Object obj = ((ListManager) view).getItemAtPosition(info.position);
				
				if(obj instanceof Cursor) {
					Cursor cursor = (Cursor) obj;
					Holiday record = new Holiday(cursor);
					
					// Create ContextMenu.
					contextMenu.setHeaderTitle(record.name);
					// Item id 1 is the delete action handled in onContextItemSelected.
					contextMenu.add(0, 1, 1, getString(R.string.delete));
				}
				break;
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		// Look up selected item in adapter.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
		ListManager listView = (ListManager) findViewById(R.id.holiday_list);
		// The menu carries only the position, so the row is looked up again here.
		Object obj = listView.getItemAtPosition(info.position);
		
		if(obj instanceof Cursor) {
			// If the selected item is a Cursor, it means that it's a holiday item.
			Cursor cursor = (Cursor) obj;
			Holiday record = new Holiday(cursor);
			
			// Delete removes the holiday by its id through EditHoliday.deleteHoliday, then reloads
			// the list.
			switch(menuItem.getItemId()) {
				case 1:
					// Issue deletion call.
					EditHoliday.deleteHoliday(this, record.id);
					
					// Update adapter.
					reloadCursor();
					
					return true;
			}
		}
		
		// Items other than delete are left to the default handling.
		return super.onContextItemSelected(menuItem);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.holiday_overview_menu, menu);
		
		// Set icon by theme
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// In the dark theme, the add item's icon is replaced with its dark variant.
		if(Integer.valueOf(prefs.getString("themePreference", "0")) == 1)
			menu.findItem(R.id.addButton).setIcon(R.drawable.ic_action_add_holiday_dark);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// Home finishes this screen, and the add item opens the create editor.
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
