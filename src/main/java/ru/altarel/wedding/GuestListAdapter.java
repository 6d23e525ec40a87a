/*
 * Shows guests as one flat list in which each group's header row is followed by that group's guest
 * rows, and keeps the footer totals in the hosting activity in step with the list. Every position
 * lookup walks the groups in order, counting one slot for the header and one for each guest. A
 * parallel status list holds 0 or 1 per flat position and marks which guests are selected. A long
 * press on a guest starts a contextual action bar. While that bar is open, taps toggle selection
 * and the delete item removes the selected guests through the data source before reloading.
 */
package ru.altarel.wedding;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose Context must be a SherlockActivity, because the constructor casts it and later
 * uses it to start action modes, load strings and find the footer views.
 */
public class GuestListAdapter extends BaseAdapter{

	private Context mContext = null;
	private ListView mListView = null;
	private ActionMode mCabMode = null;
	private WeddingDataSource mDatasource = null;
	/**
	 * Group list the rows are counted from. refreshData replaces it, and the status list must then
	 * be rebuilt to match its new flat size.
	 */
	private List<GuestGroup> mGroupCollection = null;
	/**
	 * Selection flag per flat position, header positions included, so its indices line up with the
	 * positions the ListView hands to the listeners and to getView.
	 */
	private List<Integer> status = null;
	private int mGroupingType;
	private final SherlockActivity mActivity;
	
	/**
	 * Field order matters: the collection must be set before initStatus and setGuestCount read it,
	 * and the activity's layout must already hold the footer views that setGuestCount looks up.
	 */
	public GuestListAdapter(Context pContext, WeddingDataSource pDatasource, ListView pListView, List<GuestGroup> pGroupCollection)
	{
		mContext = pContext;
		mActivity = (SherlockActivity)pContext;
		mDatasource = pDatasource;
		mListView = pListView;
		mGroupCollection = pGroupCollection;
		mGroupingType = WeddingDataSource.GUEST_ALPHABETIC_GROUP;
		initStatus();
		setListEvent();
		setGuestCount();
	}
	
	public void setGroupingType(int groupingType)
	{
		mGroupingType = groupingType;
	}
	
	public int getGroupingType()
	{
		return mGroupingType;
	}
	
	/**
	 * Reloads groups for the current grouping type, then rebuilds the selection flags at the new
	 * size before redrawing, so later status.get(pos) calls stay within range.
	 */
	public void refreshData()
	{
		mGroupCollection = mDatasource.getGuestGroups(mGroupingType);
		initStatus();
		notifyDataSetChanged();
		setGuestCount();
	}
	
	public void initStatus()
	{
		// Adds one 0 per flat position, so the list has the same length as getCount.
		status = new ArrayList<Integer>(getCount());
		for (int i=0; i < getCount(); i++)
		{
			status.add(0);
		}
	}
	
	public void resetStatus()
	{
		for (int i=0; i < getCount(); i++)
		{
			status.set(i, 0);
		}
	}
	
	/**
	 * Inner rather than static because setPhone and setPos need the enclosing adapter's activity
	 * for string resources.
	 */
	class PersonHolder {
        ImageView statusView;
        TextView nameView;
        TextView phoneView;
        TextView posView;
        RelativeLayout personBackground;
        LinearLayout callBackground;
        
        public void setStatus(int resid)
        {
        	statusView.setImageResource(resid);
        }
        
        public void setName(String name)
        {
        	nameView.setText(name);
        }
        
        public void setPhone(String phone)
        {
        	// A null or empty phone is replaced by a placeholder string, and the shown text is the
        	// header, a space, then the value.
        	String s = (phone == null || phone.equals("") ? mActivity.getString(R.string.guest_person_phone_undefined): phone);
        	String p = mActivity.getString(R.string.guest_person_phone_header) + " " + s;
        	phoneView.setText(p);
        }
        
