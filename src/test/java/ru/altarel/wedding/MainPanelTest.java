/*
 * Checks the home screen under Robolectric: first-start seeding of the database, the wedding-date
 * dialog and the value it stores, the rate menu item, and navigation to each screen and back. Each
 * test starts MainPanel anew. The seeding test starts it twice to show that the seed runs once.
 * Screens are started from the intents the home screen records, through next and open.
 */
package ru.altarel.wedding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.altarel.wedding.PanelTestSupport.idle;
import static ru.altarel.wedding.PanelTestSupport.menu;
import static ru.altarel.wedding.PanelTestSupport.next;
import static ru.altarel.wedding.PanelTestSupport.open;
import static ru.altarel.wedding.PanelTestSupport.query;
import static ru.altarel.wedding.PanelTestSupport.startMain;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainPanelTest {

	private static String days(MainPanel main) {
		return ((TextView) main.findViewById(R.id.main_days_count_id)).getText().toString();
	}

	@Test
	public void firstStartSeedsTheDatabaseOnceAndShowsTheDaysLeft() {
		MainPanel main = startMain().get();
		// A fresh start puts the wedding six months ahead, and days are counted between calendar
		// dates, so the expected number depends on how long the coming months are.
		long left = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.now().plusMonths(6));
		assertEquals(left + " дней до свадьбы", days(main));

		// The second start must not seed again: the wedding row and the counts below stay as
		// seeded.
		startMain();
		assertEquals("1", query("select count(*) from ALL_WEDDING"));
		assertEquals("8", query("select count(*) from BUGDETE_GROUP where deleted = 'F'"));
		// Seeded items in the bride's budget group have no real cost yet.
		assertEquals("4", query("select count(*) from BUGDETE_ITEM i join BUGDETE_GROUP g on g._id = i.group_id "
				+ "where g.group_name = 'Невеста' and i.real_cost is null"));
		assertEquals("15", query("select count(*) from ALL_DOING where is_done = 'F'"));
		assertEquals("2", query("select count(*) from PERSON_TYPE"));
		assertEquals("Невеста", query("select name from PERSON_SIDE where _id = 1"));
		assertEquals("5", query("select count(*) from PERSON_ROLE"));
	}

	@Test
	public void pickedWeddingDateIsStoredAndCounted() {
		MainPanel main = startMain().get();
		menu(main, R.id.set_wedding_date);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate date = LocalDate.now().plusDays(10);
		// The dialog takes zero-based months, hence the minus one.
		dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals("10 дней до свадьбы", days(main));
		// The date is stored as epoch seconds of local midnight.
		assertEquals(Long.toString(date.atStartOfDay(ZoneId.systemDefault()).toEpochSecond()),
				query("select wedding_date from ALL_WEDDING"));
		WeddingDataSource source = new WeddingDataSource(main);
		source.open();
		// Reading it back through the data source gives a Calendar on the same day of the month.
		assertEquals(date.getDayOfMonth(), source.getWeddingDate().get(Calendar.DAY_OF_MONTH));
		source.close();
	}

	@Test
	public void rateOpensTheStorePage() {
		MainPanel main = startMain().get();
		// Rate starts a view intent for the app's store page, addressed by its package name.
		menu(main, R.id.rate_wedding_app);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=ru.altarel.wedding", intent.getDataString());
	}

	@Test
	public void buttonsOpenTheScreens() {
		MainPanel main = startMain().get();
		int[] buttons = {R.id.home_btn_budgete, R.id.home_btn_helpers, R.id.home_btn_guests,
				R.id.home_btn_doings, R.id.home_btn_routine};
		Class<?>[] screens = {BudgetePanel.class, HelperPanel.class, GuestPanel.class,
				DoingPanel.class, RoutinePanel.class};
		// The buttons and screens arrays pair up by index, and next asserts that each click
		// started the matching class.
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			next(main, screens[i].asSubclass(android.app.Activity.class));
		}
	}

	@Test
	public void screensReturnHomeWithTheSlideAnimations() {
		int[] buttons = {R.id.home_btn_budgete, R.id.home_btn_helpers, R.id.home_btn_guests,
				R.id.home_btn_doings, R.id.home_btn_routine};
		Class<?>[] screens = {BudgetePanel.class, HelperPanel.class, GuestPanel.class,
				DoingPanel.class, RoutinePanel.class};
		for (int i = 0; i < buttons.length; i++) {
			Class<? extends android.app.Activity> type = screens[i].asSubclass(android.app.Activity.class);
			android.app.Activity screen = open(buttons[i], type).get();
			// Back must finish the screen with the slide-right exit animation.
			screen.onBackPressed();
			assertEquals(true, screen.isFinishing());
			assertEquals(R.anim.slide_right_exit, shadowOf(screen).getPendingTransitionExitAnimationResourceId());

			// A new instance is opened because the first one has finished; the home menu item must
			// start MainPanel with CLEAR_TOP and the slide-right enter animation.
			screen = open(buttons[i], type).get();
			menu(screen, android.R.id.home);
			Intent home = shadowOf(screen).getNextStartedActivity();
			assertEquals(MainPanel.class.getName(), home.getComponent().getClassName());
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
			assertEquals(R.anim.slide_right_enter, shadowOf(screen).getPendingTransitionEnterAnimationResourceId());
		}
	}
}
