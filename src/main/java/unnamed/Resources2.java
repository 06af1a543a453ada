/*
 * Holds integer identifiers for app resources, split by kind into four nested holder classes:
 * layouts, strings, view ids and drawables. There are no methods and no mutable state, only static
 * final int fields. Some fields are initialized where they are declared. Others are blank finals
 * set in their holder's static block, and that choice changes how callers see them. The first kind
 * are compile-time constants folded into the classes that use them, while the second are read at
 * run time after the holder class has initialized.
 */
package unnamed;

/** Значения ресурсов */
public final class Resources2 {

    /** Список layout-файлов */
    public static final class Layouts {
        /**
         * Initializing a field with a literal where it is declared makes it a compile-time
         * constant, so javac copies the number into every class that reads it. After a value is
         * edited here, those classes must be recompiled or they keep the old number. Only such
         * fields can serve as switch case labels or annotation values, and reading one does not
         * initialize Layouts. Example: this field reads as 2130968576, which is 0x7f000000
         * (2130706432) plus 0x40000 (262144).
         */
        public static final int abc_action_bar_title_item = 0x7f040000;
        public static final int abc_action_bar_up_container = 0x7f040001;
        public static final int abc_action_bar_view_list_nav_layout = 0x7f040002;
        public static final int abc_action_menu_item_layout = 0x7f040003;
        public static final int abc_action_menu_layout = 0x7f040004;
        public static final int abc_action_mode_bar = 0x7f040005;
        public static final int abc_action_mode_close_item_material = 0x7f040006;
        public static final int abc_activity_chooser_view = 0x7f040007;
        public static final int abc_activity_chooser_view_list_item = 0x7f040008;
        public static final int abc_alert_dialog_material = 0x7f040009;
        public static final int abc_dialog_title_material = 0x7f04000a;
        public static final int abc_expanded_menu_layout = 0x7f04000b;
        public static final int abc_list_menu_item_checkbox = 0x7f04000c;
        public static final int abc_list_menu_item_icon = 0x7f04000d;
        public static final int abc_list_menu_item_layout = 0x7f04000e;
        public static final int abc_list_menu_item_radio = 0x7f04000f;
        public static final int abc_popup_menu_item_layout = 0x7f040010;
        public static final int abc_screen_content_include = 0x7f040011;
        public static final int abc_screen_simple = 0x7f040012;
        public static final int abc_screen_simple_overlay_action_mode = 0x7f040013;
        public static final int abc_screen_toolbar = 0x7f040014;
        public static final int abc_search_dropdown_item_icons_2line = 0x7f040015;
        public static final int abc_search_view = 0x7f040016;
        public static final int abc_select_dialog_material = 0x7f040017;
        public static final int abc_simple_dropdown_hint = 0x7f040018;
        /**
         * Declared without a value, so it is a blank final that the static block below must assign
         * exactly once; omitting the assignment or adding a second fails to compile. Because it is
         * not a constant expression, callers load it from Layouts at run time. That forces Layouts
         * to initialize first, lets a changed value take effect without recompiling callers, and
         * rules it out as a switch case label.
         */
        public static final int activity_debug;
        public static final int activity_debug_events;
        public static final int activity_debug_logcat;
        public static final int activity_debug_preferences;
        public static final int activity_main;
        /**
         * Set inline, unlike its neighbours on both sides, so this one is a constant expression.
         * Its 0x7f04001e falls between activity_main (0x7f04001d) and dialog_error (0x7f04001f),
         * both assigned in the static block. Moving it into that block would keep its number but
         * turn it into a run-time read.
         */
        public static final int dialog_choice_button = 0x7f04001e;
        public static final int dialog_error;
        public static final int dialog_options_about;
        public static final int dialog_options_divider;
        public static final int dialog_options_list;
        public static final int dialog_options_list_button;
        public static final int dialog_options_list_choice;
        public static final int dialog_options_list_edit;
        public static final int dialog_options_list_edit_ex;
        public static final int dialog_options_list_seekbar;
        public static final int dialog_options_list_switch;
        public static final int dialog_options_list_text;
        /**
         * Inline constant placed between dialog_options_list_text (0x7f04002a) and
         * dialog_options_scroll (0x7f04002c) in both name and value order. A switch elsewhere
         * could use this field as a case label, but not its block-assigned neighbours.
         */
        public static final int dialog_options_list_text_center = 0x7f04002b;
        public static final int dialog_options_scroll;
        public static final int dialog_send_msg;
        /**
         * From here to the end of Layouts every field is an inline constant, and values rise by
         * one per line from 0x7f04002e to 0x7f040039. Counting the static block too, no two layout
         * constants share a value, so a new entry needs a number not already taken in either
         * place.
         */
        public static final int notification_media_action = 0x7f04002e;
        public static final int notification_media_cancel_action = 0x7f04002f;
        public static final int notification_template_big_media = 0x7f040030;
        public static final int notification_template_big_media_narrow = 0x7f040031;
        public static final int notification_template_lines = 0x7f040032;
        public static final int notification_template_media = 0x7f040033;
        public static final int notification_template_part_chronometer = 0x7f040034;
        public static final int notification_template_part_time = 0x7f040035;
        public static final int select_dialog_item_material = 0x7f040036;
        public static final int select_dialog_multichoice_material = 0x7f040037;
        public static final int select_dialog_singlechoice_material = 0x7f040038;
        public static final int support_simple_spinner_dropdown_item = 0x7f040039;

