package com.zaldatix.rx;

public final class R {
  private R() {}

  public static final class bool {
    private bool() {}

    public static int clear_history_menu_item_visible = 2131034115;
    public static int disableTTRPopup = 2131034121;
    public static int enable_file_sharing = 2131034125;
    public static int enable_ime_options_action_send = 2131034126;
    public static int enable_photo_sharing = 2131034128;
    public static int lp_urgency_menu_item_visible = 2131034168;
    public static int message_status_numeric_timestamp_only = 2131034172;
    public static int scroll_down_indicator_unread_summary_enabled = 2131034176;
    public static int show_agent_typing_in_message_bubble = 2131034179;
    public static int show_timestamp_in_ttr_notification = 2131034183;
    public static int ttr_message_off_hours_enabled = 2131034187;
    public static int unread_indicator_bubble_enable = 2131034188;
    public static int upload_photo_using_service = 2131034189;
    public static int use_send_image_button = 2131034190;
  }

  public static final class color {
    private color() {}

    public static int agent_avatar_background_color = 2131099675;
    public static int agent_avatar_icon_color = 2131099676;
    public static int agent_bubble_background_color = 2131099677;
    public static int agent_bubble_message_text_color = 2131099684;
    public static int agent_bubble_stroke_color = 2131099693;
    public static int agent_bubble_timestamp_text_color = 2131099694;
    public static int background = 2131099698;
    public static int brand_bubble_background_color = 2131099717;
    public static int brand_bubble_message_link_text_color = 2131099718;
    public static int brand_bubble_message_text_color = 2131099719;
    public static int brand_logo_background_color = 2131099722;
    public static int consumer_bubble_background_color = 2131099765;
    public static int consumer_bubble_link_preview_background_color = 2131099766;
    public static int consumer_bubble_link_preview_description_text_color = 2131099768;
    public static int consumer_bubble_link_preview_title_text_color = 2131099769;
    public static int consumer_bubble_message_text_color = 2131099771;
    public static int consumer_bubble_read_status_color = 2131099772;
    public static int consumer_bubble_state_text_color = 2131099776;
    public static int consumer_bubble_stroke_color = 2131099777;
    public static int consumer_bubble_timestamp_text_color = 2131099778;
    public static int controller_message_markdown_hyperlink_text_color = 2131099785;
    public static int conversation_background = 2131099786;
    public static int conversation_separator_text_color = 2131099788;
    public static int lp_brand_header_text_color = 2131099921;
    public static int lp_button_blue_border_color = 2131099922;
    public static int lp_chat_header_background = 2131099926;
    public static int lp_chat_text_color = 2131099927;
    public static int lp_colorOnPrimary = 2131099939;
    public static int lp_colorPrimary = 2131099942;
    public static int lp_colorPrimaryDark = 2131099943;
    public static int lp_divider_color = 2131099978;
    public static int lp_enter_msg_hint = 2131099979;
    public static int lp_enter_msg_text = 2131099980;
    public static int lp_textColorSecondary = 2131100009;
    public static int quick_reply_button_background_color = 2131100891;
    public static int quick_reply_button_stroke_color = 2131100892;
    public static int quick_reply_button_text_color = 2131100893;
    public static int splashBgColor = 2131100913;
    public static int transparent_color = 2131100935;
    public static int unread_indicator_bubble_background_color = 2131100936;
    public static int unread_indicator_bubble_text_color = 2131100937;
    public static int white = 2131100951;
  }

  public static final class dimen {
    private dimen() {}

    public static int agent_bubble_stroke_width = 2131165267;
    public static int avatar_margin_trailing = 2131165274;
    public static int avatar_radius = 2131165275;
    public static int consumer_bubble_stroke_width = 2131165308;
    public static int lp_avatar_size = 2131165407;
  }

  public static final class drawable {
    private drawable() {}

