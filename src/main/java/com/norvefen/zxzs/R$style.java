/*
 * Lists the integer IDs of the app's style and theme resources, which Android calls such as
 * setTheme accept. Like the other resource tables it holds data only, in public, static, non-final
 * fields.
 */
package com.norvefen.zxzs;

public final class R$style {
    public static int AppTheme = 2132017163;
    public static int AppTheme_AppBarOverlay = 2132017164;
    public static int AppTheme_AppWidgetContainer = 2132017165;
    public static int AppTheme_AppWidgetContainerParent = 2132017166;
    /**
     * Fields here are ordered by name, not by value: AppTheme_Night is 2132017174 yet appears
     * before AppTheme_NoActionBar at 2132017167, so no code should assume that neighbouring fields
     * hold neighbouring IDs.
     */
    public static int AppTheme_Night = 2132017174;
    public static int AppTheme_NoActionBar = 2132017167;
    public static int AppTheme_NoActionBar_Fullscreen = 2132017168;
    public static int AppTheme_NoActionBar_M3 = 2132017170;
    public static int AppTheme_NoActionBar_TransparentStatus = 2132017169;
    public static int AppTheme_NoNight = 2132017171;
    public static int AppTheme_NoTitle = 2132017172;
    public static int AppTheme_PopupOverlay = 2132017173;
    public static int Base_AppTheme = 2132017180;
    public static int BottomDialog_Night = 2132017456;
    public static int BottomSheetDialog = 2132017457;
    public static int DialogFullscreen = 2132017463;
    public static int DialogFullscreenWithTitle = 2132017464;
    public static int MdzzTheme = 2132017485;
    public static int ShortcutTranslucentTheme = 2132017646;
    public static int StyleTitleText = 2132017647;
    public static int SwitchButtonStyle = 2132017648;
    public static int Text_Subtitle = 2132017649;
    /**
     * The fourteen TopTheme fields happen to run consecutively from 2132018030 to 2132018043.
     * Selecting a variant should still go through its named field rather than arithmetic on the
     * base ID.
     */
    public static int TopTheme = 2132018030;
    public static int TopTheme_Night = 2132018031;
    public static int TopTheme_blue = 2132018032;
    public static int TopTheme_brown = 2132018033;
    public static int TopTheme_cyan = 2132018034;
    public static int TopTheme_green = 2132018035;
    public static int TopTheme_grey = 2132018036;
    public static int TopTheme_indigo = 2132018037;
    public static int TopTheme_orange = 2132018038;
    public static int TopTheme_pink = 2132018039;
    public static int TopTheme_purple = 2132018040;
    public static int TopTheme_red = 2132018041;
    public static int TopTheme_teal = 2132018042;
    public static int TopTheme_yellow = 2132018043;
    public static int Widget_Zxzs_AppWidget_Container = 2132018457;
    public static int Widget_Zxzs_AppWidget_InnerView = 2132018458;
    public static int bottomSheetStyleWrapper = 2132018459;

    private R$style() {
    }
}
