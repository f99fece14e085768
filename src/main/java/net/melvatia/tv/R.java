package net.melvatia.tv;

public final class R {
  private R() {}

  public static final class color {
    public static int tv_background = 0x7f060342;

    public static int tv_channel_active = 0x7f060343;

    public static int tv_channel_idle = 0x7f060344;

    public static int tv_chip_active = 0x7f060345;

    public static int tv_chip_idle = 0x7f060346;

    public static int tv_control_focus = 0x7f060347;

    public static int tv_control_idle = 0x7f060348;

    public static int tv_error = 0x7f060349;

    public static int tv_hairline = 0x7f06034a;

    public static int tv_live = 0x7f06034b;

    public static int tv_live_dot = 0x7f06034c;

    public static int tv_on_primary = 0x7f06034d;

    public static int tv_overlay = 0x7f06034e;

    public static int tv_primary = 0x7f06034f;

    public static int tv_primary_glow = 0x7f060350;

    public static int tv_primary_soft = 0x7f060351;

    public static int tv_surface = 0x7f060352;

    public static int tv_surface_border = 0x7f060353;

    public static int tv_surface_elevated = 0x7f060354;

    public static int tv_text_primary = 0x7f060355;

    public static int tv_text_secondary = 0x7f060356;

    public static int tv_text_tertiary = 0x7f060357;

    private color() {}
  }

  public static final class dimen {
    public static int channel_item_height = 0x7f070055;

    public static int channel_item_width = 0x7f070056;

    public static int channel_logo_height = 0x7f070057;

    public static int channel_logo_width = 0x7f070058;

    public static int channel_name_text = 0x7f070059;

    public static int control_button_size = 0x7f070062;

    public static int corner_control = 0x7f070063;

    public static int corner_tile = 0x7f070064;

    public static int header_logo_height = 0x7f0700be;

    public static int sheet_padding = 0x7f070439;

    public static int sheet_rail_percent = 0x7f07043a;

    private dimen() {}
  }

  public static final class drawable {
    public static int bg_channel_count = 0x7f080079;

    public static int bg_channel_item = 0x7f08007a;

    public static int bg_channel_item_active = 0x7f08007b;

    public static int bg_channel_item_idle = 0x7f08007c;

    public static int bg_channel_sheet = 0x7f08007d;

    public static int bg_chip = 0x7f08007e;

    public static int bg_chip_active = 0x7f08007f;

    public static int bg_chip_selector = 0x7f080080;

    public static int bg_control_button = 0x7f080081;

    public static int bg_control_button_focused = 0x7f080082;

    public static int bg_control_button_idle = 0x7f080083;

    public static int bg_controls_bar = 0x7f080084;

    public static int bg_header_bar = 0x7f080085;

    public static int bg_input_field = 0x7f080086;

    public static int bg_live_badge = 0x7f080087;

    public static int bg_live_dot = 0x7f080088;

    public static int bg_logo_placeholder = 0x7f080089;

    public static int bg_playback_controls = 0x7f08008a;

    public static int bg_player_bottom_gradient = 0x7f08008b;

    public static int bg_player_top_gradient = 0x7f08008c;

    public static int bg_search_field = 0x7f08008d;

    public static int bg_settings_card = 0x7f08008e;

    public static int bg_sheet_handle = 0x7f08008f;

    public static int bg_status_card = 0x7f080090;

    public static int bg_status_overlay = 0x7f080091;

    public static int ic_fullscreen_enter = 0x7f0800f9;

    public static int ic_fullscreen_exit = 0x7f0800fa;

    public static int ic_launcher_foreground = 0x7f0800fc;

    public static int ic_live_tv_logo_mark = 0x7f0800fd;

    public static int ic_screen_rotation = 0x7f080105;

    public static int ic_volume_down = 0x7f080107;

    public static int ic_volume_off = 0x7f080108;

    public static int ic_volume_up = 0x7f080109;

    public static int tv_banner = 0x7f0801d4;

    private drawable() {}
  }

  public static final class id {
    public static int adminBackButton = 0x7f0b0053;

    public static int adminPanelButton = 0x7f0b0054;

    public static int adminProgress = 0x7f0b0055;

    public static int adminRefreshButton = 0x7f0b0056;

    public static int adminWebView = 0x7f0b0057;

    public static int backButton = 0x7f0b0069;

    public static int brandLogo = 0x7f0b007e;

    public static int categoryChipLabel = 0x7f0b0090;

    public static int categoryChips = 0x7f0b0091;

    public static int channelCount = 0x7f0b009a;

    public static int channelItemRoot = 0x7f0b009b;

    public static int channelList = 0x7f0b009c;

    public static int channelLogo = 0x7f0b009d;

    public static int channelName = 0x7f0b009e;

    public static int channelPanel = 0x7f0b009f;

    public static int channelsToggleButton = 0x7f0b00a0;

    public static int checkUpdateButton = 0x7f0b00a1;

    public static int clearCacheButton = 0x7f0b00a6;

    public static int connectButton = 0x7f0b00b1;

    public static int fullscreenButton = 0x7f0b0152;

    public static int headerBar = 0x7f0b0176;

    public static int headerChannelName = 0x7f0b0177;

    public static int liveBadge = 0x7f0b01c2;

    public static int loadingIndicator = 0x7f0b01c3;

    public static int loginButton = 0x7f0b01c4;

    public static int loginPasswordInput = 0x7f0b01c5;

