/*
 * Shows a form for adding or editing one guest person, driven by the "type" and "action" intent
 * extras. Only type "person" builds the form. Action "update" loads the stored person by id and
 * fills the widgets, "insert" starts from a new empty GuestPerson, and any other action closes the
 * screen. Save copies the widgets back into mCurrentPerson, inserts or updates it through the data
 * source, then finishes. The contact button opens the system contact picker, whose reply fills the
 * name and first phone.
 */
package ru.altarel.wedding;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;

public class GuestPanelEdit extends SherlockActivity {

	/**
	 * The activity itself, used as the context for the data source and the spinner adapter.
	 */
	private Context mContext;
	private WeddingDataSource mDataSource;
	private EditPersonHelper mEditPersonHelper;
	private ActionBar mActionBar;
	/**
	 * Read both in onCreate ("type") and in init ("action", "person_id"), so it must be set before
	 * init runs.
	 */
	private Bundle extras;
	/**
	 * Matched in onActivityResult to recognise the contact picker's reply.
	 */
	private final int PICK_CONTACT_REQUEST = 1;
	/**
	 * Set by init to the loaded or the new person; the save button writes the form into it, and
	 * its null or non-null id chooses insert or update.
	 */
	private GuestPerson mCurrentPerson;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mDataSource = new WeddingDataSource(mContext);
		// Opened here rather than only in onResume because init queries the data source (sides,
		// person by id) before onResume runs.
		mDataSource.open();
		
		extras = getIntent().getExtras();
		
