package androidx.core;

public final class R {
	private R() {
	}

	public static final class attr {
		public static final int alpha = 2130837543; //IntegerConst
		public static final int font = 2130837624; //IntegerConst
		public static final int fontProviderAuthority = 2130837626; //IntegerConst
		public static final int fontProviderCerts = 2130837627; //IntegerConst
		public static final int fontProviderFetchStrategy = 2130837628; //IntegerConst
		public static final int fontProviderFetchTimeout = 2130837629; //IntegerConst
		public static final int fontProviderPackage = 2130837630; //IntegerConst
		public static final int fontProviderQuery = 2130837631; //IntegerConst
		public static final int fontStyle = 2130837632; //IntegerConst
		public static final int fontVariationSettings = 2130837633; //IntegerConst
		public static final int fontWeight = 2130837634; //IntegerConst
		public static final int ttcIndex = 2130837780; //IntegerConst

		private attr() {
		}
	}

	public static final class color {
		public static final int notification_action_color_filter = 2130968691; //IntegerConst
		public static final int notification_icon_bg_color = 2130968692; //IntegerConst
		public static final int ripple_material_light = 2130968719; //IntegerConst
		public static final int secondary_text_default_material_light = 2130968722; //IntegerConst

		private color() {
		}
	}

	public static final class dimen {
		public static final int compat_button_inset_horizontal_material = 2131034204; //IntegerConst
		public static final int compat_button_inset_vertical_material = 2131034205; //IntegerConst
		public static final int compat_button_padding_horizontal_material = 2131034206; //IntegerConst
		public static final int compat_button_padding_vertical_material = 2131034207; //IntegerConst
		public static final int compat_control_corner_material = 2131034208; //IntegerConst
		public static final int compat_notification_large_icon_max_height = 2131034209; //IntegerConst
		public static final int compat_notification_large_icon_max_width = 2131034210; //IntegerConst
		public static final int notification_action_icon_size = 2131034250; //IntegerConst
		public static final int notification_action_text_size = 2131034251; //IntegerConst
		public static final int notification_big_circle_margin = 2131034252; //IntegerConst
		public static final int notification_content_margin_start = 2131034253; //IntegerConst
		public static final int notification_large_icon_height = 2131034254; //IntegerConst
		public static final int notification_large_icon_width = 2131034255; //IntegerConst
		public static final int notification_main_column_padding_top = 2131034256; //IntegerConst
		public static final int notification_media_narrow_margin = 2131034257; //IntegerConst
		public static final int notification_right_icon_size = 2131034258; //IntegerConst
		public static final int notification_right_side_padding_top = 2131034259; //IntegerConst
		public static final int notification_small_icon_background_padding = 2131034260; //IntegerConst
		public static final int notification_small_icon_size_as_large = 2131034261; //IntegerConst
		public static final int notification_subtext_size = 2131034262; //IntegerConst
		public static final int notification_top_pad = 2131034263; //IntegerConst
		public static final int notification_top_pad_large_text = 2131034264; //IntegerConst

		private dimen() {
		}
	}

	public static final class drawable {
		public static final int notification_action_background = 2131099787; //IntegerConst
		public static final int notification_bg = 2131099788; //IntegerConst
		public static final int notification_bg_low = 2131099789; //IntegerConst
		public static final int notification_bg_low_normal = 2131099790; //IntegerConst
		public static final int notification_bg_low_pressed = 2131099791; //IntegerConst
		public static final int notification_bg_normal = 2131099792; //IntegerConst
		public static final int notification_bg_normal_pressed = 2131099793; //IntegerConst
		public static final int notification_icon_background = 2131099794; //IntegerConst
		public static final int notification_template_icon_bg = 2131099795; //IntegerConst
		public static final int notification_template_icon_low_bg = 2131099796; //IntegerConst
		public static final int notification_tile_bg = 2131099797; //IntegerConst
		public static final int notify_panel_notification_icon_bg = 2131099798; //IntegerConst

		private drawable() {
		}
	}

	public static final class id {
		public static final int action_container = 2131165197; //IntegerConst
		public static final int action_divider = 2131165199; //IntegerConst
		public static final int action_image = 2131165200; //IntegerConst
		public static final int action_text = 2131165207; //IntegerConst
		public static final int actions = 2131165208; //IntegerConst
		public static final int async = 2131165214; //IntegerConst
		public static final int blocking = 2131165216; //IntegerConst
		public static final int chronometer = 2131165283; //IntegerConst
		public static final int forever = 2131165328; //IntegerConst
		public static final int icon = 2131165335; //IntegerConst
		public static final int icon_group = 2131165336; //IntegerConst
		public static final int info = 2131165340; //IntegerConst
		public static final int italic = 2131165341; //IntegerConst
		public static final int line1 = 2131165358; //IntegerConst
		public static final int line3 = 2131165359; //IntegerConst
		public static final int normal = 2131165407; //IntegerConst
		public static final int notification_background = 2131165412; //IntegerConst
		public static final int notification_main_column = 2131165413; //IntegerConst
		public static final int notification_main_column_container = 2131165414; //IntegerConst
		public static final int right_icon = 2131165438; //IntegerConst
		public static final int right_side = 2131165439; //IntegerConst
		public static final int tag_transition_group = 2131165481; //IntegerConst
		public static final int tag_unhandled_key_event_manager = 2131165482; //IntegerConst
		public static final int tag_unhandled_key_listeners = 2131165483; //IntegerConst
		public static final int text = 2131165484; //IntegerConst
		public static final int text2 = 2131165485; //IntegerConst
		public static final int time = 2131165488; //IntegerConst
		public static final int title = 2131165490; //IntegerConst

