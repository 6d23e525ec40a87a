/*
 * Edits one routine, either a new one or an existing one chosen by id, as set by the intent extras
 * "type", "action" and "routine_id". The inner helper class owns the form widgets and a Calendar
 * that holds the chosen time. A read-only spinner shows that time and opens a 24-hour
 * TimePickerDialog when tapped, and the dialog's callback writes back into the same Calendar. The
 * save button copies the form into the current RoutineItem, inserts or updates it through the data
 * source, and closes the activity.
 */
package ru.altarel.wedding;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RoutinePanelEdit extends SherlockActivity {
	
	static final int TIME_DIALOG_ID = 0;
	
	private Context mContext;
	private ActionBar mActionBar;
	private WeddingDataSource mDataSource;
	private EditRoutineHelper mEditRoutineHelper;
	private RoutineItem mCurrentItem;
	private Bundle extras;
    LinearLayout fakeFocusLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		mContext = this;
		mDataSource = new WeddingDataSource(mContext);
		mDataSource.open();
		
		extras = getIntent().getExtras();
	
		// The extras must be present with a "type" entry; any type other than "routine" closes the
		// activity at once.
		if (extras.getString("type").equals("routine")) {
			setContentView(R.layout.routine_panel_edit);
			//ads
			try {
				// Ad loading failures are swallowed so that the form still opens.
				AdView adView = (AdView) findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest();
				adView.loadAd(adRequest);
			} catch (Exception e) {
			}
	        fakeFocusLayout = (LinearLayout) findViewById(R.id.linearLayout_focus);
	        // Gives the first focus to this layout rather than to the first text field.
	        fakeFocusLayout.requestFocus();
	        
			init();
		}else{
		   finish();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // No menu is inflated, so no option entries appear.
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Every selection is reported as handled, and nothing else happens.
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
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
	    switch (id) {
	    case TIME_DIALOG_ID:
	    	// Seeds the picker with the hour and minute from the helper's Calendar, in 24-hour
	    	// mode.
	    	dialog = new TimePickerDialog(mContext,
	                timeSetListener, mEditRoutineHelper.getTime().get(Calendar.HOUR_OF_DAY), mEditRoutineHelper.getTime().get(Calendar.MINUTE), true);
	        break;
	    }
	    return dialog;
	}

	// the callback received when the user "sets" the time in the dialog
	private TimePickerDialog.OnTimeSetListener timeSetListener =
	    new TimePickerDialog.OnTimeSetListener() {
	        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	        	// getTime returns the helper's own Calendar, so these set calls change it
	        	// directly; setTime then normalizes it again and refreshes the spinner text.
	        	Calendar c = mEditRoutineHelper.getTime();
	        	c.set(Calendar.HOUR_OF_DAY, hourOfDay);
	        	c.set(Calendar.MINUTE, minute);
	        	mEditRoutineHelper.setTime(c.getTime()); 
	        }
	    };
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void init(){
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(R.layout.routine_action_bar_edit);
		
		LinearLayout btnSave = (LinearLayout) findViewById(R.id.routine_edit_save_id);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.requestFocus();
				mCurrentItem.setName(mEditRoutineHelper.getName());
				mCurrentItem.setDesc(mEditRoutineHelper.getDesc());
				mCurrentItem.setTime(mEditRoutineHelper.getTime().getTime());
				// the first spinner entry is an empty placeholder without id
				mCurrentItem.setHelper((mEditRoutineHelper.getHelper().getId()==null)?null:mEditRoutineHelper.getHelper());
				
			      // A new RoutineItem has no id yet, so it is inserted, while an item loaded for
			      // update has an id and is updated.
			      if (mCurrentItem.getId()==null) {
			    	  mDataSource.insertRoutineItem(mCurrentItem);
			      } else {
			    	  mDataSource.updateRoutineItem(mCurrentItem);
			      }
			      finish();
			}});
		// The helper is created after the save listener is attached, which works because that
		// listener only runs on a later click.
		mEditRoutineHelper = new EditRoutineHelper();
		
		mEditRoutineHelper.name = (EditText) findViewById(R.id.routine_edit_item_name_id);
		mEditRoutineHelper.time = (Spinner) findViewById(R.id.routine_edit_item_time_id);
		mEditRoutineHelper.desc = (EditText) findViewById(R.id.routine_edit_item_desc_id);
		mEditRoutineHelper.helper = (Spinner) findViewById(R.id.routine_edit_item_helper_id);
		
		ArrayList<HelperPerson> helpers = new ArrayList<HelperPerson>();
		// Position 0 is a blank HelperPerson that stands for no helper; setHelper skips it, and
		// the save handler turns its null id into a null helper.
		helpers.add(new HelperPerson());
		helpers.addAll(mDataSource.getHelperPersons());
        ArrayAdapter adapter = new ArrayAdapter(mContext,R.drawable.form_spinner,helpers);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mEditRoutineHelper.helper.setAdapter(adapter);
        
        mEditRoutineHelper.time.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
            	// The touch is always consumed, so the spinner's own dropdown never opens; only
            	// the finger lift opens the time picker.
            	if (event.getAction() == MotionEvent.ACTION_UP){
                	mEditRoutineHelper.time.requestFocusFromTouch();
                	showDialog(TIME_DIALOG_ID);
            	}
                return true;
            }
        });
        
		if(extras.getString("action").equals("update")){
			// routine_id arrives as a string from RoutineListAdapter.editRoutine.
			Long itemId = Long.valueOf(extras.getString("routine_id"));
			mCurrentItem = mDataSource.getRoutineItemById(itemId);
			mEditRoutineHelper.setName(mCurrentItem.getName());
			mEditRoutineHelper.setTime(mCurrentItem.getTime());
			mEditRoutineHelper.setDesc(mCurrentItem.getDesc());
			// With no helper, the spinner stays on the blank first entry.
			if (mCurrentItem.getHelper()!=null) {
				mEditRoutineHelper.setHelper(mCurrentItem.getHelper());
			}
		} else if(extras.getString("action").equals("insert")){
			mCurrentItem = new RoutineItem();
    		// A new routine starts at the current time of day.
    		mEditRoutineHelper.setTime(new Date());
		} else {
			// Any other action value closes the activity.
			finish();
		}
	}
	
	class EditRoutineHelper {
		EditText name;
		EditText desc;
		Spinner helper;
		Spinner time;
	    
	    private Calendar mCurrentTime;
	    
	    public EditRoutineHelper(){
	    	// Starts from now, then drops the milliseconds and resets day, month and year, so only
	    	// the time of day varies and every stored time shares the same date part.
	    	mCurrentTime  = Calendar.getInstance();
	    	mCurrentTime.clear(Calendar.MILLISECOND);
	    	mCurrentTime.set(Calendar.DAY_OF_MONTH, 1);
	    	mCurrentTime.clear(Calendar.MONTH);
	    	mCurrentTime.clear(Calendar.YEAR);
	    }
	    
	    public String getName(){
	    	return name.getText().toString();
	    }
	    
	    public void setName(String name){
	    	this.name.setText(name);
	    }
	    
	    public Calendar getTime(){
	    	return mCurrentTime;
	    }
	    
	    @SuppressWarnings({ "rawtypes", "unchecked" })
		public void setTime(Date bd){
	    	// Applies the same normalization as the constructor, so a loaded time keeps only its
	    	// hour, minute and second.
	    	mCurrentTime.setTime(bd);
	    	mCurrentTime.clear(Calendar.MILLISECOND);
	    	mCurrentTime.set(Calendar.DAY_OF_MONTH, 1);
	    	mCurrentTime.clear(Calendar.MONTH);
	    	mCurrentTime.clear(Calendar.YEAR);
	    	
	    	Locale locale = new Locale(mContext.getString(R.string.language), mContext.getString(R.string.country));
	    	String sDate = WeddingFormatHelper.formatDate(locale, mCurrentTime);
	    	ArrayAdapter dAdapter = new ArrayAdapter(mContext,R.drawable.form_spinner,new String[] {sDate});
	        dAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        time.setAdapter(dAdapter);
	    	// The spinner ends up with a single entry holding the HH:MM text, while the real value
	    	// stays in mCurrentTime.
	    	String sTime = WeddingFormatHelper.formatTime(locale, mCurrentTime);
	    	ArrayAdapter tAdapter = new ArrayAdapter(mContext,R.drawable.form_spinner,new String[] {sTime});
	        tAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        time.setAdapter(tAdapter);
	    }
	    
	    public String getDesc(){
	    	return desc.getText().toString();
	    }
	    
	    public void setDesc(String desc) {
	    	this.desc.setText(desc);
	    }
	    
	    public HelperPerson getHelper(){
	    	return (HelperPerson) helper.getSelectedItem();
	    }
	    
	    public void setHelper(HelperPerson helper) {
 		   // Matches by id from index 1 on, and leaves the selection unchanged if no id matches.
 		   for (int i = 1; i < this.helper.getCount(); i++){
	      	  HelperPerson h = (HelperPerson) this.helper.getItemAtPosition(i);
	      	  // The id of the passed helper must be non-null here, or this call throws.
	      	  if (helper.getId().equals(h.getId())){
	      		  this.helper.setSelection(i);
	      		  break;
	      	  }
	      	  
	      	}
		}
	}
}
