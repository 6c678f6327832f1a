package com.module.cloud;

/**
 * 资源ID管理类
 * 
 */
public final class R {
	private R() { }
	
	public static final class color {
		private color() { }
		public static final int alpha = 2131034156;

		public static final int white = 2131034664;
		public static final int color_8d8b96 = 2131034260;
		public static final int color_CCCCCC = 2131034274;
		public static final int color_FFA10F = 2131034291;
		public static final int color_D7EDFB = 2131034278;
		public static final int color_3D424D = 2131034235;
		public static final int color_2C8FDA = 2131034227;
		public static final int color_282C37 = 2131034224;

		public static final int color_939399 = 2131034261;
		public static final int black = 2131034194;
		public static final int color_FFFFFFFF = 2131034294;


		public static final int color_F5A623 = 2131034289;
		public static final int color_E3E8EE = 2131034282;
		public static final int color_99999999 = 2131034264;
		public static final int color_008FD6 = 2131034220;

		public static final int color_7F7F7F = 2131034253;
		public static final int color_C8C8C8 = 2131034273;
		public static final int color_D0D0D0 = 2131034275;
		public static final int color_883543BD = 2131034257;
		
		public static final int color_A0A0A0 = 2131034265;
		
		public static final int color_7D8099 = 2131034251;
		public static final int color_800A0D19 = 2131034254;
		public static final int color_2D3762 = 2131034228;
		public static final int color_36A6EB = 2131034232;
		
		public static final int color_565A66 = 2131034242;
		public static final int color_2C2C33 = 2131034226;
		public static final int color_5A5A66 = 2131034244;
		public static final int color_E6E6E6 = 2131034283;
		public static final int color_3B3841 = 2131034234;
		public static final int color_993543BD = 2131034262;
		
		public static final int color_2C2A2F = 2131034225;
		public static final int color_333333 = 2131034230;
		public static final int color_3543BD = 2131034231;
		public static final int color_4B4B4B = 2131034238;
		public static final int color_4F4F4F = 2131034240;
		public static final int color_8D8B96 = 2131034259;
		public static final int color_AFAFAF = 2131034269;
		public static final int color_BBBBBB = 2131034272;
		public static final int color_DCDCDC = 2131034280;
		public static final int color_DDDDDD = 2131034281;
		public static final int color_EBEBF0 = 2131034285;
		public static final int color_EBEBFO = 2131034286;
		public static final int color_F2F2F2 = 2131034287;
		public static final int color_FFC000 = 2131034292;
	}
	
	public static final class anim {
		private anim() { }
		
		public static final int push_bottom_in = 2130772000;
		public static final int push_bottom_out = 2130772002;

	}
	
	public static final class raw {
		private raw() { }
		
		public static final int camera = 2131492868;
	}
	
	public static final class style {
		private style() { }
		
		public static final int AppTheme = 2131623952;
		public static final int cloud_SwitchButtonStyle = 2131624321;
		public static final int db20_CheckboxTheme = 2131624322;
		public static final int dialog_btn_white = 2131624329;
		public static final int dialog_btn_yellow = 2131624330;

		public static final int AnimBottom = 2131623944;
		public static final int dialog = 2131624326;

	}
	
	public static final class string {
		private string() { }
		
		public static final int cloud_done = 2131558758;
		public static final int cloud_recording = 2131558773;
		public static final int clound_over = 2131558781;
		public static final int cloud_delete_video = 2131558755;
		public static final int cloud_delete_video_success = 2131558757;
		public static final int cloud_delete_video_single = 2131558756;
		public static final int cloud_yes = 2131558780;
		public static final int cloud_no = 2131558765;
		public static final int cloud_ok = 2131558766;
		public static final int cloud_cancle = 2131558752;

		public static final int cloud_premium_nopay_basic = 2131558772;
		public static final int cloud_basicannually_nopay_premiummonthly = 2131558750;
		public static final int cloud_payment_success = 2131558769;
		
		public static final int cloudActivityOrder_incomplete_order = 2131558612;
		public static final int cloudActivityOrder_incomplete = 2131558611;
		public static final int cloudActivityOrder_completed_order = 2131558604;
		public static final int cloudActivityOrder_completed = 2131558603;
		public static final int cloudActivityOrder_pay = 2131558617;
		public static final int cloudActivityOrder_off = 2131558613;
		public static final int cloudActivityOrder_detail = 2131558607;
		public static final int cloudActivityOrder_delete_incomplete_order = 2131558606;
		public static final int cloud_complimentary = 2131558754;
		
		
		public static final int cloud_alarm_event_tamper = 2131558748;
		
		public static final int cloud_activate_failure = 2131558746; // 激活失败
		public static final int cloud_wdb80_name = 2131558779;
		
		public static final int cloud_important_note = 2131558760;
		public static final int cloud_upgrade = 2131558776; //升级
		public static final int cloud_You_must_agree = 2131558745;
		public static final int cloud_my_order = 2131558764;
		
		public static final int cloud_itemevent_front_doorbell = 2131558761;
		public static final int cloudActivityOrder_close = 2131558602;

