/*
 * Holds named integer identifiers, grouped into one nested holder class per kind: Anim, Attr,
 * Bool, Color2, Dimen, Drawable2, Id, Layout, Mipmap, Strings, Style and Styleable. There are no
 * methods or instance state; other code reads the static fields directly and passes the numbers on
 * wherever an identifier is expected. Within each holder the values rise with declaration order,
 * and the ranges of the holders do not overlap, so every identifier outside Styleable is distinct
 * across the whole file. Styleable ties the Attr numbers to array positions through parallel index
 * fields, and those arrays must stay in step with Attr by hand.
 */
package unnamed;

/**
 * Declared final, so it cannot be subclassed. Only its static nested holders are ever read, and
 * nothing here depends on creating an instance.
 */
public final class Resources2 {
	/**
	 * Its two identifiers are consecutive, and they are the lowest numbers in the file.
	 */
	public static final class Anim {
		/**
		 * Like every field in this file, this one is public static but not final. It is therefore
		 * not a constant expression: readers fetch its current value at run time, the compiler
		 * does not inline it, and it cannot be used as a case label in a switch.
		 */
		public static int help_overlay_enter = 2130771993;
		public static int help_overlay_exit = 2130771994;
	}

	/**
	 * The values in this holder appear again, copied as literals, inside the Styleable arrays. For
	 * example, scrollable's 2130903480 is element 0 of FadeScrollingLabel. Changing a number here
	 * without changing the matching array element leaves the two out of step.
	 */
	public static final class Attr {
		/**
		 * It appears as element 0 of Styleable.FadeScrollingLabel.
		 * Styleable.FadeScrollingLabel_scrollable, which defaults to 0, indexes that slot.
		 */
		public static int scrollable = 2130903480;
		/**
		 * The four skip_ values are consecutive, from 2130903496 to 2130903499. In that same order
		 * they fill Styleable.FitSystemWindowsLayout at indices 0 through 3.
		 */
		public static int skip_bottom = 2130903496;
		public static int skip_left = 2130903497;
		public static int skip_right = 2130903498;
		public static int skip_top = 2130903499;
		/**
		 * It appears as element 1 of Styleable.FadeScrollingLabel, matching
		 * FadeScrollingLabel_text = 1. Since 2130903528 is larger than scrollable's 2130903480, it
		 * comes second in the array.
		 */
		public static int text = 2130903528;
	}

	/**
	 * A single identifier. Its range lies between Attr and Color2 and does not overlap either.
	 */
	public static final class Bool {
		public static int it_is_big_screen = 2130968578;
	}

	/**
	 * The values rise in declaration order but are not contiguous. For instance, activityLabel is
	 * 2131034139 and colorAccent is 2131034156. One name's number therefore cannot be found by
	 * adding an offset to another's.
	 */
	public static final class Color2 {
		public static int activityLabel = 2131034139;
		public static int colorAccent = 2131034156;
		public static int colorPrimary = 2131034157;
		public static int colorPrimaryDark = 2131034158;
		public static int helpOverlayButtonNormal = 2131034167;
		public static int helpOverlayButtonPressed = 2131034168;
		public static int helpOverlayDim = 2131034169;
		public static int helpOverlayText = 2131034170;
		public static int lightTransparentLayer = 2131034173;
		public static int menuItem = 2131034186;
		public static int menuLabel = 2131034187;
		public static int menuTitle = 2131034188;
		/**
		 * The three settingsItem entries hold consecutive numbers, 2131034206 to 2131034208, and
		 * sleepTimerLabel and statusTextLabel continue that run to 2131034210.
		 */
		public static int settingsItemCategory = 2131034206;
		public static int settingsItemDesc = 2131034207;
		public static int settingsItemTitle = 2131034208;
		public static int sleepTimerLabel = 2131034209;
		public static int statusTextLabel = 2131034210;
	}

