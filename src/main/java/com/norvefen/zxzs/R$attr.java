/*
 * Maps the names of custom view attributes to integer IDs held in public static int fields. The
 * fields fall into prefixed groups such as h_, v_, mwh, ooo_, jg_, shimmer_ and progress_, and
 * each group's IDs sit together in one run. No method reads or writes them here. The private
 * constructor leaves the class with no instances, so every use goes through the class name.
 * Because the fields are not final, they are not compile-time constants: each use reads the field
 * at run time, and none can serve as a switch case label.
 */
package com.norvefen.zxzs;

public final class R$attr {
    private R$attr() {
    }

    /**
     * Fields are listed in ASCII order of their names, and the IDs rise in that same order. For
     * example, scaleColor (2130969812) comes before scale_view_height (2130969815), because 'C'
     * (67) sorts before '_' (95).
     */
    public static int android_orientation = 2130968635;
    /**
     * IDs are not contiguous: android_orientation is 2130968635 and this one is 2130968642, a step
     * of 7. Code must refer to each attribute by its field, never by adding an offset to a
     * neighbour's ID.
     */
    public static int appWidgetInnerRadius = 2130968642;
    public static int appWidgetPadding = 2130968643;
    public static int appWidgetRadius = 2130968644;
    public static int areaBackground = 2130968647;
    /**
     * The five buy* fields run without a gap from 2130968751 to 2130968757.
     */
    public static int buyCornerLabelBackgroundColor = 2130968751;
    public static int buyCornerLabelText = 2130968752;
    public static int buyIconLeftSrc = 2130968753;
    public static int buyIconRightSrc = 2130968754;
    public static int buyIconTintColor = 2130968755;
    public static int buyMainTitleText = 2130968756;
    public static int buySubTitleText = 2130968757;
    public static int catalogToolbarStyle = 2130968777;
    public static int catalogToolbarWithCloseButtonStyle = 2130968778;
    public static int circleInterval = 2130968819;
    /**
     * The eleven custom_ fields run from 2130969014 to 2130969024. custom_iconSrc,
     * custom_isReversed and custom_scaleColor have IDs different from the plain iconSrc
     * (2130969307), isReversed (2130969343) and scaleColor (2130969812), so switching one name for
     * the other selects a different attribute.
     */
    public static int custom_chip_card_iconSrc = 2130969014;
    public static int custom_chip_card_text = 2130969015;
    public static int custom_crossSize = 2130969016;
    public static int custom_iconSrc = 2130969017;
    public static int custom_iconTintColor = 2130969018;
    public static int custom_isReversed = 2130969019;
    public static int custom_scaleColor = 2130969020;
    public static int custom_scaleWidth = 2130969021;
    public static int custom_text = 2130969022;
    public static int custom_textColor = 2130969023;
    public static int custom_textSize = 2130969024;
    public static int el_duration = 2130969093;
    public static int el_expanded = 2130969094;
    public static int el_parallax = 2130969095;
    /**
     * The eleven h_ fields run from 2130969255 to 2130969265. The v_ group repeats several of the
     * same suffixes, such as bg_color and pro_step, but under its own IDs.
     */
    public static int h_bg_color = 2130969255;
    public static int h_bg_radius = 2130969256;
    public static int h_bg_width = 2130969257;
    public static int h_max_step = 2130969258;
    public static int h_pro_color = 2130969259;
    public static int h_pro_radius = 2130969260;
    public static int h_pro_step = 2130969261;
    public static int h_pro_width = 2130969262;
    public static int h_text_padding = 2130969263;
    public static int h_textsize = 2130969264;
    public static int h_time_padding = 2130969265;
    public static int homePageCardItem_iconSrc = 2130969287;
    public static int homePageCardItem_subTitle = 2130969288;
    public static int homePageCardItem_title = 2130969289;
    public static int iconColor = 2130969300;
    public static int iconSrc = 2130969307;
    public static int isReversed = 2130969343;
    public static int jg_alpha = 2130969376;
    public static int jg_dashLength = 2130969377;
    public static int jg_gapLength = 2130969378;
    public static int jg_lineColor = 2130969379;
    public static int jg_lineLength = 2130969380;
    public static int jg_lineThickness = 2130969381;
    /**
     * The twelve mwh fields run without a gap from 2130969646 to 2130969657.
     */
    public static int mwhCloseColor = 2130969646;
    public static int mwhColorAlpha = 2130969647;
    public static int mwhCornerRadius = 2130969648;
    public static int mwhEnableFullScreen = 2130969649;
    public static int mwhGradientAngle = 2130969650;
    public static int mwhIsRunning = 2130969651;
    public static int mwhProgress = 2130969652;
    public static int mwhShape = 2130969653;
    public static int mwhStartColor = 2130969654;
    public static int mwhVelocity = 2130969655;
    public static int mwhWaveHeight = 2130969656;
    public static int mwhWaves = 2130969657;
    public static int numberProgressBarStyle = 2130969671;
    /**
     * The twenty ooo_ fields run from 2130969681 to 2130969700. ooo_dashLength and ooo_gapLength
     * have IDs separate from jg_dashLength and jg_gapLength, even though the suffixes match.
     */
    public static int ooo_circleAlpha = 2130969681;
    public static int ooo_circleColor = 2130969682;
    public static int ooo_circleThickness = 2130969683;
    public static int ooo_dashLength = 2130969684;
    public static int ooo_gapLength = 2130969685;
    public static int ooo_scaleAlpha = 2130969686;
    public static int ooo_scaleColor = 2130969687;
    public static int ooo_scaleLength = 2130969688;
    public static int ooo_scaleSpacing = 2130969689;
    public static int ooo_scaleThickness = 2130969690;
    public static int ooo_showCross = 2130969691;
    public static int ooo_showScales = 2130969692;
    public static int ooo_showSmallCircle = 2130969693;
    public static int ooo_smallCircleAlpha = 2130969694;
    public static int ooo_smallCircleColor = 2130969695;
    public static int ooo_smallCircleHeight = 2130969696;
    public static int ooo_smallCircleThickness = 2130969697;
    public static int ooo_smallCircleWidth = 2130969698;
    public static int ooo_smallDashLength = 2130969699;
    public static int ooo_smallGapLength = 2130969700;
    /**
     * The ten progress_ fields run from 2130969771 to 2130969780.
     */
    public static int progress_current = 2130969771;
    public static int progress_max = 2130969772;
    public static int progress_reached_bar_height = 2130969773;
    public static int progress_reached_color = 2130969774;
    public static int progress_text_color = 2130969775;
    public static int progress_text_offset = 2130969776;
    public static int progress_text_size = 2130969777;
    public static int progress_text_visibility = 2130969778;
    public static int progress_unreached_bar_height = 2130969779;
    public static int progress_unreached_color = 2130969780;
    public static int rockerBackground = 2130969805;
    public static int rockerRadius = 2130969806;
    public static int scaleColor = 2130969812;
    public static int scaleWidth = 2130969814;
    public static int scale_view_height = 2130969815;
    public static int scale_view_margin = 2130969816;
    public static int scale_view_max = 2130969817;
    public static int scale_view_min = 2130969818;
    /**
     * The twenty-one shimmer_ fields run from 2130969864 to 2130969884.
     */
    public static int shimmer_auto_start = 2130969864;
    public static int shimmer_base_alpha = 2130969865;
    public static int shimmer_base_color = 2130969866;
    public static int shimmer_clip_to_children = 2130969867;
    public static int shimmer_colored = 2130969868;
    public static int shimmer_direction = 2130969869;
    public static int shimmer_dropoff = 2130969870;
    public static int shimmer_duration = 2130969871;
    public static int shimmer_fixed_height = 2130969872;
    public static int shimmer_fixed_width = 2130969873;
    public static int shimmer_height_ratio = 2130969874;
    public static int shimmer_highlight_alpha = 2130969875;
    public static int shimmer_highlight_color = 2130969876;
    public static int shimmer_intensity = 2130969877;
    public static int shimmer_repeat_count = 2130969878;
    public static int shimmer_repeat_delay = 2130969879;
    public static int shimmer_repeat_mode = 2130969880;
    public static int shimmer_shape = 2130969881;
    public static int shimmer_start_delay = 2130969882;
    public static int shimmer_tilt = 2130969883;
    public static int shimmer_width_ratio = 2130969884;
    /**
     * text, textColor and textSize are separate from custom_text, custom_textColor and
     * custom_textSize (2130969022 to 2130969024). Which one a view gets depends on the name it
     * reads.
     */
    public static int text = 2130970018;
    public static int textColor = 2130970078;
    public static int textInputSignInStyle = 2130970090;
    public static int textSize = 2130970097;
    public static int toIconColor = 2130970149;
    public static int toIconSrc = 2130970150;
    /**
     * The fifteen v_ fields run without a gap from 2130970205 to 2130970219, the highest IDs in
     * this class.
     */
    public static int v_bgPositionX = 2130970205;
    public static int v_bg_color = 2130970206;
    public static int v_bg_radius = 2130970207;
    public static int v_bg_width = 2130970208;
    public static int v_interval = 2130970209;
    public static int v_max_step = 2130970210;
    public static int v_pro_color = 2130970211;
    public static int v_pro_radius = 2130970212;
    public static int v_pro_step = 2130970213;
    public static int v_pro_width = 2130970214;
    public static int v_textMoveTop = 2130970215;
    public static int v_textPaddingLeft = 2130970216;
    public static int v_textsize = 2130970217;
    public static int v_timeMoveTop = 2130970218;
    public static int v_timePaddingRight = 2130970219;
}