		public static final int cloudActivityCommpleteOrder_payment_failed = 2131558593;
		public static final int cloudActivityCommpleteOrder_note_content = 2131558592;
		public static final int cloudActivityCommpleteOrder_call_customer_service = 2131558591;
		public static final int cloudActivityOrder_time = 2131558630;
		public static final int cloudActivityOrder_subscription_plan = 2131558627;
		public static final int cloudActivityOrder_renewal = 2131558625;
		public static final int cloudActivityOrder_receipt = 2131558624;
		public static final int cloudActivityOrder_premium_monthly = 2131558623;
		public static final int cloudActivityOrder_premium_annually = 2131558622;
		public static final int cloudActivityOrder_payment_time = 2131558621;
		public static final int cloudActivityOrder_payment_success = 2131558620;
		public static final int cloudActivityOrder_payment_method = 2131558619;
		public static final int cloudActivityOrder_pay_now = 2131558618;
		public static final int cloudActivityOrder_order_total = 2131558616;
		public static final int cloudActivityOrder_order_number = 2131558615;
		public static final int cloudActivityOrder_device = 2131558608;
		public static final int cloudActivityOrder_customer_service = 2131558605;
		public static final int cloudActivityOrder_amount = 2131558596;
		public static final int cloudActivityOrder_basicMonthly = 2131558599;
		public static final int cloudActivityOrder_Order_no = 2131558594;
		public static final int cloudFragTelePhone_title = 2131558732;
		public static final int cloudActivityServiceTerms_terms = 2131558639;
		public static final int cloudActivityServiceTerms_reminder = 2131558638;
		public static final int cloudActivityServiceTerms_dialogNoted = 2131558637;
		public static final int cloudActivityServiceTerms_dialogCancel = 2131558636;
		public static final int cloudActivityServiceTerms_decline = 2131558635;
		public static final int cloudFragCloudPlaneSubscrition_year = 2131558659;
		public static final int cloudFragCloudPlaneSubscrition_month = 2131558658;
		public static final int cloudFragCloudPlanSubscrition_tips = 2131558656;
		public static final int cloudFragCloudPlanSubscrition_premiumYearAmount = 2131558655;
		public static final int cloudFragCloudPlanSubscrition_premiumTips = 2131558654;
		public static final int cloudFragCloudPlanSubscrition_premiumMonthAmount = 2131558653;
		public static final int cloudFragCloudPlanSubscrition_premium = 2131558652;
		public static final int cloudFragCloudPlanSubscrition_introductionTips4 = 2131558651;
		public static final int cloudFragCloudPlanSubscrition_introductionTips3 = 2131558650;
		public static final int cloudFragCloudPlanSubscrition_introductionTips2 = 2131558649;
		public static final int cloudFragCloudPlanSubscrition_introductionTips1 = 2131558648;
		public static final int cloudFragCloudPlanSubscrition_introduction2 = 2131558647;
		public static final int cloudFragCloudPlanSubscrition_introduction1 = 2131558646;
		public static final int cloudFragCloudPlanSubscrition_btnYear = 2131558645;
		public static final int cloudFragCloudPlanSubscrition_btnMonth = 2131558644;
		public static final int cloudFragCloudPlanSubscrition_basicYearAmount = 2131558643;
		public static final int cloudFragCloudPlanSubscrition_basicMonthAmount = 2131558642;
		public static final int cloudFragCloudPlanSubscrition_basic = 2131558641;
		public static final int cloudFragCloudPlanSubscrition_title = 2131558657;
		public static final int cloudFragCloudPlnae_content6 = 2131558667;
		public static final int cloudFragCloudPlnae_content5 = 2131558666;
		public static final int cloudFragCloudPlnae_content4 = 2131558665;
		public static final int cloudFragCloudPlnae_content3 = 2131558664;
		public static final int cloudFragCloudPlnae_content2 = 2131558663;
		public static final int cloudFragCloudPlnae_content1 = 2131558662;
		public static final int cloudFragCloudPlnae_basicContent2 = 2131558661;
		public static final int cloudFragCloudPlnae_basicContent1 = 2131558660;
		public static final int cloudFragCloud_pt180_name = 2131558671;
		public static final int cloudFragCloud_p70_name = 2131558670;
		public static final int cloudFragCloud_db30_name = 2131558669;
		public static final int cloudFragCloud_db20_name = 2131558668;
		public static final int cloudFragDevices_storage = 2131558686;
		public static final int cloudFragDevices_stopVideoUpload = 2131558685;
		public static final int cloudFragDevices_shared_devices = 2131558684;
		public static final int cloudFragDevices_select_device_s = 2131558683;
		public static final int cloudFragDevices_seeListService = 2131558682;
		public static final int cloudFragDevices_renew = 2131558681;
		public static final int cloudFragDevices_reminder = 2131558680;
		public static final int cloudFragDevices_recording = 2131558679;
		public static final int cloudFragDevices_online = 2131558678;
		public static final int cloudFragDevices_offline = 2131558677;
		public static final int cloudFragDevices_continue = 2131558676;
		public static final int cloudFragDevices_cancel = 2131558675;
		public static final int cloudFragHistory_alarm_sensor = 2131558689;
		public static final int cloudFragHistory_alarm_pressed = 2131558688;
		public static final int cloudFragHistory_allEvents = 2131558692;
		public static final int cloudFragHistory_album_select = 2131558691;
		public static final int cloudFragHistory_album_deselect = 2131558690;
		public static final int cloudFragHistory_bookmark_failure = 2131558694;
		public static final int cloudFragHistory_bookMarks = 2131558693;
		public static final int cloudFragHistory_delete = 2131558696;
		public static final int cloudFragPlayBack_commentSend = 2131558719;
		public static final int cloudFragplayback_sd_rquired = 2131558742;
		public static final int cloudFragPlayback_comments = 2131558723;
		public static final int cloudFragDevice_upgrade_now = 2131558674;
		public static final int cloudFragDevice_upgrade_later = 2131558673;
		public static final int cloudFragDevice_sel_device = 2131558672;
		public static final int cloudActivityOrder_terms_and_Conditions = 2131558628;
		public static final int cloudActivityOrder_terms_and_Conditions2 = 2131558629;
		public static final int cloudActivityOrder_user_other_card = 2131558631;
		public static final int cloudFragPlayback_alerts = 2131558720;
		public static final int cloudActyOrderDetail_paypal = 2131558640;
		public static final int cloudFragplayback_insert_sd = 2131558740;

