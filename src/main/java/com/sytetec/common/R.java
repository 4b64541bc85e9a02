package com.sytetec.common;

public final class R {
    public static final class anim {
        /**  
         * fade_in  
         */
        public static final int umeng_xp_fade_in=0x7f040014;
        /**  
         * fade_out  
         */
        public static final int umeng_xp_fade_out=0x7f040015;
        /**  
         * 大图显示时中心gallery的动画  
         */
        public static final int umeng_xp_large_gallery_in=0x7f040016;
        /**  
         * custom_progressbar  
         */
        public static final int umeng_xp_progressbar=0x7f040017;
        /**  
         * 从上到下推出的动画，用于大图推荐多图，在向下滑动的时候表现  
         */
        public static final int umeng_xp_push_down_out=0x7f040018;
        /**  
         * 从下到上推入的动画，用于大图推荐多图，在向上滑动的时候表现  
         */
        public static final int umeng_xp_push_up_in=0x7f040019;
        /**  
         * 从上到下推出的动画，用于大图推荐多图，在向上滑动的时候表现  
         */
        public static final int umeng_xp_push_up_out=0x7f04001a;
        /**  
         * slide_in_from_bottom  
         */
        public static final int umeng_xp_slide_in_from_bottom=0x7f04001b;
        /**  
         * slide_in_from_left  
         */
        public static final int umeng_xp_slide_in_from_left=0x7f04001c;
        /**  
         * slide_in_from_right  
         */
        public static final int umeng_xp_slide_in_from_right=0x7f04001d;
        /**  
         * slide_in_from_top  
         */
        public static final int umeng_xp_slide_in_from_top=0x7f04001e;
        /**  
         * slide_out_from_bottom  
         */
        public static final int umeng_xp_slide_out_from_bottom=0x7f04001f;
        /**  
         * slide_out_from_left  
         */
        public static final int umeng_xp_slide_out_from_left=0x7f040020;
        /**  
         * slide_out_from_right  
         */
        public static final int umeng_xp_slide_out_from_right=0x7f040021;
        /**  
         * slide_out_from_top  
         */
        public static final int umeng_xp_slide_out_from_top=0x7f040022;
        /**  
         * 放大动画  
         */
        public static final int umeng_xp_zoom_in=0x7f040023;
        /**  
         * 缩小动画  
         */
        public static final int umeng_xp_zoom_out=0x7f040024;
    }
    public static final class drawable {
        /**  
         * empty  
         */
        public static final int empty=0x7f020091;
        /**  
         * ic_launcher  
         */
        public static final int ic_launcher=0x7f0200b8;
        /**  
         * umeng_common_gradient_green  
         */
        public static final int umeng_common_gradient_green=0x7f02015d;
        /**  
         * umeng_common_gradient_orange  
         */
        public static final int umeng_common_gradient_orange=0x7f02015e;
        /**  
         * umeng_common_gradient_red  
         */
        public static final int umeng_common_gradient_red=0x7f02015f;
        /**  
         * umeng_xp_ad_action_bg  
         */
        public static final int umeng_xp_ad_action_bg=0x7f020160;
        /**  
         * umeng_xp_ad_action_bg_clicked  
         */
        public static final int umeng_xp_ad_action_bg_clicked=0x7f020161;
        /**  
         * umeng_xp_ad_action_bg_selector  
         */
        public static final int umeng_xp_ad_action_bg_selector=0x7f020162;
        /**  
         * umeng_xp_ad_action_browse  
         */
        public static final int umeng_xp_ad_action_browse=0x7f020163;
        /**  
         * umeng_xp_ad_action_browse_clicked  
         */
        public static final int umeng_xp_ad_action_browse_clicked=0x7f020164;
        /**  
         * umeng_xp_ad_action_browse_selector  
         */
        public static final int umeng_xp_ad_action_browse_selector=0x7f020165;
        /**  
         * umeng_xp_ad_action_download  
         */
        public static final int umeng_xp_ad_action_download=0x7f020166;
        /**  
         * umeng_xp_ad_action_download_clicked  
         */
        public static final int umeng_xp_ad_action_download_clicked=0x7f020167;
        /**  
         * umeng_xp_ad_action_download_selector  
         */
        public static final int umeng_xp_ad_action_download_selector=0x7f020168;
        /**  
         * umeng_xp_ad_action_open  
         */
        public static final int umeng_xp_ad_action_open=0x7f020169;
        /**  
         * umeng_xp_ad_action_open_clicked  
         */
        public static final int umeng_xp_ad_action_open_clicked=0x7f02016a;
        /**  
         * umeng_xp_ad_action_open_selector  
         */
        public static final int umeng_xp_ad_action_open_selector=0x7f02016b;
        /**  
         * umeng_xp_ad_action_phone  
         */
        public static final int umeng_xp_ad_action_phone=0x7f02016c;
        /**  
         * umeng_xp_ad_action_phone_clicked  
         */
        public static final int umeng_xp_ad_action_phone_clicked=0x7f02016d;
        /**  
         * umeng_xp_ad_action_phone_selector  
         */
        public static final int umeng_xp_ad_action_phone_selector=0x7f02016e;
        /**  
         * umeng_xp_back  
         */
        public static final int umeng_xp_back=0x7f02016f;
        /**  
         * umeng_xp_back_button  
         */
        public static final int umeng_xp_back_button=0x7f020170;
        /**  
         * umeng_xp_back_button_normal  
         */
        public static final int umeng_xp_back_button_normal=0x7f020171;
        /**  
         * umeng_xp_back_button_selected  
         */
        public static final int umeng_xp_back_button_selected=0x7f020172;
        /**  
         * umeng_xp_back_click  
         */
        public static final int umeng_xp_back_click=0x7f020173;
        /**  
         * umeng_xp_banner_grey  
         */
        public static final int umeng_xp_banner_grey=0x7f020174;
        /**  
         * umeng_xp_btn_gradient_dark_grey  
         */
        public static final int umeng_xp_btn_gradient_dark_grey=0x7f020175;
        /**  
         * umeng_xp_btn_gradient_grey  
         */
        public static final int umeng_xp_btn_gradient_grey=0x7f020176;
        /**  
         * umeng_xp_button_cancel  
         */
        public static final int umeng_xp_button_cancel=0x7f020177;
        /**  
         * umeng_xp_button_cancel_click  
         */
        public static final int umeng_xp_button_cancel_click=0x7f020178;
        /**  
         * umeng_xp_button_cancel_selector  
         */
        public static final int umeng_xp_button_cancel_selector=0x7f020179;
        /**  
         * umeng_xp_button_download  
         */
        public static final int umeng_xp_button_download=0x7f02017a;
        /**  
         * umeng_xp_button_download_click  
         */
        public static final int umeng_xp_button_download_click=0x7f02017b;
        /**  
         * umeng_xp_button_download_selector  
         */
        public static final int umeng_xp_button_download_selector=0x7f02017c;
        /**  
         * umeng_xp_container_banner_background_selector  
         */
        public static final int umeng_xp_container_banner_background_selector=0x7f02017d;
        /**  
         * umeng_xp_darkbg  
         */
        public static final int umeng_xp_darkbg=0x7f02017e;
        /**  
         * umeng_xp_detail  
         */
        public static final int umeng_xp_detail=0x7f02017f;
        /**  
         * umeng_xp_detail365  
         */
        public static final int umeng_xp_detail365=0x7f020180;
        /**  
         * umeng_xp_detail_bg  
         */
        public static final int umeng_xp_detail_bg=0x7f020181;
        /**  
         * umeng_xp_download_dialog_bg  
         */
        public static final int umeng_xp_download_dialog_bg=0x7f020182;
        /**  
         * umeng_xp_download_dialog_close  
         */
        public static final int umeng_xp_download_dialog_close=0x7f020183;
        /**  
         * umeng_xp_download_dialog_close_clicked  
         */
        public static final int umeng_xp_download_dialog_close_clicked=0x7f020184;
        /**  
         * umeng_xp_download_dialog_close_selector  
         */
        public static final int umeng_xp_download_dialog_close_selector=0x7f020185;
        /**  
         * umeng_xp_download_gradient_grey  
         */
        public static final int umeng_xp_download_gradient_grey=0x7f020186;
        /**  
         * umeng_xp_gradient_grey  
         */
        public static final int umeng_xp_gradient_grey=0x7f020187;
        /**  
         * umeng_xp_gradient_grey1  
         */
        public static final int umeng_xp_gradient_grey1=0x7f020188;
        /**  
         * umeng_xp_gradient_grey2  
         */
        public static final int umeng_xp_gradient_grey2=0x7f020189;
        /**  
         * umeng_xp_greenbg_selector  
         */
        public static final int umeng_xp_greenbg_selector=0x7f02018a;
        /**  
         * umeng_xp_handler_rc  
         */
        public static final int umeng_xp_handler_rc=0x7f02018b;
        /**  
         * umeng_xp_highlight_banner_background_selector  
         */
        public static final int umeng_xp_highlight_banner_background_selector=0x7f02018c;
        /**  
         * umeng_xp_highlight_banner_bg  
         */
        public static final int umeng_xp_highlight_banner_bg=0x7f02018d;
        /**  
         * umeng_xp_highlight_footview_dashed_line  
         */
        public static final int umeng_xp_highlight_footview_dashed_line=0x7f02018e;
        /**  
         * umeng_xp_highlight_footview_loading  
         */
        public static final int umeng_xp_highlight_footview_loading=0x7f02018f;
        /**  
         * umeng_xp_highlight_item_bg  
         */
        public static final int umeng_xp_highlight_item_bg=0x7f020190;
        /**  
         * umeng_xp_highlight_item_bg_clicked  
         */
        public static final int umeng_xp_highlight_item_bg_clicked=0x7f020191;
        /**  
         * umeng_xp_highlight_item_bg_selector  
         */
        public static final int umeng_xp_highlight_item_bg_selector=0x7f020192;
        /**  
         * umeng_xp_horizontal_divider  
         */
        public static final int umeng_xp_horizontal_divider=0x7f020193;
        /**  
         * umeng_xp_icon_background  
         */
        public static final int umeng_xp_icon_background=0x7f020194;
        /**  
         * umeng_xp_icon_background_clicked  
         */
        public static final int umeng_xp_icon_background_clicked=0x7f020195;
        /**  
         * umeng_xp_icon_background_selector  
         */
        public static final int umeng_xp_icon_background_selector=0x7f020196;
        /**  
         * umeng_xp_kaijuan_bg  
         */
        public static final int umeng_xp_kaijuan_bg=0x7f020197;
        /**  
         * umeng_xp_large_gallery_failed  
         */
        public static final int umeng_xp_large_gallery_failed=0x7f020198;
        /**  
         * umeng_xp_large_gallery_item_bg  
         */
        public static final int umeng_xp_large_gallery_item_bg=0x7f020199;
        /**  
         * umeng_xp_link_radius_shape  
         */
        public static final int umeng_xp_link_radius_shape=0x7f02019a;
        /**  
         * umeng_xp_list_item_text_selector  
         */
        public static final int umeng_xp_list_item_text_selector=0x7f02019b;
        /**  
         * umeng_xp_loading  
         */
        public static final int umeng_xp_loading=0x7f02019c;
        /**  
         * umeng_xp_loading_seek  
         */
        public static final int umeng_xp_loading_seek=0x7f02019d;
        /**  
         * umeng_xp_more_bottom  
         */
        public static final int umeng_xp_more_bottom=0x7f02019e;
        /**  
         * umeng_xp_more_top  
         */
        public static final int umeng_xp_more_top=0x7f02019f;
        /**  
         * umeng_xp_new_tip  
         */
        public static final int umeng_xp_new_tip=0x7f0201a0;
        /**  
         * umeng_xp_new_tip_bg  
         */
        public static final int umeng_xp_new_tip_bg=0x7f0201a1;
        /**  
         * umeng_xp_new_tip_button  
         */
        public static final int umeng_xp_new_tip_button=0x7f0201a2;
        /**  
         * umeng_xp_normal_banner_background_selector  
         */
        public static final int umeng_xp_normal_banner_background_selector=0x7f0201a3;
        /**  
         * umeng_xp_point_normal  
         */
        public static final int umeng_xp_point_normal=0x7f0201a4;
        /**  
         * umeng_xp_point_selected  
         */
        public static final int umeng_xp_point_selected=0x7f0201a5;
        /**  
         * umeng_xp_progressbar  
         */
        public static final int umeng_xp_progressbar=0x7f0201a6;
        /**  
         * umeng_xp_radius_shape  
         */
        public static final int umeng_xp_radius_shape=0x7f0201a7;
        /**  
         * umeng_xp_recommend_titile_bg  
         */
        public static final int umeng_xp_recommend_titile_bg=0x7f0201a8;
        /**  
         * umeng_xp_recoright  
         */
        public static final int umeng_xp_recoright=0x7f0201a9;
        /**  
         * umeng_xp_seek  
         */
        public static final int umeng_xp_seek=0x7f0201aa;
        /**  
         * umeng_xp_seek_bg  
         */
        public static final int umeng_xp_seek_bg=0x7f0201ab;
        /**  
         * umeng_xp_selector_back  
         */
        public static final int umeng_xp_selector_back=0x7f0201ac;
        /**  
         * umeng_xp_selector_cancel  
         */
        public static final int umeng_xp_selector_cancel=0x7f0201ad;
        /**  
         * umeng_xp_selector_download  
         */
        public static final int umeng_xp_selector_download=0x7f0201ae;
        /**  
         * umeng_xp_shadow_bg  
         */
        public static final int umeng_xp_shadow_bg=0x7f0201af;
        /**  
         * umeng_xp_shape_conner_blackish_green  
         */
        public static final int umeng_xp_shape_conner_blackish_green=0x7f0201b0;
        /**  
         * umeng_xp_shape_conner_green  
         */
        public static final int umeng_xp_shape_conner_green=0x7f0201b1;
        /**  
         * umeng_xp_shape_gradient_blue  
         */
        public static final int umeng_xp_shape_gradient_blue=0x7f0201b2;
        /**  
         * umeng_xp_shape_gradient_blue_container  
         */
        public static final int umeng_xp_shape_gradient_blue_container=0x7f0201b3;
        /**  
         * umeng_xp_shape_gradient_blue_v2  
         */
        public static final int umeng_xp_shape_gradient_blue_v2=0x7f0201b4;
        /**  
         * umeng_xp_shape_gradient_gray_stroke  
         */
        public static final int umeng_xp_shape_gradient_gray_stroke=0x7f0201b5;
        /**  
         * umeng_xp_shape_gradient_grey_0  
         */
        public static final int umeng_xp_shape_gradient_grey_0=0x7f0201b6;
        /**  
         * umeng_xp_shape_gradient_grey_1  
         */
        public static final int umeng_xp_shape_gradient_grey_1=0x7f0201b7;
        /**  
         * umeng_xp_shape_gradient_grey_2  
         */
        public static final int umeng_xp_shape_gradient_grey_2=0x7f0201b8;
        /**  
         * umeng_xp_shape_gradient_grey_3  
         */
        public static final int umeng_xp_shape_gradient_grey_3=0x7f0201b9;
        /**  
         * umeng_xp_shape_gradient_grey_4  
         */
        public static final int umeng_xp_shape_gradient_grey_4=0x7f0201ba;
        /**  
         * umeng_xp_shape_gradient_grey_5  
         */
        public static final int umeng_xp_shape_gradient_grey_5=0x7f0201bb;
        /**  
         * umeng_xp_shape_gradient_grey_7  
         */
        public static final int umeng_xp_shape_gradient_grey_7=0x7f0201bc;
        /**  
         * umeng_xp_shape_gradient_grey_list  
         */
        public static final int umeng_xp_shape_gradient_grey_list=0x7f0201bd;
        /**  
         * umeng_xp_shape_grey  
         */
        public static final int umeng_xp_shape_grey=0x7f0201be;
        /**  
         * umeng_xp_standalone_bg  
         */
        public static final int umeng_xp_standalone_bg=0x7f0201bf;
        /**  
         * umeng_xp_strock_bg_1  
         */
        public static final int umeng_xp_strock_bg_1=0x7f0201c0;
        /**  
         * umeng_xp_vertical_divider  
         */
        public static final int umeng_xp_vertical_divider=0x7f0201c1;
        /**  
         * umeng_xp_x_button  
         */
        public static final int umeng_xp_x_button=0x7f0201c2;
        /**  
         * umeng_xp_x_button_clicked  
         */
        public static final int umeng_xp_x_button_clicked=0x7f0201c3;
        /**  
         * umeng_xp_x_button_selector  
         */
        public static final int umeng_xp_x_button_selector=0x7f0201c4;
        /**  
         * 默认加载及加载失败图片  
         */
        public static final int umeng_xp_zhanwei=0x7f0201c5;
    }
    public static final class id {
        /**  
         * horizontalScrollView  
         */
        public static final int HorizontalScrollView01=0x7f0501a0;
        /**  
         * divider  
         */
        public static final int divider=0x7f05016c;
        /**  
         * dlCon  
         */
        public static final int dlCon=0x7f050178;
        /**  
         * horizontalScrolView_list_id  
         */
        public static final int horizontalScrolView_list_id=0x7f0501a1;
        public static final int umeng_common_app=0x7f050152;
        public static final int umeng_common_appIcon=0x7f050153;
        public static final int umeng_common_description=0x7f05015a;
        public static final int umeng_common_notification=0x7f050158;
        public static final int umeng_common_notification_controller=0x7f050155;
        public static final int umeng_common_progress_bar=0x7f05015b;
        public static final int umeng_common_progress_text=0x7f050154;
        public static final int umeng_common_rich_notification_cancel=0x7f050157;
        public static final int umeng_common_rich_notification_continue=0x7f050156;
        public static final int umeng_common_title=0x7f050159;
        /**  
         * ScrollView  
         */
        public static final int umeng_xp_ScrollView=0x7f050176;
        /**  
         * actionBarID  
         */
        public static final int umeng_xp_actionBar=0x7f050163;
        /**  
         * cancel  
         */
        public static final int umeng_xp_cancel=0x7f050164;
        /**  
         * 普通推荐底部操作按钮  
         */
        public static final int umeng_xp_ad_action_btn=0x7f05017f;
        /**  
         * appIcon0  
         */
        public static final int umeng_xp_appIcon0=0x7f05015f;
        /**  
         * appname  
         */
        public static final int umeng_xp_appname=0x7f050174;
        /**  
         * backId  
         */
        public static final int umeng_xp_back=0x7f05016a;
        /**  
         * 焦点图ID  
         */
        public static final int umeng_xp_banner=0x7f050171;
        /**  
         * banner_bg  
         */
        public static final int umeng_xp_banner_bg=0x7f05015e;
        /**  
         * banner_more_txt  
         */
        public static final int umeng_xp_banner_more_txt=0x7f050181;
        /**  
         * bottom  
         */
        public static final int umeng_xp_bottom=0x7f050169;
        /**  
         * 大图推荐下载按钮  
         */
        public static final int umeng_xp_button=0x7f050189;
        /**  
         * content  
         */
        public static final int umeng_xp_content=0x7f050180;
        /**  
         * description  
         */
        public static final int umeng_xp_content0=0x7f050170;
        /**  
         * descriptionInfo1  
         */
        public static final int umeng_xp_des0=0x7f050177;
        /**  
         * descript  
         */
        public static final int umeng_xp_descript=0x7f05018b;
        /**  
         * detail0  
         */
        public static final int umeng_xp_detail0=0x7f050172;
        /**  
         * dlCon  
         */
        public static final int umeng_xp_dlCon=0x7f050184;
        /**  
         * des  
         */
        public static final int umeng_xp_des=0x7f05017e;
        /**  
         * dev  
         */
        public static final int umeng_xp_dev=0x7f050175;
        public static final int umeng_xp_display_first=0x7f05015d;
        public static final int umeng_xp_display_second=0x7f050161;
        public static final int umeng_xp_display_switch=0x7f05015c;
        /**  
         * download  
         */
        public static final int umeng_xp_download=0x7f050173;
        public static final int umeng_xp_download_popup_title=0x7f050188;
        /**  
         * 顶部轮播适配器ID  
         */
        public static final int umeng_xp_flipper=0x7f050160;
        /**  
         * float_dialog_close_btn  
         */
        public static final int umeng_xp_float_dialog_close=0x7f05018f;
        /**  
         * float_dialog_content  
         */
        public static final int umeng_xp_float_dialog_content=0x7f05018e;
        /**  
         * float_dialog_root  
         */
        public static final int umeng_xp_float_dialog_root=0x7f05018d;
        /**  
         * gallery_id  
         */
        public static final int umeng_xp_gallery=0x7f050193;
        /**  
         * gallery_entity  
         */
        public static final int umeng_xp_gallery_entity=0x7f050198;
        /**  
         * gallery_errorpage  
         */
        public static final int umeng_xp_gallery_errorpage=0x7f05019b;
        /**  
         * gallery_page_pointer  
         */
        public static final int umeng_xp_gallery_page_pointer=0x7f050194;
        /**  
         * gallery_pointer  
         */
        public static final int umeng_xp_gallery_pointer=0x7f050199;
        /**  
         * gallery_progress  
         */
        public static final int umeng_xp_gallery_progress=0x7f05019a;
        /**  
         * icon  
         */
        public static final int umeng_xp_handler_grid_item_icon=0x7f050195;
        /**  
         * 空ICON下的文字显示  
         */
        public static final int umeng_xp_handler_grid_item_tv=0x7f050196;
        /**  
         * id_header  
         */
        public static final int umeng_xp_icon=0x7f05017b;
        /**  
         * id_header  
         */
        public static final int umeng_xp_icon_area=0x7f05017a;
        /**  
         * 增加一个icon imageV  
         */
        public static final int umeng_xp_imagev=0x7f05018c;
        /**  
         * umeng_xp_large_gallery_item_imv  
         */
        public static final int umeng_xp_large_gallery_item_imv=0x7f05019c;
        /**  
         * umeng_xp_large_gallery_item_progressbar  
         */
        public static final int umeng_xp_large_gallery_item_progressbar=0x7f05019d;
        /**  
         * lsitViewID  
         */
        public static final int umeng_xp_list=0x7f050191;
        public static final int umeng_xp_loading=0x7f050167;
        public static final int umeng_xp_loading_progress=0x7f050168;
        public static final int umeng_xp_loading_view=0x7f050166;
        /**  
         * message  
         */
        public static final int umeng_xp_message=0x7f050183;
        /**  
         * more  
         */
        public static final int umeng_xp_more=0x7f05016b;
        /**  
         * name  
         */
        public static final int umeng_xp_name=0x7f05017d;
        /**  
         * name1  
         */
        public static final int umeng_xp_name0=0x7f05016e;
        /**  
         * 未下载的新提示小红点  
         */
        public static final int umeng_xp_new_tip=0x7f05017c;
        /**  
         * ok  
         */
        public static final int umeng_xp_ok=0x7f050187;
        /**  
         * action_type_img  
         */
        public static final int umeng_xp_open_type=0x7f050197;
        /**  
         * 窗口的高度父对象  
         */
        public static final int umeng_xp_panelHeight=0x7f050182;
        /**  
         * downloadProgressBar1  
         */
        public static final int umeng_xp_pb=0x7f050179;
        /**  
         * photo_zoom_view  
         */
        public static final int umeng_xp_photo=0x7f050185;
        /**  
         * 推荐应用(标题)  
         */
        public static final int umeng_xp_recom=0x7f05019f;
        /**  
         * 推荐Window容器ID  
         */
        public static final int umeng_xp_rootId=0x7f050190;
        /**  
         * scrollviewItem  
         */
        public static final int umeng_xp_scroll_view_item_id=0x7f05019e;
        /**  
         * size  
         */
        public static final int umeng_xp_size=0x7f050186;
        /**  
         * size1  
         */
        public static final int umeng_xp_size0=0x7f05016f;
        /**  
         * 普通推荐与大图推荐的主容器ID(标题/底部容器)  
         */
        public static final int umeng_xp_template_content=0x7f050192;
        public static final int umeng_xp_title=0x7f05018a;
        /**  
         * titleConntainerID  
         */
        public static final int umeng_xp_titleContainer=0x7f05016d;
        /**  
         * frame_id  
         */
        public static final int umeng_xp_web_main=0x7f050162;
        /**  
         * webView  
         */
        public static final int umeng_xp_webview=0x7f0501a2;
        /**  
         * webView  
         */
        public static final int webView=0x7f050165;
    }
    public static final class layout {
        public static final int umeng_common_download_notification=0x7f03005f;
        public static final int umeng_xp_banner=0x7f030060;
        public static final int umeng_xp_clould_dialog=0x7f030061;
        public static final int umeng_xp_component_back_bottom=0x7f030062;
        public static final int umeng_xp_component_back_top=0x7f030063;
        public static final int umeng_xp_component_flipper_content=0x7f030064;
        public static final int umeng_xp_component_focus_banner=0x7f030065;
        public static final int umeng_xp_component_foucused_app=0x7f030066;
        public static final int umeng_xp_container_banner=0x7f030067;
        public static final int umeng_xp_container_banner_more=0x7f030068;
        public static final int umeng_xp_download_dialog=0x7f030069;
        public static final int umeng_xp_download_dialog_landscape=0x7f03006a;
        public static final int umeng_xp_fimageview_landscape=0x7f03006b;
        public static final int umeng_xp_fimageview_portrait=0x7f03006c;
        public static final int umeng_xp_floatdialog_content=0x7f03006d;
        public static final int umeng_xp_full_screen_focus=0x7f03006e;
        public static final int umeng_xp_full_screen_list=0x7f03006f;
        public static final int umeng_xp_full_screen_list_layout=0x7f030070;
        public static final int umeng_xp_handler_gallery=0x7f030071;
        public static final int umeng_xp_handler_grid_item=0x7f030072;
        public static final int umeng_xp_handler_template=0x7f030073;
        public static final int umeng_xp_highlight_banner=0x7f030074;
        public static final int umeng_xp_highlight_banner_more=0x7f030075;
        public static final int umeng_xp_large_gallery=0x7f030076;
        public static final int umeng_xp_large_gallery_item=0x7f030077;
        public static final int umeng_xp_normal_banner=0x7f030078;
        public static final int umeng_xp_partners_banner=0x7f030079;
        public static final int umeng_xp_partners_banner_grid_item=0x7f03007a;
        public static final int umeng_xp_recom_header=0x7f03007b;
        public static final int umeng_xp_scroll_view_list=0x7f03007c;
        public static final int umeng_xp_webview_landing_page=0x7f03007d;
    }
    public static final class string {
        public static final int UMAppUpdate=0x7f0a0048;
        public static final int UMBreak_Network=0x7f0a0041;
        public static final int UMDialog_InstallAPK=0x7f0a004b;
        public static final int UMGprsCondition=0x7f0a0046;
        public static final int UMNewVersion=0x7f0a0043;
        public static final int UMNotNow=0x7f0a0049;
        public static final int UMTargetSize=0x7f0a0045;
        public static final int UMToast_IsUpdating=0x7f0a004a;
        public static final int UMUpdateNow=0x7f0a0047;
        public static final int UMUpdateSize=0x7f0a0044;
        public static final int UMUpdateTitle=0x7f0a0042;
        /**  
         * app_name  
         */
        public static final int app_name=0x7f0a000d;
        public static final int umeng_common_action_cancel=0x7f0a003d;
        public static final int umeng_common_action_continue=0x7f0a003c;
        public static final int umeng_common_action_info_exist=0x7f0a0039;
        public static final int umeng_common_action_pause=0x7f0a003b;
        public static final int umeng_common_download_failed=0x7f0a0040;
        public static final int umeng_common_download_notification_prefix=0x7f0a003e;
        public static final int umeng_common_info_interrupt=0x7f0a003a;
        public static final int umeng_common_network_break_alert=0x7f0a003f;
        /**  
         * 普通推荐底部浏览按钮  
         */
        public static final int umeng_xp_action_browse=0x7f0a004e;
        /**  
         * 普通推荐底部下载下载按钮  
         */
        public static final int umeng_xp_action_download=0x7f0a004f;
        /**  
         * 普通推荐底部打开按钮  
         */
        public static final int umeng_xp_action_open=0x7f0a004d;
        /**  
         * back  
         */
        public static final int umeng_xp_back=0x7f0a0053;
        /**  
         * umeng_xp_back_to_top  
         */
        public static final int umeng_xp_back_to_top=0x7f0a0051;
        /**  
         * dowloadOrNot  
         */
        public static final int umeng_xp_dowloadOrNot=0x7f0a0057;
        /**  
         * dowload_dialog_des_cloud  
         */
        public static final int umeng_xp_dowload_dialog_cinfo=0x7f0a0056;
        /**  
         * dowload_dialog_des_download  
         */
        public static final int umeng_xp_dowload_dialog_dinfo=0x7f0a0055;
        public static final int umeng_xp_failed_loading=0x7f0a0058;
        /**  
         * info_banner_deprecated  
         */
        public static final int umeng_xp_info_banner_deprecated=0x7f0a005a;
        public static final int umeng_xp_more=0x7f0a0052;
        /**  
         * network_break_alert  
         */
        public static final int umeng_xp_network_break_alert=0x7f0a0050;
        /**  
         * size  
         */
        public static final int umeng_xp_size=0x7f0a004c;
        /**  
         * tip_download_pre  
         */
        public static final int umeng_xp_tip_download_pre=0x7f0a0059;
        /**  
         * info_title  
         */
        public static final int umeng_xp_title_info=0x7f0a0054;
    }
    public static final class style {
        /**  
         * Base application theme.  
         */
        public static final int AppBaseTheme=0x7f0b008b;
        /**  
         * 
        Application theme.  
         */
        public static final int AppTheme=0x7f0b008c;
        /**  
         * 动画  
         */
        public static final int umeng_xp_dialog_animations=0x7f0b009a;
        /**  
         * 对话框   
         */
        public static final int umeng_xp_dialog_but=0x7f0b0096;
        /**  
         * 对话框   
         */
        public static final int umeng_xp_dialog_cancel=0x7f0b0098;
        /**  
         * 对话框   
         */
        public static final int umeng_xp_dialog_download=0x7f0b0097;
        /**  
         * 对话框   
         */
        public static final int umeng_xp_dialog_download_window=0x7f0b0099;
        /**  
         * 下载的按钮样式  
         */
        public static final int umeng_xp_download_but=0x7f0b0094;
        /**  
         * 按钮定义  
         */
        public static final int umeng_xp_grad_but=0x7f0b0093;
        /**  
         * 立即安装按钮  
         */
        public static final int umeng_xp_more_but=0x7f0b0095;
    }
}
