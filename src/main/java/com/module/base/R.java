package com.module.base;

public final class R {
    private R() {
    }

    public static final class array {
        private array() {
        }

        public static final int h_id_list = 2130837507;
        public static final int itemevent_list = 2130837508;
        public static final int itemnamecode_list = 2130837509;
        public static final int rf_type_id_list = 2130837516;
        public static final int sensor_id_list = 2130837517;
        public static final int sensor_list = 2130837518;
        public static final int where = 2130837519;
        public static final int zwave_type_id_list = 2130837523;
    }

    public static final class color {
        private color() {
        }

        public static final int black = 2131034194;
        public static final int color_2C2C33 = 2131034226;
        public static final int color_FFFFFFFF = 2131034294;
        public static final int color_a0000000 = 2131034295;
        public static final int db20_button_blue = 2131034323;
        public static final int db20_button_blue_light = 2131034324;
        public static final int default_ev_password_color = 2131034353;
        public static final int green = 2131034384;
        public static final int k1_set_text = 2131034452;
        public static final int k1_set_text1 = 2131034453;
        public static final int smnaos_dialog_background = 2131034581;
        public static final int white = 2131034664;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int cloud_ic_login_progress_rotate = 2131165378;
        public static final int content = 2131165403;
        public static final int db20_button_blue = 2131165441;
        public static final int db20_button_blue_press = 2131165442;
        public static final int db20_button_blue_selector = 2131165443;
        public static final int db20_loading = 2131165529;
        public static final int ic_login_loading = 2131165791;
        public static final int icon = 2131165896;
        public static final int k1_accesory_zwave_bundled_alarm = 2131166236;
        public static final int k1_accesory_zwave_central_controller = 2131166237;
        public static final int k1_accesory_zwave_co2_alarm = 2131166238;
        public static final int k1_accesory_zwave_co_alarm = 2131166239;
        public static final int k1_accesory_zwave_dimmer = 2131166240;
        public static final int k1_accesory_zwave_door_lock = 2131166241;
        public static final int k1_accesory_zwave_door_windows_alarm = 2131166242;
        public static final int k1_accesory_zwave_energy_meter = 2131166243;
        public static final int k1_accesory_zwave_gas_alarm = 2131166244;
        public static final int k1_accesory_zwave_home_security = 2131166245;
        public static final int k1_accesory_zwave_light_dimmer = 2131166246;
        public static final int k1_accesory_zwave_multilevel_sensor = 2131166247;
        public static final int k1_accesory_zwave_plug = 2131166248;
        public static final int k1_accesory_zwave_power_strip = 2131166249;
        public static final int k1_accesory_zwave_relay = 2131166250;
        public static final int k1_accesory_zwave_siren = 2131166251;
        public static final int k1_accesory_zwave_smoke_alarm = 2131166252;
        public static final int k1_accesory_zwave_thermostat = 2131166253;
        public static final int k1_accesory_zwave_unknown_controller = 2131166254;
        public static final int k1_accesory_zwave_unknown_sensor = 2131166255;
        public static final int k1_accesory_zwave_valve = 2131166256;
        public static final int k1_accesory_zwave_water_alarm = 2131166257;
        public static final int k1_h_light_off = 2131166292;
        public static final int k1_h_light_off_press = 2131166293;
        public static final int k1_h_light_on = 2131166294;
        public static final int k1_h_light_on_press = 2131166295;
        public static final int k1_h_light_up_off = 2131166296;
        public static final int k1_h_light_up_on = 2131166297;
        public static final int k1_h_lock_off = 2131166298;
        public static final int k1_h_lock_off_press = 2131166299;
        public static final int k1_h_lock_on = 2131166300;
        public static final int k1_h_lock_on_press = 2131166301;
        public static final int k1_h_lock_up_off = 2131166302;
        public static final int k1_h_lock_up_on = 2131166303;
        public static final int k1_h_socket_off = 2131166306;
        public static final int k1_h_socket_off_press = 2131166307;
        public static final int k1_h_socket_on = 2131166308;
        public static final int k1_h_socket_on_press = 2131166309;
        public static final int k1_h_socket_up_off = 2131166310;
        public static final int k1_h_socket_up_on = 2131166311;
        public static final int k1_h_thermostat_off = 2131166313;
        public static final int k1_h_thermostat_off_press = 2131166314;
        public static final int k1_h_thermostat_on = 2131166315;
        public static final int k1_h_thermostat_on_press = 2131166316;
        public static final int k1_h_thermostat_up_off = 2131166317;
        public static final int k1_h_thermostat_up_on = 2131166318;
        public static final int k1_h_tipbg = 2131166319;
        public static final int k1_h_topbg = 2131166320;
        public static final int k1_h_wifi = 2131166321;
        public static final int k1_h_zwavelogo = 2131166322;
        public static final int k1_rf_doorsensor_icon = 2131166338;
        public static final int k1_rf_glass_break_detector_icon = 2131166339;
        public static final int k1_rf_ir_beam_icon = 2131166340;
        public static final int k1_rf_keypad_icon = 2131166341;
        public static final int k1_rf_motionsensor_icon = 2131166342;
        public static final int k1_rf_outdoor_siren_icon = 2131166343;
        public static final int k1_rf_outdoorkeypad_icon = 2131166344;
        public static final int k1_rf_partsreader_icon = 2131166345;
        public static final int k1_rf_siren_icon = 2131166346;
        public static final int k1_rf_smokealarm_icon = 2131166347;
        public static final int k1_rf_temphumidity_icon = 2131166348;
        public static final int k1_rf_water_icon = 2131166349;
        public static final int progress_medium_white = 2131166474;
        public static final int pt180_share_white = 2131166614;
        public static final int selnevik_add_camera_selector = 2131166788;
        public static final int uploading = 2131167018;
        public static final int wdb80_dialog_apmode_btn_white = 2131167266;
        public static final int wdb80_dialog_apmode_novoice_btn_white_selector = 2131167267;
    }