	/**
	 * Ten identifiers, ascending but with gaps. For example, main_menu_social_button_size is
	 * 2131099750 while radiobutton_height jumps to 2131099767. Inserting a name keeps the order
	 * only if its number falls between its neighbours.
	 */
	public static final class Dimen {
		public static int checkbox_button_padding = 2131099729;
		public static int equalizer_knob_radius = 2131099740;
		public static int equalizer_padding = 2131099741;
		public static int main_menu_item_height = 2131099749;
		public static int main_menu_social_button_size = 2131099750;
		public static int main_panel_height_portrait = 2131099751;
		/**
		 * radiobutton_height and radiobutton_margin are consecutive, and the two settings_common
		 * entries that follow are consecutive with them.
		 */
		public static int radiobutton_height = 2131099767;
		public static int radiobutton_margin = 2131099768;
		public static int settings_common_item_min_height = 2131099769;
		public static int settings_common_item_padding = 2131099770;
	}

	/**
	 * This is the largest holder, spanning 2131165241 to 2131165464. Most entries between
	 * ic_bitrate_128 and main_panel_shine are consecutive. There are gaps at the start, after
	 * main_panel_shine, where notify_close resumes at 2131165445, and inside the notify run.
	 */
	public static final class Drawable2 {
		public static int abc_scrubber_track_mtrl_alpha = 2131165241;
		public static int art_region_shadow_bottom = 2131165263;
		public static int art_region_shadow_top = 2131165264;
		public static int check_box_icon = 2131165273;
		public static int empty = 2131165274;
		public static int finger_menu_circular_shadow = 2131165275;
		public static int finger_menu_shadow = 2131165276;
		public static int help_overlay_button_back = 2131165277;
		/**
		 * The four ic_bitrate entries hold consecutive numbers but are declared in name order, not
		 * numeric-suffix order. ic_bitrate_128 is 2131165278 and ic_bitrate_32 is 2131165280, so a
		 * number cannot be derived from the suffix.
		 */
		public static int ic_bitrate_128 = 2131165278;
		public static int ic_bitrate_256 = 2131165279;
		public static int ic_bitrate_32 = 2131165280;
		public static int ic_bitrate_64 = 2131165281;
		public static int ic_check = 2131165288;
		public static int ic_check_box_black_24dp = 2131165289;
		public static int ic_check_box_outline_blank_black_24dp = 2131165290;
		public static int ic_close = 2131165291;
		public static int ic_collapse = 2131165292;
		public static int ic_expand = 2131165293;
		public static int ic_menu_copy = 2131165294;
		public static int ic_menu_eq = 2131165295;
		public static int ic_menu_search = 2131165296;
		public static int ic_menu_share = 2131165297;
		/**
		 * Each group such as ic_panel_playlist, img_pause and img_thumbs_up keeps a base name
		 * followed by its state variants, with consecutive numbers. Adding a variant would shift
		 * every later number only if the whole holder were renumbered.
		 */
		public static int ic_panel_playlist = 2131165298;
		public static int ic_panel_playlist_normal = 2131165299;
		public static int ic_panel_playlist_pressed = 2131165300;
		public static int ic_panel_playlist_selected = 2131165301;
		public static int ic_panel_timer = 2131165302;
		public static int ic_panel_timer_normal = 2131165303;
		public static int ic_panel_timer_off_normal = 2131165304;
		public static int ic_panel_timer_pressed = 2131165305;
		public static int ic_panel_timer_selected = 2131165306;
		public static int ic_radio_button_checked_black_24dp = 2131165307;
		public static int ic_radio_button_unchecked_black_24dp = 2131165308;
		public static int ic_refresh = 2131165309;
		public static int ic_social_tg = 2131165310;
		public static int ic_social_vk = 2131165311;
		public static int ic_social_yt = 2131165312;
		public static int ic_stat_noisefmlogo = 2131165313;
		public static int image_eq_slider_thumb = 2131165314;
		public static int image_eq_slider_track = 2131165315;
		public static int img_about_background = 2131165316;
		public static int img_about_genres = 2131165317;
		public static int img_about_ia = 2131165318;
		public static int img_about_ia_backlight = 2131165319;
		public static int img_about_particle = 2131165320;
		public static int img_about_title = 2131165321;
		public static int img_art_shadow = 2131165322;
		public static int img_dialogs_shadow = 2131165323;
		public static int img_eq_knob_glow = 2131165324;
		public static int img_help_side_glow = 2131165325;
		public static int img_launcher_icon_background = 2131165326;
		public static int img_launcher_icon_foreground = 2131165327;
		public static int img_launcher_monochrome = 2131165328;
		public static int img_no_art = 2131165329;
		public static int img_panel_button_background = 2131165330;
		public static int img_pause_button = 2131165331;
		public static int img_pause_normal = 2131165332;
		public static int img_pause_pressed = 2131165333;
		public static int img_pause_selected = 2131165334;
		public static int img_play_button = 2131165335;
		public static int img_play_normal = 2131165336;
		public static int img_play_pressed = 2131165337;
		public static int img_play_selected = 2131165338;
		public static int img_playstop_btn_normal = 2131165339;
		public static int img_playstop_btn_pressed = 2131165340;
		public static int img_playstop_button_back = 2131165341;
		public static int img_progress_ring = 2131165342;
		public static int img_thumbs_down_active = 2131165343;
		public static int img_thumbs_down_button = 2131165344;
		public static int img_thumbs_down_disabled = 2131165345;
		public static int img_thumbs_down_normal = 2131165346;
		public static int img_thumbs_down_pressed = 2131165347;
		public static int img_thumbs_down_selected = 2131165348;
		public static int img_thumbs_up_active = 2131165349;
		public static int img_thumbs_up_button = 2131165350;
		public static int img_thumbs_up_disabled = 2131165351;
		public static int img_thumbs_up_normal = 2131165352;
		public static int img_thumbs_up_pressed = 2131165353;
		public static int img_thumbs_up_selected = 2131165354;
		public static int main_panel_background = 2131165355;
		public static int main_panel_shine = 2131165356;
		/**
		 * notify_play is 2131165452 and notify_no_art is 2131165450, so 2131165451 belongs to no
		 * field here. Code must not assume that any number inside this range is defined.
		 */
		public static int notify_close = 2131165445;
		public static int notify_dislike = 2131165446;
		public static int notify_label_shadow = 2131165447;
		public static int notify_like = 2131165448;
		public static int notify_logo = 2131165449;
		public static int notify_no_art = 2131165450;
		public static int notify_play = 2131165452;
		public static int notify_shadow_left = 2131165453;
		public static int notify_shadow_right = 2131165454;
		public static int notify_stop = 2131165455;
		public static int radio_box_icon = 2131165456;
		public static int selector = 2131165457;
		public static int selector_pressed = 2131165458;
		public static int selector_selected = 2131165459;
		public static int sleep_timer_label_shadow = 2131165460;
		/**
		 * window_background is the highest Drawable2 value. The next holder, Id, begins above it
		 * at 2131230730, which keeps the ranges disjoint.
		 */
		public static int window_background = 2131165464;
	}

