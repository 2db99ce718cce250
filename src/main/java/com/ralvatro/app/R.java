package com.ralvatro.app;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int button_press = 2130771992;
        public static int button_release = 2130771993;
        public static int button_scale = 2130771994;
        public static int dialog_scale_in = 2130771999;
        public static int dialog_scale_out = 2130772000;
        public static int fade_in = 2130772001;
        public static int fade_out = 2130772002;
        public static int icon_pulse = 2130772004;
        public static int slide_up = 2130772020;
        public static int splash_pulse = 2130772021;
        private anim() {}
    }

    public static final class animator {
        public static int button_animator = 2130837504;
        private animator() {}
    }

    public static final class color {
        public static int accent = 2131034137;
        public static int accent_light = 2131034138;
        public static int background = 2131034143;
        public static int black = 2131034148;
        public static int button_primary = 2131034157;
        public static int button_secondary = 2131034158;
        public static int error_background = 2131034207;
        public static int error_text = 2131034210;
        public static int error_text_secondary = 2131034211;
        public static int navigation_bar_color = 2131034870;
        public static int primary = 2131034873;
        public static int primary_dark = 2131034874;
        public static int primary_light = 2131034877;
        public static int progress_color = 2131034884;
        public static int splash_background = 2131034891;
        public static int status_bar_color = 2131034892;
        public static int text_primary = 2131034899;
        public static int text_secondary = 2131034900;
        public static int text_white = 2131034901;
        public static int white = 2131034904;
        private color() {}
    }

    public static final class drawable {
        public static int bg_dialog_button_no = 2131165305;
        public static int bg_dialog_button_yes = 2131165306;
        public static int bg_dialog_rounded = 2131165307;
        public static int ic_about = 2131165321;
        public static int ic_contact = 2131165331;
        public static int ic_contact_dialog = 2131165332;
        public static int ic_error = 2131165333;
        public static int ic_exit = 2131165334;
        public static int ic_exit_dialog = 2131165335;
        public static int ic_home = 2131165336;
        public static int ic_launcher = 2131165338;
        public static int ic_launcher_foreground = 2131165339;
        public static int ic_menu = 2131165343;
        public static int ic_privacy = 2131165348;
        public static int ic_rate = 2131165349;
        public static int ic_refresh = 2131165350;
        public static int ic_share = 2131165352;
        public static int ic_star = 2131165353;
        public static int ic_terms = 2131165354;
        public static int ic_update_dialog = 2131165355;
        public static int ic_warning_exit = 2131165356;
        private drawable() {}
    }

    public static final class id {
        public static int btn_dialog_no = 2131230821;
        public static int btn_dialog_yes = 2131230822;
        public static int btn_later = 2131230823;
        public static int btn_update = 2131230824;
        public static int closeButton = 2131230846;
        public static int contact_buttons_container = 2131230852;
        public static int contact_divider = 2131230853;
        public static int contact_section = 2131230854;
        public static int contentView = 2131230858;
        public static int dialog_icon = 2131230882;
        public static int dialog_message = 2131230883;
        public static int dialog_release_notes = 2131230884;
        public static int dialog_title = 2131230885;
        public static int dialog_version = 2131230886;
        public static int drawerLayout = 2131230902;
        public static int errorIcon = 2131230917;
        public static int errorMessage = 2131230918;
        public static int errorSubMessage = 2131230919;
        public static int errorView = 2131230920;
        public static int loadingText = 2131230984;
        public static int mainContainer = 2131230986;
        public static int navView = 2131231046;
        public static int nav_about = 2131231047;
        public static int nav_contact = 2131231048;
        public static int nav_exit = 2131231049;
        public static int nav_home = 2131231050;
        public static int nav_privacy = 2131231051;
        public static int nav_rate = 2131231052;
        public static int nav_refresh = 2131231053;
        public static int nav_share = 2131231054;
        public static int nav_terms = 2131231055;
        public static int progressBar = 2131231109;
        public static int release_notes_title = 2131231115;
        public static int retryButton = 2131231117;
        public static int scroll_container = 2131231134;
        public static int splashProgressBar = 2131231166;
        public static int splash_app_name = 2131231167;
        public static int splash_brand_container = 2131231168;
        public static int splash_loading_container = 2131231169;
        public static int splash_logo = 2131231170;
        public static int splash_tagline = 2131231171;
        public static int splash_version = 2131231172;
        public static int swipeRefreshLayout = 2131231194;
        public static int toolbar = 2131231230;
        public static int webview = 2131231260;
        private id() {}
    }

    public static final class layout {
        public static int activity_error = 2131427356;
        public static int activity_main = 2131427357;
        public static int activity_splash = 2131427358;
        public static int activity_webview = 2131427359;
        public static int dialog_exit = 2131427376;
        public static int dialog_update_required = 2131427377;
        public static int nav_header = 2131427431;
        private layout() {}
    }

    public static final class menu {
        public static int nav_menu = 2131558400;
        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;
        private mipmap() {}
    }

    public static final class string {
        public static int about_message = 2131755035;
        public static int about_title = 2131755036;
        public static int about_ralvatro = 2131755037;
        public static int app_actions = 2131755039;
        public static int app_disabled = 2131755040;
        public static int app_error_message = 2131755041;
        public static int app_logo_description = 2131755042;
        public static int app_name = 2131755043;
        public static int app_tagline = 2131755044;
        public static int app_version = 2131755045;
        public static int cannot_open_item = 2131755060;
        public static int check_connection = 2131755064;
        public static int close = 2131755066;
        public static int contact_us = 2131755067;
        public static int current_version = 2131755068;
        public static int custom_drawer_item = 2131755069;
        public static int email = 2131755070;
        public static int error_icon_description = 2131755073;
        public static int exit = 2131755074;
        public static int facebook = 2131755078;
        public static int go_back = 2131755079;
        public static int home = 2131755081;
        public static int info = 2131755083;
        public static int instagram = 2131755084;
        public static int later = 2131755086;
        public static int latest_version = 2131755087;
        public static int loading = 2131755088;
        public static int maintenance_mode = 2131755105;
        public static int menu = 2131755128;
        public static int navigation_drawer_close = 2131755191;
        public static int navigation_drawer_open = 2131755192;
        public static int no_internet_connection = 2131755193;
        public static int no_url_configured = 2131755194;
        public static int page_load_error = 2131755195;
        public static int page_unavailable = 2131755196;
        public static int please_restart = 2131755202;
        public static int privacy_policy = 2131755203;
        public static int rate_app = 2131755204;
        public static int refresh = 2131755205;
        public static int share = 2131755210;
        public static int share_app = 2131755211;
        public static int share_url = 2131755212;
        public static int something_went_wrong = 2131755215;
        public static int telegram = 2131755217;
        public static int terms_of_service = 2131755218;
        public static int try_again = 2131755219;
        public static int update = 2131755220;
        public static int update_available = 2131755221;
        public static int update_required = 2131755222;
        public static int website = 2131755223;
        public static int whats_new = 2131755224;
        public static int whatsapp = 2131755225;
        public static int youtube = 2131755226;
        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131820555;
        public static int Base_AppTheme = 2131820561;
        public static int TextAppearance_Ralvatro = 2131821069;
        public static int Theme_Ralvatro = 2131821175;
        public static int Theme_Ralvatro_Splash = 2131821176;
        public static int Ralvatro_Button = 2131821675;
        public static int Ralvatro_Button_Primary = 2131821676;
        public static int Ralvatro_Button_Secondary = 2131821677;
        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int file_paths = 2131951618;
        public static int network_security_config = 2131951619;
        private xml() {}
    }
}