		public static final int cloudActivityOrder_all_devices = 2131558595;
		public static final int cloudActivityOrder_automatic_renewal = 2131558597;
		public static final int cloudActivityOrder_automatic_renewal2 = 2131558598;
		public static final int cloudActivityOrder_basic_annually = 2131558600;
		public static final int cloudActivityOrder_cancelAutorenewal = 2131558601;
		public static final int cloudActivityOrder_electronic_receipt = 2131558609;
		public static final int cloudActivityOrder_faq = 2131558610;
		public static final int cloudActivityOrder_order = 2131558614;
		public static final int cloudActivityOrder_select = 2131558626;
		public static final int cloudActivityServiceTerms_Toast_worngEmailFormat = 2131558632;
		public static final int cloudActivityServiceTerms_accept = 2131558633;
		public static final int cloudActivityServiceTerms_agress_to = 2131558634;
		public static final int cloudFragDevices_yes = 2131558687;
		public static final int cloudFragHistory_cloud_plan = 2131558695;
		public static final int cloudFragHistory_free_no_bookmark = 2131558697;
		public static final int cloudFragHistory_free_plan_tips = 2131558698;
		public static final int cloudFragHistory_free_remove_bookmark = 2131558699;
		public static final int cloudFragHistory_no_bookmark = 2131558700;
		public static final int cloudFragHistory_no_event = 2131558701;
		public static final int cloudFragHistory_pre_remove_bookmark = 2131558702;
		public static final int cloudFragHistory_sd_record_tips = 2131558703;
		public static final int cloudFragPackage_N_days_of_cloud_storage = 2131558704;
		public static final int cloudFragPackage_N_hours_of_cloud_storage = 2131558705;
		public static final int cloudFragPackage_bookmarks_video_number = 2131558706;
		public static final int cloudFragPackage_features = 2131558707;
		public static final int cloudFragPackage_free = 2131558708;
		public static final int cloudFragPackage_instantAlerts = 2131558709;
		public static final int cloudFragPackage_most = 2131558710;
		public static final int cloudFragPackage_n_video_number = 2131558711;
		public static final int cloudFragPackage_purchase = 2131558712;
		public static final int cloudFragPackage_thirty_days_of_cloud_storage = 2131558713;
		public static final int cloudFragPackage_thirty_hours = 2131558714;
		public static final int cloudFragPackage_unCamera = 2131558715;
		public static final int cloudFragPackage_video_and_audio_streaming = 2131558716;
		public static final int cloudFragPackage_video_saving = 2131558717;
		public static final int cloudFragPackage_video_sharing = 2131558718;
		public static final int cloudFragPlayback_cancel = 2131558721;
		public static final int cloudFragPlayback_change_number = 2131558722;
		public static final int cloudFragPlayback_comments_hint = 2131558724;
		public static final int cloudFragPlayback_downloading_tips = 2131558725;
		public static final int cloudFragPlayback_not_now = 2131558726;
		public static final int cloudFragPlayback_share = 2131558727;
		public static final int cloudFragPlayback_share_video = 2131558728;
		public static final int cloudFragPlayback_video_share = 2131558729;
		public static final int cloudFragPurchasePremium_select_device = 2131558730;
		public static final int cloudFragPurchase_select_device = 2131558731;
		public static final int cloudFragTelephone_addNumber = 2131558733;
		public static final int cloudFragTelephone_emergencyMedicalServicees = 2131558734;
		public static final int cloudFragTelephone_family = 2131558735;
		public static final int cloudFragTelephone_fireDepartment = 2131558736;
		public static final int cloudFragTelephone_policeDepartement = 2131558737;
		public static final int cloudFragTelephone_save = 2131558738;
		public static final int cloudFragTelphoneNumber_no_number = 2131558739;
		public static final int cloudFragplayback_notifications_storage = 2131558741;
		public static final int cloudPackage_details = 2131558743;
		public static final int cloudPackage_plan = 2131558744;

}
	
	public static final class id {
		private id() { }
		
		public static final int PullToRefresh_lv = 2131230740;
		public static final int Recyclerview = 2131230742;
		public static final int RecyclerviewProductList = 2131230743;
		public static final int RelativeLayout01 = 2131230744;
		public static final int SwipeRefresh = 2131230753;
		public static final int ViewPagerPurchase = 2131230758;
		public static final int actionCenterTitle_rl = 2131230793;
		public static final int actionLeft_tv = 2131230794;
		public static final int actionRightLeftLeft_ibtn = 2131230795;
		public static final int actionRightLeft_ibtn = 2131230796;
		public static final int actionRightRight_ibtn = 2131230797;
		public static final int actionRightRight_tv = 2131230798;
		public static final int actionRight_rl = 2131230799;
		public static final int action_center2 = 2131230810;
		public static final int action_center_title_image = 2131230811;
		public static final int action_center_title_name = 2131230812;
		public static final int action_menuAndback = 2131230817;
		public static final int action_menuAndback_leftName = 2131230818;
		public static final int action_menu_conent_Left = 2131230820;
		public static final int action_menu_conent_right = 2131230821;
		public static final int action_right_image = 2131230828;
		public static final int action_right_left2_image = 2131230830;
		public static final int action_right_left3_image = 2131230831;
		public static final int action_right_left_image2 = 2131230832;
		public static final int action_right_right_image = 2131230833;
		public static final int action_right_right_text = 2131230834;
		public static final int action_title_background = 2131230839;
		public static final int actionBack_ibtn = 2131230792;
		public static final int actionTitleName_tv = 2131230800;
		public static final int cbTermsAndConditions = 2131231176;
		public static final int custom_dialog = 2131231340;
		public static final int devices_pb = 2131231624;
		public static final int etFamilyPhoneNumber = 2131231706;
		public static final int etFirePhoneNumber = 2131231707;
		public static final int etHospitalPhoneNumber = 2131231708;
		public static final int etPolicePhoneNumber = 2131231712;
		public static final int history_play_rl = 2131231849;
		public static final int ivShareVideoImage = 2131232202;
		public static final int ivTelephone = 2131232207;
		public static final int ip116_playback_speed_tv = 2131231989;
		
		public static final int llAutomaticRenewalStatus = 2131232278;
		public static final int llOrderProcessing = 2131232285;
		public static final int llFamilyNumber = 2131232280;
		public static final int llPliceNumber = 2131232289;
		public static final int llFireNumber = 2131232281;
		public static final int llDemandingNumber = 2131232279;
		
		public static final int llAllEvents = 2131232277;
		public static final int llNoEvent = 2131232284;
		public static final int llOrderUnfinshed = 2131232286;
		public static final int llPackageDetails = 2131232287;
		public static final int llPayOrder = 2131232288;
		public static final int llSuccess = 2131232291;
		
		public static final int noServer_ll = 2131232415;
		
		public static final int orderRecycler = 2131232465;
		public static final int sharedDevices_tv = 2131232871;
		public static final int tvAllEvents = 2131233167;
		public static final int tvAnnually = 2131233168;
		public static final int tvAnnuallyCost = 2131233169;
		public static final int tvAlarmVideoName = 2131233164;
		public static final int tvAlarmVideoTime = 2131233165;
		public static final int tvDeviceArray = 2131233181;
		public static final int tvDeviceNameItem = 2131233184;
		public static final int tvDialogContent = 2131233185;
		public static final int tvDueDateItem = 2131233189;
		public static final int tvFamilyPhoneNumber = 2131233191;
		public static final int tvFirePhoneNumber = 2131233193;
		public static final int tvMonthly = 2131233197;
		public static final int tvMonthlyCost = 2131233198;
		public static final int tvMonthlyInformation = 2131233199;
		public static final int tvNoEventText = 2131233204;
		
		public static final int tvOrderType = 2131233216;
		public static final int tvOrderTotal = 2131233215;
		public static final int tvOrderTime = 2131233214;
		public static final int tvOrderStatus = 2131233213;
		public static final int tvOrderPlayType = 2131233212;
		public static final int tvOrderPlayNumber = 2131233211;
		public static final int tvOrderPayMethod = 2131233210;
		public static final int tvOrderOfDevice = 2131233209;
		public static final int tvOrderNumber = 2131233208;
		public static final int tvOrderDevice = 2131233207;
		public static final int tvOrderAmount = 2131233206;
		public static final int tvPAnnuallyCost = 2131233217;
		public static final int tvPMonthlyCost = 2131233218;
		
		
		public static final int tvPTotal = 2131233219;
		public static final int tvPackageType = 2131233220;
		public static final int tvPackageType1 = 2131233221;
		public static final int tvPayMethod = 2131233222;
		public static final int tvPoliceDepartmentNumber = 2131233224;
		public static final int tvQuantity = 2131233230;
		public static final int tvQuarterly = 2131233231;
		public static final int tvQuarterlyCost = 2131233232;
		public static final int tvTotal = 2131233250;
		public static final int tvAutomaticRenewalStatus = 2131233170;
		
