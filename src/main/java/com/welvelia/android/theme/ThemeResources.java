/*
 * Maps short field names to Android resource ids, grouped by resource type into static nested
 * classes, so that calling code can reach attributes, booleans, colors, dimensions, drawables,
 * view ids, integers, layouts, menus, strings, styles and styleable arrays from one place. Two
 * kinds of entry sit side by side: letter-named fields set to fixed integer literals, and
 * descriptively named fields copied from this package's R class. Styleable arrays are taken from
 * StyleableIds.Styleables or from R.styleable and shared by reference. No code runs here beyond
 * static initialization, and each nested class is initialized on first use of one of its
 * non-constant fields. Reading a final compile-time constant does not trigger initialization, and
 * no order of calls is required.
 */
package com.welvelia.android.theme;

import com.welvelia.android.sfrwifi.StyleableIds;

/**
 * Holds no state of its own: every value lives in a static nested class, so callers reach them by
 * class name and never need an instance.
 */
public final class ThemeResources
{

    /**
     * Attribute ids. The letter fields are literals, while switchStyle takes its value from R.attr
     * once, when Attr is first initialized.
     */
    public static final class Attr
    {
        /**
         * None of these letter fields is final, so the compiler does not copy their values into
         * callers. Each read goes through this class at run time, and any code that assigns one
         * changes what every later reader sees for the rest of the process.
         */
        public static int a = 2130771995;
        public static int b = 2130771991;
        public static int c = 2130771992;
        public static int d = 2130772029;
        public static int e = 2130771993;
        public static int f = 2130772001;
        public static int g = 2130772025;
        public static int h = 2130772028;
        public static int i = 2130772037;
        public static int j = 2130771990;
        public static int k = 2130772006;
        public static int l = 2130772093;
        public static int m = 2130772108;
        public static int n = 2130772082;
        public static int o = 2130772109;
        public static int p = 2130772117;
        public static int q = 2130772118;
        public static int r = 2130772064;

        /**
         * Copied once during class initialization. If the R field were changed afterwards, this
         * copy would keep the old value, and assigning this field never writes back to R.
         */
        public static int switchStyle = com.welvelia.android.theme.R.attr.switchStyle;
    }

    /**
     * Boolean resource ids. These are ids to look up through Resources, not the boolean values
     * themselves.
     */
    public static final class Bool
    {
        public static int a = 2131099672;
        public static int b = 2131099669;
        public static int c = 2131099671;

        /**
         * Holds only the id. The actual true or false comes from resolving it through Resources,
         * which picks the value defined for the current device configuration.
         */
        public static int isTablet = com.welvelia.android.theme.R.bool.isTablet;
    }