	/**
	 * These identifiers are typically matched against numbers read back at run time. Because they
	 * rise with declaration order, a lookup table keyed on them could be searched in this order.
	 * Their distinctness across holders means a value from Id never collides with a value from
	 * Layout or any other holder.
	 */
	public static final class Id {
		public static int about_back_particles = 2131230730;
		public static int about_front_particles = 2131230731;
		public static int activity_root = 2131230790;
		public static int activity_text = 2131230791;
		public static int activity_title = 2131230792;
		public static int app_background = 2131230802;
		public static int art_background = 2131230803;
		public static int art_switcher = 2131230804;
		public static int background_dim = 2131230812;
		public static int bottom_panel = 2131230821;
		public static int bottom_panel_background = 2131230822;
		public static int btn_later = 2131230827;
		public static int btn_official_site = 2131230828;
		public static int btn_open_settings = 2131230829;
		public static int btn_playstop = 2131230830;
		public static int check_dontShowAgain = 2131230841;
		/**
		 * The dialog_ entries run consecutively from 2131230863 to 2131230871. The eq_ entries
		 * that follow form another consecutive run, from 2131230894 to 2131230905.
		 */
		public static int dialog_item_check = 2131230863;
		public static int dialog_item_text_label = 2131230864;
		public static int dialog_items_container = 2131230865;
		public static int dialog_items_scroll = 2131230866;
		public static int dialog_ok = 2131230867;
		public static int dialog_progress_ring = 2131230868;
		public static int dialog_root = 2131230869;
		public static int dialog_small_title = 2131230870;
		public static int dialog_title = 2131230871;
		public static int eq_add_filter_back = 2131230894;
		public static int eq_add_filter_label = 2131230895;
		public static int eq_audiofx_settings = 2131230896;
		public static int eq_filter_bandwidth = 2131230897;
		public static int eq_filter_freq = 2131230898;
		public static int eq_filter_gain = 2131230899;
		public static int eq_filter_number = 2131230900;
		public static int eq_filter_remove = 2131230901;
		public static int eq_filters = 2131230902;
		public static int eq_grid = 2131230903;
		public static int eq_switch_audiofx = 2131230904;
		public static int eq_switch_disabled = 2131230905;
		public static int eq_switch_noisy = 2131230906;
		public static int filter_editor = 2131230909;
		public static int filter_editor_back = 2131230910;
		public static int finger_menu_overlay = 2131230911;
		/**
		 * The help_overlay_ entries from final_words to try_yourself_hint are consecutive,
		 * 2131230922 to 2131230929. Layout and Strings declare fields with some of the same names,
		 * and each of those has a different number, so the holder name must always be part of the
		 * reference.
		 */
		public static int help_overlay_final_words = 2131230922;
		public static int help_overlay_finger_long_press_ring = 2131230923;
		public static int help_overlay_finger_menu_demo = 2131230924;
		public static int help_overlay_finger_menu_dummy = 2131230925;
		public static int help_overlay_first_words = 2131230926;
		public static int help_overlay_next_btn = 2131230927;
		public static int help_overlay_skip_btn = 2131230928;
		public static int help_overlay_try_yourself_hint = 2131230929;
		public static int img_genres = 2131230942;
		public static int img_ia = 2131230943;
		public static int img_ia_backlight = 2131230944;
		public static int img_title = 2131230945;
		public static int label_description = 2131230953;
		public static int layer_buttons = 2131230954;
		public static int left_drawer = 2131230957;
		public static int license_error_dialog_later = 2131230959;
		public static int license_error_dialog_retry = 2131230960;
		public static int main_activity_insets_fitter = 2131230966;
		public static int main_menu_about = 2131230967;
		public static int main_menu_exit = 2131230968;
		public static int main_menu_follow_us_label = 2131230969;
		public static int main_menu_help = 2131230970;
		public static int main_menu_help_side_menu_text = 2131230971;
		public static int main_menu_remove_ads = 2131230972;
		public static int main_menu_settings = 2131230973;
		public static int main_menu_title = 2131230974;
		public static int menu_social_button_tg = 2131230979;
		public static int menu_social_button_vk = 2131230980;
		public static int menu_social_button_yt = 2131230981;
		public static int notfreefeature_error_dialog_later = 2131230993;
		public static int notfreefeature_error_dialog_yes = 2131230994;
		/**
		 * The notif_ run is consecutive from 2131230995 to 2131231004. The next entry,
		 * notify_root, is 2131231008, so the similar prefixes do not form one block.
		 */
		public static int notif_back_image = 2131230995;
		public static int notif_close_btn = 2131230996;
		public static int notif_dislike_btn = 2131230997;
		public static int notif_image = 2131230998;
		public static int notif_like_btn = 2131230999;
		public static int notif_like_btn_container = 2131231000;
		public static int notif_play_stop_btn = 2131231001;
		public static int notif_stop_btn_container = 2131231002;
		public static int notif_title = 2131231003;
		public static int notif_track_name = 2131231004;
		public static int notify_root = 2131231008;
		public static int panel_bottom_half_overlay = 2131231014;
		public static int playlist_btn = 2131231021;
		public static int playlist_error_desc = 2131231022;
		public static int playlist_error_retry_layer = 2131231023;
		/**
		 * The playlist_ entries from playlist_btn through playlist_try_again are consecutive,
		 * 2131231021 to 2131231033, and declared in name order.
		 */
		public static int playlist_item_action_copy = 2131231024;
		public static int playlist_item_action_search = 2131231025;
		public static int playlist_item_action_share = 2131231026;
		public static int playlist_item_actions_layer = 2131231027;
		public static int playlist_item_expand_collapse_icon = 2131231028;
		public static int playlist_item_playing_icon = 2131231029;
		public static int playlist_item_track_name = 2131231030;
		public static int playlist_items_holder = 2131231031;
		public static int playlist_items_layer = 2131231032;
		public static int playlist_try_again = 2131231033;
		public static int select_filter_label = 2131231062;
		public static int setting_item_check_icon = 2131231063;
		public static int settings_item_category_title = 2131231064;
		public static int settings_item_desc = 2131231065;
		public static int settings_item_title = 2131231066;
		public static int settings_list = 2131231067;
		public static int sleep_timer_label = 2131231076;
		public static int status_text_label = 2131231096;
		public static int thumbs_down_btn = 2131231119;
		public static int thumbs_up_btn = 2131231120;
		public static int timer_btn = 2131231122;
		/**
		 * view and visuals_container are the two highest Id values. The next holder, Layout,
		 * starts well above them at 2131427356.
		 */
		public static int view = 2131231138;
		public static int visuals_container = 2131231147;
	}

