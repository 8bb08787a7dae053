/*
 * Gives 524 names each a distinct int constant, with no methods, no mutable fields and no state
 * beyond these values. The names sort in character-code order, with uppercase letters before
 * lowercase. The values rise by exactly one along that order, from 2131296256 at ALT to 2131296779
 * at zxing_viewfinder_view. Every field is public static final and set from an int literal, so
 * each is a compile-time constant: other classes can use it as a switch case label, and the
 * compiler copies its value into them. No call order matters, since reading a field has no side
 * effect.
 */
package app.config;

/**
 * Declared final so it cannot be subclassed. It holds only static constants and no instance data,
 * so code reads its values through the class name, as in ResourceIds.ALT, rather than through an
 * object.
 */
public final class ResourceIds {
  /**
   * Lowest value and the base of the run: the constant at zero-based position n holds 2131296256 +
   * n. SHIFT, the fifth entry, is 2131296256 + 4 = 2131296260. Placing a new name in sorted
   * position keeps this one-step pattern only if every later value moves up by one.
   */
  public static final int ALT = 2131296256;

  /**
   * CTRL follows ALT because names compare by character code: C comes after A, so CTRL takes the
   * next value, 2131296257.
   */
  public static final int CTRL = 2131296257;

  public static final int FUNCTION = 2131296258;

  public static final int META = 2131296259;

  public static final int SHIFT = 2131296260;

  /**
   * SYM closes the uppercase names. Uppercase letters have smaller character codes than any
   * lowercase letter, so all six capitalised names come before about_version_code, and the
   * lowercase run begins at 2131296262.
   */
  public static final int SYM = 2131296261;

  public static final int about_version_code = 2131296262;

  public static final int accessibility_action_clickable_span = 2131296263;

  /**
   * The 32 numbered actions, 0 through 31, fill 2131296264 to 2131296295. Their suffixes sort as
   * text, not as numbers: _0, _1, _10 to _19, _2, _20 to _29, _3, _30, _31, then _4 on to _9.
   */
  public static final int accessibility_custom_action_0 = 2131296264;

  public static final int accessibility_custom_action_1 = 2131296265;

  /**
   * Text order puts _10 straight after _1, so it holds 2131296266, while _2 sits ten places later
   * at 2131296276. Code that adds n to accessibility_custom_action_0 to reach action n gets the
   * wrong field: 0 + 2 lands on _11 (2131296267), not on _2.
   */
  public static final int accessibility_custom_action_10 = 2131296266;

  public static final int accessibility_custom_action_11 = 2131296267;

  public static final int accessibility_custom_action_12 = 2131296268;

  public static final int accessibility_custom_action_13 = 2131296269;

  public static final int accessibility_custom_action_14 = 2131296270;

  public static final int accessibility_custom_action_15 = 2131296271;

  public static final int accessibility_custom_action_16 = 2131296272;

  public static final int accessibility_custom_action_17 = 2131296273;

  public static final int accessibility_custom_action_18 = 2131296274;

  public static final int accessibility_custom_action_19 = 2131296275;

  /**
   * _2 is 2131296276, right after _19 (2131296275). Every value in this block is distinct, so a
   * switch can list each one as its own case without a duplicate-label compile error.
   */
  public static final int accessibility_custom_action_2 = 2131296276;

  public static final int accessibility_custom_action_20 = 2131296277;

  public static final int accessibility_custom_action_21 = 2131296278;

  public static final int accessibility_custom_action_22 = 2131296279;

  public static final int accessibility_custom_action_23 = 2131296280;

  public static final int accessibility_custom_action_24 = 2131296281;

  public static final int accessibility_custom_action_25 = 2131296282;

  public static final int accessibility_custom_action_26 = 2131296283;

  public static final int accessibility_custom_action_27 = 2131296284;

  public static final int accessibility_custom_action_28 = 2131296285;

  public static final int accessibility_custom_action_29 = 2131296286;