        static {
            // Runs once, in textual order, when Layouts is first initialized, and assigns the
            // blank finals declared above. The five activity entries take the consecutive values
            // 0x7f040019 through 0x7f04001d, right after abc_simple_dropdown_hint at 0x7f040018.
            activity_debug = 0x7f040019;
            activity_debug_events = 0x7f04001a;
            activity_debug_logcat = 0x7f04001b;
            activity_debug_preferences = 0x7f04001c;
            activity_main = 0x7f04001d;
            dialog_error = 0x7f04001f;
            dialog_options_about = 0x7f040020;
            dialog_options_divider = 0x7f040022;
            dialog_options_list = 0x7f040023;
            dialog_options_list_button = 0x7f040024;
            dialog_options_list_choice = 0x7f040025;
            dialog_options_list_edit = 0x7f040026;
            dialog_options_list_edit_ex = 0x7f040027;
            dialog_options_list_seekbar = 0x7f040028;
            dialog_options_list_switch = 0x7f040029;
            dialog_options_list_text = 0x7f04002a;
            dialog_options_scroll = 0x7f04002c;
            // Last assignment in the block. dialog_send_msg gets 0x7f04002d, one below
            // notification_media_action's inline 0x7f04002e, so inline and block-assigned fields
            // share one numbering.
            dialog_send_msg = 0x7f04002d;
        }
    }

