/*
 * Answers contact queries with fixed rows in place of a contacts database. A query on the phone
 * table returns numbers only for contact id 7, and any other URI gets a contact cursor filled only
 * for CONTACT. Writes change nothing.
 */
package ru.altarel.wedding;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import org.robolectric.Robolectric;

/**
 * The host's contacts provider for the contact-pick tests: contact 7, "Ольга Петрова", has two
 * phones. Register it with {@link #register()}; the picker's result is {@link #CONTACT}.
 */
public class TestContactsProvider extends ContentProvider {

	static final Uri CONTACT = Uri.withAppendedPath(Contacts.CONTENT_URI, "7");

	static void register() {
		// ContactsContract URIs use this authority, so queries on Contacts.CONTENT_URI and
		// Phone.CONTENT_URI resolve to this provider.
		Robolectric.buildContentProvider(TestContactsProvider.class).create("com.android.contacts");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		if (uri.equals(Phone.CONTENT_URI)) {
			MatrixCursor phones = new MatrixCursor(new String[] {Phone.NUMBER});
			// The first selection argument is taken as the contact id, so phone queries must pass
			// at least one argument. Any id other than "7" yields an empty cursor.
			if ("7".equals(args[0])) {
				phones.addRow(new Object[] {"+79001112233"});
				phones.addRow(new Object[] {"+79004445566"});
			}
			return phones;
		}
		MatrixCursor contact = new MatrixCursor(
				new String[] {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
		// HAS_PHONE_NUMBER "1" tells the reader to go on to the phone query.
		if (uri.equals(CONTACT)) contact.addRow(new Object[] {"7", "Ольга Петрова", "1"});
		return contact;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
