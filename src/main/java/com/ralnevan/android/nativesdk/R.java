package com.ralnevan.android.nativesdk;

public final class R {

    public static final class style {
        public static int BillingProxy = 2132017425;
        public static int WebView_Translucent = 2132017921;
        public static int WebView_Translucent_Fullscreen = 2132017922;
        public static int bottomDrawerDialogAnimationNoFade = 2132018283;
        public static int switchBackDialogAnimationNoFade = 2132018311;

        private style() {
        }
    }

    private R() {
    }

    public static final class drawable {
        public static int ralnevan_back = 2131231069;
        public static int ralnevan_back_disable = 2131231070;
        public static int ralnevan_back_normal = 2131231071;
        public static int ralnevan_back_pressed = 2131231072;
        public static int ralnevan_back_to_game_icon = 2131231074;
        public static int ralnevan_back_to_game_icon_normal = 2131231075;
        public static int ralnevan_back_to_game_icon_pressed = 2131231076;
        public static int ralnevan_close = 2131231079;
        public static int ralnevan_close_circle = 2131231080;
        public static int ralnevan_custom_button_game_start = 2131231088;
        public static int ralnevan_custom_button_game_start_tablet = 2131231089;
        public static int ralnevan_custom_login_img = 2131231090;
        public static int ralnevan_custom_login_img_landscape = 2131231091;
        public static int ralnevan_custom_login_img_tablet = 2131231092;
        public static int ralnevan_custom_login_img_tablet_landscape = 2131231093;
        public static int ralnevan_custom_nickname_img = 2131231094;
        public static int ralnevan_custom_nickname_img_landscape = 2131231095;
        public static int ralnevan_custom_nickname_img_tablet = 2131231096;
        public static int ralnevan_custom_nickname_img_tablet_landscape = 2131231097;
        public static int ralnevan_custom_splash = 2131231098;
        public static int ralnevan_custom_splash_landscape = 2131231099;
        public static int ralnevan_header_gradient = 2131231100;
        public static int ralnevan_partialview_close = 2131231102;
        public static int ralnevan_reload = 2131231103;
        public static int ralnevan_reload_normal = 2131231104;
        public static int ralnevan_reload_pressed = 2131231105;
        public static int ralnevan_spinner_background = 2131231106;

        private drawable() {
        }
    }

    public static final class id {
        public static int frame_splash = 2131362069;
        public static int image_view = 2131362095;
        public static int ralnevan_dashboard_footer = 2131362147;
        public static int ralnevan_dashboard_progress_view = 2131362148;
        public static int ralnevan_dashboard_webview_holder = 2131362149;
        public static int ralnevan_footer_back = 2131362150;
        public static int ralnevan_footer_back_to_game = 2131362151;
        public static int ralnevan_footer_back_to_game_icon = 2131362152;
        public static int ralnevan_footer_reload = 2131362153;

        private id() {
        }
    }

    public static final class layout {
        public static int ralnevan_dashboard = 2131558509;
        public static int ralnevan_splash = 2131558510;

        private layout() {
        }
    }

    public static final class anim {
        public static int ralnevan_partialview_slide_in_bottom = 2130772003;
        public static int ralnevan_partialview_slide_in_right = 2130772004;
        public static int ralnevan_partialview_slide_out_bottom = 2130772005;
        public static int ralnevan_partialview_slide_out_right = 2130772006;

        private anim() {
        }
    }
}
