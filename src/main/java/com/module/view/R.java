package com.module.view;

public final class R {
	private R() {
	}

	public static final class color {
		private color() {
		}

		public static final int color_a0000000 = 2131034295;

		public static final int color_000000 = 2131034217;

		public static final int color_00000000 = 2131034218;

		public static final int color_0000AA = 2131034219;

		public static final int color_3543BD = 2131034231;

		public static final int color_4D3D39 = 2131034239;

		public static final int color_525666 = 2131034241;

		public static final int color_5C5C5C = 2131034245;

		public static final int color_A1A5B3 = 2131034266;

		public static final int color_B4B4B4 = 2131034271;

		public static final int color_D4D4D9 = 2131034276;

		public static final int color_D5D8DC = 2131034277;

		public static final int color_F5F5F5 = 2131034290;

		public static final int color_FFA10F = 2131034291;

		public static final int color_4A90E2 = 2131034237;

		public static final int color_565D66 = 2131034243;

		public static final int color_883543BD = 2131034257;

		public static final int color_80141519 = 2131034255;

		public static final int color_FFFFFFFF = 2131034294;

		public static final int rippelColor = 2131034545;
	}

	public static final class string {
		private string() {
		}

		public static final int account_album = 2131558445;

		public static final int ccount_photo = 2131558584;

		public static final int no_url = 2131559513;

		public static final int selnevik_cancle = 2131559622;

		public static final int tips_not_wifi = 2131559936;

		public static final int tips_not_wifi_cancel = 2131559937;

		public static final int tips_not_wifi_confirm = 2131559938;

		public static final int wdb80AccountDelete_content = 2131560027;

		public static final int wdb80AccountDelete_content1 = 2131560028;

		public static final int wdb80AccountDelete_continue = 2131560029;

		public static final int wdb80AccountDelete_title = 2131560031;

		public static final int wdb80ChimeSetting_done = 2131560046;

		public static final int wdb80ChimeSetting_high = 2131560049;

		public static final int wdb80ChimeSetting_low = 2131560050;

		public static final int wdb80ChimeSetting_mute = 2131560052;
		public static final int wdb80Home_lowBattery = 2131560263;
		public static final int wdb80_dialogReminder = 2131560279;
	}

	public static final class anim {
		private anim() {
		}

		public static final int view_anim_pull_to_refresh_slide_in_from_bottom = 2130772030;

		public static final int view_anim_pull_to_refresh_slide_in_from_top = 2130772031;

		public static final int view_anim_pull_to_refresh_slide_out_to_bottom = 2130772032;

		public static final int view_anim_pull_to_refresh_slide_out_to_top = 2130772033;

		public static final int jc_quit_fullscreen = 2130771985;

		public static final int jc_start_fullscreen = 2130771986;

		public static final int view_anim_player_out = 2130772025;

		public static final int view_anim_device_set_end_anim = 2130772023;

		public static final int view_anim_device_set_start_anim = 2130772024;

		public static final int view_anim_push_back_top = 2130772034;

		public static final int view_anim_push_bottom_in = 2130772035;

		public static final int view_anim_push_bottom_out = 2130772036;

		public static final int view_anim_push_from_top = 2130772037;

		public static final int view_anim_scroll_anim = 2130772038;

		public static final int view_anim_slide_in_from_down = 2130772041;

		public static final int view_anim_slide_out_to_up = 2130772042;

		public static final int view_anim_slide_back_from_down = 2130772039;

		public static final int view_anim_slide_back_to_up = 2130772040;

		public static final int view_anim_ui_arrow_down = 2130772043;

		public static final int view_anim_ui_arrow_up = 2130772044;

		public static final int view_anim_pophidden_anim = 2130772026;

		public static final int view_anim_popshow_anim = 2130772028;

		public static final int view_anim_pophidden_anim_menu = 2130772027;

		public static final int view_anim_popshow_anim_menu = 2130772029;

	}

	public static final class layout {
		private layout() {
		}

		public static final int view_slidingmenu_main = 2131362252;

		public static final int jc_layout_base = 2131362067;

		public static final int jc_layout_standard = 2131362068;

		public static final int jc_progress_dialog = 2131362069;

		public static final int jc_volume_dialog = 2131362070;

		public static final int view_chime_setting_fragment_volume = 2131362239;

		public static final int view_chime_setting_timing = 2131362240;

		public static final int view_dialog_account_delete = 2131362241;

		public static final int view_dialog_custom = 2131362242;

		public static final int view_dialog_fragment_headicon = 2131362243;