		public static final int alarm_type = 2131230894;
		public static final int btnCancel = 2131231100;
		public static final int btnNo = 2131231104;
		public static final int btnOk = 2131231106;
		public static final int btnPayNow = 2131231111;
		public static final int btnYes = 2131231116;
		public static final int cb_alarm_video_item = 2131231177;
		public static final int cbAutomaticRenewal = 2131231175;
		public static final int cloud_actionTitle_in = 2131231276;
		public static final int cloud_alarm_play = 2131231278;
		public static final int cloud_current_time = 2131231280;
		public static final int cloud_frame = 2131231284;
		public static final int cloud_msg_ed = 2131231291;
		public static final int cloud_msg_lv = 2131231292;
		public static final int cloud_msg_rlt = 2131231293;
		public static final int cloud_progress = 2131231297;
		public static final int cloud_seekbar = 2131231299;
		public static final int cloudmsg_icon_name_rl = 2131231306;
		public static final int tvDemandingTelephoneNumber = 2131233178;
		public static final int my_cloudmsg_icon_name_rl = 2131232391;
		public static final int cloud_msg_v0 = 2131231294;
		public static final int cloud_max_time = 2131231287;
		public static final int cloud_set_llt = 2131231301;
		public static final int cloud_del = 2131231281;
		public static final int cloud_down = 2131231282;
		public static final int cloud_snq = 2131231303;
		public static final int cloud_share = 2131231302;
		public static final int cloud_sc = 2131231298;
		public static final int dialog_ok = 2131231641;
		public static final int dialog_cancel = 2131231634;
		public static final int db20_PullToRefresh_lv = 2131231362;
		public static final int db20_date_rlt = 2131231405;
		public static final int db20_date_tv = 2131231407;
		public static final int db20_del_btn1 = 2131231409;
		public static final int db20_divider_v = 2131231410;
		public static final int db20_history_icon = 2131231423;
		public static final int db20_history_lv = 2131231424;
		public static final int db20_history_no_record = 2131231425;
		public static final int db20_history_rl = 2131231433;
		public static final int db20_history_search_time_iv = 2131231434;
		public static final int db20_history_search_time_rl = 2131231435;
		public static final int db20_history_search_time_tv = 2131231436;
		public static final int db20_time_text = 2131231501;
		public static final int db20_time_text1 = 2131231502;
		public static final int db20_title_rl = 2131231506;
		public static final int db20_title_tv = 2131231507;
		public static final int dialog_msg = 2131231638;
		
		public static final int view_bg = 2131233352;
		public static final int notification_llt = 2131232431;
		public static final int tvCloudUsageTime = 2131233175;
		public static final int tvPremiumCloudUsageTime = 2131233226;
		public static final int tvBasicCloudUsageTime = 2131233171;
		public static final int tvBookmarksNumber = 2131233173;
		public static final int tvPremiumBookmarksNumber = 2131233225;
		
		public static final int recording_sb = 2131232665;
		public static final int renew_btn = 2131232685;
		public static final int progressBar1 = 2131232596;
		public static final int notification_hine = 2131232430;
		
		public static final int freeDetail_tv = 2131231768;
		public static final int tips_rl = 2131233127;
		public static final int tips_tv = 2131233128;
		public static final int basic_rl = 2131231081;
		public static final int basicDetail_tv = 2131231079;
		public static final int premium_rl = 2131232581;
		public static final int premiumDetail_tv = 2131232579;
		public static final int basicPurchase_btn = 2131231080;
		public static final int premiumPurchase_btn = 2131232580;
		public static final int autorenewal_rl = 2131231025;
		public static final int autorenewalSwitchBtn = 2131231024;
		public static final int deviceHead_rl = 2131231599;
		public static final int tips01_tv = 2131233123;
		public static final int tips02_tv = 2131233124;
		public static final int tips03_tv = 2131233125;
		public static final int tips04_tv = 2131233126;
		public static final int deviceIcon_iv = 2131231600;
		public static final int deviceName_tv = 2131231602;
		public static final int deviceOnline_tv = 2131231603;
		public static final int devicesList_rv = 2131231623;
		public static final int sel_rt = 2131232818;
		public static final int ivPlus = 2131232197;
		public static final int RotateTextView1 = 2131230746;
		public static final int RotateTextView2 = 2131230747;
		public static final int ll_no_order = 2131232299;
		
		public static final int tvTextDevice = 2131233247;
		public static final int ivPayPal = 2131232195;
		public static final int ivWeiXin = 2131232210;
		public static final int rlOtherPay = 2131232718;
		public static final int rlPayPal = 2131232719;
		public static final int rlWeChatPay = 2131232727;
		public static final int rlProductListItem = 2131232721;
		
		public static final int ivOrderStatus = 2131232193;
		public static final int ivProductImg = 2131232198;
		public static final int tvProductName = 2131233228;
		
		public static final int rlDeviceInfo = 2131232713;
		public static final int ivDeviceImgItem = 2131232191;
		public static final int cloud_msg_count_tv = 2131231290;
		public static final int cloud_msg_count_rlt = 2131231289;
		public static final int rlOrderFinshed = 2131232717;
		public static final int cloud_history_play_sv = 2131231286;
		public static final int cloud_history_play_pb = 2131231285;
		public static final int cloud_calendar_viewpager = 2131231279;
		public static final int rlAnnually = 2131232712;
		public static final int roundProgressBar = 2131232773;
		public static final int rlMonthly = 2131232716;
		public static final int rlQuarterly = 2131232722;
		public static final int tvBookmarks = 2131233172;
		public static final int tvDetectionAlarm = 2131233179;
		public static final int tvDetectionDate = 2131233180;
		public static final int cloud_alarm_history_play_rlt = 2131231277;
		public static final int cloud_pic_imagv_pt180 = 2131231296;
		public static final int webview_frag = 2131233431;
		public static final int viewDetails_wv = 2131233338;
		
		public static final int purchaseTitle_tv = 2131232628;
		
		public static final int ip116s_playback_play_down_imgv = 2131232073;
		public static final int ip116s_playback_play_imgb = 2131232074;
		public static final int ip116s_playback_rec_imgv = 2131232075;