    public static final class id {
        private id() {
        }

        public static final int custom_dialog = 2131231340;
        public static final int custom_dialog_ok = 2131231344;
        public static final int dialogOk_btn = 2131231630;
        public static final int dialog_msg = 2131231638;
        public static final int dialog_title = 2131231643;
        public static final int login_wifi_others = 2131232334;
        public static final int progressBar1 = 2131232596;
        public static final int pushmsg_name = 2131232634;
        public static final int pushmsg_time = 2131232635;
        public static final int remind_Title = 2131232679;
        public static final int remind_dialog = 2131233492;
        public static final int remind_msg = 2131232680;
        public static final int remind_text = 2131232681;
        public static final int statusbarutil_fake_status_bar_view = 2131232941;
        public static final int statusbarutil_translucent_view = 2131232942;
        public static final int user_login_name = 2131233302;
        public static final int view_2 = 2131233349;
        public static final int view_3 = 2131233350;
        public static final int wifi_background = 2131233448;
        public static final int wifi_other_dialog_CANCEL_1 = 2131233456;
    }

    public static final class layout {
        private layout() {
        }

        public static final int selnevik_cloud_dialog_uploading = 2131362170;
        public static final int selnevik_dialog_uploading = 2131362181;
        public static final int selnevik_dialog_warning = 2131362182;
        public static final int selnevik_pushmsg_dialog = 2131362225;
        public static final int selnevik_time_out_dialog = 2131362232;
        public static final int wdb80_dialog_alarm = 2131362326;
    }

    public static final class raw {
        private raw() {
        }

