package com.lenovo.k92.media;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int series_title_select_color=0x7f050000;
        public static final int transparent=0x7f050003;
        public static final int video_text_light_color=0x7f050001;
        public static final int video_text_normal_color=0x7f050002;
    }
    public static final class drawable {
        public static final int button_pause_background=0x7f020000;
        public static final int button_play_background=0x7f020001;
        public static final int button_series_background=0x7f020002;
        public static final int controlbar_bg=0x7f020003;
        public static final int controller_progress_horizontal=0x7f020004;
        public static final int dialog_btn_background=0x7f020005;
        public static final int dialog_btn_focus=0x7f020006;
        public static final int dialog_btn_normal=0x7f020007;
        public static final int ic_launcher=0x7f020008;
        public static final int ic_media_mute=0x7f020009;
        public static final int ic_media_volume=0x7f02000a;
        public static final int loadingdialog_bg=0x7f02000b;
        public static final int player_volume_horizontal=0x7f02000c;
        public static final int progress_bg_h=0x7f02000d;
        public static final int progress_h=0x7f02000e;
        public static final int seekbar_point=0x7f02000f;
        public static final int series_btn_focus_icon=0x7f020010;
        public static final int series_btn_icon=0x7f020011;
        public static final int series_content_focus=0x7f020012;
        public static final int series_content_selected=0x7f020013;
        public static final int series_content_selector=0x7f020014;
        public static final int series_title_image_normal=0x7f020015;
        public static final int series_title_image_select=0x7f020016;
        public static final int series_view_bg=0x7f020017;
        public static final int sound_bg_h=0x7f020018;
        public static final int sound_h=0x7f020019;
        public static final int translucent_bg=0x7f02001a;
        public static final int video_buffer1=0x7f02001b;
        public static final int video_buffer2=0x7f02001c;
        public static final int video_buffer3=0x7f02001d;
        public static final int video_buffer4=0x7f02001e;
        public static final int video_buffering_bg=0x7f02001f;
        public static final int video_dialog_bg=0x7f020020;
        public static final int video_pause_down=0x7f020021;
        public static final int video_pause_normal=0x7f020022;
        public static final int video_play_down=0x7f020023;
        public static final int video_play_normal=0x7f020024;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int transiton_layout=0x7f030001;
        public static final int video_dialog_buffer_loading=0x7f030002;
        public static final int video_dialog_buffer_percent=0x7f030003;
        public static final int video_dialog_network_error=0x7f030004;
        public static final int video_dialog_network_retry=0x7f030005;
        public static final int video_player_bottombar=0x7f030006;
        public static final int video_player_logoview=0x7f030007;
        public static final int video_player_playgroup=0x7f030008;
        public static final int video_player_topbar=0x7f030009;
        public static final int video_series_item=0x7f03000a;
        public static final int video_series_title_item=0x7f03000b;
        public static final int video_series_view_bg=0x7f03000c;
    }
    public static final class anim {
        public static final int transition_in_anim=0x7f040000;
        public static final int transition_out_anim=0x7f040001;
        public static final int video_buffer_dialog_anim=0x7f040002;
    }
    public static final class id {
        public static final int backtotv=0x7f080016;
        public static final int bottom_ctrl=0x7f080008;
        public static final int dialog_buffer_percent=0x7f080002;
        public static final int errorshow=0x7f080003;
        public static final int main_view=0x7f080000;
        public static final int mediacontroller_progress=0x7f08000d;
        public static final int neterrorshow=0x7f080005;
        public static final int network_error_btn=0x7f080004;
        public static final int network_error_cancel=0x7f080007;
        public static final int network_error_retry=0x7f080006;
        public static final int pause=0x7f080009;
        public static final int play_group=0x7f080013;
        public static final int series_item_view=0x7f08001e;
        public static final int series_select_view=0x7f080017;
        public static final int series_tab_image=0x7f08001a;
        public static final int series_tab_title=0x7f080019;
        public static final int series_title_layout=0x7f08001c;
        public static final int series_title_scroll_view=0x7f08001b;
        public static final int series_title_view=0x7f08001d;
        public static final int seriesname=0x7f080018;
        public static final int showseries=0x7f080010;
        public static final int time_current=0x7f08000a;
        public static final int time_duration=0x7f08000c;
        public static final int time_spliter=0x7f08000b;
        public static final int title_controller=0x7f080015;
        public static final int tv_logo_parent=0x7f080011;
        public static final int tv_logo_view=0x7f080012;
        public static final int video_buffer_image=0x7f080001;
        public static final int video_title=0x7f08000e;
        public static final int video_title_series=0x7f08000f;
        public static final int video_view=0x7f080014;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int backtotv=0x7f060001;
        public static final int buffer_percent=0x7f06000a;
        public static final int dialog_cancel=0x7f060009;
        public static final int dialog_confirm=0x7f060007;
        public static final int dialog_retry=0x7f060008;
        public static final int network_error=0x7f060004;
        public static final int play_error=0x7f060006;
        public static final int progress_dialog_message=0x7f060003;
        public static final int resolution_error=0x7f060005;
        public static final int start_from=0x7f06000e;
        public static final int video_player_time_spliter=0x7f060002;
        public static final int video_series_first=0x7f06000b;
        public static final int video_series_middle=0x7f06000c;
        public static final int video_series_third=0x7f06000d;
    }
    public static final class style {
        public static final int AppTheme=0x7f070000;
        public static final int buffer_dialog=0x7f070001;
    }
}
