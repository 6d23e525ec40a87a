/*
 * Home screen that shows how many days remain until the wedding date and launches the other
 * sections. onCreate opens a WeddingDataSource, fills the day counter, and gives each section
 * button a handler that starts its activity with a left-slide transition. The options menu either
 * sets the wedding date through a date picker dialog, whose callback stores the date and
 * recomputes the counter, or opens the store listing. The source is reopened on each resume and
 * closed on each pause, and every date read goes through it.
 */
package ru.altarel.wedding;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;

public class MainPanel extends SherlockActivity {
	private static final int DATE_WEDDING_DIALOG_ID = 0;
	private Context mContext;
	private WeddingDataSource mDataSource;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_panel);
        mContext = this;
        // The data source uses the application context, and it must be open before
        // refreshDaysBeforeWedding reads the stored date.
        mDataSource = new WeddingDataSource(getApplicationContext());
        mDataSource.open();
        refreshDaysBeforeWedding();
        Button homeBtnBudgete = (Button)findViewById(R.id.home_btn_budgete);
	    homeBtnBudgete.setOnClickListener(new View.OnClickListener() {
	    	@Override
				public void onClick(View v) {
                Intent intent = new Intent(mContext, BudgetePanel.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_exit);
	    	}
			});
	    Button homeBtnHelpers = (Button)findViewById(R.id.home_btn_helpers);
	    homeBtnHelpers.setOnClickListener(new View.OnClickListener() {
	    	@Override
				public void onClick(View v) {
                Intent intent = new Intent(mContext, HelperPanel.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_exit);
	    	}
			});
	    Button homeBtnGuests = (Button)findViewById(R.id.home_btn_guests);
	    homeBtnGuests.setOnClickListener(new View.OnClickListener() {
	    	@Override
				public void onClick(View v) {
                Intent intent = new Intent(mContext, GuestPanel.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_exit);
	    	}
			});
	    Button homeBtnWishList = (Button)findViewById(R.id.home_btn_wish_list);
	    homeBtnWishList.setOnClickListener(new View.OnClickListener() {
	    	@Override
				public void onClick(View v) {
	    	}
			});

		    Button homeBtnDoings = (Button)findViewById(R.id.home_btn_doings);
		    homeBtnDoings.setOnClickListener(new View.OnClickListener() {
		    	@Override
					public void onClick(View v) {
	        Intent intent = new Intent(mContext, DoingPanel.class);
	        startActivity(intent);
	        overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_exit);
		    	}
				});

				Button homeBtnRoutine = (Button)findViewById(R.id.home_btn_routine);
				homeBtnRoutine.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, RoutinePanel.class);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_exit);
					}
				});
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.main_panel, menu);
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.set_wedding_date:
            	showDialog(DATE_WEDDING_DIALOG_ID);
                break;
            case R.id.rate_wedding_app:
        		Intent intent = new Intent(Intent.ACTION_VIEW);
        		// Opens the store page for the package name held in the app_pkg string. If no app
        		// can handle the market: scheme, the ActivityNotFoundException is swallowed and
        		// nothing happens.
        		intent.setData(Uri.parse("market://details?id=" + getString(R.string.app_pkg)));
        		try {
        			startActivity(intent);
        		} catch (ActivityNotFoundException e) {}
                break;    
            case R.id.open_wedding_about:
            	break;
            default:
            	result = super.onOptionsItemSelected(item);
        }
        return result;
    }
	
	//DATE_WEDDING_DIALOG_ID
	@Override
	protected Dialog onCreateDialog(int id) {
        DatePickerDialog result = null;
        switch(id) {
        case DATE_WEDDING_DIALOG_ID:
        	// The framework creates this dialog once per activity and reuses it, so the start date
        	// is read only the first time.
        	Calendar date = mDataSource.getWeddingDate();
    		if(date == null) {
    			// Without a stored date the picker starts on the first day of next month: 31
    			// January becomes 1 January and then 1 February.
    			Calendar dateMin = Calendar.getInstance();
    	     	dateMin.set(Calendar.DAY_OF_MONTH, 1);
    			dateMin.add(Calendar.MONTH, 1);
    			date = dateMin;
    		}
    		result = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// Starts from the current moment and overwrites only year, month and day, so
					// the stored date keeps the current time of day. The month is zero-based, as
					// the picker delivers it.
					Calendar calendar = Calendar.getInstance();
     				calendar.set(Calendar.YEAR, year);
    				calendar.set(Calendar.MONTH, monthOfYear);
					calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					mDataSource.updateWeddingDate(calendar);
					refreshDaysBeforeWedding();
				}
	        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            break;
        default:
            break;
        }
        return result;
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before Eclair the back key is not routed to onBackPressed, so the first press (repeat
		// count 0) is forwarded by hand to keep the exit animation.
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
		// Plays the left-slide pair on the way out, the same pair the section buttons use when
		// opening screens.
		overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_exit);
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
    
    /**
     * Counts whole days from today's midnight to the stored wedding date. The millisecond gap is
     * divided by 86,400,000 and truncated toward zero. A wedding ten days ahead at 14:00 (about
     * 10.58 days) gives 10, and a past date gives a negative count.
     */
    private void refreshDaysBeforeWedding() {
    	TextView mainTextView = (TextView)findViewById(R.id.main_days_count_id);
    	Calendar dateNow = Calendar.getInstance();
    	dateNow.set(Calendar.HOUR_OF_DAY, 0);
    	// clear() unsets these fields, so they fall back to zero when the time is computed, which
    	// leaves dateNow at 00:00:00.000 today.
    	dateNow.clear(Calendar.MINUTE);
    	dateNow.clear(Calendar.SECOND);
    	dateNow.clear(Calendar.MILLISECOND);
    	Calendar dateWedding = mDataSource.getWeddingDate();
    	// Without a stored date, the undefined-days text is shown instead of a number.
    	if(dateWedding != null) {
	    	Long diff = (dateWedding.getTime().getTime() - dateNow.getTime().getTime()) / (1000 * 60 * 60 * 24);
			mainTextView.setText(new StringBuilder().append(Long.toString(diff)).append(" ").append(mContext.getString(R.string.main_days)));
    	} else {
    		mainTextView.setText(mContext.getString(R.string.main_days_undefined));
    	}
    }
}
