package androidx.fragment.ktx;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int fragment_fast_out_extra_slow_in = 2130771998;
    }

    public static final class animator {
        private animator() {}

        public static int fragment_close_enter = 2130837507;
        public static int fragment_close_exit = 2130837508;
        public static int fragment_fade_enter = 2130837509;
        public static int fragment_fade_exit = 2130837510;
        public static int fragment_open_enter = 2130837511;
        public static int fragment_open_exit = 2130837512;
    }

    public static final class attr {
        private attr() {}

        public static int alpha = 2130968629;
        public static int font = 2130969047;
        public static int fontProviderAuthority = 2130969049;
        public static int fontProviderCerts = 2130969050;
        public static int fontProviderFetchStrategy = 2130969051;
        public static int fontProviderFetchTimeout = 2130969052;
        public static int fontProviderPackage = 2130969053;
        public static int fontProviderQuery = 2130969054;
        public static int fontStyle = 2130969056;
        public static int fontVariationSettings = 2130969057;
        public static int fontWeight = 2130969058;
        public static int ttcIndex = 2130969739;
    }

    public static final class color {
        private color() {}

        public static int notification_action_color_filter = 2131100277;
        public static int notification_icon_bg_color = 2131100278;
        public static int ripple_material_light = 2131100290;
        public static int secondary_text_default_material_light = 2131100292;
    }

    public static final class dimen {
        private dimen() {}

        public static int compat_button_inset_horizontal_material = 2131165280;
        public static int compat_button_inset_vertical_material = 2131165281;
        public static int compat_button_padding_horizontal_material = 2131165282;
        public static int compat_button_padding_vertical_material = 2131165283;
        public static int compat_control_corner_material = 2131165284;
        public static int compat_notification_large_icon_max_height = 2131165285;
        public static int compat_notification_large_icon_max_width = 2131165286;
        public static int notification_action_icon_size = 2131165834;
        public static int notification_action_text_size = 2131165835;
        public static int notification_big_circle_margin = 2131165836;
        public static int notification_content_margin_start = 2131165837;
        public static int notification_large_icon_height = 2131165838;
        public static int notification_large_icon_width = 2131165839;
        public static int notification_main_column_padding_top = 2131165840;
        public static int notification_media_narrow_margin = 2131165841;
        public static int notification_right_icon_size = 2131165842;
        public static int notification_right_side_padding_top = 2131165843;
        public static int notification_small_icon_background_padding = 2131165844;
        public static int notification_small_icon_size_as_large = 2131165845;
        public static int notification_subtext_size = 2131165846;
        public static int notification_top_pad = 2131165847;
        public static int notification_top_pad_large_text = 2131165848;
    }

    public static final class drawable {
        private drawable() {}

        public static int notification_action_background = 2131231147;
        public static int notification_bg = 2131231148;
        public static int notification_bg_low = 2131231149;
        public static int notification_bg_low_normal = 2131231150;
        public static int notification_bg_low_pressed = 2131231151;
        public static int notification_bg_normal = 2131231152;
        public static int notification_bg_normal_pressed = 2131231153;
        public static int notification_icon_background = 2131231154;
        public static int notification_template_icon_bg = 2131231156;
        public static int notification_template_icon_low_bg = 2131231157;
        public static int notification_tile_bg = 2131231158;
        public static int notify_panel_notification_icon_bg = 2131231159;
    }

    public static final class id {
        private id() {}

        public static int accessibility_action_clickable_span = 2131361809;
        public static int accessibility_custom_action_0 = 2131361810;
        public static int accessibility_custom_action_1 = 2131361811;
        public static int accessibility_custom_action_10 = 2131361812;
        public static int accessibility_custom_action_11 = 2131361813;
        public static int accessibility_custom_action_12 = 2131361814;
        public static int accessibility_custom_action_13 = 2131361815;
        public static int accessibility_custom_action_14 = 2131361816;
        public static int accessibility_custom_action_15 = 2131361817;
        public static int accessibility_custom_action_16 = 2131361818;
        public static int accessibility_custom_action_17 = 2131361819;
        public static int accessibility_custom_action_18 = 2131361820;
        public static int accessibility_custom_action_19 = 2131361821;
        public static int accessibility_custom_action_2 = 2131361822;
        public static int accessibility_custom_action_20 = 2131361823;
        public static int accessibility_custom_action_21 = 2131361824;
        public static int accessibility_custom_action_22 = 2131361825;
        public static int accessibility_custom_action_23 = 2131361826;
        public static int accessibility_custom_action_24 = 2131361827;
        public static int accessibility_custom_action_25 = 2131361828;
        public static int accessibility_custom_action_26 = 2131361829;
        public static int accessibility_custom_action_27 = 2131361830;
        public static int accessibility_custom_action_28 = 2131361831;
        public static int accessibility_custom_action_29 = 2131361832;
        public static int accessibility_custom_action_3 = 2131361833;
        public static int accessibility_custom_action_30 = 2131361834;
        public static int accessibility_custom_action_31 = 2131361835;
        public static int accessibility_custom_action_4 = 2131361836;
        public static int accessibility_custom_action_5 = 2131361837;
        public static int accessibility_custom_action_6 = 2131361838;
        public static int accessibility_custom_action_7 = 2131361839;
        public static int accessibility_custom_action_8 = 2131361840;
        public static int accessibility_custom_action_9 = 2131361841;
        public static int action_container = 2131361850;
        public static int action_divider = 2131361852;
        public static int action_image = 2131361853;
        public static int action_text = 2131361860;
        public static int actions = 2131361861;
        public static int async = 2131361899;
        public static int blocking = 2131361913;
        public static int chronometer = 2131361933;
        public static int dialog_button = 2131361969;
        public static int forever = 2131362067;
        public static int fragment_container_view_tag = 2131362068;
        public static int icon = 2131362086;
        public static int icon_group = 2131362088;
        public static int info = 2131362097;
        public static int italic = 2131362103;
        public static int line1 = 2131362113;
        public static int line3 = 2131362114;
        public static int normal = 2131362203;
        public static int notification_background = 2131362204;
        public static int notification_main_column = 2131362205;
        public static int notification_main_column_container = 2131362206;
        public static int right_icon = 2131362251;
        public static int right_side = 2131362252;
        public static int special_effects_controller_view_tag = 2131362296;
        public static int tag_accessibility_actions = 2131362324;
        public static int tag_accessibility_clickable_spans = 2131362325;
        public static int tag_accessibility_heading = 2131362326;
        public static int tag_accessibility_pane_title = 2131362327;
        public static int tag_screen_reader_focusable = 2131362331;
        public static int tag_transition_group = 2131362333;
        public static int tag_unhandled_key_event_manager = 2131362334;
        public static int tag_unhandled_key_listeners = 2131362335;
        public static int text = 2131362337;
        public static int text2 = 2131362338;
        public static int time = 2131362355;
        public static int title = 2131362356;
        public static int view_tree_lifecycle_owner = 2131362382;
        public static int view_tree_saved_state_registry_owner = 2131362384;
        public static int view_tree_view_model_store_owner = 2131362385;
        public static int visible_removing_fragment_view_tag = 2131362387;
    }

    public static final class integer {
        private integer() {}

        public static int status_bar_notification_info_maxnum = 2131427408;
    }

    public static final class layout {
        private layout() {}

        public static int custom_dialog = 2131558434;
        public static int notification_action = 2131558541;
        public static int notification_action_tombstone = 2131558542;
        public static int notification_template_custom_big = 2131558549;
        public static int notification_template_icon_group = 2131558550;
        public static int notification_template_part_chronometer = 2131558554;
        public static int notification_template_part_time = 2131558555;
    }

    public static final class string {
        private string() {}

        public static int status_bar_notification_info_overflow = 2131951913;
    }

    public static final class style {
        private style() {}

        public static int TextAppearance_Compat_Notification = 2132017637;
        public static int TextAppearance_Compat_Notification_Info = 2132017638;
        public static int TextAppearance_Compat_Notification_Line2 = 2132017640;
        public static int TextAppearance_Compat_Notification_Time = 2132017643;
        public static int TextAppearance_Compat_Notification_Title = 2132017645;
        public static int Widget_Compat_NotificationActionContainer = 2132017996;
        public static int Widget_Compat_NotificationActionText = 2132017997;
    }

    public static final class styleable {
        private styleable() {}

        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_lStar = 4;
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFetchStrategy = 2;
        public static int FontFamily_fontProviderFetchTimeout = 3;
        public static int FontFamily_fontProviderPackage = 4;
        public static int FontFamily_fontProviderQuery = 5;
        public static int FontFamily_fontProviderSystemFontFamily = 6;
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int Fragment_android_id = 1;
        public static int Fragment_android_name = 0;
        public static int Fragment_android_tag = 2;
        public static int FragmentContainerView_android_name = 0;
        public static int FragmentContainerView_android_tag = 1;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_type = 2;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;

        public static int[] ColorStateListItem = {
            0x010101a5, 0x0101031f, 0x01010647, 0x7f040035,
            0x7f040240
        };
        public static int[] FontFamily = {
            0x7f0401d9, 0x7f0401da, 0x7f0401db, 0x7f0401dc,
            0x7f0401dd, 0x7f0401de, 0x7f0401df
        };
        public static int[] FontFamilyFont = {
            0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
            0x01010570, 0x7f0401d7, 0x7f0401e0, 0x7f0401e1,
            0x7f0401e2, 0x7f04048b
        };
        public static int[] Fragment = {
            0x01010003, 0x010100d0, 0x010100d1
        };
        public static int[] FragmentContainerView = {
            0x01010003, 0x010100d1
        };
        public static int[] GradientColor = {
            0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2,
            0x010101a3, 0x010101a4, 0x01010201, 0x0101020b,
            0x01010510, 0x01010511, 0x01010512, 0x01010513
        };
        public static int[] GradientColorItem = {
            0x010101a5, 0x01010514
        };
    }
}
