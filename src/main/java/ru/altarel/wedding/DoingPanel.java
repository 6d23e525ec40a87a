/*
 * Hosts the doings list: it opens the data source, loads groups by period with all doings shown,
 * and hands them to DoingListAdapter along with the list view. Menu items add a doing, send a
 * report, or change grouping and selection, and each change is followed by refreshData so the
 * adapter reloads. The data source is closed in onPause and reopened in onResume, which also
 * reloads the list so changes made in the edit screen appear. Grouping and selection types survive
 * a configuration change through the retained non-configuration instance and are reapplied in
 * init.
 */
package ru.altarel.wedding;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DoingPanel extends SherlockActivity {

	private DoingListAdapter mDoingAdapter;
	private ListView mDoingList;
	private ActionBar mActionBar;
	private WeddingDataSource mDataSource;
	private Context mContext;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before init, because the adapter's constructor looks up the
		// footer views in this layout.
		setContentView(R.layout.doing_panel);
		
		init();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.doing_panel, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    	case R.id.add_new_doing: 
		    	mDoingAdapter.addDoing();
		    	break;
	    	case R.id.send_report_doing:
		    	mDoingAdapter.sendReport();
		    	break;
	    	case R.id.doing_sort_month: 
	    		// grouping by months
	    		mDoingAdapter.setGroupingType(WeddingDataSource.DOING_MONTH_GROUP);
	    		mDoingAdapter.refreshData();
	    		break;
	    	case R.id.doing_sort_period:
				// Period grouping needs a wedding date; without one a short toast is shown and the
				// grouping stays as it was.
				Calendar wCalendar = mDataSource.getWeddingDate();
				if (wCalendar == null) {
					CharSequence text = mContext.getString(R.string.main_wedding_date_undefined_msg);
				    int duration = Toast.LENGTH_SHORT;
				    Toast toast = Toast.makeText(mContext, text, duration);
				    toast.show();
				} else {
					// grouping by periods
					mDoingAdapter.setGroupingType(WeddingDataSource.DOING_PERIOD_GROUP);
		    		mDoingAdapter.refreshData();
				}
	    		break;
	    	case R.id.doing_sort_helper:
	    		// grouping by helpers
	    		mDoingAdapter.setGroupingType(WeddingDataSource.DOING_HELPER_GROUP);
	    		mDoingAdapter.refreshData();
	    		break;
	    	case R.id.doing_show_all:
	    		mDoingAdapter.setSelectionType(WeddingDataSource.DOING_ALL_ITEM);
	    		mDoingAdapter.refreshData();
	    		break;
	    	case R.id.doing_show_check:
	    		mDoingAdapter.setSelectionType(WeddingDataSource.DOING_CHECK_ITEM);
	    		mDoingAdapter.refreshData();
	    		break;
	    	case R.id.doing_show_uncheck:
	    		mDoingAdapter.setSelectionType(WeddingDataSource.DOING_UNCHECK_ITEM);
	    		mDoingAdapter.refreshData();
	    		break;
	    	case android.R.id.home: 
		    	Intent intent = new Intent(this, MainPanel.class);
		    	// Brings back an existing main panel, clearing the activities above it, with the
		    	// same slide animation as back.
		    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	startActivity(intent);
		    	overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_right_exit);
		    	break;
	    	default:
		        return super.onOptionsItemSelected(item);
	    }
	    return true;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Below Eclair the framework does not route the back key to onBackPressed, so the first,
		// non-repeated press is forwarded there to get the slide animation.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR
		        && keyCode == KeyEvent.KEYCODE_BACK
		        && event.getRepeatCount() == 0) {
		    onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void onBackPressed() {
	    super.onBackPressed();
	 	overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_right_exit);
	}
	
	protected void onResume() {
		// Reopens what onPause closed, then reloads so edits made in other screens are shown.
		mDataSource.open();
		mDoingAdapter.refreshData();
		super.onResume();
	}

	protected void onPause() {
		mDataSource.close();
		super.onPause();
	}
	
	public Object onRetainNonConfigurationInstance() {
		Map<String, Object> params = new HashMap<String, Object> ();
		// These keys must match the ones read back in init.
		params.put("GroupingType", mDoingAdapter.getGroupingType());
		params.put("SelectionType", mDoingAdapter.getSelectionType());
		return params;
	}
	
	public void init () {
		
		mContext = this;
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		
		mDataSource = new WeddingDataSource (mContext);
    	mDataSource.open();

		// grouping by periods, showing all doings
		ArrayList<DoingGroup> dgs = mDataSource.getDoingGroups(WeddingDataSource.DOING_PERIOD_GROUP, WeddingDataSource.DOING_ALL_ITEM);
		
	    mDoingList = (ListView)findViewById(R.id.doing_list_view_id);
	    mDoingList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	    // The adapter installs its own click and long-click listeners on this list view in its
	    // constructor.
	    mDoingAdapter = new DoingListAdapter(mContext, mDataSource, mDoingList, dgs);
	    mDoingList.setAdapter(mDoingAdapter);
		
		// Set when the activity is recreated after a configuration change; the saved types then
		// replace the defaults and the list is reloaded.
		Object params = getLastNonConfigurationInstance();
		if (params != null) {
			int groupingType = (Integer)((Map<String, Object>)params).get("GroupingType");
			int selectionType = (Integer)((Map<String, Object>)params).get("SelectionType");
			mDoingAdapter.setGroupingType(groupingType);
			mDoingAdapter.setSelectionType(selectionType);
			mDoingAdapter.refreshData();
		}

	}
}
