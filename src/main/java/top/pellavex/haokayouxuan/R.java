package top.pellavex.haokayouxuan;

public final class R {
    private R() {}

    public static final class drawable {
        public static int haoka_launch_window = 0x7f020000;
        public static int haoka_splash = 0x7f020001;
        public static int haoka_system_splash_icon = 0x7f020002;
        public static int hk_notification_icon = 0x7f020003;
        public static int splash_icon = 0x7f02000d;
        public static int splash_icon_transparent_512 = 0x7f02000e;

        private drawable() {}
    }

    public static final class color {
        public static int haoka_start_background = 0x7f010000;

        private color() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f050000;

        private mipmap() {}
    }

    public static final class raw {
        public static int hk_tone_clear = 0x7f060000;
        public static int hk_tone_double = 0x7f060001;
        public static int hk_tone_drop = 0x7f060002;
        public static int hk_tone_short = 0x7f060003;
        public static int hk_tone_soft = 0x7f060004;

        private raw() {}
    }

    public static final class style {
        public static int AppTheme = 0x7f080000;

        private style() {}
    }
}
