package sg.bigo.bigohttp;

public final class R {
  private R() {}

  public static final class attr {
    public static final int font = 0x7f0300a8;
    public static final int fontProviderAuthority = 0x7f0300aa;
    public static final int fontProviderCerts = 0x7f0300ab;
    public static final int fontProviderFetchStrategy = 0x7f0300ac;
    public static final int fontProviderFetchTimeout = 0x7f0300ad;
    public static final int fontProviderPackage = 0x7f0300ae;
    public static final int fontProviderQuery = 0x7f0300af;
    public static final int fontStyle = 0x7f0300b1;
    public static final int fontWeight = 0x7f0300b3;
    private attr() {}
  }

  public static final class bool {
    public static final int abc_action_bar_embed_tabs = 0x7f040000;
    private bool() {}
  }

  public static final class color {
    public static final int notification_action_color_filter = 0x7f050069;
    public static final int notification_icon_bg_color = 0x7f05006a;
    public static final int ripple_material_light = 0x7f050075;
    public static final int secondary_text_default_material_light = 0x7f050077;
    private color() {}
  }

  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 0x7f060066;
    public static final int compat_button_inset_vertical_material = 0x7f060067;
    public static final int compat_button_padding_horizontal_material = 0x7f060068;
    public static final int compat_button_padding_vertical_material = 0x7f060069;
    public static final int compat_control_corner_material = 0x7f06006a;
    public static final int notification_action_icon_size = 0x7f060076;
    public static final int notification_action_text_size = 0x7f060077;
    public static final int notification_big_circle_margin = 0x7f060078;
    public static final int notification_content_margin_start = 0x7f060079;
    public static final int notification_large_icon_height = 0x7f06007a;
    public static final int notification_large_icon_width = 0x7f06007b;
    public static final int notification_main_column_padding_top = 0x7f06007c;
    public static final int notification_media_narrow_margin = 0x7f06007d;
    public static final int notification_right_icon_size = 0x7f06007e;
    public static final int notification_right_side_padding_top = 0x7f06007f;
    public static final int notification_small_icon_background_padding = 0x7f060080;
    public static final int notification_small_icon_size_as_large = 0x7f060081;
    public static final int notification_subtext_size = 0x7f060082;
    public static final int notification_top_pad = 0x7f060083;
    public static final int notification_top_pad_large_text = 0x7f060084;
    private dimen() {}
  }

  public static final class drawable {
    public static final int notification_action_background = 0x7f07009e;
    public static final int notification_bg = 0x7f07009f;
    public static final int notification_bg_low = 0x7f0700a0;
    public static final int notification_bg_low_normal = 0x7f0700a1;
    public static final int notification_bg_low_pressed = 0x7f0700a2;
    public static final int notification_bg_normal = 0x7f0700a3;
    public static final int notification_bg_normal_pressed = 0x7f0700a4;
    public static final int notification_icon_background = 0x7f0700a7;
    public static final int notification_template_icon_bg = 0x7f0700a8;
    public static final int notification_template_icon_low_bg = 0x7f0700a9;
    public static final int notification_tile_bg = 0x7f0700aa;
    public static final int notify_panel_notification_icon_bg = 0x7f0700ab;
    private drawable() {}
  }

  public static final class id {
    public static final int action_container = 0x7f080033;
    public static final int action_divider = 0x7f080035;
    public static final int action_image = 0x7f080038;
    public static final int action_text = 0x7f080040;
    public static final int actions = 0x7f080041;
    public static final int async = 0x7f080049;
    public static final int blocking = 0x7f08004d;
    public static final int chronometer = 0x7f080062;
    public static final int forever = 0x7f080093;
    public static final int icon = 0x7f08009a;
    public static final int icon_group = 0x7f08009b;
    public static final int info = 0x7f08009f;
    public static final int italic = 0x7f0800a1;
    public static final int line1 = 0x7f0800ab;
    public static final int line3 = 0x7f0800ac;
    public static final int normal = 0x7f0800b9;
    public static final int notification_background = 0x7f0800ba;
    public static final int notification_main_column = 0x7f0800bb;
    public static final int notification_main_column_container = 0x7f0800bc;
    public static final int right_icon = 0x7f0800cd;
    public static final int right_side = 0x7f0800ce;
    public static final int tag_transition_group = 0x7f0800fe;
    public static final int text = 0x7f080104;
    public static final int text2 = 0x7f080105;
    public static final int time = 0x7f080108;
    public static final int title = 0x7f080109;
    private id() {}
  }

  public static final class integer {
    public static final int status_bar_notification_info_maxnum = 0x7f090005;
    private integer() {}
  }

  public static final class layout {
    public static final int notification_action = 0x7f0b003e;
    public static final int notification_action_tombstone = 0x7f0b003f;
    public static final int notification_template_custom_big = 0x7f0b0046;
    public static final int notification_template_icon_group = 0x7f0b0047;
    public static final int notification_template_part_chronometer = 0x7f0b004b;
    public static final int notification_template_part_time = 0x7f0b004c;
    private layout() {}
  }

  public static final class string {
    public static final int status_bar_notification_info_overflow = 0x7f0e0075;
    private string() {}
  }

  public static final class style {
    public static final int TextAppearance_Compat_Notification = 0x7f0f010b;
    public static final int TextAppearance_Compat_Notification_Info = 0x7f0f010c;
    public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0f010e;
    public static final int TextAppearance_Compat_Notification_Time = 0x7f0f0111;
    public static final int TextAppearance_Compat_Notification_Title = 0x7f0f0113;
    public static final int Widget_Compat_NotificationActionContainer = 0x7f0f0183;
    public static final int Widget_Compat_NotificationActionText = 0x7f0f0184;
    private style() {}
  }

  public static final class styleable {
    public static final int[] FontFamily = { 0x7f0300aa, 0x7f0300ab, 0x7f0300ac, 0x7f0300ad, 0x7f0300ae, 0x7f0300af, 0x7f0300b0 };
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    public static final int FontFamily_fontProviderSystemFontFamily = 6;
    public static final int[] FontFamilyFont = { android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, android.R.attr.ttcIndex, android.R.attr.fontVariationSettings, 0x7f0300a8, 0x7f0300b1, 0x7f0300b2, 0x7f0300b3, 0x7f03015e };
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontVariationSettings = 4;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_android_ttcIndex = 3;
    public static final int FontFamilyFont_font = 5;
    public static final int FontFamilyFont_fontStyle = 6;
    public static final int FontFamilyFont_fontVariationSettings = 7;
    public static final int FontFamilyFont_fontWeight = 8;
    public static final int FontFamilyFont_ttcIndex = 9;
    private styleable() {}
  }
}
