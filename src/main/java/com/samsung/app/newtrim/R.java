package com.samsung.app.newtrim;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int actionbar_text_color = 2131165189;
        public static final int black = 2131165184;
        public static final int black_shadow = 2131165185;
        public static final int button_background_color = 2131165190;
        public static final int progress_popup_textcolor = 2131165186;
        public static final int text_color = 2131165187;
        public static final int timeline_background_color = 2131165191;
        public static final int transparent = 2131165192;
        public static final int white = 2131165188;
    }

    public static final class dimen {
        public static final int actionbar_layout_height = 2131099683;
        public static final int actionbar_text_size = 2131099684;
        public static final int common_device_height = 2131099648;
        public static final int common_device_width = 2131099649;
        public static final int drag_handler_height = 2131099650;
        public static final int drag_handler_margin_bottom = 2131099651;
        public static final int drag_handler_width = 2131099652;
        public static final int easyshareRightTrimStartOffset = 2131099685;
        public static final int easyshare_box_margin_bottom = 2131099681;
        public static final int easyshare_box_margin_left = 2131099680;
        public static final int easyshare_box_margin_right = 2131099678;
        public static final int easyshare_thumb_top_margin = 2131099686;
        public static final int leftTime_margin_right = 2131099653;
        public static final int margin = 2131099687;
        public static final int margin_1 = 2131099688;
        public static final int min_selectBar_width = 2131099654;
        public static final int progress_popup_layout_height = 2131099655;
        public static final int progress_popup_layout_width = 2131099656;
        public static final int progress_popup_textsize = 2131099657;
        public static final int project_name_change_edittext_marginleft = 2131099689;
        public static final int project_name_change_marginleft_right = 2131099658;
        public static final int project_name_change_margintop = 2131099659;
        public static final int project_preview_margin_left_right = 2131099660;
        public static final int rightTime_margin_right = 2131099661;
        public static final int seek_thumb_height = 2131099662;
        public static final int seek_thumb_height_easyshare = 2131099690;
        public static final int seek_thumb_height_easyshare_A9 = 2131099691;
        public static final int seek_thumb_height_photoring = 2131099692;
        public static final int seek_thumb_offset_top = 2131099663;
        public static final int seek_thumb_offset_top_easyshare = 2131099682;
        public static final int seek_thumb_offset_top_photoring = 2131099693;
        public static final int seek_thumb_top_easyshare = 2131099694;
        public static final int seek_thumb_top_easyshare_a9 = 2131099695;
        public static final int seek_thumb_top_margin = 2131099679;
        public static final int seek_thumb_width = 2131099664;
        public static final int threshold_trim_diff = 2131099696;
        public static final int time_text_size = 2131099665;
        public static final int timeline_thumb_height = 2131099666;
        public static final int timeline_thumb_width = 2131099667;
        public static final int trim_bar_height = 2131099668;
        public static final int trim_bar_height_photoring = 2131099697;
        public static final int trim_bar_margin_bottom = 2131099669;
        public static final int trim_bar_margin_left = 2131099670;
        public static final int trim_bar_margin_left_easyshare = 2131099698;
        public static final int trim_bar_margin_left_photoring = 2131099699;
        public static final int trim_bar_margin_photoring = 2131099700;
        public static final int trim_bar_margin_right = 2131099671;
        public static final int trim_bar_margin_right_photoring = 2131099701;
        public static final int trim_bg_height = 2131099672;
        public static final int trim_bg_height_photoring = 2131099702;
        public static final int trim_text_margin_bottom = 2131099673;
        public static final int trim_text_margin_bottom_photoring = 2131099703;
        public static final int trim_thumb_height = 2131099704;
        public static final int trim_thumb_height_easyshare = 2131099705;
        public static final int trim_thumb_top_margin = 2131099706;
        public static final int trim_thumb_width = 2131099707;
        public static final int trim_thumb_width_easyshare = 2131099674;
        public static final int video_preview_play_width_height = 2131099675;
        public static final int yellow_box_height = 2131099676;
        public static final int yellow_box_margin_bottom = 2131099677;
    }

    public static final class drawable {
        public static final int actionbar_textcolor = 2130837504;
        public static final int button_background = 2130837505;
        public static final int call_video_player_trim_handle = 2130837506;
        public static final int call_video_player_trim_left_normal = 2130837507;
        public static final int call_video_player_trim_left_select = 2130837508;
        public static final int call_video_player_trim_right_normal = 2130837509;
        public static final int call_video_player_trim_right_select = 2130837510;
        public static final int ic_folder_black_24dp = 2130837511;
        public static final int loading_100 = 2130837512;
        public static final int ripple_effect = 2130837513;
        public static final int ripple_effect_oval = 2130837514;
        public static final int tw_ic_ab_back_mtrl = 2130837515;
        public static final int video = 2130837516;
        public static final int video_editor_trim = 2130837517;
        public static final int video_editor_trim_picker = 2130837518;
        public static final int video_editor_trim_pressed = 2130837519;
        public static final int video_player_trim_playing = 2130837520;
        public static final int video_player_trim_share_hand = 2130837521;
        public static final int video_player_trim_share_via = 2130837522;
        public static final int video_trim_pause_n = 2130837523;
        public static final int video_trim_play_n = 2130837524;
    }

    public static final class id {
        public static final int action_cancel = 2131361793;
        public static final int action_cancel_layout = 2131361792;
        public static final int action_done = 2131361795;
        public static final int action_done_layout = 2131361794;
        public static final int btnPreview = 2131361798;
        public static final int drag_holder = 2131361801;
        public static final int exp_textView1 = 2131361806;
        public static final int leftTime = 2131361804;
        public static final int left_trim_bar = 2131361802;
        public static final int permission_icon = 2131361811;
        public static final int permission_msg = 2131361810;
        public static final int permission_name = 2131361812;
        public static final int previewframe = 2131361797;
        public static final int previewframeLayout = 2131361796;
        public static final int progress = 2131361809;
        public static final int progressBar = 2131361808;
        public static final int rightTime = 2131361805;
        public static final int right_trim_bar = 2131361803;
        public static final int save_edit = 2131361807;
        public static final int trimBarView = 2131361800;
        public static final int videoView = 2131361813;
        public static final int vpa_menu_cancel = 2131361814;
        public static final int vpa_menu_done = 2131361815;
        public static final int yellow_box = 2131361799;
    }

    public static final class integer {
        public static final int project_name_change_username_edit_maxlength = 2131034112;
    }

    public static final class layout {
        public static final int actionbar_cancel_done = 2130903040;
        public static final int activity_trim = 2130903041;
        public static final int file_name_change = 2130903042;
        public static final int progress_popup = 2130903043;
        public static final int runtime_permission_rationale = 2130903044;
        public static final int videofile_preview = 2130903045;
    }

    public static final class menu {
        public static final int activity_trim_menu = 2131296256;
    }

    public static final class string {
        public static final int accessibility_menu_cancel = 2130968617;
        public static final int accessibility_menu_done = 2130968618;
        public static final int app_name = 2130968576;
        public static final int cancel = 2130968577;
        public static final int cannot_play_message = 2130968578;
        public static final int cannot_play_title = 2130968579;
        public static final int discard = 2130968580;
        public static final int discard_dialog_message = 2130968581;
        public static final int file_saved = 2130968582;
        public static final int file_saved_new = 2130968583;
        public static final int invalid = 2130968619;
        public static final int invalid_character = 2130968584;
        public static final int invalid_file = 2130968585;
        public static final int left_time = 2130968586;
        public static final int left_trim = 2130968587;
        public static final int max_attachment_length = 2130968588;
        public static final int menu_cancel = 2130968589;
        public static final int menu_done = 2130968590;
        public static final int not_enough_space_delete_some_items = 2130968591;
        public static final int ok = 2130968592;
        public static final int pause = 2130968593;
        public static final int permission_name_storage = 2130968620;
        public static final int play = 2130968594;
        public static final int project_name_change_username_edit_maxlength = 2130968621;
        public static final int remove_keyboard_cover = 2130968595;
        public static final int resizing = 2130968596;
        public static final int right_time = 2130968622;
        public static final int right_trim = 2130968597;
        public static final int save = 2130968598;
        public static final int settings = 2130968599;
        public static final int stop_trimming = 2130968600;
        public static final int storage_low = 2130968601;
        public static final int tap_setting_to_get_permission = 2130968602;
        public static final int title_activity_trim = 2130968603;
        public static final int toast_cancel_trim = 2130968604;
        public static final int toast_fail_trim = 2130968616;
        public static final int toast_max_characters = 2130968605;
        public static final int toast_unable_play = 2130968606;
        public static final int trim = 2130968607;
        public static final int trim_actionbar_title = 2130968608;
        public static final int trim_error = 2130968609;
        public static final int trim_file_exists = 2130968610;
        public static final int trimming = 2130968611;
        public static final int unsupported_codec = 2130968623;
        public static final int unsupported_duration = 2130968612;
        public static final int unsupported_format = 2130968613;
        public static final int unsupported_resolution = 2130968614;
        public static final int video_not_supported = 2130968615;
    }

    public static final class style {
        public static final int TrimBackgroundActionBarStyle = 2131230720;
        public static final int VMTheme_default_light = 2131230721;
    }
}
