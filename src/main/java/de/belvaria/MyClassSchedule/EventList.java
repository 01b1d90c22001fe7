/*
 * Shows a scrollable list of tasks and exams, grouped under separator rows, and lets the user add,
 * edit, delete or tick them off. onCreate applies the saved theme, may add an ad banner, and wires
 * an EventAdapter to the ListView with click, scroll and context-menu handlers. It then starts an
 * EventLoader that fills the adapter. Deleting from the context menu removes the row and any
 * separator left with no entries under it. A result of 1 from one of the started editors clears
 * the adapter and reloads from the start, resetting listState and loadOffset first.
 */
package de.belvaria.MyClassSchedule;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.LinkedList;

public class EventList extends SherlockActivity {
	LinkedList<ListItems.Item> pendingItems;
	/**
	 * Holds the paging token and reload flags; onActivityResult resets both before starting a
	 * fresh load.
	 */
	ListState listState;

	EventLoader eventLoader;
	/**
	 * Offset for paged loading; set back to 0 whenever the list is reloaded from scratch.
	 */
	int loadOffset;
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate()
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(EventList.this);
		// The theme preference is stored as a string, so it is parsed here: 1 selects the dark
		// theme, any other number keeps the default. A non-numeric stored value would throw
		// NumberFormatException.
		if (Integer.valueOf(sp.getString("themePreference", "0")).intValue() == 1)
		    setTheme(R.style.ThemeDark);
		super.onCreate(savedInstanceState);

		listState = new ListState (this);
		// Set before the first EventLoader is started further down, so it is already in place when
		// that load runs.
		listState.restoreOnLoad = true;
		setContentView(R.layout.event_list);

		// Set up action bar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true); 

		// AdMob
		if (!TimetableActivity.isFullVersion(this) && (WindowManager) this.getSystemService(Context.WINDOW_SERVICE) != null) {
			AdView adView = new AdView(this, AdSize.SMART_BANNER, "ca-app-pub-3940256099942544/6300978111"); // Testing
			LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
			// Index 0 places the banner before the list inside the LinearLayout.
			layout.addView(adView, 0);
			AdRequest adRequest = new AdRequest();
			// Ad requests from the emulator and from the listed device are sent as test requests.
			adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
			adRequest.addTestDevice("CF950D73EE7D05BD640A5CF2A971D4F6");
			adView.loadAd(adRequest);
		}
		
		// Register a context menu for the ListView
		ListView lv = (ListView) findViewById(R.id.listView);
		// The ListView shows this view whenever the adapter has no rows, for example before the
		// first load has delivered anything.
		lv.setEmptyView(findViewById(R.id.emptyView));
		// Long presses on rows then go through onCreateContextMenu and onContextItemSelected
		// below.
		registerForContextMenu(lv);
		
		// The adapter takes care of displaying the items
		EventAdapter adapter = new EventAdapter (this, new ArrayList<ListItems.Item>());
		adapter.clear();
		lv.setAdapter(adapter);
		// The listener is built with the same adapter the list uses, so its changes land on the
		// visible rows.
		adapter.itemListener = new EventAdapterListener(this, adapter);
		lv.setOnItemClickListener(new EventItemClickListener(this));
		
		// Load current list via loader class
		eventLoader = new EventLoader(this, adapter);	
		// Starts the first load into the still empty adapter.
		eventLoader.execute(null, null, null); 
		lv.setOnScrollListener(new EventScrollListener(this, adapter));
		