        public static final int alexa_skill_control = 2131492864;
        public static final int alexa_skills_enable = 2131492865;
        public static final int beep = 2131492866;
        public static final int bleep = 2131492867;
        public static final int camera = 2131492868;
        public static final int chimetone01 = 2131492869;
        public static final int chimetone02 = 2131492870;
        public static final int chimetone03 = 2131492871;
        public static final int chimetone04 = 2131492872;
        public static final int chimetone05 = 2131492873;
        public static final int classic = 2131492874;
        public static final int doorbell1 = 2131492875;
        public static final int doorbell2 = 2131492876;
        public static final int doorbell3 = 2131492877;
        public static final int doorbell4 = 2131492878;
        public static final int doorbell5 = 2131492879;
        public static final int female = 2131492880;
        public static final int flow = 2131492881;
        public static final int male = 2131492882;
        public static final int ringtone = 2131492883;
        public static final int ringtone1 = 2131492884;
        public static final int server = 2131492885;
        public static final int selnevik_dev_add = 2131492886;
        public static final int selnevik_install_video = 2131492887;
        public static final int selnevik_welcome = 2131492890;
        public static final int sound1 = 2131492891;
        public static final int sound2 = 2131492892;
        public static final int sound3 = 2131492893;
        public static final int test = 2131492894;
        public static final int warningalarm = 2131492895;
        public static final int woof = 2131492896;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131558453;
        public static final int aw1_h_arm_auto = 2131558460;
        public static final int aw1_h_disarm_auto = 2131558461;
        public static final int aw1_h_home_auto = 2131558462;
        public static final int baseToast_accountNotRegistered = 2131558554;
        public static final int baseToast_badrequest = 2131558555;
        public static final int baseToast_enterPwd = 2131558556;
        public static final int baseToast_enterPwdAgain = 2131558557;
        public static final int baseToast_enterTheCode = 2131558558;
        public static final int baseToast_enterUserName = 2131558559;
        public static final int baseToast_invalidEmailAddress = 2131558560;
        public static final int baseToast_pleaseEnterEmailPwd = 2131558561;
        public static final int baseToast_pleaseEnterPwd = 2131558562;
        public static final int baseToast_success = 2131558563;
        public static final int baseToast_unauthorized = 2131558564;
        public static final int baseToast_userExist = 2131558565;
        public static final int baseToast_worngEmailFormat = 2131558566;
        public static final int baseToast_wrongCode = 2131558567;
        public static final int baseToast_wrongEmailPwd = 2131558568;
        public static final int baseToast_wrongInvalidCode = 2131558569;
        public static final int baseToast_wrongOldPwd = 2131558570;
        public static final int base_itemevent_front_doorbell = 2131558571;
        public static final int base_itemevent_power_connect = 2131558572;
        public static final int base_itemevent_power_disconnect = 2131558573;
        public static final int base_itemevent_press_doorbell = 2131558574;
        public static final int base_itemevent_tamper = 2131558575;
        public static final int base_lowBattery = 2131558576;
        public static final int base_userLogin = 2131558577;
        public static final int chaoshi = 2131558587;
        public static final int db20_itemevent_front_doorbell = 2131558836;
        public static final int db20_itemevent_power_connect = 2131558837;
        public static final int db20_itemevent_power_disconnect = 2131558838;
        public static final int db20_itemevent_press_doorbell = 2131558839;
        public static final int db20_name = 2131558843;
        public static final int db30_add_device = 2131558975;
        public static final int db30_name = 2131558976;
        public static final int h4_name = 2131559087;
        public static final int ip116_activity_detected = 2131559203;
        public static final int itemevent_fail = 2131559322;
        public static final int itemevent_inter_sig_dete = 2131559324;
        public static final int itemevent_user_add = 2131559339;
        public static final int k1_dev_name_dimmer = 2131559376;
        public static final int k1_dev_name_indoor_siren = 2131559377;
        public static final int k1_dev_name_key_pad = 2131559378;
        public static final int k1_dev_name_lock = 2131559379;
        public static final int k1_dev_name_rfid_reader = 2131559380;
        public static final int k1_dev_name_sensor_berak = 2131559381;
        public static final int k1_dev_name_sensor_door = 2131559382;
        public static final int k1_dev_name_sensor_flood = 2131559383;
        public static final int k1_dev_name_sensor_gas = 2131559384;
        public static final int k1_dev_name_sensor_grating = 2131559385;
        public static final int k1_dev_name_sensor_pir = 2131559386;
        public static final int k1_dev_name_sensor_smoking = 2131559387;
        public static final int k1_dev_name_siren = 2131559388;
        public static final int k1_dev_name_smart_switch = 2131559389;
        public static final int k1_dev_name_switch = 2131559390;
        public static final int k1_device_existence_bottom = 2131559391;
        public static final int k1_device_existence_top = 2131559392;
        public static final int k1_group_Bathroom = 2131559393;
        public static final int k1_group_Custom = 2131559394;
        public static final int k1_group_basement = 2131559395;
        public static final int k1_group_bedroom = 2131559396;
        public static final int k1_group_contact = 2131559397;
        public static final int k1_group_default = 2131559398;
        public static final int k1_group_delete = 2131559399;
        public static final int k1_group_dining = 2131559400;
        public static final int k1_group_downstatirs = 2131559401;
        public static final int k1_group_entryway = 2131559402;
        public static final int k1_group_garage = 2131559403;
        public static final int k1_group_hallway = 2131559404;
        public static final int k1_group_kidroom = 2131559405;
        public static final int k1_group_living = 2131559406;
        public static final int k1_group_multifunctional = 2131559407;
        public static final int k1_group_seneors = 2131559408;
        public static final int k1_group_study = 2131559409;
        public static final int k1_group_where = 2131559410;
        public static final int k1_itemevent_abnormal = 2131559411;
        public static final int k1_itemevent_abovelimit = 2131559412;
        public static final int k1_itemevent_alarm = 2131559413;
        public static final int k1_itemevent_belowlimit = 2131559414;
        public static final int k1_itemevent_beyoundlimit = 2131559415;
        public static final int k1_itemevent_close = 2131559416;
        public static final int k1_itemevent_connected = 2131559417;
        public static final int k1_itemevent_detected_glitch = 2131559418;
        public static final int k1_itemevent_detected_smoke = 2131559419;
        public static final int k1_itemevent_deviation = 2131559420;
        public static final int k1_itemevent_duressalarm = 2131559421;
        public static final int k1_itemevent_end_of_life = 2131559422;
        public static final int k1_itemevent_fault = 2131559423;
        public static final int k1_itemevent_guarding = 2131559424;
        public static final int k1_itemevent_linecutalarm = 2131559425;
        public static final int k1_itemevent_lowvoltage = 2131559426;
        public static final int k1_itemevent_off = 2131559427;
        public static final int k1_itemevent_offlinealarm = 2131559428;
        public static final int k1_itemevent_on = 2131559429;
        public static final int k1_itemevent_open = 2131559430;
        public static final int k1_itemevent_powerdisconnected = 2131559431;
        public static final int k1_itemevent_remid = 2131559432;
        public static final int k1_itemevent_schedule = 2131559433;
        public static final int k1_itemevent_sos_alarm = 2131559434;
        public static final int k1_itemevent_sysalarm = 2131559435;
        public static final int k1_itemevent_sysdisarm = 2131559436;
        public static final int k1_itemevent_syshome = 2131559437;
        public static final int k1_itemevent_tamper = 2131559438;
        public static final int k1_itemevent_test_alarm = 2131559439;
        public static final int k1_itemname_accessory = 2131559440;
        public static final int k1_itemname_alarm = 2131559441;
        public static final int k1_itemname_app = 2131559442;
        public static final int k1_itemname_clock = 2131559443;
        public static final int k1_itemname_co = 2131559444;
        public static final int k1_itemname_co2 = 2131559445;
        public static final int k1_itemname_curtain = 2131559446;
        public static final int k1_itemname_door = 2131559447;
        public static final int k1_itemname_elec = 2131559448;
        public static final int k1_itemname_gas = 2131559449;
        public static final int k1_itemname_glass = 2131559450;
        public static final int k1_itemname_hu = 2131559451;
        public static final int k1_itemname_ir = 2131559452;
        public static final int k1_itemname_key = 2131559453;
        public static final int k1_itemname_lock = 2131559454;
        public static final int k1_itemname_loudness = 2131559455;
        public static final int k1_itemname_lum = 2131559456;
        public static final int k1_itemname_optical = 2131559457;
        public static final int k1_itemname_orientation = 2131559458;
        public static final int k1_itemname_pannel = 2131559459;
        public static final int k1_itemname_pir = 2131559460;
        public static final int k1_itemname_pulsator = 2131559461;
        public static final int k1_itemname_remote = 2131559462;
        public static final int k1_itemname_rf = 2131559463;
        public static final int k1_itemname_schedule = 2131559464;
        public static final int k1_itemname_sensor = 2131559465;
        public static final int k1_itemname_smoke = 2131559466;
        public static final int k1_itemname_sos = 2131559467;
        public static final int k1_itemname_switch = 2131559468;
        public static final int k1_itemname_temp = 2131559469;
        public static final int k1_itemname_thermostat = 2131559470;
        public static final int k1_itemname_velometer = 2131559471;
        public static final int k1_itemname_voltage = 2131559472;
        public static final int k1_itemname_water = 2131559473;
        public static final int k1_itemname_weight = 2131559474;
        public static final int k1_itemname_wide = 2131559475;
        public static final int k1_name = 2131559476;
        public static final int k2_name = 2131559477;
        public static final int p70_name = 2131559520;
        public static final int pt180_name = 2131559544;
        public static final int selnevik_alarm_alexa = 2131559599;
        public static final int selnevik_alarm_alexa_n = 2131559600;
        public static final int selnevik_alarm_at = 2131559601;
        public static final int selnevik_alarm_device = 2131559602;
        public static final int selnevik_alarm_google = 2131559603;
        public static final int selnevik_main_add_device_db20 = 2131559812;
        public static final int selnevik_note = 2131559857;
        public static final int selnevik_ok = 2131559865;
        public static final int selnevik_reminder = 2131559869;
        public static final int selnevik_user_login = 2131559922;
        public static final int user_delete_account = 2131559940;
        public static final int w120_name = 2131559951;
    }

    public static final class style {
        private style() {
        }

        public static final int AppBaseThemesmanos = 2131623951;
        public static final int AppTheme = 2131623952;
        public static final int GnEmptyAppTheme = 2131624116;
        public static final int dialog = 2131624326;
        public static final int myDialog = 2131624338;
    }
}