    /**
     * Color resource ids. Every entry is a letter-named literal with no R-backed field, and all of
     * them are non-final statics rather than compile-time constants.
     */
    public static final class Color
    {
        /**
         * Names run a to z, then A to Z, then two-letter names from aa upward. The order of names
         * says nothing about the order of ids; for example, x holds a smaller id than w. A new
         * entry therefore cannot be placed by sorting on value.
         */
        public static int a = 2131165296;
        public static int b = 2131165335;
        public static int c = 2131165336;
        public static int d = 2131165334;
        public static int e = 2131165342;
        public static int f = 2131165340;
        public static int g = 2131165339;
        public static int h = 2131165338;
        public static int i = 2131165337;
        public static int j = 2131165341;
        public static int k = 2131165343;
        public static int l = 2131165344;
        public static int m = 2131165345;
        public static int n = 2131165346;
        public static int o = 2131165347;
        public static int p = 2131165348;
        public static int q = 2131165292;
        public static int r = 2131165295;
        public static int s = 2131165294;
        public static int t = 2131165293;
        public static int u = 2131165349;
        public static int v = 2131165350;
        public static int w = 2131165279;
        public static int x = 2131165278;
        public static int y = 2131165283;
        public static int z = 2131165282;
        public static int A = 2131165201;
        public static int B = 2131165280;
        public static int C = 2131165273;
        public static int D = 2131165286;
        public static int E = 2131165274;
        public static int F = 2131165289;
        public static int G = 2131165287;
        public static int H = 2131165297;
        public static int I = 2131165298;
        public static int J = 2131165299;
        public static int K = 2131165300;
        public static int L = 2131165301;
        public static int M = 2131165303;
        public static int N = 2131165302;
        public static int O = 2131165305;
        public static int P = 2131165309;
        public static int Q = 2131165310;
        public static int R = 2131165311;
        public static int S = 2131165312;
        public static int T = 2131165306;
        public static int U = 2131165307;
        public static int V = 2131165308;
        public static int W = 2131165313;
        public static int X = 2131165314;
        public static int Y = 2131165319;
        public static int Z = 2131165320;
        public static int aa = 2131165321;
        public static int ab = 2131165304;
        public static int ac = 2131165315;
        public static int ad = 2131165318;
        public static int ae = 2131165317;
        public static int af = 2131165316;
        public static int ag = 2131165322;
        public static int ah = 2131165199;
        public static int ai = 2131165354;
        public static int aj = 2131165355;
        public static int ak = 2131165275;
        public static int al = 2131165290;
        public static int am = 2131165288;
        public static int an = 2131165284;
        public static int ao = 2131165291;
        public static int ap = 2131165327;
        public static int aq = 2131165328;
        public static int ar = 2131165333;
        public static int as = 2131165330;
        public static int at = 2131165332;
        public static int au = 2131165325;
        public static int av = 2131165323;
        public static int aw = 2131165329;
        public static int ax = 2131165324;
        public static int ay = 2131165326;
        public static int az = 2131165202;
        public static int aA = 2131165203;
        public static int aB = 2131165351;
        public static int aC = 2131165277;
        public static int aD = 2131165353;
        public static int aE = 2131165352;
        public static int aF = 2131165285;
        public static int aG = 2131165276;
        public static int aH = 2131165200;
        public static int aI = 2131165356;
        public static int aJ = 2131165357;
        public static int aK = 2131165369;
        public static int aL = 2131165370;
        public static int aM = 2131165371;
        public static int aN = 2131165366;
        public static int aO = 2131165359;
        public static int aP = 2131165363;
        public static int aQ = 2131165361;
        public static int aR = 2131165362;
        public static int aS = 2131165364;
        public static int aT = 2131165365;
        public static int aU = 2131165376;
        public static int aV = 2131165367;
        public static int aW = 2131165374;
        public static int aX = 2131165372;
        public static int aY = 2131165375;
        public static int aZ = 2131165373;
        public static int ba = 2131165368;
        public static int bb = 2131165358;
        public static int bc = 2131165360;
    }

    /**
     * Dimension resource ids. The letter entries are literals, and the four footer padding entries
     * are read from R.dimen when Dimen is initialized.
     */
    public static final class Dimen
    {
        public static int a = 2131427331;
        public static int b = 2131427328;
        public static int c = 2131427330;
        public static int d = 2131427334;
        public static int e = 2131427332;
        public static int f = 2131427329;

        /**
         * These four are ids, not sizes. A caller must resolve each one, for example with
         * Resources.getDimensionPixelSize, before using it as padding, and each side has its own
         * entry so sides can differ.
         */
        public static int footerItemPaddingBottom = com.welvelia.android.theme.R.dimen.footerItemPaddingBottom;
        public static int footerItemPaddingLeft = com.welvelia.android.theme.R.dimen.footerItemPaddingLeft;
        public static int footerItemPaddingRight = com.welvelia.android.theme.R.dimen.footerItemPaddingRight;
        public static int footerItemPaddingTop = com.welvelia.android.theme.R.dimen.footerItemPaddingTop;
    }

    /**
     * Drawable resource ids. Letter fields are literals, and named fields come from R.drawable at
     * class initialization.
     */
    public static final class Drawable
    {
        public static int a = 2130837678;
        public static int b = 2130837680;
        public static int c = 0;
        public static int d = 2130837722;
        public static int e = 2130837723;
        public static int f = 2130837724;
        public static int g = 2130837725;
        public static int h = 2130837726;
        public static int i = 2130837727;
        public static int j = 2130837728;
        public static int k = 2130837730;
        public static int l = 2130837731;
        public static int m = 2130837732;
        public static int n = 2130837734;
        public static int o = 2130837735;
        public static int p = 2130837736;
        public static int q = 2130837737;
        public static int r = 2130837676;

