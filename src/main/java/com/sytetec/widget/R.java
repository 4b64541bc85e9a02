package com.sytetec.widget;

public final class R {

    public static final class anim {
        public static final int qb_tenpay_loading = 2130968588;
        public static final int rotate_down = 2130968589;
        public static final int rotate_up = 2130968590;
    }

    public static final class color {
        public static final int bg_def_color1 = 2131165214;
        public static final int bg_home_head = 2131165220;
        public static final int bg_noread = 2131165218;
        public static final int bg_selected = 2131165219;
        public static final int black = 2131165205;
        public static final int blue = 2131165208;
        public static final int blue2 = 2131165215;
        public static final int blue_time = 2131165209;
        public static final int deepgreen = 2131165210;
        public static final int gmitemcolor = 2131165213;
        public static final int gray = 2131165211;
        public static final int light_orange = 2131165217;
        public static final int new_item_time_color = 2131165221;
        public static final int null_color = 2131165222;
        public static final int orange = 2131165207;
        public static final int red = 2131165206;
        public static final int tnum = 2131165216;
        public static final int transparent = 2131165212;
        public static final int white = 2131165204;
    }

    public static final class dimen {
        public static final int bottom_tab_font_size = 2131230760;
        public static final int bottom_tab_padding_drawable = 2131230762;
        public static final int bottom_tab_padding_up = 2131230761;
        public static final int button_height = 2131230759;
        public static final int emotion_item_view_height = 2131230773;
        public static final int group_item_height = 2131230775;
        public static final int new_blog_size = 2131230772;
        public static final int splash_test_center_margin_right = 2131230774;
        public static final int square_height = 2131230784;
        public static final int square_horizontalSpacing = 2131230781;
        public static final int square_item_width = 2131230778;
        public static final int square_padding_left = 2131230779;
        public static final int square_padding_top = 2131230780;
        public static final int square_page_item_padding = 2131230783;
        public static final int square_verticalSpacing = 2131230782;
        public static final int sta_height = 2131230765;
        public static final int suggestion_item_height = 2131230776;
        public static final int suggestion_item_title_height = 2131230777;
        public static final int switch_logo_bottom_padding = 2131230763;
        public static final int title_height = 2131230771;
        public static final int toolbar_height = 2131230789;
        public static final int updatebar_content_height = 2131230786;
        public static final int updatebar_height = 2131230785;
        public static final int updatebar_padding = 2131230787;
        public static final int userinfo_center_square_height = 2131230788;
        public static final int widget_content_margin_left = 2131230769;
        public static final int widget_content_margin_top = 2131230768;
        public static final int widget_height = 2131230764;
        public static final int widget_logo_size = 2131230770;
        public static final int widget_write_margin_left = 2131230767;
        public static final int widget_write_margin_top = 2131230766;
    }

    public static final class drawable {
        public static final int arrow_down = 2130837595;
        public static final int arrow_up = 2130837596;
        public static final int ic_launcher = 2130837688;
        public static final int qb_tenpay_loading_1 = 2130837783;
        public static final int qb_tenpay_loading_10 = 2130837784;
        public static final int qb_tenpay_loading_11 = 2130837785;
        public static final int qb_tenpay_loading_12 = 2130837786;
        public static final int qb_tenpay_loading_2 = 2130837787;
        public static final int qb_tenpay_loading_3 = 2130837788;
        public static final int qb_tenpay_loading_4 = 2130837789;
        public static final int qb_tenpay_loading_5 = 2130837790;
        public static final int qb_tenpay_loading_6 = 2130837791;
        public static final int qb_tenpay_loading_7 = 2130837792;
        public static final int qb_tenpay_loading_8 = 2130837793;
        public static final int qb_tenpay_loading_9 = 2130837794;
    }

    public static final class id {
        public static final int iv_arrow = 2131034358;
        public static final int iv_content = 2131034155;
        public static final int pb_loading = 2131034244;
        public static final int tv_title = 2131034154;
    }

    public static final class layout {
        public static final int loadmore_bar = 2130903114;
        public static final int loadmore_bar2 = 2130903115;
        public static final int refresh_bar = 2130903123;
        public static final int refresh_bar2 = 2130903124;
    }

    public static final class string {
        public static final int doing_update = 2131361890;
        public static final int drop_dowm = 2131361892;
        public static final int drop_up = 2131361895;
        public static final int more = 2131361894;
        public static final int release_loadmore = 2131361896;
        public static final int release_update = 2131361891;
        public static final int update_time = 2131361893;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427467;
        public static final int AppTheme = 2131427468;
        public static final int headerview = 2131427484;
        public static final int list_style = 2131427483;
    }
}
