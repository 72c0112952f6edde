package com.telvadex.player;

public final class R {
    private R() {}

    public static final class style {
        private style() {}

        public static int AppTheme = 2131623936;
    }

    public static final class drawable {
        private drawable() {}

        public static int app_icon_latino = 2131165184;
        public static int bg_telvadex_premium = 2131165185;
        public static int ic_launcher_telvadex = 2131165268;
        public static int ic_live_tv_gold = 2131165269;
        public static int ic_movies_gold = 2131165270;
        public static int ic_series_gold = 2131165273;
        public static int ic_sports_gold = 2131165275;
        public static int ic_settings_gold = 2131165274;
        public static int ic_playlist_gold = 2131165271;
        public static int ic_refresh_gold = 2131165272;
        public static int ic_adult_gold = 2131165267;
        public static int logo_ultra8kott_latino = 2131165277;
        public static int splash_telvadex_latino = 2131165292;
        public static int tv_banner_latino = 2131165293;
        public static int mercadopago_logo = 2131165278;
        public static int paypal_logo = 2131165291;
        public static int ic_subscription_telvadex_full = 2131165276;
    }

    public static final class xml {
        private xml() {}

        public static int network_security_config = 2131755009;
    }
}