        /**
         * The field names differ from the resource names here: firstItemBackground and
         * itemBackground map to the theme_-prefixed resources, so when tracing a drawable, search
         * for the resource name, not the field name.
         */
        public static int firstItemBackground = com.welvelia.android.theme.R.drawable.theme_first_item_background;
        public static int itemBackground = com.welvelia.android.theme.R.drawable.theme_item_background;
        public static int quit_button_background = com.welvelia.android.theme.R.drawable.quit_button_background;
        public static int quit_button_background_with_title = com.welvelia.android.theme.R.drawable.quit_button_background_with_title;
        /**
         * The step_ drawables come in _done and _pending pairs for five step names, next to single
         * step_check, step_error and step_success entries. Keep both halves of a pair when adding
         * or renaming a step.
         */
        public static int step_alert_done = com.welvelia.android.theme.R.drawable.step_alert_done;
        public static int step_alert_pending = com.welvelia.android.theme.R.drawable.step_alert_pending;
        public static int step_check = com.welvelia.android.theme.R.drawable.step_check;
        public static int step_compatibility_done = com.welvelia.android.theme.R.drawable.step_compatibility_done;
        public static int step_compatibility_pending = com.welvelia.android.theme.R.drawable.step_compatibility_pending;
        public static int step_error = com.welvelia.android.theme.R.drawable.step_error;
        public static int step_network_done = com.welvelia.android.theme.R.drawable.step_network_done;
        public static int step_network_pending = com.welvelia.android.theme.R.drawable.step_network_pending;
        public static int step_success = com.welvelia.android.theme.R.drawable.step_success;
        public static int step_time_settings_done = com.welvelia.android.theme.R.drawable.step_time_settings_done;
        public static int step_time_settings_pending = com.welvelia.android.theme.R.drawable.step_time_settings_pending;
        public static int step_wifi_done = com.welvelia.android.theme.R.drawable.step_wifi_done;
        public static int step_wifi_pending = com.welvelia.android.theme.R.drawable.step_wifi_pending;
    }

    /**
     * View ids. The letter fields are literals, and each named field copies the R.id entry of the
     * same name.
     */
    public static final class Id
    {
        public static int a = 2131296281;
        public static int b = 2131296326;
        public static int c = 2131296327;
        public static int d = 2131296328;
        public static int e = 2131296329;
        public static int f = 2131296330;
        public static int g = 2131296331;
        public static int h = 2131296332;
        public static int i = 2131296308;
        public static int j = 2131296309;
        public static int k = 2131296310;
        public static int l = 2131296307;

