/*
 * Checks the date picker activity: it opens on a month clamped into the allowed range, keeps the
 * month and year spinners consistent with that range, and on confirm returns the picked start and
 * end days in seconds, or cancels. Each test opens the activity with an intent carrying the init
 * info, idles the main looper, then drives it through the spinners, the tagged day cells of the
 * calendar and the confirm and close views. Days are parsed at local midnight, so the expected
 * seconds are those millis divided by 1000.
 */
package com.evdedex.lpdatepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.evdedex.lpdatepicker.calendar.views.LPDateRangeCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The ranges lie far from today, so that the calendar opens on a bound whatever the date. */
@RunWith(RobolectricTestRunner.class)
public class DatePickerActivityTest {

    /**
     * US locale so parsing does not depend on the default locale; the default time zone still
     * applies.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Replaced by each open(), so the helpers below act on the latest activity.
     */
    private DatePickerActivity activity;

    private static long millis(String day) throws Exception {
        return DAY.parse(day).getTime();
    }

    private DatePickerActivity open(String min, String max, Type type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DatePickerActivity.class)
                .putExtra(DatePickerActivity.CALENDAR_INIT_INFO, new CalendarInitInfo("Pick", "yyyy-MM-dd", millis(min), millis(max), type));
        // setup() runs the lifecycle up to resume; the idle after it lets work posted during
        // startup finish before views are read.
        activity = Robolectric.buildActivity(DatePickerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Spinner spinner(int id) {
        return activity.findViewById(id);
    }

    /**
     * Month items are Strings and year items Integers, so expectations use the matching types.
     */
    private static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i));
        }
        return items;
    }

    private void select(int spinnerId, Object item) {
        Spinner spinner = spinner(spinnerId);
        // The item must be among the spinner's current items; indexOf gives its position.
        spinner.setSelection(items(spinner).indexOf(item));
        idle();
    }

    private void tap(String day) {
        LPDateRangeCalendarView calendar = activity.findViewById(R.id.calendar);
        // Day cells are found by a tag equal to the day text, such as "2090-02-03", compared with
        // equals.
        calendar.findViewWithTag(day).performClick();
        idle();
    }

    private void confirm() {
        activity.findViewById(R.id.btnConfirm).performClick();
    }

    private long result(String key) {
        // A missing extra reads as -1.
        return shadowOf(activity).getResultIntent().getLongExtra(key, -1);
    }

    @Test
    public void rangeOfTwoTappedDaysIsReturnedInSeconds() throws Exception {
        open("2090-01-10", "2090-04-20", Type.RANGE);
        assertEquals("Pick", ((TextView) activity.findViewById(R.id.tvHeader)).getText().toString());
        // Only the months inside the range are offered, January to April, and the single year
        // present is the only year.
        assertEquals(Arrays.asList("January", "February", "March", "April"), items(spinner(R.id.spMonth)));
        assertEquals(Arrays.asList(2090), items(spinner(R.id.spYear)));

        select(R.id.spMonth, "February");
        // Two taps in range mode: the first sets the start, the second the end.
        tap("2090-02-03");
        tap("2090-02-12");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEndDate).getVisibility());
        // The end day is shown in a short month format once picked.
        assertEquals("Feb 12, 2090", ((TextView) activity.findViewById(R.id.tvEndDate)).getText().toString());
        confirm();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Each end is returned as local midnight in seconds, the millis divided by 1000.
        assertEquals(millis("2090-02-03") / 1000, result(DatePickerActivity.RESULT_START_DATE_IN_SECONDS));
        assertEquals(millis("2090-02-12") / 1000, result(DatePickerActivity.RESULT_END_DATE_IN_SECONDS));
    }

    @Test
    public void singleModeReturnsOneDayAsBothEnds() throws Exception {
        open("2090-01-10", "2090-04-20", Type.SINGLE);
        tap("2090-01-15");
        // Single mode hides the end date view.
        assertEquals(View.GONE, activity.findViewById(R.id.tvEndDate).getVisibility());
        confirm();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(millis("2090-01-15") / 1000, result(DatePickerActivity.RESULT_START_DATE_IN_SECONDS));
        // The one tapped day is returned as both start and end.
        assertEquals(millis("2090-01-15") / 1000, result(DatePickerActivity.RESULT_END_DATE_IN_SECONDS));
    }

    @Test
    public void daysOutsideTheRangeCannotBePicked() throws Exception {
        open("2090-01-10", "2090-04-20", Type.SINGLE);
        // The 9th lies one day before the minimum, so the tap selects nothing and confirm cancels.
        tap("2090-01-09");
        confirm();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void todayIsClampedIntoTheRange() throws Exception {
        open("2090-06-10", "2091-04-20", Type.RANGE);
        // Today lies before this range, so the picker opens on the minimum's month, June 2090.
        assertEquals("June", spinner(R.id.spMonth).getSelectedItem());
        assertEquals(2090, spinner(R.id.spYear).getSelectedItem());

        open("1999-03-10", "2000-02-20", Type.RANGE);
        // This range lies wholly in the past, so the picker opens on the maximum's month.
        assertEquals("February", spinner(R.id.spMonth).getSelectedItem());
        assertEquals(2000, spinner(R.id.spYear).getSelectedItem());
    }

    @Test
    public void aShorterMonthPickedOnThe31stIsShown() throws Exception {
        // Starting on day 31 of January, the calendar is asked to move to February, which has no
        // 31st.
        open("2090-01-31", "2090-04-20", Type.SINGLE);
        select(R.id.spMonth, "February");
        // Page 1 is February, page 0 being January, and the spinner keeps February.
        assertEquals(1, ((LPDateRangeCalendarView) activity.findViewById(R.id.calendar)).getCurrentItem());
        assertEquals("February", spinner(R.id.spMonth).getSelectedItem());
    }

    @Test
    public void yearChangeClampsTheMonthAtEitherEnd() throws Exception {
        open("2090-03-15", "2091-02-10", Type.RANGE);
        select(R.id.spMonth, "December");
        // December 2090 is in range, but 2091 offers only January and February, so the month
        // clamps down to the last of them.
        select(R.id.spYear, 2091);
        assertEquals(Arrays.asList("January", "February"), items(spinner(R.id.spMonth)));
        assertEquals("February", spinner(R.id.spMonth).getSelectedItem());

        // Back in 2090, February lies before the March minimum, so the month clamps up to March.
        select(R.id.spYear, 2090);
        assertEquals("March", spinner(R.id.spMonth).getSelectedItem());
    }

    @Test
    public void closeOrConfirmWithoutAFullSelectionCancels() throws Exception {
        open("2090-01-10", "2090-04-20", Type.RANGE);
        // Close finishes the activity with a cancel.
        activity.findViewById(R.id.imgClose).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        open("2090-01-10", "2090-04-20", Type.RANGE);
        // Range mode with only a start day is an incomplete selection.
        tap("2090-01-12");
        confirm();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // A cancel from confirm sets no result intent.
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void withoutInitInfoThePickerCancelsAtOnce() {
        // No intent extra at all, so the activity finishes during setup.
        activity = Robolectric.buildActivity(DatePickerActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