		// Launching with one of these actions opens the matching add dialog over the list at once.
		// A missing or unknown action just shows the list.
		String action = getIntent().getAction();
		if(action != null) {
			if (action.equals("de.belvaria.MyClassSchedule.ACTION_ADD_EXAM")){
				showAddExamDialog();
			} else if (action.equals("de.belvaria.MyClassSchedule.ACTION_ADD_TASK")) {
				showAddTaskDialog();
        	}
		}
	}

	static void editTask(EventList list, Task task) {
		TimetableActivity.editTask(list, task);
	}

	// Opens the exam editor for the given exam
	static void editExam(EventList list, Exam exam) {
		// Request code 4 is one of those onActivityResult handles, so a result of 1 from the exam
		// editor reloads the whole list.
		Intent intent = new Intent(list, EditExam.class);
		Bundle bundle = new Bundle();
		bundle.putString("action", "edit");
		bundle.putString("examuuid", exam.uuid);
		intent.putExtras(bundle);
		list.startActivityForResult(intent, 4);
	}

	static void showLesson(EventList list, Lesson lesson) {
		TimetableActivity.showLesson(list, lesson);
	}
	
	/**
	 * Flips the done flag, writes the task back to the database and redraws the rows. The
	 * broadcast then tells other screens that a task changed.
	 */
	public final void toggleTaskDone(EventAdapter adapter, Task task) {
		task.done = !task.done;
		TimetableActivity.getDatabase(this).updateTask(task);
		adapter.notifyDataSetChanged();
		// Let other activities know
		sendBroadcast(new Intent("de.belvaria.MyClassSchedule.TASK_MODIFIED"));
	}

	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
		// Only list rows get entries: tasks get item id 1 and exams get item id 2, which
		// onContextItemSelected matches against. Separator rows get no entries at all.
		if (v.getId() == R.id.listView) {
			// Create context menu for ListView
			ListView lv = (ListView) v;
			AdapterContextMenuInfo info = ((AdapterContextMenuInfo) menuInfo);
			Object item = lv.getItemAtPosition(info.position);
			
			if (item instanceof ListItems.TaskItem) {
				menu.setHeaderTitle(R.string.tasks);
				menu.add(0, 1, 1, getString(R.string.delete));
			}
			else if (item instanceof ListItems.ExamItem) {
				menu.setHeaderTitle(R.string.exams);
				menu.add(0, 2, 1, getString(R.string.delete));
			}
		}
	}

    @Override
    public boolean onContextItemSelected (MenuItem item) {
        // The row is looked up again from info.position; nothing from onCreateContextMenu is kept.
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		ListView lv = (ListView) this.findViewById(R.id.listView);
		Object eventItem = lv.getItemAtPosition(info.position);

		if (eventItem instanceof ListItems.TaskItem) {
			// Handle clicks on tasks
	        switch (item.getItemId()) {
	            case 1: // Delete
					EditTask.deleteTask(EventList.this, ((ListItems.TaskItem) eventItem).data.uuid);
					EventAdapter adapter = (EventAdapter) lv.getAdapter();
					// After this removal the row that followed the deleted one now sits at
					// info.position.
					adapter.remove((ListItems.TaskItem) eventItem);
					
					// Separators might be left dangling here, so remove one that is followed by another separator or ends the list...
					Object prev = lv.getItemAtPosition(info.position-1);
					// When the deleted row was the last one, info.position now equals the count,
					// so next is null and the trailing separator is dropped too.
					Object next = info.position < lv.getCount() ? lv.getItemAtPosition(info.position) : null;
					if ((prev instanceof ListItems.SeparatorItem) && (next == null || next instanceof ListItems.SeparatorItem))
						adapter.remove((ListItems.SeparatorItem) prev);
					return true;
			}
		} else if (eventItem instanceof ListItems.ExamItem) {
			switch (item.getItemId()) {
				case 2: // Delete
					// Same steps as the task branch, for exams under item id 2.
					EditExam.deleteExam(EventList.this, ((ListItems.ExamItem) eventItem).data.uuid);
					EventAdapter adapter = (EventAdapter) lv.getAdapter();
					adapter.remove((ListItems.ExamItem) eventItem);
					
					// Separators might be left dangling here, so remove one that is followed by another separator or ends the list...
					Object prev = lv.getItemAtPosition(info.position-1);
					Object next = info.position < lv.getCount() ? lv.getItemAtPosition(info.position) : null;
					if ((prev instanceof ListItems.SeparatorItem) && (next == null || next instanceof ListItems.SeparatorItem))
						adapter.remove((ListItems.SeparatorItem) prev);
					return true;
			}
		}
        
        // Separator rows and ids that don't match the row type fall through to the default
        // handling.
        return super.onContextItemSelected(item);
    }
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.eventlist_menu, menu);
		// Load menu icons depending on theme setting
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(EventList.this);
		boolean darkTheme = false;
		// Parsed the same way as in onCreate, so both places agree on which theme is active.
		if (Integer.valueOf(sp.getString("themePreference", "0")).intValue() == 1)
			darkTheme = true;
		// Only the dark theme swaps in the dark icons; otherwise the icons from the menu resource
		// stay.
		if (darkTheme) {
			com.actionbarsherlock.view.MenuItem addTaskItem = menu.findItem(R.id.addTaskButton);
			addTaskItem.setIcon(R.drawable.ic_action_add_task_dark);
	
			com.actionbarsherlock.view.MenuItem addExamItem = menu.findItem(R.id.addExamButton);
			addExamItem.setIcon(R.drawable.ic_action_add_grade_dark);
		}
		return true;
	}

	private void showAddTaskDialog() {
		AddItemDialog dialog = new AddItemDialog(EventList.this);
		dialog.setTitle(R.string.action_add_task);
		// The callback is set before show() so it is in place before the user can confirm the
		// dialog.
		dialog.callback = new AddTaskCallback(EventList.this);
		dialog.show();
	}
	
	private void showAddExamDialog() {
		AddItemDialog dialog = new AddItemDialog(EventList.this);
		dialog.setTitle(R.string.action_add_exam);
		dialog.callback = new AddExamCallback(EventList.this);
		dialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// Handle presses on the action bar items
		if (item.getItemId() == android.R.id.home) {
			// The home button closes this screen and returns to the one below it.
			finish();
			return true;
		} else if (item.getItemId() == R.id.addTaskButton) {
			showAddTaskDialog();
			return true;
		} else if (item.getItemId() == R.id.addExamButton) {
			showAddExamDialog();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 2 to 6 trigger a reload when the result is 1 (code 4 is the one editExam
        // uses). Every other code, or any other result, leaves the list as it is.
        switch (requestCode) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                if (resultCode == 1) {
                	ListView lv = (ListView) this.findViewById(R.id.listView);
                	EventAdapter adapter = (EventAdapter) lv.getAdapter();
                	// The adapter is cleared first so the reloaded items don't pile up on top of
                	// the old rows.
                	adapter.clear();
                	// Reset the list state and reload from the start
                	listState.pagingToken = null;
                	listState.needsReload = true;
                	loadOffset = 0;
                	// A new EventLoader is created for the reload instead of reusing the one
                	// started in onCreate.
                	eventLoader = new EventLoader (this, adapter);
                	eventLoader.execute(null, null, null);
                }
                break;
            default:
                break;
        }
    }
}
