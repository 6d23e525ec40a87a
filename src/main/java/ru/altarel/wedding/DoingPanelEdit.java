/*
 * Edits one "doing" item, or creates a new one, on a form. The intent extras choose the mode:
 * "type" must be "doing", "action" picks update or insert, and an update reads "doing_id". The
 * nested EditDoingHelper holds the form widgets and two Calendars for begin and end. The date and
 * time spinners open picker dialogs, and those dialogs write back into the same Calendars. The
 * save button in the action bar copies the form into the DoingItem and inserts or updates it
 * through WeddingDataSource, then closes the activity.
 */
package ru.altarel.wedding;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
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

public class DoingPanelEdit extends SherlockActivity {

	private Context mContext;
	private WeddingDataSource mDataSource;
	private ActionBar mActionBar;
	/**
	 * Loaded from the data source on update, or freshly constructed on insert; a null id is what
	 * makes the save click insert instead of update.
	 */
	private DoingItem mCurrentItem;
	/**
	 * Intent extras; "type" and "action" must be present, because their getString results are
	 * compared with equals directly.
	 */
	private Bundle extras;
	private EditDoingHelper mEditDoingHelper;
    /**
     * Taking focus on this layout at creation keeps the form fields from holding the initial
     * focus.
     */
    LinearLayout fakeFocusLayout;
	
    // Ids of the date and time picker dialogs
    static final int DATE_BEGIN_DIALOG_ID = 0;
    static final int DATE_END_DIALOG_ID = 1;
    static final int TIME_BEGIN_DIALOG_ID = 2;
    static final int TIME_END_DIALOG_ID = 3;

