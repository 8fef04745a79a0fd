/*
 * Maps color resource names to integer IDs held in public static int fields. Most names form
 * families that share a root, with _primary, _primary_dark and sometimes _primary_light, or _dark
 * and _light variants. The private constructor leaves the class with no instances. The fields are
 * not final, so each use reads its value at run time, and none can serve as a switch case label.
 */
package com.norvefen.zxzs;

public final class R$color {
    private R$color() {
    }

    /**
     * Fields are listed in ASCII order of their names, and the IDs rise in that order. Every ID
     * here is different, and none falls in the ranges used by the anim, array, attr or dimen
     * classes.
     */
    public static int amber_primary = 2131099675;
    public static int amber_primary_dark = 2131099676;
    public static int app_blue = 2131099679;
    public static int app_blue_dark = 2131099680;
    public static int app_green = 2131099681;
    public static int app_green_dark = 2131099682;
    public static int app_green_light = 2131099683;
    public static int app_red = 2131099684;
    public static int app_yellow = 2131099685;
    public static int app_yellow_20 = 2131099686;
    public static int app_yellow_dark = 2131099687;
    public static int background_color = 2131099688;
    public static int black = 2131099693;
    public static int blue = 2131099694;
    public static int blue_dark = 2131099695;
    public static int blue_grey_primary = 2131099696;
    public static int blue_grey_primary_dark = 2131099697;
    public static int blue_grey_primary_light = 2131099698;
    public static int blue_light = 2131099699;
    public static int blue_primary = 2131099700;
    public static int blue_primary_dark = 2131099701;
    public static int brown_primary = 2131099708;
    public static int brown_primary_dark = 2131099709;
    public static int brown_primary_light = 2131099710;
    /**
     * colorPrimaryDark (2131099721) comes before colorPrimary_light (2131099722), because 'D' (68)
     * sorts before '_' (95) in ASCII. A light variant therefore does not always sit next to its
     * base name.
     */
    public static int colorAccent = 2131099719;
    public static int colorPrimary = 2131099720;
    public static int colorPrimaryDark = 2131099721;
    public static int colorPrimary_light = 2131099722;
    public static int color_ripple = 2131099723;
    public static int cyan_primary = 2131099735;
    public static int cyan_primary_dark = 2131099736;
    public static int cyan_primary_light = 2131099737;
    public static int deep_orange_primary = 2131099738;
    public static int deep_orange_primary_dark = 2131099739;
    public static int deep_orange_primary_light = 2131099740;
    public static int deep_purple_primary = 2131099741;
    public static int deep_purple_primary_dark = 2131099742;
    public static int deep_purple_primary_light = 2131099743;
    public static int google_assistant_background = 2131099790;
    public static int google_blue = 2131099791;
    public static int google_green = 2131099792;
    public static int google_red = 2131099793;
    public static int google_red_light = 2131099794;
    public static int google_yellow = 2131099795;
    public static int google_yellow_light = 2131099796;
    public static int gray = 2131099797;
    public static int gray_deep = 2131099798;
    public static int gray_light = 2131099799;
    public static int gray_very_light = 2131099800;
    public static int green = 2131099801;
    public static int green_dark = 2131099802;
    public static int green_light = 2131099803;
    public static int green_primary = 2131099804;
    public static int green_primary_dark = 2131099805;
    public static int grey_primary = 2131099806;
    public static int grey_primary_dark = 2131099807;
    public static int ic_launcher_background = 2131099810;
    public static int indigo_primary = 2131099811;
    public static int indigo_primary_dark = 2131099812;
    public static int indigo_primary_light = 2131099813;
    /**
     * These suffixes are compared as text, not as numbers. That is why light_blue_200 (2131099814)
     * comes before light_blue_50 (2131099815): '2' sorts before '5'. light_blue_600 and
     * light_blue_900 follow.
     */
    public static int light_blue_200 = 2131099814;
    public static int light_blue_50 = 2131099815;
    public static int light_blue_600 = 2131099816;
    public static int light_blue_900 = 2131099817;
    public static int light_blue_primary = 2131099818;
    public static int light_blue_primary_dark = 2131099819;
    public static int light_green_primary = 2131099820;
    public static int light_green_primary_dark = 2131099821;
    public static int lime_primary = 2131099822;
    public static int lime_primary_dark = 2131099823;
    /**
     * From lime_primary_dark (2131099823) to night (2131100649) the ID jumps by 826. Neighbouring
     * IDs cannot be worked out from one another, so each color must be reached through its own
     * field.
     */
    public static int night = 2131100649;
    public static int orange_primary = 2131100653;
    public static int orange_primary_dark = 2131100654;
    public static int pink_primary = 2131100655;
    public static int pink_primary_dark = 2131100656;
    public static int pink_primary_light = 2131100657;
    public static int purple_primary = 2131100667;
    public static int purple_primary_dark = 2131100668;
    public static int red_primary = 2131100669;
    public static int red_primary_dark = 2131100670;
    /**
     * status_bar_overlay, transparent and white_80 follow the same rising order as the rest. Their
     * IDs are 2131100677, 2131100689 and 2131100691.
     */
    public static int status_bar_overlay = 2131100677;
    public static int teal_primary = 2131100684;
    public static int teal_primary_dark = 2131100685;
    public static int teal_primary_light = 2131100686;
    public static int transparent = 2131100689;
    public static int white = 2131100690;
    public static int white_80 = 2131100691;
    public static int yellow_primary = 2131100692;
    public static int yellow_primary_dark = 2131100693;
}
