// View binding for layout fragment_date_picker, the date picker screen's layout, written as the
// view binding generator writes it (no generator runs in this build).
package com.evdedex.lpdatepicker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdedex.lpdatepicker.R;
import com.evdedex.lpdatepicker.calendar.views.LPDateRangeCalendarView;

/**
 * Holds the layout's root and its twelve views with ids, each found once in bind, so callers reach
 * them as fields.
 */
public final class ActivityDatePickerBinding {
  /**
   * This is the view given to bind, cast to LinearLayout there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomWrapper;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final LPDateRangeCalendarView calendar;

  @NonNull
  public final ImageView imgArrow;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final Spinner spMonth;

  @NonNull
  public final Spinner spYear;

  @NonNull
  public final TextView tvEndDate;

  @NonNull
  public final TextView tvEndDayOfWeek;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvStartDate;

  @NonNull
  public final TextView tvStartDayOfWeek;

  /**
   * Private: instances come only from bind, which first checks that every view exists.
   */
  private ActivityDatePickerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomWrapper, @NonNull Button btnConfirm,
      @NonNull LPDateRangeCalendarView calendar, @NonNull ImageView imgArrow,
      @NonNull ImageView imgClose, @NonNull Spinner spMonth, @NonNull Spinner spYear,
      @NonNull TextView tvEndDate, @NonNull TextView tvEndDayOfWeek, @NonNull TextView tvHeader,
      @NonNull TextView tvStartDate, @NonNull TextView tvStartDayOfWeek) {
    this.rootView = rootView;
    this.bottomWrapper = bottomWrapper;
    this.btnConfirm = btnConfirm;
    this.calendar = calendar;
    this.imgArrow = imgArrow;
    this.imgClose = imgClose;
    this.spMonth = spMonth;
    this.spYear = spYear;
    this.tvEndDate = tvEndDate;
    this.tvEndDayOfWeek = tvEndDayOfWeek;
    this.tvHeader = tvHeader;
    this.tvStartDate = tvStartDate;
    this.tvStartDayOfWeek = tvStartDayOfWeek;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDatePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDatePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; the parent only supplies layout parameters. When
    // attachToParent is true, the root is added here, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_date_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDatePickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Any break leaves this block and falls through to the error below.
    missingId: {
      id = R.id.bottomWrapper;
      // findViewById searches the root and every view below it.
      LinearLayout bottomWrapper = rootView.findViewById(id);
      if (bottomWrapper == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      Button btnConfirm = rootView.findViewById(id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.calendar;
      LPDateRangeCalendarView calendar = rootView.findViewById(id);
      if (calendar == null) {
        break missingId;
      }

      id = R.id.imgArrow;
      ImageView imgArrow = rootView.findViewById(id);
      if (imgArrow == null) {
        break missingId;
      }

      id = R.id.imgClose;
      ImageView imgClose = rootView.findViewById(id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.spMonth;
      Spinner spMonth = rootView.findViewById(id);
      if (spMonth == null) {
        break missingId;
      }

      id = R.id.spYear;
      Spinner spYear = rootView.findViewById(id);
      if (spYear == null) {
        break missingId;
      }

      id = R.id.tvEndDate;
      TextView tvEndDate = rootView.findViewById(id);
      if (tvEndDate == null) {
        break missingId;
      }

      id = R.id.tvEndDayOfWeek;
      TextView tvEndDayOfWeek = rootView.findViewById(id);
      if (tvEndDayOfWeek == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      TextView tvHeader = rootView.findViewById(id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvStartDate;
      TextView tvStartDate = rootView.findViewById(id);
      if (tvStartDate == null) {
        break missingId;
      }

      id = R.id.tvStartDayOfWeek;
      TextView tvStartDayOfWeek = rootView.findViewById(id);
      if (tvStartDayOfWeek == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded.
      return new ActivityDatePickerBinding((LinearLayout) rootView, bottomWrapper, btnConfirm,
          calendar, imgArrow, imgClose, spMonth, spYear, tvEndDate, tvEndDayOfWeek, tvHeader,
          tvStartDate, tvStartDayOfWeek);
    }
    // getResourceName gives the full name, in the form package:id/entry, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported by this exception rather than by a null result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