		public static final int view_dialog_progressbar_blue = 2131362245;

		public static final int view_dialog_progressbar = 2131362244;

		public static final int view_fresh_footer = 2131362246;

		public static final int view_fresh_header = 2131362247;

		public static final int view_list_item = 2131362248;

		public static final int view_pull_to_refresh_header = 2131362249;

		public static final int view_pull_to_refresh_header_horizontal = 2131362250;

		public static final int view_pull_to_refresh_header_vertical = 2131362251;
	}

	public static final class dimen {
		private dimen() {
		}

		public static final int BasicTextSize = 2131099648;

		public static final int activity_horizontal_margin = 2131099724;

		public static final int activity_vertical_margin = 2131099725;

		public static final int bottom_tab_font_size = 2131099726;

		public static final int bottom_tab_padding_bottom = 2131099727;

		public static final int bottom_tab_padding_drawable = 2131099728;

		public static final int bottom_tab_padding_top = 2131099729;

		public static final int custom_ev_border_radius = 2131099735;

		public static final int custom_ev_border_width = 2131099736;

		public static final int custom_ev_password_width = 2131099737;

		public static final int default_ev_border_radius = 2131099738;

		public static final int default_ev_border_width = 2131099739;

		public static final int default_ev_password_radius = 2131099740;

		public static final int default_ev_password_width = 2131099741;

		public static final int ert = 2131099744;

		public static final int header_footer_left_right_padding = 2131099748;

		public static final int header_footer_top_bottom_padding = 2131099749;

		public static final int indicator_corner_radius = 2131099757;

		public static final int itemheigt = 2131099763;

		public static final int shadow_width = 2131099785;

		public static final int slidingmenu_offset = 2131099786;

		public static final int slv_item_bg_btn2_width = 2131099787;

		public static final int slv_item_bg_btn_width = 2131099788;

		public static final int slv_item_bg_btn_width_img = 2131099789;

		public static final int slv_item_height = 2131099790;

		public static final int slv_item_height2 = 2131099791;

		public static final int space_4_touch = 2131099792;

		public static final int txt_qq = 2131099801;

		public static final int txt_size = 2131099802;

		public static final int indicator_internal_padding = 2131099758;

		public static final int indicator_right_padding = 2131099759;

		public static final int jc_progress_dialog_margin_top = 2131099764;

		public static final int jc_volume_dialog_margin_left = 2131099765;

		public static final int rippleRadius = 2131099783;

		public static final int rippleStrokeWidth = 2131099784;
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int view_ic_pull_to_refresh_indicator_bg_bottom = 2131167023;

		public static final int view_ic_pull_to_refresh_indicator_bg_top = 2131167024;

		public static final int jc_backward_icon = 2131166184;

		public static final int jc_forward_icon = 2131166195;

		public static final int jc_back = 2131166181;

		public static final int jc_back_tiny_normal = 2131166182;

		public static final int jc_back_tiny_pressed = 2131166183;

		public static final int jc_click_back_tiny_selector = 2131166185;

		public static final int jc_click_error_selector = 2131166186;

		public static final int jc_click_pause_selector = 2131166187;

		public static final int jc_click_play_selector = 2131166188;

		public static final int jc_combined_shape = 2131166189;

		public static final int content = 2131165403;

		public static final int login_dialog_btn_right_blue = 2131166411;

		public static final int login_dialog_btn_right_blue_press = 2131166412;

		public static final int progress_medium_white = 2131166474;

		public static final int jc_dialog_progress = 2131166190;

		public static final int jc_dialog_progress_bg = 2131166191;

		public static final int jc_enlarge = 2131166192;

		public static final int jc_error_normal = 2131166193;

		public static final int jc_error_pressed = 2131166194;

		public static final int ic_login_loading = 2131165791;

		public static final int ic_login_progress_rotate = 2131165792;

		public static final int ic_wdb80_chime_popwindow_shape_white = 2131165816;

		public static final int ic_wdb80_dialog_shape_white = 2131165834;

		public static final int db20_loading = 2131165529;

		public static final int ic_loading = 2131165787;

		public static final int view_ic_empty_photo = 2131167019;

		public static final int view_ic_loading = 2131167022;

		public static final int view_ic_share_white = 2131167025;

		public static final int view_ic_uploading = 2131167026;

		public static final int view_white_share = 2131167027;

		public static final int jc_loading = 2131166196;

		public static final int jc_loading_bg = 2131166197;

		public static final int jc_pause_normal = 2131166198;