    /** Список strings */
    public static final class Strings {
        /**
         * Strings follows the same split as Layouts, but fields are ordered by name, not value:
         * this one is 0x7f070000 while the next is 0x7f07009a. A value therefore cannot be
         * inferred from a field's position, and a new string's number has to be checked against
         * the whole class, static block included.
         */
        public static final int abc_action_bar_home_description = 0x7f070000;
        /**
         * Example of the arithmetic: this field reads as 2131165338, which is 0x7f070000
         * (2131165184) plus 0x9a (154). It belongs to the values above zoom's 0x7f070099, which
         * are held only by abc_, auth_ and status_bar_ fields scattered through the list.
         */
        public static final int abc_action_bar_home_description_format = 0x7f07009a;
        public static final int abc_action_bar_home_subtitle_description_format = 0x7f07009b;
        public static final int abc_action_bar_up_description = 0x7f070001;
        public static final int abc_action_menu_overflow_description = 0x7f070002;
        public static final int abc_action_mode_done = 0x7f070003;
        public static final int abc_activity_chooser_view_see_all = 0x7f070004;
        public static final int abc_activitychooserview_choose_application = 0x7f070005;
        public static final int abc_search_hint = 0x7f07009c;
        public static final int abc_searchview_description_clear = 0x7f070006;
        public static final int abc_searchview_description_query = 0x7f070007;
        public static final int abc_searchview_description_search = 0x7f070008;
        public static final int abc_searchview_description_submit = 0x7f070009;
        public static final int abc_searchview_description_voice = 0x7f07000a;
        public static final int abc_shareactionprovider_share_with = 0x7f07000b;
        public static final int abc_shareactionprovider_share_with_application = 0x7f07000c;
        public static final int abc_toolbar_collapse_description = 0x7f07009d;
        /**
         * First blank final in Strings. Like every field here declared without a value, it gets
         * its number from the static block and is read at run time. Its first use therefore
         * triggers initialization of Strings, and it cannot be a case label.
         */
        public static final int about;
        public static final int active_camera;
        public static final int all;
        /**
         * Inline constant wedged between the block-assigned all (0x7f07002f) and antibanding
         * (0x7f070031). Its 0x7f070030 keeps the numbering continuous across the two styles of
         * declaration.
         */
        public static final int all_cameras = 0x7f070030;
        public static final int antibanding;
        public static final int app_name;
        public static final int aspect_ratio;
        public static final int attach_logs = 0x7f070034;
        public static final int attention;
        public static final int audio;
        public static final int audio_effects;
        public static final int auth_google_play_services_client_facebook_display_name = 0x7f07009e;
        public static final int auth_google_play_services_client_google_display_name = 0x7f07009f;
        public static final int back;
        public static final int back_camera;
        public static final int bad_camera;
        public static final int bad_capture;
        public static final int bad_encoder;
        public static final int battery_info;
        public static final int bitrate;
        public static final int bitrate_for;
        public static final int blue;
        public static final int brightness;
        public static final int brightness_contrast;
        public static final int camera;
        public static final int camera_effects = 0x7f070045;
        public static final int cancel = 0x7f070046;
        public static final int capture_method;
        public static final int cause;
        public static final int change_options;
        public static final int close;
        public static final int code = 0x7f07004b;
        public static final int color_balance;
        public static final int color_effect;
        /**
         * These entries are inline constants numbered 0x7f07000d through 0x7f07002c, one per line
         * in declaration order. They fill the span between the low abc_ entries, which end at
         * 0x7f07000c, and about at 0x7f07002d in the static block.
         */
        public static final int common_android_wear_notification_needs_update_text = 0x7f07000d;
        public static final int common_android_wear_update_text = 0x7f07000e;
        public static final int common_android_wear_update_title = 0x7f07000f;
        public static final int common_google_play_services_api_unavailable_text = 0x7f070010;
        public static final int common_google_play_services_enable_button = 0x7f070011;
        public static final int common_google_play_services_enable_text = 0x7f070012;
        public static final int common_google_play_services_enable_title = 0x7f070013;
        public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f070014;
        public static final int common_google_play_services_install_button = 0x7f070015;
        public static final int common_google_play_services_install_text_phone = 0x7f070016;
        public static final int common_google_play_services_install_text_tablet = 0x7f070017;
        public static final int common_google_play_services_install_title = 0x7f070018;
        public static final int common_google_play_services_invalid_account_text = 0x7f070019;
        public static final int common_google_play_services_invalid_account_title = 0x7f07001a;
        public static final int common_google_play_services_needs_enabling_title = 0x7f07001b;
        public static final int common_google_play_services_network_error_text = 0x7f07001c;
        public static final int common_google_play_services_network_error_title = 0x7f07001d;
        public static final int common_google_play_services_notification_needs_update_title = 0x7f07001e;
        public static final int common_google_play_services_notification_ticker = 0x7f07001f;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f070020;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f070021;
        public static final int common_google_play_services_unknown_issue = 0x7f070022;
        public static final int common_google_play_services_unsupported_text = 0x7f070023;
        public static final int common_google_play_services_unsupported_title = 0x7f070024;
        public static final int common_google_play_services_update_button = 0x7f070025;
        public static final int common_google_play_services_update_text = 0x7f070026;
        public static final int common_google_play_services_update_title = 0x7f070027;
        public static final int common_google_play_services_updating_text = 0x7f070028;
        public static final int common_google_play_services_updating_title = 0x7f070029;
        public static final int common_open_on_phone = 0x7f07002a;
        public static final int common_signin_button_text = 0x7f07002b;
        public static final int common_signin_button_text_long = 0x7f07002c;
        public static final int contrast;
        public static final int data_buffer;
        public static final int effect_echo_canceler;
        public static final int effect_gain_control;
        public static final int effect_noise_suppressor;
        public static final int effects;
        public static final int email = 0x7f070054;
        public static final int enable_mic;
        public static final int encoder;
        public static final int error;
        public static final int exit;
        public static final int exposure_compensation;
        public static final int fatal_msg;
        public static final int flash_mode;
        public static final int focus_mode;
        public static final int fps;
        public static final int front_camera;
        public static final int glsurface;
        public static final int green;
        public static final int hi;
        public static final int ip_address;
        public static final int kbit_s;
        public static final int keyframe;
        public static final int keyframe_interval;
        public static final int landscape;
        public static final int low;
        public static final int medium;
        public static final int microphone = 0x7f070069;
        public static final int microphone_mute;
        public static final int monochrome;
        public static final int negative;
        /**
         * no, ok and yes are inline constants, so they work wherever a compile-time value is
         * required, such as a switch label. negative, just above, comes from the static block and
         * does not.
         */
        public static final int no = 0x7f07006e;
        public static final int ok = 0x7f07006f;
        public static final int options;
        public static final int orientation;
        public static final int overlay_info;
        public static final int overload_pasket_loss = 0x7f070073;
        public static final int please_wait = 0x7f070074;
        public static final int portrait_only;
        public static final int quality;
        public static final int reconnecting = 0x7f070078;
        public static final int red;
        public static final int reset;
        public static final int resolution;
        public static final int sampling_rate;
        public static final int saturation;
        public static final int scene_mode;
        public static final int sec;
        public static final int send;
        public static final int send_developer;
        public static final int sensitivity;
        public static final int signature;
        public static final int stabilization;
        public static final int start;
        public static final int status;
        /**
         * Highest value in Strings at 0x7f0700a0. Like every string above 0x7f070099, it is set
         * inline, not in the static block.
         */
        public static final int status_bar_notification_info_overflow = 0x7f0700a0;
        public static final int stereo;
        public static final int stop;
        public static final int streaming;
        public static final int support_email = 0x7f07008e;
        public static final int switch_camera = 0x7f07008f;
        /**
         * Strings.text is 0x7f070090 and Ids.text is 0x7f0d0091. Because they share a simple name,
         * statically importing both and then writing bare text is an ambiguous-reference compile
         * error; qualified names avoid that.
         */
        public static final int text = 0x7f070090;
        public static final int time_stamp;
        public static final int try_again;
        public static final int version = 0x7f070093;
        public static final int video;
        public static final int video_effects;
        public static final int waiting;
        public static final int white_balance;
        public static final int yes = 0x7f070098;
        public static final int zoom;

