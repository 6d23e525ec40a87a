/*
 * Edits one budget group or one budget item, chosen by the "type" extra ("child" or "group"); any
 * other type finishes at once. The "action" extra selects the case: groups support only "update",
 * while items support "update" and "insert". Ids arrive as decimal strings in "group_id" and
 * "child_id" and are parsed with Long.valueOf, so "7" gives 7L. Each init method loads the
 * records, fills the form through a small helper class over its views, and wires the custom
 * action-bar save button. That button copies the form back, writes to the data source and closes
 * the screen. The data source is opened in onCreate because the init methods query it, and it is
 * then reopened in onResume and closed in onPause.
 */
package ru.altarel.wedding;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.math.BigDecimal;
import java.util.ArrayList;

public class BudgetePanelEdit extends SherlockActivity {
	
	private ActionBar mActionBar;
	
	private Context mContext;
	private WeddingDataSource mDataSource;
	
	private BudgeteGroup mCurrentGroup;
	private BudgeteItem mCurrentItem;
	
	private EditGroupHelper mEditGroupHelper;
	private EditItemHelper mEditItemHelper;
	private Bundle extras;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
        mDataSource = new WeddingDataSource(mContext);
        mDataSource.open();
        
		extras = getIntent().getExtras();
		if (extras.getString("type").equals("child")) {
			setContentView(R.layout.budgete_panel_edit_child);
			try {
				// Any failure while loading the ad is swallowed, so the edit form still opens.
				AdView adView = (AdView) this.findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest();
				adView.loadAd(adRequest);
			} catch (Exception e) {
			}
			LinearLayout fakeFocusLayout = (LinearLayout) findViewById(R.id.linearLayout_focus);
			// Focusing this layout keeps the text fields from taking focus when the screen opens.
			fakeFocusLayout.requestFocus();
			initEditChild();
		} else if (extras.getString("type").equals("group")) {
			setContentView(R.layout.budgete_panel_edit_group);
			try {
				AdView adView = (AdView) this.findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest();
				adView.loadAd(adRequest);
			} catch (Exception e) {
			}
			LinearLayout fakeFocusLayout = (LinearLayout) findViewById(R.id.linearLayout_focus);
			fakeFocusLayout.requestFocus();
			initEditGroup();
		} else {
			finish();
		}
		
	}
	
	@Override
	    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true only marks the menu as handled.
        return true;
    }
	
	@Override
	    public boolean onOptionsItemSelected (MenuItem item) {
	        // Every item is reported as consumed, so nothing reaches the default handling.
	        return true;
	    }
	
	
	@Override
	protected void onResume() {
		mDataSource.open();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		mDataSource.close();
		super.onPause();
	}

	private void initEditGroup() {
		
		mEditGroupHelper = new EditGroupHelper();
		mEditGroupHelper.groupName = (EditText) findViewById(R.id.budgete_edit_group_name_id);
		
	    mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(R.layout.budgete_action_bar_edit_group);
		LinearLayout btnSave = (LinearLayout) findViewById(R.id.budgete_edit_group_save_id);
		btnSave.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {
    	    	// Pulls focus to the button first so the edited field releases its text before it
    	    	// is read.
    	    	v.requestFocus();
    	    	mCurrentGroup.setName(mEditGroupHelper.getName());
    	    	mDataSource.updateBudgeteGroup(mCurrentGroup);
    	    	finish();
    	    } 
		});

		if (extras.getString("action").equals("update")) {
			
			// For groups only "update" is handled, so mCurrentGroup is always loaded before the
			// save button can write it.
			Long groupId = Long.valueOf(extras.getString("group_id"));
			
			mCurrentGroup = mDataSource.getBudgeteGroupById(groupId);
			
			//заполнение
			mEditGroupHelper.setName(mCurrentGroup.getName());
			
		} else {
			finish();
		}
	
	}
	
	private void initEditChild () {

		ArrayList<BudgeteGroup> bgs = mDataSource.getBudgeteGroups();
	
		// ArrayAdapter labels each entry with BudgeteGroup.toString(), so the spinner lists every
		// group the source returns.
		ArrayAdapter<BudgeteGroup> adapter = new ArrayAdapter<BudgeteGroup>(mContext, R.drawable.form_spinner, bgs);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mEditItemHelper = new EditItemHelper();
		mEditItemHelper.itemGroup = (Spinner) findViewById(R.id.budgete_edit_item_group_id);
		mEditItemHelper.itemGroup.setAdapter(adapter);
		mEditItemHelper.itemName = (EditText) findViewById(R.id.budgete_edit_item_name_id);
		mEditItemHelper.itemRealCost = (EditText) findViewById(R.id.budgete_edit_item_real_cost_id);
		// Both cost fields pass their input through WeddingMoneyFilter.
		mEditItemHelper.itemRealCost.setFilters(new InputFilter[] {new WeddingMoneyFilter()});
		mEditItemHelper.itemApproxCost = (EditText) findViewById(R.id.budgete_edit_item_approx_cost_id);
		mEditItemHelper.itemApproxCost.setFilters(new InputFilter[] {new WeddingMoneyFilter()});
		
	    mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(R.layout.budgete_action_bar_edit_child);
		LinearLayout btnSave = (LinearLayout) findViewById(R.id.budgete_edit_item_save_id);
		btnSave.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {
    	    	v.requestFocus();

    	    	mCurrentItem.setName(mEditItemHelper.getName());
    			mCurrentItem.setRealCost(mEditItemHelper.getRealCost());
    			mCurrentItem.setApproxCost(mEditItemHelper.getApproxCost());
    			// The group comes from the spinner and not from the extras, so saving can move the
    			// item to the group the user picked.
    			mCurrentGroup = mEditItemHelper.getGroup();
    			
    			// A null id marks the new BudgeteItem made for "insert"; items loaded for "update"
    			// come with an id and are updated in place.
    			if (mCurrentItem.getId() == null) {
    				mDataSource.insertBudgeteItem(mCurrentItem, mCurrentGroup.getId());
    			} else {
    				mDataSource.updateBudgeteItem(mCurrentItem, mCurrentGroup.getId());
    			}
    			
    			finish();
    	    } 
		});
		
		if (extras.getString("action").equals("update")) {
			
			Long groupId = Long.valueOf(extras.getString("group_id"));
			mCurrentGroup = mDataSource.getBudgeteGroupById(groupId);
			
			Long childId = Long.valueOf(extras.getString("child_id"));
			mCurrentItem = mDataSource.getBudgeteItemById(childId);
			
			//заполнение
			mEditItemHelper.setName(mCurrentItem.getName());
			mEditItemHelper.setRealCost(mCurrentItem.getRealCost());
			mEditItemHelper.setApproxCost(mCurrentItem.getApproxCost());
			// The spinner is positioned on the item's current group; the group is resolved from
			// "group_id" and not from the item.
			mEditItemHelper.setGroup(mCurrentGroup.getId());
			
		} else if (extras.getString("action").equals("insert")) {

			Long groupId = Long.valueOf(extras.getString("group_id"));
			mCurrentGroup = mDataSource.getBudgeteGroupById(groupId);
			
			mCurrentItem = new BudgeteItem();
			
			// Only the group is preselected for an insert; the name and cost fields start with
			// whatever the layout holds.
			mEditItemHelper.setGroup(mCurrentGroup.getId());
			
		} else {
			finish();
		}
		
	}
	
	
		
		/**
		 * Wraps the item form views so the activity reads and writes typed values rather than raw
		 * widget text.
		 */
		private class EditItemHelper {
	
			EditText itemName;
			EditText itemRealCost;
			EditText itemApproxCost;
			Spinner itemGroup;
	
			public BudgeteGroup getGroup() {
				return (BudgeteGroup) itemGroup.getSelectedItem();
			}
			
			public void setGroup(Long id) {
				// Scans spinner positions in order and selects the first group whose id equals the
				// given one; a null id or no match leaves the selection unchanged.
				for (int i = 0; i < itemGroup.getCount(); i++) {
					if (id != null && id.equals(((BudgeteGroup) itemGroup.getItemAtPosition(i)).getId())) {
						itemGroup.setSelection(i);
						break;
					}
				}
			}
			
			public String getName() {
				return itemName.getText().toString();
			}
			
			public void setName(String title) {
				itemName.setText(title);
			}
	
			public BigDecimal getRealCost() {
				// Text that BigDecimal cannot parse, such as an empty field, gives null; "12.50"
				// gives 12.50 with scale 2.
				BigDecimal number = null;
				try {
					number = new BigDecimal(itemRealCost.getText().toString()); 
				} catch(NumberFormatException e){}
				return number;
			}
			
			public void setRealCost(BigDecimal realCost) {
				// BigDecimal's toString is written to the field, so 12.50 shows as "12.50".
				itemRealCost.setText(String.valueOf(realCost));
			}
			
			public BigDecimal getApproxCost() {
				BigDecimal number = null;
				try {
					number = new BigDecimal(itemApproxCost.getText().toString()); 
				} catch(NumberFormatException e){}
				return number;
			}
			
			public void setApproxCost(BigDecimal approxCost) {
				itemApproxCost.setText(String.valueOf(approxCost));
			}
			
		}
				
		/**
		 * Wraps the single name field of the group form.
		 */
		private class EditGroupHelper {
			
			EditText groupName;
	
			public String getName() {
				return groupName.getText().toString();
			}
			
			public void setName(String title) {
				groupName.setText(title);
			}
	
		}
	
}
