package jp.obdelor.a12019103.lite;

/**
 * @brief Resource IDs
 */
public final class R {
	private R() { }

	/**
	 * @brief Class representing layout in R
	 */
	public static final class layout {
		private layout() { }
		/** @brief Layout ID of main */
		public static int main = 2131558475;

		/** @brief Layout ID of dev_server_authentication_dialog */
		public static int dev_server_authentication_dialog = 2131558450;

        /** @brief Layout ID of web_browser */
		public static int web_browser = 2131558577;

		/** @brief Layout ID of game_splash */
		public static int game_splash = 2131558467;

		/** @brief Layout ID of ralnevan_dashboard */
		public static int ralnevan_dashboard = 2131558509;

		/** @brief Layout ID of ralnevan_splash */
		public static int ralnevan_splash = 2131558510;
    }

	/**
	 * @brief Class representing anim in R
	 */
	public static final class anim {
		private anim() { }
		/** @brief Animation ID of ralnevan_partialview_slide_in_right */
		public static int ralnevan_partialview_slide_in_right = 2130772004;

		/** @brief Animation ID of ralnevan_partialview_slide_out_right */
		public static int ralnevan_partialview_slide_out_right = 2130772006;

		/** @brief Animation ID of ralnevan_partialview_slide_in_bottom */
		public static int ralnevan_partialview_slide_in_bottom = 2130772003;

		/** @brief Animation ID of ralnevan_partialview_slide_out_bottom */
		public static int ralnevan_partialview_slide_out_bottom = 2130772005;

    }

	/**
	 * @brief Class representing string in R
	 */
	public static final class string {
		private string() { }
		/** @brief String ID of app_name */
		public static int app_name = 2131951647;

		/** @brief String ID of hardwareAccelerated */
		public static int hardwareAccelerated = 2131951770;

		/** @brief String ID of startPagePath */
		public static int startPagePath = 2131951912;

		/** @brief String ID of enableDialogForDotDevServerAuthentication */
		public static int enableDialogForDotDevServerAuthentication = 2131951700;

		/** @brief String ID of startLoginFromClient */
		public static int startLoginFromClient = 2131951911;

		/** @brief String ID of loginDialogCancelable */
		public static int loginDialogCancelable = 2131951776;

		/** @brief String ID of cookieNameOfTutorialEnd */
		public static int cookieNameOfTutorialEnd = 2131951697;

		/** @brief String ID of authorizeAPIPath */
		public static int authorizeAPIPath = 2131951660;

		/** @brief String ID of sessionAPIPath */
		public static int sessionAPIPath = 2131951908;

		/** @brief String ID of apiEndpoint */
		public static int apiEndpoint = 2131951645;
		/** @brief String ID of clientContentDirectoryPath */
		public static int clientContentDirectoryPath = 2131951678;

		public static int serverStaticContentUrl = 2131951907;

		/** @brief String ID of twitterCallbackURL */
		public static int twitterCallbackURL = 2131952037;

		/** @brief String ID of app_id */
		public static int app_id = 2131951646;

		/** @brief String ID of login_to_title */
		public static int login_to_title = 2131951778;

		/** @brief String ID of login_to_message */
		public static int login_to_message = 2131951777;

		/** @brief String ID of exit_app_title */
		public static int exit_app_title = 2131951704;

		/** @brief String ID of exit_app_message */
		public static int exit_app_message = 2131951703;

		/** @brief String ID of session_to_title */
		public static int session_to_title = 2131951910;

		/** @brief String ID of session_to_message */
		public static int session_to_message = 2131951909;

		public static int gamehelper_app_misconfigured = 2131951766;
		public static int gamehelper_license_failed = 2131951767;
		public static int gamehelper_sign_in_failed = 2131951768;
		public static int gamehelper_unknown_error = 2131951769;

		/** @brief String ID of need_login_message */
		public static int need_login_message = 2131951869;

		/** @brief String ID of need_login_title */
		public static int need_login_title = 2131951870;

		/** @brief String ID of network_error_message */
		public static int network_error_message = 2131951871;

		/** @brief String ID of network_error_title */
		public static int network_error_title = 2131951872;

		/** @brief String ID of local_notification_channel_1 */
		public static int local_notification_channel_1 = 2131951774;

		/** @brief String ID of local_notification_channel_99 */
		public static int local_notification_channel_99 = 2131951775;

		/** @brief String ID of yes_button */
		public static int yes_button = 2131952043;

		/** @brief String ID of no_button */
		public static int no_button = 2131951873;

