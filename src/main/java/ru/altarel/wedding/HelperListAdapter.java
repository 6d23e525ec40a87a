/*
 * Shows helper groups and their persons as one flat list, each group row followed by its person
 * rows, and maps list positions back to groups and persons by walking the groups and counting
 * rows. A parallel status list keeps one 0 or 1 selection flag per row for a contextual action
 * mode. A long press on a person starts the mode, taps then toggle rows and update a counter, and
 * delete removes the selected persons through the data source before reloading. Outside the mode a
 * tap opens the editor and the phone area starts a call, and a footer shows the total number of
 * helpers.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HelperListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The context is cast to SherlockActivity, so the adapter must be created with such an
	 * activity.
	 */
	private final SherlockActivity mActivity;
	private WeddingDataSource mDatasource;
	private List<HelperGroup> mGroupCollection;
	private ListView mListView;
	/**
	 * Non-null exactly while the selection mode is active: set on a long press, cleared in
	 * onDestroyActionMode.
	 */
	private ActionMode mCabMode;

	/**
	 * One flag per flat row, group rows included, 1 meaning selected; its size must equal
	 * getCount, so it is rebuilt whenever the data is reloaded.
	 */
	private List<Integer> status;

	public HelperListAdapter(Context pContext, WeddingDataSource pDatasource, ListView pListView, List<HelperGroup> pGroupCollection) {
		this.mContext		= pContext;
		this.mActivity		= (SherlockActivity) pContext;
		this.mDatasource	= pDatasource;
		this.mListView		= pListView;

		this.mGroupCollection = pGroupCollection;
		// Order matters: the status list is sized from the collection set above, and
		// setHelperCount needs the footer view already in the activity's layout.
		initStatus();
		setListEvent();
		setHelperCount();
	}

	/**
	 * Reloads groups from the data source; the row count may change, so status is rebuilt rather
	 * than reset.
	 */
	public void refreshData() {
		mGroupCollection = mDatasource.getHelperGroups();
		initStatus();
		notifyDataSetChanged();
		setHelperCount();
	}

	public void initStatus(){
		// One zero per row; groups holding 3 and 1 persons give 6 zeros.
		this.status = new ArrayList<Integer>(getCount());
		for(int i=0;i<getCount();i++){
			status.add(0);
		}
	}
	/**
	 * Clears every flag without resizing, so the row count must not have changed since initStatus.
	 */
	public void resetStatus(){
		for(int i=0;i<getCount();i++){
			status.set(i, 0);
		}
	}



	private void setListEvent() {
		mCabMode = null;


		/*
		 * Логика long_click
		 */
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
				boolean ret = false;

				Vibrator vibro = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

				Object item = getItem(pos);
				// Only person rows start the mode; a long press on a group row is not consumed.
				if (item instanceof HelperPerson) {
					vibro.vibrate(25);
					if(mCabMode == null){
						mCabMode = mActivity.startActionMode(new ActionMode.Callback() {
							@Override
							public boolean onCreateActionMode(ActionMode mode, Menu menu) {
								mActivity.getSupportMenuInflater().inflate(R.menu.helper_context_action_bar, menu);
								return true;
							}

							@Override
							public boolean onPrepareActionMode(ActionMode mode, Menu menu) {				
								return false;
							}

							@Override
							public void onDestroyActionMode(ActionMode mode) {
								resetStatus();
								notifyDataSetChanged();
								if(mode==mCabMode) mCabMode = null;
							}

							@Override
							public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
								switch (item.getItemId()) {
								case R.id.helper_delete_item:
									// Deleting runs before mode.finish, because finish triggers
									// onDestroyActionMode, which clears the status flags that
									// deletePersons reads.
									deletePersons();
									break;
								default:
									break;
								}
								mode.finish();
								return true;
							}
						});

						LayoutInflater inflater = LayoutInflater.from(mContext);
						View view = inflater.inflate(R.layout.helper_action_bar_mass_delete, null);
						mCabMode.setCustomView(view);

						ActionBarHelper abh = new ActionBarHelper();
						abh.titleView = (TextView) view.findViewById(R.id.helper_cab_selected);
						// The counter starts at "0" and is kept as the mode's tag so the click
						// listener can find and update it.
						abh.titleView.setText("0");
						mCabMode.setTag(abh);

						// Returning false leaves the long press unconsumed, so the list can still
						// deliver a click for this row on release, which, with the mode now
						// active, selects it and raises the counter from 0.
						ret = false;
					}else{
						//уже включен, выключим
						mCabMode.finish();
						// A long press while the mode is active ends it and consumes the event.
						ret = true;
					}
				} else {
					ret = false;
				}
				return ret;


			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				Object item = getItem(pos);
				if (item instanceof HelperPerson) {
					if(mCabMode == null){
						// Outside the selection mode a tap opens the person in the editor.
						editPerson(pos);
					}else{
						ActionBarHelper abh = (ActionBarHelper)mCabMode.getTag();
						int s = status.get(pos);
						status.set(pos, 1-s);
						int count = Integer.valueOf(abh.titleView.getText().toString());
						// Toggles the row and adjusts the counter: s = 0 sets the flag to 1 and
						// count -= -1 adds one; s = 1 sets it to 0 and count -= 1 removes one.
						count -= (s*2)-1;
						abh.titleView.setText(String.valueOf(count));

						if(count > 0){
							notifyDataSetChanged();
						}else{
							// When no row is left selected the mode ends, and onDestroyActionMode
							// clears the flags.
							mCabMode.finish();
						}

					}
				}
			}
		});
	}

	/*
	 * Считаем количество хелперов
	 */
	public void setHelperCount(){
		// Counts persons only, unlike getCount, which also counts group rows.
		int count = 0;
		for (int i=0; i<mGroupCollection.size(); i++) {
			count += mGroupCollection.get(i).getHelperCount();
		}

		TextView tv = (TextView)mActivity.findViewById(R.id.helper_footer_count_id);
		tv.setText (String.valueOf(count));
	}

	@Override
	public int getCount() {
		// Rows are one per group plus one per person; groups of 3 and 1 persons give 2 + 4 = 6.
		int count = 0;
		count = mGroupCollection.size();
		for (int i=0; i<mGroupCollection.size(); i++) {
			count += mGroupCollection.get(i).getHelperCount();
		}
		return count;

	}

	@Override
	public Object getItem(int num) {
		// Each group sits at the running count and its persons at the following positions; with
		// groups of 3 and 1, position 0 is group 0, 1 to 3 its persons, 4 group 1, 5 its person,
		// and anything beyond gives null.
		int count = 0;
		for (int i=0; i<mGroupCollection.size(); i++) {
			if (num == count) {
				return mGroupCollection.get(i);
			}
			for (int j=0;j< mGroupCollection.get(i).getHelperCount(); j++){
				count++;
				if(num == count){
					return mGroupCollection.get(i).getHelpers().get(j);
				}
			}
			count++;

		}
		return null;
	}
	/**
	 * Same walk as getItem, returning the index of the group that owns the row, or -1 past the
	 * end.
	 */
	public int getGroupPos(int num) {
		int count = 0;
		for (int i=0; i<mGroupCollection.size(); i++) {
			if (num == count) {
				return i;
			}
			for (int j=0;j< mGroupCollection.get(i).getHelperCount(); j++){
				count++;
				if(num == count){
					return i;
				}
			}
			count++;

		}
		return -1;
	}
	/**
	 * Same walk, returning the person's index within its group; group rows and positions past the
	 * end give -1.
	 */
	public int getItemPos(int num) {
		int count = 0;
		for (int i=0; i<mGroupCollection.size(); i++) {
			if (num == count) {
				return -1;
			}
			for (int j=0;j< mGroupCollection.get(i).getHelperCount(); j++){
				count++;
				if(num == count){
					return j;
				}
			}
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
		// A fresh row is inflated on every call; convertView is returned only when the position
		// maps to neither a group nor a person.
		View v = convertView;

		Object item = getItem(position);
		if (item instanceof HelperGroup) {
			final HelperGroup helperGroup = (HelperGroup) item;

			LayoutInflater inflater = LayoutInflater.from(mContext);
			v = inflater.inflate(R.layout.helper_list_group, null);

			v.setOnKeyListener(null);
			v.setOnClickListener(null);

			GroupHolder gh = new GroupHolder();
			gh.titleView = (TextView) v.findViewById(R.id.helper_group_title_id);
			String title = helperGroup.getName();
			gh.setTitle(title);

		}
		else if (item instanceof HelperPerson) {
			final HelperPerson helperPerson = (HelperPerson) item;

			LayoutInflater inflater = LayoutInflater.from(mContext);
			v = inflater.inflate(R.layout.helper_list_group_item, null);

			PersonHolder ph = new PersonHolder();
			
			ph.personBackground = (RelativeLayout) v.findViewById(R.id.helper_person_item_layout_id);
			ph.nameView = (TextView) v.findViewById(R.id.helper_person_name_id);
			ph.phoneView = (TextView) v.findViewById(R.id.helper_person_phone_id);
			ph.priceView = (TextView) v.findViewById(R.id.helper_person_price_id);
			ph.callBackground = (LinearLayout) v.findViewById(R.id.helper_person_phone_layout_id);
			ph.setName(helperPerson.getName());
			ph.setPhone(helperPerson.getPhones()[0]);
			ph.setPrice(helperPerson.getServicePrice());
			
			// The first phone is captured as a final copy for the call listener below.
			final String phone = helperPerson.getPhones()[0];

			ph.callBackground.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Calls are made only outside the selection mode; a null or empty phone shows
					// a short toast instead of dialling.
					if (mCabMode==null) {
						if (phone!=null && !phone.equals("")) {
							Uri number = Uri.parse("tel:" + phone);
							Intent callIntent = new Intent(Intent.ACTION_CALL, number);
							mActivity.startActivity(callIntent);
						} else {
							CharSequence text = mActivity.getString(R.string.helper_person_phone_undefined_msg);
							int duration = Toast.LENGTH_SHORT;
							Toast toast = Toast.makeText(mContext, text, duration);
							toast.show();
						}
					}
				}
			});

			// Selected rows get the hover background and a transparent call area, the others the
			// normal selectors.
			if(status.get(position).equals(1)){
				ph.setPersonBackground(R.drawable.helper_person_background_hover);
				ph.setCallBackground(R.drawable.helper_person_call_background_transparent);
			}else{
				ph.setPersonBackground(R.drawable.helper_person_background_selector);
				ph.setCallBackground(R.drawable.helper_person_call_background_selector);
			}
		}

		return v;
	}

	public void addPerson() {
		Intent intent = new Intent(mContext, HelperPanelEdit.class);
		// Uses the same extras scheme as editPerson: type "person" and action "insert" or
		// "update".
		intent.putExtra("type", "person");
		intent.putExtra("action", "insert");
		mActivity.startActivity(intent);
	}

	public void editPerson(int pos) {

		HelperPerson item = (HelperPerson) getItem(pos);

		Intent intent = new Intent(mContext, HelperPanelEdit.class);
		intent.putExtra("type", "person");
		intent.putExtra("action", "update");
		intent.putExtra("person_id", item.getId().toString());
		mActivity.startActivity(intent);
	}


	private void deletePersons() {
		for(int i=getCount()-1;i>=0;i--){
			// Only person rows are ever flagged by the click listener, so each cast in
			// deletePerson gets a HelperPerson; rows are removed in the data source while the
			// in-memory groups stay unchanged until refreshData.
			if(status.get(i).equals(1)){				
				deletePerson(i);				
			}
		}
		
		for(int i=mGroupCollection.size()-1;i>=0;i--){
			if(mGroupCollection.get(i).getHelperCount()==0){
				mGroupCollection.remove(i);
			}
		}
		// Reloads the groups, rebuilds the flags and refreshes the footer total.
		refreshData();
	}
	
	public void deletePerson(int pos) {
		final HelperPerson item = (HelperPerson) getItem(pos);
		mDatasource.deleteHelperPerson(item);
	}


	/*
	 * Обёртки для представлений
	 */

	class GroupHolder {
		TextView titleView;

		public void setTitle(String title){
			titleView.setText(title);
		}
	}

	class PersonHolder {
		RelativeLayout personBackground;
		TextView nameView;
		TextView phoneView;
		TextView priceView;
		LinearLayout callBackground;

		public void setName(String name){
			nameView.setText(name);
		}

		public void setPhone(String phone){
			String s;
			
			// A null or empty phone is replaced by the undefined-phone text before the header is
			// prefixed.
			if(phone!=null && !phone.equals("")){
				s = phone;
			}else{
				s=mActivity.getString(R.string.helper_person_phone_undefined);
			}
			
			s = mActivity.getString(R.string.helper_person_phone_header) +" "+s;			
			phoneView.setText(s);
		}
		
		public void setPrice(BigDecimal price){
			// The locale is built from the language and country string resources, so the currency
			// format follows the app's translation.
			Locale l = new Locale(
    				mActivity.getString(R.string.language),
    				mActivity.getString(R.string.country)
    				);
			String p = WeddingFormatHelper.formatCurrency(l, price);
			p = mActivity.getString(R.string.helper_person_price_header) + " " + p;
			priceView.setText(p);
		}

		public void setPersonBackground(int r){
			personBackground.setBackgroundResource(r);
		}
		public void setCallBackground(int r){
			callBackground.setBackgroundResource(r);
		}
	}


	/**
	 * Holds the selection counter in the action mode's custom view and is stored as the mode's
	 * tag.
	 */
	class ActionBarHelper {
		TextView titleView;

		public void setTitle(String title){
			titleView.setText(title);
		}
	}
}