		public static final int jc_pause_pressed = 2131166199;

		public static final int jc_play_normal = 2131166200;

		public static final int jc_play_pressed = 2131166201;

		public static final int jc_progress = 2131166202;

		public static final int jc_seek_progress = 2131166203;

		public static final int jc_seek_thumb = 2131166204;

		public static final int jc_seek_thumb_normal = 2131166205;

		public static final int jc_seek_thumb_pressed = 2131166206;

		public static final int jc_shrink = 2131166207;

		public static final int jc_title_bg = 2131166208;

		public static final int jc_volume_icon = 2131166209;

		public static final int jc_volume_progress_bg = 2131166210;

		public static final int wdb80_dialog_btn_right_blue_selector = 2131167268;

		public static final int wdb80_dialog_btn_white = 2131167269;

		public static final int wdb80_dialog_btn_white_press = 2131167270;

		public static final int wdb80_dialog_btn_white_selector = 2131167271;
	}

	public static final class attr {
		private attr() {
		}

		public static final int max_drag_scroll_speed = 2130903329;

		public static final int duration = 2130903180;

		public static final int galleryStyle = 2130903213;

		public static final int supportFresh = 2130903457;

		public static final int supportSwipe = 2130903458;

		public static final int support_load = 2130903459;

		public static final int textColor = 2130903475;

		public static final int animationDuration = 2130903084;

		public static final int behindOffset = 2130903102;

		public static final int behindScrollScale = 2130903103;

		public static final int behindWidth = 2130903104;

		public static final int drag_scroll_start = 2130903173;

		public static final int float_background_color = 2130903200;

		public static final int style = 2130903449;

		public static final int border_color = 2130903105;

		public static final int border_width = 2130903106;

		public static final int click_remove_id = 2130903125;

		public static final int collapsed_height = 2130903132;

		public static final int drag_enabled = 2130903171;

		public static final int drag_handle_id = 2130903172;

		public static final int drag_start_mode = 2130903174;

		public static final int drop_animation_duration = 2130903178;

		public static final int fling_handle_id = 2130903197;

		public static final int float_alpha = 2130903199;

		public static final int remove_animation_duration = 2130903390;

		public static final int remove_enabled = 2130903391;

		public static final int remove_mode = 2130903392;

		public static final int slide_shuffle_speed = 2130903437;

		public static final int sort_enabled = 2130903438;

		public static final int track_drag_sort = 2130903513;

		public static final int use_default_controller = 2130903515;

		public static final int entries = 2130903186;

		public static final int selectorDrawable = 2130903428;

		public static final int selectorEnabled = 2130903429;

		public static final int shadowDrawable = 2130903430;

		public static final int shadowWidth = 2130903431;

		public static final int touchModeAbove = 2130903508;

		public static final int mode = 2130903333;

		public static final int fadeDegree = 2130903188;

		public static final int fadeEnabled = 2130903189;

		public static final int viewAbove = 2130903516;

		public static final int viewBehind = 2130903517;

		public static final int touchModeBehind = 2130903509;

		public static final int floatColor = 2130903198;

		public static final int dividerDrawalbe = 2130903166;

		public static final int dividerHeight = 2130903167;

		public static final int fastItemHeight = 2130903190;

		public static final int fastSwipeWidth = 2130903196;

		public static final int ptrAdapterViewBackground = 2130903358;

		public static final int ptrAnimationStyle = 2130903359;

		public static final int ptrDrawable = 2130903360;

		public static final int ptrDrawableBottom = 2130903361;

		public static final int ptrDrawableEnd = 2130903362;

		public static final int ptrDrawableStart = 2130903363;

		public static final int ptrDrawableTop = 2130903364;

		public static final int ptrHeaderBackground = 2130903365;

		public static final int ptrHeaderSubTextColor = 2130903366;

		public static final int ptrHeaderTextAppearance = 2130903367;

		public static final int ptrHeaderTextColor = 2130903368;

		public static final int ptrListViewExtrasEnabled = 2130903369;

		public static final int ptrMode = 2130903370;

		public static final int ptrOverScroll = 2130903371;

		public static final int ptrRefreshableViewBackground = 2130903372;

		public static final int ptrRotateDrawableWhilePulling = 2130903373;

		public static final int ptrScrollingWhileRefreshingEnabled = 2130903374;

		public static final int ptrShowIndicator = 2130903375;

		public static final int ptrSubHeaderTextAppearance = 2130903376;

		public static final int roundColor = 2130903406;

		public static final int roundProgressColor = 2130903407;

