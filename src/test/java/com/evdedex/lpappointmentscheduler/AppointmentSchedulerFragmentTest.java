/*
 * Exercises the appointment scheduler screen: it opens on the first day that has slots, lists that
 * day's slots, lets the user move between weeks and days, and returns the confirmed slot, or none,
 * as a fragment result. Each test hosts a fresh fragment with four fixed slots and idles the main
 * looper after every action so posted work finishes. Results are collected by a listener
 * registered on the activity's fragment manager. Slot times are built in the default time zone, so
 * the day and hour assertions hold in whatever zone the run uses.
 */
package com.evdedex.lpappointmentscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedex.lpappointmentscheduler.models.AppointmentSlot;
import com.evdedex.lpappointmentscheduler.models.LPAppointmentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppointmentSchedulerFragmentTest {

    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    /**
     * Filled by the listener in show(); results.get(0) is the first result the fragment sent.
     */
    private final List<Bundle> results = new ArrayList<>();

    private static AppointmentSlot slot(String id, int dayOfMonth, int hour) {
        // Start time in whole seconds, not millis, from local calendar fields; the end is 1800
        // seconds, thirty minutes, later.
        long start = new GregorianCalendar(2027, Calendar.JANUARY, dayOfMonth, hour, 0).getTimeInMillis() / 1000;
        return new AppointmentSlot(id, "Visit " + id, "30 minutes", null, start, start + 1800);
    }

    /** Friday 1 and Saturday 2 January 2027 in the first week, Friday 8 in the second */
    private static final LPAppointmentInfo INFO = new LPAppointmentInfo("Book a visit",
            Arrays.asList(slot("s1", 1, 9), slot("s2", 1, 11), slot("s3", 2, 10), slot("s4", 8, 10)));

    private View show(LPAppointmentInfo info) {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        // Registered before the fragment is added, so even a result sent during creation, as in
        // the last test, is caught.
        activity.getSupportFragmentManager().setFragmentResultListener(AppointmentSchedulerFragment.REQUEST_KEY, activity,
                (key, result) -> results.add(result));
        AppointmentSchedulerFragment fragment = new AppointmentSchedulerFragment();
        // With null info no arguments are set at all, which the last test relies on.
        if (info != null) {
            Bundle arguments = new Bundle();
            arguments.putParcelable(AppointmentSchedulerFragment.KEY_INIT_INFO, info);
            fragment.setArguments(arguments);
        }
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // commitNow() creates the view, but work the fragment posts still waits on the main
        // looper; idling runs it before the view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> slotTitles(View root) {
        // Only laid-out children are read, which here covers every slot of a day.
        RecyclerView list = root.findViewById(R.id.appointment_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.appointmentTitle));
        }
        return titles;
    }

    /**
     * Depth-first search returning the first TextView whose whole text equals the given string, or
     * null; day cells read as abbreviated day, newline, day of month, such as "Sat\n2".
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static AppointmentSlot resultSlot(Bundle result) {
        // Reads the slot with the class-typed getParcelable; a key stored with null yields null.
        return result.getParcelable(AppointmentSchedulerFragment.KEY_APPOINTMENT_SLOT, AppointmentSlot.class);
    }

    @Test
    public void showsTheFirstDaysSlotsAndReturnsTheConfirmedOne() {
        View root = show(INFO);
        assertEquals("Book a visit", text(root, R.id.headerTitle));
        // Day 1 is the earliest day with slots, so the screen opens there.
        assertEquals("Friday, January 1", text(root, R.id.headerDate));
        // The week label follows the week's start, which falls in the previous December, since
        // Thursday 31 is in this week.
        assertEquals("December 2026", text(root, R.id.weekDateView));
        // s1 and s2 are the two slots of day 1.
        assertEquals(Arrays.asList("Visit s1", "Visit s2"), slotTitles(root));
        // Confirm stays off until a slot is chosen.
        assertFalse(root.findViewById(R.id.buttonConfirm).isEnabled());

        ((RecyclerView) root.findViewById(R.id.appointment_list)).getChildAt(1).performClick();
        // Tapping the second row selects s2, which enables confirm once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(root.findViewById(R.id.buttonConfirm).isEnabled());

        root.findViewById(R.id.buttonConfirm).performClick();
        // The first result carries the chosen slot.
        assertEquals("s2", resultSlot(results.get(0)).getId());
    }

    @Test
    public void tappingADayShowsItsSlotsAndDaysWithoutSlotsCannotBeTapped() {
        View root = show(INFO);
        // Saturday 2 has one slot, s3, so the header and list switch to it.
        findText(root.findViewById(R.id.appointmentWeekView), "Sat\n2").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saturday, January 2", text(root, R.id.headerDate));
        assertEquals(Arrays.asList("Visit s3"), slotTitles(root));

        // Thursday 31 is shown in this week but has no slots, so its cell is disabled.
        assertFalse(findText(root.findViewById(R.id.appointmentWeekView), "Thu\n31").isEnabled());
    }

    @Test
    public void chevronsMoveBetweenWeeksAndStopAtTheEnds() {
        View root = show(INFO);
        View prev = root.findViewById(R.id.prevWeekButton);
        View next = root.findViewById(R.id.nextWeekButton);
        // The first week is the earliest with slots, so back is off; s4 on day 8 keeps next on.
        assertFalse(prev.isEnabled());
        assertTrue(next.isEnabled());

        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After one step the label follows the second week's month.
        assertEquals("January 2027", text(root, R.id.weekDateView));
        assertTrue(prev.isEnabled());
        // No slot lies beyond the second week, so next turns off.
        assertFalse(next.isEnabled());

        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A click on the disabled chevron leaves the pager on page 1, the second week.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) root.findViewById(R.id.appointmentWeekView)).getCurrentItem());

        prev.performClick();
        // The second back click reaches the start and changes nothing.
        prev.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("December 2026", text(root, R.id.weekDateView));
        assertFalse(prev.isEnabled());
    }

    @Test
    public void closeReturnsNoSlotAndRestoresTheHeldOrientationAfterARestart() {
        View root = show(INFO);
        // The scheduler holds portrait while shown.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // A full pause, stop, restart and resume cycle runs before closing, so the reset below
        // must still work after it.
        controller.pause().stop().restart().resume();

        root.findViewById(R.id.closeButton).performClick();
        // The key is present with a null value, which tells a close apart from a missing result.
        assertTrue(results.get(0).containsKey(AppointmentSchedulerFragment.KEY_APPOINTMENT_SLOT));
        assertNull(resultSlot(results.get(0)));
        // Closing releases the orientation lock.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void withoutInitInfoTheSchedulerClosesAtOnce() {
        show(null);
        // Without init info the fragment sends one empty result at once, with no user action.
        assertEquals(1, results.size());
        assertNull(resultSlot(results.get(0)));
    }
}