  public static final int accessibility_custom_action_3 = 2131296287;

  /**
   * _30 and _31 follow _3 directly, at 2131296287, 2131296288 and 2131296289, before _4 takes
   * 2131296290. A digit sequence is compared one character at a time, and _3 is a prefix of _30.
   */
  public static final int accessibility_custom_action_30 = 2131296288;

  public static final int accessibility_custom_action_31 = 2131296289;

  public static final int accessibility_custom_action_4 = 2131296290;

  public static final int accessibility_custom_action_5 = 2131296291;

  public static final int accessibility_custom_action_6 = 2131296292;

  public static final int accessibility_custom_action_7 = 2131296293;

  public static final int accessibility_custom_action_8 = 2131296294;

  /**
   * _9 ends the numbered run at 2131296295. It is the largest value of the 32, even though 31 is
   * the largest number in any suffix.
   */
  public static final int accessibility_custom_action_9 = 2131296295;

  /**
   * action_bar takes 2131296296, the value right after the numbered run. It sorts after every
   * accessibility_ name at the third character, where c comes before t.
   */
  public static final int action_bar = 2131296296;

  public static final int action_bar_activity_content = 2131296297;

  public static final int action_bar_container = 2131296298;

  public static final int action_bar_root = 2131296299;

  public static final int action_bar_spinner = 2131296300;

  public static final int action_bar_subtitle = 2131296301;

  public static final int action_bar_title = 2131296302;

  public static final int action_container = 2131296303;

  public static final int action_context_bar = 2131296304;

  public static final int action_divider = 2131296305;

  public static final int action_image = 2131296306;

  public static final int action_menu_divider = 2131296307;

  public static final int action_menu_presenter = 2131296308;

  public static final int action_mode_bar = 2131296309;

  public static final int action_mode_bar_stub = 2131296310;

  public static final int action_mode_close_button = 2131296311;

  public static final int action_text = 2131296312;

  public static final int actions = 2131296313;

  public static final int activity_chooser_view_content = 2131296314;

  public static final int add = 2131296315;

  /**
   * alertTitle mixes cases inside the name, but order is still decided character by character. add
   * comes first because d is before l, and alertTitle comes before all because e is before l. The
   * three hold 2131296315, 2131296316 and 2131296317.
   */
  public static final int alertTitle = 2131296316;

  public static final int all = 2131296317;

  public static final int always = 2131296318;

  public static final int app_bar_layout = 2131296319;

  public static final int arc_view = 2131296320;

  public static final int async = 2131296321;

  public static final int auto = 2131296322;

  public static final int auto_focus = 2131296323;

  public static final int barrier = 2131296324;

  public static final int base_app_bar_layout = 2131296325;

  public static final int base_clt_root = 2131296326;

  public static final int base_flt_primary_container = 2131296327;

  public static final int base_iv_toolbar_back = 2131296328;

  public static final int base_iv_toolbar_next = 2131296329;

  public static final int base_progress_bar = 2131296330;

  public static final int base_rlt_toolbar = 2131296331;

  public static final int base_toolbar = 2131296332;

  public static final int base_toolbar_line = 2131296333;

  public static final int base_tv_toolbar_back = 2131296334;

  public static final int base_tv_toolbar_next = 2131296335;

  public static final int base_tv_toolbar_title = 2131296336;

  public static final int baseline = 2131296337;

  public static final int beginning = 2131296338;

  public static final int blocking = 2131296339;

  public static final int bottom = 2131296340;

  /**
   * btnCancel (2131296341) and btnSubmit (2131296342) come before btn_album (2131296343), because
   * uppercase C and S have smaller codes than the underscore. The same rule places every
   * mixed-style name in this class.
   */
  public static final int btnCancel = 2131296341;

  public static final int btnSubmit = 2131296342;

  public static final int btn_album = 2131296343;

  public static final int btn_base_progress = 2131296344;

  public static final int btn_camera = 2131296345;