		public static final int roundStyle = 2130903408;

		public static final int roundWidth = 2130903409;

		public static final int textIsDisplayable = 2130903479;

		public static final int textSize = 2130903480;

		public static final int max = 2130903327;

		public static final int offset = 2130903340;

		public static final int progressIndicator = 2130903357;

		public static final int textAlign = 2130903465;

		public static final int textColorPbar = 2130903477;

		public static final int textSize1 = 2130903481;

		public static final int textStyle = 2130903482;

		public static final int riv_corner_radius = 2130903396;

		public static final int riv_border_width = 2130903395;

		public static final int riv_border_color = 2130903394;

		public static final int riv_mutate_background = 2130903401;

		public static final int riv_oval = 2130903402;

		public static final int riv_corner_radius_top_left = 2130903399;

		public static final int riv_corner_radius_top_right = 2130903400;

		public static final int riv_corner_radius_bottom_left = 2130903397;

		public static final int riv_corner_radius_bottom_right = 2130903398;

		public static final int riv_tile_mode = 2130903403;

		public static final int riv_tile_mode_x = 2130903404;

		public static final int riv_tile_mode_y = 2130903405;

		public static final int mcolor = 2130903330;

		public static final int gravity = 2130903216;

		public static final int spacing = 2130903439;

		public static final int unselectedAlpha = 2130903514;

		public static final int alpha_ml = 2130903081;

		public static final int alpha_step = 2130903082;

		public static final int framerate = 2130903212;

		public static final int scale = 2130903420;

		public static final int allSwipe = 2130903078;

		public static final int leftSwipe = 2130903312;

		public static final int ios = 2130903230;

		public static final int swipeEnable = 2130903460;

		public static final int mfadeEnabled = 2130903332;

		public static final int outlineColor = 2130903341;

		public static final int outlineEnabled = 2130903342;

		public static final int aspect = 2130903087;

		public static final int rb_color = 2130903383;

		public static final int rb_duration = 2130903384;

		public static final int rb_radius = 2130903385;

		public static final int rb_rippleAmount = 2130903386;

		public static final int rb_scale = 2130903387;

		public static final int rb_strokeWidth = 2130903388;

		public static final int rb_type = 2130903389;

		public static final int rv_alpha = 2130903410;

		public static final int rv_centered = 2130903411;

		public static final int rv_color = 2130903412;

		public static final int rv_framerate = 2130903413;

		public static final int rv_rippleDuration = 2130903414;

		public static final int rv_ripplePadding = 2130903415;

		public static final int rv_type = 2130903416;

		public static final int rv_zoom = 2130903417;

		public static final int rv_zoomDuration = 2130903418;

		public static final int rv_zoomScale = 2130903419;

		public static final int degree = 2130903161;

		public static final int kswAnimationDuration = 2130903234;

		public static final int kswBackColor = 2130903235;

		public static final int kswBackDrawable = 2130903236;

		public static final int kswBackMeasureRatio = 2130903237;

		public static final int kswBackRadius = 2130903238;

		public static final int kswFadeBack = 2130903239;

		public static final int kswTextMarginH = 2130903240;

		public static final int kswTextOff = 2130903241;

		public static final int kswTextOn = 2130903242;

		public static final int kswThumbColor = 2130903243;

		public static final int kswThumbDrawable = 2130903244;

		public static final int kswThumbHeight = 2130903245;

		public static final int kswThumbMargin = 2130903246;

		public static final int kswThumbMarginBottom = 2130903247;

		public static final int kswThumbMarginLeft = 2130903248;

		public static final int kswThumbMarginRight = 2130903249;

		public static final int kswThumbMarginTop = 2130903250;

		public static final int kswThumbRadius = 2130903251;

		public static final int kswThumbWidth = 2130903252;

		public static final int kswTintColor = 2130903253;

		public static final int need_offset = 2130903338;

		public static final int click_to_close = 2130903126;

		public static final int click_to_open = 2130903127;
	}

	public static final class styleable {
		private styleable() {
		}

		public static final int[] AbsSpinner = {
				2130903186
		};

		public static final int AbsSpinner_entries = 0;

		public static final int[] CircleImageView = {
				2130903105, 2130903106
		};

		public static final int CircleImageView_border_color = 0;

		public static final int CircleImageView_border_width = 1;

		public static final int[] CutView = {
				2130903198
		};

		public static final int CutView_floatColor = 0;

