/*
 * Drives the guest screen under Robolectric and checks its list, footer, stored rows and started
 * intents. Before each test, openGuests opens a fresh GuestPanel from the home screen. Guests are
 * added through add, which runs the edit form from the menu and then resumes the panel. The list
 * is read through helpers that rebuild each row view from the adapter. Row positions count header
 * rows, so with a two-guest group and a one-guest group, positions 1 and 2 are the first group's
 * guests and 4 is the second group's only guest.
 */
package ru.altarel.wedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.altarel.wedding.PanelTestSupport.*;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class GuestPanelTest {

	/**
	 * Positions in the side spinner; the stored side column reads 1 for a BRIDE guest, the same as
	 * the position.
	 */
	private static final int GROOM = 0, BRIDE = 1;
	/**
	 * Replaced before each test; it is paused while an edit form runs and resumed by back.
	 */
	private ActivityController<GuestPanel> panel;

	@Before
	public void openGuests() {
		panel = open(R.id.home_btn_guests, GuestPanel.class);
	}

	private ListView list() {
		return (ListView) panel.get().findViewById(R.id.guest_list_view_id);
	}

	private String rows() {
		return PanelTestSupport.rows(list(), R.id.guest_person_name_id);
	}

	/**
	 * Total count and approved count joined as "all/approved", so three guests with one approved
	 * read "3/1".
	 */
	private String footer() {
		return text(panel.get().findViewById(R.id.guest_all_footer_count_id)) + "/"
				+ text(panel.get().findViewById(R.id.guest_aprove_footer_count_id));
	}

	private String rowText(int position, int id) {
		return text(row(list(), position).findViewById(id));
	}

	/**
	 * Gives the drawable resource the status icon was created from, so invite state is compared by
	 * resource id.
	 */
	private int icon(int position) {
		ImageView icon = (ImageView) row(list(), position).findViewById(R.id.guest_person_status_id);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	private static CheckBox box(GuestPanelEdit edit, int id) {
		return (CheckBox) edit.findViewById(id);
	}

	/** Adds a guest from the menu through the edit form. */
	private void add(String name, String phone, String pos, int side, boolean sent, boolean approved, boolean child) {
		// edit pauses the panel and starts the form this menu item asked for, so each add has to
		// end with back before the next add or any read of the list.
		menu(panel.get(), R.id.add_new_guest);
		GuestPanelEdit edit = edit(panel, GuestPanelEdit.class);
		type(edit, R.id.guest_edit_person_name_id, name);
		type(edit, R.id.guest_edit_person_phone_id, phone);
		type(edit, R.id.guest_edit_person_pos_id, pos);
		((Spinner) edit.findViewById(R.id.guest_edit_person_side_id)).setSelection(side);
		box(edit, R.id.guest_edit_person_inv_send_id).setChecked(sent);
		box(edit, R.id.guest_edit_person_inv_aprove_id).setChecked(approved);
		box(edit, R.id.guest_edit_person_child_id).setChecked(child);
		click(edit, R.id.guest_edit_save_id);
		back(panel);
	}

	@Test
	public void addedGuestsAreGroupedAlphabeticallyBySideAndByPositionWithCountsAndIcons() {
		add("Борис", "", "Друг", GROOM, true, false, false);
		add("Анна", "555", "Подруга", BRIDE, true, true, false);
		add("Алла", "", "Подруга", BRIDE, false, false, true);

		// Alphabetic grouping keys on the lower-cased first letter: two names sharing a letter
		// give a header counting 2 at position 0, and the third name's letter gives a header at
		// position 3.
		assertEquals("а (2 гостей) |Алла|Анна|б (1 гостей) |Борис", rows());
		assertEquals("3/1", footer());
		// Positions 1, 2 and 4 hold the not-sent, sent-and-approved and sent-only guests, so the
		// three icons cover each invite state.
		assertEquals(R.drawable.guest_invite_not_send, icon(1));
		assertEquals(R.drawable.guest_invite_aprove, icon(2));
		assertEquals(R.drawable.guest_invite_send, icon(4));
		assertEquals("Кем приходится: Подруга", rowText(1, R.id.guest_person_pos_id));
		// Flags are stored as F/T text, an empty phone as an empty string, and side as the spinner
		// position.
		assertEquals("Алла||Подруга|1|F|F|T", query("select name||'|'||phone||'|'||pos||'|'||side||'|'||inv_send"
				+ "||'|'||inv_aprove||'|'||is_child from ALL_PERSON where lower_name = 'алла'"));

		// Regrouping reuses the same rows and leaves the footer alone; side headers show the side
		// names and position headers show the typed relation.
		menu(panel.get(), R.id.guest_sort_side);
		assertEquals("Жених (1 гостей) |Борис|Невеста (2 гостей) |Алла|Анна", rows());
		menu(panel.get(), R.id.guest_sort_position);
		assertEquals("Друг (1 гостей) |Борис|Подруга (2 гостей) |Алла|Анна", rows());
		assertEquals("3/1", footer());
		menu(panel.get(), R.id.guest_sort_alphabetic);
		assertEquals("а (2 гостей) |Алла|Анна|б (1 гостей) |Борис", rows());
	}

	@Test
	public void tappedGuestIsEditedAndSaved() {
		add("Анна", "555", "Подруга", BRIDE, true, true, false);
		tapRow(list(), 1);
		GuestPanelEdit edit = edit(panel, GuestPanelEdit.class);
		assertEquals("555", text(edit.findViewById(R.id.guest_edit_person_phone_id)));
		assertEquals("Невеста", ((Spinner) edit.findViewById(R.id.guest_edit_person_side_id)).getSelectedItem().toString());
		assertTrue(box(edit, R.id.guest_edit_person_inv_aprove_id).isChecked());

		type(edit, R.id.guest_edit_person_name_id, "Вера");
		// An empty relation shows as a placeholder in the row and forms its own header when
		// grouped by position.
		type(edit, R.id.guest_edit_person_pos_id, "");
		box(edit, R.id.guest_edit_person_inv_aprove_id).setChecked(false);
		click(edit, R.id.guest_edit_save_id);
		back(panel);

		assertEquals("в (1 гостей) |Вера", rows());
		assertEquals("Кем приходится: не указано", rowText(1, R.id.guest_person_pos_id));
		// Unchecking approval drops the approved count to 0.
		assertEquals("1/0", footer());
		menu(panel.get(), R.id.guest_sort_position);
		assertEquals("Не указано (1 гостей) |Вера", rows());
		// Editing updates the stored row: there is still exactly one row of type 0, the guest
		// type.
		assertEquals("1", query("select count(*) from ALL_PERSON where type = 0"));
	}

	@Test
	public void pickedContactFillsNameAndFirstPhone() {
		// The form resolves the picked contact against this provider, and the row then shows the
		// contact's first phone.
		TestContactsProvider.register();
		menu(panel.get(), R.id.add_new_guest);
		GuestPanelEdit edit = edit(panel, GuestPanelEdit.class);
		pickContact(edit, R.id.guest_edit_contact_id, TestContactsProvider.CONTACT);
		assertEquals("Ольга Петрова", text(edit.findViewById(R.id.guest_edit_person_name_id)));
		click(edit, R.id.guest_edit_save_id);
		back(panel);

		assertEquals("о (1 гостей) |Ольга Петрова", rows());
		assertEquals("Телефон: +79001112233", rowText(1, R.id.guest_person_phone_id));
	}

	@Test
	public void phoneAreaCallsTheGuestOrToastsWhenThereIsNoPhone() {
		add("Анна", "+7 900 555", "", BRIDE, false, false, false);
		add("Алла", "", "", BRIDE, false, false, false);
		// Grouped alphabetically, the guest added second sorts first, so position 1 has no phone
		// and position 2 has one.
		assertEquals("Телефон: не указан", rowText(1, R.id.guest_person_phone_id));

		row(list(), 1).findViewById(R.id.guest_person_phone_layout_id).performClick();
		assertEquals("Телефон не указан", ShadowToast.getTextOfLatestToast());
		// Without a phone the panel only toasts and starts nothing.
		assertNull(shadowOf(panel.get()).getNextStartedActivity());

		row(list(), 2).findViewById(R.id.guest_person_phone_layout_id).performClick();
		Intent call = shadowOf(panel.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call URI carries the phone exactly as typed, spaces included.
		assertEquals("tel:+7 900 555", call.getDataString());
	}

	@Test
	public void longPressSelectsGuestsAndDeleteRemovesThem() {
		add("Анна", "", "", BRIDE, false, false, false);
		add("Алла", "", "", BRIDE, false, false, false);
		add("Борис", "", "", GROOM, true, true, false);

		// Selection toggles: the long press marks the second name of the first group, the tap at 4
		// marks the other group's guest, and two taps at 1 mark and then unmark the first name,
		// leaving two selected.
		longPressRow(list(), 2);
		tapRow(list(), 4);
		tapRow(list(), 1);
		tapRow(list(), 1);
		assertEquals("2", text(panel.get().findViewById(R.id.guest_cab_selected)));
		click(panel.get(), R.id.guest_delete_item);

		assertEquals("а (1 гостей) |Алла", rows());
		assertEquals("1/0", footer());
		assertEquals("Алла", query("select group_concat(name) from ALL_PERSON where type = 0"));
	}

	@Test
	public void reportSharesTheGuestTableOfTheShownGroupsAsAnHtmlFile() throws Exception {
		add("Анна", "555", "Подруга", BRIDE, true, true, false);
		add("Борис", "", "", GROOM, true, false, true);
		// The report follows the grouping on screen: one header cell per side with its count, then
		// each guest's relation, with invite and child flags as + or -, and a total line.
		menu(panel.get(), R.id.guest_sort_side);
		String html = report(panel.get(), R.id.send_report_guest);
		// Opening cell tags become "|" and all other tags are dropped, so the table reads as one
		// string.
		assertEquals("Гости|#|Имя|Кем приходится|Приглашение отправлено|Приглашение принято|Ребёнок"
				+ "|Жених|1|Борис|не указано|+|-|+|Невеста|1|Анна|Подруга|+|+|-|Всего гостей: 2",
				html.replaceAll("<(td|th)[^>]*>", "|").replaceAll("<[^>]*>", ""));
	}

	@Test
	public void configurationChangeKeepsTheGrouping() {
		add("Анна", "", "Подруга", BRIDE, false, false, false);
		add("Борис", "", "Друг", GROOM, false, false, false);
		menu(panel.get(), R.id.guest_sort_position);
		// After recreation the chosen grouping must come back instead of the default alphabetic
		// one.
		panel.recreate();
		idle();
		assertEquals("Друг (1 гостей) |Борис|Подруга (1 гостей) |Анна", rows());
	}
}