    public static int folder_folder___node_modules_reactnativecalendars_src_calendar_img_next = 2131230865;
    public static int folder_folder___node_modules_reactnativecalendars_src_calendar_img_previous = 2131230866;
    public static int folder_folder___node_modules_reactnativecalendars_src_img_down = 2131230867;
    public static int folder_folder___node_modules_reactnativecalendars_src_img_up = 2131230868;
    public static int folder_folder___node_modules_reactnativedropdownalert_assets_cancel = 2131230869;
    public static int folder_folder___node_modules_reactnativedropdownalert_assets_error = 2131230870;
    public static int folder_folder___node_modules_reactnativedropdownalert_assets_info = 2131230871;
    public static int folder_folder___node_modules_reactnativedropdownalert_assets_success = 2131230872;
    public static int folder_folder___node_modules_reactnativedropdownalert_assets_warn = 2131230873;
    public static int folder_folder___node_modules_reactnativefloatinglabelinput_src_assets_make_invisible_black = 2131230874;
    public static int folder_folder___node_modules_reactnativefloatinglabelinput_src_assets_make_invisible_white = 2131230875;
    public static int folder_folder___node_modules_reactnativefloatinglabelinput_src_assets_make_visible_black = 2131230876;
    public static int folder_folder___node_modules_reactnativefloatinglabelinput_src_assets_make_visible_white = 2131230877;
    public static int folder_folder___node_modules_reactnativemaplink_src_images_applemaps = 2131230878;
    public static int folder_folder___node_modules_reactnativemaplink_src_images_citymapper = 2131230879;
    public static int folder_folder___node_modules_reactnativemaplink_src_images_dgis = 2131230880;
    public static int folder_folder___node_modules_reactnativemaplink_src_images_gett = 2131230881;
    public static int folder_folder___node_modules_reactnativemaplink_src_images_googlemaps = 2131230882;
    public static int folder_folder___node_modules_reactnativemaplink_src_images_kakaomap = 2131230883;
    public static int folder_folder___node_modules_reactnativemaplink_src_images_liftago = 2131230884;
    public static int folder_folder___node_modules_reactnativemaplink_src_images_lyft = 2131230885;
    public static int folder_folder___node_modules_reactnativemaplink_src_images_mapsme = 2131230886;
    public static int folder_folder___node_modules_reactnativemaplink_src_images_mapycz = 2131230887;
    public static int folder_folder___node_modules_reactnativemaplink_src_images_moovit = 2131230888;
    public static int folder_folder___node_modules_reactnativemaplink_src_images_navermap = 2131230889;
    public static int folder_folder___node_modules_reactnativemaplink_src_images_osmand = 2131230890;
    public static int folder_folder___node_modules_reactnativemaplink_src_images_petalmaps = 2131230891;
    public static int folder_folder___node_modules_reactnativemaplink_src_images_tmap = 2131230892;
    public static int folder_folder___node_modules_reactnativemaplink_src_images_transit = 2131230893;
    public static int folder_folder___node_modules_reactnativemaplink_src_images_truckmap = 2131230894;
    public static int folder_folder___node_modules_reactnativemaplink_src_images_uber = 2131230895;
    public static int folder_folder___node_modules_reactnativemaplink_src_images_waze = 2131230896;
    public static int folder_folder___node_modules_reactnativemaplink_src_images_yandex = 2131230897;
    public static int folder_folder___node_modules_reactnativemaplink_src_images_yandexmaps = 2131230898;
    public static int folder_folder___node_modules_reactnativemaplink_src_images_yandextaxi = 2131230899;
    public static int folder_folder___node_modules_reactnavigation_bottomtabs_node_modules_reactnavigation_elements_src_assets_backicon = 2131230900;
    public static int folder_folder___node_modules_reactnavigation_bottomtabs_node_modules_reactnavigation_elements_src_assets_backiconmask = 2131230901;
    public static int folder_folder___node_modules_reactnavigation_elements_src_assets_backicon = 2131230902;
    public static int folder_folder___node_modules_reactnavigation_elements_src_assets_backiconmask = 2131230903;
    public static int folder_folder___node_modules_reactnavigation_nativestack_node_modules_reactnavigation_elements_lib_module_assets_backicon = 2131230904;
    public static int folder_folder___node_modules_reactnavigation_nativestack_node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 2131230905;
    public static int folder_folder___node_modules_reactnavigation_nativestack_node_modules_reactnavigation_elements_lib_module_assets_clearicon = 2131230906;
    public static int folder_folder___node_modules_reactnavigation_nativestack_node_modules_reactnavigation_elements_lib_module_assets_closeicon = 2131230907;
    public static int folder_folder___node_modules_reactnavigation_nativestack_node_modules_reactnavigation_elements_lib_module_assets_searchicon = 2131230908;
    public static int folder_folder___node_modules_reactnavigation_stack_node_modules_reactnavigation_elements_src_assets_backicon = 2131230909;
    public static int folder_folder___node_modules_reactnavigation_stack_node_modules_reactnavigation_elements_src_assets_backiconmask = 2131230910;
    public static int folder_folder__coremobile_assets_images_pin = 2131230911;
    public static int folder_folder__coremobile_assets_images_pin_selected = 2131230912;
    public static int folder_folder__coremobile_assets_images_pin_selected_ios = 2131230913;
    public static int folder_folder__coremobile_assets_images_powered_by_google_on_white = 2131230914;
    public static int folder_folder__coremobile_assets_images_primary_action_button_small = 2131230915;
    public static int folder_folder__optumrxapp_assets_images_secondary_splash_logo = 2131230916;
    public static int ic_notifications = 2131230948;
    public static int lp_messaging_ui_ic_agent_avatar = 2131230974;
    public static int rn_edit_text_material = 2131231136;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 2131361874;
    public static int ttrFirstTimeDelaySeconds = 2131361883;
    public static int ttrShowFrequencyInSeconds = 2131361884;
    public static int ttr_duration = 2131361885;
  }