  public static final int btn_cancel = 2131296346;

  public static final int btn_subhead = 2131296347;

  public static final int buttonPanel = 2131296348;

  public static final int bwv = 2131296349;

  /**
   * cb (2131296350) follows bwv (2131296349) because the first differing character alone decides,
   * so the length of a name has no effect on its position.
   */
  public static final int cb = 2131296350;

  public static final int cb_agree = 2131296351;

  public static final int center = 2131296352;

  public static final int center_horizontal = 2131296353;

  public static final int center_vertical = 2131296354;

  public static final int cet_content = 2131296355;

  public static final int chains = 2131296356;

  public static final int checkbox = 2131296357;

  /**
   * Opposite names such as checked (2131296358) and unchecked (2131296759) sit far apart because
   * placement follows spelling alone. Neither value can be worked out from the other, so code must
   * name each field.
   */
  public static final int checked = 2131296358;

  public static final int chronometer = 2131296359;

  public static final int cl_root = 2131296360;

  public static final int clip_horizontal = 2131296361;

  public static final int clip_vertical = 2131296362;

  public static final int collapseActionView = 2131296363;

  public static final int collapsing_toolbar = 2131296364;

  public static final int column = 2131296365;

  public static final int column_reverse = 2131296366;

  public static final int container = 2131296367;

  public static final int content = 2131296368;

  public static final int contentPanel = 2131296369;

  public static final int content_container = 2131296370;

  public static final int coordinator = 2131296371;

  public static final int custom = 2131296372;

  public static final int customPanel = 2131296373;

  public static final int cv_content = 2131296374;

  public static final int day = 2131296375;

  /**
   * decode, decode_failed and decode_succeeded hold 2131296376, 2131296377 and 2131296378. A name
   * that is a prefix of another sorts first, so the bare name comes before its suffixed forms.
   */
  public static final int decode = 2131296376;

  public static final int decode_failed = 2131296377;

  public static final int decode_succeeded = 2131296378;

  public static final int decor_content_parent = 2131296379;

  public static final int default_activity_button = 2131296380;

  public static final int design_bottom_sheet = 2131296381;

  public static final int design_menu_item_action_area = 2131296382;

  public static final int design_menu_item_action_area_stub = 2131296383;

  public static final int design_menu_item_text = 2131296384;

  public static final int design_navigation_view = 2131296385;

  public static final int dialog_button = 2131296386;

  public static final int dimensions = 2131296387;

  public static final int direct = 2131296388;

  public static final int disableHome = 2131296389;

  public static final int edit_query = 2131296390;

  /**
   * Paired outcome names such as encode_failed and encode_succeeded are adjacent only because f
   * sorts before s. Their values, 2131296391 and 2131296392, carry no meaning of success or
   * failure, so a test must compare against the named field.
   */
  public static final int encode_failed = 2131296391;

  public static final int encode_succeeded = 2131296392;

  public static final int end = 2131296393;

  public static final int enterAlways = 2131296394;

  public static final int enterAlwaysCollapsed = 2131296395;

  public static final int et_amount = 2131296396;

  public static final int et_code = 2131296397;

  public static final int et_content = 2131296398;

  public static final int et_identity = 2131296399;

  public static final int et_name = 2131296400;

  public static final int et_num = 2131296401;

  public static final int et_other = 2131296402;

  public static final int et_park = 2131296403;

  public static final int et_phone = 2131296404;

  public static final int et_pwd = 2131296405;

  public static final int exitUntilCollapsed = 2131296406;

  public static final int expand_activities_button = 2131296407;

  public static final int expanded_menu = 2131296408;

  public static final int fill = 2131296409;

  public static final int fill_horizontal = 2131296410;

  public static final int fill_vertical = 2131296411;

  public static final int filled = 2131296412;

  public static final int fixed = 2131296413;

  public static final int flex_end = 2131296414;

  public static final int flex_start = 2131296415;

  public static final int flt_container = 2131296416;

