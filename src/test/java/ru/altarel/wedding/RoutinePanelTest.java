/*
 * Checks the day-plan screen under Robolectric. Items are added through the form or written
 * straight through WeddingDataSource, then listed by time of day with a footer count, edited by
 * tapping and deleted through long-press selection. Stored times are epoch seconds of a local time
 * on the epoch's first day, so only the hour and minute matter. local turns them back into a local
 * time for comparison.
 */
package ru.altarel.wedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.altarel.wedding.PanelTestSupport.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RoutinePanelTest {

	private static ListView list(Activity panel) {
		return (ListView) panel.findViewById(R.id.routine_list_view_id);
	}

	/** The rows' names and times, then the footer count. */
	private static String rows(Activity panel) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list(panel).getAdapter().getCount(); i++) {
			View row = row(list(panel), i);
			s.append(text(row, R.id.routine_group_item_name_id)).append(" ")
					.append(text(row, R.id.routine_group_item_time_id)).append("|");
		}
		// The footer count follows the rows, so an empty list reads just "0".
		return s + text(panel.getWindow().getDecorView(), R.id.routine_footer_count_id);
	}

	private static void add(ActivityController<RoutinePanel> panel, String name, int hour, String desc, int helper) {
		menu(panel.get(), R.id.add_new_routine);
		RoutinePanelEdit edit = edit(panel, RoutinePanelEdit.class);
		type(edit, R.id.routine_edit_item_name_id, name);
		// Releasing a touch on the time field opens the time picker, and the minutes are always
		// set to 15.
		touch(edit, R.id.routine_edit_item_time_id);
		pickTime(hour, 15);
		type(edit, R.id.routine_edit_item_desc_id, desc);
		((Spinner) edit.findViewById(R.id.routine_edit_item_helper_id)).setSelection(helper);
		idle();
		click(edit, R.id.routine_edit_save_id);
		// Saving must finish the form before the panel is resumed.
		assertTrue(edit.isFinishing());
		back(panel);
	}

	/** A stored time as the local date and time it stands for, to the minute. */
	private static LocalDateTime local(String seconds) {
		// Truncating to minutes drops any seconds, so values compare at the picker's precision.
		return Instant.ofEpochSecond(Long.parseLong(seconds)).atZone(ZoneId.systemDefault()).toLocalDateTime()
				.truncatedTo(ChronoUnit.MINUTES);
	}

	@Test
	public void addedItemsAreStoredAsTimesOfDayAndSortedByTime() {
		HelperPerson helper = storeHelper("Ольга");
		ActivityController<RoutinePanel> panel = open(R.id.home_btn_routine, RoutinePanel.class);
		assertEquals("0", rows(panel.get()));
		add(panel, "Банкет", 18, "Ресторан", 1);
		add(panel, "Сбор невесты", 8, "Дома", 0);

		// Items sort by time, not by insertion: the 08:15 item added second is listed first.
		assertEquals("Сбор невесты 08:15|Банкет 18:15|2", rows(panel.get()));
		String[] stored = query("select time, description, person_id from ALL_ROUTINE where name = 'Банкет'").split("\\|");
		assertEquals(LocalDateTime.of(1970, 1, 1, 18, 15), local(stored[0]));
		assertEquals("Ресторан|" + helper.getId(), stored[1] + "|" + stored[2]);
		String[] other = query("select time, description, person_id from ALL_ROUTINE where name = 'Сбор невесты'").split("\\|");
		assertEquals(LocalDateTime.of(1970, 1, 1, 8, 15) + " Дома null", local(other[0]) + " " + other[1] + " " + other[2]);
	}

	@Test
	public void tappedItemIsEditedAndLongPressSelectsItemsToDelete() {
		// Starting the home screen first makes the database exist before the data source writes to
		// it.
		startMain();
		WeddingDataSource source = new WeddingDataSource(RuntimeEnvironment.getApplication());
		source.open();
		String[] names = {"Фото", "Банкет", "Танец"};
		int[] hours = {16, 18, 17};
		for (int i = 0; i < names.length; i++) {
			RoutineItem item = new RoutineItem();
			item.setName(names[i]);
			// Date takes milliseconds, so the epoch seconds are multiplied by 1000.
			item.setTime(new Date(LocalDateTime.of(1970, 1, 1, hours[i], 0)
					.atZone(ZoneId.systemDefault()).toEpochSecond() * 1000));
			source.insertRoutineItem(item);
		}
		source.close();
		ActivityController<RoutinePanel> panel = open(R.id.home_btn_routine, RoutinePanel.class);
		// Inserted at 16, 18 and 17 o'clock, the items are listed as 16, 17, 18.
		assertEquals("Фото 16:00|Танец 17:00|Банкет 18:00|3", rows(panel.get()));

		tapRow(list(panel.get()), 0);
		RoutinePanelEdit edit = edit(panel, RoutinePanelEdit.class);
		assertEquals("Фото", text(edit.getWindow().getDecorView(), R.id.routine_edit_item_name_id));
		type(edit, R.id.routine_edit_item_name_id, "Фотосессия");
		touch(edit, R.id.routine_edit_item_time_id);
		pickTime(20, 30);
		click(edit, R.id.routine_edit_save_id);
		back(panel);
		// Changed to 20:30, the edited item moves to the end.
		assertEquals("Танец 17:00|Банкет 18:00|Фотосессия 20:30|3", rows(panel.get()));

		// The long press marks the item at 0, the tap at 2 marks the edited one, and two taps at 1
		// mark and then unmark the 18:00 item, which is the one left after delete.
		longPressRow(list(panel.get()), 0);
		tapRow(list(panel.get()), 2);
		tapRow(list(panel.get()), 1);
		tapRow(list(panel.get()), 1);
		assertEquals("2", text(panel.get().getWindow().getDecorView(), R.id.routine_cab_selected));
		click(panel.get(), R.id.routine_delete_item);
		assertEquals("Банкет 18:00|1", rows(panel.get()));
		assertEquals("1", query("select count(*) from ALL_ROUTINE"));
	}
}