        /**
         * Every named id keeps the exact R.id name, so a field here can be traced straight to the
         * view declared with that id in a layout.
         */
        public static int appIcon = com.welvelia.android.theme.R.id.appIcon;
        public static int appLabel = com.welvelia.android.theme.R.id.appLabel;
        public static int appListContainer = com.welvelia.android.theme.R.id.appListContainer;
        public static int bezel_layout = com.welvelia.android.theme.R.id.bezel_layout;
        public static int checkboxRowCheckBox = com.welvelia.android.theme.R.id.checkboxRowCheckBox;
        public static int checkboxRowClickTarget = com.welvelia.android.theme.R.id.checkboxRowClickTarget;
        public static int checkboxRowLabel = com.welvelia.android.theme.R.id.checkboxRowLabel;
        public static int footerItemContainer = com.welvelia.android.theme.R.id.footerItemContainer;
        public static int footerVersion = com.welvelia.android.theme.R.id.footerVersion;
        public static int footerVersionStub = com.welvelia.android.theme.R.id.footerVersionStub;
        public static int main_container = com.welvelia.android.theme.R.id.main_container;
        public static int nps_cancel = com.welvelia.android.theme.R.id.nps_cancel;
        public static int nps_comment = com.welvelia.android.theme.R.id.nps_comment;
        public static int nps_label = com.welvelia.android.theme.R.id.nps_label;
        public static int nps_rating = com.welvelia.android.theme.R.id.nps_rating;
        public static int nps_scroll = com.welvelia.android.theme.R.id.nps_scroll;
        public static int nps_sub_label = com.welvelia.android.theme.R.id.nps_sub_label;
        public static int nps_submit = com.welvelia.android.theme.R.id.nps_submit;
        public static int outer_animator = com.welvelia.android.theme.R.id.outer_animator;
        public static int progress_bar = com.welvelia.android.theme.R.id.progress_bar;
        public static int progress_content = com.welvelia.android.theme.R.id.progress_content;
        public static int progress_default_message = com.welvelia.android.theme.R.id.progress_default_message;
        public static int progress_header = com.welvelia.android.theme.R.id.progress_header;
        public static int progress_message = com.welvelia.android.theme.R.id.progress_message;
        public static int progress_negative = com.welvelia.android.theme.R.id.progress_negative;
        public static int progress_positive = com.welvelia.android.theme.R.id.progress_positive;
        public static int progress_steps = com.welvelia.android.theme.R.id.progress_steps;
        public static int progress_subtitle = com.welvelia.android.theme.R.id.progress_subtitle;
        public static int progress_summary = com.welvelia.android.theme.R.id.progress_summary;
        public static int progress_title = com.welvelia.android.theme.R.id.progress_title;
        public static int quit_button = com.welvelia.android.theme.R.id.quit_button;
        public static int quit_message = com.welvelia.android.theme.R.id.quit_message;
        public static int quit_title = com.welvelia.android.theme.R.id.quit_title;
        public static int rowValue = com.welvelia.android.theme.R.id.rowValue;
        public static int rowValueContainer = com.welvelia.android.theme.R.id.rowValueContainer;
        public static int splashImage = com.welvelia.android.theme.R.id.splashImage;
        public static int splashUnderlay = com.welvelia.android.theme.R.id.splashUnderlay;
        public static int step_check = com.welvelia.android.theme.R.id.step_check;
        public static int step_detail = com.welvelia.android.theme.R.id.step_detail;
        public static int step_icon = com.welvelia.android.theme.R.id.step_icon;
        public static int step_progress = com.welvelia.android.theme.R.id.step_progress;
        public static int step_title = com.welvelia.android.theme.R.id.step_title;
    }

    /**
     * Inside ThemeResources this nested class hides java.lang.Integer, so code in the outer class
     * that needs the standard class must write java.lang.Integer in full.
     */
    public static final class Integer
    {
        public static int a = 2131558551;
        public static int b = 2131558539;
        public static int c = 2131558532;
        public static int d = 2131558525;
        public static int e = 2131558562;
        public static int f = 2131558561;
    }

    /**
     * Layout ids. The letter fields are final compile-time constants, so calling code copies their
     * values in at build time, and changing them here has no effect on code already built.
     */
    public static final class Layout
    {
        public static final int a = 2130968576;
        public static final int b = 2130968577;
        public static final int c = 2130968578;
        public static final int d = 2130968579;

        /**
         * Unlike a to d above, these named layout fields are not final, so callers read them at
         * run time and get whatever R.layout held when Layout was initialized. Each of them points
         * at a theme_-prefixed layout resource.
         */
        public static int appList = com.welvelia.android.theme.R.layout.theme_app_list;
        public static int appListItem = com.welvelia.android.theme.R.layout.theme_app_list_item;
        public static int bezel_main = com.welvelia.android.theme.R.layout.theme_bezel_main;
        public static int checkboxRow = com.welvelia.android.theme.R.layout.theme_checkbox_row;
        public static int footer = com.welvelia.android.theme.R.layout.theme_footer;
        public static int footerItem = com.welvelia.android.theme.R.layout.theme_footer_item;
        public static int main = com.welvelia.android.theme.R.layout.theme_main;
        public static int nps_form = com.welvelia.android.theme.R.layout.theme_nps_form;
        public static int progress_screen = com.welvelia.android.theme.R.layout.theme_progress_screen;
        public static int progress_step = com.welvelia.android.theme.R.layout.theme_progress_step;
        public static int quit_panel = com.welvelia.android.theme.R.layout.theme_quit_panel;
        public static int side_menu = com.welvelia.android.theme.R.layout.theme_side_menu;
        public static int simpleRow = com.welvelia.android.theme.R.layout.theme_simple_row;
        public static int valueRow = com.welvelia.android.theme.R.layout.theme_value_row;
        public static int valueRowInfo = com.welvelia.android.theme.R.layout.theme_value_row_info;
        public static int valueRowSpacer = com.welvelia.android.theme.R.layout.theme_value_row_spacer;
    }

