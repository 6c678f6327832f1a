package com.github.kittinunf.fuel.livedata;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int font = 2130903201;
        public static final int fontProviderAuthority = 2130903204;
        public static final int fontProviderCerts = 2130903205;
        public static final int fontProviderFetchStrategy = 2130903206;
        public static final int fontProviderFetchTimeout = 2130903207;
        public static final int fontProviderPackage = 2130903208;
        public static final int fontProviderQuery = 2130903209;
        public static final int fontStyle = 2130903210;
        public static final int fontWeight = 2130903211;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034498;
        public static final int notification_icon_bg_color = 2131034499;
        public static final int ripple_material_light = 2131034547;
        public static final int secondary_text_default_material_light = 2131034550;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099730;
        public static final int compat_button_inset_vertical_material = 2131099731;
        public static final int compat_button_padding_horizontal_material = 2131099732;
        public static final int compat_button_padding_vertical_material = 2131099733;
        public static final int compat_control_corner_material = 2131099734;
        public static final int notification_action_icon_size = 2131099768;
        public static final int notification_action_text_size = 2131099769;
        public static final int notification_big_circle_margin = 2131099770;
        public static final int notification_content_margin_start = 2131099771;
        public static final int notification_large_icon_height = 2131099772;
        public static final int notification_large_icon_width = 2131099773;
        public static final int notification_main_column_padding_top = 2131099774;
        public static final int notification_media_narrow_margin = 2131099775;
        public static final int notification_right_icon_size = 2131099776;
        public static final int notification_right_side_padding_top = 2131099777;
        public static final int notification_small_icon_background_padding = 2131099778;
        public static final int notification_small_icon_size_as_large = 2131099779;
        public static final int notification_subtext_size = 2131099780;
        public static final int notification_top_pad = 2131099781;
        public static final int notification_top_pad_large_text = 2131099782;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131166429;
        public static final int notification_bg = 2131166430;
        public static final int notification_bg_low = 2131166431;
        public static final int notification_bg_low_normal = 2131166432;
        public static final int notification_bg_low_pressed = 2131166433;
        public static final int notification_bg_normal = 2131166434;
        public static final int notification_bg_normal_pressed = 2131166435;
        public static final int notification_icon_background = 2131166436;
        public static final int notification_template_icon_bg = 2131166437;
        public static final int notification_template_icon_low_bg = 2131166438;
        public static final int notification_tile_bg = 2131166439;
        public static final int notify_panel_notification_icon_bg = 2131166440;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131230813;
        public static final int action_divider = 2131230815;
        public static final int action_image = 2131230816;
        public static final int action_text = 2131230838;
        public static final int actions = 2131230840;
        public static final int async = 2131231018;
        public static final int blocking = 2131231086;
        public static final int chronometer = 2131231249;
        public static final int forever = 2131231760;
        public static final int icon = 2131231896;
        public static final int icon_group = 2131231898;
        public static final int info = 2131231947;
        public static final int italic = 2131232176;
        public static final int line1 = 2131232249;
        public static final int line3 = 2131232250;
        public static final int normal = 2131232424;
        public static final int notification_background = 2131232428;
        public static final int notification_main_column = 2131232432;
        public static final int notification_main_column_container = 2131232433;
        public static final int right_icon = 2131232694;
        public static final int right_side = 2131232695;
        public static final int text = 2131233027;
        public static final int text2 = 2131233029;
        public static final int time = 2131233106;
        public static final int title = 2131233129;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131296262;

        private integer() {
        }
    }

    public static final class string {
        public static final int app_name = 2131558453;
        public static final int status_bar_notification_info_overflow = 2131559926;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131624195;
        public static final int TextAppearance_Compat_Notification_Info = 2131624196;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131624198;
        public static final int TextAppearance_Compat_Notification_Time = 2131624201;
        public static final int TextAppearance_Compat_Notification_Title = 2131624203;
        public static final int Widget_Compat_NotificationActionContainer = 2131624310;
        public static final int Widget_Compat_NotificationActionText = 2131624311;

        private style() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131362074;
        public static final int notification_action_tombstone = 2131362075;
        public static final int notification_template_custom_big = 2131362082;
        public static final int notification_template_icon_group = 2131362083;
        public static final int notification_template_part_chronometer = 2131362087;
        public static final int notification_template_part_time = 2131362088;

        private layout() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130903204, 2130903205, 2130903206, 2130903207, 2130903208, 2130903209};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130903201, 2130903210, 2130903211};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;

        private styleable() {
        }
    }
}