		public static final int Decline_tv = 2131230725;
		public static final int OrderRecycler = 2131230738;
		public static final int accept_tv = 2131230769;
		public static final int back_ibtn = 2131231074;
		public static final int btnCallCustomerService = 2131231099;
		public static final int btnContinue = 2131231101;
		public static final int btnDeviceDetailUpgrade = 2131231102;
		public static final int btnFAQ = 2131231103;
		public static final int btnNotNow = 2131231105;
		public static final int btnOrderDelete = 2131231107;
		public static final int btnOrderPay = 2131231108;
		public static final int btnPayFailedCancel = 2131231109;
		public static final int btnPayFailedOk = 2131231110;
		public static final int btnPurchase = 2131231112;
		public static final int btnShare = 2131231114;
		public static final int btnSuccessClose = 2131231115;
		public static final int cloes_btn = 2131231262;
		public static final int cloudPlanBasicMonthTips1_tv = 2131231263;
		public static final int cloudPlanBasicMonthTips2_tv = 2131231264;
		public static final int cloudPlanBasicMonth_ll = 2131231265;
		public static final int cloudPlanBasicYearTips1_tv = 2131231266;
		public static final int cloudPlanBasicYearTips2_tv = 2131231267;
		public static final int cloudPlanBasicYear_ll = 2131231268;
		public static final int cloudPlanPremimumYear_ll = 2131231269;
		public static final int cloudPlanPremiumMonthTips1_tv = 2131231270;
		public static final int cloudPlanPremiumMonthTips2_tv = 2131231271;
		public static final int cloudPlanPremiumMonth_ll = 2131231272;
		public static final int cloudPlanPremiumYearTips1_tv = 2131231273;
		public static final int cloudPlanPremiumYearTips2_tv = 2131231274;
		public static final int cloud_feedback_picture = 2131231283;
		public static final int cloud_msg = 2131231288;
		public static final int cloud_pic_imagv = 2131231295;
		public static final int cloud_video_buttom = 2131231305;
		public static final int ctrVideo_ll = 2131231330;
		public static final int db20_cloes_btn = 2131231403;
		public static final int db20_his_play_buffer_iv = 2131231422;
		public static final int db20_history_photo = 2131231428;
		public static final int db20_history_play_above_v = 2131231429;
		public static final int db20_history_play_below_v = 2131231430;
		public static final int db20_history_play_pb = 2131231431;
		public static final int db20_history_play_sv = 2131231432;
		public static final int db20_line = 2131231438;
		public static final int db20_progressBar = 2131231472;
		public static final int db20_seekbar = 2131231484;
		public static final int db20_seekbar_cross = 2131231486;
		public static final int db20_share_btn = 2131231488;
		public static final int db20_shareanddel = 2131231489;
		public static final int db20_video_relative_buttom = 2131231513;
		public static final int db20_video_relative_buttom_cross = 2131231514;
		public static final int db20_video_start = 2131231515;
		public static final int db20_video_start_cross = 2131231516;
		public static final int db20_video_txt_current_time = 2131231517;
		public static final int db20_video_txt_current_time_cross = 2131231518;
		public static final int db20_video_txt_max_time = 2131231519;
		public static final int db20_video_txt_max_time_cross = 2131231520;
		public static final int db20_warning_prompt_rl = 2131231526;
		public static final int dialogBack_ll = 2131231627;
		public static final int dialogContent_tv = 2131231629;
		public static final int dialogOk_btn = 2131231630;
		public static final int dialogTitle_tv = 2131231631;
		public static final int haveSD = 2131231825;
		public static final int ib_delete_alarm_video = 2131231895;
		public static final int ip116_PullToRefresh_lv = 2131231957;
		public static final int ip116_full_play_edit_rl = 2131231971;
		public static final int ip116_item_rlt = 2131231974;
		public static final int ip116_title_rl = 2131232000;
		public static final int ip116_title_tv = 2131232001;
		public static final int ip116s_playback_buffer_pbar = 2131232065;
		public static final int ip116s_playback_ctrl_down_llt = 2131232067;
		public static final int ip116s_playback_fullview_rlt = 2131232068;
		public static final int ip116s_playback_gl = 2131232069;
		public static final int ip116s_playback_logo_rlt = 2131232071;
		public static final int ip116s_playback_playCross_imgv = 2131232072;
		public static final int ip116s_playback_rec_rlt = 2131232076;
		public static final int ip116s_playback_recordCross_imgv = 2131232077;
		public static final int ip116s_playback_record_down_imgv = 2131232078;
		public static final int ip116s_playback_rectiming_tv = 2131232079;
		public static final int ip116s_playback_scale_rlt = 2131232080;
		public static final int ip116s_playback_scale_tv = 2131232081;
		public static final int ip116s_playback_seekBarHor_twh_c = 2131232082;
		public static final int ip116s_playback_seekHor_llt = 2131232083;
		public static final int ip116s_playback_seekHor_llt1 = 2131232084;
		public static final int ip116s_playback_seekbar_down_twh_c = 2131232085;
		public static final int ip116s_playback_shootback_v = 2131232086;
		public static final int ip116s_playback_snapshotCross_imgv = 2131232087;
		public static final int ip116s_playback_snapshot_down_imgv = 2131232088;
		public static final int ip116s_playback_speedCross_imgv = 2131232089;
		public static final int ip116s_playback_speed_down_imgv = 2131232090;
		public static final int ip116s_playback_timeHor_tv = 2131232092;
		public static final int ip116s_playback_time_down_tv = 2131232093;
		public static final int ivArr = 2131232182;
		public static final int ivArr2 = 2131232183;
		public static final int ivCard = 2131232184;
		public static final int ivCheckedState = 2131232185;
		public static final int ivCloudVideoThumbnail = 2131232187;
		public static final int ivComments = 2131232188;
		public static final int ivContacts = 2131232189;
		public static final int ivMarksStatus = 2131232192;
		public static final int ivOtherPayIcon = 2131232194;
		public static final int ivPayPalIcon = 2131232196;
		public static final int ivReduce = 2131232199;
		public static final int ivSCDeviceImg = 2131232200;
		public static final int ivSCarr = 2131232201;
		public static final int ivSelnevikEnlarge = 2131232203;
		public static final int ivSelnevikNarrow = 2131232204;
		public static final int ivSelnevikRefresh = 2131232205;
		public static final int ivUpdateHub = 2131232208;
		public static final int ivWeChatPayIcon = 2131232209;
		public static final int ll_checkbox_item = 2131232298;
		public static final int main_ll = 2131232353;
		public static final int menuAndback_iv = 2131232359;
		public static final int menuTitle_tv = 2131232360;
		public static final int my_head_imgv = 2131232392;
		public static final int my_msg_rlt = 2131232394;
		public static final int my_msg_tv = 2131232395;
		public static final int noRecords = 2131232412;
		public static final int noSD = 2131232413;
		public static final int noServer2_tv = 2131232414;
		public static final int noServer_tv = 2131232416;
		public static final int notification_show = 2131232434;
		public static final int oauth_wv = 2131232446;
		public static final int other_head_imgv = 2131232476;
		public static final int others_msg_rlt = 2131232477;
		public static final int others_msg_tv = 2131232478;
		public static final int p116s_playback_seek_rlt = 2131232490;
		public static final int p70_cloudhistory = 2131232491;
		public static final int package_vp = 2131232492;
		public static final int planHead_rl = 2131232570;
		public static final int planPackageDate_tv = 2131232571;
		public static final int planPackage_rl = 2131232572;
		public static final int progressBar = 2131232595;
		public static final int pushmsg_name = 2131232634;
		public static final int pushmsg_time = 2131232635;
		public static final int rlAlarmVideoInfo = 2131232711;
		public static final int rlSelectPayMethod = 2131232723;
		public static final int rlSelectRecript = 2131232724;
		public static final int sc_history_search_time_iv = 2131232776;
		public static final int sc_history_search_time_rl = 2131232777;
		public static final int sc_history_search_time_tv = 2131232778;
		public static final int search = 2131232791;
		public static final int send_btn = 2131232828;
		public static final int speed_cross_tv = 2131232922;
		public static final int subscription_btn = 2131232992;
		public static final int textView1 = 2131233033;
		public static final int title_conent1 = 2131233140;
		public static final int title_rl = 2131233148;
		public static final int tvDialogTitle = 2131233187;
		public static final int tvFamily = 2131233190;
		public static final int tvMonthlys = 2131233200;
		public static final int tvPaymentHint = 2131233223;
		public static final int tvProductPrice = 2131233229;
		public static final int tvSCDeviceName = 2131233234;
		public static final int tvSCSlogan = 2131233237;
		public static final int tvSCUserType = 2131233238;
		public static final int tvSelectDeviceTextName = 2131233239;
		public static final int tvSuccessAmount = 2131233242;
		public static final int tvSuccessDevice = 2131233243;
		public static final int tvSuccessOrder_number = 2131233244;
		public static final int tvSuccessPaymentTime = 2131233245;
		public static final int tvSuccessSubscription = 2131233246;
		public static final int tvTitle_tv = 2131233249;
		public static final int tv_content = 2131233255;
		public static final int tv_msg_time = 2131233267;
		public static final int user_login_name = 2131233302;
		public static final int videosCheckbox = 2131233326;
		public static final int viewAllEvents = 2131233336;
		public static final int viewBookmarks = 2131233337;
		public static final int w120_alarm_popwind_llt = 2131233367;
		public static final int w120_alarm_rlt = 2131233368;
		public static final int w120_cal_day_tv = 2131233375;
		public static final int w120_cal_grid_mask_imgv = 2131233376;
		public static final int w120_cal_grid_pic_imgv = 2131233377;
		public static final int w120_cal_grid_rlt = 2131233378;
		public static final int w120_calendar_llt = 2131233379;
		public static final int w120_date_title = 2131233383;
		public static final int w120_month_tv = 2131233391;
		public static final int w120_next_month_imgv = 2131233394;
		public static final int w120_popwind_c_btn = 2131233396;
		public static final int w120_popwind_ok_btn = 2131233397;
		public static final int w120_pre_month_imgv = 2131233398;
		public static final int w120_pre_next_rlt = 2131233399;
		public static final int w120_year_tv = 2131233417;
		public static final int warning_prompt_rl = 2131233421;
		public static final int wifi_background = 2131233448;
		public static final int wifi_other_dialog_CANCEL_1 = 2131233456;
		public static final int yesServer_ll = 2131233487;
	
	}
	
