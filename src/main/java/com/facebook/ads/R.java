package com.facebook.ads;

public final class R
{
  public static final class attr
  {
    public static final int adSize = 2130837504;
    public static final int adSizes = 2130837505;
    public static final int adUnitId = 2130837506;
    public static final int buttonSize = 2130837510;
    public static final int circleCrop = 2130837518;
    public static final int colorScheme = 2130837519;
    public static final int font = 2130837528;
    public static final int fontProviderAuthority = 2130837529;
    public static final int fontProviderCerts = 2130837530;
    public static final int fontProviderFetchStrategy = 2130837531;
    public static final int fontProviderFetchTimeout = 2130837532;
    public static final int fontProviderPackage = 2130837533;
    public static final int fontProviderQuery = 2130837534;
    public static final int fontStyle = 2130837535;
    public static final int fontWeight = 2130837536;
    public static final int imageAspectRatio = 2130837538;
    public static final int imageAspectRatioAdjust = 2130837539;
    public static final int scopeUris = 2130837574;
  }

  public static final class bool
  {
    public static final int abc_action_bar_embed_tabs = 2130903040;
  }

  public static final class color
  {
    public static final int common_google_signin_btn_text_dark = 2130968580;
    public static final int common_google_signin_btn_text_dark_default = 2130968581;
    public static final int common_google_signin_btn_text_dark_disabled = 2130968582;
    public static final int common_google_signin_btn_text_dark_focused = 2130968583;
    public static final int common_google_signin_btn_text_dark_pressed = 2130968584;
    public static final int common_google_signin_btn_text_light = 2130968585;
    public static final int common_google_signin_btn_text_light_default = 2130968586;
    public static final int common_google_signin_btn_text_light_disabled = 2130968587;
    public static final int common_google_signin_btn_text_light_focused = 2130968588;
    public static final int common_google_signin_btn_text_light_pressed = 2130968589;
    public static final int notification_action_color_filter = 2130968599;
    public static final int notification_icon_bg_color = 2130968600;
    public static final int notification_material_background_media_default_color = 2130968601;
    public static final int primary_text_default_material_dark = 2130968602;
    public static final int ripple_material_light = 2130968604;
    public static final int secondary_text_default_material_dark = 2130968605;
    public static final int secondary_text_default_material_light = 2130968606;
  }

  public static final class dimen
  {
    public static final int compat_button_inset_horizontal_material = 2131034117;
    public static final int compat_button_inset_vertical_material = 2131034118;
    public static final int compat_button_padding_horizontal_material = 2131034119;
    public static final int compat_button_padding_vertical_material = 2131034120;
    public static final int compat_control_corner_material = 2131034121;
    public static final int notification_action_icon_size = 2131034129;
    public static final int notification_action_text_size = 2131034130;
    public static final int notification_big_circle_margin = 2131034131;
    public static final int notification_content_margin_start = 2131034132;
    public static final int notification_large_icon_height = 2131034133;
    public static final int notification_large_icon_width = 2131034134;
    public static final int notification_main_column_padding_top = 2131034135;
    public static final int notification_media_narrow_margin = 2131034136;
    public static final int notification_right_icon_size = 2131034137;
    public static final int notification_right_side_padding_top = 2131034138;
    public static final int notification_small_icon_background_padding = 2131034139;
    public static final int notification_small_icon_size_as_large = 2131034140;
    public static final int notification_subtext_size = 2131034141;
    public static final int notification_top_pad = 2131034142;
    public static final int notification_top_pad_large_text = 2131034143;
  }

  public static final class drawable
  {
    public static final int common_full_open_on_phone = 2131099680;
    public static final int common_google_signin_btn_icon_dark = 2131099681;
    public static final int common_google_signin_btn_icon_dark_focused = 2131099682;
    public static final int common_google_signin_btn_icon_dark_normal = 2131099683;
    public static final int common_google_signin_btn_icon_light = 2131099686;
    public static final int common_google_signin_btn_icon_light_focused = 2131099687;
    public static final int common_google_signin_btn_icon_light_normal = 2131099688;
    public static final int common_google_signin_btn_text_dark = 2131099690;
    public static final int common_google_signin_btn_text_dark_focused = 2131099691;
    public static final int common_google_signin_btn_text_dark_normal = 2131099692;
    public static final int common_google_signin_btn_text_light = 2131099695;
    public static final int common_google_signin_btn_text_light_focused = 2131099696;
    public static final int common_google_signin_btn_text_light_normal = 2131099697;
    public static final int notification_action_background = 2131099750;
    public static final int notification_bg = 2131099751;
    public static final int notification_bg_low = 2131099752;
    public static final int notification_bg_low_normal = 2131099753;
    public static final int notification_bg_low_pressed = 2131099754;
    public static final int notification_bg_normal = 2131099755;
    public static final int notification_bg_normal_pressed = 2131099756;
    public static final int notification_icon_background = 2131099757;
    public static final int notification_template_icon_bg = 2131099758;
    public static final int notification_template_icon_low_bg = 2131099759;
    public static final int notification_tile_bg = 2131099760;
    public static final int notify_panel_notification_icon_bg = 2131099761;
  }