	/**
	 * Several names match Id or Strings names, such as help_overlay_final_words and
	 * main_menu_about, yet each holder assigns its own number. Passing a value from the wrong
	 * holder still compiles, because every field is a plain int.
	 */
	public static final class Layout {
		public static int about_dialog = 2131427356;
		public static int audio_endpoint_dialog = 2131427357;
		public static int audio_endpoint_dialog_item = 2131427358;
		public static int equalizer_activity = 2131427360;
		public static int help_overlay_final_words = 2131427361;
		public static int help_overlay_finger_menu = 2131427362;
		public static int help_overlay_first_words = 2131427363;
		public static int help_overlay_main_menu = 2131427364;
		public static int license_error_dialog = 2131427367;
		public static int main_activity = 2131427368;
		public static int main_menu_help_side_menu = 2131427369;
		/**
		 * There is a gap between main_menu_help_side_menu at 2131427369 and message_dialog at
		 * 2131427378. The numbers between them belong to no field in this file.
		 */
		public static int message_dialog = 2131427378;
		public static int notfreefeature_error_dialog = 2131427379;
		public static int notification = 2131427380;
		public static int notification_expanded = 2131427383;
		public static int playlist_activity = 2131427397;
		public static int playlist_activity_item = 2131427398;
		public static int progress_dialog = 2131427399;
		public static int settings_activity = 2131427403;
		public static int settings_check_entry = 2131427404;
		public static int settings_item_category = 2131427405;
		public static int settings_variants_dialog = 2131427406;
		public static int settings_variants_entry = 2131427407;
		public static int settings_variants_item = 2131427408;
		public static int side_menu = 2131427409;
		public static int sleep_timer_dialog = 2131427410;
		public static int sleep_timer_dialog_item = 2131427411;
		public static int track_search_dialog = 2131427413;
		public static int track_search_dialog_item = 2131427414;
		public static int wrong_device_settings_dialog = 2131427415;
		public static int yes_no_dialog = 2131427416;
	}

