/*
 * Checks how the appointment scheduler handler turns a JSON request into appointment info for the
 * conversation screen, which toasts it shows when the request has no usable slots, and how
 * scheduler log lines are forwarded to the platform log. Each request registers a callback before
 * initializing, so parsed info lands in requested. The handler is unsubscribed from scheduler logs
 * after every test.
 */
package com.evdedex.infra.messaging_ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.evdedex.lpappointmentscheduler.logger.LPAppointmentLog;
import com.evdedex.lpappointmentscheduler.models.LPAppointmentInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LPAppointmentSchedulerHandlerTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own handler;
     * scheduler log lines reach it without an explicit subscribe, as the log test shows.
     */
    private final LPAppointmentSchedulerHandler handler = new LPAppointmentSchedulerHandler(RuntimeEnvironment.getApplication());
    private LPAppointmentInfo requested;

    @After
    public void unsubscribe() {
        // Ends the handler's log subscription so it stops writing scheduler lines once the test is
        // over.
        handler.unSubscribeToAppointmentLogs();
    }

    private void request(String json) throws Exception {
        // The callback is set before initializing so the parsed info has a receiver; requested
        // stays null when parsing fails.
        handler.setConversationViewCallback(info -> requested = info);
        // org.json accepts the unquoted keys and single quotes used in these strings.
        handler.initializeAppointmentScheduler(new JSONObject(json));
    }

    @Test
    public void appointmentJsonReachesTheConversationScreen() throws Exception {
        request("{headerTitle:'Book a visit', slots:["
                + "{id:'b', title:'Later', description:'', startTime:1798801200, endTime:1798803000},"
                + "{id:'a', title:'Sooner', description:'30 minutes', imageUrl:'file:///a.png', startTime:1798794000, endTime:1798795800}]}");

        assertEquals("Book a visit", requested.getHeaderTitle());
        assertEquals(2, requested.getAppointmentSlots().size());
        // Slot b is listed first, but a starts earlier (1798794000 < 1798801200), so the slots
        // come out ordered by start time.
        assertEquals("a", requested.getAppointmentSlots().get(0).getId());
        assertEquals("file:///a.png", requested.getAppointmentSlots().get(0).getImageUrl());
        // b has no imageUrl key, which reads as null.
        assertNull(requested.getAppointmentSlots().get(1).getImageUrl());
        // A successful request shows no toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void missingHeaderTitleTakesTheDefault() throws Exception {
        request("{slots:[{id:'a', title:'Visit', startTime:1798794000, endTime:1798795800}]}");
        assertEquals("Schedule an appointment", requested.getHeaderTitle());
    }

    @Test
    public void noSlotsAndUnreadableJsonShowTheirToasts() throws Exception {
        // An empty slots array is readable but offers nothing, so it gets its own message.
        request("{headerTitle:'Nothing', slots:[]}");
        assertEquals("No appointments are available", ShadowToast.getTextOfLatestToast());

        // A missing slots key counts as unreadable JSON.
        request("{headerTitle:'No slots array'}");
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());

        // Cleared so the next assertion sees a new toast and not the identical text left by the
        // previous request.
        ShadowToast.reset();
        // A slot without a title makes the whole request unreadable.
        request("{slots:[{id:'a', startTime:1798794000, endTime:1798795800}]}");
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        // None of the three requests reached the callback.
        assertNull(requested);
    }

    @Test
    public void schedulerLogsReachLPLogAtTheirLevel() {
        LPAppointmentLog.INSTANCE.d("Scheduler", "debug line");
        LPAppointmentLog.INSTANCE.i("Scheduler", "info line");
        LPAppointmentLog.INSTANCE.w("Scheduler", "warning line");
        LPAppointmentLog.INSTANCE.e("Scheduler", "error line");
        // All four levels are written under the handler's tag.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LPAppointmentSchedulerHandler");
        assertEquals(4, logs.size());
        assertEquals(Log.DEBUG, logs.get(0).type);
        // Lines are forwarded as "tag: message" at the matching log level.
        assertEquals("Scheduler: debug line", logs.get(0).msg);
        assertEquals(Log.INFO, logs.get(1).type);
        assertEquals(Log.WARN, logs.get(2).type);
        assertEquals(Log.ERROR, logs.get(3).type);
        // Error lines get a code prefix in front of the same text.
        assertEquals("ERR_00000155: Scheduler: error line", logs.get(3).msg);

        // After unsubscribing, further scheduler lines are not logged under this tag.
        handler.unSubscribeToAppointmentLogs();
        LPAppointmentLog.INSTANCE.w("Scheduler", "not heard");
        assertTrue(ShadowLog.getLogsForTag("LPAppointmentSchedulerHandler").stream().noneMatch(log -> log.msg.contains("not heard")));
    }
}