		/** @brief String ID of permission_denied_dialog_title */
		public static int permission_denied_dialog_title = 2131951893;

		/** @brief String ID of pre_permission_request_dialog_title */
		public static int pre_permission_request_dialog_title = 2131951896;

		/** @brief String ID of pre_permission_request_dialog_txt_contacts */
		public static int pre_permission_request_dialog_txt_contacts = 2131951897;

		/** @brief String ID of pre_permission_request_dialog_button_label */
		public static int pre_permission_request_dialog_button_label = 2131951895;

		/** @brief String ID of permission_denied_dialog_txt_contacts */
		public static int permission_denied_dialog_txt_contacts = 2131951894;

		/** @brief String ID of permission_denied_dialog_button_label */
		public static int permission_denied_dialog_button_label = 2131951892;

        public static int ok_button = 2131951886;

		public static int twitter_tweet_button = 2131952039;
		public static int twitter_cancel_button = 2131952038;
	}

	/**
	 * @brief Class representing drawable in R
	 */
	public static final class drawable {
		private drawable() { }
		/** @brief Drawable ID of ralnevan_community_basic */
		public static int ralnevan_community_basic = 2131231083;

		/** @brief Drawable ID of ralnevan_community_basic_normal */
		public static int ralnevan_community_basic_normal = 2131231084;

		/** @brief Drawable ID of ralnevan_community_blue */
		public static int ralnevan_community_blue = 2131231085;

		/** @brief Drawable ID of ralnevan_community_dark */
		public static int ralnevan_community_dark = 2131231086;

		/** @brief Drawable ID of ralnevan_community_gray */
		public static int ralnevan_community_gray = 2131231087;

		/** @brief Drawable ID of ralnevan_header_gradient */
		public static int ralnevan_header_gradient = 2131231100;

		/** @brief Drawable ID of ralnevan_custom_nickname_img */
		public static int ralnevan_custom_nickname_img = 2131231094;

		/** @brief Drawable ID of ralnevan_custom_nickname_img_tablet */
		public static int ralnevan_custom_nickname_img_tablet = 2131231096;

		/** @brief Drawable ID of ralnevan_custom_nickname_img_landscape */
		public static int ralnevan_custom_nickname_img_landscape = 2131231095;

		/** @brief Drawable ID of ralnevan_custom_nickname_img_tablet_landscape */
		public static int ralnevan_custom_nickname_img_tablet_landscape = 2131231097;

		/** @brief Drawable ID of ralnevan_back */
		public static int ralnevan_back = 2131231069;

		/** @brief Drawable ID of ralnevan_back_normal */
		public static int ralnevan_back_normal = 2131231071;

		/** @brief Drawable ID of ralnevan_back_pressed */
		public static int ralnevan_back_pressed = 2131231072;

		/** @brief Drawable ID of ralnevan_back_disable */
		public static int ralnevan_back_disable = 2131231070;

		/** @brief Drawable ID of ralnevan_notification_badge_n_community */
		public static int ralnevan_notification_badge_n_community = 2131231101;

		/** @brief Drawable ID of ralnevan_reload_pressed */
		public static int ralnevan_reload_pressed = 2131231105;

		/** @brief Drawable ID of ralnevan_reload_normal */
		public static int ralnevan_reload_normal = 2131231104;

		/** @brief Drawable ID of ralnevan_reload */
		public static int ralnevan_reload = 2131231103;

		/** @brief Drawable ID of ralnevan_back_to_game */
		public static int ralnevan_back_to_game = 2131231073;

		/** @brief Drawable ID of ralnevan_back_to_game_normal */
		public static int ralnevan_back_to_game_normal = 2131231077;

		/** @brief Drawable ID of ralnevan_back_to_game_pressed */
		public static int ralnevan_back_to_game_pressed = 2131231078;

		/** @brief Drawable ID of ralnevan_back_to_game_icon */
		public static int ralnevan_back_to_game_icon = 2131231074;

		/** @brief Drawable ID of ralnevan_back_to_game_icon_normal */
		public static int ralnevan_back_to_game_icon_normal = 2131231075;

		/** @brief Drawable ID of ralnevan_back_to_game_icon_pressed */
		public static int ralnevan_back_to_game_icon_pressed = 2131231076;

		/** @brief Drawable ID of ralnevan_spinner_background */
		public static int ralnevan_spinner_background = 2131231106;

		/** @brief Drawable ID of ralnevan_coin_blue */
		public static int ralnevan_coin_blue = 2131231081;