        static {
            // Each statement assigns a literal, so their order does not change any value. A field
            // declared blank above with no statement here, or with two, fails to compile. The
            // statements follow the declarations' name order, from about through zoom.
            about = 0x7f07002d;
            active_camera = 0x7f07002e;
            all = 0x7f07002f;
            antibanding = 0x7f070031;
            app_name = 0x7f070032;
            aspect_ratio = 0x7f070033;
            attention = 0x7f070035;
            audio = 0x7f070036;
            audio_effects = 0x7f070037;
            back = 0x7f070038;
            back_camera = 0x7f070039;
            bad_camera = 0x7f07003a;
            bad_capture = 0x7f07003b;
            bad_encoder = 0x7f07003c;
            battery_info = 0x7f07003d;
            bitrate = 0x7f07003e;
            bitrate_for = 0x7f07003f;
            blue = 0x7f070040;
            brightness = 0x7f070041;
            brightness_contrast = 0x7f070042;
            camera = 0x7f070044;
            capture_method = 0x7f070047;
            cause = 0x7f070048;
            change_options = 0x7f070049;
            close = 0x7f07004a;
            color_balance = 0x7f07004c;
            color_effect = 0x7f07004d;
            contrast = 0x7f07004e;
            data_buffer = 0x7f07004f;
            effect_echo_canceler = 0x7f070050;
            effect_gain_control = 0x7f070051;
            effect_noise_suppressor = 0x7f070052;
            effects = 0x7f070053;
            enable_mic = 0x7f070055;
            encoder = 0x7f070056;
            error = 0x7f070057;
            exit = 0x7f070058;
            exposure_compensation = 0x7f070059;
            fatal_msg = 0x7f07005a;
            flash_mode = 0x7f07005b;
            focus_mode = 0x7f07005c;
            fps = 0x7f07005d;
            front_camera = 0x7f07005e;
            glsurface = 0x7f07005f;
            green = 0x7f070060;
            hi = 0x7f070061;
            ip_address = 0x7f070062;
            kbit_s = 0x7f070063;
            keyframe = 0x7f070064;
            keyframe_interval = 0x7f070065;
            landscape = 0x7f070066;
            low = 0x7f070067;
            medium = 0x7f070068;
            microphone_mute = 0x7f07006a;
            monochrome = 0x7f07006b;
            negative = 0x7f07006c;
            options = 0x7f070070;
            orientation = 0x7f070071;
            overlay_info = 0x7f070072;
            portrait_only = 0x7f070075;
            quality = 0x7f070077;
            red = 0x7f070079;
            reset = 0x7f07007a;
            resolution = 0x7f07007b;
            sampling_rate = 0x7f07007e;
            saturation = 0x7f07007f;
            scene_mode = 0x7f070080;
            sec = 0x7f070081;
            send = 0x7f070082;
            send_developer = 0x7f070083;
            sensitivity = 0x7f070084;
            signature = 0x7f070085;
            stabilization = 0x7f070086;
            start = 0x7f070087;
            status = 0x7f070088;
            stereo = 0x7f070089;
            stop = 0x7f07008a;
            streaming = 0x7f07008d;
            time_stamp = 0x7f070091;
            try_again = 0x7f070092;
            video = 0x7f070094;
            video_effects = 0x7f070095;
            waiting = 0x7f070096;
            white_balance = 0x7f070097;
            // Last assignment, giving zoom 0x7f070099, the highest value set in this block.
            // Strings is fully initialized only after this line. The JVM serializes class
            // initialization, so another thread reading a blank final here waits until the block
            // has finished.
            zoom = 0x7f070099;
        }
    }

