package androidx.core;

public final class R {
  private R() {}

  public static final class attr {
    /**
     * Alpha multiplier applied to the base color.
     */
    public static final int alpha = 0x7f030027;
    public static final int font = 0x7f0300df;
    /**
     * The authority of the Font Provider to be used for the request.
     */
    public static final int fontProviderAuthority = 0x7f0300e1;
    /**
     * The sets of hashes for the Font Provider to be used for the request.
     */
    public static final int fontProviderCerts = 0x7f0300e2;
    /**
     * The strategy to be used for fetching the font.
     */
    public static final int fontProviderFetchStrategy = 0x7f0300e3;
    /**
     * The timeout for retrieving the fonts from the Provider.
     */
    public static final int fontProviderFetchTimeout = 0x7f0300e4;
    public static final int fontProviderPackage = 0x7f0300e5;
    /**
     * The query to be passed to the Font Provider.
     */
    public static final int fontProviderQuery = 0x7f0300e6;
    /**
     * Required value for the font attribute. Can be either a reference to a resource entry or a
     * literal string value. Literal value should be one of the following strings: “normal” or
     * “italic”.
     */
    public static final int fontStyle = 0x7f0300e7;
    /**
     * Required value for the font attribute. Can be either a reference to a resource entry or a
     * literal string value. Literal value should be a ; separated list of values for the axes in
     * 'tag1 value1;tag2 value2' format. For example, 'wdth 150;wght 150'.
     */
    public static final int fontVariationSettings = 0x7f0300e8;
    /**
     * An optional attribute to denote the weight of the font. This governs the grade of glyph
     * stroke width. Must be an integer between 1 and 1000, similar to OpenType specification.
     */
    public static final int fontWeight = 0x7f0300e9;
    /**
     * Optional attribute to specify the font collection index if the font file referred by the
     * node is a font collection file.
     */
    public static final int ttcIndex = 0x7f030214;

    private attr() {}
  }

  public static final class color {
    public static final int notification_action_color_filter = 0x7f050092;
    public static final int notification_icon_bg_color = 0x7f050093;
    public static final int ripple_material_light = 0x7f05009e;
    public static final int secondary_text_default_material_light = 0x7f0500a2;

    private color() {}
  }

  public static final class dimen {
    /**
     * horizontal inset for a borderless button in a dialog.
     */
    public static final int compat_button_inset_horizontal_material = 0x7f06004f;
    /**
     * vertical inset for a borderless button in a dialog.
     */
    public static final int compat_button_inset_vertical_material = 0x7f060050;
    /**
     * horizontal padding for button content in a dialog.
     */
    public static final int compat_button_padding_horizontal_material = 0x7f060051;
    /**
     * This is the size that will be used when a bitmap is found in the
     * metadata, but has a size too small to use for a large notification
     * icon.
     * We use this to make a scaled down version, which looks nicer than
     * just centering the small image in a large image space.  The scaling
     * we do here is fairly arbitrary: we want a little larger than the current value (which is
     * designed to be the largest you can get without using the getLargeIcon API) while still being
     * small enough to make interesting scale-down cases testable.
     */
    public static final int compat_notification_large_icon_max_height = 0x7f060054;
    public static final int compat_notification_large_icon_max_width = 0x7f060055;
    /**
     * vertical padding for button content in a dialog.
     */
    public static final int compat_button_padding_vertical_material = 0x7f060052;
    public static final int compat_control_corner_material = 0x7f060053;
    public static final int notification_action_icon_size = 0x7f0600c7;
    public static final int notification_action_text_size = 0x7f0600c8;
    public static final int notification_big_circle_margin = 0x7f0600c9;
    /**
     * The starting position of the large icon / baseline of the notification text. This is the
     * large icon width + the padding.
     */
    public static final int notification_content_margin_start = 0x7f0600ca;
    public static final int notification_large_icon_height = 0x7f0600cb;
    public static final int notification_large_icon_width = 0x7f0600cc;
    public static final int notification_main_column_padding_top = 0x7f0600cd;
    /**
     * The width of the padding between the notification edges and
     * ContentText.
     */
    public static final int notification_media_narrow_margin = 0x7f0600ce;
    /**
     * Size of the big icon on the right side of big notifications.
     */
    public static final int notification_right_icon_size = 0x7f0600cf;
    public static final int notification_right_side_padding_top = 0x7f0600d0;
    public static final int notification_small_icon_background_padding = 0x7f0600d1;
    /**
     * Size of the system small icon in notifications.
     */
    public static final int notification_small_icon_size_as_large = 0x7f0600d2;
    /**
     * Text size for the notification "subtext" line -- previously only used for some templates,
     * now shared between the four line text elements (contentInfo, time, info, and subText) below
     * the big title.
     */
    public static final int notification_subtext_size = 0x7f0600d3;
    public static final int notification_top_pad = 0x7f0600d4;
    public static final int notification_top_pad_large_text = 0x7f0600d5;