  public static final class layout {
    private layout() {}

    public static int launch_screen = 2131492931;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131623936;
    public static int ic_launcher_background = 2131623937;
    public static int ic_launcher_foreground = 2131623938;
    public static int ic_launcher_round = 2131623939;
    public static int logo = 2131623940;
  }

  public static final class raw {
    private raw() {}

    public static int folder_folder___node_modules_optummicroproducts_manageordersmobile_src_features_orderswebcomponent_orderswc = 2131755008;
    public static int folder_folder___node_modules_optummicroproducts_prescriptionsmobile_src_features_prescriptionslist_prescriptionswc = 2131755009;
    public static int folder_folder___node_modules_skyline_drugpricingmobile_components_web_drugpricing = 2131755010;
  }

  public static final class string {
    private string() {}

    public static int ACTOR = 2131820544;
    public static int ANALYTICS_APP_NAME = 2131820545;
    public static int CCG_SCOPE = 2131820546;
    public static int CCG_UPSTREAM = 2131820547;
    public static int DATA_DOG_APP_ID = 2131820548;
    public static int DATA_DOG_CLIENT_TOKEN = 2131820549;
    public static int ENVIRONMENT_NAME = 2131820550;
    public static int FORMULARY_CONFSUNSCRIPTION = 2131820551;
    public static int FORMULARY_TENANTENV = 2131820552;
    public static int FORMULARY_TENANTID = 2131820553;
    public static int FORMULARY_TENANTNAME = 2131820554;
    public static int IS_PRODUCTION = 2131820555;
    public static int IS_SUPPORT_VERSION = 2131820556;
    public static int MERCHANT_ID = 2131820557;
    public static int QUALTRICS_BRAND_ID = 2131820558;
    public static int QUALTRICS_INTERCEPT_ID = 2131820559;
    public static int QUALTRICS_PROJECT_ID = 2131820560;
    public static int app_name = 2131820591;
    public static int custom_font_name_conversation_feed = 2131820684;
    public static int custom_font_name_non_conversation_feed = 2131820685;
    public static int default_web_client_id = 2131820689;
    public static int firebase_database_url = 2131820709;
    public static int gcm_defaultSenderId = 2131820712;
    public static int google_api_key = 2131820717;
    public static int google_app_id = 2131820718;
    public static int google_crash_reporting_api_key = 2131820719;
    public static int google_maps_api_key = 2131820720;
    public static int google_storage_bucket = 2131820721;
    public static int project_id = 2131821076;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2131886092;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config = 2132017155;
    public static int passkit_file_paths = 2132017156;
  }
}