        public void setPos(String pos)
        {
        	String s = (pos == null || pos.equals("") ? mActivity.getString(R.string.guest_person_pos_undefined): pos);
        	String p = mActivity.getString(R.string.guest_person_pos_header) + " " + s;
        	posView.setText(p);
        }
        
        public void setPersonBackground(int resid)
        {
        	personBackground.setBackgroundResource(resid);
        }
        
        public void setCallBackground(int resid)
        {
        	callBackground.setBackgroundResource(resid);
        }
    }
	
	static class GroupHolder {
        TextView titleView;
        
        public void setTitle(String title)
        {
        	titleView.setText(title);
        }
    }
	
	/**
	 * Holds the counter view of the contextual action bar. It is stored as the mode's tag so the
	 * click listener can update the selected count.
	 */
	class ActionBarHelper {
        TextView titleView;
        
        public void setTitle(String title)
        {
        	titleView.setText(title);
        }
    }
	
	private void setListEvent()
	{

		mCabMode = null;
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
					long id) {
				
				// The long press vibrates only on guest rows. Header rows fall through to return
				// false and are left unhandled.
				Vibrator vibro = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
				Object item = getItem(pos);
				if (item instanceof GuestPerson)
				{
					vibro.vibrate(25);
					// The first long press opens the action mode. A long press while it is already
					// open finishes it and consumes the event.
					if (mCabMode == null)
					{
						mCabMode = mActivity.startActionMode(new ActionMode.Callback() 
						{
							@Override
							public boolean onCreateActionMode(ActionMode mode, Menu menu)
							{
								mActivity.getSupportMenuInflater().inflate(R.menu.guest_context_action_bar, menu);
								return true;
							}
							@Override
							public boolean onPrepareActionMode(ActionMode mode, Menu menu) 
							{
								// Returning false tells the framework the menu needs no update
								// after it is created.
								return false;
							}
							@Override
							public void onDestroyActionMode(ActionMode mode)
							{
								// When the mode ends, by delete, back or an empty selection, every
								// flag is cleared and rows are redrawn unselected. mCabMode is
								// cleared only if it is still this mode.
								resetStatus();
								notifyDataSetChanged();
					            if (mode == mCabMode) {
					                mCabMode = null;
					            }
							}
							@Override
							public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
								switch (item.getItemId())
								{
								case R.id.guest_delete_item:
									deletePersons();
									break;
								default:
									break;
								}
								// The mode finishes after any item, so the selection clears once
								// the delete has run.
								mode.finish();
								return true;
							}
						});
						View contextActionBarView = LayoutInflater.from(mContext).inflate(R.layout.guest_action_bar_mass_delete, null);
						mCabMode.setCustomView(contextActionBarView);
						ActionBarHelper abh = new ActionBarHelper();
				        abh.titleView = (TextView) contextActionBarView.findViewById(R.id.guest_cab_selected);
				        abh.titleView.setText("0");
				        mCabMode.setTag(abh);
				        // Not consumed, so the following click selects the pressed item
				        return false;
					}
					else mCabMode.finish();
					return true;
				}
				else return false;
			}
			
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Object item = getItem(pos);
				// Header taps are ignored. With no action mode a tap opens the editor, otherwise
				// it toggles selection.
				if (item instanceof GuestPerson) {
					if (mCabMode == null) editPerson(pos);
					else {
						ActionBarHelper abh = (ActionBarHelper) mCabMode.getTag();
						int s = status.get(pos);
						status.set(pos, 1-s);
						int count = Integer.valueOf(abh.titleView.getText().toString());
						// With s as the old flag, a tap on an unselected row (s=0) gives count+1
						// and a tap on a selected row (s=1) gives count-1. For example, 2 selected
						// plus one deselect gives 1.
						count = count - 2*s + 1;
						abh.titleView.setText(String.valueOf(count));
						// Deselecting the last guest ends the action mode instead of redrawing.
						if (count > 0) notifyDataSetChanged();
						else mCabMode.finish();
					}
				}
			}
		});
	}
	
	/**
	 * Sums all-guest and approved-guest counts over every group and writes them into the
	 * activity's two footer views.
	 */
	public void setGuestCount()
	{
		int countAll = 0, countAprove = 0;
		for (int i = 0; i < mGroupCollection.size(); i++)
		{
			countAll += mGroupCollection.get(i).getAllGuestCount();
			countAprove += mGroupCollection.get(i).getAproveGuestCount();
		}
		TextView tvAll = (TextView) mActivity.findViewById(R.id.guest_all_footer_count_id);
		tvAll.setText(String.valueOf(countAll));
		TextView tvAprove = (TextView) mActivity.findViewById(R.id.guest_aprove_footer_count_id);
		tvAprove.setText(String.valueOf(countAprove));
	}
	
	//Override method
	@Override
	public int getCount() {
		// The count is the group count plus every group's guest count. For example, groups with 2
		// and 1 guests give 2 + 3 = 5 rows.
		int count = mGroupCollection.size();
		for (int i = 0; i < mGroupCollection.size(); i++)
		{
			count = count + mGroupCollection.get(i).getAllGuestCount();
		}
		return count;
	}

	@Override
	public Object getItem(int num) {
		int count = 0;
		for (int i = 0; i < mGroupCollection.size(); i++)
		{
			if (num == count) return mGroupCollection.get(i);
			for (int j = 0; j < mGroupCollection.get(i).getAllGuestCount(); j++)
				if (num == ++count) return mGroupCollection.get(i).getGuests().get(j);
			count++;
		}
		return null;
	}
	
	/**
	 * Same walk as getItem, but returns the group index for a header or a guest row, or -1 past
	 * the end.
	 */
	public int getGroupPos(int num)
	{
		int count = 0;
		for (int i = 0; i < mGroupCollection.size(); i++)
		{
			if (num == count) return i;
			for (int j = 0; j < mGroupCollection.get(i).getAllGuestCount(); j++)
				if (num == ++count)  return i;
			count++;
		}
		return -1;
	}
	
	/**
	 * Same walk, returning the guest's index within its group, or -1 for header rows and for
	 * positions past the end.
	 */
	public int getItemPos(int num)
	{
		int count = 0;
		for (int i = 0; i < mGroupCollection.size(); i++)
		{
			if (num == count) return -1;
			for (int j = 0; j < mGroupCollection.get(i).getAllGuestCount(); j++)
				if (num == ++count)  return j;
			count++;
		}
		return -1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PersonHolder ph;
		GroupHolder gh;
		View v = convertView;
		final GuestPerson guestPerson;
		GuestGroup guestGroup;
		Object item = this.getItem(position);
		if (item instanceof GuestGroup)
		{
			guestGroup = (GuestGroup) item;
			// Both row kinds inflate a fresh view on every call, so convertView is never reused
			// and the holders are not stored on the views.
			v = LayoutInflater.from(mContext).inflate(R.layout.guest_list_group, null);
			v.setOnKeyListener(null);
			v.setOnClickListener(null);
			gh = new GroupHolder();
			gh.titleView = (TextView) v.findViewById(R.id.guest_group_title_id);
			// A group with an empty name gets the placeholder title. Either way the title is
			// followed by the guest count and the header word in parentheses.
			gh.setTitle((guestGroup.getName().equals("")?(mActivity.getString(R.string.guest_group_undefined) + " (" + guestGroup.getAllGuestCount() + " " + mContext.getString(R.string.guest_group_header) + ") "):guestGroup.getName() + " (" + guestGroup.getAllGuestCount() + " " + mContext.getString(R.string.guest_group_header) + ") "));
		} else if (item instanceof GuestPerson)
		{
			guestPerson = (GuestPerson) item;
			v = LayoutInflater.from(mContext).inflate(R.layout.guest_list_group_item, null);
			ph = new PersonHolder();
			ph.statusView = (ImageView) v.findViewById(R.id.guest_person_status_id);
			ph.nameView = (TextView) v.findViewById(R.id.guest_person_name_id);
			ph.phoneView = (TextView) v.findViewById(R.id.guest_person_phone_id);
			ph.posView = (TextView) v.findViewById(R.id.guest_person_pos_id);
			ph.personBackground = (RelativeLayout) v.findViewById(R.id.guest_person_item_layout_id);
			ph.callBackground = (LinearLayout) v.findViewById(R.id.guest_person_phone_layout_id);
			// Approved takes precedence over sent, and sent takes precedence over not sent.
			if (guestPerson.isInvAprove()) ph.setStatus(R.drawable.guest_invite_aprove);
			else if (guestPerson.isInvSend()) ph.setStatus(R.drawable.guest_invite_send);
			else ph.setStatus(R.drawable.guest_invite_not_send);
			ph.setName(guestPerson.getName());
			ph.setPhone(guestPerson.getPhones()[0]);
			ph.setPos(guestPerson.getPosition());
			// Captured as final so the click listener below can read the row's first phone.
			final String phone = guestPerson.getPhones()[0];
			ph.callBackground.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// The call area does nothing while the action mode is open. Otherwise an empty
	            	// phone shows a short toast and any other value starts a call intent with a
	            	// tel: URI.
	            	if (mCabMode == null)
	            	{
		                if (phone == null || phone.equals(""))
		                {
		                	CharSequence text = mActivity.getString(R.string.guest_person_phone_undefined_msg);
		                	int duration = Toast.LENGTH_SHORT;

		                	Toast toast = Toast.makeText(mContext, text, duration);
		                	toast.show();
		                }
		                else
		                {
			                Uri telUri = Uri.parse("tel:" + phone);
			    			Intent intent = new Intent(Intent.ACTION_CALL, telUri);
			    			mActivity.startActivity(intent);
	            	}
		                }
	            }
	        });
			// Selected rows show the hover background and a transparent call area, which marks
			// them as picked in the action mode.
			if (status.get(position).equals(1))
			{
				ph.setPersonBackground(R.drawable.guest_person_background_hover);
				ph.setCallBackground(R.drawable.guest_person_call_background_transparent);
			} else {
				ph.setPersonBackground(R.drawable.guest_person_background_selector);
				ph.setCallBackground(R.drawable.guest_person_call_background_selector);
			}
		}
		return v;
	}
	
	public void addPerson()
	{
		Intent intent = new Intent(mContext, GuestPanelEdit.class);
		intent.putExtra("type", "person");
		intent.putExtra("action", "insert");
		mActivity.startActivity(intent);
	}
	
	public void editPerson(int pos)
	{
			// The caller must pass a guest position, because the cast fails on a header. The id is
			// sent to the editor as a string extra.
			GuestPerson item = (GuestPerson) getItem(pos);
			Intent intent = new Intent(mContext, GuestPanelEdit.class);
			intent.putExtra("type", "person");
			intent.putExtra("action", "update");
			intent.putExtra("person_id", item.getId().toString());
			mActivity.startActivity(intent);
	}
	
	private void deletePersons()
	{
		// Walks positions from last to first and deletes every flagged guest through the data
		// source. getItem still reads the old collection during the walk.
		for (int i = getCount()-1; i >= 0; i--)
		{
			if (status.get(i).equals(1)) deletePerson(i);
		}
		
		// Groups whose guest count is now zero are removed before refreshData reloads the
		// collection from the data source.
		for (int i = mGroupCollection.size() - 1; i >= 0; i--)
		{
			if (mGroupCollection.get(i).getAllGuestCount() == 0) mGroupCollection.remove(i);
		}
		refreshData();
	}
	
	public void deletePerson(int pos)
	{
		GuestPerson item = (GuestPerson) getItem(pos);
		mDatasource.deleteGuestPerson(item);
	}
	
	public void sendReport()
	{
		WeddingMailHelper wdh = new WeddingMailHelper(mContext);
		// The report is built from the groups as currently loaded, so it follows the active
		// grouping.
		wdh.sendGuestReport(mGroupCollection);
	}
}