		public static final int[] DragSortListView = {
				2130903125, 2130903132, 2130903171, 2130903172, 2130903173, 2130903174, 2130903178, 2130903197, 2130903199, 2130903200, 2130903329, 2130903390, 2130903391, 2130903392, 2130903437, 2130903438, 2130903513, 2130903515
		};

		public static final int DragSortListView_click_remove_id = 0;

		public static final int DragSortListView_collapsed_height = 1;

		public static final int DragSortListView_drag_enabled = 2;

		public static final int DragSortListView_drag_handle_id = 3;

		public static final int DragSortListView_drag_scroll_start = 4;

		public static final int DragSortListView_drag_start_mode = 5;

		public static final int DragSortListView_drop_animation_duration = 6;

		public static final int DragSortListView_fling_handle_id = 7;

		public static final int DragSortListView_float_alpha = 8;

		public static final int DragSortListView_float_background_color = 9;

		public static final int DragSortListView_max_drag_scroll_speed = 10;

		public static final int DragSortListView_remove_animation_duration = 11;

		public static final int DragSortListView_remove_enabled = 12;

		public static final int DragSortListView_remove_mode = 13;

		public static final int DragSortListView_slide_shuffle_speed = 14;

		public static final int DragSortListView_sort_enabled = 15;

		public static final int DragSortListView_track_drag_sort = 16;

		public static final int DragSortListView_use_default_controller = 17;

		public static final int[] FastListView = {
				2130903166, 2130903167, 2130903190, 2130903196, 2130903457, 2130903458, 2130903459
		};

		public static final int FastListView_dividerDrawalbe = 0;

		public static final int FastListView_dividerHeight = 1;

		public static final int FastListView_fastItemHeight = 2;

		public static final int FastListView_fastSwipeWidth = 3;

		public static final int FastListView_supportFresh = 4;

		public static final int FastListView_supportSwipe = 5;

		public static final int FastListView_support_load = 6;

		public static final int[] Gallery = {
				2130903084, 2130903216, 2130903439, 2130903514
		};

		public static final int Gallery_animationDuration = 0;

		public static final int Gallery_gravity = 1;

		public static final int Gallery_spacing = 2;

		public static final int Gallery_unselectedAlpha = 3;

		public static final int[] IP116sFirewareUpdateProgressBar = {
				2130903340, 2130903357, 2130903465, 2130903477, 2130903481, 2130903482
		};

		public static final int IP116sFirewareUpdateProgressBar_offset = 0;

		public static final int IP116sFirewareUpdateProgressBar_progressIndicator = 1;

		public static final int IP116sFirewareUpdateProgressBar_textAlign = 2;

		public static final int IP116sFirewareUpdateProgressBar_textColorPbar = 3;

		public static final int IP116sFirewareUpdateProgressBar_textSize1 = 4;

		public static final int IP116sFirewareUpdateProgressBar_textStyle = 5;

		public static final int[] JazzyViewPager = {
				2130903332, 2130903341, 2130903342, 2130903449
		};

		public static final int JazzyViewPager_mfadeEnabled = 0;

		public static final int JazzyViewPager_outlineColor = 1;

		public static final int JazzyViewPager_outlineEnabled = 2;

		public static final int JazzyViewPager_style = 3;

		public static final int[] LockPatternView = {
				2130903087
		};

		public static final int LockPatternView_aspect = 0;

		public static final int[] MaterialLayout = {
				2130903081, 2130903082, 2130903145, 2130903180, 2130903212, 2130903326, 2130903330, 2130903420
		};

		public static final int MaterialLayout_alpha_ml = 0;

		public static final int MaterialLayout_alpha_step = 1;

		public static final int MaterialLayout_color_ml = 2;

		public static final int MaterialLayout_duration = 3;

		public static final int MaterialLayout_framerate = 4;

		public static final int MaterialLayout_malpha = 5;

		public static final int MaterialLayout_mcolor = 6;

		public static final int MaterialLayout_scale = 7;

		public static final int[] PullToRefresh = {
				2130903358, 2130903359, 2130903360, 2130903361, 2130903362, 2130903363, 2130903364, 2130903365, 2130903366, 2130903367, 2130903368, 2130903369, 2130903370, 2130903371, 2130903372, 2130903373, 2130903374, 2130903375, 2130903376
		};

		public static final int PullToRefresh_ptrAdapterViewBackground = 0;

		public static final int PullToRefresh_ptrAnimationStyle = 1;

		public static final int PullToRefresh_ptrDrawable = 2;

		public static final int PullToRefresh_ptrDrawableBottom = 3;