	public static final class layout {
		private layout() { }
		
		public static final int activity_cloud = 2131361819;
		public static final int cloud_activity_complete_order = 2131361870;
		public static final int cloud_activity_main = 2131361871;
		public static final int cloud_activity_purchase = 2131361872;
	
		public static final int cloud_alarm_set_popwind = 2131361878;
		public static final int cloud_frag_devices_adpter_item = 2131361881;
		public static final int cloud_frag_history = 2131361882;
		public static final int cloud_frag_history_adaper_item = 2131361883;
		public static final int cloud_frag_myorder_automatic = 2131361885;
		public static final int cloud_frag_order_list_item = 2131361887;
		public static final int cloud_frag_plan_subscrition = 2131361892;
		public static final int cloud_frag_playback_commit_adapter_item = 2131361894;
		public static final int cloud_frag_purchase_basic = 2131361895;
		public static final int cloud_frag_purchase_premium = 2131361896;
		public static final int cloud_action_bartitle = 2131361869;

		public static final int selnevik_pushmsg_dialog = 2131362225;
		
		public static final int selnevik_action_bartitle = 2131362152;
		public static final int cloud_activiy_commplete_order_dialog = 2131361876;
		public static final int cloud_activiy_commplete_order_failed_dialog = 2131361877;
		public static final int cloud_dialog_bookmark = 2131361879;
		public static final int cloud_frag_devices = 2131361880;
		public static final int cloud_frag_myorder_detail = 2131361886;
		public static final int cloud_frag_package = 2131361888;
		public static final int cloud_frag_package_basic = 2131361889;
		public static final int cloud_frag_package_free = 2131361890;
		public static final int cloud_frag_package_premium = 2131361891;
		public static final int cloud_activity_serviceterms = 2131361873;
		public static final int cloud_activity_view_details = 2131361875;
		public static final int cloud_frag_playback = 2131361893;
		
		public static final int w120_calendar_grid_item = 2131362257;
		public static final int cloud_activity_serviceterms_dialog = 2131361874;
		public static final int sc_cloud_order_fragment = 2131362119;
		public static final int sc_my_order_fragment = 2131362135;
		public static final int sc_product_list_fragment = 2131362138;
		public static final int sc_product_list_item = 2131362139;
		public static final int sc_cloud_device_detail_fragment  = 2131362117;
		public static final int sc_allevents_bookmarks_fragment = 2131362114;
		public static final int sc_purchase_basic_dialog = 2131362140;
		public static final int sc_purchase_basic_dialog_listview_item = 2131362141;
		public static final int sc_downlaod_video_success_dialog = 2131362127;

		public static final int purchase_basic_dialog_listview_item = 2131362110;
		public static final int cloud_frag_my_order = 2131361884;
		public static final int sc_history_play = 2131362132;
		public static final int sc_purchase_premium_dialog_listview_item = 2131362144;
		public static final int sc_contact_us_fragment = 2131362125;
		public static final int sc_feed_back_fragment = 2131362129;
		public static final int sc_cloud_pay_method_fragment = 2131362124;

