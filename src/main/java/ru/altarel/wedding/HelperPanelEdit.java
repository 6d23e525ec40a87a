/*
 * Form screen for creating or editing one helper person, started with string extras "type" (must
 * be "person"), "action" ("insert" or "update") and, for updates, "person_id". init wires the
 * widgets into an EditPersonHelper, fills the role spinner from the data source plus an extra
 * add-role entry, and either loads the person or starts a blank one. Name and phone can be
 * prefilled from a contact picker result, and a custom role can be added through a managed dialog
 * that reloads the spinner. Save copies the form into mCurrentPerson, inserts or updates it, then
 * finishes. The source is opened in onCreate and onResume and closed in onPause.
 */
package ru.altarel.wedding;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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

public class HelperPanelEdit extends SherlockActivity {
	
	/**
	 * Groups the four form widgets behind typed getters and setters. The widget fields are null
	 * until init assigns them from the layout, so no accessor may run before that.
	 */
	class EditPersonHelper {
		EditText personName;
		EditText personPhone;
		Spinner personRole;
		EditText personServicePrice;
		
		public String getName() {
			return personName.getText().toString(); 
		}
		public void setName(String name) {
			personName.setText(name);
		}
		public String getPhone() {
			return personPhone.getText().toString();
		}
		public void setPhone(String phone) {
			personPhone.setText(phone);
		}
		public PersonRole getRole() {
			return (PersonRole)personRole.getSelectedItem();
		}
		public void setRole(PersonRole role) {
			// Matches by id rather than by object because the spinner items are reloaded from the
			// data source as new instances. role must be non-null, and if no item has its id the
			// current selection stays as it is.
			for (int i = 0; i < personRole.getCount(); i++) {
				PersonRole pr = (PersonRole)personRole.getItemAtPosition(i);
				if (pr.getId().equals(role.getId())) {
					personRole.setSelection(i);
					break;
				}
			}
		}
		public BigDecimal getServicePrice() {
			// Returns null when the text is not a valid decimal, including an empty field:
			// "1500.50" gives 1500.50 while "" gives null.
			BigDecimal price = null;
			try {
				price = new BigDecimal(personServicePrice.getText().toString());
			} catch (NumberFormatException e) {}
			return price;
		}
		public void setServicePrice(BigDecimal price) {
			personServicePrice.setText(String.valueOf(price));
		}
	}
	
	private Bundle extras;
	/**
	 * Request code that ties the contact picker started from the contact button to its result in
	 * onActivityResult.
	 */
	private final int PICK_CONTACT_REQUEST = 1;
	
	private Context mContext;
	private WeddingDataSource mDataSource;
	
	private EditPersonHelper mEditPersonHelper;
	
	private HelperPerson mCurrentPerson;
	/**
	 * Last real role the user picked, kept so that choosing the add-role entry can put the spinner
	 * back on it.
	 */
	private PersonRole mCurrentRole;
	
