/*
 * Drives the budget panel through its views under Robolectric: each test opens the panel from the
 * home screen, taps or long-presses rows of the expandable list, works the item and group editors
 * and the icon menu, then checks the group rows, the footer and the stored data. The expected
 * values rest on the starting data: eight groups, the first of them Невеста with four items and no
 * costs. Group rows are compared as one name|real|approx string, and WeddingDataSource is opened
 * directly to check what was stored.
 */
package ru.altarel.wedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.altarel.wedding.PanelTestSupport.back;
import static ru.altarel.wedding.PanelTestSupport.click;
import static ru.altarel.wedding.PanelTestSupport.edit;
import static ru.altarel.wedding.PanelTestSupport.idle;
import static ru.altarel.wedding.PanelTestSupport.longPressRow;
import static ru.altarel.wedding.PanelTestSupport.menu;
import static ru.altarel.wedding.PanelTestSupport.open;
import static ru.altarel.wedding.PanelTestSupport.report;
import static ru.altarel.wedding.PanelTestSupport.tapRow;
import static ru.altarel.wedding.PanelTestSupport.text;
import static ru.altarel.wedding.PanelTestSupport.type;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BudgetePanelTest {

	/**
	 * The expected sums are formatted in this locale, so they match the panel's text only while
	 * the panel formats in the same one.
	 */
	private static final Locale RU = new Locale("ru", "RU");

	private static ActivityController<BudgetePanel> openBudget() {
		return open(R.id.home_btn_budgete, BudgetePanel.class);
	}

	private static ExpandableListView list(BudgetePanel panel) {
		return (ExpandableListView) panel.findViewById(R.id.budgete_expandable_list_view_id);
	}

	private static BudgeteListAdapter adapter(BudgetePanel panel) {
		return (BudgeteListAdapter) list(panel).getExpandableListAdapter();
	}

	/** Name, real and approximate cost as the group row shows them. */
	private static String group(BudgetePanel panel, int g) {
		// A null convertView makes the adapter build a fresh row, which reflects the current data
		// rather than a row already on screen.
		View row = adapter(panel).getGroupView(g, false, null, list(panel));
		// Joining the three texts with "|" lets one assertion check the name and both sums; tests
		// that need only the name split on "\\|".
		return text(row.findViewById(R.id.budgete_group_name_id)) + "|" + text(row.findViewById(R.id.budgete_group_real_cost_id))
				+ "|" + text(row.findViewById(R.id.budgete_group_approx_cost_id));
	}

	private static int groupRow(BudgetePanel panel, int g) {
		// Flat positions count the child rows of expanded groups; with group 0 expanded to four
		// items and its footer, group 1 sits at 0 + 5 + 1 = 6.
		return list(panel).getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
	}

	private static int childRow(BudgetePanel panel, int g, int c) {
		// A child has a flat row only while its group is expanded, so callers expand the group
		// first.
		return list(panel).getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
	}

	/** Expands the first group and taps its row: an item opens its editor, the footer a new one. */
	private static BudgetePanelEdit tapFirstGroupRow(ActivityController<BudgetePanel> panel, int child) {
		// Expanding first gives the child its row, which the tap needs.
		list(panel.get()).expandGroup(0);
		tapRow(list(panel.get()), childRow(panel.get(), 0, child));
		// The returned editor is the activity that the tap started.
		return edit(panel, BudgetePanelEdit.class);
	}

	private static String money(String value) {
		// Null is passed on unchanged; the currency test shows formatCurrency prints it as zero.
		return WeddingFormatHelper.formatCurrency(RU, value == null ? null : new BigDecimal(value));
	}

	/** Opens the group's icon menu with a long press; the release also toggles the group. */
	private static AlertDialog groupMenu(BudgetePanel panel, int g) {
		// The long press has to land on the group's own flat row, not on one of its children.
		longPressRow(list(panel), groupRow(panel, g));
		// The icon menu is the newest dialog, since the long press opens it.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void choose(AlertDialog menu, int entry) {
		ListView entries = menu.getListView();
		// Clicking a freshly built entry view runs the dialog's list listener as a tap would; idle
		// then lets the work it posts finish.
		entries.performItemClick(entries.getAdapter().getView(entry, null, entries), entry, entry);
		idle();
	}

	private static WeddingDataSource source(BudgetePanel panel) {
		WeddingDataSource source = new WeddingDataSource(panel);
		source.open();
		return source;
	}

	@Test
	public void addedItemCountsInItsGroupAndTheFooterWithBlankCostAsZero() {
		ActivityController<BudgetePanel> panel = openBudget();
		// Child 4 is the footer, because the first group holds four items, so the tap opens an
		// empty editor for a new item.
		BudgetePanelEdit edit = tapFirstGroupRow(panel, 4);
		type(edit, R.id.budgete_edit_item_name_id, "Подвязка");
		type(edit, R.id.budgete_edit_item_real_cost_id, "1500.5");
		click(edit, R.id.budgete_edit_item_save_id);
		assertTrue(edit.isFinishing());
		back(panel);

		// The blank approximate cost is stored as null and counts as zero in both the group row
		// and the footer.
		assertEquals("Невеста|" + money("1500.5") + "|" + money("0"), group(panel.get(), 0));
		assertEquals(money("1500.5"), text(panel.get().findViewById(R.id.budgete_real_footer_sum_id)));
		// The new item is appended after the four existing ones, at index 4.
		BudgeteItem item = source(panel.get()).getBudgeteGroups().get(0).getItems().get(4);
		assertEquals("Подвязка", item.getName());
		assertNull(item.getApproxCost());
	}

	@Test
	public void tappedItemIsEditedAndMovedToAnotherGroup() {
		ActivityController<BudgetePanel> panel = openBudget();
		BudgetePanelEdit edit = tapFirstGroupRow(panel, 0);
		assertEquals("Платье", ((EditText) edit.findViewById(R.id.budgete_edit_item_name_id)).getText().toString());
		// The first item has no real cost, so its field starts empty.
		assertEquals("", ((EditText) edit.findViewById(R.id.budgete_edit_item_real_cost_id)).getText().toString());
		type(edit, R.id.budgete_edit_item_approx_cost_id, "30000");
		((Spinner) edit.findViewById(R.id.budgete_edit_item_group_id)).setSelection(1);
		click(edit, R.id.budgete_edit_item_save_id);
		back(panel);

		// Both sums of the first group stay zero, as none of its remaining items has a cost.
		assertEquals("Невеста|" + money("0") + "|" + money("0"), group(panel.get(), 0));
		assertEquals("Жених|" + money("0") + "|" + money("30000"), group(panel.get(), 1));
		// getChildrenCount includes the footer row, so one is taken off: four items less the moved
		// one leaves three.
		assertEquals(3, adapter(panel.get()).getChildrenCount(0) - 1);
	}

	@Test
	public void addGroupMenuAddsNewGroup() {
		ActivityController<BudgetePanel> panel = openBudget();
		menu(panel.get(), R.id.add_new_group);
		// The new group is appended after the eight existing ones, at index 8.
		assertEquals(9, adapter(panel.get()).getGroupCount());
		assertEquals("Новая группа|" + money("0") + "|" + money("0"), group(panel.get(), 8));
	}

	@Test
	public void groupMenuIsTitledWithTheGroupAndEditsItsName() {
		ActivityController<BudgetePanel> panel = openBudget();
		AlertDialog menu = groupMenu(panel.get(), 1);
		assertTrue(menu.isShowing());
		assertEquals("Жених", shadowOf(menu).getTitle().toString());
		// Entry order, as the tests below choose it: 0 toggles the group, 1 edits it, 2 deletes
		// it, 3 adds an item to it.
		assertEquals(4, menu.getListView().getAdapter().getCount());
		assertEquals("Изменить", menu.getListView().getAdapter().getItem(1).toString());

		choose(menu, 1);
		// Choosing an entry closes the menu before the editor starts.
		assertFalse(menu.isShowing());
		BudgetePanelEdit edit = edit(panel, BudgetePanelEdit.class);
		type(edit, R.id.budgete_edit_group_name_id, "Жених и свидетель");
		click(edit, R.id.budgete_edit_group_save_id);
		back(panel);
		assertEquals("Жених и свидетель", group(panel.get(), 1).split("\\|")[0]);

		// A second long press on another group must retitle the same menu, so this checks the
		// title follows the group.
		menu = groupMenu(panel.get(), 2);
		assertEquals("Банкет", shadowOf(menu).getTitle().toString());
	}

	@Test
	public void groupMenuDeletesTheGroupWithItsItems() {
		ActivityController<BudgetePanel> panel = openBudget();
		// The id is read before deletion so the group's items can be looked up afterwards.
		Long removed = source(panel.get()).getBudgeteGroups().get(0).getId();
		choose(groupMenu(panel.get(), 0), 2);
		assertEquals(7, adapter(panel.get()).getGroupCount());
		// The later groups move up one place, so Жених is now first.
		assertTrue(group(panel.get(), 0).startsWith("Жених|"));
		// Deleting a group removes its items too, leaving nothing stored under its id.
		assertTrue(source(panel.get()).getBudgeteItemsByGroupId(removed).isEmpty());
	}

	@Test
	public void groupMenuExpandsAndAddsItem() {
		ActivityController<BudgetePanel> panel = openBudget();
		AlertDialog menu = groupMenu(panel.get(), 2);
		// The release of the long press may already toggle the group, so the toggle entry is
		// checked against the state after the press, not against a fixed value.
		boolean expanded = list(panel.get()).isGroupExpanded(2);
		choose(menu, 0);
		assertEquals(!expanded, list(panel.get()).isGroupExpanded(2));

		choose(groupMenu(panel.get(), 2), 3);
		BudgetePanelEdit edit = edit(panel, BudgetePanelEdit.class);
		// Adding from a group's menu preselects that group in the editor.
		assertEquals("Банкет", ((Spinner) edit.findViewById(R.id.budgete_edit_item_group_id)).getSelectedItem().toString());
		type(edit, R.id.budgete_edit_item_name_id, "Фейерверк");
		type(edit, R.id.budgete_edit_item_approx_cost_id, "20000");
		click(edit, R.id.budgete_edit_item_save_id);
		back(panel);
		assertEquals("Банкет|" + money("0") + "|" + money("20000"), group(panel.get(), 2));
	}

	@Test
	public void selectedItemsAreDeletedInSelectionMode() {
		ActivityController<BudgetePanel> panel = openBudget();
		ExpandableListView list = list(panel.get());
		list.expandGroup(0);
		// A long press on an item starts selection mode with that item already counted.
		longPressRow(list, childRow(panel.get(), 0, 0));
		TextView counter = (TextView) panel.get().findViewById(R.id.budgete_cab_selected);
		assertEquals("1", counter.getText().toString());
		tapRow(list, childRow(panel.get(), 0, 2));
		tapRow(list, childRow(panel.get(), 0, 3));
		// Tapping the same row again deselects it, leaving items 0 and 2 selected.
		tapRow(list, childRow(panel.get(), 0, 3));
		assertEquals("2", counter.getText().toString());

		click(panel.get(), R.id.budgete_delete_item);
		// Items 0 and 2 are gone, leaving items 1 and 3 plus the footer row: three children.
		assertEquals(3, adapter(panel.get()).getChildrenCount(0));
		assertEquals("Туфли", adapter(panel.get()).getChild(0, 0));
		assertEquals("Причёска и макияж", adapter(panel.get()).getChild(0, 1));
	}

	@Test
	public void expandAllAndCollapseAll() {
		ActivityController<BudgetePanel> panel = openBudget();
		menu(panel.get(), R.id.expand_all_groups);
		// Eight groups exist at the start, hence the bound.
		for (int g = 0; g < 8; g++) assertTrue(list(panel.get()).isGroupExpanded(g));
		menu(panel.get(), R.id.collapse_all_groups);
		for (int g = 0; g < 8; g++) assertFalse(list(panel.get()).isGroupExpanded(g));
	}

	@Test
	public void reportIsWrittenAndShared() throws Exception {
		ActivityController<BudgetePanel> panel = openBudget();
		// The report holds a caption, a group header spanning four columns and numbered item rows.
		String html = report(panel.get(), R.id.send_report_budgete);
		assertTrue(html.contains("<caption>Бюджет</caption>"));
		assertTrue(html.contains("<td align=\"center\" colspan=\"4\"><b>Невеста</b></td>"));
		assertTrue(html.contains("<td align=\"center\">1</td><td align=\"center\">Платье</td>"));
	}

	@Test
	public void reportIsNotSharedWhenItsFileCannotBeWritten() throws Exception {
		ActivityController<BudgetePanel> panel = openBudget();
		File root = Files.createTempDirectory("storage").toFile();
		// A regular file under this name makes it impossible to create a directory of the same
		// name there, so writing the report fails.
		new File(root, "altaRel").createNewFile();
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		menu(panel.get(), R.id.send_report_budgete);
		// The second attempt uses a root that does not exist; in neither case may a share activity
		// start.
		ShadowEnvironment.setExternalStorageDirectory(new File(root, "unmounted").toPath());
		menu(panel.get(), R.id.send_report_budgete);
		assertNull(shadowOf(panel.get()).getNextStartedActivity());
	}

	private static String keys(EditText field, String keys) {
		// Appending one character at a time runs the field's input filters on each key, as typing
		// would.
		for (char key : keys.toCharArray()) field.getText().append(key);
		return field.getText().toString();
	}

	@Test
	public void costFieldsTakeAtMostTwoDecimalsAndSevenWholeDigits() {
		ActivityController<BudgetePanel> panel = openBudget();
		BudgetePanelEdit edit = tapFirstGroupRow(panel, 0);
		EditText real = (EditText) edit.findViewById(R.id.budgete_edit_item_real_cost_id);
		EditText approx = (EditText) edit.findViewById(R.id.budgete_edit_item_approx_cost_id);
		// The minus sign and the third decimal are refused, leaving 12.34.
		assertEquals("12.34", keys(real, "-12.345"));
		// The eighth and ninth whole digits are refused, so the fraction ".5" follows 1234567.
		assertEquals("1234567.5", keys(approx, "123456789.5"));
		// A digit put in front would make eight whole digits, so the text stays unchanged.
		approx.getText().insert(0, "9");
		assertEquals("1234567.5", approx.getText().toString());
	}

	@Test
	public void currencyIsFormattedWithoutSymbolAndWholeCents() {
		// Russian output has no-break space grouping, a decimal comma, two decimals and a trailing
		// no-break space; the US value prints as 12; null prints as zero; German uses a dot for
		// grouping.
		assertEquals("1\u00a0234,50\u00a0", WeddingFormatHelper.formatCurrency(RU, new BigDecimal("1234.5")));
		assertEquals("12", WeddingFormatHelper.formatCurrency(Locale.US, new BigDecimal("12")));
		assertEquals("0,00\u00a0", WeddingFormatHelper.formatCurrency(RU, null));
		assertEquals("1.000,00\u00a0", WeddingFormatHelper.formatCurrency(Locale.GERMANY, new BigDecimal("1000")));
	}

	@Test
	public void configurationChangeKeepsExpandedGroupsAndOpenMenu() {
		ActivityController<BudgetePanel> panel = openBudget();
		menu(panel.get(), R.id.expand_all_groups);
		// The menu is opened on the fourth group, Фото и видео, before the recreation.
		groupMenu(panel.get(), 3);
		panel.recreate();
		// Robolectric's activity keeps dialogs of its own and restores no managed dialog, so the
		// menu is shown again here as the platform does after a configuration change.
		panel.get().showDialog(1);
		idle();

		assertTrue(list(panel.get()).isGroupExpanded(0));
		View status = adapter(panel.get()).getGroupView(0, true, null, list(panel.get()))
				.findViewById(R.id.budgete_group_status_img_id);
		// The down arrow on the group row shows that the expanded state came through the
		// recreation.
		assertEquals(R.drawable.budgete_group_down, shadowOf(status.getBackground()).getCreatedFromResId());
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// The reshown menu is still titled with its group, and deleting through it removes that
		// group, so Транспорт moves up to index 3.
		assertEquals("Фото и видео", shadowOf(menu).getTitle().toString());
		choose(menu, 2);
		assertEquals(7, adapter(panel.get()).getGroupCount());
		assertEquals("Транспорт", group(panel.get(), 3).split("\\|")[0]);
	}
}
