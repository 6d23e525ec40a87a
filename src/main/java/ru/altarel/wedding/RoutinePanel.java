/*
 * Hosts the routine list. It creates the data source and the RoutineListAdapter, which takes over
 * the list's click handling, and offers menu actions to add a routine or go up to the main panel.
 * The data source is closed in onPause and reopened in onResume, which also reloads the adapter so
 * that changes saved in RoutinePanelEdit show on return.
 */
package ru.altarel.wedding;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

public class RoutinePanel extends SherlockActivity {
	
	private Context mContext;
	private ActionBar mActionBar;
	private RoutineListAdapter mRoutineAdapter;
	private WeddingDataSource mDataSource;
	private ListView mRoutineList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routine_panel);
		
		init();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.routine_panel, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean res;
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        // app icon in action bar clicked; goto parent activity.
	        Intent intent = new Intent(RoutinePanel.this, MainPanel.class);
	        // Clearing the top returns to an existing MainPanel instance instead of stacking a new
	        // one.
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
	        overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_right_exit); 
	        res = true;
	        break;
	    case R.id.add_new_routine:
	        mRoutineAdapter.addRoutine();
	        res = true;
	        break;
	    default:
	        res = super.onOptionsItemSelected(item);
	        break;
	    }
	    return res;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Before Eclair the framework does not route Back to onBackPressed, so it is called here
		// to get the slide-out animation.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_right_exit);
	}	
	
	@Override
	protected void onResume() {
		mDataSource.open();
		// The list is reloaded after reopening, since the editor may have inserted or updated rows
		// while this activity was paused.
		mRoutineAdapter.refreshData();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mDataSource.close();
		super.onPause();
	}

	public void init(){
		mContext = this;
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);

		// The data source must be open before the first query and before the adapter receives it.
		mDataSource = new WeddingDataSource(mContext);
		mDataSource.open();
		ArrayList<RoutineItem> ris = mDataSource.getRoutineItems();
		
	    mRoutineList = (ListView) findViewById(R.id.routine_list_view_id);
	    // Rows are highlighted from the adapter's own status flags.
	    mRoutineList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	    mRoutineAdapter = new RoutineListAdapter(mContext, mDataSource, mRoutineList, ris);
	    mRoutineList.setAdapter(mRoutineAdapter);
	}
}
