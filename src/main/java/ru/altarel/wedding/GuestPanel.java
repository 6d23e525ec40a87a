/*
 * Activity that hosts the grouped guest list and forwards menu actions to its adapter: add, send
 * report, and switch between alphabetic, side and position grouping. init builds the data source
 * and adapter. onResume reopens the source and reloads, and onPause closes it, so the adapter
 * reads data only while the activity is resumed. The grouping type is passed across configuration
 * changes in a map under the key "GroupingType" and applied again in init.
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
import java.util.HashMap;
import java.util.Map;

public class GuestPanel extends SherlockActivity {
	
    private Context mContext;
    private ActionBar mActionBar;
    private WeddingDataSource mDataSource;
    private ListView mPersonList;
    private GuestListAdapter mPersonAdapter;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
    	setContentView(R.layout.guest_panel);
    	init();
    }
    
    // Creates option menu item
  	@Override
  	public boolean onCreateOptionsMenu(Menu menu) {
  		getSupportMenuInflater().inflate(R.menu.guest_panel, menu);
  		return super.onCreateOptionsMenu(menu);
  	}
	
  	// Sets action for option menu
  	@Override
  	public boolean onOptionsItemSelected(MenuItem item) {
  		boolean result = true;
  		switch (item.getItemId()) {
  		// Up navigation goes to MainPanel. FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance and
  		// clears the activities above it. The same slide animation as back is used.
  		case android.R.id.home:
  			Intent intent = new Intent(this, MainPanel.class);
  			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  			startActivity(intent);
  			overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_right_exit);
  			break;
  		case R.id.add_new_guest:
  			mPersonAdapter.addPerson();
  			break;
  		case R.id.send_report_guest:
  			mPersonAdapter.sendReport();
  			break;
  		case R.id.guest_sort_alphabetic:
  			mPersonAdapter.setGroupingType(WeddingDataSource.GUEST_ALPHABETIC_GROUP);
  			mPersonAdapter.refreshData();
  			break;
  		case R.id.guest_sort_side:
  			mPersonAdapter.setGroupingType(WeddingDataSource.GUEST_SIDE_GROUP);
  			mPersonAdapter.refreshData();
  			break;
  		case R.id.guest_sort_position:
  			mPersonAdapter.setGroupingType(WeddingDataSource.GUEST_POSITION_GROUP);
  			mPersonAdapter.refreshData();
  			break;
  		default:
  			result = super.onOptionsItemSelected(item);
  		}

  		return result;
  	}
  	
  	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before Eclair the framework did not call onBackPressed, so a first back key press is
		// routed there by hand to get the slide animation.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR
		        && keyCode == KeyEvent.KEYCODE_BACK
		        && event.getRepeatCount() == 0) {
		    onBackPressed();
		}
	    return super.onKeyDown(keyCode, event);
	}
    
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_right_exit);
	}
  	
	@Override
	protected void onResume() {
	    // The source is reopened before refreshData reads it, so guests changed in the edit screen
	    // while this activity was paused appear on return.
	    mDataSource.open();
		mPersonAdapter.refreshData();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
	    mDataSource.close();
		super.onPause();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Only the grouping type is retained, and init reloads the data under it after the change.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("GroupingType", mPersonAdapter.getGroupingType());
		return params;
	}
	
	private void init()
	{
		mContext = this;
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		
		mDataSource = new WeddingDataSource(mContext);
		mDataSource.open();
        
		// The first load always uses alphabetic grouping. A retained grouping type below
		// replaces it and reloads.
		ArrayList<GuestGroup> gps = mDataSource.getGuestGroups(WeddingDataSource.GUEST_ALPHABETIC_GROUP);
		mPersonList = (ListView) findViewById(R.id.guest_list_view_id);
		// Selection highlighting comes from the adapter's own status flags, which getView turns
		// into row backgrounds.
		mPersonList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mPersonAdapter = new GuestListAdapter(mContext, mDataSource, mPersonList, gps);
		mPersonList.setAdapter(mPersonAdapter);
		
		Object params = this.getLastNonConfigurationInstance();
		if (params != null)
		{
			// The value was stored as an autoboxed int, so it unboxes back through Integer.
			int groupingType = (Integer) ((Map<String, Object>) params).get("GroupingType");
			mPersonAdapter.setGroupingType(groupingType);
			mPersonAdapter.refreshData();
		}
	}
}
