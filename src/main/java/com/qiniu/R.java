package com.qiniu;

public final class R {
    public static final class drawable {
        public static final int ic_action_search=0x7f0200b7;
        public static final int ic_launcher=0x7f0200b8;
    }

    public static final class id {
        public static final int button1=0x7f050077;
        public static final int menu_settings=0x7f0501ba;
    }

    public static final class layout {
        public static final int activity_main=0x7f030022;
        public static final int main=0x7f03004c;
    }

    public static final class menu {
        public static final int activity_main=0x7f0c0000;
    }

    public static final class string {
        public static final int app_name=0x7f0a000d;
        public static final int menu_settings=0x7f0a0061;
    }

    public static final class style {
        public static final int AppTheme=0x7f0b008c;
    }
}