		/** @brief Drawable ID of ralnevan_coin_white */
		public static int ralnevan_coin_white = 2131231082;

		/** @brief Drawable ID of ralnevan_custom_login_img */
		public static int ralnevan_custom_login_img = 2131231090;

		/** @brief Drawable ID of ralnevan_custom_button_game_start */
		public static int ralnevan_custom_button_game_start = 2131231088;

		/** @brief Drawable ID of ralnevan_custom_splash */
		public static int ralnevan_custom_splash = 2131231098;

        /** @brief Drawable ID of ralnevan_custom_login_img_landscape */
        public static int ralnevan_custom_login_img_landscape = 2131231091;

        /** @brief Drawable ID of ralnevan_custom_button_game_start_tablet */
        public static int ralnevan_custom_button_game_start_tablet = 2131231089;

        /** @brief Drawable ID of ralnevan_custom_splash_landscape */
        public static int ralnevan_custom_splash_landscape = 2131231099;

        /** @brief Drawable ID of ralnevan_custom_login_img_tablet */
        public static int ralnevan_custom_login_img_tablet = 2131231092;

        /** @brief Drawable ID of ralnevan_custom_login_img_tablet_landscape */
        public static int ralnevan_custom_login_img_tablet_landscape = 2131231093;

        public static int ralnevan_splash = 2131231107;
        public static int ralnevan_splash_land = 2131231108;
        public static int bg_boarder = 2131230906;

        public static int m_icon = 2131231058;
        public static int icon = 2131231049;
        public static int title = 2131231164;
        public static int deshi = 2131230934;

        public static int ic_launcher = 2131231039;
        public static int ic_launcher_background = 2131231040;
        public static int ic_launcher_foreground = 2131231041;

        public static int ralnevan_close = 2131231079;
        public static int ralnevan_close_circle = 2131231080;
        public static int ralnevan_partialview_close = 2131231102;
	}

	/**
	 * @brief Class representing array in R
	 */
	public static final class array {
		private array() { }
		/** @brief Array ID of bootModes */
		public static int bootModes = 2130903042;

		public static int bootModeCDNRoot = 2130903040;

		public static int bootModeGameServers = 2130903041;

		/** @brief Array ID of consumerkey_twitter */
		public static int consumerkey_twitter = 2130903045;

		public static int consumerkey_product = 2130903043;

		public static int consumerkey_sandbox = 2130903044;
	}

    public static final class xml {
        private xml() {}
        public static int network_security_config = 2132148226;
    }

	public static final class id {
        private id() { }
        public static int detectable_layout = 2131361968;

        public static int layoutBottom = 2131362109;

        public static int gamesplashbg = 2131362071;

        public static int frame_splash = 2131362069;

        /** @brief Id of ralnevan_dashboard_webview_holder */
		public static int ralnevan_dashboard_webview_holder = 2131362149;

		/** @brief Id of ralnevan_dashboard_footer */
		public static int ralnevan_dashboard_footer = 2131362147;

		/** @brief Id of ralnevan_footer_back */
		public static int ralnevan_footer_back = 2131362150;

		/** @brief Id of ralnevan_footer_back_to_game */
		public static int ralnevan_footer_back_to_game = 2131362151;

		/** @brief Id of ralnevan_footer_reload */
		public static int ralnevan_footer_reload = 2131362153;

		/** @brief Id of ralnevan_footer_back_to_game_icon */
		public static int ralnevan_footer_back_to_game_icon = 2131362152;

		public static int password = 2131362221;

        /** @brief Id of ralnevan_dashboard_progress_view */
		public static int ralnevan_dashboard_progress_view = 2131362148;

        /** @brief Id of image_view */
        public static int image_view = 2131362095;

        public static int LayoutView = 2131361798;

        public static int BootProgressArea = 2131361795;

		public static int webView1 = 2131362388;

		public static int backButton = 2131361904;

		public static int reloadButton = 2131362241;

		public static int closeButton = 2131361939;

		public static int username = 2131362377;

		public static int startup_spinner = 2131362312;
	}

	public static final class style {
		private style() { }
		/** @brief Style ID of AppTheme */
		public static int AppTheme = 2132017159;

		public static int WebView_Translucent = 2132017921;

		public static int WebView_Translucent_Fullscreen = 2132017922;

		public static int switchBackDialogAnimationNoFade = 2132018311;
		public static int bottomDrawerDialogAnimationNoFade = 2132018283;
	}
}
