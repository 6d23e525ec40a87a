/*
 * Flattens a list of doing groups into one list view, where each group header row is followed by
 * its doings' rows, and handles taps on those rows. Positions are resolved by walking the groups
 * in order, so getCount, getItem and the status list all share the same numbering. A tap opens a
 * doing for editing, and a tap on its check area toggles done and saves it. A long press starts a
 * contextual action mode in which taps mark rows in status for bulk deletion. refreshData reloads
 * groups from the data source with the current grouping and selection types, so it must run after
 * either type changes.
 */
package ru.altarel.wedding;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class DoingListAdapter extends BaseAdapter {

	private SherlockActivity mActivity;
	private Context mContext;
	private WeddingDataSource mDatasource;
	private ListView mListView;
	/**
	 * Non-null only while the contextual action mode is shown; item clicks and the check area
	 * change behaviour depending on it.
	 */
	private ActionMode mCabMode;
	/**
	 * One entry per flat position, headers included: 1 marks a row selected in action mode, 0
	 * otherwise. Its size must match getCount, so it is rebuilt whenever the group collection is
	 * replaced.
	 */
	private List<Integer> status;
	private int mGroupingType;
	private int mSelectionType;
	private List<DoingGroup> mGroupCollection;

	public DoingListAdapter(
			Context pContext, 
			WeddingDataSource pDatasource,
			ListView pListView,
			List<DoingGroup> pGroupCollection) {
		
		mContext = pContext;
		// The context must be a SherlockActivity; any other context fails this cast.
		mActivity = (SherlockActivity) mContext;
		mDatasource = pDatasource;
		mListView = pListView;
		mGroupCollection = pGroupCollection;

		// grouping by periods, showing all doings
		mGroupingType = WeddingDataSource.DOING_PERIOD_GROUP;
		mSelectionType = WeddingDataSource.DOING_ALL_ITEM;

		// Must come after the collection is set, because initStatus sizes the list from getCount.
		// setDoingCount reads footer views through the activity, so the activity's content view
		// must already be set.
		initStatus();
		
		setListEvent();
		setDoingCount();
	}
	
	public void setGroupingType (int pGroupingType) {
		mGroupingType = pGroupingType;
	}
	
	public int getGroupingType () {
		return mGroupingType;
	}

	public void setSelectionType (int pSelectionType) {
		mSelectionType = pSelectionType;
	}

	public int getSelectionType () {
		return mSelectionType;
	}

	public void refreshData () {
		// Replacing the collection and rebuilding status also drops any current selection.
		mGroupCollection = mDatasource.getDoingGroups(mGroupingType, mSelectionType);
		initStatus ();
		notifyDataSetChanged();
		setDoingCount();
	}
	
	public void initStatus () {
		status = new ArrayList<Integer>(this.getCount());
		for (int i=0; i<this.getCount(); i++) {
			status.add(0);
		}
	}
	
	/**
	 * Zeros entries in place without resizing, so it only works while status still matches the
	 * current count.
	 */
	public void resetStatus () {
		for (int i=0; i<this.getCount(); i++) {
			status.set(i, 0);
		}
	}
	
	private void setListEvent () {
		mCabMode = null;
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				Vibrator vibro = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
				Object item = getItem(pos);
				// Only doing rows react; a long press on a header returns false and does nothing
				// else.
				if (item instanceof DoingItem) {
            		vibro.vibrate(25);
					if (mCabMode == null) {
						
						mCabMode = mActivity.startActionMode(new ActionMode.Callback() {
							
							public void onDestroyActionMode(ActionMode mode) {
								resetStatus();
								notifyDataSetChanged();
								// The field is cleared only if it still refers to this mode, so
								// finishing an older mode cannot drop a newer one.
								if(mode == mCabMode) {
									mCabMode = null;
								}
							}

		    				public boolean onActionItemClicked(ActionMode mode,
									MenuItem item) {
								switch (item.getItemId()) {
								case R.id.doing_delete_item:
									deleteDoings();
									break;
								}
								// The mode ends after any action item, deleting or not;
								// onDestroyActionMode then clears the selection.
								mode.finish();
								return true;
							}

							public boolean onCreateActionMode(ActionMode mode,
									Menu menu) {
								mActivity.getSupportMenuInflater().inflate(R.menu.doing_context_action_bar, menu);
								return true;
							}

		    				public boolean onPrepareActionMode(ActionMode mode,
									Menu menu) {
		    					// Returning false tells the action mode that the menu was not
		    					// changed.
		    					return false;
		    				}
						});

						View contextActionBarView = LayoutInflater.from(mContext)
								.inflate(R.layout.doing_action_bar_mass_delete, null);
						mCabMode.setCustomView(contextActionBarView);
						ActionBarHelper abh = new ActionBarHelper();
						abh.titleView = (TextView)contextActionBarView.findViewById(R.id.doing_cab_selected);
						// The custom view's text holds the number of selected rows; the item click
						// listener parses and rewrites it.
						abh.titleView.setText("0");
						mCabMode.setTag(abh);

						// Returns false so the long press is not consumed; this row is not marked
						// here and the count starts at zero.
						return false;
					} else {
						// A long press while the mode is open closes it instead.
						mCabMode.finish();
					}
					return true;
				} else {
					return false;
				} 
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				Object item = getItem(pos);
				if (item instanceof DoingItem) {
					if (mCabMode == null) {
						editDoing(pos);
					} else {
						ActionBarHelper abh = (ActionBarHelper) mCabMode.getTag();
						int s = status.get(pos);
						// Toggles the entry between 0 and 1.
						status.set(pos, 1-s);
						int count = Integer.valueOf(abh.titleView.getText().toString());
						// Adds 1 when the row was unselected (s = 0) and subtracts 1 when it was
						// selected (s = 1): with 2 selected, deselecting one gives 2 - 2 + 1 = 1.
						count = count - s*2 + 1;
						abh.titleView.setText(String.valueOf(count));
						if (count > 0) {
							notifyDataSetChanged();
						} else {
							// Deselecting the last row ends the mode, which resets status in
							// onDestroyActionMode.
							mCabMode.finish();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Footer: a label for the selection type and the number of doings, with group headers not
	 * counted. Any other selection type leaves the label empty.
	 */
	public void setDoingCount () {
		
		String text = "";
		
		switch (mSelectionType) {
		case WeddingDataSource.DOING_ALL_ITEM:
			text = mActivity.getString(R.string.doing_footer_text_all);
			break;
		case WeddingDataSource.DOING_CHECK_ITEM:
			text = mActivity.getString(R.string.doing_footer_text_check);
			break;
		case WeddingDataSource.DOING_UNCHECK_ITEM:
			text = mActivity.getString(R.string.doing_footer_text_uncheck);
			break;
		}
		
		TextView tvText = (TextView)mActivity.findViewById(R.id.doing_footer_text_id);
		tvText.setText(text);
		
		int count = 0;
		
		for (int i=0; i<mGroupCollection.size(); i++) {
			count += mGroupCollection.get(i).getDoingsCount();
		}
		TextView tvCount = (TextView)mActivity.findViewById(R.id.doing_footer_count_id);
		tvCount.setText(String.valueOf(count));
	}
	
	/**
	 * Each group contributes one header row plus its doings: groups with 2 and 1 doings give 2 + 3
	 * = 5 rows.
	 */
	public int getCount() {
		int count = mGroupCollection.size();
		for (int i=0; i<mGroupCollection.size(); i++) {
			count += mGroupCollection.get(i).getDoingsCount();
		}
		return count;
	}

	/**
	 * Walks the groups in order, with count as the flat position of the current row. For group A
	 * with 2 doings and group B with 1: 0 is A, 1 and 2 are A's doings, the increment after the
	 * inner loop makes 3 for B, and 4 is B's doing. A position past the end returns null.
	 */
	public Object getItem(int num) {
		int count = 0;
		for (int i=0; i<mGroupCollection.size(); i++) {
			if (num == count) {
				return mGroupCollection.get(i);
			}
			for (int j=0; j<mGroupCollection.get(i).getDoingsCount(); j++) {
				count++;
				if (num == count) {
					return mGroupCollection.get(i).getDoings().get(j); 
				}
			}
			count++;
		}
		return null;
	}

	/**
	 * Same walk as getItem, returning the index of the group that owns the row (header or doing),
	 * or -1 past the end.
	 */
	public int getGroupPos(int num) {
		int count = 0;
		for (int i=0; i<mGroupCollection.size(); i++) {
			if (num == count) {
				return i;
			}
			for (int j=0; j<mGroupCollection.get(i).getDoingsCount(); j++) {
				count++;
				if (num == count) {
					return i;
				}
			}
			count++;
		}
		return -1;
	}

	/**
	 * Same walk, returning the doing's index within its group; headers and positions past the end
	 * both give -1.
	 */
	public int getItemPos(int num) {
		int count = 0;
		for (int i=0; i<mGroupCollection.size(); i++) {
			if (num == count) {
				return -1;
			}
			for (int j=0; j<mGroupCollection.get(i).getDoingsCount(); j++) {
				count++;
				if (num == count) {
					return j;
				}
			}
			count++;
		}
		return -1;
	}

	public long getItemId(int position) {
		return position;
	}

	class GroupHolder{

		TextView titleView;
		
		public void setTitle (String title) {
			titleView.setText(title);
		}
	}

	/**
	 * Stored as the action mode's tag so the item click listener can reach the selected-count
	 * view.
	 */
	class ActionBarHelper{
		TextView titleView;
		
		public void setTitle (String title) {
			titleView.setText(title);
		}
	}
	
	class ItemHolder{

        RelativeLayout itemBackground;
        LinearLayout checkBackground;
		TextView nameView;
		TextView timeFromView;
		TextView timeToView;
		ImageView checkView;
		
		public void setName (String name) {
			nameView.setText(name);
		}

		/**
		 * Text is the from-header, a space, the date, a comma and the time, formatted with a
		 * locale built from the language and country string resources.
		 */
		public void setFromDate (Date date) {
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			Locale locale = new Locale(mActivity.getString(R.string.language), mActivity.getString(R.string.country));
			timeFromView .setText(
					mActivity.getString(R.string.doing_group_from_time_header) +
					" " +
					WeddingFormatHelper.formatDate(locale, c) +
					", " +
					WeddingFormatHelper.formatTime(locale, c));
		}
		
		/**
		 * Same format as setFromDate, using the to-header.
		 */
		public void setToDate (Date date) {
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			Locale locale = new Locale(mActivity.getString(R.string.language), mActivity.getString(R.string.country));
			timeToView.setText(
					mActivity.getString(R.string.doing_group_to_time_header) +
					" " +
					WeddingFormatHelper.formatDate(locale, c) +
					", " +
					WeddingFormatHelper.formatTime(locale, c));
		}
		
		public void setItemBackground (int resid) {
			itemBackground.setBackgroundResource(resid);
			
		}
		
		public void setCheckBackground (int resid) {
			checkBackground.setBackgroundResource(resid);
		}
		
		public void setCheck(int resid) {
			checkView.setImageResource(resid);
		}
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {

		Object item = getItem(position);

		if (item instanceof DoingGroup) {
			DoingGroup doingGroup = (DoingGroup) item;
 
	        // Every call inflates a fresh row and ignores convertView, so the holders are built
	        // anew each time.
	        convertView = LayoutInflater.from(mContext).inflate(R.layout.doing_list_group, null);

			convertView.setOnKeyListener(null);
			convertView.setOnClickListener(null);

			GroupHolder gh = new GroupHolder();
			gh.titleView = (TextView)convertView.findViewById(R.id.doing_group_title_id);
			// A group with an empty name is shown under the undefined-group label.
			gh.setTitle(doingGroup.getName().equals("")?mActivity.getString(R.string.doing_group_undefined):doingGroup.getName());

		} else if (item instanceof DoingItem) {
			DoingItem doingItem = (DoingItem) item;
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.doing_list_group_item, null);

			ItemHolder ih = new ItemHolder();

			ih.itemBackground = (RelativeLayout)convertView.findViewById(R.id.doing_group_item_layout_id);
			ih.nameView = (TextView)convertView.findViewById(R.id.doing_group_item_name_id);
			ih.timeFromView = (TextView)convertView.findViewById(R.id.doing_group_item_from_time_id);
			ih.timeToView = (TextView)convertView.findViewById(R.id.doing_group_item_to_time_id);
			ih.checkBackground = (LinearLayout)convertView.findViewById(R.id.doing_group_item_check_layout_id);
			ih.checkView = (ImageView)convertView.findViewById(R.id.doing_group_item_check_id);

			ih.setName(doingItem.getName());
			ih.setFromDate(doingItem.getBeginDate());
			ih.setToDate(doingItem.getEndDate());

			if (doingItem.isDone()) {
				ih.setCheck(R.drawable.ic_menu_check);
			} else {
				ih.setCheck(R.drawable.transparent);
			}			
			final DoingItem di = doingItem;
			ih.checkBackground.setOnClickListener(new View.OnClickListener () {
				public void onClick(View v) {
					// Toggling done is ignored while the action mode is open. Otherwise the change
					// is saved and the whole list reloaded, which also updates the footer count.
					if (mCabMode == null) {
						di.setDone(!di.isDone());
						mDatasource.updateDoingItem(di);
						refreshData();
					}
				}
			});
			
			// Selected rows show the hover background and a transparent check area.
			if (status.get(position).equals(1)) {
				ih.setItemBackground(R.drawable.doing_group_item_background_hover);
				ih.setCheckBackground(R.drawable.doing_group_item_check_background_transparent);
			} else {
				ih.setItemBackground(R.drawable.doing_group_item_background_selector);
				ih.setCheckBackground(R.drawable.doing_group_item_check_background_selector);
			}
		}
		
        return convertView;
	}
	
	public void addDoing() {

		Intent intent = new Intent(mContext, DoingPanelEdit.class);
		intent.putExtra("type", "doing");
		intent.putExtra("action", "insert");
		mActivity.startActivity(intent);
	}

	public void editDoing(int pos) {

		// Called only for positions already checked to be doings; a header position would fail
		// this cast.
		DoingItem item = (DoingItem) this.getItem(pos);
		Intent intent = new Intent(mContext, DoingPanelEdit.class);
		intent.putExtra("type", "doing");
		intent.putExtra("action", "update");
		// The edit screen receives the id as a string under doing_id.
		intent.putExtra("doing_id", item.getId().toString());
		mActivity.startActivity(intent);
	}

	private void deleteDoings() {
		// Only doing rows can be marked, so every selected position maps to a DoingItem. The
		// collection is not changed during this loop, so the positions stay valid throughout.
		for (int i=this.getCount()-1; i>=0; i--) {
			if (status.get(i).equals(1)) {
				deleteDoing(i);
			}
		}
		// Removing from the end keeps the lower indices valid while empty groups are dropped.
		for (int i=mGroupCollection.size()-1; i>=0; i--) {
			if (mGroupCollection.get(i).getDoingsCount() == 0) {
				mGroupCollection.remove(i);
			}
		}
		// Reloads from the data source, which also rebuilds status to the new count.
		refreshData();
	}
	
	public void deleteDoing (int pos) {
		DoingItem item = (DoingItem) this.getItem(pos);
		mDatasource.deleteDoingItem(item);
	}
	
	public void sendReport () {
		WeddingMailHelper wdh = new WeddingMailHelper(mContext);
		// Sends the groups as currently loaded, so the report follows the current grouping and
		// selection.
		wdh.sendDoingReport(mGroupCollection);
	}
}
