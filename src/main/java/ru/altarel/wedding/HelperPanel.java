/*
 * Lists the helper groups and lets the user add entries from the action bar. init builds a
 * WeddingDataSource, loads the groups, and hands the source, the groups and the ListView to a
 * HelperListAdapter. The add menu item and onResume then work through that adapter. The source is
 * opened in init, opened again on every resume before the adapter refreshes, and closed on every
 * pause.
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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

public class HelperPanel extends SherlockActivity {
	private ActionBar mActionBar;
	private Context mContext;
	private ListView mPersonList;
	private HelperListAdapter mPersonAdapter;
	private WeddingDataSource mDataSource;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helper_panel);
        init();
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.helper_panel, menu);
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Up navigation: CLEAR_TOP removes any activities stacked above an existing MainPanel
            // instead of adding another copy on top. The right-slide transition mirrors the left
            // slide that MainPanel plays when it opens this screen.
            case android.R.id.home:
            	Intent intent = new Intent(this, MainPanel.class);
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(intent);
		        overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_right_exit);
                break;
            case R.id.add_new_helper:
            	mPersonAdapter.addPerson();
                break;
            default:
            	result = super.onOptionsItemSelected(item);
        }
        return result;
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before Eclair the framework does not route the back key to onBackPressed, so the first
		// press (repeat count 0) is forwarded by hand to keep the slide-out animation.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
				onBackPressed();
		    }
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
		// The adapter refreshes only after the source is reopened, so it reads from an open
		// source. This also runs right after onCreate.
		mDataSource.open();
		mPersonAdapter.refreshData();
        super.onResume();
    }
    
    @Override
    protected void onPause() {
    	mDataSource.close();
        super.onPause();
    }

	private void init() {
        mContext = this;
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mDataSource = new WeddingDataSource(mContext);
        mDataSource.open();
        ArrayList<HelperGroup> helpers = mDataSource.getHelperGroups();
        mPersonList = (ListView) findViewById(R.id.helper_list_view_id);
        mPersonList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE); 
        mPersonAdapter = new HelperListAdapter(mContext, mDataSource, mPersonList, helpers);
        mPersonList.setAdapter(mPersonAdapter);
    }
}
