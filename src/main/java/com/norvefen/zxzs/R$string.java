/*
 * Holds the integer IDs that Android's resource lookup uses to find each string resource of
 * package com.norvefen.zxzs, for example through Context.getString or a setText overload that
 * takes an int. The class only stores numbers and has no behaviour of its own. Every field is
 * public, static and non-final, so callers read the current value at run time instead of a
 * constant copied into their own code. Anything that assigns to a field therefore changes every
 * later lookup that uses it.
 */
package com.norvefen.zxzs;

/**
 * Fields are ordered by name, and the numbers have gaps, so code must look a string up by its
 * field and never derive one ID by adding an offset to another. For example, add_widget is
 * 2131951646 and the next field, app_liat_item_subtitle, is 2131951648, while no field here holds
 * 2131951647.
 */
public final class R$string {
    public static int accessibility_service_description = 2131951643;
    public static int action_sign_in = 2131951644;
    public static int action_sign_in_short = 2131951645;
    public static int add_widget = 2131951646;
    public static int app_liat_item_subtitle = 2131951648;
    public static int app_liat_item_title = 2131951649;
    public static int app_name = 2131951650;
    public static int app_name_old = 2131951651;
    public static int app_widget_description = 2131951652;
    public static int attachment_summary_off = 2131951654;
    public static int attachment_summary_on = 2131951655;
    public static int attachment_title = 2131951656;
    public static int first_fragment_label = 2131951699;
    public static int g_dime = 2131951700;
    public static int g_edit_hint = 2131951701;
    public static int g_enter_text = 2131951702;
    public static int g_title = 2131951703;
    public static int invalid_password = 2131951706;
    public static int invalid_username = 2131951707;
    public static int loc_set_but = 2131951709;
    public static int loc_set_left = 2131951710;
    public static int loc_set_right = 2131951711;
    public static int loc_set_top = 2131951712;
    public static int login_failed = 2131951713;
    public static int lorem_ipsum = 2131951714;
    public static int messages_header = 2131951754;
    public static int navigation_drawer_close = 2131951825;
    public static int navigation_drawer_open = 2131951826;
    public static int next = 2131951827;
    public static int open_llq = 2131951829;
    public static int previous = 2131951836;
    public static int prompt_email = 2131951837;
    public static int prompt_password = 2131951838;
    public static int reply_title = 2131951839;
    public static int rgb_about = 2131951840;
    public static int rgb_buy = 2131951841;
    public static int rgb_ending = 2131951842;
    public static int second_fragment_label = 2131951847;
    public static int signature_title = 2131951850;
    public static int sync_header = 2131951853;
    public static int sync_title = 2131951854;
    public static int tencent_qq_appid = 2131951855;
    /**
     * title_activity__settings, with a double underscore, is 2131951856, while
     * title_activity_settings further down is 2131951882, so the two names select different
     * strings.
     */
    public static int title_activity__settings = 2131951856;
    public static int title_activity_about = 2131951857;
    public static int title_activity_activation = 2131951858;
    public static int title_activity_allten_locset = 2131951859;
    public static int title_activity_allten_setting = 2131951860;
    public static int title_activity_applist = 2131951861;
    /**
     * title_activity_buy_vip (2131951862) and title_activity_buyvip (2131951863) differ only by an
     * underscore but are separate entries, so swapping one name for the other picks a different
     * string.
     */
    public static int title_activity_buy_vip = 2131951862;
    public static int title_activity_buyvip = 2131951863;
    public static int title_activity_forvx = 2131951864;
    public static int title_activity_gg = 2131951865;
    public static int title_activity_git = 2131951866;
    public static int title_activity_gxzx = 2131951867;
    public static int title_activity_gxzxtry = 2131951868;
    public static int title_activity_help = 2131951869;
    public static int title_activity_imgset = 2131951870;
    public static int title_activity_integral = 2131951871;
    public static int title_activity_jgzx = 2131951872;
    public static int title_activity_jihuo = 2131951873;
    public static int title_activity_keep = 2131951874;
    public static int title_activity_login = 2131951875;
    public static int title_activity_netspeed = 2131951876;
    public static int title_activity_ooozx = 2131951877;
    public static int title_activity_passrell = 2131951878;
    public static int title_activity_putong = 2131951879;
    public static int title_activity_registered = 2131951880;
    public static int title_activity_rgbset = 2131951881;
    public static int title_activity_settings = 2131951882;
    public static int title_activity_theme = 2131951883;
    public static int title_activity_unlineqq = 2131951884;
    public static int title_activity_user = 2131951885;
    public static int title_activity_user_modify = 2131951886;
    public static int title_activity_usertxt = 2131951887;
    public static int title_activity_vip = 2131951888;
    public static int title_activity_webshare = 2131951889;
    public static int title_activity_xfccut_set = 2131951890;
    public static int title_activity_zxbtdiy = 2131951891;
    public static int title_activity_zxdiy = 2131951892;
    public static int title_activity_zxjson = 2131951893;
    public static int title_activity_zxsetloc = 2131951894;
    public static int todo = 2131951895;
    public static int utw_rgb_hint = 2131951896;
    public static int utw_rgb_subtitle = 2131951897;
    public static int utw_rgb_title = 2131951898;
    public static int weixin_key = 2131951901;
    public static int welcome = 2131951902;

    /**
     * The private constructor keeps the class from being instantiated, so all access goes through
     * the static fields.
     */
    private R$string() {
    }
}
