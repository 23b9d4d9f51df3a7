package com.ea.gp.bej3;

public final class R {

    public static final class drawable {

        public static int background = 2131230941;

        public static int ccpa_btn_normal = 2131230950;

        public static int ccpa_btn_pressed = 2131230951;

        public static int ccpa_close_btn = 2131230952;

        public static int ccpa_dialog_bg = 2131230953;

        public static int def_theme_background = 2131230973;

        public static int def_theme_button_bg_accept = 2131230974;

        public static int def_theme_button_bg_decline = 2131230975;

        public static int def_theme_button_bg_links = 2131230976;

        public static int def_theme_input_box = 2131230977;

        public static int dialogue_bg = 2131230978;

        public static int icon = 2131231103;

        public static int icon_round = 2131231104;

        public static int notify_panel_notification_icon_bg = 2131231272;

        public static int pn_icon = 2131231275;

        public static int shape_round_rect = 2131231277;

        public static int titlebar_round_rect = 2131231279;

        private drawable() {
        }
    }

    public static final class id {

        public static int appIcon = 2131361905;

        public static int approveCellular = 2131361926;

        public static int buttonRow = 2131361946;

        public static int cancelButton = 2131361947;

        public static int closeButton = 2131361957;

        public static int description = 2131361969;

        public static int downloaderDashboard = 2131361973;

        public static int downloaderDashboard2 = 2131361974;

        public static int imageButton = 2131362096;

        public static int notificationLayout = 2131362321;

        public static int pauseButton = 2131362333;

        public static int progressAsFraction = 2131362339;

        public static int progressAsPercentage = 2131362340;

        public static int progressAverageSpeed = 2131362341;

        public static int progressBar = 2131362342;

        public static int progressTimeRemaining = 2131362343;

        public static int progress_bar = 2131362344;

        public static int progress_bar_frame = 2131362345;

        public static int progress_text = 2131362348;

        public static int resumeOverCellular = 2131362353;

        public static int splashView = 2131362391;

        public static int statusText = 2131362398;

        public static int textPausedParagraph1 = 2131362422;

        public static int textPausedParagraph2 = 2131362423;

        public static int time_remaining = 2131362429;

        public static int title = 2131362430;

        public static int wifiSettingsButton = 2131362453;

        public static int xPromoScrollerView = 2131362456;

        public static int xPromoTitleText = 2131362457;

        private id() {
        }
    }

    public static final class layout {

        public static int drape_image_layout = 2131558446;

        public static int obb_main = 2131558556;

        public static int status_bar_ongoing_event_progress_bar = 2131558577;

        public static int xpromo_discovery_strip = 2131558580;

        private layout() {
        }
    }

    public static final class mipmap {

        public static int ic_launcher = 2131689472;

        public static int ic_launcher_background = 2131689473;

        public static int ic_launcher_foreground = 2131689474;

        public static int ic_launcher_round = 2131689475;

        public static int icon_launcher = 2131689476;

        public static int icon_launcher_round = 2131689477;

        private mipmap() {
        }
    }

    public static final class string {

        public static int achievement_annihilator = 2131886108;

        public static int achievement_ante_up_bronze = 2131886109;

        public static int achievement_ante_up_gold = 2131886110;

        public static int achievement_ante_up_platinum = 2131886111;

        public static int achievement_ante_up_silver = 2131886112;

        public static int achievement_bejeweler_bronze = 2131886113;

        public static int achievement_bejeweler_gold = 2131886114;

        public static int achievement_bejeweler_platinum = 2131886115;

        public static int achievement_bejeweler_silver = 2131886116;

        public static int achievement_blaster_bronze = 2131886117;

        public static int achievement_blaster_gold = 2131886118;

        public static int achievement_blaster_platinum = 2131886119;

        public static int achievement_blaster_silver = 2131886120;

        public static int achievement_butterfly_bonanza_bronze = 2131886121;

        public static int achievement_butterfly_bonanza_gold = 2131886122;

        public static int achievement_butterfly_bonanza_platinum = 2131886123;

        public static int achievement_butterfly_bonanza_silver = 2131886124;

        public static int achievement_butterfly_monarch_bronze = 2131886125;

        public static int achievement_butterfly_monarch_gold = 2131886126;

        public static int achievement_butterfly_monarch_platinum = 2131886127;

        public static int achievement_butterfly_monarch_silver = 2131886128;

        public static int achievement_chain_reaction_bronze = 2131886129;

        public static int achievement_chain_reaction_gold = 2131886130;

        public static int achievement_chain_reaction_platinum = 2131886131;

        public static int achievement_chain_reaction_silver = 2131886132;

        public static int achievement_chromatic_bronze = 2131886133;

        public static int achievement_chromatic_gold = 2131886134;

        public static int achievement_chromatic_platinum = 2131886135;

        public static int achievement_chromatic_silver = 2131886136;

        public static int achievement_diamond_mine_bronze = 2131886137;

        public static int achievement_diamond_mine_gold = 2131886138;

        public static int achievement_diamond_mine_platinum = 2131886139;

        public static int achievement_diamond_mine_silver = 2131886140;

        public static int achievement_dynamo_bronze = 2131886141;

        public static int achievement_dynamo_gold = 2131886142;

        public static int achievement_dynamo_platinum = 2131886143;

        public static int achievement_dynamo_silver = 2131886144;

        public static int achievement_final_frenzy_bronze = 2131886145;

        public static int achievement_final_frenzy_gold = 2131886146;

        public static int achievement_final_frenzy_platinum = 2131886147;