  public static final int forever = 2131296417;

  public static final int ghost_view = 2131296418;

  /**
   * gone (2131296419), invisible (2131296433) and visible (2131296769) are unrelated ints. A
   * comparison such as value < visible says only where the names fall in spelling order, nothing
   * about what they stand for.
   */
  public static final int gone = 2131296419;

  public static final int gridview = 2131296420;

  public static final int group_divider = 2131296421;

  public static final int groups = 2131296422;

  public static final int home = 2131296423;

  public static final int homeAsUp = 2131296424;

  public static final int hour = 2131296425;

  public static final int icon = 2131296426;

  public static final int icon_group = 2131296427;

  public static final int ifRoom = 2131296428;

  public static final int image = 2131296429;

  public static final int include = 2131296430;

  public static final int indicator = 2131296431;

  public static final int info = 2131296432;

  public static final int invisible = 2131296433;

  public static final int italic = 2131296434;

  public static final int item_touch_helper_previous_elevation = 2131296435;

  public static final int iv = 2131296436;

  public static final int iv_avatar = 2131296437;

  public static final int iv_bg = 2131296438;

  public static final int iv_close = 2131296439;

  public static final int iv_code = 2131296440;

  public static final int iv_collect = 2131296441;

  public static final int iv_content = 2131296442;

  public static final int iv_coupon_logo = 2131296443;

  public static final int iv_coupon_more = 2131296444;

  public static final int iv_del = 2131296445;

  public static final int iv_edit = 2131296446;

  public static final int iv_empty = 2131296447;

  public static final int iv_eye = 2131296448;

  public static final int iv_interval = 2131296449;

  public static final int iv_loading = 2131296450;

  public static final int iv_location = 2131296451;

  public static final int iv_logo = 2131296452;

  public static final int iv_menu_logo = 2131296453;

  public static final int iv_more = 2131296454;

  public static final int iv_notice = 2131296455;

  public static final int iv_park = 2131296456;

  public static final int iv_phone = 2131296457;

  public static final int iv_ptr_loading = 2131296458;

  public static final int iv_ptr_logo = 2131296459;

  public static final int iv_pwd = 2131296460;

  public static final int iv_qrcode = 2131296461;

  public static final int iv_route = 2131296462;

  public static final int iv_search = 2131296463;

  public static final int iv_service = 2131296464;

  public static final int iv_setting = 2131296465;

  public static final int iv_site = 2131296466;

  public static final int iv_status = 2131296467;

  public static final int iv_upload = 2131296468;

  public static final int iv_wechat = 2131296469;

  public static final int iv_zxing_logo = 2131296470;

  public static final int labeled = 2131296471;

  public static final int largeLabel = 2131296472;

  public static final int launch_product_query = 2131296473;

  public static final int left = 2131296474;

  /**
   * line1 and line3 hold neighbouring values, 2131296475 and 2131296476. Values count declared
   * names only, so a digit inside a name does not predict its value.
   */
  public static final int line1 = 2131296475;

  public static final int line3 = 2131296476;

  public static final int listMode = 2131296477;

  public static final int list_item = 2131296478;

  public static final int llt_amount = 2131296479;

  public static final int llt_banner = 2131296480;

  public static final int llt_car = 2131296481;

  public static final int llt_card = 2131296482;

  public static final int llt_collect = 2131296483;

  public static final int llt_combo = 2131296484;

  public static final int llt_comment = 2131296485;

  public static final int llt_content = 2131296486;

  public static final int llt_coupon = 2131296487;

  public static final int llt_delete = 2131296488;

  public static final int llt_filter = 2131296489;

  public static final int llt_head = 2131296490;

  public static final int llt_item_container = 2131296491;

  public static final int llt_menu = 2131296492;

  public static final int llt_more = 2131296493;

  public static final int llt_park = 2131296494;

  public static final int llt_pay_date = 2131296495;

  public static final int llt_pay_type = 2131296496;

