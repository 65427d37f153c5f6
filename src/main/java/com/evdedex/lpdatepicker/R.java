package com.evdedex.lpdatepicker;

public final class R {
    private R() {}
    public static final class attr {
        private attr() {}
        public static int calendar_tag = 0x7f04009f;
        public static int date_selection_mode = 0x7f040165;
        public static int default_date_color = 0x7f04016f;
        public static int disable_date_color = 0x7f04017e;
        public static int editable = 0x7f0401a1;
        public static int font_name = 0x7f04020c;
        public static int header_bg = 0x7f04021b;
        public static int range_color = 0x7f0403c4;
        public static int range_date_color = 0x7f0403c5;
        public static int selected_date_circle_color = 0x7f0403fe;
        public static int selected_date_color = 0x7f0403ff;
        public static int text_size_date = 0x7f0404be;
        public static int text_size_week = 0x7f0404bf;
        public static int week_color = 0x7f040528;
        public static int week_offset = 0x7f040529;
    }
    public static final class bool {
        private bool() {}
        public static int lp_datepicker_is_right_to_left = 0x7f050023;
    }
    public static final class color {
        private color() {}
        public static int lib_dp_calendar_bg_color = 0x7f0600df;
        public static int lib_dp_close_button_fill_color = 0x7f0600e0;
        public static int lib_dp_close_button_stroke_color = 0x7f0600e1;
        public static int lib_dp_confirmation_arrow_color = 0x7f0600e2;
        public static int lib_dp_confirmation_bg_color = 0x7f0600e3;
        public static int lib_dp_confirmation_button_bg_color = 0x7f0600e4;
        public static int lib_dp_confirmation_button_text_color = 0x7f0600e5;
        public static int lib_dp_confirmation_info_text_color = 0x7f0600e6;
        public static int lib_dp_default_date_color = 0x7f0600e7;
        public static int lib_dp_disable_date_color = 0x7f0600e8;
        public static int lib_dp_divider_color = 0x7f0600e9;
        public static int lib_dp_dropdown_arrow_color = 0x7f0600ea;
        public static int lib_dp_dropdown_item_bg_color = 0x7f0600eb;
        public static int lib_dp_header_bg_color = 0x7f0600ec;
        public static int lib_dp_header_text_color = 0x7f0600ed;
        public static int lib_dp_month_year_text_color = 0x7f0600ee;
        public static int lib_dp_range_bg_color = 0x7f0600ef;
        public static int lib_dp_range_date_color = 0x7f0600f0;
        public static int lib_dp_selected_date_circle_color = 0x7f0600f1;
        public static int lib_dp_selected_date_color = 0x7f0600f2;
        public static int lib_dp_weekday_title_color = 0x7f0600f3;
        public static int lp_datepicker_calendar_bg_color = 0x7f060132;
        public static int lp_datepicker_close_button_fill_color = 0x7f060133;
        public static int lp_datepicker_close_button_stroke_color = 0x7f060134;
        public static int lp_datepicker_confirmation_arrow_color = 0x7f060135;
        public static int lp_datepicker_confirmation_bg_color = 0x7f060136;
        public static int lp_datepicker_confirmation_button_bg_color = 0x7f060137;
        public static int lp_datepicker_confirmation_button_text_color = 0x7f060138;
        public static int lp_datepicker_confirmation_info_text_color = 0x7f060139;
        public static int lp_datepicker_default_date_color = 0x7f06013a;
        public static int lp_datepicker_disable_date_color = 0x7f06013b;
        public static int lp_datepicker_divider_color = 0x7f06013c;
        public static int lp_datepicker_dropdown_arrow_color = 0x7f06013d;
        public static int lp_datepicker_dropdown_item_bg_color = 0x7f06013e;
        public static int lp_datepicker_header_bg_color = 0x7f06013f;
        public static int lp_datepicker_header_text_color = 0x7f060140;
        public static int lp_datepicker_month_year_text_color = 0x7f060141;
        public static int lp_datepicker_range_bg_color = 0x7f060142;
        public static int lp_datepicker_ranged_date_color = 0x7f060143;
        public static int lp_datepicker_selected_date_circle_color = 0x7f060144;
        public static int lp_datepicker_selected_date_color = 0x7f060145;
        public static int lp_datepicker_weekday_title_color = 0x7f060146;
    }
    public static final class dimen {
        private dimen() {}
        public static int dateTitlePaddingBottom = 0x7f07007d;
        public static int dayOfMonthBoxSize = 0x7f07007e;
        public static int dayOfMonthImageMarginTop = 0x7f07007f;
        public static int dayOfMonthImageSize = 0x7f070080;
        public static int dayOfMonthMinHeight = 0x7f070081;
        public static int dayOfMonthMinWidth = 0x7f070082;
        public static int dayOfMonthPaddingBottom = 0x7f070083;
        public static int dayOfMonthSize = 0x7f070084;
        public static int lp_datepicker_close_btn_size = 0x7f0700e5;
        public static int lp_datepicker_confirm_btn_text_size = 0x7f0700e6;
        public static int lp_header_padding_end = 0x7f0700e9;
        public static int lp_header_padding_start = 0x7f0700ea;
        public static int lp_header_text_size = 0x7f0700eb;
        public static int lp_spinner_marging = 0x7f0700ee;
        public static int strip_height = 0x7f0702c6;
        public static int text_size_date = 0x7f0702de;
        public static int text_size_title = 0x7f0702df;
        public static int text_size_week = 0x7f0702e0;
        public static int weekDaysPaddingBottom = 0x7f0702eb;
        public static int weekRowMinHeight = 0x7f0702ec;
    }
    public static final class drawable {
        private drawable() {}
        public static int lp_datepicker_arrow = 0x7f0800f4;
        public static int lp_datepicker_arrow_down = 0x7f0800f5;
        public static int lp_datepicker_button_bg = 0x7f0800f6;
        public static int lp_datepicker_close_button = 0x7f0800f7;
        public static int lp_range_bg = 0x7f08010c;
        public static int lp_range_bg_left = 0x7f08010d;
        public static int lp_range_bg_right = 0x7f08010e;
        public static int lp_selected_date_bg = 0x7f080110;
    }
    public static final class id {
        private id() {}
        public static int bottomWrapper = 0x7f09008c;
        public static int btnConfirm = 0x7f090097;
        public static int calendar = 0x7f0900a9;
        public static int clMonth = 0x7f0900c6;
        public static int clYear = 0x7f0900c7;
        public static int cvEventCalendarView = 0x7f0900e6;
        public static int datesWrapper = 0x7f0900ea;
        public static int dayOfMonthText = 0x7f0900ec;
        public static int divider = 0x7f090103;
        public static int divider2 = 0x7f090104;
        public static int endDateLayout = 0x7f090124;
        public static int fixed_range = 0x7f090140;
        public static int free_range = 0x7f090149;
        public static int guideline = 0x7f09015c;
        public static int imgArrow = 0x7f09017c;
        public static int imgClose = 0x7f09017d;
        public static int imgMonthArrow = 0x7f09017e;
        public static int imgYearArrow = 0x7f09017f;
        public static int llDaysContainer = 0x7f0901ae;
        public static int llTitleWeekContainer = 0x7f0901af;
        public static int rlDayContainer1 = 0x7f0902e1;
        public static int rlDayContainer2 = 0x7f0902e2;
        public static int rlDayContainer3 = 0x7f0902e3;
        public static int rlDayContainer4 = 0x7f0902e4;
        public static int rlDayContainer5 = 0x7f0902e5;
        public static int rlDayContainer6 = 0x7f0902e6;
        public static int single = 0x7f09031d;
        public static int spMonth = 0x7f09032a;
        public static int spYear = 0x7f09032b;
        public static int startDateLayout = 0x7f09033a;
        public static int tvDayOfWeek1 = 0x7f090391;
        public static int tvDayOfWeek2 = 0x7f090392;
        public static int tvDayOfWeek3 = 0x7f090393;
        public static int tvDayOfWeek4 = 0x7f090394;
        public static int tvDayOfWeek5 = 0x7f090395;
        public static int tvDayOfWeek6 = 0x7f090396;
        public static int tvDayOfWeek7 = 0x7f090397;
        public static int tvEndDate = 0x7f090398;
        public static int tvEndDayOfWeek = 0x7f090399;
        public static int tvHeader = 0x7f09039a;
        public static int tvStartDate = 0x7f09039b;
        public static int tvStartDayOfWeek = 0x7f09039c;
        public static int verticalGuideline = 0x7f0903a7;
        public static int viewStrip = 0x7f0903aa;
        public static int vpCalendar = 0x7f0903b5;
    }
    public static final class integer {
        private integer() {}
        public static int lp_calendar_week_offset = 0x7f0a0013;
    }
    public static final class layout {
        private layout() {}
        public static int fragment_date_picker = 0x7f0c003e;
        public static int lp_layout_calendar_container = 0x7f0c0049;
        public static int lp_layout_calendar_day = 0x7f0c004a;
        public static int lp_layout_calendar_main = 0x7f0c004b;
        public static int lp_layout_calendar_month = 0x7f0c004c;
        public static int lp_layout_calendar_week = 0x7f0c004d;
        public static int lp_layout_calendar_week_days = 0x7f0c004e;
        public static int lp_layout_pager_month = 0x7f0c004f;
        public static int lp_spinner_item = 0x7f0c0050;
    }
    public static final class string {
        private string() {}
        public static int custom_font_name_non_conversation_feed = 0x7f11008d;
        public static int lp_datepicker_close_button_description = 0x7f110139;
        public static int lp_datepicker_confirm_button = 0x7f11013a;
        public static int lp_datepicker_date_text_format = 0x7f11013b;
        public static int lp_datepicker_description_calendar_selection = 0x7f11013c;
        public static int lp_datepicker_from = 0x7f11013d;
        public static int lp_datepicker_month_spinner_description = 0x7f11013e;
        public static int lp_datepicker_selected_date = 0x7f11013f;
        public static int lp_datepicker_to = 0x7f110140;
        public static int lp_datepicker_year_spinner_description = 0x7f110141;
    }
    public static final class style {
        private style() {}
        public static int AppBaseTheme = 0x7f12000b;
        public static int AppTheme = 0x7f12000c;
        public static int LPStyle = 0x7f12011e;
        public static int LPStyle_ContainerDayOfWeek = 0x7f12011f;
        public static int LPStyle_DayOfMonth = 0x7f120120;
        public static int LPStyle_StripRange = 0x7f120121;
        public static int LPStyle_WeekDayTitle = 0x7f120122;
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
        public static int[] DateRangeMonthView = new int[] {
            0x7f04009f,
            0x7f040165,
            0x7f04016f,
            0x7f04017e,
            0x7f0401a1,
            0x7f04021b,
            0x7f0403c4,
            0x7f0403c5,
            0x7f0403fe,
            0x7f0403ff,
            0x7f0404be,
            0x7f0404bf,
            0x7f040528,
            0x7f040529
        };
        public static int DateRangeMonthView_calendar_tag = 0;
        public static int DateRangeMonthView_date_selection_mode = 1;
        public static int DateRangeMonthView_default_date_color = 2;
        public static int DateRangeMonthView_disable_date_color = 3;
        public static int DateRangeMonthView_editable = 4;
        public static int DateRangeMonthView_header_bg = 5;
        public static int DateRangeMonthView_range_color = 6;
        public static int DateRangeMonthView_range_date_color = 7;
        public static int DateRangeMonthView_selected_date_circle_color = 8;
        public static int DateRangeMonthView_selected_date_color = 9;
        public static int DateRangeMonthView_text_size_date = 10;
        public static int DateRangeMonthView_text_size_week = 11;
        public static int DateRangeMonthView_week_color = 12;
        public static int DateRangeMonthView_week_offset = 13;
    }
}