		private id() {
		}
	}

	public static final class integer {
		public static final int status_bar_notification_info_maxnum = 2131230725; //IntegerConst

		private integer() {
		}
	}

	public static final class layout {
		public static final int notification_action = 2131296324; //IntegerConst
		public static final int notification_action_tombstone = 2131296325; //IntegerConst
		public static final int notification_template_custom_big = 2131296327; //IntegerConst
		public static final int notification_template_icon_group = 2131296328; //IntegerConst
		public static final int notification_template_part_chronometer = 2131296329; //IntegerConst
		public static final int notification_template_part_time = 2131296330; //IntegerConst

		private layout() {
		}
	}

	public static final class string {
		public static final int status_bar_notification_info_overflow = 2131492926; //IntegerConst

		private string() {
		}
	}

	public static final class style {
		public static final int TextAppearance_Compat_Notification = 2131558642; //IntegerConst
		public static final int TextAppearance_Compat_Notification_Info = 2131558643; //IntegerConst
		public static final int TextAppearance_Compat_Notification_Line2 = 2131558644; //IntegerConst
		public static final int TextAppearance_Compat_Notification_Time = 2131558645; //IntegerConst
		public static final int TextAppearance_Compat_Notification_Title = 2131558646; //IntegerConst
		public static final int Widget_Compat_NotificationActionContainer = 2131558752; //IntegerConst
		public static final int Widget_Compat_NotificationActionText = 2131558753; //IntegerConst

		private style() {
		}
	}

	public static final class styleable {
		public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 2130837543}; //IntegerArray
		public static final int ColorStateListItem_alpha = 2; //IntegerConst
		public static final int ColorStateListItem_android_alpha = 1; //IntegerConst
		public static final int ColorStateListItem_android_color = 0; //IntegerConst
		public static final int[] FontFamily = new int[]{2130837626, 2130837627, 2130837628, 2130837629, 2130837630, 2130837631}; //IntegerArray
		public static final int FontFamilyFont_android_font = 0; //IntegerConst
		public static final int FontFamilyFont_android_fontStyle = 2; //IntegerConst
		public static final int FontFamilyFont_android_fontVariationSettings = 4; //IntegerConst
		public static final int FontFamilyFont_android_fontWeight = 1; //IntegerConst
		public static final int FontFamilyFont_android_ttcIndex = 3; //IntegerConst
		public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130837624, 2130837632, 2130837633, 2130837634, 2130837780}; //IntegerArray
		public static final int FontFamilyFont_font = 5; //IntegerConst
		public static final int FontFamilyFont_fontStyle = 6; //IntegerConst
		public static final int FontFamilyFont_fontVariationSettings = 7; //IntegerConst
		public static final int FontFamilyFont_fontWeight = 8; //IntegerConst
		public static final int FontFamilyFont_ttcIndex = 9; //IntegerConst
		public static final int FontFamily_fontProviderAuthority = 0; //IntegerConst
		public static final int FontFamily_fontProviderCerts = 1; //IntegerConst
		public static final int FontFamily_fontProviderFetchStrategy = 2; //IntegerConst
		public static final int FontFamily_fontProviderFetchTimeout = 3; //IntegerConst
		public static final int FontFamily_fontProviderPackage = 4; //IntegerConst
		public static final int FontFamily_fontProviderQuery = 5; //IntegerConst
		public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051}; //IntegerArray
		public static final int[] GradientColorItem = new int[]{16843173, 16844052}; //IntegerArray
		public static final int GradientColorItem_android_color = 0; //IntegerConst
		public static final int GradientColorItem_android_offset = 1; //IntegerConst
		public static final int GradientColor_android_centerColor = 7; //IntegerConst
		public static final int GradientColor_android_centerX = 3; //IntegerConst
		public static final int GradientColor_android_centerY = 4; //IntegerConst
		public static final int GradientColor_android_endColor = 1; //IntegerConst
		public static final int GradientColor_android_endX = 10; //IntegerConst
		public static final int GradientColor_android_endY = 11; //IntegerConst
		public static final int GradientColor_android_gradientRadius = 5; //IntegerConst
		public static final int GradientColor_android_startColor = 0; //IntegerConst
		public static final int GradientColor_android_startX = 8; //IntegerConst
		public static final int GradientColor_android_startY = 9; //IntegerConst
		public static final int GradientColor_android_tileMode = 6; //IntegerConst
		public static final int GradientColor_android_type = 2; //IntegerConst

		private styleable() {
		}
	}
}