        public static int achievement_final_frenzy_silver = 2131886148;

        public static int achievement_high_voltage_bronze = 2131886149;

        public static int achievement_high_voltage_gold = 2131886150;

        public static int achievement_high_voltage_platinum = 2131886151;

        public static int achievement_high_voltage_silver = 2131886152;

        public static int achievement_inferno_bronze = 2131886153;

        public static int achievement_inferno_gold = 2131886154;

        public static int achievement_inferno_platinum = 2131886155;

        public static int achievement_inferno_silver = 2131886156;

        public static int achievement_levelord = 2131886157;

        public static int achievement_lucky_streak_bronze = 2131886158;

        public static int achievement_lucky_streak_gold = 2131886159;

        public static int achievement_lucky_streak_platinum = 2131886160;

        public static int achievement_lucky_streak_silver = 2131886161;

        public static int achievement_millionaire = 2131886162;

        public static int achievement_relic_hunter_bronze = 2131886163;

        public static int achievement_relic_hunter_gold = 2131886164;

        public static int achievement_relic_hunter_platinum = 2131886165;

        public static int achievement_relic_hunter_silver = 2131886166;

        public static int achievement_stellar_bronze = 2131886167;

        public static int achievement_stellar_gold = 2131886168;

        public static int achievement_stellar_platinum = 2131886169;

        public static int achievement_stellar_silver = 2131886170;

        public static int achievement_superstar = 2131886171;

        public static int achievement_the_gambler_bronze = 2131886172;

        public static int achievement_the_gambler_gold = 2131886173;

        public static int achievement_the_gambler_platinum = 2131886174;

        public static int achievement_the_gambler_silver = 2131886175;

        public static int app_id = 2131886231;

        public static int app_name = 2131886232;

        public static int com_crashlytics_android_build_id = 2131886248;

        public static int default_web_client_id = 2131886271;

        public static int downloader_Continue = 2131886273;

        public static int downloader_Quit = 2131886274;

        public static int downloader_Retry = 2131886275;

        public static int firebase_database_url = 2131886355;

        public static int gcm_defaultSenderId = 2131886358;

        public static int google_api_key = 2131886360;

        public static int google_app_id = 2131886361;

        public static int google_crash_reporting_api_key = 2131886362;

        public static int google_storage_bucket = 2131886363;

        public static int kilobytes_per_second = 2131886376;

        public static int leaderboard_butterflies = 2131886377;

        public static int leaderboard_classic = 2131886378;

        public static int leaderboard_diamond_mine = 2131886379;

        public static int leaderboard_icestorm = 2131886380;

        public static int leaderboard_lightning = 2131886381;

        public static int leaderboard_poker = 2131886382;

        public static int lowmemory_desc = 2131886384;

        public static int lowmemory_title = 2131886385;

        public static int nimble_configuration = 2131886421;

        public static int nimble_default_channel_description = 2131886422;

        public static int nimble_default_channel_id = 2131886423;

        public static int nimble_default_channel_name = 2131886424;

        public static int notification_download_complete = 2131886427;

        public static int notification_download_failed = 2131886428;

        public static int oncomplete_notification_text = 2131886441;

        public static int permissions_explanation = 2131886442;

        public static int permissions_tutorial = 2131886443;

        public static int project_id = 2131886446;

        public static int state_completed = 2131886467;

        public static int state_connecting = 2131886468;

        public static int state_downloading = 2131886469;

        public static int state_failed = 2131886470;

        public static int state_failed_cancelled = 2131886471;

        public static int state_failed_fetching_url = 2131886472;

        public static int state_failed_sdcard_full = 2131886473;

        public static int state_failed_unlicensed = 2131886474;

        public static int state_fetching_url = 2131886475;

        public static int state_idle = 2131886476;

        public static int state_paused_by_request = 2131886477;

        public static int state_paused_network_setup_failure = 2131886478;

        public static int state_paused_network_unavailable = 2131886479;

        public static int state_paused_roaming = 2131886480;

        public static int state_paused_sdcard_unavailable = 2131886481;

        public static int state_paused_wifi_disabled = 2131886482;

        public static int state_paused_wifi_unavailable = 2131886483;

        public static int state_unknown = 2131886484;

        public static int text_button_cancel = 2131886487;

        public static int text_button_cancel_verify = 2131886488;

        public static int text_button_pause = 2131886489;

        public static int text_button_resume = 2131886490;

        public static int text_button_resume_cellular = 2131886491;

        public static int text_button_wifi_settings = 2131886492;

        public static int text_paused_cellular = 2131886493;

        public static int text_paused_cellular_2 = 2131886494;

        public static int text_validation_complete = 2131886495;

        public static int text_validation_failed = 2131886496;

        public static int text_verifying_download = 2131886497;

        public static int time_remaining = 2131886498;

        public static int time_remaining_notification = 2131886499;

        private string() {
        }
    }

    public static final class style {

        public static int AppCompatTheme = 2131951622;

        public static int AppTheme = 2131951656;

        public static int ButtonBackground = 2131951814;

        public static int NotificationText = 2131951851;

        public static int NotificationTextSecondary = 2131951852;

        public static int NotificationTextShadow = 2131951853;

        public static int NotificationTitle = 2131951854;

        public static int Theme_NoBackgroundFullscreen = 2131951999;

        private style() {
        }
    }

    public static final class xml {

        public static int components = 2132082689;

        public static int network_security_config = 2132082693;

        public static int nimble_log = 2132082694;

        private xml() {
        }
    }

    private R() {
    }
}