    /**
     * Menu resource ids. All entries are letter-named literals, none of them final, with no
     * R-backed field.
     */
    public static final class Menu
    {
        public static int a = 2130903057;
        public static int b = 2130903058;
        public static int c = 2130903059;
        public static int d = 2130903060;
        public static int e = 2130903062;
        public static int f = 2130903063;
        public static int g = 2130903064;
        public static int h = 2130903065;
        public static int i = 2130903066;
        public static int j = 2130903067;
        public static int k = 2130903068;
        public static int l = 2130903069;
        public static int m = 2130903070;
        public static int n = 2130903071;
        public static int o = 2130903072;
        public static int p = 2130903073;
        public static int q = 2130903074;
        public static int r = 2130903076;
        public static int s = 2130903077;
        public static int t = 2130903078;
        public static int u = 2130903112;
        public static int v = 2130903111;
        public static int w = 2130903113;
        public static int x = 2130903079;
        public static int y = 2130903080;
        public static int z = 2130903081;
        public static int A = 2130903082;
        public static int B = 2130903083;
        public static int C = 2130903084;
        public static int D = 2130903085;
        public static int E = 2130903086;
        public static int F = 2130903087;
        public static int G = 2130903088;
        public static int H = 2130903089;
        public static int I = 2130903090;
        public static int J = 2130903091;
        public static int K = 2130903092;
        public static int L = 2130903093;
        public static int M = 2130903094;
        public static int N = 2130903096;
        public static int O = 2130903097;
        public static int P = 2130903107;
        public static int Q = 2130903098;
        public static int R = 2130903099;
        public static int S = 2130903100;
        public static int T = 2130903101;
        public static int U = 2130903102;
        public static int V = 2130903103;
        public static int W = 2130903104;
        public static int X = 2130903105;
        public static int Y = 2130903106;
        public static int Z = 2130903108;
        public static int aa = 2130903109;
        public static int ab = 2130903110;
    }

    /**
     * Inside ThemeResources this nested class hides java.lang.String. Any code added to the outer
     * class that needs text strings must write java.lang.String in full, or it will get this id
     * holder instead.
     */
    public static final class String
    {
        /**
         * Each letter field holds a string resource id, not text. Resolving it through Resources
         * yields the text for the current locale.
         */
        public static int a = 2131230937;
        public static int b = 2131230938;
        public static int c = 2131230941;
        public static int d = 2131230942;
        public static int e = 2131230951;
        public static int f = 2131230947;
        public static int g = 2131230954;
        public static int h = 2131230971;
        public static int i = 2131230971;
        public static int j = 2131230974;
        public static int k = 2131230976;
        public static int l = 2131230977;
        public static int m = 2131230975;
        public static int n = 2131230978;
        public static int o = 2131230979;
        public static int p = 2131230980;
        public static int q = 2131230969;
        public static int r = 2131230970;
        public static int s = 2131230955;
        public static int t = 2131230956;
        public static int u = 2131230957;
        public static int v = 2131230960;
        public static int w = 2131230961;
        public static int x = 2131230988;
        public static int y = 2131230962;
        public static int z = 2131230964;
        public static int A = 2131230963;
        public static int B = 2131230968;
        public static int C = 2131230967;
        public static int D = 2131230966;
        public static int E = 2131230965;
        public static int F = 2131230981;
        public static int G = 2131230986;
        public static int H = 2131230987;
        public static int I = 2131230989;
        public static int J = 2131230992;
        public static int K = 2131231004;
        public static int L = 2131231003;
        public static int M = 2131230998;
        public static int N = 2131230999;
        public static int O = 2131231001;
        public static int P = 2131231005;
        public static int Q = 2131231013;
        public static int R = 2131231014;
        public static int S = 2131231012;
        public static int T = 2131230943;
        public static int U = 2131230944;
        public static int V = 2131231023;
        public static int W = 2131231020;
        public static int X = 2131231021;
        public static int Y = 2131231022;
        public static int Z = 2131231019;
        public static int aa = 2131231017;
        public static int ab = 2131231018;
        public static int ac = 2131231016;

