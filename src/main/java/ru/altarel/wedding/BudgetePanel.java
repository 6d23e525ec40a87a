/*
 * Shows the budget as an expandable list of groups, where each group holds budget items, and
 * drives it from the action bar and a per-group dialog menu. init() opens the data source, builds
 * the context menu and an adapter over the groups it loads, and restores the retained state after
 * a rotation. onResume reopens the source and reloads the adapter, and onPause closes it. The
 * group expand state and the context menu are passed across a configuration change in a map whose
 * keys must match on both sides.
 */
package ru.altarel.wedding;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BudgetePanel extends SherlockActivity {
	
	private ActionBar mActionBar;
	
	private Context mContext;
	private WeddingDataSource mDataSource;
	
	private ExpandableListView mExpandableListView;
	private BudgeteListAdapter mGroupAdapter;
	private WeddingContextMenu mGroupContextMenu;
	/**
	 * Passed to the WeddingContextMenu constructor and matched in onCreateDialog, so both must use
	 * this same id.
	 */
	private final int GROUP_CONTEXT_MENU_ID = 1;
	private final int GROUP_MENU_ITEM_OPEN = 1;
	private final int GROUP_MENU_ITEM_EDIT = 2;
	private final int GROUP_MENU_ITEM_DELETE = 3;
	private final int GROUP_MENU_ITEM_ADD = 4;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.budgete_panel);
		init();
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.budgete_panel, menu);
		return super.onCreateOptionsMenu(menu);
    }
	
	public boolean onOptionsItemSelected (MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // CLEAR_TOP returns to an existing MainPanel instance instead of stacking a new
                // one on this panel.
                Intent intent = new Intent(this, MainPanel.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
        		// Uses the same slide-right animation as onBackPressed, so going up and going back
        		// look alike.
        		overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_right_exit);
                break;
            case R.id.send_report_budgete:
            	mGroupAdapter.sendReport();
				break;
            case R.id.add_new_group:
            	mGroupAdapter.addGroup();
				break;
            case R.id.collapse_all_groups:
            	mGroupAdapter.collapseAllGroups();
            	break;
            case R.id.expand_all_groups:
            	mGroupAdapter.expandAllGroups();
            	break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog menu = null;
		switch (id) {
			case GROUP_CONTEXT_MENU_ID:
				// The dialog itself is built by the shared WeddingContextMenu, so the items added
				// in init() appear here.
				menu = mGroupContextMenu.createMenu();
				break;
			default:
				menu = super.onCreateDialog(id);
		}
		return menu;
	}
	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before Eclair (API 5) the framework does not call onBackPressed, so it is invoked here,
        // on the first press only (repeat count 0), to keep the exit animation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event); 
    }
    
    public void onBackPressed() {
        super.onBackPressed();
		overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_right_exit);
    }

	@Override
	protected void onResume() {
		// Reopens the source closed in onPause before the adapter reloads groups and child status
		// from it; notifyDataSetChanged then redraws the list.
		mDataSource.open();
		mGroupAdapter.refreshData();
		mGroupAdapter.initChildStatus();
		mGroupAdapter.notifyDataSetChanged();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		mDataSource.close();
		super.onPause();
	}
	
	
	
	
	//ПРИ ПОВОРОТЕ  
			@Override
			public Object onRetainNonConfigurationInstance() {
			    Map<String, Object> params = new HashMap<String, Object>();
			    // The keys "GroupStatus" and "ContextMenu" are read back under the same names in
			    // init().
			    params.put("GroupStatus", mGroupAdapter.getGroupStatus());
			    params.put("ContextMenu", mGroupContextMenu);
				return params;
			}
			
	//***********************************************//
	
	//ИНИЦИАЛИЗАЦИЯ
	private void init() {
		
		mContext = this;
		
	    mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
		
		//создание меню и содержимого
		mGroupContextMenu = new WeddingContextMenu(this, GROUP_CONTEXT_MENU_ID);
		// The ids 1 to 4 here are the ones defined in the GROUP_MENU_ITEM_ constants above.
		mGroupContextMenu.addItem(getResources(), R.string.budgete_group_dialog_menu_expand, R.drawable.budgete_group_expand, GROUP_MENU_ITEM_OPEN);
		mGroupContextMenu.addItem(getResources(), R.string.budgete_group_dialog_menu_edit, R.drawable.budgete_group_edit, GROUP_MENU_ITEM_EDIT);
		mGroupContextMenu.addItem(getResources(), R.string.budgete_group_dialog_menu_delete, R.drawable.budgete_group_delete, GROUP_MENU_ITEM_DELETE);
		mGroupContextMenu.addItem(getResources(), R.string.budgete_group_dialog_menu_add_item, R.drawable.budgete_group_item_add, GROUP_MENU_ITEM_ADD);
		
		//открытие подключения к данным
		mDataSource = new WeddingDataSource(mContext);
        // Opened here as well as in onResume because the adapter below queries the groups during
        // onCreate, before onResume runs.
        mDataSource.open();
        
		//настройка списка
		mExpandableListView = (ExpandableListView) findViewById(R.id.budgete_expandable_list_view_id);
		mExpandableListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ArrayList<BudgeteGroup> gc = mDataSource.getBudgeteGroups();
        mGroupAdapter = new BudgeteListAdapter(mContext, mDataSource, mExpandableListView, gc, mGroupContextMenu);
        mExpandableListView.setAdapter(mGroupAdapter);

        Object params = getLastNonConfigurationInstance();
        if (params != null) {
            // A non-null value exists only after a configuration change and is the map built in
            // onRetainNonConfigurationInstance.
            ArrayList<Integer> groupStatus = (ArrayList<Integer>) ((Map) params).get("GroupStatus");
            WeddingContextMenu contextMenu = (WeddingContextMenu) ((Map) params).get("ContextMenu");
			mGroupAdapter.setGroupStatus(groupStatus);
			// Only a menu that was open gets its tag and title copied into the new menu and
			// rebuilt, so it reappears after rotation.
			if (contextMenu.isShowing()) {
				mGroupContextMenu.setTag(contextMenu.getTag());
				mGroupContextMenu.setTitle(contextMenu.getTitle());
				mGroupContextMenu.createMenu();
			}
        }
	}
	
}