		public static final int PullToRefresh_ptrDrawableEnd = 4;

		public static final int PullToRefresh_ptrDrawableStart = 5;

		public static final int PullToRefresh_ptrDrawableTop = 6;

		public static final int PullToRefresh_ptrHeaderBackground = 7;

		public static final int PullToRefresh_ptrHeaderSubTextColor = 8;

		public static final int PullToRefresh_ptrHeaderTextAppearance = 9;

		public static final int PullToRefresh_ptrHeaderTextColor = 10;

		public static final int PullToRefresh_ptrListViewExtrasEnabled = 11;

		public static final int PullToRefresh_ptrMode = 12;

		public static final int PullToRefresh_ptrOverScroll = 13;

		public static final int PullToRefresh_ptrRefreshableViewBackground = 14;

		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;

		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 16;

		public static final int PullToRefresh_ptrShowIndicator = 17;

		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 18;

		public static final int[] RippleBackground = {
				2130903383, 2130903384, 2130903385, 2130903386, 2130903387, 2130903388, 2130903389
		};

		public static final int RippleBackground_rb_color = 0;

		public static final int RippleBackground_rb_duration = 1;

		public static final int RippleBackground_rb_radius = 2;

		public static final int RippleBackground_rb_rippleAmount = 3;

		public static final int RippleBackground_rb_scale = 4;

		public static final int RippleBackground_rb_strokeWidth = 5;

		public static final int RippleBackground_rb_type = 6;

		public static final int[] RippleView = {
				2130903410, 2130903411, 2130903412, 2130903413, 2130903414, 2130903415, 2130903416, 2130903417, 2130903418, 2130903419
		};

		public static final int RippleView_rv_alpha = 0;

		public static final int RippleView_rv_centered = 1;

		public static final int RippleView_rv_color = 2;

		public static final int RippleView_rv_framerate = 3;

		public static final int RippleView_rv_rippleDuration = 4;

		public static final int RippleView_rv_ripplePadding = 5;

		public static final int RippleView_rv_type = 6;

		public static final int RippleView_rv_zoom = 7;

		public static final int RippleView_rv_zoomDuration = 8;

		public static final int RippleView_rv_zoomScale = 9;

		public static final int[] RotateTextView = {
				2130903161
		};

		public static final int RotateTextView_degree = 0;

		public static final int[] RoundProgressBar = {
				2130903327, 2130903406, 2130903407, 2130903408, 2130903409,
				2130903475, 2130903479, 2130903480
		};

		public static final int RoundProgressBar_max = 0;

		public static final int RoundProgressBar_roundColor = 1;

		public static final int RoundProgressBar_roundProgressColor = 2;

		public static final int RoundProgressBar_roundStyle = 3;

		public static final int RoundProgressBar_roundWidth = 4;

		public static final int RoundProgressBar_textColor = 0x00000005;

		public static final int RoundProgressBar_textIsDisplayable = 6;

		public static final int RoundProgressBar_textSize = 7;

		public static final int[] RoundedImageView = new int[] {
				16843037, 2130903394, 2130903395, 2130903396,
				2130903397, 2130903398, 2130903399, 2130903400,
				2130903401, 2130903402, 2130903403, 2130903404,
				2130903405 };

		public static final int RoundedImageView_android_scaleType = 0;

		public static final int RoundedImageView_riv_border_color = 1;

		public static final int RoundedImageView_riv_border_width = 2;

		public static final int RoundedImageView_riv_corner_radius = 3;

		public static final int RoundedImageView_riv_corner_radius_bottom_left = 4;

		public static final int RoundedImageView_riv_corner_radius_bottom_right = 5;

		public static final int RoundedImageView_riv_corner_radius_top_left = 6;

		public static final int RoundedImageView_riv_corner_radius_top_right = 7;

		public static final int RoundedImageView_riv_mutate_background = 8;

		public static final int RoundedImageView_riv_oval = 9;

		public static final int RoundedImageView_riv_tile_mode = 10;

		public static final int RoundedImageView_riv_tile_mode_x = 11;

		public static final int RoundedImageView_riv_tile_mode_y = 12;

		public static final int[] SlidingMenu = {
				2130903102, 2130903103, 2130903104, 2130903188, 2130903189, 2130903333, 2130903428, 2130903429, 2130903430, 2130903431, 2130903508, 2130903509, 2130903516, 2130903517
		};

		public static final int SlidingMenu_behindOffset = 0;

		public static final int SlidingMenu_behindScrollScale = 1;

		public static final int SlidingMenu_behindWidth = 2;