		public static final int sc_adapter_item_history = 2131362112;
		public static final int sc_frag_history = 2131362130;
		public static final int sc_frag_playback_cloud = 2131362131;
		public static final int sc_cloud_dialog_uploading = 2131362118;

		public static final int sc_download_video_dialog = 2131362128;

		public static final int sc_my_order_detail_fragment = 2131362134;
		public static final int sc_telephone_number_dialog = 2131362146;
		public static final int sc_telephone_number_fragment = 2131362147;
		public static final int wdb80_dialog_alarm = 2131362326;
		
	}
	
	public static final class drawable {
		private drawable() { }
		
		public static final int selnevik_checkbox_icon_off = 2131166817;
		public static final int selnevik_checkbox_icon_on = 2131166818;
		public static final int ic_cloud_spot_gray = 2131165782;
		public static final int cloud_ic_bt_blue = 2131165365;
		public static final int cloud_ic_bt_blue_press = 2131165368;
		public static final int cloud_ic_bt_blue_selector = 2131165371;
		
		public static final int ic_cloud_spot_white = 2131165783;
		public static final int seekbar_thumb = 2131166751;
		public static final int cloud_ic_bt_blue_selector_left = 2131165372;
		
		public static final int shape_progressbar_bg = 2131166763;
		public static final int shape_progressbar_progress = 2131166764;
		
		public static final int ic_cloud_switch_button_shape = 2131165784;
		
		public static final int sc_btn_wifi_blue = 2131166680;
		public static final int ic_new_home_db30 = 2131165796;

		public static final int ic_cloud_back = 2131165771;
		public static final int ic_cloud_premium = 2131165778;
		public static final int ip116_album_prograss_icon_play = 2131165937;
		
		public static final int ic_cloud_basic = 2131165772;
		public static final int ic_cloud_free = 2131165773;
		
		public static final int ic_cloud_prompt = 2131165779;
		
		public static final int selnevik_complete_gray = 2131166831;
		public static final int setup_wireless_page_focus = 2131166759;
		
		public static final int ic_new_home_db20 = 2131165795;
		
		public static final int cloud_ic_bt_blue_selector_right = 2131165373;
		public static final int ic_login_alpha_shape = 2131165788;
		public static final int ic_cloud_no_server = 2131165774;
		
		public static final int db20_select02 = 2131165569;
		public static final int ip116_icon_rec = 2131166033;
		public static final int ic_cloud_seekbar = 2131165780;
		public static final int pt180_ic_24hour_play = 2131166498;
		public static final int sc_ic_replay_search = 2131166714;
		
		public static final int selnevik_cloud_pay_now_button_clickable_shape = 2131166823;

		public static final int db20_blue_checkbox_style = 2131165420;
		public static final int sc_purchase_frame_checked = 2131166724;
		public static final int sc_purchase_frame_unchecked = 2131166725;
		public static final int sc_rectangle3 = 2131166726;
		public static final int sc_sc_paypal = 2131166732;
		public static final int selnevik_complete_blue = 2131166830;
		public static final int selnevik_selected = 2131166961;
		
		public static final int sc_ic_record_time_up = 2131166713;
		public static final int sc_enlarge = 2131166710;
		public static final int sc_refresh = 2131166729;
		
		public static final int selnevik_ = 2131166771;
		public static final int sc_del_video_left_rounded_corners_shape = 2131166706;
		public static final int ip116_ic_notificon_pic = 2131165996;
		public static final int sc_del_video_right_rounded_corners_shape = 2131166707;
		public static final int selnevik_ic_content = 2131166873;
		public static final int pt180_btn_share_white_selector = 2131166479;
		public static final int pt180_btn_share_white = 2131166477;
		public static final int sc_right_down_rounded_corners_shape = 2131166730;
	
		public static final int pt180_btn_share_yellow_selector = 2131166482;
		
		public static final int sc_selnevik_calendar = 2131166738;
		
		public static final int selnevik_ic_seekbar = 2131166914;
		
		public static final int selnevik_cloud_switch_button_drawable = 2131166827;
		
		public static final int sc_information = 2131166715;
		
		public static final int ip116_btn_snap_default = 2131165955;
		public static final int selnevik_ic_record_time = 2131166912;
		
		public static final int sc__delete = 2131166676;
		
		public static final int sc_medicine = 2131166719;
		public static final int pt180_ic_replay_close = 2131166557;
		
		public static final int selnevik_ic_arrow  = 2131166869;
		
		public static final int sc_share03 = 2131166735;
		public static final int sc_selnevik_collect01 = 2131166742;
		public static final int sc_selnevik_collect02 = 2131166743;
		public static final int sc_selected = 2131166734;
		public static final int sc_complete_gray = 2131166704;
		public static final int sc_reduce01 = 2131166727;
		public static final int sc_reduce02 = 2131166728;
		public static final int selnevik_reduce02 = 2131166956;
		
		public static final int selnevik_collect01 = 2131166828;
		public static final int selnevik_collect02 = 2131166829;

		public static final int db20_select04 = 2131165571;

		public static final int ip116_btn_video_nor = 2131165960;

		public static final int selnevik_edit = 2131166837;
		public static final int selnevik_share03 = 2131166965;
		public static final int selnevik_seekbar_bg = 2131166960;

		public static final int selnevik_ic_arr = 2131166868;
		public static final int sc_cloud_share_sel = 2131166695;

		public static final int sc_cloud_share = 2131166693;
		public static final int sc_cloud_shouc = 2131166696;
		public static final int sc_cloud_shouc_sel = 2131166698;
		public static final int sc_cloud_load_sel = 2131166688;

		public static final int sc_cloud_del = 2131166683;
		public static final int sc_cloud_del_sel = 2131166685;
		public static final int sc_cloud_sq = 2131166699;
		public static final int sc_cloud_sq_press = 2131166700;
		public static final int sc_cloud_sq_sel = 2131166701;
	
		public static final int sc_download_video_button_shape = 2131166708;
		public static final int sc_download_video_progress_drawable = 2131166709;

		public static final int cloud_ic_bt_blue_right = 2131165369;
		
		public static final int cloud_ic_bt_blue_right_press = 2131165370;
		public static final int cloud_ic_bt_gray_left = 2131165375;
		public static final int cloud_ic_bt_gray_left_press = 2131165376;
	
		public static final int cloud_ic_bt_blue_left = 2131165366;
		public static final int cloud_ic_bt_blue_left_press = 2131165367;