    /** Список ids */
    public static final class Ids {
        /**
         * View ids are again declared in name order with scattered values: action0 is 0x7f0d0087
         * while the next, action_bar, is 0x7f0d0042. The smallest value in Ids is
         * action_bar_activity_content at 0x7f0d0000, and the largest is end_padder at 0x7f0d0093.
         */
        public static final int action0 = 0x7f0d0087;
        public static final int action_bar = 0x7f0d0042;
        public static final int action_bar_activity_content = 0x7f0d0000;
        public static final int action_bar_container = 0x7f0d0041;
        public static final int action_bar_root = 0x7f0d003d;
        public static final int action_bar_spinner = 0x7f0d0001;
        public static final int action_bar_subtitle = 0x7f0d0026;
        public static final int action_bar_title = 0x7f0d0025;
        public static final int action_context_bar = 0x7f0d0043;
        public static final int action_divider = 0x7f0d008b;
        public static final int action_menu_divider = 0x7f0d0002;
        public static final int action_menu_presenter = 0x7f0d0003;
        public static final int action_mode_bar = 0x7f0d003f;
        public static final int action_mode_bar_stub = 0x7f0d003e;
        public static final int action_mode_close_button = 0x7f0d0027;
        public static final int activity_chooser_view_content = 0x7f0d0028;
        public static final int adjust_height = 0x7f0d0016;
        public static final int adjust_width = 0x7f0d0017;
        public static final int alertTitle = 0x7f0d0032;
        public static final int always = 0x7f0d0018;
        public static final int beginning = 0x7f0d0013;
        public static final int buttonPanel = 0x7f0d0038;
        public static final int cancel_action = 0x7f0d0088;
        public static final int checkbox = 0x7f0d003a;
        public static final int chronometer = 0x7f0d008e;
        public static final int collapseActionView = 0x7f0d0019;
        public static final int contentPanel = 0x7f0d0033;
        public static final int custom = 0x7f0d0037;
        public static final int customPanel = 0x7f0d0036;
        /**
         * The debug, dialogOptions, dialogSendMsg, error and main names are blank finals assigned
         * in the static block below, so reading them goes through Ids at run time. The only inline
         * ones among these groups are dialogOptionsTextCenterTextView and mainRootLayout.
         */
        public static final int debugEventLogs;
        public static final int debugEventScroll;
        public static final int debugEventShowNew;
        public static final int debugEvents;
        public static final int debugLogCatClear;
        public static final int debugLogCatSaver;
        public static final int debugLogCatScroll;
        public static final int debugLogCatShowNew;
        public static final int debugLogCatText;
        public static final int debugLogcat;
        public static final int debugOptionsItem;
        public static final int debugPreferences;
        public static final int debugPreferencesClear;
        public static final int debugPreferencesClearUpdate;
        public static final int debugPreferencesOffDebug;
        public static final int debugPreferencesText;
        public static final int decor_content_parent = 0x7f0d0040;
        public static final int default_activity_button = 0x7f0d002b;
        public static final int dialog = 0x7f0d001d;
        public static final int dialogOptionsAboutSend;
        public static final int dialogOptionsAboutVersion;
        public static final int dialogOptionsItemButton;
        public static final int dialogOptionsItemEditEdit;
        public static final int dialogOptionsItemEditText;
        public static final int dialogOptionsItemExEditEdit;
        public static final int dialogOptionsItemExEditText;
        public static final int dialogOptionsItemExEditTextEx;
        public static final int dialogOptionsItemRadio;
        public static final int dialogOptionsItemSwitch;
        public static final int dialogOptionsItemTextView;
        public static final int dialogOptionsLinearLayout;
        public static final int dialogOptionsListView;
        public static final int dialogOptionsSeekbar;
        public static final int dialogOptionsSeekbarDesc;
        public static final int dialogOptionsSeekbarTextView;
        public static final int dialogOptionsSeekbarTextViewCenter;
        public static final int dialogOptionsSeekbarTextViewEnd;
        public static final int dialogOptionsSeekbarTextViewStart;
        /**
         * Inline 0x7f0d0083, between dialogOptionsItemTextView (0x7f0d0082) and
         * dialogOptionsLinearLayout (0x7f0d0084), both from the static block. It is the only
         * dialogOptions id that is a compile-time constant.
         */
        public static final int dialogOptionsTextCenterTextView = 0x7f0d0083;
        public static final int dialogSendMsgIncludeCheckBox;
        public static final int dialogSendMsgText;
        public static final int disableHome = 0x7f0d000c;
        public static final int dropdown = 0x7f0d001e;
        public static final int edit_query = 0x7f0d0044;
        public static final int end = 0x7f0d0014;
        public static final int end_padder = 0x7f0d0093;
        public static final int errorSendErrors;
        public static final int errorTextView;
        public static final int expand_activities_button = 0x7f0d0029;
        public static final int expanded_menu = 0x7f0d0039;
        public static final int home = 0x7f0d0004;
        public static final int homeAsUp = 0x7f0d000d;
        public static final int icon = 0x7f0d002d;
        public static final int ifRoom = 0x7f0d001a;
        public static final int image = 0x7f0d002a;
        public static final int info = 0x7f0d0092;
        public static final int line1 = 0x7f0d008c;
        public static final int line3 = 0x7f0d0090;
        public static final int listMode = 0x7f0d0009;
        public static final int list_item = 0x7f0d002c;
        public static final int mainCaptureLayout;
        public static final int mainCtrlLayout;
        public static final int mainEffects;
        public static final int mainErrorText;
        public static final int mainIpText;
        public static final int mainOptions;
        /**
         * Inline at 0x7f0d0060, while the other main ids get 0x7f0d0061 through 0x7f0d006a in the
         * static block. Example: this field reads as 2131558496, which is 0x7f0d0000 (2131558400)
         * plus 0x60 (96).
         */
        public static final int mainRootLayout = 0x7f0d0060;
        public static final int mainStart;
        public static final int mainStatText;
        public static final int mainSwitch;
        public static final int mainWaitText;
        public static final int media_actions = 0x7f0d008a;
        public static final int middle = 0x7f0d0015;
        public static final int multiply = 0x7f0d0020;
        public static final int never = 0x7f0d001b;
        public static final int none = 0x7f0d000e;
        public static final int normal = 0x7f0d000a;
        public static final int parentPanel = 0x7f0d002f;
        public static final int progress_circular = 0x7f0d0005;
        public static final int progress_horizontal = 0x7f0d0006;
        public static final int radio = 0x7f0d003c;
        public static final int screen = 0x7f0d0021;
        public static final int scrollView = 0x7f0d0034;
        public static final int scrollView2 = 0x7f0d006d;
        public static final int search_badge = 0x7f0d0046;
        public static final int search_bar = 0x7f0d0045;
        public static final int search_button = 0x7f0d0047;
        public static final int search_close_btn = 0x7f0d004c;
        public static final int search_edit_frame = 0x7f0d0048;
        public static final int search_go_btn = 0x7f0d004e;
        public static final int search_mag_icon = 0x7f0d0049;
        public static final int search_plate = 0x7f0d004a;
        public static final int search_src_text = 0x7f0d004b;
        public static final int search_voice_btn = 0x7f0d004f;
        public static final int select_dialog_listview = 0x7f0d0050;
        public static final int shortcut = 0x7f0d003b;
        public static final int showCustom = 0x7f0d000f;
        public static final int showHome = 0x7f0d0010;
        public static final int showTitle = 0x7f0d0011;
        public static final int split_action_bar = 0x7f0d0007;
        public static final int src_atop = 0x7f0d0022;
        public static final int src_in = 0x7f0d0023;
        public static final int src_over = 0x7f0d0024;
        public static final int status_bar_latest_event_content = 0x7f0d0089;
        public static final int submit_area = 0x7f0d004d;
        public static final int tabMode = 0x7f0d000b;
        public static final int text = 0x7f0d0091;
        public static final int text2 = 0x7f0d008f;
        public static final int textSpacerNoButtons = 0x7f0d0035;
        public static final int time = 0x7f0d008d;
        public static final int title = 0x7f0d002e;
        public static final int title_template = 0x7f0d0031;
        public static final int topPanel = 0x7f0d0030;
        public static final int up = 0x7f0d0008;
        public static final int useLogo = 0x7f0d0012;
        public static final int withText = 0x7f0d001c;
        public static final int wrap_content = 0x7f0d001f;