  public static final class id
  {
    public static final int action0 = 2131165184;
    public static final int action_container = 2131165185;
    public static final int action_divider = 2131165186;
    public static final int action_image = 2131165187;
    public static final int action_text = 2131165189;
    public static final int actions = 2131165190;
    public static final int adjust_height = 2131165191;
    public static final int adjust_width = 2131165192;
    public static final int async = 2131165196;
    public static final int auto = 2131165197;
    public static final int blocking = 2131165203;
    public static final int cancel_action = 2131165214;
    public static final int center = 2131165215;
    public static final int chronometer = 2131165222;
    public static final int dark = 2131165228;
    public static final int end_padder = 2131165232;
    public static final int forever = 2131165245;
    public static final int icon = 2131165249;
    public static final int icon_group = 2131165250;
    public static final int icon_only = 2131165251;
    public static final int info = 2131165257;
    public static final int italic = 2131165260;
    public static final int light = 2131165269;
    public static final int line1 = 2131165270;
    public static final int line3 = 2131165271;
    public static final int media_actions = 2131165295;
    public static final int none = 2131165300;
    public static final int normal = 2131165301;
    public static final int notification_background = 2131165302;
    public static final int notification_main_column = 2131165303;
    public static final int notification_main_column_container = 2131165304;
    public static final int right_icon = 2131165324;
    public static final int right_side = 2131165325;
    public static final int standard = 2131165334;
    public static final int status_bar_latest_event_content = 2131165337;
    public static final int text = 2131165344;
    public static final int text2 = 2131165345;
    public static final int time = 2131165346;
    public static final int title = 2131165347;
    public static final int wide = 2131165452;
  }

  public static final class integer
  {
    public static final int cancel_button_image_alpha = 2131230720;
    public static final int google_play_services_version = 2131230722;
    public static final int status_bar_notification_info_maxnum = 2131230724;
  }

  public static final class layout
  {
    public static final int notification_action = 2131296307;
    public static final int notification_action_tombstone = 2131296308;
    public static final int notification_media_action = 2131296310;
    public static final int notification_media_cancel_action = 2131296311;
    public static final int notification_template_big_media = 2131296312;
    public static final int notification_template_big_media_custom = 2131296313;
    public static final int notification_template_big_media_narrow = 2131296314;
    public static final int notification_template_big_media_narrow_custom = 2131296315;
    public static final int notification_template_custom_big = 2131296316;
    public static final int notification_template_icon_group = 2131296317;
    public static final int notification_template_lines_media = 2131296318;
    public static final int notification_template_media = 2131296319;
    public static final int notification_template_media_custom = 2131296320;
    public static final int notification_template_part_chronometer = 2131296321;
    public static final int notification_template_part_time = 2131296322;
  }

  public static final class string
  {
    public static final int common_google_play_services_enable_button = 2131492881;
    public static final int common_google_play_services_enable_text = 2131492882;
    public static final int common_google_play_services_enable_title = 2131492883;
    public static final int common_google_play_services_install_button = 2131492884;
    public static final int common_google_play_services_install_text = 2131492885;
    public static final int common_google_play_services_install_title = 2131492886;
    public static final int common_google_play_services_notification_ticker = 2131492888;
    public static final int common_google_play_services_unknown_issue = 2131492889;
    public static final int common_google_play_services_unsupported_text = 2131492890;
    public static final int common_google_play_services_update_button = 2131492891;
    public static final int common_google_play_services_update_text = 2131492892;
    public static final int common_google_play_services_update_title = 2131492893;
    public static final int common_google_play_services_updating_text = 2131492894;
    public static final int common_google_play_services_wear_update_text = 2131492895;
    public static final int common_open_on_phone = 2131492896;
    public static final int common_signin_button_text = 2131492903;
    public static final int common_signin_button_text_long = 2131492904;
    public static final int status_bar_notification_info_overflow = 2131493132;
  }

  public static final class style
  {
    public static final int TextAppearance_Compat_Notification = 2131558416;
    public static final int TextAppearance_Compat_Notification_Info = 2131558417;
    public static final int TextAppearance_Compat_Notification_Info_Media = 2131558418;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131558419;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558420;
    public static final int TextAppearance_Compat_Notification_Media = 2131558421;
    public static final int TextAppearance_Compat_Notification_Time = 2131558422;
    public static final int TextAppearance_Compat_Notification_Time_Media = 2131558423;
    public static final int TextAppearance_Compat_Notification_Title = 2131558424;
    public static final int TextAppearance_Compat_Notification_Title_Media = 2131558425;
    public static final int Theme_IAPTheme = 2131558426;
    public static final int Widget_Compat_NotificationActionContainer = 2131558427;
    public static final int Widget_Compat_NotificationActionText = 2131558428;
  }

  public static final class styleable
  {
    public static final int[] AdsAttrs = { 2130837504, 2130837505, 2130837506 };
    public static final int AdsAttrs_adSize = 0;
    public static final int AdsAttrs_adSizes = 1;
    public static final int AdsAttrs_adUnitId = 2;
    public static final int[] FontFamily = { 2130837529, 2130837530, 2130837531, 2130837532, 2130837533, 2130837534 };
    public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 2130837528, 2130837535, 2130837536 };
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_font = 3;
    public static final int FontFamilyFont_fontStyle = 4;
    public static final int FontFamilyFont_fontWeight = 5;
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    public static final int[] LoadingImageView = { 2130837518, 2130837538, 2130837539 };
    public static final int LoadingImageView_circleCrop = 0;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 2;
    public static final int[] SignInButton = { 2130837510, 2130837519, 2130837574 };
    public static final int SignInButton_buttonSize = 0;
    public static final int SignInButton_colorScheme = 1;
    public static final int SignInButton_scopeUris = 2;
  }
}