	/**
	 * Two consecutive identifiers, 2131492864 and 2131492865, lie between Layout and Strings.
	 */
	public static final class Mipmap {
		public static int ic_launcher = 2131492864;
		public static int ic_launcher_round = 2131492865;
	}

	/**
	 * Entries are sorted by name and rise by one in most places. There are gaps after app_name,
	 * between dialog_ok and dialog_wrong_settings_state_data_saver, after
	 * error_internet_unavailable, after main_menu_title, and around settings_activity_title.
	 */
	public static final class Strings {
		public static int about_dialog_official_site = 2131558427;
		public static int app_name = 2131558429;
		public static int audio_endpoint_dialog_title = 2131558430;
		public static int dialog_cancel = 2131558439;
		public static int dialog_error_license_description = 2131558440;
		public static int dialog_no = 2131558441;
		public static int dialog_no_later = 2131558442;
		public static int dialog_ok = 2131558443;
		public static int dialog_wrong_settings_state_data_saver = 2131558446;
		public static int dialog_wrong_settings_state_dont_show_again = 2131558447;
		public static int dialog_wrong_settings_state_open_settings = 2131558448;
		public static int dialog_yes = 2131558449;
		public static int equalizer_add_filter = 2131558450;
		public static int equalizer_audiofx_not_found = 2131558451;
		public static int equalizer_audiofx_settings = 2131558452;
		public static int equalizer_filter_freq_label = 2131558453;
		public static int equalizer_filter_gain_label = 2131558454;
		public static int equalizer_filter_gain_positive_label = 2131558455;
		public static int equalizer_filter_remove_confirmation = 2131558456;
		public static int equalizer_max_filters_count_warn = 2131558457;
		public static int equalizer_select_filter = 2131558458;
		public static int equalizer_switch_audiofx = 2131558459;
		public static int equalizer_switch_disabled = 2131558460;
		public static int equalizer_switch_noisy = 2131558461;
		public static int equalizer_title = 2131558462;
		public static int error_activity_not_found = 2131558463;
		public static int error_inappbilling_init_error = 2131558464;
		public static int error_internet_unavailable = 2131558465;
		public static int error_notfreefeature = 2131558483;
		public static int finger_menu_eq = 2131558484;
		public static int finger_menu_search = 2131558485;
		public static int finger_menu_share = 2131558486;
		public static int finger_menu_stream = 2131558487;
		public static int help_overlay_final_words = 2131558488;
		public static int help_overlay_finger_menu_access_details = 2131558489;
		public static int help_overlay_finger_menu_dummy = 2131558490;
		public static int help_overlay_finger_menu_name = 2131558491;
		public static int help_overlay_first_words = 2131558492;
		public static int help_overlay_main_menu_access_details = 2131558493;
		public static int help_overlay_main_menu_name = 2131558494;
		public static int help_overlay_main_menu_side_menu_dummy = 2131558495;
		public static int help_overlay_next_btn = 2131558496;
		public static int help_overlay_next_step_hint = 2131558497;
		public static int help_overlay_skip_btn = 2131558498;
		public static int label_notification_channel_label_player = 2131558499;
		public static int launch_hello = 2131558500;
		public static int likes_like_down = 2131558501;
		public static int likes_like_up = 2131558502;
		public static int main_menu_about = 2131558503;
		public static int main_menu_exit = 2131558504;
		public static int main_menu_follow_us = 2131558505;
		public static int main_menu_help = 2131558506;
		public static int main_menu_remove_ads = 2131558507;
		public static int main_menu_settings = 2131558508;
		public static int main_menu_title = 2131558509;
		public static int player_state_buffering = 2131558516;
		public static int player_state_connecting = 2131558517;
		public static int player_state_on_hold = 2131558518;
		public static int player_state_player_error = 2131558519;
		public static int player_state_stopped = 2131558520;
		public static int playlist_activity_error = 2131558521;
		public static int playlist_activity_retry = 2131558522;
		public static int playlist_activity_title = 2131558523;
		public static int progress_dialog_label = 2131558524;
		public static int read_phone_state_permission_message = 2131558525;
		public static int reconnection_waiting_for_reconnect = 2131558526;
		public static int settings_activity_title = 2131558528;
		public static int settings_after_interruption_desc = 2131558531;
		public static int settings_after_interruption_title = 2131558532;
		public static int settings_autoplay_desc = 2131558533;
		public static int settings_autoplay_title = 2131558534;
		/**
		 * The seven settings_buffer_size_ options are declared in name order with consecutive
		 * numbers. Any ordering of these options by size must come from code that reads them, not
		 * from these numbers.
		 */
		public static int settings_buffer_size_challenge_yourself = 2131558535;
		public static int settings_buffer_size_huge = 2131558536;
		public static int settings_buffer_size_i_need_more = 2131558537;
		public static int settings_buffer_size_im_chuck_norris = 2131558538;
		public static int settings_buffer_size_large = 2131558539;
		public static int settings_buffer_size_normal = 2131558540;
		public static int settings_buffer_size_small = 2131558541;
		public static int settings_buffer_size_title = 2131558542;
		public static int settings_category_general = 2131558543;
		public static int settings_category_graphics = 2131558544;
		public static int settings_category_lockscreen = 2131558545;
		public static int settings_category_network = 2131558546;
		public static int settings_category_playback = 2131558547;
		public static int settings_download_art_desc = 2131558548;
		public static int settings_download_art_title = 2131558549;
		public static int settings_lockscreen_art_desc = 2131558550;
		public static int settings_lockscreen_art_title = 2131558551;
		public static int settings_pause_headset_detach_title = 2131558552;
		public static int settings_scrobbling_disabled = 2131558553;
		public static int settings_scrobbling_off_lastfm = 2131558554;
		public static int settings_scrobbling_scrobbledroid = 2131558555;
		public static int settings_scrobbling_simple_lastfm = 2131558556;
		public static int settings_scrobbling_title = 2131558557;
		public static int settings_visualization_shaders_desc = 2131558558;
		public static int settings_visualization_shaders_title = 2131558559;
		public static int share_track_clip_data_label = 2131558560;
		public static int share_track_copied = 2131558561;
		public static int share_track_mask = 2131558562;
		public static int share_track_nothing_to_copy = 2131558563;
		public static int share_track_nothing_to_search = 2131558564;
		public static int share_track_nothing_to_share = 2131558565;
		public static int share_track_now_playing_mask = 2131558566;
		/**
		 * The five search service entries are consecutive, 2131558567 to 2131558571, followed
		 * directly by the dialog title at 2131558572.
		 */
		public static int share_track_search_dialog_service_bandcamp = 2131558567;
		public static int share_track_search_dialog_service_beatport = 2131558568;
		public static int share_track_search_dialog_service_soundcloud = 2131558569;
		public static int share_track_search_dialog_service_tidal = 2131558570;
		public static int share_track_search_dialog_service_youtube = 2131558571;
		public static int share_track_search_dialog_title = 2131558572;
		public static int timer_dialog_title = 2131558574;
		public static int timer_label_hours_minutes = 2131558575;
		public static int timer_label_minutes_seconds = 2131558576;
		public static int timer_label_seconds = 2131558577;
		/**
		 * The timer presets are sorted as text, so 120 comes before 15, and their numbers rise in
		 * that text order. The preset minutes cannot be computed from the identifier.
		 */
		public static int timer_preset_120_minutes = 2131558578;
		public static int timer_preset_15_minutes = 2131558579;
		public static int timer_preset_30_minutes = 2131558580;
		public static int timer_preset_60_minutes = 2131558581;
		public static int timer_preset_90_minutes = 2131558582;
		public static int timer_preset_disabled = 2131558583;
		/**
		 * Although they sit in Strings, these six tint_ entries are ordinary identifiers like the
		 * rest. They continue the run to 2131558589, the highest Strings value.
		 */
		public static int tint_back_04_08 = 2131558584;
		public static int tint_text_026_097 = 2131558585;
		public static int tint_text_026_097_back_04_07 = 2131558586;
		public static int tint_text_03_085 = 2131558587;
		public static int tint_text_04_08 = 2131558588;
		public static int tint_text_04_08_back_04_07 = 2131558589;
	}

