package com.evdedex.infra.messaging_ui.fragment;

import com.evdedex.lpappointmentscheduler.models.LPAppointmentInfo;

/**
 * What the conversation screen does for the views of its messages.
 */
public interface ConversationViewCallback {
    /**
     * Asks the screen to show the scheduler for this appointment info.
     */
    void onAppointmentSchedulerRequested(LPAppointmentInfo lpAppointmentInfo);
}
