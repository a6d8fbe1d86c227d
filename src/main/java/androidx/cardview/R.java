package androidx.cardview;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int cardBackgroundColor = 2130968722;
        public static int cardCornerRadius = 2130968723;
        public static int cardElevation = 2130968724;
        public static int cardMaxElevation = 2130968726;
        public static int cardPreventCornerOverlap = 2130968727;
        public static int cardUseCompatPadding = 2130968728;
        public static int cardViewStyle = 2130968729;
        public static int contentPadding = 2130968852;
        public static int contentPaddingBottom = 2130968853;
        public static int contentPaddingLeft = 2130968855;
        public static int contentPaddingRight = 2130968856;
        public static int contentPaddingTop = 2130968858;
    }

    public static final class color {
        private color() {}

        public static int cardview_dark_background = 2131099718;
        public static int cardview_light_background = 2131099719;
        public static int cardview_shadow_end_color = 2131099720;
        public static int cardview_shadow_start_color = 2131099721;
    }

    public static final class dimen {
        private dimen() {}

        public static int cardview_compat_inset_shadow = 2131165276;
        public static int cardview_default_elevation = 2131165277;
        public static int cardview_default_radius = 2131165278;
    }

    public static final class style {
        private style() {}

        public static int Base_CardView = 2132017165;
        public static int CardView = 2132017426;
        public static int CardView_Dark = 2132017427;
        public static int CardView_Light = 2132017428;
    }

    public static final class styleable {
        private styleable() {}

        public static int CardView_android_minWidth = 0;
        public static int CardView_android_minHeight = 1;
        public static int CardView_cardBackgroundColor = 2;
        public static int CardView_cardCornerRadius = 3;
        public static int CardView_cardElevation = 4;
        public static int CardView_cardMaxElevation = 5;
        public static int CardView_cardPreventCornerOverlap = 6;
        public static int CardView_cardUseCompatPadding = 7;
        public static int CardView_contentPadding = 8;
        public static int CardView_contentPaddingBottom = 9;
        public static int CardView_contentPaddingLeft = 10;
        public static int CardView_contentPaddingRight = 11;
        public static int CardView_contentPaddingTop = 12;

        public static int[] CardView = {
            0x0101013f, 0x01010140, 0x7f040092, 0x7f040093,
            0x7f040094, 0x7f040096, 0x7f040097, 0x7f040098,
            0x7f040114, 0x7f040115, 0x7f040117, 0x7f040118,
            0x7f04011a
        };
    }
}