  public static final int llt_phone = 2131296497;

  public static final int llt_root = 2131296498;

  public static final int llt_type = 2131296499;

  public static final int llt_unlock = 2131296500;

  public static final int masked = 2131296501;

  public static final int message = 2131296502;

  public static final int middle = 2131296503;

  public static final int min = 2131296504;

  public static final int mini = 2131296505;

  public static final int month = 2131296506;

  public static final int mtrl_child_content_container = 2131296507;

  public static final int mtrl_internal_children_alpha_tag = 2131296508;

  public static final int multiply = 2131296509;

  public static final int navigation_header_container = 2131296510;

  public static final int never = 2131296511;

  /**
   * none, at 2131296512, is at zero-based position 256 from ALT, which matches the
   * base-plus-position rule: 2131296256 + 256 = 2131296512.
   */
  public static final int none = 2131296512;

  public static final int normal = 2131296513;

  public static final int notification_background = 2131296514;

  public static final int notification_main_column = 2131296515;

  public static final int notification_main_column_container = 2131296516;

  public static final int nowrap = 2131296517;

  /**
   * off (2131296518) comes before on (2131296519) because f is before n at the second character.
   */
  public static final int off = 2131296518;

  public static final int on = 2131296519;

  /**
   * options1 to options3 take 2131296520 to 2131296522 in numeric order only because each suffix
   * is a single digit. optionspicker follows at 2131296523 because p has a larger code than any
   * digit.
   */
  public static final int options1 = 2131296520;

  public static final int options2 = 2131296521;

  public static final int options3 = 2131296522;

  public static final int optionspicker = 2131296523;

  public static final int outline = 2131296524;

  public static final int outmost_container = 2131296525;

  public static final int packed = 2131296526;

  public static final int parallax = 2131296527;

  public static final int parent = 2131296528;

  public static final int parentPanel = 2131296529;

  public static final int parent_matrix = 2131296530;

  public static final int pb_base_loading = 2131296531;

  public static final int percent = 2131296532;

  public static final int pin = 2131296533;

  public static final int progress_bar = 2131296534;

  public static final int progress_circular = 2131296535;

  public static final int progress_horizontal = 2131296536;

  /**
   * ptr_classic_header_rotate_view (2131296537) comes before its four longer forms. Those then
   * sort by the text after the shared prefix: header_last_update, header_text, header_title, then
   * progressbar at 2131296541.
   */
  public static final int ptr_classic_header_rotate_view = 2131296537;

  public static final int ptr_classic_header_rotate_view_header_last_update = 2131296538;

  public static final int ptr_classic_header_rotate_view_header_text = 2131296539;

  public static final int ptr_classic_header_rotate_view_header_title = 2131296540;

  public static final int ptr_classic_header_rotate_view_progressbar = 2131296541;

  public static final int ptr_layout = 2131296542;

  public static final int ptr_refresh = 2131296543;

  public static final int quit = 2131296544;

  public static final int radio = 2131296545;

  public static final int rating_bar = 2131296546;

  public static final int rb_score = 2131296547;

  public static final int rb_select = 2131296548;

  /**
   * restart_preview (2131296549) and return_scan_result (2131296550) are neighbours because they
   * differ first at the third character, where s is before t.
   */
  public static final int restart_preview = 2131296549;

  public static final int return_scan_result = 2131296550;

  public static final int right = 2131296551;

  public static final int right_icon = 2131296552;

  public static final int right_side = 2131296553;

  public static final int ripple_view = 2131296554;

  public static final int rlt_amount = 2131296555;

  public static final int rlt_authentication = 2131296556;

  public static final int rlt_avatar = 2131296557;

  public static final int rlt_brand = 2131296558;

  public static final int rlt_card = 2131296559;

  public static final int rlt_code = 2131296560;

  public static final int rlt_container = 2131296561;

  public static final int rlt_content = 2131296562;

  public static final int rlt_edit_number = 2131296563;

