/*
 * Drives the helper screen under Robolectric. Forms are opened from the menu, filled, saved and
 * the panel resumed, then the list, footer, dialogs and stored rows in ALL_PERSON and PERSON_ROLE
 * are checked. Rows are grouped under one header per role, which shows only the role name, and row
 * positions count those headers. Role changes go through pick so that queued main-looper work,
 * such as the add-role dialog opened by the spinner's last entry, has run before the next step.
 */
package ru.altarel.wedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static ru.altarel.wedding.PanelTestSupport.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelperPanelTest {

	private ActivityController<HelperPanel> panel;

	@Before
	public void openHelpers() {
		panel = open(R.id.home_btn_helpers, HelperPanel.class);
	}

	private ListView list() {
		return (ListView) panel.get().findViewById(R.id.helper_list_view_id);
	}

	private String rows() {
		return PanelTestSupport.rows(list(), R.id.helper_person_name_id);
	}

	private String rowText(int position, int id) {
		return text(row(list(), position).findViewById(id));
	}

	private static Spinner roles(HelperPanelEdit edit) {
		return (Spinner) edit.findViewById(R.id.helper_edit_person_role_id);
	}

	private static void pick(Spinner spinner, int position) {
		// Idling lets any work queued by the selection run before the caller goes on; picking the
		// last entry opens the add-role dialog.
		spinner.setSelection(position);
		idle();
	}

	private static void role(HelperPanelEdit edit, String name) {
		Spinner roles = roles(edit);
		// Selects by visible label, and an unknown name leaves the selection as it was. Every
		// match is picked, so with duplicate labels the last one wins.
		for (int i = 0; i < roles.getCount(); i++) {
			if (roles.getItemAtPosition(i).toString().equals(name)) pick(roles, i);
		}
	}

	/** Types key by key, so the field's filters see each key as the keyboard sends it. */
	private static void keys(HelperPanelEdit edit, int id, String text) {
		EditText field = (EditText) edit.findViewById(id);
		// With "1500.555" typed key by key, the field's filters refuse the third decimal digit and
		// the field keeps "1500.55".
		for (char c : text.toCharArray()) field.getText().append(c);
	}

	private HelperPanelEdit form() {
		menu(panel.get(), R.id.add_new_helper);
		return edit(panel, HelperPanelEdit.class);
	}

	private void save(HelperPanelEdit edit) {
		click(edit, R.id.helper_edit_save_id);
		back(panel);
	}

	/**
	 * The price goes through keys so the same filters apply; an empty price is later shown as
	 * zero.
	 */
	private void add(String name, String phone, String role, String price) {
		HelperPanelEdit edit = form();
		type(edit, R.id.helper_edit_person_name_id, name);
		type(edit, R.id.helper_edit_person_phone_id, phone);
		role(edit, role);
		keys(edit, R.id.helper_edit_person_price_id, price);
		save(edit);
	}

	@Test
	public void addedHelpersAreGroupedByRoleWithPhonePriceAndCount() {
		HelperPanelEdit edit = form();
		type(edit, R.id.helper_edit_person_name_id, "Иван");
		type(edit, R.id.helper_edit_person_phone_id, "111");
		role(edit, "Фотограф");
		keys(edit, R.id.helper_edit_person_price_id, "1500.555");
		assertEquals("1500.55", text(edit.findViewById(R.id.helper_edit_person_price_id)));
		save(edit);
		add("Пётр", "", "Ведущий", "");
		add("Анна", "222", "Фотограф", "300");

		// Role headers are not in alphabetical order of role name: the Фотограф group comes before
		// the Ведущий group, and names sort alphabetically within each group.
		assertEquals("Фотограф|Анна|Иван|Ведущий|Пётр", rows());
		assertEquals("3", text(panel.get().findViewById(R.id.helper_footer_count_id)));
		assertEquals("Телефон: 111", rowText(2, R.id.helper_person_phone_id));
		// The row formats the price with grouping, a decimal comma and non-breaking spaces; an
		// empty price shows as 0,00.
		assertEquals("Стоимость услуг: 1\u00a0500,55\u00a0", rowText(2, R.id.helper_person_price_id));
		assertEquals("Телефон: не указан", rowText(4, R.id.helper_person_phone_id));
		assertEquals("Стоимость услуг: 0,00\u00a0", rowText(4, R.id.helper_person_price_id));
		// The role is stored as 0 for this role, and the price is stored as it was left after
		// filtering.
		assertEquals("0|1500.55", query("select role||'|'||service_price from ALL_PERSON where name = 'Иван'"));
	}

	@Test
	public void addRoleEntryStoresAndSelectsANamedRoleAndIgnoresAnEmptyName() {
		HelperPanelEdit edit = form();
		Spinner roles = roles(edit);
		role(edit, "Флорист");
		// The last spinner entry is the add-role action. Confirming its dialog with an empty name
		// keeps the role picked before and stores nothing, so the count stays at the five seeded
		// roles.
		pick(roles, roles.getCount() - 1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Флорист", roles.getSelectedItem().toString());
		assertEquals("5", query("select count(*) from PERSON_ROLE"));

		pick(roles, roles.getCount() - 1);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("Кондитер");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Кондитер", roles.getSelectedItem().toString());
		type(edit, R.id.helper_edit_person_name_id, "Ольга");
		save(edit);

		assertEquals("Кондитер|Ольга", rows());
		assertEquals("6", query("select count(*) from PERSON_ROLE"));
	}

	@Test
	public void formWithNoStoredRoleOpensAndAsksForOne() {
		// With no roles stored, opening the form must not finish it; it shows the add-role dialog
		// instead.
		query("delete from PERSON_ROLE");
		HelperPanelEdit edit = form();
		idle();
		assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
		assertEquals(false, edit.isFinishing());
	}

	@Test
	public void tappedHelperIsEditedAndSaved() {
		add("Анна", "222", "Фотограф", "300");
		add("Пётр", "", "Ведущий", "");
		// Rows read photographer header, first helper, host header, second helper, so position 3
		// is the helper with no price, whose price field comes back empty.
		tapRow(list(), 3);
		HelperPanelEdit edit = edit(panel, HelperPanelEdit.class);
		assertEquals("Ведущий", roles(edit).getSelectedItem().toString());
		assertEquals("", text(edit.findViewById(R.id.helper_edit_person_price_id)));
		back(panel);

		tapRow(list(), 1);
		edit = edit(panel, HelperPanelEdit.class);
		assertEquals("Анна", text(edit.findViewById(R.id.helper_edit_person_name_id)));
		assertEquals("Фотограф", roles(edit).getSelectedItem().toString());
		// A stored price reloads in Java's double text form, so 300 comes back as "300.0".
		assertEquals("300.0", text(edit.findViewById(R.id.helper_edit_person_price_id)));
		type(edit, R.id.helper_edit_person_name_id, "Анна Котова");
		role(edit, "Диджей");
		save(edit);

		// The changed role moves the helper under a new header, and the count of type 1 rows stays
		// 2, so the save updated the row rather than inserting one.
		assertEquals("Ведущий|Пётр|Диджей|Анна Котова", rows());
		assertEquals("2", query("select count(*) from ALL_PERSON where type = 1"));
	}

	@Test
	public void pickedContactFillsNameAndFirstPhone() {
		TestContactsProvider.register();
		HelperPanelEdit edit = form();
		pickContact(edit, R.id.helper_edit_contact_id, TestContactsProvider.CONTACT);
		assertEquals("Ольга Петрова", text(edit.findViewById(R.id.helper_edit_person_name_id)));
		save(edit);

		// With no role chosen, the helper is saved under the spinner's default selection, the host
		// role here.
		assertEquals("Ведущий|Ольга Петрова", rows());
		assertEquals("Телефон: +79001112233", rowText(1, R.id.helper_person_phone_id));
	}

	@Test
	public void phoneAreaCallsTheHelperOrToastsWhenThereIsNoPhone() {
		add("Анна", "", "Фотограф", "");
		add("Пётр", "333", "Ведущий", "");

		// Position 1 is the photographer with no phone; position 3 is the host with one.
		row(list(), 1).findViewById(R.id.helper_person_phone_layout_id).performClick();
		assertEquals("Телефон не указан", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(panel.get()).getNextStartedActivity());

		row(list(), 3).findViewById(R.id.helper_person_phone_layout_id).performClick();
		Intent call = shadowOf(panel.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:333", call.getDataString());
	}

	@Test
	public void longPressSelectsHelpersAndDeleteRemovesThem() {
		add("Анна", "", "Фотограф", "");
		add("Иван", "", "Фотограф", "");
		add("Пётр", "", "Ведущий", "");

		// The long press marks the host's helper at 4, the tap at 1 marks the first photographer,
		// and two taps at 2 mark and then unmark the second, so two are selected and the second
		// photographer survives.
		longPressRow(list(), 4);
		tapRow(list(), 1);
		tapRow(list(), 2);
		tapRow(list(), 2);
		assertEquals("2", text(panel.get().findViewById(R.id.helper_cab_selected)));
		click(panel.get(), R.id.helper_delete_item);

		assertEquals("Фотограф|Иван", rows());
		assertEquals("1", text(panel.get().findViewById(R.id.helper_footer_count_id)));
		assertEquals("Иван", query("select group_concat(name) from ALL_PERSON where type = 1"));
	}
}
