/*
 * Shows the routine list, keeps a selection flag for each row, and runs a contextual action bar
 * for deleting several routines at once. The owning activity hands over the data source, the
 * ListView and the first list, and the constructor hooks the ListView's click and long-click
 * listeners to this adapter. A long press opens the action mode. While it is open, taps toggle
 * flags and update a counter in its custom view, and the delete action removes every flagged
 * routine and reloads from the data source. Outside action mode a tap opens the editor for that
 * routine.
 */
package ru.altarel.wedding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RoutineListAdapter extends BaseAdapter {
	private Context mContext;
	private List<RoutineItem> mGroupCollection;
	private WeddingDataSource mDatasource;
	/**
	 * Selection flags that run parallel to mGroupCollection, 1 for selected and 0 otherwise; the
	 * size must match the collection, so the list is rebuilt whenever the collection is replaced.
	 */
	private List<Integer> status;
	/**
	 * The current contextual action mode, or null when none is shown; both list listeners branch
	 * on it.
	 */
	private ActionMode mCabMode;
	private final SherlockActivity mActivity;
	private ListView mListView;
	
	public RoutineListAdapter(Context pContext,
			WeddingDataSource pDatasource, ListView pListView,
			List<RoutineItem> pGroupCollection) {
		super();
		mContext = pContext;
		// The context must be a SherlockActivity or this cast throws; it is used to start action
		// modes, to launch the editor and to find the footer view.
		mActivity = (SherlockActivity) pContext;
		mDatasource = pDatasource;
		mListView = pListView;
		mGroupCollection = pGroupCollection;
		// The flags must exist before the first getView call, and the footer count is set last
		// from the supplied list.
		initStatus();
		setListEvent();
		setRoutineCount();
	}
	
	public void refreshData(){
		// A reloaded list makes every old position meaningless, so all selection flags are cleared
		// before the redraw.
		mGroupCollection = mDatasource.getRoutineItems();
		initStatus();
		notifyDataSetChanged();
		setRoutineCount();
	}
	
	public void initStatus(){
		status = new ArrayList<Integer>(getCount());
		for (int i=0; i<getCount();i++){
			status.add(0);
		}
	}
	
	/**
	 * Clears the flags in place, so status must already hold getCount() entries.
	 */
	public void resetStatus(){
		for (int i=0; i<getCount();i++){
			status.set(i,0);
		}
	}
	
	private void setListEvent(){

		mCabMode = null;
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				boolean res = false;
				Vibrator vibro = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
				RoutineItem item = (RoutineItem) getItem(pos);
				
				if (item instanceof RoutineItem) {
					// A 25 ms buzz confirms the long press.
					vibro.vibrate(25);
					if (mCabMode==null){
						
						mCabMode = mActivity.startActionMode(new ActionMode.Callback() {
							
							@Override
							public boolean onCreateActionMode(ActionMode mode, Menu menu) {
								mActivity.getSupportMenuInflater().inflate(R.menu.routine_context_action_bar, menu);
								return true;
							}
							
							@Override
							public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
								return false;
							}
							
							@Override
							public void onDestroyActionMode(ActionMode mode) {
								// Runs however the mode ends, including after a delete, so
								// selections and highlights are cleared whenever the bar goes
								// away.
								resetStatus();
								notifyDataSetChanged();
								// Clears the field only if it still refers to this mode.
								if (mode == mCabMode) {
									mCabMode = null;
								}
							}
							
							@Override
							public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
								switch (item.getItemId()) {
									case R.id.routine_delete_item:
										deleteRoutines();
										break;
									default:
										break;
								}
								// Finishing after any action closes the bar, which in turn runs
								// onDestroyActionMode.
								mode.finish();
								return true;
							} 
						});
						
						View contextActionBarView = LayoutInflater.from(mContext).inflate(
								R.layout.routine_action_bar_mass_delete, null);
						// The custom view holds the selected-count label, and the mode's tag
						// carries it so the tap handler can find it later.
						mCabMode.setCustomView(contextActionBarView);
	
						ActionBarHelper abh = new ActionBarHelper();
						abh.titleView = (TextView) contextActionBarView.findViewById(R.id.routine_cab_selected);
						abh.titleView.setText("0");
						mCabMode.setTag(abh);
						
						
						res = false;
					} else {
						// A long press while the bar is open closes it and reports the press as
						// consumed.
						mCabMode.finish();
						res = true;
					}
				}
				return res;
			}
			
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				RoutineItem item = (RoutineItem) getItem(pos);
				if (item instanceof RoutineItem) {
					if (mCabMode==null) {
						editRoutine(pos);
					} else {
						ActionBarHelper abh = (ActionBarHelper) mCabMode.getTag();
						
						// toggle the selection flag of the tapped item
						int s = status.get(pos);
						status.set(pos, 1-s);
						
						// The selected count exists only as the label text and is parsed back from
						// it here.
						int count = Integer.valueOf(abh.titleView.getText().toString());
						
						// s is the old flag. Selecting (s=0) gives count+1, and deselecting (s=1)
						// gives count-2+1, that is count-1, so 3 becomes 2.
						count -= s*2;
						count ++;
						abh.titleView.setText(String.valueOf(count));
						// When nothing is left selected, the action mode closes instead of
						// redrawing.
						if (count>0)
							notifyDataSetChanged();
						else
						mCabMode.finish();
					}
				}
			}
		});
	}
	
	public void setRoutineCount(){
		int count = mGroupCollection.size();
		// The activity layout must contain this footer view.
		TextView tvCount = (TextView) mActivity.findViewById(R.id.routine_footer_count_id);
		tvCount.setText(String.valueOf(count));
	}
	
	@Override
	public int getCount() {
		return mGroupCollection.size();
	}

	@Override
	public Object getItem(int num) {
		return mGroupCollection.get(num);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RoutineItem item = (RoutineItem) getItem(position);
		// Each call inflates its own row and fills it from the item at this position.
		View view = LayoutInflater.from(mContext).inflate(R.layout.routine_list_group_item, null);
		
		ItemHolder ih = new ItemHolder();
		ih.itemBackground = (RelativeLayout) view.findViewById(R.id.routine_group_item_layout_id);
		ih.nameView = (TextView) view.findViewById(R.id.routine_group_item_name_id);
		ih.timeView = (TextView) view.findViewById(R.id.routine_group_item_time_id);
		ih.setName(item.getName());
		ih.setTime(item.getTime());
		
		// Selected rows get the hover drawable, so they stay highlighted while the action mode is
		// open.
		if (status.get(position).equals(1)){
			ih.setItemBackground(R.drawable.routine_group_item_background_hover);
		} else {
			ih.setItemBackground(R.drawable.routine_group_item_background_selector);
		}
		
		return view;
	}
	
	public void addRoutine(){
		Intent intent = new Intent(mContext, RoutinePanelEdit.class);
		intent.putExtra("type", "routine");
		intent.putExtra("action", "insert");
		mActivity.startActivity(intent);
	}
	
	public void editRoutine(int pos){
		RoutineItem item = (RoutineItem) getItem(pos);
		Intent intent = new Intent(mContext, RoutinePanelEdit.class);
		intent.putExtra("type", "routine");
		intent.putExtra("action", "update");
		// The id travels as a string, and RoutinePanelEdit parses it back with Long.valueOf.
		intent.putExtra("routine_id", item.getId().toString());
		mActivity.startActivity(intent);
	}
	
	private void deleteRoutines(){
		// Deletion goes only to the data source, so mGroupCollection and status keep their
		// positions until refreshData reloads them at the end.
		for (int i=getCount() - 1; i>=0; i--) {
			if (status.get(i).equals(1)){
				deleteRoutine(i);
			}
		}
		refreshData();
	}
	
	public void deleteRoutine(int pos){
		RoutineItem item = (RoutineItem) getItem(pos);
        mDatasource.deleteRoutineItem(item);
	}
	
	public void sendReport(){
		
	}
	
	class ActionBarHelper {
		TextView titleView;
		
		public void setTitle(String title){
			titleView.setText(title);
		}
	}
	
	class ItemHolder {
		RelativeLayout itemBackground;
		TextView timeView;
		TextView nameView;
		
		public void setName(String name){
			nameView.setText(name);
		}
		
		public void setTime(Date date){
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			// The locale is built from the app's language and country string resources.
			Locale locale = new Locale(mActivity.getString(R.string.language), mActivity.getString(R.string.country));
			timeView.setText(WeddingFormatHelper.formatTime(locale, c));
		}
		
		public void setItemBackground(int resid){
			itemBackground.setBackgroundResource(resid);
		}
	}
}