		public static final int SlidingMenu_fadeDegree = 3;

		public static final int SlidingMenu_fadeEnabled = 4;

		public static final int SlidingMenu_mode = 5;

		public static final int SlidingMenu_selectorDrawable = 6;

		public static final int SlidingMenu_selectorEnabled = 7;

		public static final int SlidingMenu_shadowDrawable = 8;

		public static final int SlidingMenu_shadowWidth = 9;

		public static final int SlidingMenu_touchModeAbove = 10;

		public static final int SlidingMenu_touchModeBehind = 11;

		public static final int SlidingMenu_viewAbove = 12;

		public static final int SlidingMenu_viewBehind = 13;

		public static final int[] SwipeDragLayout = {
				2130903126, 2130903127, 2130903338
		};

		public static final int SwipeDragLayout_click_to_close = 0;

		public static final int SwipeDragLayout_click_to_open = 1;

		public static final int SwipeDragLayout_need_offset = 2;

		public static final int[] SwipeMenuLayout = {
				2130903078, 2130903230, 2130903312, 2130903460
		};

		public static final int SwipeMenuLayout_allSwipe = 0;

		public static final int SwipeMenuLayout_ios = 1;

		public static final int SwipeMenuLayout_leftSwipe = 2;

		public static final int SwipeMenuLayout_swipeEnable = 3;

		public static final int[] SwitchButton = {
				2130903234, 2130903235, 2130903236,
				2130903237, 2130903238, 2130903239,
				2130903240, 2130903241, 2130903242,
				2130903243, 2130903244, 2130903245,
				2130903246, 2130903247, 2130903248,
				2130903249, 2130903250, 2130903251,
				2130903252, 2130903253 };

		public static final int SwitchButton_kswAnimationDuration = 0;

		public static final int SwitchButton_kswBackColor = 1;

		public static final int SwitchButton_kswBackDrawable = 2;

		public static final int SwitchButton_kswBackMeasureRatio = 3;

		public static final int SwitchButton_kswBackRadius = 4;

		public static final int SwitchButton_kswFadeBack = 5;

		public static final int SwitchButton_kswTextMarginH = 6;

		public static final int SwitchButton_kswTextOff = 7;

		public static final int SwitchButton_kswTextOn = 8;

		public static final int SwitchButton_kswThumbColor = 9;

		public static final int SwitchButton_kswThumbDrawable = 10;

		public static final int SwitchButton_kswThumbHeight = 11;

		public static final int SwitchButton_kswThumbMargin = 12;

		public static final int SwitchButton_kswThumbMarginBottom = 13;

		public static final int SwitchButton_kswThumbMarginLeft = 14;

		public static final int SwitchButton_kswThumbMarginRight = 15;

		public static final int SwitchButton_kswThumbMarginTop = 16;

		public static final int SwitchButton_kswThumbRadius = 17;

		public static final int SwitchButton_kswThumbWidth = 18;

		public static final int SwitchButton_kswTintColor = 19;
	}

	public static final class style {
		private style() {
		}

		public static final int jc_vertical_progressBar = 2131624336;

		public static final int AnimBottom = 2131623944;

		public static final int dialog = 2131624326;

		public static final int dialogBtnBlue = 2131624327;

		public static final int dialogBtnWhite = 2131624328;

		public static final int jc_popup_toast_anim = 2131624334;

		public static final int jc_style_dialog_progress = 2131624335;
	}

	public static final class id {
		private id() {
		}

		public static final int footerIcon = 2131231758;

		public static final int pull_to_refresh_image = 2131232624;

		public static final int footerText = 2131231759;

		public static final int headerText = 2131231833;

		public static final int pull_to_refresh_sub_text = 2131232626;

		public static final int pull_to_refresh_text = 2131232627;

		public static final int pull_to_refresh_progress = 2131232625;

		public static final int repeat = 2131232686;

		public static final int fillRipple = 2131231731;

		public static final int gridview = 2131231792;

		public static final int list_rv = 2131232264;

		public static final int thumb = 2131233105;

		public static final int current = 2131231333;

		public static final int fullscreen = 2131231772;

		public static final int duration_progressbar = 2131231657;

		public static final int webview = 2131233430;

		public static final int bottom_progressbar = 2131231095;

		public static final int surface_container = 2131232996;

		public static final int title = 2131233129;

		public static final int duration_image_tip = 2131231656;

		public static final int volume_progressbar = 2131233365;

		public static final int dialog_content = 2131231635;

		public static final int dialog_llyout_content = 2131231637;