	/** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      

		mContext = this;		
		// The source is opened here, not only in onResume, because init queries helpers and the
		// item before onResume runs.
		mDataSource = new WeddingDataSource(mContext);
        mDataSource.open();    
        
        extras = this.getIntent().getExtras();
        
        // Only the "doing" type builds the form; any other type finishes without setting a layout.
        if(extras.getString("type").equals("doing")){
	        setContentView(R.layout.doing_panel_edit);
	        // Any exception while loading the ad is swallowed, so init still runs.
	        try {
	            AdView adView = (AdView)this.findViewById(R.id.adView);
	            AdRequest adRequest = new AdRequest();
	            adView.loadAd(adRequest);
	        } catch (Exception e) {
	        }  
	        fakeFocusLayout = (LinearLayout)findViewById(R.id.linearLayout_focus);
	        fakeFocusLayout.requestFocus();
	        init();
        } else {
        	finish();
        }

    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}
    
    @Override
	protected void onResume() {

		// Pairs with the close in onPause, so the save click can reach the database after the
		// activity resumes.
		mDataSource.open();
		super.onResume();
	}
    
    @Override
	protected void onPause() {

		mDataSource.close();
		super.onPause();
	}
    
    /**
     * Managed dialogs are created once per id and reused, so the picker's initial values are read
     * from the helper's Calendar when that id is first shown.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog dDialog;
		TimePickerDialog tDialog;
		switch (id) {
			case DATE_BEGIN_DIALOG_ID:
				dDialog = new DatePickerDialog(
							  this,
			                  new DatePickerDialog.OnDateSetListener() {
		
			                      public void onDateSet(DatePicker view, int year, 
			                                            int monthOfYear, int dayOfMonth) {
			                    	  // getBeginDateTime returns the helper's own Calendar, so it
			                    	  // is changed in place. setBeginDateTime is still called
			                    	  // afterwards to refresh the spinner text.
			                    	  Calendar c = mEditDoingHelper.getBeginDateTime();
			                    	  c.set(Calendar.YEAR, year);
			                    	  // DatePicker months are zero-based like Calendar.MONTH, so
			                    	  // index 0 stays January with no adjustment.
			                    	  c.set(Calendar.MONTH, monthOfYear);
			                    	  c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			                    	  mEditDoingHelper.setBeginDateTime(c.getTime());
			                      }
			                  }, mEditDoingHelper.getBeginDateTime().get(Calendar.YEAR),
			                     mEditDoingHelper.getBeginDateTime().get(Calendar.MONTH), 
			                     mEditDoingHelper.getBeginDateTime().get(Calendar.DAY_OF_MONTH));
				return dDialog;
			case DATE_END_DIALOG_ID:
				dDialog = new DatePickerDialog(
							  this,
			                  new DatePickerDialog.OnDateSetListener() {
		
			                      public void onDateSet(DatePicker view, int year, 
			                                            int monthOfYear, int dayOfMonth) {
			                    	  // Same in-place edit as the begin date, applied to the end
			                    	  // Calendar.
			                    	  Calendar c = mEditDoingHelper.getEndDateTime();
			                    	  c.set(Calendar.YEAR, year);
			                    	  c.set(Calendar.MONTH, monthOfYear);
			                    	  c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			                    	  mEditDoingHelper.setEndDateTime(c.getTime());
			                      }
			                  }, mEditDoingHelper.getEndDateTime().get(Calendar.YEAR),
			                     mEditDoingHelper.getEndDateTime().get(Calendar.MONTH), 
			                     mEditDoingHelper.getEndDateTime().get(Calendar.DAY_OF_MONTH));
				return dDialog;
			case TIME_BEGIN_DIALOG_ID:
				tDialog = new TimePickerDialog(
						  this,
			              new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								Calendar c = mEditDoingHelper.getBeginDateTime();
								// hourOfDay runs 0 to 23 because the dialog is created in 24-hour
								// mode.
								c.set(Calendar.HOUR_OF_DAY, hourOfDay);
								c.set(Calendar.MINUTE, minute);
								mEditDoingHelper.setBeginDateTime(c.getTime());
							}
			              }, mEditDoingHelper.getBeginDateTime().get(Calendar.HOUR_OF_DAY), 
		                     mEditDoingHelper.getBeginDateTime().get(Calendar.MINUTE), 
		                     true);
				return tDialog;
			case TIME_END_DIALOG_ID:
				tDialog = new TimePickerDialog(
						  this,
			              new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								Calendar c = mEditDoingHelper.getEndDateTime();
								c.set(Calendar.HOUR_OF_DAY, hourOfDay);
								c.set(Calendar.MINUTE, minute);
								mEditDoingHelper.setEndDateTime(c.getTime());
							}
			              }, mEditDoingHelper.getEndDateTime().get(Calendar.HOUR_OF_DAY), 
		                     mEditDoingHelper.getEndDateTime().get(Calendar.MINUTE), 
		                     true);
				return tDialog;
		}
		// Ids other than the four above produce no dialog.
		return null;
	}
	
	/**
	 * Order matters here: action bar and save button first, then widget binding and the helper
	 * spinner adapter, then touch listeners, and finally loading or creating the item, whose
	 * setters need the bound widgets.
	 */
	private void init(){
    	mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
    	mActionBar.setDisplayShowTitleEnabled(false);
    	mActionBar.setDisplayShowCustomEnabled(true);
    	mActionBar.setCustomView(R.layout.doing_action_bar_edit);
    	LinearLayout btnSave = (LinearLayout) findViewById(R.id.doing_edit_save_id);
    	btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.requestFocus();
				mCurrentItem.setName(mEditDoingHelper.getName());
				mCurrentItem.setDesc(mEditDoingHelper.getDesc());
				// Calendar.getTime converts the edited Calendar to the Date stored on the item.
				mCurrentItem.setBeginDate(mEditDoingHelper.getBeginDateTime().getTime());
				mCurrentItem.setEndDate(mEditDoingHelper.getEndDateTime().getTime());
				mCurrentItem.setDone(mEditDoingHelper.isDone());
				// The placeholder "none" entry is recognised by its null id and stored as no
				// helper.
				mCurrentItem.setHelper(mEditDoingHelper.getHelper().getId() == null ? null : mEditDoingHelper.getHelper());
				// A null id means the item came from the insert branch.
				if(mCurrentItem.getId() == null)
					mDataSource.insertDoingItem(mCurrentItem);
				else
					mDataSource.updateDoingItem(mCurrentItem);
				finish();
			}
		});
    	
    	// The save listener above reads mEditDoingHelper only when clicked, so creating the helper
    	// after registering it is fine.
    	mEditDoingHelper = new EditDoingHelper();
    	mEditDoingHelper.name = (EditText)findViewById(R.id.doing_edit_item_name_id);
    	mEditDoingHelper.beginDate = (Spinner)findViewById(R.id.doing_edit_item_begin_date_id);
    	mEditDoingHelper.beginTime = (Spinner)findViewById(R.id.doing_edit_item_begin_time_id);
    	mEditDoingHelper.endDate = (Spinner)findViewById(R.id.doing_edit_item_end_date_id);
    	mEditDoingHelper.endTime = (Spinner)findViewById(R.id.doing_edit_item_end_time_id);
    	mEditDoingHelper.desc = (EditText)findViewById(R.id.doing_edit_item_desc_id);
    	mEditDoingHelper.isDone = (CheckBox)findViewById(R.id.doing_edit_item_done_id);
    	mEditDoingHelper.helper = (Spinner)findViewById(R.id.doing_edit_item_helper_id);
    	
    	ArrayList<HelperPerson> helpers = new ArrayList<HelperPerson>();
    	// Position 0 holds the placeholder; setHelper starts its search at 1 to skip it.
    	helpers.add(new HelperPerson()); // first item - for "none"
    	helpers.addAll(mDataSource.getHelperPersons());
        ArrayAdapter<HelperPerson> adapter = new ArrayAdapter<HelperPerson>(
        		mContext, R.drawable.form_spinner, helpers);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mEditDoingHelper.helper.setAdapter(adapter);
        
        // Returning true consumes every touch, so the spinner's own dropdown never opens. On
        // finger lift it focuses the spinner and shows the begin-date picker instead.
        mEditDoingHelper.beginDate.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					mEditDoingHelper.beginDate.requestFocusFromTouch();
					showDialog(DATE_BEGIN_DIALOG_ID);
				}
				return true;	
			}
		});
        
        mEditDoingHelper.endDate.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					mEditDoingHelper.endDate.requestFocusFromTouch();
					showDialog(DATE_END_DIALOG_ID);
				}
				return true;	
			}
		});
        
        mEditDoingHelper.beginTime.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					mEditDoingHelper.beginTime.requestFocusFromTouch();
					showDialog(TIME_BEGIN_DIALOG_ID);
				}
				return true;	
			}
		});
        
        mEditDoingHelper.endTime.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					mEditDoingHelper.endTime.requestFocusFromTouch();
					showDialog(TIME_END_DIALOG_ID);
				}
				return true;	
			}
		});
    	
    	
		// The update branch parses "doing_id" with Long.valueOf, so it must be a decimal number
		// string.
		if(extras.getString("action").equals("update")){
			Long itemId = Long.valueOf(extras.getString("doing_id"));				
			mCurrentItem = mDataSource.getDoingItemById(itemId);			
			mEditDoingHelper.setName(mCurrentItem.getName());
			mEditDoingHelper.setBeginDateTime(mCurrentItem.getBeginDate());
			mEditDoingHelper.setEndDateTime(mCurrentItem.getEndDate());
			mEditDoingHelper.setDesc(mCurrentItem.getDesc());
			mEditDoingHelper.setDone(mCurrentItem.isDone());
			// Without a stored helper the spinner keeps position 0, the "none" entry.
			if(mCurrentItem.getHelper() != null)
				mEditDoingHelper.setHelper(mCurrentItem.getHelper());
			
		} else if(extras.getString("action").equals("insert")) {
			// A new DoingItem is used; the save click inserts it when its id is still null.
			mCurrentItem = new DoingItem();
			// Begin and end both start at the current moment.
			mEditDoingHelper.setBeginDateTime(new Date());
			mEditDoingHelper.setEndDateTime(new Date());
		} else {
			// An unknown action closes the activity and leaves mCurrentItem unset.
			finish();
		}
	} 
    
	/**
	 * The two Calendars are the real begin and end values. Each date or time spinner only shows
	 * one formatted string, which is rebuilt whenever a setter runs.
	 */
	class EditDoingHelper {
		EditText name;
		Spinner beginDate;
		Spinner beginTime;
		Spinner endDate;
		Spinner endTime;
		EditText desc;
		CheckBox isDone;
		Spinner helper;
		
		/**
		 * Each starts at the current time in the default time zone until a setter replaces it.
		 */
		private Calendar mCurrentBeginDate = Calendar.getInstance();
		private Calendar mCurrentEndDate = Calendar.getInstance();
		
		public String getName(){
			return name.getText().toString();
		}
		public void setName(String name) {
			this.name.setText(name);
		}
		/**
		 * Returns the live Calendar, not a copy; the dialog listeners rely on changing it
		 * directly.
		 */
		public Calendar getBeginDateTime(){
			return mCurrentBeginDate;
		}
		@SuppressWarnings("deprecation")
		public void setBeginDateTime(Date bd){
			mCurrentBeginDate.setTime(bd);
			// Only milliseconds are cleared, so seconds from new Date() are kept. For example,
			// 10:15:42.380 becomes 10:15:42.000.
			mCurrentBeginDate.clear(Calendar.MILLISECOND);
			// The locale comes from the language and country string resources, not from the device
			// default.
			Locale locale = new Locale(mContext.getString(R.string.language), mContext.getString(R.string.country));
			
			String sDate = WeddingFormatHelper.formatDate(locale, mCurrentBeginDate);
			// A one-element adapter makes the spinner show just this formatted date; each call
			// replaces the previous adapter.
			ArrayAdapter<String> dAdapter = new ArrayAdapter<String>(mContext, R.drawable.form_spinner,new String[] {sDate});
			dAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			beginDate.setAdapter(dAdapter);
			
			String sTime = WeddingFormatHelper.formatTime(locale, mCurrentBeginDate);
			ArrayAdapter<String> tAdapter = new ArrayAdapter<String>(mContext, R.drawable.form_spinner,new String[] {sTime});
			tAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			beginTime.setAdapter(tAdapter);
			
		}
		public Calendar getEndDateTime(){
			return mCurrentEndDate;
		}
		@SuppressWarnings("deprecation")
		public void setEndDateTime(Date ed){
			// Mirrors setBeginDateTime for the end Calendar and its two spinners.
			mCurrentEndDate.setTime(ed);
			mCurrentEndDate.clear(Calendar.MILLISECOND);
			
			Locale locale = new Locale(mContext.getString(R.string.language), mContext.getString(R.string.country));
			String sDate = WeddingFormatHelper.formatDate(locale, mCurrentEndDate);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.drawable.form_spinner,new String[] {sDate});
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			endDate.setAdapter(adapter);
			
			String sTime = WeddingFormatHelper.formatTime(locale, mCurrentEndDate);
			ArrayAdapter<String> tAdapter = new ArrayAdapter<String>(mContext, R.drawable.form_spinner,new String[] {sTime});
			tAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			endTime.setAdapter(tAdapter);
		}
		public String getDesc(){
			return desc.getText().toString();
		}
		public void setDesc(String desc){
			this.desc.setText(desc);
		}
		public HelperPerson getHelper(){
			// Returns the placeholder HelperPerson, not null, when "none" is selected.
			return (HelperPerson) helper.getSelectedItem();
		}
		/**
		 * Finds the entry by linear scan, comparing ids. The argument's id must be non-null
		 * because equals is called on it. With no match, the selection is left unchanged.
		 */
		public void setHelper(HelperPerson helper) {
			for(int i=1; i < this.helper.getCount(); i++){
				HelperPerson h = (HelperPerson)this.helper.getItemAtPosition(i);
				if(helper.getId().equals(h.getId())){
					this.helper.setSelection(i);
					break;
				}
			}
		}
		public Boolean isDone(){
			return isDone.isChecked();
		}
		/**
		 * The Boolean is unboxed by setChecked, so it must not be null.
		 */
		public void setDone(Boolean isDone){
			this.isDone.setChecked(isDone);
		}
	}
}