        static {
            // Assigns the Ids blank finals in name order, which is not value order: debugEventLogs
            // gets 0x7f0d0055 before debugEventScroll gets 0x7f0d0054. Since every statement
            // assigns a literal, the sequence has no effect on the outcome.
            debugEventLogs = 0x7f0d0055;
            debugEventScroll = 0x7f0d0054;
            debugEventShowNew = 0x7f0d0056;
            debugEvents = 0x7f0d0053;
            debugLogCatClear = 0x7f0d005b;
            debugLogCatSaver = 0x7f0d0059;
            debugLogCatScroll = 0x7f0d0057;
            debugLogCatShowNew = 0x7f0d005a;
            debugLogCatText = 0x7f0d0058;
            debugLogcat = 0x7f0d0052;
            debugOptionsItem = 0x7f0d0081;
            debugPreferences = 0x7f0d0051;
            debugPreferencesClear = 0x7f0d005e;
            debugPreferencesClearUpdate = 0x7f0d005f;
            debugPreferencesOffDebug = 0x7f0d005d;
            debugPreferencesText = 0x7f0d005c;
            // The dialogOptions ids span 0x7f0d006e to 0x7f0d0084, spread over this block and the
            // inline dialogOptionsTextCenterTextView. The six names containing Seekbar, for
            // instance, run from 0x7f0d007a to 0x7f0d007f.
            dialogOptionsAboutSend = 0x7f0d006f;
            dialogOptionsAboutVersion = 0x7f0d006e;
            dialogOptionsItemButton = 0x7f0d0073;
            dialogOptionsItemEditEdit = 0x7f0d0076;
            dialogOptionsItemEditText = 0x7f0d0075;
            dialogOptionsItemExEditEdit = 0x7f0d0078;
            dialogOptionsItemExEditText = 0x7f0d0077;
            dialogOptionsItemExEditTextEx = 0x7f0d0079;
            dialogOptionsItemRadio = 0x7f0d0074;
            dialogOptionsItemSwitch = 0x7f0d0080;
            dialogOptionsItemTextView = 0x7f0d0082;
            dialogOptionsLinearLayout = 0x7f0d0084;
            dialogOptionsListView = 0x7f0d0072;
            dialogOptionsSeekbar = 0x7f0d007b;
            dialogOptionsSeekbarDesc = 0x7f0d007c;
            dialogOptionsSeekbarTextView = 0x7f0d007a;
            dialogOptionsSeekbarTextViewCenter = 0x7f0d007e;
            dialogOptionsSeekbarTextViewEnd = 0x7f0d007f;
            dialogOptionsSeekbarTextViewStart = 0x7f0d007d;
            dialogSendMsgIncludeCheckBox = 0x7f0d0086;
            dialogSendMsgText = 0x7f0d0085;
            errorSendErrors = 0x7f0d006c;
            errorTextView = 0x7f0d006b;
            mainCaptureLayout = 0x7f0d0061;
            mainCtrlLayout = 0x7f0d0062;
            mainEffects = 0x7f0d0064;
            mainErrorText = 0x7f0d0069;
            mainIpText = 0x7f0d0068;
            mainOptions = 0x7f0d0065;
            mainStart = 0x7f0d0063;
            mainStatText = 0x7f0d0067;
            mainSwitch = 0x7f0d0066;
            // Last assignment in Ids. mainWaitText's 0x7f0d006a tops the main range, and
            // errorTextView and errorSendErrors, assigned earlier in the block, continue the count
            // at 0x7f0d006b and 0x7f0d006c.
            mainWaitText = 0x7f0d006a;
        }
    }

