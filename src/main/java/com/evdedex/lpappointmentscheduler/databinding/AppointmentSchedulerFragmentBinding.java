// View binding for layout appointment_scheduler_fragment, written as the view binding generator
// writes it (no generator runs in this build).
package com.evdedex.lpappointmentscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedex.lpappointmentscheduler.R;
import com.evdedex.lpappointmentscheduler.views.AppointmentWeekView;

/**
 * Typed references to the views of appointment_scheduler_fragment. The constructor is private, so
 * instances come only from inflate or bind, which check that each view exists.
 */
public final class AppointmentSchedulerFragmentBinding {
  /**
   * Exposed through getRoot; bind requires the layout root to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView appointmentList;

  @NonNull
  public final AppointmentWeekView appointmentWeekView;

  @NonNull
  public final Button buttonConfirm;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final TextView headerDate;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final ImageButton nextWeekButton;

  @NonNull
  public final ImageButton prevWeekButton;

  @NonNull
  public final TextView weekDateView;

  /**
   * Every argument has passed the null checks in bind, so the public fields are never null.
   */
  private AppointmentSchedulerFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView appointmentList, @NonNull AppointmentWeekView appointmentWeekView,
      @NonNull Button buttonConfirm, @NonNull ImageButton closeButton,
      @NonNull TextView headerDate, @NonNull TextView headerTitle,
      @NonNull ImageButton nextWeekButton, @NonNull ImageButton prevWeekButton,
      @NonNull TextView weekDateView) {
    this.rootView = rootView;
    this.appointmentList = appointmentList;
    this.appointmentWeekView = appointmentWeekView;
    this.buttonConfirm = buttonConfirm;
    this.closeButton = closeButton;
    this.headerDate = headerDate;
    this.headerTitle = headerTitle;
    this.nextWeekButton = nextWeekButton;
    this.prevWeekButton = prevWeekButton;
    this.weekDateView = weekDateView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppointmentSchedulerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the layout root itself rather than the parent,
    // and bind needs that root. When asked, the root is then added to the parent by hand.
    View root = inflater.inflate(R.layout.appointment_scheduler_fragment, parent, false);
    // A true attachToParent with a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppointmentSchedulerFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id before searching, so a break leaves id naming the missing view.
    // When all nine views are found, the method returns inside the block and never reaches the
    // throw.
    missingId: {
      id = R.id.appointment_list;
      // findViewById searches the whole tree under the root, so a view may sit at any depth.
      RecyclerView appointmentList = rootView.findViewById(id);
      if (appointmentList == null) {
        break missingId;
      }

      id = R.id.appointmentWeekView;
      AppointmentWeekView appointmentWeekView = rootView.findViewById(id);
      if (appointmentWeekView == null) {
        break missingId;
      }

      id = R.id.buttonConfirm;
      Button buttonConfirm = rootView.findViewById(id);
      if (buttonConfirm == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageButton closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.headerDate;
      TextView headerDate = rootView.findViewById(id);
      if (headerDate == null) {
        break missingId;
      }

      id = R.id.headerTitle;
      TextView headerTitle = rootView.findViewById(id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.nextWeekButton;
      ImageButton nextWeekButton = rootView.findViewById(id);
      if (nextWeekButton == null) {
        break missingId;
      }

      id = R.id.prevWeekButton;
      ImageButton prevWeekButton = rootView.findViewById(id);
      if (prevWeekButton == null) {
        break missingId;
      }

      id = R.id.weekDateView;
      TextView weekDateView = rootView.findViewById(id);
      if (weekDateView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new AppointmentSchedulerFragmentBinding((LinearLayout) rootView, appointmentList,
          appointmentWeekView, buttonConfirm, closeButton, headerDate, headerTitle, nextWeekButton,
          prevWeekButton, weekDateView);
    }
    // getResourceName gives the full package:type/entry name; for example, it ends in
    // id/buttonConfirm when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view is reported, since the checks stop at the first break.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