		public static final int cio_card_io_logo = 2131165357;
		public static final int cio_ic_amex = 2131165358;
		public static final int cio_ic_discover = 2131165359;
		public static final int cio_ic_jcb = 2131165360;
		public static final int cio_ic_mastercard = 2131165361;
		public static final int cio_ic_paypal_monogram = 2131165362;
		public static final int cio_ic_visa = 2131165363;
		public static final int cio_paypal_logo = 2131165364;
		public static final int cloud_ic_bt_grag_down_left_right = 2131165374;
		public static final int cloud_ic_bt_gray_selector_left = 2131165377;
		public static final int cloud_plan_alpha_shape = 2131165379;
		public static final int cloud_plan_click_blue_shape = 2131165380;
		public static final int cloud_wdb80_plan_continue_blue_selector = 2131165381;
		public static final int db20_ap_green = 2131165413;
		public static final int db20_bt_right_blue = 2131165430;
		public static final int db20_bt_right_blue_press = 2131165431;
		public static final int db20_bt_right_blue_selector = 2131165432;
		public static final int db20_bt_right_gray = 2131165433;
		public static final int db20_bt_right_gray_press = 2131165434;
		public static final int db20_bt_right_gray_selector = 2131165435;
		public static final int db20_bt_right_left_blue = 2131165436;
		public static final int db20_bt_right_left_blue_press = 2131165437;
		public static final int db20_bt_right_left_blue_selector = 2131165438;
		public static final int db20_loading = 2131165529;
		public static final int db20_select01 = 2131165568;
		public static final int db20_select03 = 2131165570;
		public static final int db20_select05 = 2131165572;
		public static final int de20_history_lightgraydelete = 2131165620;
		public static final int de20_history_lightgreyshare = 2131165621;
		public static final int de20_history_selectdelete = 2131165627;
		public static final int de20_live_de20 = 2131165637;
		public static final int empty_photo = 2131165684;
		public static final int ic_cloud_arr = 2131165770;
		public static final int ic_cloud_novideo = 2131165775;
		public static final int ic_cloud_p70 = 2131165776;
		public static final int ic_cloud_package_label = 2131165777;
		public static final int ic_cloud_shield = 2131165781;
		public static final int ic_login_back = 2131165789;
		public static final int ic_login_btn_white_selector = 2131165790;
		public static final int ic_login_white_shape = 2131165794;
		public static final int ic_new_home_pt180 = 2131165797;
		public static final int ic_wdb80_configurated_ap_mode03 = 2131165821;
		public static final int ic_wdb80_plan_continue_bt_blue = 2131165879;
		public static final int ip116_btn_play_nor = 2131165947;
		public static final int ip116s_ic_replay_close = 2131166139;
		public static final int ip116s_ic_replay_seekpointer = 2131166140;
		public static final int ip116s_ic_speed_nor = 2131166142;
		public static final int ip116s_ic_speed_pre = 2131166143;
		public static final int progress_medium_white = 2131166474;
		public static final int pt180_btn_share_white_press = 2131166478;
		public static final int pt180_btn_share_yellow = 2131166480;
		public static final int pt180_btn_share_yellow_press = 2131166481;
		public static final int pt180_ic_notificon_pic = 2131166552;
		public static final int pt180_share_white = 2131166614;
		public static final int pt180h_cloud_del = 2131166625;
		public static final int pt180h_cloud_del_press = 2131166626;
		public static final int pt180h_cloud_del_sel = 2131166627;
		public static final int purchase_frame_checked = 2131166659;
		public static final int purchase_frame_unchecked = 2131166660;
		public static final int sc_alarm_count = 2131166677;
		public static final int sc_alarm_video_play_shape = 2131166678;
		public static final int sc_bt_blue = 2131166679;
		public static final int sc_card = 2131166681;
		public static final int sc_cloud_day_bg = 2131166682;
		public static final int sc_cloud_del_press = 2131166684;
		public static final int sc_cloud_load = 2131166686;
		public static final int sc_cloud_load_press = 2131166687;
		public static final int sc_cloud_msg_bg = 2131166689;
		public static final int sc_cloud_order_checkbox = 2131166690;
		public static final int sc_cloud_other_button_shape = 2131166691;
		public static final int sc_cloud_pay_now_button_clickable_shape = 2131166692;
		public static final int sc_cloud_share_press = 2131166694;
		public static final int sc_cloud_shouc_press = 2131166697;
		public static final int sc_cloud_switch_button_drawable = 2131166702;
		public static final int sc_cloud_time_bg = 2131166703;
		public static final int sc_define_style = 2131166705;
		public static final int sc_family = 2131166711;
		public static final int sc_fire = 2131166712;
		public static final int sc_information2 = 2131166716;
		public static final int sc_left_down_rounded_corners_shape = 2131166717;
		public static final int sc_mail = 2131166718;
		public static final int sc_narrow = 2131166720;
		public static final int sc_order_list_item_shape = 2131166721;
		public static final int sc_order_list_item_shape2 = 2131166722;
		public static final int sc_plus = 2131166723;
		public static final int sc_rounded_corners_shape = 2131166731;
		public static final int sc_seekbar_define_style = 2131166733;
		public static final int sc_selnevik_add02 = 2131166736;
		public static final int sc_selnevik_alert = 2131166737;
		public static final int sc_selnevik_close_gray = 2131166739;
		public static final int sc_selnevik_close_line = 2131166740;
		public static final int sc_selnevik_cloud_play = 2131166741;
		public static final int sc_telephone = 2131166744;
		public static final int sc_weixin = 2131166745;
		public static final int selnevik_close_line = 2131166820;
		public static final int selnevik_cloud_order_checkbox = 2131166821;
		public static final int selnevik_cloud_other_button_shape = 2131166822;
		public static final int selnevik_db20_icon = 2131166832;
		public static final int selnevik_delete = 2131166833;
		public static final int selnevik_empty_state = 2131166839;
		public static final int selnevik_headicon = 2131166850;
		public static final int selnevik_ic_back = 2131166870;
		public static final int selnevik_k1_icon = 2131166923;
		public static final int selnevik_pt180_icon = 2131166954;
		public static final int selnevik_reduce01 = 2131166955;
		public static final int w120_bt_blue_right = 2131167154;
		public static final int w120_bt_blue_right_press = 2131167155;
		public static final int w120_bt_blue_selector_right = 2131167158;
		public static final int w120_bt_gray_left = 2131167161;
		public static final int w120_bt_gray_left_press = 2131167162;
		public static final int w120_bt_gray_selector_left = 2131167165;

	}
	
	public static final class array {
		private array() { }


		public static final int list_week_c = 2130837515;
		public static final int list_month = 2130837513;
	}
}