	/**
	 * The values rise with declaration order. Capitalised names come first and the two lowercase
	 * notification_ names come last, at 2131624316 and 2131624317, with wide gaps before them.
	 */
	public static final class Style {
		public static int ActivityLabel = 2131623936;
		public static int AlphaTransitionDialogAnimation = 2131623939;
		public static int AppTheme = 2131623943;
		public static int AppThemeBase = 2131623944;
		/**
		 * BaseDialogStyle jumps from 2131623944 to 2131624101. After it, the entries through
		 * RobotoLightTextView are consecutive, except for the gap between MenuTitleLabel and
		 * PlaylistItemLabel.
		 */
		public static int BaseDialogStyle = 2131624101;
		public static int CheckBoxLabel = 2131624102;
		public static int DialogItemLabel = 2131624103;
		public static int DialogSmallLabel = 2131624104;
		public static int DialogTheme = 2131624105;
		public static int DialogTitleLabel = 2131624106;
		public static int HelpOverlayText = 2131624107;
		public static int MenuItemLabel = 2131624108;
		public static int MenuLabel = 2131624109;
		public static int MenuSocialButton = 2131624110;
		public static int MenuTitleLabel = 2131624111;
		public static int PlaylistItemLabel = 2131624122;
		public static int RadioLabel = 2131624123;
		public static int RobotoLightCheckBox = 2131624124;
		public static int RobotoLightRadio = 2131624125;
		public static int RobotoLightTextView = 2131624126;
		public static int SettingsItemCategory = 2131624144;
		public static int SettingsItemDesc = 2131624145;
		public static int SettingsItemTitle = 2131624146;
		public static int SleepTimerLabel = 2131624147;
		public static int StatusTextLabel = 2131624148;
		public static int notification_subtitle_style = 2131624316;
		public static int notification_title_style = 2131624317;
	}