        /**
         * Named entries copy R.string at class initialization. The field names match the resource
         * names except nps_title, which reads R.string.nps_page_title.
         */
        public static int nps_label = com.welvelia.android.theme.R.string.nps_label;
        public static int nps_sent = com.welvelia.android.theme.R.string.nps_sent;
        public static int nps_sub_label = com.welvelia.android.theme.R.string.nps_sub_label;
        public static int nps_title = com.welvelia.android.theme.R.string.nps_page_title;
        public static int progress_default_summary = com.welvelia.android.theme.R.string.progress_default_summary;
        public static int progress_title = com.welvelia.android.theme.R.string.progress_title;
        public static int step_alert = com.welvelia.android.theme.R.string.step_alert;
        public static int step_alert_detail = com.welvelia.android.theme.R.string.step_alert_detail;
        public static int step_compatibility = com.welvelia.android.theme.R.string.step_compatibility;
        public static int step_network = com.welvelia.android.theme.R.string.step_network;
        public static int step_time_settings = com.welvelia.android.theme.R.string.step_time_settings;
        public static int step_wifi = com.welvelia.android.theme.R.string.step_wifi;
        public static int versionLabel = com.welvelia.android.theme.R.string.versionLabel;
    }

    /**
     * Style resource ids, mixing a non-final literal, a final literal and two fields copied from
     * R.style.
     */
    public static final class Style
    {
        public static int a = 2131492864;
        /**
         * Unlike a above, b is a final compile-time constant. Its value is copied into each caller
         * when that caller is compiled, so editing it here only affects code that is rebuilt.
         * Reading b does not initialize Style either.
         */
        public static final int b = 2131492865;

        /**
         * The two step title styles form an active and inactive pair. A caller choosing between
         * them must hold both ids, since neither is derived from the other.
         */
        public static int step_title_active = com.welvelia.android.theme.R.style.step_title_active;
        public static int step_title_inactive = com.welvelia.android.theme.R.style.step_title_inactive;
    }

    /**
     * Styleable attribute arrays, as passed to obtainStyledAttributes. Final fixes only each
     * reference: the array contents stay writable.
     */
    public static final class Styleable
    {
        /**
         * The assignment copies the reference, not the array, so groupA and
         * StyleableIds.Styleables.attrIdsGroupA are the same object. Writing an element through
         * either name changes what both see, despite the final modifier.
         */
        public static final int[] groupA
                = StyleableIds.Styleables.attrIdsGroupA;

        public static final int[] groupB
                = StyleableIds.Styleables.attrIdsGroupB;

        public static final int[] groupC
                = StyleableIds.Styleables.attrIdsGroupC;

        public static final int[] groupD
                = StyleableIds.Styleables.attrIdsGroupD;

        public static final int[] groupE
                = StyleableIds.Styleables.attrIdsGroupE;

        public static final int[] groupF
                = StyleableIds.Styleables.attrIdsGroupF;

        public static final int[] groupG
                = StyleableIds.Styleables.attrIdsGroupG;

        public static final int[] groupH
                = StyleableIds.Styleables.attrIdsGroupH;

        public static final int[] groupI
                = StyleableIds.Styleables.attrIdsGroupI;

        public static final int[] groupK
                = StyleableIds.Styleables.attrIdsGroupK;

        public static final int[] groupL
                = StyleableIds.Styleables.attrIdsGroupL;

        public static final int[] groupR
                = StyleableIds.Styleables.attrIdsGroupR;

        public static final int[] groupS
                = StyleableIds.Styleables.attrIdsGroupS;

        public static final int[] groupM
                = StyleableIds.Styleables.attrIdsGroupM;

        public static final int[] groupN
                = StyleableIds.Styleables.attrIdsGroupN;

        public static final int[] groupO
                = StyleableIds.Styleables.attrIdsGroupO;

        public static final int[] groupP
                = StyleableIds.Styleables.attrIdsGroupP;

        public static final int[] groupQ
                = StyleableIds.Styleables.attrIdsGroupQ;

        /**
         * Arrays are never compile-time constants, so even these final fields are set during
         * initialization of Styleable. Touching any one of them runs every initializer in this
         * class, which also loads StyleableIds.Styleables for the group fields above.
         */
        public static final int[] SFRDialogTitle = com.welvelia.android.theme.R.styleable.SFRDialogTitle;

        public static final int[] SFRSwitch = com.welvelia.android.theme.R.styleable.SFRSwitch;

        public static final int[] themeFont = com.welvelia.android.theme.R.styleable.themeFont;
    }

}