    private dimen() {}
  }

  public static final class drawable {
    public static final int notification_action_background = 0x7f0700c2;
    public static final int notification_bg = 0x7f0700c3;
    public static final int notification_bg_low = 0x7f0700c4;
    public static final int notification_bg_low_normal = 0x7f0700c5;
    public static final int notification_bg_low_pressed = 0x7f0700c6;
    public static final int notification_bg_normal = 0x7f0700c7;
    public static final int notification_bg_normal_pressed = 0x7f0700c8;
    public static final int notification_icon_background = 0x7f0700c9;
    public static final int notification_template_icon_bg = 0x7f0700ca;
    public static final int notification_template_icon_low_bg = 0x7f0700cb;
    public static final int notification_tile_bg = 0x7f0700cc;
    public static final int notify_panel_notification_icon_bg = 0x7f0700cd;

    private drawable() {}
  }

  public static final class id {
    public static final int action_container = 0x7f08000e;
    public static final int action_divider = 0x7f080010;
    public static final int action_image = 0x7f080012;
    public static final int action_text = 0x7f080019;
    public static final int actions = 0x7f08001a;
    public static final int async = 0x7f080023;
    public static final int blocking = 0x7f080028;
    public static final int chronometer = 0x7f080036;
    public static final int forever = 0x7f08006c;
    public static final int icon = 0x7f080075;
    public static final int icon_group = 0x7f080076;
    public static final int info = 0x7f08007a;
    public static final int italic = 0x7f08007e;
    /**
     * The title for the notification.
     */
    public static final int line1 = 0x7f080089;
    /**
     * Info for line 3 of a notification, or content text for a big text
     * notification.
     */
    public static final int line3 = 0x7f08008a;
    public static final int normal = 0x7f08009f;
    public static final int notification_background = 0x7f0800a0;
    public static final int notification_main_column = 0x7f0800a1;
    public static final int notification_main_column_container = 0x7f0800a2;
    public static final int right_icon = 0x7f0800b7;
    public static final int right_side = 0x7f0800b8;
    public static final int tag_transition_group = 0x7f0800e9;
    /**
     * The fallback event manager for handling unhandled key events.
     */
    public static final int tag_unhandled_key_event_manager = 0x7f0800ea;
    /**
     * A View's unhandled key event listeners.
     */
    public static final int tag_unhandled_key_listeners = 0x7f0800eb;
    public static final int text = 0x7f0800ec;
    public static final int text2 = 0x7f0800ed;
    public static final int time = 0x7f0800f5;
    /**
     * The main title for a notification.
     */
    public static final int title = 0x7f0800f6;

    private id() {}
  }

  public static final class integer {
    public static final int status_bar_notification_info_maxnum = 0x7f09000f;

    private integer() {}
  }

  public static final class layout {
    public static final int notification_action = 0x7f0b0045;
    public static final int notification_action_tombstone = 0x7f0b0046;
    public static final int notification_template_custom_big = 0x7f0b004d;
    public static final int notification_template_icon_group = 0x7f0b004e;
    public static final int notification_template_part_chronometer = 0x7f0b0052;
    public static final int notification_template_part_time = 0x7f0b0053;

    private layout() {}
  }

  public static final class string {
    /**
     * Label for the Badge when its value is larger than the maximum badge number. ex: "999+"
     */
    public static final int status_bar_notification_info_overflow = 0x7f0e00de;

    private string() {}
  }