    public static int logoutButton = 0x7f0b01c7;

    public static int muteButton = 0x7f0b0215;

    public static int nowPlayingText = 0x7f0b0229;

    public static int playbackControls = 0x7f0b0250;

    public static int playerBottomGradient = 0x7f0b0255;

    public static int playerTopGradient = 0x7f0b0256;

    public static int playerView = 0x7f0b0257;

    public static int retryButton = 0x7f0b0263;

    public static int rootLayout = 0x7f0b0269;

    public static int rotateButton = 0x7f0b026a;

    public static int saveButton = 0x7f0b0270;

    public static int searchInput = 0x7f0b027c;

    public static int serverUrlInput = 0x7f0b028e;

    public static int settingsButton = 0x7f0b028f;

    public static int statusMessage = 0x7f0b02b2;

    public static int statusOverlay = 0x7f0b02b3;

    public static int statusTitle = 0x7f0b02b4;

    public static int versionText = 0x7f0b02fa;

    public static int volumeDownButton = 0x7f0b0308;

    public static int volumeUpButton = 0x7f0b0309;

    private id() {}
  }

  public static final class layout {
    public static int activity_admin_panel = 0x7f0e001c;

    public static int activity_main = 0x7f0e001d;

    public static int activity_settings = 0x7f0e001e;

    public static int item_category_chip = 0x7f0e003b;

    public static int item_channel = 0x7f0e003c;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f100000;

    private mipmap() {}
  }

  public static final class string {
    public static int access_denied_message = 0x7f13001b;

    public static int access_denied_title = 0x7f13001c;

    public static int admin_back = 0x7f13001d;

    public static int admin_refresh = 0x7f13001e;

    public static int admin_title = 0x7f13001f;

    public static int app_name = 0x7f130021;

    public static int category_all = 0x7f130030;

    public static int category_other = 0x7f130031;

    public static int channels_title = 0x7f130032;

    public static int config_missing = 0x7f130037;

    public static int connecting = 0x7f130038;

    public static int control_channels = 0x7f130039;

    public static int control_channels_hide = 0x7f13003a;

    public static int control_fullscreen = 0x7f13003b;

    public static int control_fullscreen_exit = 0x7f13003c;

    public static int control_mute = 0x7f13003d;

    public static int control_rotate = 0x7f13003e;

    public static int control_rotate_auto = 0x7f13003f;

    public static int control_rotate_landscape = 0x7f130040;

    public static int control_rotate_portrait = 0x7f130041;

    public static int control_unmute = 0x7f130042;

    public static int control_volume_down = 0x7f130043;

    public static int control_volume_up = 0x7f130044;

    public static int empty_channels_message = 0x7f130046;

    public static int empty_channels_title = 0x7f130047;

    public static int live_badge = 0x7f1300bb;

    public static int loading_channels = 0x7f1300bc;

    public static int login_failed = 0x7f1300bd;

    public static int login_message = 0x7f1300be;

    public static int login_password_hint = 0x7f1300bf;

    public static int login_sign_in = 0x7f1300c0;

    public static int login_title = 0x7f1300c1;

    public static int login_username_hint = 0x7f1300c2;

    public static int network_error_message = 0x7f13012d;

    public static int network_error_title = 0x7f13012e;

    public static int notification_channel_description = 0x7f13012f;

    public static int notification_channel_name = 0x7f130130;

    public static int now_playing = 0x7f130131;

    public static int playback_error = 0x7f130138;

    public static int retry = 0x7f130139;

    public static int search_hint = 0x7f13013a;

    public static int settings_admin_hint = 0x7f13013f;

    public static int settings_admin_panel = 0x7f130140;

    public static int settings_back = 0x7f130141;

    public static int settings_cache_cleared = 0x7f130142;

    public static int settings_check_update = 0x7f130143;

    public static int settings_clear_cache = 0x7f130144;

    public static int settings_logged_out = 0x7f130145;

    public static int settings_logout = 0x7f130146;

    public static int settings_message = 0x7f130147;

    public static int settings_open = 0x7f130148;

    public static int settings_save = 0x7f130149;

    public static int settings_title = 0x7f13014a;

    public static int settings_up_to_date = 0x7f13014b;

    public static int settings_update_check_failed = 0x7f13014c;

    public static int settings_version = 0x7f13014d;

    public static int setup_connect = 0x7f13014e;

    public static int setup_fetch_failed_baked = 0x7f13014f;

    public static int setup_message = 0x7f130150;

    public static int setup_server_hint = 0x7f130151;

    public static int setup_title = 0x7f130152;

    public static int update_available_message = 0x7f130156;

    public static int update_available_title = 0x7f130157;

    public static int update_downloading = 0x7f130158;

    public static int update_failed = 0x7f130159;

    public static int update_installing = 0x7f13015a;

    public static int update_later = 0x7f13015b;

    public static int update_need_permission = 0x7f13015c;

    public static int update_now = 0x7f13015d;

    public static int update_open_failed = 0x7f13015e;

    private string() {}
  }

  public static final class style {
    public static int Theme_MelvaTiaTv = 0x7f1402bc;

    public static int Widget_MelvaTiaTv_Button = 0x7f1404fa;

    public static int Widget_MelvaTiaTv_Button_Outlined = 0x7f1404fb;

    private style() {}
  }

  public static final class xml {
    public static int file_paths = 0x7f170000;

    public static int network_security_config = 0x7f170001;

    private xml() {}
  }
}
