package ru.altarel.wedding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Does what the user and the host do in the job tests: starts MainPanel as the launcher, starts
 * the activity that a screen asked for, taps, types and presses rows.
 */
class PanelTestSupport {

	static ActivityController<MainPanel> startMain() {
		return Robolectric.buildActivity(MainPanel.class).setup();
	}

	/**
	 * Starts, as the host would, the activity that the given one asked for last; it must be of
	 * the expected class.
	 */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup();
	}

	/**
	 * Opens a screen from the home screen by its button.
	 */
	static <T extends Activity> ActivityController<T> open(int homeButton, Class<T> screen) {
		MainPanel main = startMain().get();
		main.findViewById(homeButton).performClick();
		return next(main, screen);
	}

	/**
	 * Runs an edit screen that the panel started and brings the panel back to the foreground, as
	 * when the edit screen finishes. The panel is paused while the edit screen runs.
	 */
	static <T extends Activity> T edit(ActivityController<? extends Activity> panel, Class<T> editor) {
		panel.pause();
		return next(panel.get(), editor).get();
	}

	static void back(ActivityController<? extends Activity> panel) {
		panel.resume();
		idle();
	}

	static void type(Activity activity, int id, String text) {
		EditText field = (EditText) activity.findViewById(id);
		field.setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static void menu(Activity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	/**
	 * Lifts a finger off a view, which is what opens the pickers of the to-do and routine forms.
	 */
	static void touch(Activity activity, int id) {
		View view = activity.findViewById(id);
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
		view.dispatchTouchEvent(up);
		idle();
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static void tapRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		idle();
	}

	/**
	 * A long press as the list handles it: when the long-click listener leaves the press
	 * unconsumed, the release arrives as a click.
	 */
	static void longPressRow(ListView list, int position) {
		View view = row(list, position);
		long id = list.getAdapter().getItemId(position);
		AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
		if (!listener.onItemLongClick(list, view, position, id)) {
			list.performItemClick(view, position, id);
		}
		idle();
	}

	/**
	 * The texts of a list's rows joined by "|": a header row's own text, else the text of the
	 * row's view with the given id.
	 */
	static String rows(ListView list, int nameId) {
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			texts.append(i > 0 ? "|" : "").append(text(row instanceof TextView ? row : row.findViewById(nameId)));
		}
		return texts.toString();
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	/**
	 * Presses the contact button of an edit screen and answers the picker that it started with
	 * the given contact, as the host's picker would.
	 */
	static void pickContact(Activity edit, int button, Uri contact) {
		click(edit, button);
		Intent picker = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(contact));
		idle();
	}

	/**
	 * Chooses a report menu item and gives the HTML file that the share chooser it started
	 * carries: an ACTION_SEND of text/html with the file attached.
	 */
	static String report(Activity panel, int menuItem) throws IOException {
		menu(panel, menuItem);
		Intent chooser = shadowOf(panel).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " text/html", send.getAction() + " " + send.getType());
		Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
		return new String(Files.readAllBytes(Paths.get(file.getPath())), "UTF-8");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets the time picker that the last touch opened and presses its OK button.
	 */
	static void pickTime(int hour, int minute) {
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Runs SQL on the app's database; for a query, gives the first row's columns joined by "|".
	 */
	static String query(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("wedding.db").getPath(), null, 0);
		Cursor c = db.rawQuery(sql, null);
		StringBuilder row = new StringBuilder();
		for (int i = 0; c.moveToFirst() && i < c.getColumnCount(); i++) {
			row.append(i == 0 ? "" : "|").append(c.getString(i));
		}
		c.close();
		db.close();
		return row.toString();
	}

	/**
	 * Stores a helper with the first role straight in the database, as setup for to-dos and
	 * routine items that name a helper.
	 */
	static HelperPerson storeHelper(String name) {
		WeddingDataSource source = new WeddingDataSource(RuntimeEnvironment.getApplication());
		source.open();
		HelperPerson helper = new HelperPerson();
		helper.setName(name);
		helper.setPhones(new String[] {""});
		helper.setRole(source.getPersonRoles().get(0));
		source.insertHelperPerson(helper);
		source.close();
		return helper;
	}
}