  public static final class style {
    public static final int TextAppearance_Compat_Notification = 0x7f0f011b;
    public static final int TextAppearance_Compat_Notification_Info = 0x7f0f011c;
    public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0f011e;
    public static final int TextAppearance_Compat_Notification_Time = 0x7f0f0121;
    public static final int TextAppearance_Compat_Notification_Title = 0x7f0f0123;
    public static final int Widget_Compat_NotificationActionContainer = 0x7f0f01ca;
    public static final int Widget_Compat_NotificationActionText = 0x7f0f01cb;

    private style() {}
  }

  public static final class styleable {
    /**
     * Attributes for a ColorStateListItem.
     */
    public static final int[] ColorStateListItem = {
      0x010101a5, 0x0101031f, 0x7f030027
    };
    /**
     * Base alpha to apply.
     */
    public static final int ColorStateListItem_alpha = 2;
    /**
     * Alpha multiplier.
     */
    public static final int ColorStateListItem_android_alpha = 1;
    /**
     * Color to use.
     */
    public static final int ColorStateListItem_android_color = 0;
    /**
     * This symbol is the offset where the {@link android.R.styleable#FontFamilyFont_font}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     */
    public static final int FontFamilyFont_android_font = 0;
    /**
     * This symbol is the offset where the {@link android.R.styleable#FontFamilyFont_fontStyle}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     */
    public static final int FontFamilyFont_android_fontStyle = 2;
    /**
     * This symbol is the offset where the
     * {@link android.R.styleable#FontFamilyFont_fontVariationSettings}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     */
    public static final int FontFamilyFont_android_fontVariationSettings = 4;
    /**
     * This symbol is the offset where the {@link android.R.styleable#FontFamilyFont_fontWeight}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     */
    public static final int FontFamilyFont_android_fontWeight = 1;
    /**
     * This symbol is the offset where the {@link android.R.styleable#FontFamilyFont_ttcIndex}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     */
    public static final int FontFamilyFont_android_ttcIndex = 3;
    /**
     * Required value for the font attribute. Can be either a reference to a resource entry or a
     * literal string value. Literal value should be a ; separated list of values for the axes in
     * 'tag1 value1;tag2 value2' format. For example, 'wdth 150;wght 150'.
     * <p>This symbol is the offset where the {@link androidx.core.R.attr#fontVariationSettings}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     */
    public static final int FontFamilyFont_fontVariationSettings = 7;
    public static final int[] FontFamilyFont = {
      0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
      0x01010570, 0x7f0300df, 0x7f0300e7, 0x7f0300e8,
      0x7f0300e9, 0x7f030214
    };
    public static final int FontFamilyFont_fontStyle = 6;
    public static final int FontFamilyFont_fontWeight = 8;
    public static final int FontFamilyFont_ttcIndex = 9;
    public static final int FontFamily_fontProviderAuthority = 0;
    /**
     * Array of resources representing a font family. Required value for the font family.
     */
    public static final int[] FontFamily = {
      0x7f0300e1, 0x7f0300e2, 0x7f0300e3, 0x7f0300e4,
      0x7f0300e5, 0x7f0300e6
    };
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    /**
     * Attributes that can appear in an {@code <item>} that is an immediate child of a {@code <gradient>}.
     */
    public static final int[] GradientColorItem = {
      0x010101a5, 0x01010514
    };
    /**
     * The color to use.
     */
    public static final int GradientColorItem_android_color = 0;
    /**
     * The position this color represents, between 0.0 and 1.0.
     */
    public static final int GradientColorItem_android_offset = 1;
    /**
     * Attributes that can appear in a {@code <gradient>} element.
     */
    public static final int[] GradientColor = {
      0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2,
      0x010101a3, 0x010101a4, 0x01010201, 0x0101020b,
      0x01010510, 0x01010511, 0x01010512, 0x01010513
    };
    public static final int GradientColor_android_centerColor = 7;
    public static final int GradientColor_android_centerX = 3;
    public static final int GradientColor_android_centerY = 4;
    public static final int GradientColor_android_endColor = 1;
    public static final int GradientColor_android_endX = 10;
    public static final int GradientColor_android_endY = 11;
    public static final int GradientColor_android_gradientRadius = 5;
    public static final int GradientColor_android_startColor = 0;
    public static final int GradientColor_android_startX = 8;
    public static final int GradientColor_android_startY = 9;
    public static final int GradientColor_android_tileMode = 6;
    public static final int GradientColor_android_type = 2;

    private styleable() {}
  }
}
