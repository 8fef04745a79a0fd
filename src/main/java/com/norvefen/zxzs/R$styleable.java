/*
 * Pairs each custom view's attribute set with the positions of its attributes. Each int array
 * lists the attribute resource IDs a view asks for, usually passed to
 * Context.obtainStyledAttributes. The matching Name_attr fields give each attribute's index into
 * the TypedArray that call returns. Every array here has exactly one index field per entry,
 * numbered from 0 in the array's order, so an array's length equals the count of its index fields.
 * The arrays are public, static, non-final and mutable, so changing an element or reassigning an
 * array changes what every later lookup reads.
 */
package com.norvefen.zxzs;

public final class R$styleable {
    /**
     * An index field is only meaningful with its own array. AppWidgetAttrs_appWidgetRadius is 2,
     * so after obtaining attributes with AppWidgetAttrs the radius is read at position 2, which
     * corresponds to attribute ID 2130968644.
     */
    public static int[] AppWidgetAttrs = {2130968642, 2130968643, 2130968644};
    public static int AppWidgetAttrs_appWidgetInnerRadius = 0;
    public static int AppWidgetAttrs_appWidgetPadding = 1;
    public static int AppWidgetAttrs_appWidgetRadius = 2;
    /**
     * Entries in each array ascend numerically, and the index fields, sorted by name, follow the
     * same order. Here buyCornerLabelBackgroundColor is 0 for 2130968751 and buySubTitleText is 6
     * for 2130968757.
     */
    public static int[] BuyCustomCardView = {2130968751, 2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968757};
    public static int BuyCustomCardView_buyCornerLabelBackgroundColor = 0;
    public static int BuyCustomCardView_buyCornerLabelText = 1;
    public static int BuyCustomCardView_buyIconLeftSrc = 2;
    public static int BuyCustomCardView_buyIconRightSrc = 3;
    public static int BuyCustomCardView_buyIconTintColor = 4;
    public static int BuyCustomCardView_buyMainTitleText = 5;
    public static int BuyCustomCardView_buySubTitleText = 6;
    public static int[] CustomCardView = {2130969300, 2130969307, 2130970018, 2130970149, 2130970150};
    public static int CustomCardView_iconColor = 0;
    public static int CustomCardView_iconSrc = 1;
    public static int CustomCardView_text = 2;
    public static int CustomCardView_toIconColor = 3;
    public static int CustomCardView_toIconSrc = 4;
    public static int[] CustomChipCardView = {2130969014, 2130969015};
    public static int CustomChipCardView_custom_chip_card_iconSrc = 0;
    public static int CustomChipCardView_custom_chip_card_text = 1;
    /**
     * This array holds 20 consecutive IDs, from 2130969681 to 2130969700. ooo_showCross has index
     * 10, which picks 2130969691.
     */
    public static int[] CustomDashedCircleView = {2130969681, 2130969682, 2130969683, 2130969684, 2130969685, 2130969686, 2130969687, 2130969688, 2130969689, 2130969690, 2130969691, 2130969692, 2130969693, 2130969694, 2130969695, 2130969696, 2130969697, 2130969698, 2130969699, 2130969700};
    public static int CustomDashedCircleView_ooo_circleAlpha = 0;
    public static int CustomDashedCircleView_ooo_circleColor = 1;
    public static int CustomDashedCircleView_ooo_circleThickness = 2;
    public static int CustomDashedCircleView_ooo_dashLength = 3;
    public static int CustomDashedCircleView_ooo_gapLength = 4;
    public static int CustomDashedCircleView_ooo_scaleAlpha = 5;
    public static int CustomDashedCircleView_ooo_scaleColor = 6;
    public static int CustomDashedCircleView_ooo_scaleLength = 7;
    public static int CustomDashedCircleView_ooo_scaleSpacing = 8;
    public static int CustomDashedCircleView_ooo_scaleThickness = 9;
    public static int CustomDashedCircleView_ooo_showCross = 10;
    public static int CustomDashedCircleView_ooo_showScales = 11;
    public static int CustomDashedCircleView_ooo_showSmallCircle = 12;
    public static int CustomDashedCircleView_ooo_smallCircleAlpha = 13;
    public static int CustomDashedCircleView_ooo_smallCircleColor = 14;
    public static int CustomDashedCircleView_ooo_smallCircleHeight = 15;
    public static int CustomDashedCircleView_ooo_smallCircleThickness = 16;
    public static int CustomDashedCircleView_ooo_smallCircleWidth = 17;
    public static int CustomDashedCircleView_ooo_smallDashLength = 18;
    public static int CustomDashedCircleView_ooo_smallGapLength = 19;
    public static int[] CustomLineView = {2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381};
    public static int CustomLineView_jg_alpha = 0;
    public static int CustomLineView_jg_dashLength = 1;
    public static int CustomLineView_jg_gapLength = 2;
    public static int CustomLineView_jg_lineColor = 3;
    public static int CustomLineView_jg_lineLength = 4;
    public static int CustomLineView_jg_lineThickness = 5;
    /**
     * The two ruler views declare separate attributes. CustomRulerView_textSize is index 4
     * (2130970097), while CustomRulerWithCrossView_custom_textSize is index 5 (2130969024). An
     * index from one array must therefore not be used with a TypedArray obtained for the other.
     */
    public static int[] CustomRulerView = {2130969343, 2130969812, 2130969814, 2130970078, 2130970097};
    public static int CustomRulerView_isReversed = 0;
    public static int CustomRulerView_scaleColor = 1;
    public static int CustomRulerView_scaleWidth = 2;
    public static int CustomRulerView_textColor = 3;
    public static int CustomRulerView_textSize = 4;
    /**
     * IDs can interleave across arrays without being shared. This array holds 2130969016 and
     * 2130969019, while HomePageFirstOneItemView takes 2130969017 and 2130969018 in between; no ID
     * appears in two arrays here.
     */
    public static int[] CustomRulerWithCrossView = {2130969016, 2130969019, 2130969020, 2130969021, 2130969023, 2130969024};
    public static int CustomRulerWithCrossView_custom_crossSize = 0;
    public static int CustomRulerWithCrossView_custom_isReversed = 1;
    public static int CustomRulerWithCrossView_custom_scaleColor = 2;
    public static int CustomRulerWithCrossView_custom_scaleWidth = 3;
    public static int CustomRulerWithCrossView_custom_textColor = 4;
    public static int CustomRulerWithCrossView_custom_textSize = 5;
    /**
     * The first entry of ExpandableLayout is read through ExpandableLayout_android_orientation at
     * index 0. el_duration, el_expanded and el_parallax take indices 1 to 3.
     */
    public static int[] ExpandableLayout = {2130968635, 2130969093, 2130969094, 2130969095};
    public static int ExpandableLayout_android_orientation = 0;
    public static int ExpandableLayout_el_duration = 1;
    public static int ExpandableLayout_el_expanded = 2;
    public static int ExpandableLayout_el_parallax = 3;
    /**
     * A one-element array: circleInterval is index 0, and the resulting TypedArray holds only that
     * attribute.
     */
    public static int[] ExpandingCircleView = {2130968819};
    public static int ExpandingCircleView_circleInterval = 0;
    /**
     * The horizontal and vertical flow views have independent sets: 11 attributes at indices 0 to
     * 10 here, and 15 at 0 to 14 below. Their h_ and v_ indices are not interchangeable even where
     * the names match; for example, h_max_step is 3 while v_max_step is 5.
     */
    public static int[] FlowViewHorizontal = {2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265};
    public static int FlowViewHorizontal_h_bg_color = 0;
    public static int FlowViewHorizontal_h_bg_radius = 1;
    public static int FlowViewHorizontal_h_bg_width = 2;
    public static int FlowViewHorizontal_h_max_step = 3;
    public static int FlowViewHorizontal_h_pro_color = 4;
    public static int FlowViewHorizontal_h_pro_radius = 5;
    public static int FlowViewHorizontal_h_pro_step = 6;
    public static int FlowViewHorizontal_h_pro_width = 7;
    public static int FlowViewHorizontal_h_text_padding = 8;
    public static int FlowViewHorizontal_h_textsize = 9;
    public static int FlowViewHorizontal_h_time_padding = 10;
    public static int[] FlowViewVertical = {2130970205, 2130970206, 2130970207, 2130970208, 2130970209, 2130970210, 2130970211, 2130970212, 2130970213, 2130970214, 2130970215, 2130970216, 2130970217, 2130970218, 2130970219};
    public static int FlowViewVertical_v_bgPositionX = 0;
    public static int FlowViewVertical_v_bg_color = 1;
    public static int FlowViewVertical_v_bg_radius = 2;
    public static int FlowViewVertical_v_bg_width = 3;
    public static int FlowViewVertical_v_interval = 4;
    public static int FlowViewVertical_v_max_step = 5;
    public static int FlowViewVertical_v_pro_color = 6;
    public static int FlowViewVertical_v_pro_radius = 7;
    public static int FlowViewVertical_v_pro_step = 8;
    public static int FlowViewVertical_v_pro_width = 9;
    public static int FlowViewVertical_v_textMoveTop = 10;
    public static int FlowViewVertical_v_textPaddingLeft = 11;
    public static int FlowViewVertical_v_textsize = 12;
    public static int FlowViewVertical_v_timeMoveTop = 13;
    public static int FlowViewVertical_v_timePaddingRight = 14;
    public static int[] HomePageCardItemView = {2130969287, 2130969288, 2130969289};
    public static int HomePageCardItemView_homePageCardItem_iconSrc = 0;
    public static int HomePageCardItemView_homePageCardItem_subTitle = 1;
    public static int HomePageCardItemView_homePageCardItem_title = 2;
    public static int[] HomePageFirstOneItemView = {2130969017, 2130969018, 2130969022};
    public static int HomePageFirstOneItemView_custom_iconSrc = 0;
    public static int HomePageFirstOneItemView_custom_iconTintColor = 1;
    public static int HomePageFirstOneItemView_custom_text = 2;
    /**
     * MultiWaveHeader spans 2130969646 to 2130969657, and mwhWaves, the last of its 12 attributes,
     * is index 11.
     */
    public static int[] MultiWaveHeader = {2130969646, 2130969647, 2130969648, 2130969649, 2130969650, 2130969651, 2130969652, 2130969653, 2130969654, 2130969655, 2130969656, 2130969657};
    public static int MultiWaveHeader_mwhCloseColor = 0;
    public static int MultiWaveHeader_mwhColorAlpha = 1;
    public static int MultiWaveHeader_mwhCornerRadius = 2;
    public static int MultiWaveHeader_mwhEnableFullScreen = 3;
    public static int MultiWaveHeader_mwhGradientAngle = 4;
    public static int MultiWaveHeader_mwhIsRunning = 5;
    public static int MultiWaveHeader_mwhProgress = 6;
    public static int MultiWaveHeader_mwhShape = 7;
    public static int MultiWaveHeader_mwhStartColor = 8;
    public static int MultiWaveHeader_mwhVelocity = 9;
    public static int MultiWaveHeader_mwhWaveHeight = 10;
    public static int MultiWaveHeader_mwhWaves = 11;
    /**
     * progress_current is 0 and progress_max is 1, so a view reading both takes the first two
     * TypedArray slots, attribute IDs 2130969771 and 2130969772.
     */
    public static int[] NumberProgressBar = {2130969771, 2130969772, 2130969773, 2130969774, 2130969775, 2130969776, 2130969777, 2130969778, 2130969779, 2130969780};
    public static int NumberProgressBar_progress_current = 0;
    public static int NumberProgressBar_progress_max = 1;
    public static int NumberProgressBar_progress_reached_bar_height = 2;
    public static int NumberProgressBar_progress_reached_color = 3;
    public static int NumberProgressBar_progress_text_color = 4;
    public static int NumberProgressBar_progress_text_offset = 5;
    public static int NumberProgressBar_progress_text_size = 6;
    public static int NumberProgressBar_progress_text_visibility = 7;
    public static int NumberProgressBar_progress_unreached_bar_height = 8;
    public static int NumberProgressBar_progress_unreached_color = 9;
    public static int[] RockerView = {2130968647, 2130969805, 2130969806};
    public static int RockerView_areaBackground = 0;
    public static int RockerView_rockerBackground = 1;
    public static int RockerView_rockerRadius = 2;
    /**
     * ShimmerFrameLayout has the most attributes: 21 consecutive IDs from 2130969864 to
     * 2130969884. Its valid indices are 0 to 20, ending with shimmer_width_ratio.
     */
    public static int[] ShimmerFrameLayout = {2130969864, 2130969865, 2130969866, 2130969867, 2130969868, 2130969869, 2130969870, 2130969871, 2130969872, 2130969873, 2130969874, 2130969875, 2130969876, 2130969877, 2130969878, 2130969879, 2130969880, 2130969881, 2130969882, 2130969883, 2130969884};
    public static int ShimmerFrameLayout_shimmer_auto_start = 0;
    public static int ShimmerFrameLayout_shimmer_base_alpha = 1;
    public static int ShimmerFrameLayout_shimmer_base_color = 2;
    public static int ShimmerFrameLayout_shimmer_clip_to_children = 3;
    public static int ShimmerFrameLayout_shimmer_colored = 4;
    public static int ShimmerFrameLayout_shimmer_direction = 5;
    public static int ShimmerFrameLayout_shimmer_dropoff = 6;
    public static int ShimmerFrameLayout_shimmer_duration = 7;
    public static int ShimmerFrameLayout_shimmer_fixed_height = 8;
    public static int ShimmerFrameLayout_shimmer_fixed_width = 9;
    public static int ShimmerFrameLayout_shimmer_height_ratio = 10;
    public static int ShimmerFrameLayout_shimmer_highlight_alpha = 11;
    public static int ShimmerFrameLayout_shimmer_highlight_color = 12;
    public static int ShimmerFrameLayout_shimmer_intensity = 13;
    public static int ShimmerFrameLayout_shimmer_repeat_count = 14;
    public static int ShimmerFrameLayout_shimmer_repeat_delay = 15;
    public static int ShimmerFrameLayout_shimmer_repeat_mode = 16;
    public static int ShimmerFrameLayout_shimmer_shape = 17;
    public static int ShimmerFrameLayout_shimmer_start_delay = 18;
    public static int ShimmerFrameLayout_shimmer_tilt = 19;
    public static int ShimmerFrameLayout_shimmer_width_ratio = 20;
    /**
     * Themes holds a single attribute, numberProgressBarStyle, at index 0, and is separate from
     * the NumberProgressBar set above.
     */
    public static int[] Themes = {2130969671};
    public static int Themes_numberProgressBarStyle = 0;

    /**
     * The private constructor means the class is never instantiated and exists only for its static
     * arrays and indices.
     */
    private R$styleable() {
    }
}
