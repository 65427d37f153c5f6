package com.evdedex.lpappointmentscheduler;

public final class R {
    private R() {}
    public static final class attr {
        private attr() {}
        public static int font_name = 0x7f04020c;
    }
    public static final class bool {
        private bool() {}
        public static int lp_appointment_is_right_to_left = 0x7f050021;
    }
    public static final class color {
        private color() {}
        public static int black = 0x7f060038;
        public static int lp_appointment_disabled_confirm_btn_color = 0x7f0600fd;
        public static int lp_appointment_divider_fill_color = 0x7f0600fe;
        public static int lp_appointment_header_background_color = 0x7f0600ff;
        public static int lp_appointment_header_text_color = 0x7f060100;
        public static int lp_appointment_scheduler_background_color = 0x7f060101;
        public static int lp_appointment_selected_background_color = 0x7f060102;
        public static int lp_appointment_selected_time_text_color = 0x7f060103;
        public static int lp_appointment_selected_title_text_color = 0x7f060104;
        public static int lp_appointment_time_text_color = 0x7f060105;
        public static int lp_appointment_title_text_color = 0x7f060106;
        public static int lp_appointment_week_date_text_color = 0x7f060107;
        public static int lp_appointment_week_day_active_text_color = 0x7f060108;
        public static int lp_appointment_week_day_inactive_text_color = 0x7f060109;
        public static int lp_appointment_week_day_title_color = 0x7f06010a;
        public static int lp_apt_color_chevron_tint = 0x7f06010b;
        public static int lp_gray = 0x7f060151;
        public static int purple_200 = 0x7f060375;
        public static int purple_500 = 0x7f060376;
        public static int purple_700 = 0x7f060377;
        public static int teal_200 = 0x7f0604fb;
        public static int teal_700 = 0x7f0604fc;
        public static int white = 0x7f060517;
    }
    public static final class dimen {
        private dimen() {}
        public static int lp_apt_day_box_size = 0x7f0700d3;
        public static int lp_apt_margin_big = 0x7f0700d4;
        public static int lp_apt_margin_large = 0x7f0700d5;
        public static int lp_apt_margin_medium = 0x7f0700d6;
        public static int lp_apt_margin_small = 0x7f0700d7;
        public static int lp_apt_margin_start = 0x7f0700d8;
        public static int lp_apt_padding_end = 0x7f0700d9;
        public static int lp_apt_padding_large = 0x7f0700da;
        public static int lp_apt_padding_medium = 0x7f0700db;
        public static int lp_apt_padding_small = 0x7f0700dc;
        public static int lp_apt_padding_start = 0x7f0700dd;
        public static int lp_aptlist_close_btn_size = 0x7f0700de;
        public static int lp_header_text_size = 0x7f0700eb;
    }
    public static final class drawable {
        private drawable() {}
        public static int ic_apt_chevron_left = 0x7f0800c9;
        public static int ic_apt_chevron_right = 0x7f0800ca;
        public static int lp_appointment_confirm_button_bg = 0x7f0800e8;
        public static int lp_appointment_week_divider = 0x7f0800e9;
        public static int lp_aptlist_close_button = 0x7f0800ea;
        public static int lp_selected_appointment_date_bg = 0x7f08010f;
    }
    public static final class id {
        private id() {}
        public static int appointmentDescription = 0x7f090068;
        public static int appointmentImage = 0x7f090069;
        public static int appointmentSchedulerHeader = 0x7f09006a;
        public static int appointmentSchedulerView = 0x7f09006b;
        public static int appointmentTime = 0x7f09006c;
        public static int appointmentTitle = 0x7f09006d;
        public static int appointmentViewHolder = 0x7f09006e;
        public static int appointmentWeekView = 0x7f09006f;
        public static int appointment_list = 0x7f090070;
        public static int aptDayOfWeek1 = 0x7f090071;
        public static int aptDayOfWeek2 = 0x7f090072;
        public static int aptDayOfWeek3 = 0x7f090073;
        public static int aptDayOfWeek4 = 0x7f090074;
        public static int aptDayOfWeek5 = 0x7f090075;
        public static int aptDayOfWeek6 = 0x7f090076;
        public static int aptDayOfWeek7 = 0x7f090077;
        public static int buttonConfirm = 0x7f09009e;
        public static int closeButton = 0x7f0900cd;
        public static int constraintFlow = 0x7f0900d5;
        public static int dayOfMonthText = 0x7f0900ec;
        public static int divider = 0x7f090103;
        public static int headerDate = 0x7f09015e;
        public static int headerTitle = 0x7f09015f;
        public static int llTitleWeekContainer = 0x7f0901af;
        public static int nextWeekButton = 0x7f09028e;
        public static int prevWeekButton = 0x7f0902cf;
        public static int weekDateView = 0x7f0903b7;
        public static int weekDaysContainer = 0x7f0903b8;
        public static int weekDaysLayout = 0x7f0903b9;
        public static int weekDaysViewPager = 0x7f0903ba;
        public static int weekView = 0x7f0903bb;
    }
    public static final class layout {
        private layout() {}
        public static int appointment_list_item = 0x7f0c0020;
        public static int appointment_scheduler_fragment = 0x7f0c0021;
        public static int lp_appointment_calendar_week_days_layout = 0x7f0c0045;
        public static int lp_appointment_calendar_week_layout = 0x7f0c0046;
        public static int lp_appointment_week_day_layout = 0x7f0c0047;
        public static int lp_appointment_week_days_container_layout = 0x7f0c0048;
    }
    public static final class string {
        private string() {}
        public static int app_name = 0x7f11002f;
        public static int custom_font_name_non_conversation_feed = 0x7f11008d;
        public static int lp_accessibility_current_month = 0x7f1100d5;
        public static int lp_accessibility_next_week = 0x7f1100ec;
        public static int lp_accessibility_prev_week = 0x7f1100ef;
        public static int lp_accessibility_selected_day = 0x7f1100fe;
        public static int lp_accessibility_week_starting = 0x7f11010e;
        public static int lp_appointment_available_date_format = 0x7f110112;
        public static int lp_appointment_close_button_label = 0x7f110113;
        public static int lp_appointment_confirm_button = 0x7f110114;
        public static int lp_appointment_confirm_button_text = 0x7f110115;
        public static int lp_appointment_default_header_title = 0x7f110117;
        public static int lp_appointment_header_date_format = 0x7f110118;
        public static int lp_appointment_time_format = 0x7f110119;
        public static int lp_appointment_week_date_format = 0x7f11011a;
    }
    public static final class style {
        private style() {}
        public static int AppBaseTheme = 0x7f12000b;
        public static int AppTheme = 0x7f12000c;
    }
    public static final class styleable {
        private styleable() {}
        public static int[] CustomButton = new int[] {
            0x7f04020c
        };
        public static int CustomButton_font_name = 0;
        public static int[] CustomTextView = new int[] {
            0x7f04020c
        };
        public static int CustomTextView_font_name = 0;
    }
}
