package com.evdedex.lp_structured_content;

public final class R {
    private R() {}
    public static final class attr {
        private attr() {}
        public static int aspectRatioWidth = 0x7f040046;
        public static int aspectRatioHeight = 0x7f040045;
        public static int font_name = 0x7f04020c;
    }
    public static final class bool {
        private bool() {}
        public static int enable_structured_content = 0x7f050012;
        public static int structured_content_link_as_callback = 0x7f05004a;
        public static int structured_content_button_background_enabled = 0x7f050049;
        public static int darkMode_SC_QR_override_colors_from_LE = 0x7f050007;
        public static int isDarkModeOn = 0x7f050018;
    }
    public static final class color {
        private color() {}
        public static int lp_blue = 0x7f06010f;
        public static int lp_rippleEffect_SC = 0x7f060164;
        public static int lp_dark_blue = 0x7f06012d;
        public static int lp_error = 0x7f06014d;
        public static int lp_textColorSecondary = 0x7f060169;
        public static int lp_dark_gray_1 = 0x7f06012f;
        public static int lp_onAgentMessage_bubble_color = 0x7f06015e;
        public static int lp_green = 0x7f060152;
        public static int lp_action_bar_background = 0x7f0600f5;
        public static int lp_colorSurface = 0x7f060129;
        public static int structured_content_background_color = 0x7f0604f2;
        public static int lp_dark_gray_2 = 0x7f060130;
        public static int sc_textElement_background_color = 0x7f0604e5;
        public static int lp_gray = 0x7f060151;
        public static int structured_content_border_color = 0x7f0604f3;
        public static int lp_agent_message_bubble_color = 0x7f0600f9;
        public static int quick_reply_button_text_color = 0x7f0604dd;
        public static int lp_carousel_navigation_button_color = 0x7f060114;
        public static int lp_light_gray_1 = 0x7f060156;
        public static int lp_light_gray_2 = 0x7f060157;
        public static int lp_light_blue = 0x7f060155;
        public static int lp_carousel_navigation_button_icon_color = 0x7f060115;
        public static int quick_reply_button_stroke_color = 0x7f0604dc;
        public static int sc_disabled_buttonElement_background_color = 0x7f0604e3;
        public static int sc_buttonElement_text_color = 0x7f0604e2;
        public static int lp_disabled = 0x7f060148;
        public static int lp_consumer_action_highLight_color = 0x7f06012a;
        public static int lp_colorPrimary = 0x7f060126;
        public static int sc_disabled_buttonElement_text_color = 0x7f0604e4;
        public static int lp_colorPrimaryDark = 0x7f060127;
        public static int sc_buttonElement_background_color = 0x7f0604e1;
        public static int quick_reply_button_background_color = 0x7f0604db;
        public static int lp_transparent = 0x7f06016a;
        public static int sc_textElement_text_color = 0x7f0604e6;
    }
    public static final class dimen {
        private dimen() {}
        public static int lp_carousel_navigation_buttons_vertical_margin = 0x7f0700e4;
        public static int lp_carousel_navigation_button_corner_radius = 0x7f0700e1;
        public static int lp_carousel_navigation_button_size = 0x7f0700e2;
        public static int lp_carousel_navigation_buttons_margin = 0x7f0700e3;
        public static int lpui_sc_button_border_width = 0x7f0700fb;
        public static int structured_content_bottom_right_radius = 0x7f0702c9;
        public static int lpui_sc_button_border_radius = 0x7f0700fa;
        public static int large_text_size = 0x7f0700d1;
        public static int regular_text_size = 0x7f0702b7;
        public static int xxlarge_text_size = 0x7f0702ee;
        public static int xxxlarge_text_size = 0x7f0702ef;
        public static int structured_content_border_width = 0x7f0702c7;
        public static int xxxxlarge_text_size = 0x7f0702f0;
        public static int carousel_element_percent_width = 0x7f07006d;
        public static int lpui_quick_reply_button_horizontal_margin = 0x7f0700f6;
        public static int lpui_quick_reply_button_vertical_margin = 0x7f0700f8;
        public static int lpui_quick_reply_button_border_width = 0x7f0700f5;
        public static int structured_content_top_left_radius = 0x7f0702ca;
        public static int lpui_sc_button_margin = 0x7f0700fc;
        public static int lpui_quick_reply_button_vertical_padding = 0x7f0700f9;
        public static int structured_content_bottom_left_radius = 0x7f0702c8;
        public static int small_text_size = 0x7f0702bf;
        public static int xlarge_text_size = 0x7f0702ed;
        public static int quick_reply_button_radius = 0x7f0702b6;
        public static int single_element_percent_width = 0x7f0702bc;
        public static int structured_content_top_right_radius = 0x7f0702cb;
        public static int lpui_quick_reply_button_horizontal_padding = 0x7f0700f7;
        public static int lpui_sc_button_padding = 0x7f0700fd;
        public static int lp_structured_content_button_min_height = 0x7f0700f0;
        public static int structured_content_width_percent = 0x7f0702cc;
    }
    public static final class drawable {
        private drawable() {}
        public static int lp_carousel_button_background = 0x7f0800eb;
        public static int lp_structured_content_button = 0x7f080111;
        public static int ic_carousel_move_to_previous = 0x7f0800d7;
        public static int ic_carousel_move_next = 0x7f0800d6;
        public static int vertical_border_line = 0x7f0801b2;
        public static int lp_carousel_navigation_move_to_next_icon = 0x7f0800ec;
        public static int lp_messaging_ui_sc_quick_reply_button_background = 0x7f080107;
        public static int ripple = 0x7f08019e;
        public static int lp_messaging_ui_icon_image_broken = 0x7f080106;
        public static int lp_carousel_navigation_move_to_previous_icon = 0x7f0800ed;
        public static int shadow = 0x7f0801a2;
    }
    public static final class id {
        private id() {}
        public static int buttons_horizontal_scroll_view = 0x7f0900a2;
        public static int lp_separator = 0x7f0901b7;
        public static int frame_image_element = 0x7f090148;
        public static int spacer = 0x7f09032c;
        public static int map_view_element = 0x7f090230;
        public static int pager = 0x7f0902a3;
        public static int carousel_navigate_to_previous_button = 0x7f0900b2;
        public static int button_text = 0x7f0900a1;
        public static int button_element = 0x7f0900a0;
        public static int carousel_navigate_to_next_button = 0x7f0900b1;
        public static int id_tag_element_style = 0x7f090172;
        public static int buttons_row_layout = 0x7f0900a3;
        public static int id_tag_should_be_blocked = 0x7f090173;
        public static int quick_replies = 0x7f0902d5;
        public static int horizontal_layout = 0x7f090168;
        public static int image_element = 0x7f090179;
        public static int map_container = 0x7f09022f;
        public static int pager_container = 0x7f0902a4;
        public static int text_view_element = 0x7f090373;
        public static int carousel_layout = 0x7f0900b0;
        public static int vertical_layout = 0x7f0903a8;
        public static int id_tag_contains_only_publish_action = 0x7f090171;
        public static int liveRegionView = 0x7f0901ad;
    }
    public static final class integer {
        private integer() {}
        public static int structured_content_map_zoom = 0x7f0a0059;
        public static int lp_quick_replies_button_text_limit = 0x7f0a001d;
        public static int lp_sc_carousel_navigation_buttons_appearance = 0x7f0a001f;
        public static int structured_content_button_no_text_lines = 0x7f0a0058;
        public static int lp_carousel_navigation_button_gravity = 0x7f0a0014;
    }
    public static final class layout {
        private layout() {}
        public static int lp_structured_content_bubble_layout_horizontal = 0x7f0c0058;
        public static int lp_structured_content_bubble_vertical_separator = 0x7f0c005b;
        public static int lp_structured_content_bubble_layout_vertical = 0x7f0c0059;
        public static int lp_structured_content_bubble_quick_reply_button = 0x7f0c005a;
        public static int lp_structured_content_carousel_buttons_layout = 0x7f0c005c;
        public static int lp_structured_content_bubble_carousel = 0x7f0c0051;
        public static int lp_structured_content_bubble_element_button = 0x7f0c0052;
        public static int lp_structured_content_bubble_element_text_view = 0x7f0c0056;
        public static int lp_structured_content_bubble_element_image = 0x7f0c0053;
        public static int lp_structured_content_bubble_element_quick_replies = 0x7f0c0055;
        public static int lp_structured_content_bubble_horizontal_separator = 0x7f0c0057;
        public static int lp_structured_content_bubble_element_map = 0x7f0c0054;
    }
    public static final class plurals {
        private plurals() {}
        public static int lpmessaging_ui_quick_replies_count = 0x7f0f0007;
    }
    public static final class string {
        private string() {}
        public static int lp_carousel_card_order_announcement = 0x7f110123;
        public static int lp_sc_single_element = 0x7f11018a;
        public static int lp_accessibility_sc_destination = 0x7f1100f6;
        public static int lp_accessibility_sc_image = 0x7f1100f7;
        public static int lp_google_maps_key = 0x7f110167;
        public static int lp_carousel_navigation_next_button_content_description = 0x7f110124;
        public static int lp_accessibility_sc_link = 0x7f1100f8;
        public static int lp_accessibility_sc_map = 0x7f1100f9;
        public static int lpmessaging_ui_quick_replies_button_content_description = 0x7f1101a9;
        public static int lp_accessibility_sc_text = 0x7f1100fa;
        public static int lpmessaging_ui_quick_replies_section = 0x7f1101aa;
        public static int lp_carousel_navigation_previous_button_content_description = 0x7f110125;
        public static int lp_accessibility_sc_button = 0x7f1100f5;
        public static int custom_font_name_conversation_feed = 0x7f11008c;
        public static int lp_sc_plural_elements = 0x7f110189;
        public static int lp_accessibility_quick_reply_first_element = 0x7f1100f1;
        public static int lp_accessibility_quick_reply_content_message = 0x7f1100f0;
        public static int lp_structured_content_display_failed = 0x7f110195;
    }
    public static final class style {
        private style() {}
        public static int InfraAppTheme = 0x7f12011d;
    }
    public static final class styleable {
        private styleable() {}
        public static int[] CustomButton = { 0x7f04020c };
        public static int CustomButton_font_name = 0;
        public static int[] CustomEditText = { 0x7f04020c };
        public static int CustomEditText_font_name = 0;
        public static int[] CustomTextView = { 0x7f04020c };
        public static int CustomTextView_font_name = 0;
        public static int[] WidthRatioMapView = { 0x7f040045, 0x7f040046 };
        public static int WidthRatioMapView_aspectRatioHeight = 0;
        public static int WidthRatioMapView_aspectRatioWidth = 1;
    }
}