  public static final int rlt_logo = 2131296564;

  public static final int rlt_menu = 2131296565;

  public static final int rlt_more = 2131296566;

  public static final int rlt_phone = 2131296567;

  public static final int rlt_pwd = 2131296568;

  public static final int rlt_root = 2131296569;

  public static final int rlt_search = 2131296570;

  public static final int rlt_status = 2131296571;

  public static final int rlt_tab_layout = 2131296572;

  public static final int rlt_toolbar = 2131296573;

  public static final int row = 2131296574;

  public static final int row_reverse = 2131296575;

  public static final int rv_amount = 2131296576;

  public static final int rv_card = 2131296577;

  public static final int rv_content = 2131296578;

  public static final int rv_filter = 2131296579;

  public static final int rv_keyboard = 2131296580;

  public static final int rv_main = 2131296581;

  public static final int rv_menu = 2131296582;

  public static final int rv_mine = 2131296583;

  public static final int rv_topbar = 2131296584;

  /**
   * Each value is a compile-time constant, so a class that reads save_image_matrix or any other
   * field here keeps the number copied in when that class was compiled. After a value here
   * changes, such a class sees the new value only once it is recompiled.
   */
  public static final int save_image_matrix = 2131296585;

  public static final int save_non_transition_alpha = 2131296586;

  public static final int save_scale_type = 2131296587;

  public static final int screen = 2131296588;

  public static final int scroll = 2131296589;

  public static final int scrollIndicatorDown = 2131296590;

  public static final int scrollIndicatorUp = 2131296591;

  public static final int scrollView = 2131296592;

  public static final int scrollable = 2131296593;

  public static final int search_badge = 2131296594;

  public static final int search_bar = 2131296595;

  public static final int search_book_contents_failed = 2131296596;

  public static final int search_book_contents_succeeded = 2131296597;

  public static final int search_button = 2131296598;

  public static final int search_close_btn = 2131296599;

  public static final int search_edit_frame = 2131296600;

  public static final int search_go_btn = 2131296601;

  public static final int search_mag_icon = 2131296602;

  public static final int search_plate = 2131296603;

  public static final int search_src_text = 2131296604;

  public static final int search_voice_btn = 2131296605;

  public static final int second = 2131296606;

  public static final int select_dialog_listview = 2131296607;

  public static final int selected = 2131296608;

  public static final int shortcut = 2131296609;

  public static final int showCustom = 2131296610;

  public static final int showHome = 2131296611;

  public static final int showTitle = 2131296612;

  public static final int slide_bar = 2131296613;

  public static final int slider_banner = 2131296614;

  public static final int smallLabel = 2131296615;

  public static final int snackbar_action = 2131296616;

  public static final int snackbar_text = 2131296617;

  public static final int snap = 2131296618;

  public static final int snapMargins = 2131296619;

  public static final int space_around = 2131296620;

  public static final int space_between = 2131296621;

  public static final int space_evenly = 2131296622;

  public static final int spacer = 2131296623;

  public static final int split = 2131296624;

  public static final int split_action_bar = 2131296625;

  public static final int spread = 2131296626;

  public static final int spread_inside = 2131296627;

  public static final int src_atop = 2131296628;

  public static final int src_in = 2131296629;

  public static final int src_over = 2131296630;

  public static final int srv_content = 2131296631;

  public static final int standard = 2131296632;

  public static final int start = 2131296633;

  public static final int stretch = 2131296634;

  public static final int submenuarrow = 2131296635;

  public static final int submit_area = 2131296636;

  public static final int switch_auto_pay = 2131296637;

  public static final int switch_control = 2131296638;

  public static final int tabMode = 2131296639;

  public static final int tab_layout = 2131296640;

  /**
   * The eight tag_ names fill 2131296641 to 2131296648 as one block. A range check from
   * tag_accessibility_actions to tag_unhandled_key_listeners matches exactly these eight, but any
   * name that sorts into that span would fall inside the range as well.
   */
  public static final int tag_accessibility_actions = 2131296641;