		public static final int custom_dialog = 2131231340;

		public static final int custom_dialog_ok = 2131231344;

		public static final int custom_dialog_cancel = 2131231341;

		public static final int loading_pb = 2131232301;

		public static final int buffing_tv = 2131231153;

		public static final int layout_bottom = 2131232237;

		public static final int headerIcon = 2131231832;

		public static final int combined_shape = 2131231314;

		public static final int accountDelete_ll = 2131230784;

		public static final int accountDeleteTips_ll = 2131230783;

		public static final int accountDeleteCancel_btn = 2131230781;

		public static final int accountDeleteContinue_btn = 2131230782;

		public static final int chimeVolume_ll = 2131231234;

		public static final int historyDate_tv = 2131231844;

		public static final int historyTime_tv = 2131231846;

		public static final int historyPlayTime_tv = 2131231845;

		public static final int chimeVolumeCancel_tv = 2131231230;

		public static final int chimeVolumeHigh_tv = 2131231231;

		public static final int chimeVolumeLow_tv = 2131231232;

		public static final int chimeVolumeMute_tv = 2131231233;

		public static final int clickRemove = 2131231256;

		public static final int flingRemove = 2131231751;

		public static final int slidingmenumain = 2131232896;

		public static final int progress = 2131232594;

		public static final int date_title = 2131231359;

		public static final int format_Math = 2131231761;

		public static final int format_day = 2131231762;

		public static final int decode = 2131231569;

		public static final int quit = 2131232651;

		public static final int return_scan_result = 2131232691;

		public static final int restart_preview = 2131232689;

		public static final int decode_succeeded = 2131231571;

		public static final int decode_failed = 2131231570;

		public static final int auto_focus = 2131231023;

		public static final int selected_view = 2131232820;

		public static final int encode_succeeded = 2131231701;

		public static final int encode_failed = 2131231700;

		public static final int search_book_contents_succeeded = 2131232795;

		public static final int search_book_contents_failed = 2131232794;

		public static final int launch_product_query = 2131232236;

		public static final int text = 2131233027;

		public static final int lowBattery_tv = 2131232346;

		public static final int back = 2131231072;

		public static final int total = 2131233155;

		public static final int back_tiny = 2131231077;

		public static final int layout_top = 2131232238;

		public static final int tv_duration = 2131233261;

		public static final int tv_current = 2131233256;

		public static final int fl_inner = 2131231746;

		public static final int stack = 2131232932;

		public static final int accordion = 2131230779;

		public static final int rotateup = 2131232772;

		public static final int rotatedown = 2131232771;

		public static final int flipvertical = 2131231754;

		public static final int fliphorizontal = 2131231753;

		public static final int cubein = 2131231331;

		public static final int cubeout = 2131231332;

		public static final int standard = 2131232933;

		public static final int tablet = 2131233019;

		public static final int id_front = 2131231904;

		public static final int id_back = 2131231903;

		public static final int scrollview = 2131232786;

		public static final int right = 2131232693;

		public static final int left = 2131232239;

		public static final int tv_dialog_title = 2131233259;

		public static final int pop_layout = 2131232577;

		public static final int pop_ll = 2131232578;

		public static final int btn_take_photo = 2131231151;

		public static final int btn_pick_photo = 2131231138;

		public static final int btn_cancel = 2131231122;

		public static final int progressBar1 = 2131232596;

		public static final int dialog_background = 2131231633;

		public static final int view1 = 2131233334;

		public static final int share_iv = 2131232869;

		public static final int btn_delete = 2131231127;

		public static final int sd_device_cancel = 2131232787;

		public static final int sd_device_submit = 2131232788;

		public static final int zoomin = 2131233490;

		public static final int zoomout = 2131233491;

		public static final int simpleRipple = 2131232893;

		public static final int strokeRipple = 2131232988;

		public static final int doubleRipple = 2131231654;

		public static final int FILL = 2131230728;

		public static final int STROKE = 2131230749;

		public static final int rectangle = 2131232669;

		public static final int view_bottom = 2131233353;

		public static final int margin = 2131232356;

		public static final int drag_handle = 2131231655;

		public static final int click_remove = 2131231258;

		public static final int onDown = 2131232455;

		public static final int onLongPress = 2131232456;

		public static final int onMove = 2131232457;

		public static final int clamp = 2131231252;

		public static final int mirror = 2131232373;
	}

	public static final class integer {
		private integer() {
		}

		public static final int default_ev_password_length = 2131296260;
	}
}