    /** Список drawables */
    public static final class Drawables {
        /**
         * Drawables is the one group whose declaration order matches value order. Starting from
         * this field at 0x7f020000, each line adds one up to notification_template_icon_bg at
         * 0x7f02005d. All 94 fields, inline and block-assigned together, therefore hold distinct
         * consecutive values with no slot skipped.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 0x7f020000;
        public static final int abc_btn_borderless_material = 0x7f020001;
        public static final int abc_btn_check_material = 0x7f020002;
        public static final int abc_btn_check_to_on_mtrl_000 = 0x7f020003;
        public static final int abc_btn_check_to_on_mtrl_015 = 0x7f020004;
        public static final int abc_btn_default_mtrl_shape = 0x7f020005;
        public static final int abc_btn_radio_material = 0x7f020006;
        public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f020007;
        public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f020008;
        public static final int abc_btn_rating_star_off_mtrl_alpha = 0x7f020009;
        public static final int abc_btn_rating_star_on_mtrl_alpha = 0x7f02000a;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f02000b;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f02000c;
        public static final int abc_cab_background_internal_bg = 0x7f02000d;
        public static final int abc_cab_background_top_material = 0x7f02000e;
        public static final int abc_cab_background_top_mtrl_alpha = 0x7f02000f;
        public static final int abc_dialog_material_background_dark = 0x7f020010;
        public static final int abc_dialog_material_background_light = 0x7f020011;
        public static final int abc_edit_text_material = 0x7f020012;
        public static final int abc_ic_ab_back_mtrl_am_alpha = 0x7f020013;
        public static final int abc_ic_clear_mtrl_alpha = 0x7f020014;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f020015;
        public static final int abc_ic_go_search_api_mtrl_alpha = 0x7f020016;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f020017;
        public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f020018;
        public static final int abc_ic_menu_moreoverflow_mtrl_alpha = 0x7f020019;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f02001a;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f02001b;
        public static final int abc_ic_menu_share_mtrl_alpha = 0x7f02001c;
        public static final int abc_ic_search_api_mtrl_alpha = 0x7f02001d;
        public static final int abc_ic_voice_search_api_mtrl_alpha = 0x7f02001e;
        public static final int abc_item_background_holo_dark = 0x7f02001f;
        public static final int abc_item_background_holo_light = 0x7f020020;
        public static final int abc_list_divider_mtrl_alpha = 0x7f020021;
        public static final int abc_list_focused_holo = 0x7f020022;
        public static final int abc_list_longpressed_holo = 0x7f020023;
        public static final int abc_list_pressed_holo_dark = 0x7f020024;
        public static final int abc_list_pressed_holo_light = 0x7f020025;
        public static final int abc_list_selector_background_transition_holo_dark = 0x7f020026;
        public static final int abc_list_selector_background_transition_holo_light = 0x7f020027;
        public static final int abc_list_selector_disabled_holo_dark = 0x7f020028;
        public static final int abc_list_selector_disabled_holo_light = 0x7f020029;
        public static final int abc_list_selector_holo_dark = 0x7f02002a;
        public static final int abc_list_selector_holo_light = 0x7f02002b;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f02002c;
        public static final int abc_popup_background_mtrl_mult = 0x7f02002d;
        public static final int abc_ratingbar_full_material = 0x7f02002e;
        public static final int abc_spinner_mtrl_am_alpha = 0x7f02002f;
        public static final int abc_spinner_textfield_background_material = 0x7f020030;
        public static final int abc_switch_thumb_material = 0x7f020031;
        public static final int abc_switch_track_mtrl_alpha = 0x7f020032;
        public static final int abc_tab_indicator_material = 0x7f020033;
        public static final int abc_tab_indicator_mtrl_alpha = 0x7f020034;
        public static final int abc_text_cursor_mtrl_alpha = 0x7f020035;
        public static final int abc_textfield_activated_mtrl_alpha = 0x7f020036;
        public static final int abc_textfield_default_mtrl_alpha = 0x7f020037;
        public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f020038;
        public static final int abc_textfield_search_default_mtrl_alpha = 0x7f020039;
        public static final int abc_textfield_search_material = 0x7f02003a;
        /**
         * border at 0x7f02003b sits between the last abc_ drawable (0x7f02003a) and the run of
         * common_ drawables starting at 0x7f02003c. A new drawable needs a value outside
         * 0x7f020000 to 0x7f02005d to stay distinct from these.
         */
        public static final int border = 0x7f02003b;
        public static final int common_full_open_on_phone = 0x7f02003c;
        public static final int common_ic_googleplayservices = 0x7f02003d;
        public static final int common_signin_btn_icon_dark = 0x7f02003e;
        public static final int common_signin_btn_icon_disabled_dark = 0x7f02003f;
        public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020040;
        public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020041;
        public static final int common_signin_btn_icon_disabled_light = 0x7f020042;
        public static final int common_signin_btn_icon_focus_dark = 0x7f020043;
        public static final int common_signin_btn_icon_focus_light = 0x7f020044;
        public static final int common_signin_btn_icon_light = 0x7f020045;
        public static final int common_signin_btn_icon_normal_dark = 0x7f020046;
        public static final int common_signin_btn_icon_normal_light = 0x7f020047;
        public static final int common_signin_btn_icon_pressed_dark = 0x7f020048;
        public static final int common_signin_btn_icon_pressed_light = 0x7f020049;
        public static final int common_signin_btn_text_dark = 0x7f02004a;
        public static final int common_signin_btn_text_disabled_dark = 0x7f02004b;
        public static final int common_signin_btn_text_disabled_focus_dark = 0x7f02004c;
        public static final int common_signin_btn_text_disabled_focus_light = 0x7f02004d;
        public static final int common_signin_btn_text_disabled_light = 0x7f02004e;
        public static final int common_signin_btn_text_focus_dark = 0x7f02004f;
        public static final int common_signin_btn_text_focus_light = 0x7f020050;
        public static final int common_signin_btn_text_light = 0x7f020051;
        public static final int common_signin_btn_text_normal_dark = 0x7f020052;
        public static final int common_signin_btn_text_normal_light = 0x7f020053;
        public static final int common_signin_btn_text_pressed_dark = 0x7f020054;
        public static final int common_signin_btn_text_pressed_light = 0x7f020055;
        /**
         * Blank final set in the static block to 0x7f020056, the slot between
         * common_signin_btn_text_pressed_light (0x7f020055) and ic_plusone_medium_off_client
         * (0x7f020057). Reading it initializes Drawables, whereas reading those inline neighbours
         * does not.
         */
        public static final int font;
        public static final int ic_plusone_medium_off_client = 0x7f020057;
        public static final int ic_plusone_small_off_client = 0x7f020058;
        public static final int ic_plusone_standard_off_client = 0x7f020059;
        public static final int ic_plusone_tall_off_client = 0x7f02005a;
        /**
         * Also block-assigned, with ic_record at 0x7f02005b and ic_wait at 0x7f02005c. Example:
         * ic_wait reads as 2130837596, which is 0x7f020000 (2130837504) plus 0x5c (92).
         */
        public static final int ic_record;
        public static final int ic_wait;
        public static final int notification_template_icon_bg = 0x7f02005d;

        static {
            // Smallest static block of the four, setting the three blank drawables. Once it
            // finishes, the full consecutive sequence from 0x7f020000 to 0x7f02005d can be read
            // through Drawables.
            font = 0x7f020056;
            ic_record = 0x7f02005b;
            ic_wait = 0x7f02005c;
        }
    }
}