  public static final int tag_accessibility_clickable_spans = 2131296642;

  public static final int tag_accessibility_heading = 2131296643;

  public static final int tag_accessibility_pane_title = 2131296644;

  public static final int tag_screen_reader_focusable = 2131296645;

  public static final int tag_transition_group = 2131296646;

  public static final int tag_unhandled_key_event_manager = 2131296647;

  public static final int tag_unhandled_key_listeners = 2131296648;

  public static final int text = 2131296649;

  public static final int text2 = 2131296650;

  public static final int textSpacerNoButtons = 2131296651;

  public static final int textSpacerNoTitle = 2131296652;

  public static final int textStart = 2131296653;

  public static final int text_input_password_toggle = 2131296654;

  public static final int textinput_counter = 2131296655;

  public static final int textinput_error = 2131296656;

  public static final int textinput_helper_text = 2131296657;

  public static final int time = 2131296658;

  public static final int timepicker = 2131296659;

  public static final int title = 2131296660;

  public static final int titleDividerNoCustom = 2131296661;

  public static final int title_template = 2131296662;

  public static final int top = 2131296663;

  public static final int topPanel = 2131296664;

  public static final int touch_outside = 2131296665;

  /**
   * The five transition_ names run from 2131296666 to 2131296670. After the shared prefix, order
   * is decided by c, l, p, s and t in turn, so transition_scene_layoutid_cache comes before
   * transition_transform.
   */
  public static final int transition_current_scene = 2131296666;

  public static final int transition_layout_save = 2131296667;

  public static final int transition_position = 2131296668;

  public static final int transition_scene_layoutid_cache = 2131296669;

  public static final int transition_transform = 2131296670;

  /**
   * tv (2131296671), tvTitle (2131296672) and tv_address (2131296673) show both rules at once. The
   * bare prefix comes first, and uppercase T, code 84, comes before the underscore, code 95.
   */
  public static final int tv = 2131296671;

  public static final int tvTitle = 2131296672;

  public static final int tv_address = 2131296673;

  public static final int tv_agree = 2131296674;

  public static final int tv_amount = 2131296675;

  public static final int tv_authentication = 2131296676;

  public static final int tv_balance = 2131296677;

  public static final int tv_base_loading = 2131296678;

  public static final int tv_bind = 2131296679;

  public static final int tv_cancel = 2131296680;

  public static final int tv_car_brand = 2131296681;

  public static final int tv_car_number = 2131296682;

  public static final int tv_car_prefix = 2131296683;

  public static final int tv_card = 2131296684;

  public static final int tv_card_name = 2131296685;

  public static final int tv_card_num = 2131296686;

  public static final int tv_card_type = 2131296687;

  public static final int tv_channel = 2131296688;

  public static final int tv_clause = 2131296689;

  public static final int tv_clean = 2131296690;

  public static final int tv_code = 2131296691;

  public static final int tv_code_hint = 2131296692;

  public static final int tv_content = 2131296693;

  public static final int tv_count = 2131296694;

  public static final int tv_coupon = 2131296695;

  public static final int tv_coupon_hint = 2131296696;

  public static final int tv_coupon_tag = 2131296697;

  public static final int tv_coupon_title = 2131296698;

  public static final int tv_date = 2131296699;

  public static final int tv_del = 2131296700;

  public static final int tv_desc = 2131296701;

  public static final int tv_dialog = 2131296702;

  public static final int tv_distance = 2131296703;

  public static final int tv_empty = 2131296704;

  public static final int tv_end_time = 2131296705;

  public static final int tv_expired_date = 2131296706;

  public static final int tv_forget = 2131296707;

  public static final int tv_head = 2131296708;

  public static final int tv_hint = 2131296709;

  public static final int tv_id = 2131296710;

  public static final int tv_ignore = 2131296711;

  public static final int tv_invoice = 2131296712;