		// Any other type closes the activity without building the form.
		if (extras.getString("type").equals("person")) {
			setContentView(R.layout.guest_panel_edit);
				
			// Failures while loading the ad view are swallowed so the form still opens.
			try{
					AdView adView = (AdView)this.findViewById(R.id.adView);
					AdRequest adRequest = new AdRequest();
					adView.loadAd(adRequest);
			
			}catch(Exception e) {}
			
			
			// Focus goes to this layout so no text field holds focus when the form opens.
			LinearLayout fakeFocusLayout = (LinearLayout)findViewById(R.id.linearLayout_focus);
			fakeFocusLayout.requestFocus();			
			init();
		}else {
			finish();
		}
	}

	/**
	 * Returns true without inflating items, and onOptionsItemSelected below only reports every
	 * item as handled.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick only logs a warning and leaves the form as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PICK_CONTACT_REQUEST:
				Uri contactUri = data.getData();
				ContentResolver cr = getContentResolver();
				// A null projection returns all columns of the picked contact, from which _ID,
				// DISPLAY_NAME and HAS_PHONE_NUMBER are read.
				Cursor cursor = cr.query(contactUri, null, null, null, null);
				if (cursor.moveToFirst()) {

					String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					ArrayList<String> phones = new ArrayList<String>();

					/*
					 * Получим телефоны
					 */
					if (cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).equalsIgnoreCase("1")) {
						// Runs only when HAS_PHONE_NUMBER is "1"; phone rows are matched by
						// contact id bound to the "?" placeholder, and every number is collected
						// in row order.
						Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID+" = ?", new String[]{ contactId }, null);
						while (phoneCursor.moveToNext()) {
							String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							phones.add(phoneNumber);
						}
						phoneCursor.close();
					}

					// The name is always overwritten, but the phone field is replaced only when at
					// least one number was found, so a contact without phones keeps whatever phone
					// was already typed.
					mEditPersonHelper.setName(name);
					// only the first phone number is used
					if(phones.size() > 0){
						mEditPersonHelper.setPhone(phones.get(0));
					}

				}
				cursor.close();

				break;
			}
		} else {
			Log.w("error", "Warning: activity result not ok");
		}
	}

	@Override
	protected void onResume() {
		// Reopens the data source closed in onPause, so saving still works after returning from
		// the contact picker.
		mDataSource.open();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Closed whenever the activity leaves the foreground, including while the contact picker
		// is shown.
		mDataSource.close();
		super.onPause();
	}

	/**
	 * Holds the form widgets and converts between their states and plain values; init assigns
	 * every view field, so the getters and setters work only after init.
	 */
	class EditPersonHelper {
		
		Spinner personSide;
		EditText personName;
		EditText personPhone;
		EditText personPos;
		CheckBox isChild;
		CheckBox isInvSend;
		CheckBox isInvAprove;

		public String getName(){
			return personName.getText().toString();
		};
		public void setName(String name){
			personName.setText(name);
		};

		public String getPhone(){
			return personPhone.getText().toString();
		};
		public void setPhone(String phone){
			personPhone.setText(phone);
		};

		public String getPos(){
			return personPos.getText().toString();
		};
		public void setPos(String pos){
			personPos.setText(pos);
		};

		public PersonSide getSide(){
			// The spinner's adapter holds PersonSide objects, so the selected item is cast
			// directly.
			return (PersonSide)personSide.getSelectedItem();
		};
		public void setSide(PersonSide side){
			// Compares ids rather than references; for a list with ids 1, 2, 3 and a side with id
			// 2 it selects position 1, and with no match the selection stays unchanged.
			for (int i = 0; i < personSide.getCount(); i++) {
				PersonSide ps = (PersonSide)personSide.getItemAtPosition(i);
				if(ps.getId().equals(side.getId())){
					personSide.setSelection(i);
					break;
				}
			}
		};

		public Boolean isChild(){
			return isChild.isChecked();
		};
		public void setChild(Boolean isChild){
			this.isChild.setChecked(isChild);
		};

		public Boolean isInvSend(){
			return isInvSend.isChecked();
		};
		public void setInvSend(Boolean isInvSend){
			this.isInvSend.setChecked(isInvSend);
		};

		public Boolean isInvAprove(){
			return isInvAprove.isChecked();
		};
		public void setInvAprove(Boolean isInvAprove){
			this.isInvAprove.setChecked(isInvAprove);
		};
	}


	private void init() {
		mEditPersonHelper = new EditPersonHelper();
		mEditPersonHelper.personSide	= (Spinner) findViewById(R.id.guest_edit_person_side_id);
		ArrayList<PersonSide> personSide = mDataSource.getPersonSides();
		// Items come from the data source and are shown through PersonSide's toString by the
		// ArrayAdapter.
		ArrayAdapter<PersonSide> spinnerArrayAdapter = new ArrayAdapter<PersonSide>(mContext, R.drawable.form_spinner, personSide);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mEditPersonHelper.personSide.setAdapter(spinnerArrayAdapter);

		mEditPersonHelper.personName	= (EditText) findViewById(R.id.guest_edit_person_name_id);
		mEditPersonHelper.personPhone	= (EditText) findViewById(R.id.guest_edit_person_phone_id);
		mEditPersonHelper.personPos		= (EditText) findViewById(R.id.guest_edit_person_pos_id);
		mEditPersonHelper.isInvSend		= (CheckBox) findViewById(R.id.guest_edit_person_inv_send_id);
		mEditPersonHelper.isInvAprove	= (CheckBox) findViewById(R.id.guest_edit_person_inv_aprove_id);
		mEditPersonHelper.isChild		= (CheckBox) findViewById(R.id.guest_edit_person_child_id);

		// The default home icon and title are hidden and a custom action bar layout is shown
		// instead.
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(R.layout.guest_action_bar_edit);

		LinearLayout btnSave = (LinearLayout) findViewById(R.id.guest_edit_save_id);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Takes focus away from the text fields before their text is read.
				v.requestFocus();

				mCurrentPerson.setName				(mEditPersonHelper.getName());
				// Stores the single typed phone as a one-element array, replacing any other
				// numbers the person had.
				mCurrentPerson.setPhones			(new String[]{ mEditPersonHelper.getPhone() });
				mCurrentPerson.setPosition			(mEditPersonHelper.getPos());
				mCurrentPerson.setSide				(mEditPersonHelper.getSide());
				mCurrentPerson.setInvSend			(mEditPersonHelper.isInvSend());
				mCurrentPerson.setInvAprove			(mEditPersonHelper.isInvAprove());
				mCurrentPerson.setChild				(mEditPersonHelper.isChild());

				// A null id marks a person created by the "insert" path and not yet stored.
				if(mCurrentPerson.getId() == null){
					mDataSource.insertGuestPerson(mCurrentPerson);
				}else{
					mDataSource.updateGuestPerson(mCurrentPerson);
				}


				finish();
			}
		});
		LinearLayout btnContact = (LinearLayout) findViewById(R.id.guest_edit_contact_id);
		btnContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.requestFocus();
				// ACTION_PICK on the contacts URI opens the system contact chooser, whose reply
				// comes back to onActivityResult under PICK_CONTACT_REQUEST.
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(contactPickerIntent, PICK_CONTACT_REQUEST);
			}
		});

		if(extras.getString("action").equals("update")){

			// The id arrives as a string extra and is parsed to a Long.
			Long personId = Long.valueOf(extras.getString("person_id"));
			mCurrentPerson	= mDataSource.getGuestPersonById(personId);

			mEditPersonHelper.setName			(mCurrentPerson.getName());
			// Only the first stored phone is shown, matching the single phone field.
			mEditPersonHelper.setPhone			(mCurrentPerson.getPhones()[0]);
			mEditPersonHelper.setPos			(mCurrentPerson.getPosition());
			mEditPersonHelper.setSide			(mCurrentPerson.getSide());
			mEditPersonHelper.setInvSend		(mCurrentPerson.isInvSend());
			mEditPersonHelper.setInvAprove		(mCurrentPerson.isInvAprove());
			mEditPersonHelper.setChild			(mCurrentPerson.isChild());

		}else if (extras.getString("action").equals("insert")){

			// A new empty person; the save button inserts it when its id is null.
			mCurrentPerson = new GuestPerson();


		}else {
			// An unknown action closes the activity without a person to save.
			finish();
		}
	}

}
