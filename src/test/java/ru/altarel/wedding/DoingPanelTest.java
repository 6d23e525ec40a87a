/*
 * Drives the to-do panel under Robolectric and also calls WeddingDataSource.getDoingGroups
 * directly. The panel lists group headers with their to-dos and a footer; the starting data is
 * fifteen to-dos in five periods around the wedding, written out in SEEDED. Tests add, edit,
 * check, select and delete to-dos, switch the grouping (period, month, helper) and the shown set
 * (all, done, not done), and compare the whole list with rows() as one string. Stored values are
 * checked by raw queries on ALL_DOING, and period, month and helper boundaries by storing to-dos
 * at chosen moments.
 */
package ru.altarel.wedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.altarel.wedding.PanelTestSupport.*;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormatSymbols;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DoingPanelTest {

	/**
	 * Headers carry "#" and the footer's text and count are joined by a space, as rows() builds
	 * them; a done to-do would carry "+".
	 */
	private static final String SEEDED = "#За 6 месяцев до свадьбы|Определиться с бюджетом|Составить список гостей"
			+ "|Подать заявление в ЗАГС|Выбрать ресторан|#За 3 месяца до свадьбы|Заказать платье|Найти фотографа"
			+ "|Разослать приглашения|#За месяц до свадьбы|Купить кольца|Заказать торт|Согласовать меню банкета"
			+ "|#За день до свадьбы|Собрать вещи|Проверить транспорт|Забрать букет|#После свадьбы"
			+ "|Отправить благодарности гостям|Сменить документы|Всего дел: 15";

	private static ListView list(Activity panel) {
		return (ListView) panel.findViewById(R.id.doing_list_view_id);
	}

	/** The rows as the list shows them (headers marked "#", done to-dos "+"), then the footer. */
	private static String rows(Activity panel) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list(panel).getAdapter().getCount(); i++) {
			View row = row(list(panel), i);
			// A header row is recognised by its title view; only to-do rows have a check image.
			if (row.findViewById(R.id.doing_group_title_id) != null) {
				s.append("#").append(text(row, R.id.doing_group_title_id)).append("|");
			} else {
				ImageView check = (ImageView) row.findViewById(R.id.doing_group_item_check_id);
				// Done is read from the check image's resource, not from the data.
				boolean done = shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.ic_menu_check;
				s.append(text(row, R.id.doing_group_item_name_id)).append(done ? "+|" : "|");
			}
		}
		View root = panel.getWindow().getDecorView();
		return s + text(root, R.id.doing_footer_text_id) + " " + text(root, R.id.doing_footer_count_id);
	}

	private static void tapCheck(Activity panel, int position) {
		// Clicking the check area toggles done without opening the editor.
		row(list(panel), position).findViewById(R.id.doing_group_item_check_layout_id).performClick();
		idle();
	}

	private static void pickDate(LocalDate date) {
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, hence the minus one.
		dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static long seconds(LocalDateTime time) {
		// Epoch seconds in the default zone, the unit the stored dates are compared in.
		return time.atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	private static WeddingDataSource source() {
		WeddingDataSource source = new WeddingDataSource(RuntimeEnvironment.getApplication());
		source.open();
		return source;
	}

	private static LocalDate wedding() {
		startMain();
		WeddingDataSource source = source();
		Calendar c = source.getWeddingDate();
		source.close();
		// Calendar months are zero-based, hence the plus one.
		return LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	private static DoingItem store(WeddingDataSource source, String name, LocalDateTime begin, HelperPerson helper) {
		DoingItem item = new DoingItem();
		item.setName(name);
		// Date takes milliseconds, hence the factor 1000; the end is set equal to the begin.
		item.setBeginDate(new Date(seconds(begin) * 1000));
		item.setEndDate(item.getBeginDate());
		item.setHelper(helper);
		source.insertDoingItem(item);
		return item;
	}

	/** Group names, each followed by its to-dos' names. */
	private static List<String> groups(int grouping, int selection) {
		List<String> names = new ArrayList<String>();
		WeddingDataSource source = source();
		// The tests below pass grouping 3 for periods, 1 for months and 2 for helpers, always with
		// selection 1, and see every stored to-do.
		for (DoingGroup group : source.getDoingGroups(grouping, selection)) {
			names.add("#" + group.getName());
			for (DoingItem item : group.getDoings()) {
				names.add(item.getName());
			}
		}
		source.close();
		return names;
	}

	@Test
	public void addedToDoIsStoredAndShownInItsPeriod() {
		HelperPerson helper = storeHelper("Ольга");
		// Ten days before the wedding is within the last month but before the eve, so the new
		// to-do joins the "За месяц" period, after Согласовать меню банкета.
		LocalDate day = wedding().minusDays(10);
		ActivityController<DoingPanel> panel = open(R.id.home_btn_doings, DoingPanel.class);
		assertEquals(SEEDED, rows(panel.get()));
		// Start-of-day turned into a LocalTime prints as "00:00": the first to-do ends a month
		// from today at midnight.
		LocalTime midnight = LocalDate.now().plusMonths(1).atStartOfDay(ZoneId.systemDefault()).toLocalTime();
		assertTrue(text(row(list(panel.get()), 1), R.id.doing_group_item_to_time_id).endsWith(", " + midnight));

		menu(panel.get(), R.id.add_new_doing);
		DoingPanelEdit edit = edit(panel, DoingPanelEdit.class);
		type(edit, R.id.doing_edit_item_name_id, "Примерка");
		touch(edit, R.id.doing_edit_item_begin_date_id);
		pickDate(day);
		touch(edit, R.id.doing_edit_item_begin_time_id);
		pickTime(9, 30);
		touch(edit, R.id.doing_edit_item_end_date_id);
		pickDate(day.plusDays(1));
		touch(edit, R.id.doing_edit_item_end_time_id);
		pickTime(18, 5);
		type(edit, R.id.doing_edit_item_desc_id, "Ателье");
		// Clicking the done box marks the new to-do done; it shows "+" and is stored as "T".
		click(edit, R.id.doing_edit_item_done_id);
		((Spinner) edit.findViewById(R.id.doing_edit_item_helper_id)).setSelection(1);
		idle();
		click(edit, R.id.doing_edit_save_id);
		assertTrue(edit.isFinishing());
		back(panel);

		assertEquals(SEEDED.replace("банкета|", "банкета|Примерка+|").replace("15", "16"), rows(panel.get()));
		String[] stored = query("select begin_date, end_date, description, is_done, person_id from ALL_DOING"
				+ " where name = 'Примерка'").split("\\|");
		// Dividing by 60 and multiplying back drops seconds within the minute, for example 125
		// becomes 120, so only the picked minute is compared.
		assertEquals(seconds(day.atTime(9, 30)), Long.parseLong(stored[0]) / 60 * 60);
		assertEquals(seconds(day.plusDays(1).atTime(18, 5)), Long.parseLong(stored[1]) / 60 * 60);
		assertEquals("Ателье|T|" + helper.getId(), stored[2] + "|" + stored[3] + "|" + stored[4]);
	}

	@Test
	public void tappedToDoIsEditedAndItsCheckStoresDoneButHeadersDoNothing() {
		ActivityController<DoingPanel> panel = open(R.id.home_btn_doings, DoingPanel.class);
		// Row 0 is a header: neither a tap nor a long press on it opens the editor or the
		// selection bar.
		tapRow(list(panel.get()), 0);
		longPressRow(list(panel.get()), 0);
		assertNull(shadowOf(panel.get()).getNextStartedActivity());
		assertNull(panel.get().findViewById(R.id.doing_cab_selected));

		tapRow(list(panel.get()), 1);
		DoingPanelEdit edit = edit(panel, DoingPanelEdit.class);
		assertEquals("Определиться с бюджетом", text(edit.getWindow().getDecorView(), R.id.doing_edit_item_name_id));
		type(edit, R.id.doing_edit_item_name_id, "Утвердить бюджет");
		click(edit, R.id.doing_edit_save_id);
		back(panel);
		assertEquals(SEEDED.replace("Определиться с бюджетом", "Утвердить бюджет"), rows(panel.get()));

		tapCheck(panel.get(), 1);
		assertEquals(SEEDED.replace("Определиться с бюджетом|", "Утвердить бюджет+|"), rows(panel.get()));
		// The check stores "T" and leaves the person id null.
		assertEquals("T|null", query("select is_done, person_id from ALL_DOING where name = 'Утвердить бюджет'"));
		tapCheck(panel.get(), 1);
		// A second tap on the check clears it to "F".
		assertEquals("F", query("select is_done from ALL_DOING where name = 'Утвердить бюджет'"));
	}

	@Test
	public void longPressSelectsToDosAndDeleteRemovesThem() {
		ActivityController<DoingPanel> panel = open(R.id.home_btn_doings, DoingPanel.class);
		ListView list = list(panel.get());
		// Rows 14 to 16 are the three to-dos of "За день до свадьбы"; row 2 is tapped twice, so it
		// ends up not selected.
		longPressRow(list, 14);
		assertEquals("1", text(panel.get().getWindow().getDecorView(), R.id.doing_cab_selected));
		tapRow(list, 15);
		tapRow(list, 16);
		tapRow(list, 2);
		tapRow(list, 2);
		assertEquals("3", text(panel.get().getWindow().getDecorView(), R.id.doing_cab_selected));
		click(panel.get(), R.id.doing_delete_item);

		// With all of its to-dos gone, the header disappears as well, and the count drops to 12.
		assertEquals(SEEDED.replace("|#За день до свадьбы|Собрать вещи|Проверить транспорт|Забрать букет", "")
				.replace("15", "12"), rows(panel.get()));
		assertEquals("12", query("select count(*) from ALL_DOING"));
		// Once the delete ends selection mode, a tap opens the editor again.
		tapRow(list, 1);
		assertEquals(DoingPanelEdit.class.getName(),
				shadowOf(panel.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void groupingAndShownMenusRegroupAndSurviveRecreation() {
		ActivityController<DoingPanel> panel = open(R.id.home_btn_doings, DoingPanel.class);
		tapCheck(panel.get(), 1);
		// Showing only done to-dos leaves the one checked to-do under its own header, with the
		// footer switched to "Выполнено".
		menu(panel.get(), R.id.doing_show_check);
		assertEquals("#За 6 месяцев до свадьбы|Определиться с бюджетом+|Выполнено: 1", rows(panel.get()));

		menu(panel.get(), R.id.doing_sort_month);
		LocalDate month = LocalDate.now().plusMonths(1);
		// The month header is the Russian month name followed by the year.
		String name = new DateFormatSymbols(new Locale("ru", "RU")).getMonths()[month.getMonthValue() - 1];
		String checked = "#" + name + " " + month.getYear() + "|Определиться с бюджетом+|Выполнено: 1";
		assertEquals(checked, rows(panel.get()));
		// The grouping and the done filter both come through the recreation.
		panel.recreate();
		idle();
		assertEquals(checked, rows(panel.get()));

		menu(panel.get(), R.id.doing_sort_helper);
		menu(panel.get(), R.id.doing_show_uncheck);
		// Grouped by helper, every to-do falls under "Не указано"; the regex drops the period
		// headers and the filter hides the checked to-do.
		assertEquals(SEEDED.replaceAll("#[^|]*\\|", "").replace("Определиться с бюджетом|", "")
				.replace("Всего дел: 15", "Не выполнено: 14").replaceFirst("^", "#Не указано|"), rows(panel.get()));
		menu(panel.get(), R.id.doing_show_all);
		menu(panel.get(), R.id.doing_sort_period);
		assertEquals(SEEDED.replace("бюджетом|", "бюджетом+|"), rows(panel.get()));
	}

	@Test
	public void reportSharesAnHtmlFileWithDoneAndNotDoneRows() throws Exception {
		ActivityController<DoingPanel> panel = open(R.id.home_btn_doings, DoingPanel.class);
		tapCheck(panel.get(), 1);
		String html = report(panel.get(), R.id.send_report_doing);
		assertTrue(html.contains("<b>За 6 месяцев до свадьбы</b>"));
		assertTrue(html.contains("<font color=\"green\">Определиться с бюджетом</font>"));
		assertTrue(html.contains("<b><i><font color=\"red\">Составить список гостей</font></i></b>"));
		assertTrue(html.contains("Всего дел: 15"));
		// None of the to-dos has a helper, yet no "null" text reaches the report.
		assertFalse(html.contains("null"));
	}

	@Test
	public void periodGroupingWithoutWeddingDateShowsAMessage() {
		ActivityController<DoingPanel> panel = open(R.id.home_btn_doings, DoingPanel.class);
		menu(panel.get(), R.id.doing_sort_helper);
		// The date is cleared only after switching away from periods, so the period grouping has
		// to be chosen again to meet it.
		query("update ALL_WEDDING set wedding_date = null");
		menu(panel.get(), R.id.doing_sort_period);
		assertEquals("Сначала задайте дату свадьбы", ShadowToast.getTextOfLatestToast());
		// The refusal leaves the list grouped by helper.
		assertEquals("#Не указано|" + SEEDED.replaceAll("#[^|]*\\|", ""), rows(panel.get()));
	}

	@Test
	public void toDosFallInThePeriodThatHoldsTheirBegin() {
		LocalDate w = LocalDate.of(2031, 6, 15);
		startMain();
		query("delete from ALL_DOING");
		// The wedding is stored in epoch seconds at noon, while the boundaries below fall on whole
		// days.
		query("update ALL_WEDDING set wedding_date = " + seconds(w.atTime(12, 0)));
		WeddingDataSource source = source();
		// Each pair sits one minute either side of a boundary: 23:59 on the day before goes to the
		// earlier period, midnight to the later one, and 23:59 on the wedding day is still in "За
		// день".
		store(source, "a", w.minusMonths(3).minusDays(1).atTime(23, 59), null);
		store(source, "b", w.minusMonths(3).atStartOfDay(), null);
		store(source, "c", w.minusMonths(1).minusDays(1).atTime(23, 59), null);
		store(source, "d", w.minusMonths(1).atStartOfDay(), null);
		store(source, "e", w.minusDays(2).atTime(23, 59), null);
		store(source, "f", w.minusDays(1).atStartOfDay(), null);
		store(source, "g", w.atTime(23, 59), null);
		store(source, "h", w.plusDays(1).atStartOfDay(), null);
		source.close();
		assertEquals("[#За 6 месяцев до свадьбы, a, #За 3 месяца до свадьбы, b, c, #За месяц до свадьбы, d, e,"
				+ " #За день до свадьбы, f, g, #После свадьбы, h]", groups(3, 1).toString());
	}

	@Test
	public void toDosGroupByMonthAndByHelper() {
		startMain();
		query("delete from ALL_DOING");
		HelperPerson olga = storeHelper("Ольга");
		WeddingDataSource source = source();
		store(source, "march", LocalDate.of(2031, 3, 15).atTime(12, 0), olga);
		store(source, "february", LocalDate.of(2031, 2, 15).atTime(12, 0), null);
		source.close();
		// Months come in time order, with February first, and the name is in its genitive form.
		assertEquals("[#февраля 2031, february, #марта 2031, march]", groups(1, 1).toString());
		// A to-do without a helper gets a header with an empty name, while the panel shows "Не
		// указано" for that group.
		assertEquals("[#, february, #Ольга, march]", groups(2, 1).toString());
	}
}