	/**
	 * Pairs each attribute set, an int array of Attr numbers, with index fields giving each
	 * attribute's position in that array. An index field must equal the position of its attribute
	 * in the matching array. For example, FitSystemWindowsLayout_skip_top = 3 points at element 3,
	 * 2130903499, which equals Attr.skip_top. Adding an attribute means inserting its number in
	 * ascending position and updating every index after it.
	 */
	public static final class Styleable {
		/**
		 * No initializer, so the language gives it 0. That is the slot of 2130903480
		 * (Attr.scrollable) in FadeScrollingLabel.
		 */
		public static int FadeScrollingLabel_scrollable;
		/**
		 * Index values repeat across sets, since this 1 and FitSystemWindowsLayout_skip_left's 1
		 * point into different arrays. Unlike the holders above, these numbers are only meaningful
		 * together with their array.
		 */
		public static int FadeScrollingLabel_text = 1;
		/**
		 * Defaults to 0 and selects element 0 of FitSystemWindowsLayout, 2130903496, which equals
		 * Attr.skip_bottom. Bottom comes first because its Attr number is the smallest of the
		 * four, not because of any side order.
		 */
		public static int FitSystemWindowsLayout_skip_bottom;
		public static int FitSystemWindowsLayout_skip_left = 1;
		public static int FitSystemWindowsLayout_skip_right = 2;
		public static int FitSystemWindowsLayout_skip_top = 3;
		/**
		 * The elements are literals equal to Attr.scrollable and Attr.text. They are not read from
		 * Attr, so reassigning an Attr field leaves this array unchanged. The array is not final
		 * and its elements can be written, so any write is seen by every reader.
		 */
		public static int[] FadeScrollingLabel = {2130903480, 2130903528};
		/**
		 * Holds the four consecutive skip_ numbers in ascending order, matching indices 0 to 3
		 * declared above. A lookup such as
		 * FitSystemWindowsLayout[FitSystemWindowsLayout_skip_right] gives element 2, 2130903498,
		 * equal to Attr.skip_right.
		 */
		public static int[] FitSystemWindowsLayout = {2130903496, 2130903497, 2130903498, 2130903499};
	}
}