	private ActionBar mActionBar;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mDataSource = new WeddingDataSource(mContext);
        mDataSource.open();
        extras = this.getIntent().getExtras();
        // Any other "type" closes the just-opened source and ends the activity without showing a
        // layout.
        if (extras.getString("type").equals("person")) {
        	setContentView(R.layout.helper_panel_edit);
        	
        	// Look up the AdView as a resource and load a request.
            try {
            	// Failures while loading the ad are swallowed so they cannot stop the form from
            	// opening.
            	AdView adView = (AdView)this.findViewById(R.id.adView);
            	AdRequest adRequest = new AdRequest();
            	adView.loadAd(adRequest);
            } catch (Exception e) {}
            
            LinearLayout focus = (LinearLayout)findViewById(R.id.linearLayout_focus);
    		focus.requestFocus();
            
            init();
        } else {
        	mDataSource.close();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the picker is handled; a cancelled pick is just logged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PICK_CONTACT_REQUEST:
				Uri contactData = data.getData();
				Cursor cursor =  getContentResolver().query(contactData, null, null, null, null);
				if (cursor.moveToFirst()) {
					String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					ArrayList<String> contactPhones = new ArrayList<String>();				
					// HAS_PHONE_NUMBER is read as a string and compared with "1". Only then are
					// the contact's numbers queried from the phone data table by contact id.
					if (cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).equalsIgnoreCase("1")) {
						Cursor pCur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] {contactId}, null);
						while (pCur.moveToNext()) {
							String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							contactPhones.add(phone);
						}
						pCur.close();
					}
					// The name always replaces the field. The phone field changes only when at
					// least one number was found, and then only to the first number the cursor
					// returned.
					mEditPersonHelper.setName(contactName);
					for (int i = 0; i < contactPhones.size(); i++) {
						mEditPersonHelper.setPhone(contactPhones.get(i));
						//TODO: multiple phones
						break;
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
		mDataSource.open();
        super.onResume();
    }
    
    @Override
    protected void onPause() {
    	mDataSource.close();
        super.onPause();
    }

	private void init() {
        mEditPersonHelper = new EditPersonHelper();
        ArrayList<PersonRole> roles = mDataSource.getPersonRoles();
    	// Appends a sentinel role with id -1 as the last spinner entry. The listener treats it as
    	// a command to create a new role rather than as a choice.
    	roles.add(new PersonRole((long)-1, getString(R.string.helper_edit_person_role_add)));
    	ArrayAdapter<PersonRole> dataAdapter = new ArrayAdapter<PersonRole>(mContext, 
    			R.drawable.form_spinner, roles);
    	dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mEditPersonHelper.personRole = (Spinner)findViewById(R.id.helper_edit_person_role_id);
        mEditPersonHelper.personRole.setAdapter(dataAdapter);
        mEditPersonHelper.personRole.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	@Override
        	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        		PersonRole role = (PersonRole)mEditPersonHelper.personRole.getItemAtPosition(pos);
        		// the "add role" entry restores the previous choice and asks for a new role
        		if(role.getId().equals((long)-1)) {
        			// mCurrentRole is null until a real role has been selected, so in that case
        			// the spinner stays on the sentinel while the dialog is open.
        			if (mCurrentRole != null) mEditPersonHelper.setRole(mCurrentRole);
        			showDialog(CUSTOM_ROLE_DIALOG_ID);
        		} else {
        			mCurrentRole = role;
        		}
            }
        	@Override
	        public void onNothingSelected(AdapterView<?> parent) {}
        });
        
        mEditPersonHelper.personName = (EditText)findViewById(R.id.helper_edit_person_name_id);
        mEditPersonHelper.personPhone = (EditText)findViewById(R.id.helper_edit_person_phone_id);
        mEditPersonHelper.personServicePrice = (EditText)findViewById(R.id.helper_edit_person_price_id);
        // The price text passes through WeddingMoneyFilter as it is typed, and getServicePrice
        // later parses whatever the filter lets through.
        mEditPersonHelper.personServicePrice.setFilters(new InputFilter[] {new WeddingMoneyFilter()});
        
        // load the custom layout 
        mActionBar = getSupportActionBar();
        // Replaces the home icon and title with the custom action bar layout.
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);  
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(R.layout.helper_action_bar_edit);
        
        LinearLayout btnSave = (LinearLayout)findViewById(R.id.helper_edit_save_id);
        btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The single phone field becomes a one-element phones array, and an unparsable
				// price is stored as null. A person without an id is inserted, one with an id is
				// updated, and then the screen closes.
				v.requestFocus();
				mCurrentPerson.setName(mEditPersonHelper.getName());
				String [] phones = new String[1];
				phones[0] = mEditPersonHelper.getPhone();
				mCurrentPerson.setPhones(phones);
				mCurrentPerson.setRole(mEditPersonHelper.getRole());
				mCurrentPerson.setServicePrice(mEditPersonHelper.getServicePrice());
				if (mCurrentPerson.getId() == null) {
					mDataSource.insertHelperPerson(mCurrentPerson);
				} else {
					mDataSource.updateHelperPerson(mCurrentPerson);
				}
				finish();
			}
		});
        
        LinearLayout btnContact = (LinearLayout)findViewById(R.id.helper_edit_contact_id);
        btnContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.requestFocus();
				// Opens the system contact picker; the chosen contact's URI comes back to
				// onActivityResult under PICK_CONTACT_REQUEST.
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(contactPickerIntent, PICK_CONTACT_REQUEST); 
			}
		});
        // For "update", person_id must be a decimal string, and the stored person needs at least
        // one phone because the first one fills the phone field. "insert" starts from an empty
        // HelperPerson whose null id later selects insert on save. Any other action closes the
        // source and finishes.
        if (extras.getString("action").equals("update")) {
        	Long personId = Long.valueOf(extras.getString("person_id"));
            mCurrentPerson = mDataSource.getHelperPersonById(personId);
            mEditPersonHelper.setName(mCurrentPerson.getName());
            mEditPersonHelper.setPhone(mCurrentPerson.getPhones()[0]);
            mEditPersonHelper.setRole(mCurrentPerson.getRole());
            mEditPersonHelper.setServicePrice(mCurrentPerson.getServicePrice());
        } else if (extras.getString("action").equals("insert")) {
        	mCurrentPerson = new HelperPerson();
        } else {
        	mDataSource.close();
        	finish();
        }
    }
	
	/**
	 * Dialog id passed to showDialog. CUSTOM_ROLE_DIALOG_ET shares the value 1 but is a view id
	 * inside the dialog, so the two never clash.
	 */
	private final int CUSTOM_ROLE_DIALOG_ID = 1;
	private final int CUSTOM_ROLE_DIALOG_ET = 1;
	
	@Override
	protected Dialog onCreateDialog(int id) {
        // Managed dialogs are built once per id and then reused; only CUSTOM_ROLE_DIALOG_ID yields
        // a dialog and other ids return null.
        Dialog dialog = null;
        switch(id) {
        case CUSTOM_ROLE_DIALOG_ID:
            dialog = createRoleDialog();
            break;
        default:
            break;
        }
        return dialog;
    }
 
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs before every showing of the reused dialog, and clearing the field keeps the
        // previous entry from reappearing.
        switch(id) {
        case CUSTOM_ROLE_DIALOG_ID:
        	// A host may prepare a new dialog before its content exists; the new field is empty.
        	EditText input = (EditText)dialog.findViewById(CUSTOM_ROLE_DIALOG_ET);
        	if (input != null) input.setText("");
            break;
        default:
            break;
        }
    }
    
    private Dialog createRoleDialog() {
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	alert.setTitle(R.string.helper_edit_person_role_dialog);
    	final EditText input = new EditText(this);
    	// The id lets onPrepareDialog find this field again on later showings.
    	input.setId(CUSTOM_ROLE_DIALOG_ET); 
    	alert.setView(input);
    	alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int whichButton) {
      		String value = input.getText().toString();
      		// Blank input is ignored. Otherwise the role is inserted with a null id, the role list
      		// is reloaded with the sentinel appended again, and a fresh adapter replaces the
      		// spinner's.
      		if(value != null && !value.equals("")) {
      			PersonRole role = new PersonRole(null, value);
      			mDataSource.insertPersonRole(role);
      			//refresh spinner
      			ArrayList<PersonRole> roles = mDataSource.getPersonRoles();
      	    	roles.add(new PersonRole((long)-1, getString(R.string.helper_edit_person_role_add)));
      	    	ArrayAdapter<PersonRole> dataAdapter = new ArrayAdapter<PersonRole>(mContext, 
      	    			R.drawable.form_spinner, roles);
      	    	dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      	        mEditPersonHelper.personRole.setAdapter(dataAdapter);
      	        // setRole matches by id, so the spinner moves to the new role only if the inserted
      	        // role object carries the id it was stored under.
      	        mEditPersonHelper.setRole(role);
      		}
          }
        });
    	alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int whichButton) {
      		// Canceled.
    		}
        });
    	
    	return alert.create();
    }
    
}