  public static final int tv_key = 2131296713;

  public static final int tv_login = 2131296714;

  public static final int tv_menu_title = 2131296715;

  public static final int tv_month_tag = 2131296716;

  public static final int tv_more = 2131296717;

  public static final int tv_name = 2131296718;

  public static final int tv_next_begin_time = 2131296719;

  public static final int tv_no = 2131296720;

  public static final int tv_now_pay = 2131296721;

  public static final int tv_other = 2131296722;

  public static final int tv_park = 2131296723;

  public static final int tv_park_number = 2131296724;

  public static final int tv_park_rules = 2131296725;

  public static final int tv_pay = 2131296726;

  public static final int tv_phone = 2131296727;

  public static final int tv_price = 2131296728;

  public static final int tv_protocol = 2131296729;

  public static final int tv_quick_lock_hint = 2131296730;

  public static final int tv_recharge_record = 2131296731;

  public static final int tv_register = 2131296732;

  public static final int tv_replace_phone = 2131296733;

  public static final int tv_rules = 2131296734;

  public static final int tv_save = 2131296735;

  public static final int tv_search = 2131296736;

  public static final int tv_select_all = 2131296737;

  public static final int tv_select_delete = 2131296738;

  public static final int tv_self_address = 2131296739;

  public static final int tv_size = 2131296740;

  public static final int tv_status = 2131296741;

  public static final int tv_subhead = 2131296742;

  public static final int tv_submit = 2131296743;

  public static final int tv_sure = 2131296744;

  public static final int tv_tag = 2131296745;

  public static final int tv_time = 2131296746;

  public static final int tv_title = 2131296747;

  public static final int tv_toolbar_back = 2131296748;

  public static final int tv_toolbar_next = 2131296749;

  public static final int tv_toolbar_title = 2131296750;

  /**
   * tv_type, tv_type1 and tv_type2 take 2131296751 to 2131296753. As with options1 to options3,
   * the digit suffixes line up with the values here only because each is one character.
   */
  public static final int tv_type = 2131296751;

  public static final int tv_type1 = 2131296752;

  public static final int tv_type2 = 2131296753;

  public static final int tv_unbind = 2131296754;

  public static final int tv_unlock = 2131296755;

  public static final int tv_use_clause = 2131296756;

  public static final int tv_withdraw = 2131296757;

  public static final int tv_zxing_url = 2131296758;

  public static final int unchecked = 2131296759;

  public static final int uniform = 2131296760;

  public static final int unlabeled = 2131296761;

  public static final int up = 2131296762;

  public static final int useLogo = 2131296763;

  public static final int view_bottom_line = 2131296764;

  public static final int view_interval = 2131296765;

  public static final int view_line = 2131296766;

  public static final int view_offset_helper = 2131296767;

  public static final int view_placeholder = 2131296768;

  public static final int visible = 2131296769;

  public static final int vp = 2131296770;

  /**
   * web_view (2131296771) comes before webview (2131296772) because the underscore, code 95, is
   * smaller than lowercase v, code 118. This is the reverse of the tvTitle case, where an
   * uppercase letter came before the underscore.
   */
  public static final int web_view = 2131296771;

  public static final int webview = 2131296772;

  public static final int withText = 2131296773;

  /**
   * wrap, wrap_content and wrap_reverse hold 2131296774 to 2131296776, with the prefix rule again
   * putting the bare name first and c before r deciding the other two.
   */
  public static final int wrap = 2131296774;

  public static final int wrap_content = 2131296775;

  public static final int wrap_reverse = 2131296776;

  public static final int year = 2131296777;

  public static final int zxing_surface_view = 2131296778;

  /**
   * Last and largest value, 2131296779: the 524th entry, 523 above ALT. Integer.MAX_VALUE is
   * 2147483647, so the run can grow by 16,186,868 more values before a value would no longer fit
   * in an int.
   */
  public static final int zxing_viewfinder_view = 2131296779;
}
