/*
 * Runs a crosshair editor screen. Every slider, toggle, switch and color swatch pushes its value
 * into one CrosshairView, which holds the live design and renders it to a bitmap for export. That
 * view is the record of the design: its getters feed configToJson for the snapshot saved in
 * onPause, and currentConfig for history entries and shared files. Designs come in through
 * applyPreset for built-in keys, applyConfig for history results and imported files, and
 * loadSavedState on start. onCreate must run initViews, bindListeners and loadSavedState in that
 * order, because the loaders use the bound fields and rely on the toggle listeners firing.
 */
package com.norvefen.zxzs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputLayout;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.view.View_Xfc_Index;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.norvefen.zxzs.widget.CrosshairView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

import history.DesignHistory;
import app.util.BitmapLoader;
import app.util.NetworkUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several sliders hold a scaled form of the value the view stores. Line width is doubled, alpha
 * and gradient ratio are times 100, ellipse ratio is (r - 1) * 10, and trapezoid ratio is (r -
 * 0.2) * 100. Every path that writes a view value into a slider, or a slider value into the view,
 * must apply the same conversion.
 */
public class Activity_ImgDesign extends AppCompatActivity {

    /**
     * Receives the color chosen in a zone-color dialog. pickColor treats a null callback as a
     * request to edit the main color instead.
     */
    private interface ColorCallback { void onColorPicked(int color); }

    /**
     * Holds every design parameter. Listeners write into it, and saving, sharing, history and
     * export all read back from it through its getters.
     */
    private CrosshairView crosshairView;
    private MaterialCardView colorPickerButton;
    private Slider alphaSlider;
    private TextView alphaValue;
    private MaterialButtonToggleGroup lineStyleToggle;
    private MaterialButtonToggleGroup armShapeToggle;
    private MaterialButtonToggleGroup ringShapeToggle;
    private Slider armLengthSlider, centerGapSlider, extraArmsSlider, globalRotateSlider;
    private TextView armLengthValue, centerGapValue, extraArmsValue, globalRotateValue;
    private Slider lineWidthSlider, mainArmsSlider, arrowWidthSlider, outerRadiusSlider;
    private TextView lineWidthValue, mainArmsValue, arrowWidthValue, outerRadiusValue;
    private Slider dashLengthSlider, dashGapSlider, innerRadiusSlider,  triangleHeightSlider;
    private TextView dashLengthValue, dashGapValue, innerRadiusValue,  triangleHeightValue;
    private MaterialButtonToggleGroup dashTypeToggle;
    private Slider dashLength2Slider, gradientIntervalSlider, gradientRatioSlider, extraArmAngleSlider;
    private TextView dashLength2Value, gradientIntervalValue, gradientRatioValue,extraArmAngleValue;
    private MaterialButtonToggleGroup gradientDirectionToggle;
    private Slider ellipseRatioSlider, cornerRadiusSlider, trapezoidRatioSlider, ringAngleSlider, polygonSidesSlider;
    private TextView ellipseRatioValue, cornerRadiusValue, trapezoidRatioValue, ringAngleValue, polygonSidesValue;
    private Slider tickCountSlider, tickLengthSlider, tickOffsetSlider, tickAngleSlider;
    private TextView tickCountValue, tickLengthValue, tickOffsetValue, tickAngleValue;
    private MaterialSwitch tacticalTicksSwitch;
    private MaterialCardView tacticalTicksRow;
    private LinearLayout tacticalTicksPanel;
    private MaterialButtonToggleGroup tacticalFollowToggle;
    private Slider tacticalSpacingSlider, tacticalLengthSlider;
    private TextView tacticalSpacingValue, tacticalLengthValue;
    private MaterialButtonToggleGroup tacticalTickStyleToggle;
    private MaterialSwitch tacticalLabelsSwitch, tacticalMilDotsSwitch;
    private Slider tacticalLabelSizeSlider, tacticalMilDotSizeSlider;
    private TextView tacticalLabelSizeValue, tacticalMilDotSizeValue;
    private Slider dotRadiusSlider;
    private TextView dotRadiusValue;
    private MaterialButtonToggleGroup centerStyleToggle;
    private MaterialButtonToggleGroup unifyColorsToggle;
    private LinearLayout zoneColorsLayout;
    private LinearLayout mainColorLayout;
    // Color swatch inside the main color picker button
    private MaterialCardView mainColorButton;
    /**
     * Swatches for the five per-zone colors. They sit in zoneColorsLayout, which is shown only
     * while unified colors are off, and each one's background mirrors the color set on the view
     * for its zone.
     */
    private MaterialCardView armsColorButton, outerRingColorButton, innerRingColorButton, ticksColorButton, centerDotColorButton;
    /**
     * Horizontal strip of built-in presets. A tap applies the preset's key through applyPreset.
     */
    private RecyclerView presetGrid;
    private PresetAdapter presetAdapter;
    private MaterialButton applyButton, saveButton, resetButton, favButton, saveHistoryButton, historyButton, shareButton;

    /**
     * The preferences file "preferences_index" is shared with other screens. Besides the design
     * keys it holds the login fields read by requireVip and the favorites string extended by
     * addToFavorites.
     */
    private SharedPreferences prefs;
    /**
     * One editor is created in onCreate and reused for every write. Each batch of puts is followed
     * by apply().
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * The main crosshair color, kept in step with the view's main color and the main swatch. It is
     * also the starting color of every color dialog and the color copied into all zones when zone
     * mode is turned on.
     */
    private int currentColor = Color.parseColor("#ff3366");
    /**
     * Set to true while applyConfig or loadSavedState is pushing a whole design into the widgets,
     * and set back to false when they finish.
     */
    private boolean updating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated widgets pick up its
        // attributes.
        Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_img_design);

        // Must be assigned before initViews, because the preset adapter's click handler created
        // there reads prefs.
        prefs = getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // initViews binds every field and fixes the slider ranges. bindListeners needs those
        // fields, and loadSavedState needs both the fields and the listeners, since its toggle
        // checks reach the view through them.
        initViews();
        bindListeners();
        loadSavedState();
        // Runs after loadSavedState, so a design passed in the launching intent overrides the
        // saved state. Only on a fresh start: a recreated screen keeps the edits saved in onPause.
        if (savedInstanceState == null) importFromIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        importFromIntent(intent);
    }

    @Override
    protected void onPause() {
        // Saves the whole design each time the screen leaves the foreground. loadSavedState
        // restores this snapshot on the next start.
        super.onPause();
        saveParams();
    }

    /**
     * Looks up every widget, wires the toolbar and preset list, sets the slider ranges and fills
     * the value labels. Nothing here touches the view's design values except through the later
     * calls.
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.imgdesign_toolbar);
        setSupportActionBar(toolbar);
        // The Up arrow and the navigation click both simply finish the screen. There is no
        // separate back logic.
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        crosshairView = findViewById(R.id.crosshair_view);
        colorPickerButton = findViewById(R.id.color_picker_btn);
        alphaSlider = findViewById(R.id.alpha_seek);
        alphaValue = findViewById(R.id.alpha_value);
        lineStyleToggle = findViewById(R.id.line_style_toggle);
        armShapeToggle = findViewById(R.id.arm_shape_toggle);
        ringShapeToggle = findViewById(R.id.ring_shape_toggle);
        armLengthSlider = findViewById(R.id.arm_length_seek);
        armLengthValue = findViewById(R.id.arm_length_value);
        centerGapSlider = findViewById(R.id.center_gap_seek);
        centerGapValue = findViewById(R.id.center_gap_value);
        extraArmsSlider = findViewById(R.id.extra_arms_seek);
        extraArmsValue = findViewById(R.id.extra_arms_value);
        globalRotateSlider = findViewById(R.id.global_rotate_seek);
        globalRotateValue = findViewById(R.id.global_rotate_value);
        lineWidthSlider = findViewById(R.id.line_width_seek);
        lineWidthValue = findViewById(R.id.line_width_value);
        mainArmsSlider = findViewById(R.id.main_arms_seek);
        mainArmsValue = findViewById(R.id.main_arms_value);
        arrowWidthSlider = findViewById(R.id.arrow_width_seek);
        arrowWidthValue = findViewById(R.id.arrow_width_value);
        triangleHeightSlider = findViewById(R.id.triangle_height_seek);
        triangleHeightValue = findViewById(R.id.triangle_height_value);
        outerRadiusSlider = findViewById(R.id.outer_radius_seek);
        outerRadiusValue = findViewById(R.id.outer_radius_value);
        innerRadiusSlider = findViewById(R.id.inner_radius_seek);
        innerRadiusValue = findViewById(R.id.inner_radius_value);
        dashLengthSlider = findViewById(R.id.dash_length_seek);
        dashLengthValue = findViewById(R.id.dash_length_value);
        dashGapSlider = findViewById(R.id.dash_gap_seek);
        dashGapValue = findViewById(R.id.dash_gap_value);
        dashTypeToggle = findViewById(R.id.dash_type_toggle);
        dashLength2Slider = findViewById(R.id.dash_length2_seek);
        dashLength2Value = findViewById(R.id.dash_length2_value);
        gradientIntervalSlider = findViewById(R.id.gradient_interval_seek);
        gradientIntervalValue = findViewById(R.id.gradient_interval_value);
        gradientRatioSlider = findViewById(R.id.gradient_ratio_seek);
        gradientRatioValue = findViewById(R.id.gradient_ratio_value);
        gradientDirectionToggle = findViewById(R.id.gradient_direction_toggle);
        extraArmAngleSlider = findViewById(R.id.extra_arm_angle_seek);
        extraArmAngleValue = findViewById(R.id.extra_arm_angle_value);
        ellipseRatioSlider = findViewById(R.id.ellipse_ratio_seek);
        ellipseRatioValue = findViewById(R.id.ellipse_ratio_value);
        cornerRadiusSlider = findViewById(R.id.corner_radius_seek);
        cornerRadiusValue = findViewById(R.id.corner_radius_value);
        trapezoidRatioSlider = findViewById(R.id.trapezoid_ratio_seek);
        trapezoidRatioValue = findViewById(R.id.trapezoid_ratio_value);
        ringAngleSlider = findViewById(R.id.ring_angle_seek);
        ringAngleValue = findViewById(R.id.ring_angle_value);
        polygonSidesSlider = findViewById(R.id.polygon_sides_seek);
        polygonSidesValue = findViewById(R.id.polygon_sides_value);
        tickCountSlider = findViewById(R.id.tick_count_seek);
        tickCountValue = findViewById(R.id.tick_count_value);
        tickLengthSlider = findViewById(R.id.tick_length_seek);
        tickLengthValue = findViewById(R.id.tick_length_value);
        tickOffsetSlider = findViewById(R.id.tick_offset_seek);
        tickOffsetValue = findViewById(R.id.tick_offset_value);
        tickAngleSlider = findViewById(R.id.tick_angle_seek);
        tickAngleValue = findViewById(R.id.tick_angle_value);
        tacticalTicksSwitch = findViewById(R.id.tactical_ticks_enable_switch);
        tacticalTicksRow = findViewById(R.id.tactical_ticks_enable_row);
        tacticalTicksPanel = findViewById(R.id.tactical_ticks_panel);
        tacticalFollowToggle = findViewById(R.id.tactical_follow_toggle);
        tacticalSpacingSlider = findViewById(R.id.tactical_spacing_seek);
        tacticalSpacingValue = findViewById(R.id.tactical_spacing_value);
        tacticalLengthSlider = findViewById(R.id.tactical_length_seek);
        tacticalLengthValue = findViewById(R.id.tactical_length_value);
        tacticalTickStyleToggle = findViewById(R.id.tactical_tick_style_toggle);
        tacticalLabelsSwitch = findViewById(R.id.tactical_labels_switch);
        tacticalMilDotsSwitch = findViewById(R.id.tactical_mildots_switch);
        tacticalLabelSizeSlider = findViewById(R.id.tactical_label_size_seek);
        tacticalLabelSizeValue = findViewById(R.id.tactical_label_size_value);
        tacticalMilDotSizeSlider = findViewById(R.id.tactical_mildot_size_seek);
        tacticalMilDotSizeValue = findViewById(R.id.tactical_mildot_size_value);
        dotRadiusSlider = findViewById(R.id.dot_radius_seek);
        dotRadiusValue = findViewById(R.id.dot_radius_value);
        centerStyleToggle = findViewById(R.id.center_style_toggle);
        unifyColorsToggle = findViewById(R.id.unify_colors_toggle);
        zoneColorsLayout = findViewById(R.id.zone_colors_layout);
        mainColorLayout = findViewById(R.id.main_color_layout);

        // The color swatch is the second child of the button's inner layout
        colorPickerButton = findViewById(R.id.color_picker_btn);
        // The swatch is found by position, not by id. If the layout changes so that child 0 is not
        // a LinearLayout or child 1 is not a card, mainColorButton stays null; every later use
        // checks for null and then skips updating the swatch.
        View buttonContent = colorPickerButton.getChildAt(0);
        if (buttonContent instanceof LinearLayout) {
            View colorSwatch = ((LinearLayout) buttonContent).getChildAt(1);
            if (colorSwatch instanceof MaterialCardView) {
                mainColorButton = (MaterialCardView) colorSwatch;
            }
        }
        armsColorButton = findViewById(R.id.arms_color_btn);
        outerRingColorButton = findViewById(R.id.outer_ring_color_btn);
        innerRingColorButton = findViewById(R.id.inner_ring_color_btn);
        ticksColorButton = findViewById(R.id.ticks_color_btn);
        centerDotColorButton = findViewById(R.id.center_dot_color_btn);

        presetGrid = findViewById(R.id.preset_grid_recycler);
        // Lays the presets out as a single horizontally scrolling row.
        presetGrid.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The click handler applies the preset, which stores its key under
        // imgdesign_current_preset, and then reads that key back to highlight the chosen item.
        presetAdapter = new PresetAdapter(key -> {
            applyPreset(key);
            // applyPreset has already written the key synchronously, so the posted read always
            // sees the tapped preset and never the old one.
            runOnUiThread(() -> {
                String currentPreset = prefs.getString("imgdesign_current_preset", "sniper");
                presetAdapter.setSelectedPreset(currentPreset);
            });
        });
        presetGrid.setAdapter(presetAdapter);

        applyButton = findViewById(R.id.imgdesign_zx_apply);
        saveButton = findViewById(R.id.imgdesign_zx_save);
        resetButton = findViewById(R.id.imgdesign_zx_reset);
        favButton = findViewById(R.id.imgdesign_zx_fav);
        saveHistoryButton = findViewById(R.id.imgdesign_zx_save_history);
        historyButton = findViewById(R.id.imgdesign_zx_history);
        shareButton = findViewById(R.id.imgdesign_zx_share);

        // Ranges must be set before any setValue call. The later loaders push values that would
        // fall outside the slider widgets' default range, such as arm lengths up to 350.
        configureSliderRanges();
        // At this point the labels show the sliders' initial values. loadSavedState overwrites
        // them with the restored design.
        updateValueLabels();

        // Until loadSavedState runs, the swatch shows the field's default color.
        if (mainColorButton != null) {
            mainColorButton.setCardBackgroundColor(currentColor);
        }
    }

    /**
     * Fixes each slider's range and step in code. Where the slider stores a scaled value, the
     * range maps to the real one as follows: line width 0..60 gives 0..30 px in 0.5 steps; ellipse
     * 0..50 gives ratio 1.0..6.0; trapezoid 0..90 gives ratio 0.20..1.10; and gradient ratio
     * 5..100 in steps of 5 gives 0.05..1.00.
     */
    private void configureSliderRanges() {
        alphaSlider.setValueFrom(0f); alphaSlider.setValueTo(100f); alphaSlider.setStepSize(1f);
        armLengthSlider.setValueFrom(0f); armLengthSlider.setValueTo(350f); armLengthSlider.setStepSize(1f);
        centerGapSlider.setValueFrom(0f); centerGapSlider.setValueTo(80f); centerGapSlider.setStepSize(1f);
        extraArmsSlider.setValueFrom(0f); extraArmsSlider.setValueTo(24f); extraArmsSlider.setStepSize(1f);
        mainArmsSlider.setValueFrom(1f); mainArmsSlider.setValueTo(16f); mainArmsSlider.setStepSize(1f);
        globalRotateSlider.setValueFrom(0f); globalRotateSlider.setValueTo(360f); globalRotateSlider.setStepSize(1f);
        lineWidthSlider.setValueFrom(0f); lineWidthSlider.setValueTo(60f); lineWidthSlider.setStepSize(1f);
        // The floating label while dragging shows the real width, half the slider value. For
        // example, slider value 11 shows "5.5".
        lineWidthSlider.setLabelFormatter(value -> String.format("%.1f", value / 2f));
        arrowWidthSlider.setValueFrom(0f); arrowWidthSlider.setValueTo(60f); arrowWidthSlider.setStepSize(1f);
        triangleHeightSlider.setValueFrom(0f); triangleHeightSlider.setValueTo(80f); triangleHeightSlider.setStepSize(1f);
        outerRadiusSlider.setValueFrom(0f); outerRadiusSlider.setValueTo(300f); outerRadiusSlider.setStepSize(1f);
        innerRadiusSlider.setValueFrom(0f); innerRadiusSlider.setValueTo(300f); innerRadiusSlider.setStepSize(1f);
        dashLengthSlider.setValueFrom(1f); dashLengthSlider.setValueTo(80f); dashLengthSlider.setStepSize(1f);
        dashGapSlider.setValueFrom(1f); dashGapSlider.setValueTo(80f); dashGapSlider.setStepSize(1f);
        ellipseRatioSlider.setValueFrom(0f); ellipseRatioSlider.setValueTo(50f); ellipseRatioSlider.setStepSize(1f);
        cornerRadiusSlider.setValueFrom(0f); cornerRadiusSlider.setValueTo(60f); cornerRadiusSlider.setStepSize(1f);
        trapezoidRatioSlider.setValueFrom(0f); trapezoidRatioSlider.setValueTo(90f); trapezoidRatioSlider.setStepSize(1f);
        tickCountSlider.setValueFrom(0f); tickCountSlider.setValueTo(60f); tickCountSlider.setStepSize(1f);
        tickLengthSlider.setValueFrom(0f); tickLengthSlider.setValueTo(60f); tickLengthSlider.setStepSize(1f);
        tickOffsetSlider.setValueFrom(0f); tickOffsetSlider.setValueTo(60f); tickOffsetSlider.setStepSize(1f);
        dotRadiusSlider.setValueFrom(0f); dotRadiusSlider.setValueTo(60f); dotRadiusSlider.setStepSize(1f);
        // Angle sliders using a step of 5 only accept multiples of 5. clampSliderValues rounds any
        // loaded angle onto that grid, for example 47 becomes 45.
        tickAngleSlider.setValueFrom(0f); tickAngleSlider.setValueTo(180f); tickAngleSlider.setStepSize(5f);
        tacticalSpacingSlider.setValueFrom(1f); tacticalSpacingSlider.setValueTo(100f); tacticalSpacingSlider.setStepSize(1f);
        tacticalLengthSlider.setValueFrom(1f); tacticalLengthSlider.setValueTo(80f); tacticalLengthSlider.setStepSize(1f);
        tacticalLabelSizeSlider.setValueFrom(6f); tacticalLabelSizeSlider.setValueTo(100f); tacticalLabelSizeSlider.setStepSize(1f);
        tacticalMilDotSizeSlider.setValueFrom(1f); tacticalMilDotSizeSlider.setValueTo(50f); tacticalMilDotSizeSlider.setStepSize(1f);
        dashLength2Slider.setValueFrom(1f); dashLength2Slider.setValueTo(80f); dashLength2Slider.setStepSize(1f);
        gradientIntervalSlider.setValueFrom(2f); gradientIntervalSlider.setValueTo(40f); gradientIntervalSlider.setStepSize(1f);
        // Starts at 5, so every accepted value is 5 + 5k. A stored ratio of 0.3 maps to slider
        // value 30.
        gradientRatioSlider.setValueFrom(5f); gradientRatioSlider.setValueTo(100f); gradientRatioSlider.setStepSize(5f);
        extraArmAngleSlider.setValueFrom(0f); extraArmAngleSlider.setValueTo(180f); extraArmAngleSlider.setStepSize(5f);
        ringAngleSlider.setValueFrom(0f); ringAngleSlider.setValueTo(180f); ringAngleSlider.setStepSize(5f);
        // Polygon sides are limited to 5 through 10.
        polygonSidesSlider.setValueFrom(5f); polygonSidesSlider.setValueTo(10f); polygonSidesSlider.setStepSize(1f);
    }

    /**
     * Every slider listener returns early unless fromUser is true. Programmatic setValue calls
     * from the loaders therefore neither write the view a second time nor rewrite labels; the
     * loaders set the labels themselves. Toggle and switch listeners have no such guard and fire
     * on programmatic check and setChecked calls as well.
     */
    private void bindListeners() {
        // Main color button changes only the main color
        colorPickerButton.setOnClickListener(v -> pickColor(null, null));

        alphaSlider.addOnChangeListener((Slider slider, float value, boolean fromUser) -> {
            if (!fromUser) return;
            // The view takes alpha as a fraction, so slider value 75 becomes 0.75 and the label
            // reads "75%".
            crosshairView.setGlobalAlpha(value / 100f);
            alphaValue.setText((int) value + "%");
        });

        lineStyleToggle.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            // Toggle groups also report the button being unchecked. Only the newly checked button
            // is handled.
            if (!isChecked) return;
            // Any button id not listed below falls back to "solid". The strings must match the
            // ones updateVisibility and the loaders compare against.
            String style = "solid";
            if (checkedId == R.id.line_style_dashed) style = "dashed";
            else if (checkedId == R.id.line_style_dotted) style = "dotted";
            else if (checkedId == R.id.line_style_dashdot) style = "dashDot";
            else if (checkedId == R.id.line_style_gradient) style = "gradient";
            else if (checkedId == R.id.line_style_gradient_dashed) style = "gradientDashed";
            crosshairView.setLineStyle(style);
            // A change of line style can show or hide the dash and gradient rows, so visibility is
            // recomputed after the view is updated, since updateVisibility reads the style back
            // from the view.
            updateVisibility();
        });

        armShapeToggle.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (!isChecked) return;
            // Unlisted ids fall back to "line". The shape chosen here decides whether
            // updateVisibility shows the arrow-width row or the triangle-height row.
            String shape = "line";
            if (checkedId == R.id.arm_shape_arrow) shape = "arrow";
            else if (checkedId == R.id.arm_shape_triangle) shape = "triangle";
            else if (checkedId == R.id.arm_shape_triangle_inverted) shape = "triangleInverted";
            else if (checkedId == R.id.arm_shape_diamond) shape = "diamond";
            else if (checkedId == R.id.arm_shape_star) shape = "star";
            else if (checkedId == R.id.arm_shape_chevron) shape = "chevron";
            else if (checkedId == R.id.arm_shape_chevron_inverted) shape = "chevronInverted";
            crosshairView.setArmShape(shape);
            updateVisibility();
        });

        ringShapeToggle.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (!isChecked) return;
            // Unlisted ids fall back to "circle". Every shape other than circle shows the ring
            // angle row in updateVisibility.
            String shape = "circle";
            if (checkedId == R.id.ring_shape_ellipse) shape = "ellipse";
            else if (checkedId == R.id.ring_shape_square) shape = "square";
            else if (checkedId == R.id.ring_shape_rounded_rect) shape = "roundedRect";
            else if (checkedId == R.id.ring_shape_corner_box) shape = "cornerBox";
            else if (checkedId == R.id.ring_shape_trapezoid) shape = "trapezoid";
            else if (checkedId == R.id.ring_shape_polygon) shape = "polygon";
            crosshairView.setRingShape(shape);
            updateVisibility();
        });

        // Each slider on this pattern writes the raw value to the view and shows it as a whole
        // number, truncated by the int cast.
        armLengthSlider.addOnChangeListener((s, v, fromUser) -> { if (!fromUser) return; crosshairView.setArmLength(v); armLengthValue.setText(String.valueOf((int) v)); });
        centerGapSlider.addOnChangeListener((s, v, fromUser) -> { if (!fromUser) return; crosshairView.setCenterGap(v); centerGapValue.setText(String.valueOf((int) v)); });
        extraArmsSlider.addOnChangeListener((s, v, fromUser) -> {
            if (!fromUser) return;
            int arms = (int) v;
            crosshairView.setExtraArms(arms);
            extraArmsValue.setText(String.valueOf(arms));
            // Slider changes do not go through updateVisibility, so this listener toggles the
            // extra arm angle row itself. The row is visible only when there is at least one extra
            // arm.
            findViewById(R.id.extra_arm_angle_row).setVisibility(v > 0 ? View.VISIBLE : View.GONE);
        });
        mainArmsSlider.addOnChangeListener((s, v, fromUser) -> { if (!fromUser) return; int arms = (int) v; crosshairView.setMainArms(arms); mainArmsValue.setText(String.valueOf(arms)); });
        globalRotateSlider.addOnChangeListener((s, v, fromUser) -> { if (!fromUser) return; crosshairView.setGlobalRotate(v); globalRotateValue.setText((int) v + "\u00b0"); });
        // The view receives half the slider value. For example, slider 11 sets a width of 5.5 and
        // the label "5.5".
        lineWidthSlider.addOnChangeListener((s, v, fromUser) -> { if (!fromUser) return; crosshairView.setLineWidth(v / 2f); lineWidthValue.setText(String.format("%.1f", v / 2f)); });
        arrowWidthSlider.addOnChangeListener((s, v, fromUser) -> { if (!fromUser) return; crosshairView.setArrowWidth(v); arrowWidthValue.setText(String.valueOf((int) v)); });
        triangleHeightSlider.addOnChangeListener((s, v, fromUser) -> { if (!fromUser) return; crosshairView.setTriangleHeight(v); triangleHeightValue.setText(String.valueOf((int) v)); });
        outerRadiusSlider.addOnChangeListener((s, v, fromUser) -> { if (!fromUser) return; crosshairView.setOuterRadius(v); outerRadiusValue.setText(String.valueOf((int) v)); });
        innerRadiusSlider.addOnChangeListener((s, v, fromUser) -> { if (!fromUser) return; crosshairView.setInnerRadius(v); innerRadiusValue.setText(String.valueOf((int) v)); });
        dashLengthSlider.addOnChangeListener((s, v, fromUser) -> { if (!fromUser) return; crosshairView.setDashLength(v); dashLengthValue.setText(String.valueOf((int) v)); });
        dashGapSlider.addOnChangeListener((s, v, fromUser) -> { if (!fromUser) return; crosshairView.setDashGap(v); dashGapValue.setText(String.valueOf((int) v)); });
        // The dash type is sent to the view only. updateVisibility always hides the row holding
        // this toggle, so loaders set it solely to keep it consistent with the stored value.
        dashTypeToggle.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (!isChecked) return;
            String type = "normal";
            if (checkedId == R.id.dash_type_growing_gap) type = "growingGap";
            else if (checkedId == R.id.dash_type_growing_dash) type = "growingDash";
            crosshairView.setDashType(type);
        });
        dashLength2Slider.addOnChangeListener((s, v, fromUser) -> { if (!fromUser) return; crosshairView.setDashLength2(v); dashLength2Value.setText(String.valueOf((int) v)); });
        gradientIntervalSlider.addOnChangeListener((s, v, fromUser) -> { if (!fromUser) return; crosshairView.setGradientInterval(v); gradientIntervalValue.setText(String.valueOf((int) v)); });
        // Slider 30 sends a ratio of 0.3 to the view and shows "30%".
        gradientRatioSlider.addOnChangeListener((s, v, fromUser) -> { if (!fromUser) return; crosshairView.setGradientRatio(v / 100f); gradientRatioValue.setText(String.format("%.0f%%", v)); });
        gradientDirectionToggle.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (!isChecked) return;
            String dir = "grow";
            if (checkedId == R.id.gradient_dir_shrink) dir = "shrink";
            crosshairView.setGradientDirection(dir);
        });
        extraArmAngleSlider.addOnChangeListener((s, v, fromUser) -> { if (!fromUser) return; crosshairView.setExtraArmAngle(v); extraArmAngleValue.setText((int) v + "\u00b0"); });
        // Slider 3 gives an ellipse ratio of 1 + 3 / 10 = 1.3, shown as "1.3"; slider 0 gives a
        // plain 1.0 ratio.
        ellipseRatioSlider.addOnChangeListener((s, v, fromUser) -> { if (!fromUser) return; crosshairView.setEllipseRatio(1f + v / 10f); ellipseRatioValue.setText(String.format("%.1f", 1f + v / 10f)); });
        cornerRadiusSlider.addOnChangeListener((s, v, fromUser) -> { if (!fromUser) return; crosshairView.setCornerRadius(v); cornerRadiusValue.setText(String.valueOf((int) v)); });
        // Slider 40 gives 0.2 + 40 / 100 = 0.60, shown as "0.60".
        trapezoidRatioSlider.addOnChangeListener((s, v, fromUser) -> { if (!fromUser) return; crosshairView.setTrapezoidRatio(0.2f + v / 100f); trapezoidRatioValue.setText(String.format("%.2f", 0.2f + v / 100f)); });
        ringAngleSlider.addOnChangeListener((s, v, fromUser) -> { if (!fromUser) return; crosshairView.setRingAngle(v); ringAngleValue.setText((int) v + "\u00b0"); });
        polygonSidesSlider.addOnChangeListener((s, v, fromUser) -> { if (!fromUser) return; int sides = (int) v; crosshairView.setPolygonSides(sides); polygonSidesValue.setText(String.valueOf(sides)); });
        tickCountSlider.addOnChangeListener((s, v, fromUser) -> { if (!fromUser) return; int count = (int) v; crosshairView.setTickCount(count); tickCountValue.setText(String.valueOf(count)); });
        tickLengthSlider.addOnChangeListener((s, v, fromUser) -> { if (!fromUser) return; crosshairView.setTickLength(v); tickLengthValue.setText(String.valueOf((int) v)); });
        tickOffsetSlider.addOnChangeListener((s, v, fromUser) -> { if (!fromUser) return; crosshairView.setTickOffset(v); tickOffsetValue.setText(String.valueOf((int) v)); });
        tickAngleSlider.addOnChangeListener((s, v, fromUser) -> { if (!fromUser) return; crosshairView.setTickAngle(v); tickAngleValue.setText((int) v + "\u00b0"); });

        // Tapping anywhere on the row flips the switch. That fires the switch's own listener, so
        // both paths behave the same.
        tacticalTicksRow.setOnClickListener(v -> tacticalTicksSwitch.toggle());
        // Runs for programmatic setChecked as well, whenever the state actually changes. Loaders
        // must therefore set the follow mode and tick style after the switch, or the reset below
        // overwrites them.
        tacticalTicksSwitch.setOnCheckedChangeListener((bv, on) -> {
            crosshairView.setTacticalTicksEnabled(on);
            tacticalTicksPanel.setVisibility(on ? View.VISIBLE : View.GONE);
            // Turning tactical ticks on resets follow mode and tick style
            if (on) {
                tacticalFollowToggle.check(R.id.tactical_follow_both);
                crosshairView.setTacticalFollowMode(0);
                tacticalTickStyleToggle.check(R.id.tactical_tick_style_normal);
                crosshairView.setTacticalTickStyle(0);
            }
        });

        // Maps the checked button to the view's follow mode: 0 for both arm sets, 1 for extra
        // arms, 2 for main arms. Unlisted ids mean 0.
        tacticalFollowToggle.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (!isChecked) return;
            int mode = 0;
            if (checkedId == R.id.tactical_follow_extra) mode = 1;
            else if (checkedId == R.id.tactical_follow_main) mode = 2;
            crosshairView.setTacticalFollowMode(mode);
        });

        tacticalSpacingSlider.addOnChangeListener((s, v, fromUser) -> {
            if (!fromUser) return;
            crosshairView.setTacticalTickSpacing(v);
            tacticalSpacingValue.setText(String.valueOf((int) v));
        });

        tacticalLengthSlider.addOnChangeListener((s, v, fromUser) -> {
            if (!fromUser) return;
            crosshairView.setTacticalTickLength(v);
            tacticalLengthValue.setText(String.valueOf((int) v));
        });

        // Maps the checked button to tick style 0 through 4. Unlisted ids mean style 0. The
        // loaders use the same numbering when picking which button to check.
        tacticalTickStyleToggle.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (!isChecked) return;
            int style = 0;
            if (checkedId == R.id.tactical_tick_style_wave) style = 1;
            else if (checkedId == R.id.tactical_tick_style_ruler) style = 2;
            else if (checkedId == R.id.tactical_tick_style_gradient) style = 3;
            else if (checkedId == R.id.tactical_tick_style_gradient_reverse) style = 4;
            crosshairView.setTacticalTickStyle(style);
        });

        // Label size only matters when labels are on, so visibility is recomputed to show or hide
        // its row.
        tacticalLabelsSwitch.setOnCheckedChangeListener((bv, on) -> {
            crosshairView.setTacticalTickLabels(on);
            updateVisibility();
        });

        tacticalLabelSizeSlider.addOnChangeListener((s, v, fromUser) -> {
            if (!fromUser) return;
            crosshairView.setTacticalTickLabelSize(v);
            tacticalLabelSizeValue.setText(String.valueOf((int) v));
        });

        // Like the labels switch, this shows or hides the mil-dot size row through
        // updateVisibility.
        tacticalMilDotsSwitch.setOnCheckedChangeListener((bv, on) -> {
            crosshairView.setTacticalMilDots(on);
            updateVisibility();
        });

        tacticalMilDotSizeSlider.addOnChangeListener((s, v, fromUser) -> {
            if (!fromUser) return;
            crosshairView.setTacticalMilDotSize(v);
            tacticalMilDotSizeValue.setText(String.valueOf((int) v));
        });
        dotRadiusSlider.addOnChangeListener((s, v, fromUser) -> {
            if (!fromUser) return;
            crosshairView.setDotRadius(v);
            dotRadiusValue.setText(String.valueOf((int) v));
        });
        // Unlisted ids fall back to "dot". The strings must match the ones the loaders compare
        // against when checking a button.
        centerStyleToggle.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (!isChecked) return;
            String style = "dot";
            if (checkedId == R.id.style_ring) style = "ring";
            else if (checkedId == R.id.style_cross) style = "cross";
            else if (checkedId == R.id.style_cross_solid) style = "crossSolid";
            else if (checkedId == R.id.style_square) style = "square";
            else if (checkedId == R.id.style_square_solid) style = "squareSolid";
            else if (checkedId == R.id.style_diamond) style = "diamond";
            else if (checkedId == R.id.style_diamond_solid) style = "diamondSolid";
            else if (checkedId == R.id.style_triangle_up) style = "triangleUp";
            else if (checkedId == R.id.style_triangle_up_solid) style = "triangleUpSolid";
            crosshairView.setCenterStyle(style);
        });

        // Fires on user taps and on the loaders' programmatic checks alike. Each time it records
        // the mode in its own preference key, separately from the JSON snapshot.
        unifyColorsToggle.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (!isChecked) return;
            boolean unify = (checkedId == R.id.unify_colors_on);
            crosshairView.setUnifyColors(unify);

            prefsEditor.putBoolean("imgdesign_unify_colors", unify);
            prefsEditor.apply();

            // Exactly one of the two color panels is visible: the main swatch in unified mode, the
            // five zone swatches in zone mode.
            mainColorLayout.setVisibility(unify ? View.VISIBLE : View.GONE);
            zoneColorsLayout.setVisibility(unify ? View.GONE : View.VISIBLE);

            // Switching to zone colors starts every zone from the current main color
            if (!unify) {
                // Switching to zone mode overwrites any earlier zone colors. Each zone and its
                // swatch starts from the main color, so red as the main color makes all five zones
                // red.
                int currentMainColor = currentColor;
                crosshairView.setArmsColor(currentMainColor);
                crosshairView.setOuterRingColor(currentMainColor);
                crosshairView.setInnerRingColor(currentMainColor);
                crosshairView.setTicksColor(currentMainColor);
                crosshairView.setCenterDotColor(currentMainColor);

                armsColorButton.setCardBackgroundColor(currentMainColor);
                outerRingColorButton.setCardBackgroundColor(currentMainColor);
                innerRingColorButton.setCardBackgroundColor(currentMainColor);
                ticksColorButton.setCardBackgroundColor(currentMainColor);
                centerDotColorButton.setCardBackgroundColor(currentMainColor);
            }
        });

        // Each zone button opens the picker with its own title and applies the result to just that
        // zone and its swatch. The dialog starts at the main color, not at the zone's current
        // color.
        armsColorButton.setOnClickListener(vv -> pickColor("\u5341\u5b57\u81c2", selectedColor -> {
            crosshairView.setArmsColor(selectedColor);
            armsColorButton.setCardBackgroundColor(selectedColor);
        }));
        outerRingColorButton.setOnClickListener(vv -> pickColor("\u5916\u73af", selectedColor -> {
            crosshairView.setOuterRingColor(selectedColor);
            outerRingColorButton.setCardBackgroundColor(selectedColor);
        }));
        innerRingColorButton.setOnClickListener(vv -> pickColor("\u5185\u73af", selectedColor -> {
            crosshairView.setInnerRingColor(selectedColor);
            innerRingColorButton.setCardBackgroundColor(selectedColor);
        }));
        ticksColorButton.setOnClickListener(vv -> pickColor("\u523b\u5ea6", selectedColor -> {
            crosshairView.setTicksColor(selectedColor);
            ticksColorButton.setCardBackgroundColor(selectedColor);
        }));
        centerDotColorButton.setOnClickListener(vv -> pickColor("\u4e2d\u5fc3\u70b9", selectedColor -> {
            crosshairView.setCenterDotColor(selectedColor);
            centerDotColorButton.setCardBackgroundColor(selectedColor);
        }));

        // Apply, save-to-album and favorite run only after the asynchronous VIP check in
        // requireVip succeeds. Reset, history and share run at once.
        applyButton.setOnClickListener(vv -> requireVip(this::applyToIcon));
        saveButton.setOnClickListener(vv -> requireVip(this::saveToAlbum));
        resetButton.setOnClickListener(vv -> resetPreset());
        favButton.setOnClickListener(vv -> requireVip(this::addToFavorites));
        saveHistoryButton.setOnClickListener(vv -> showSaveHistoryDialog());
        historyButton.setOnClickListener(vv -> openHistory());
        shareButton.setOnClickListener(vv -> shareDesign());
    }

    /**
     * Opens a flower-wheel color dialog without an alpha slider. A null callback edits the main
     * color; otherwise the chosen color goes only to the callback, and label sets the dialog title
     * when it is not null.
     */
    private void pickColor(String label, ColorCallback callback) {
        if (callback == null) {
            // Main color: updates the swatch and the crosshair's main color
            ColorPickerDialogBuilder
                .with(this)
                .setTitle("\u9009\u62e9\u51c6\u661f\u989c\u8272")
                .initialColor(currentColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .showAlphaSlider(false)
                .density(12)
                .setOnColorSelectedListener(updatedColor -> {
                })
                .setPositiveButton("\u786e\u5b9a", (dialog, color, allColors) -> {
                    // The main color is stored in the field, the swatch and the view together, so
                    // later saves and dialogs see the same value.
                    currentColor = color;
                    if (mainColorButton != null) {
                        mainColorButton.setCardBackgroundColor(color);
                    }
                    crosshairView.setMainColor(color);
                })
                .build().show();
        } else {
            // Zone color: only the callback applies the picked color
            final int initialColor = currentColor;
            final int[] selectedColor = {initialColor};
            String dialogTitle = (label == null) ? "\u9009\u62e9\u989c\u8272" : label;
            ColorPickerDialogBuilder
                .with(this)
                .setTitle(dialogTitle)
                .initialColor(initialColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .showAlphaSlider(false)
                .density(12)
                .setOnColorSelectedListener(updatedColor -> {
                    selectedColor[0] = updatedColor;
                })
                .setPositiveButton("\u786e\u5b9a", (dialog, color, allColors) -> {
                    // The color from the positive button is the one delivered. The value kept in
                    // selectedColor by the live-selection listener is not passed on.
                    if (callback != null) callback.onColorPicked(color);
                })
                .build().show();
        }
    }

    /**
     * Shows a snapshot of the current design in a dialog. onConfirm runs only when the positive
     * button is pressed; cancel just closes the dialog.
     */
    private void showPreviewDialog(String title, String confirmButtonText, Runnable onConfirm) {
        // This bitmap is used only for the preview. Each confirm action renders its own bitmap
        // again when it runs.
        Bitmap bitmap = crosshairView.renderToBitmap();
        View custom = getLayoutInflater().inflate(R.layout.utw_img, null);
        ((ImageView) custom.findViewById(R.id.u_img)).setImageBitmap(bitmap);

        new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setView(custom)
                .setPositiveButton(confirmButtonText, (dialog, which) -> {
                    if (onConfirm != null) onConfirm.run();
                })
                .setNegativeButton("\u53d6\u6d88", null)
                .show();
    }

    /**
     * Shows or hides option rows from the view's current line style, arm shape and ring shape, so
     * only controls that affect the chosen shapes appear. Callers must update the view before
     * calling this, because it reads the view and not the toggles.
     */
    private void updateVisibility() {
        String lineStyle = crosshairView.getLineStyle();
        String armShape = crosshairView.getArmShape();
        String ringShape = crosshairView.getRingShape();

        View dashDesignSection = findViewById(R.id.dash_design_section);
        // Every style other than solid shows the dash design section. The rows inside it are then
        // filtered by style below.
        boolean solid = "solid".equals(lineStyle);
        dashDesignSection.setVisibility(solid ? View.GONE : View.VISIBLE);

        // Dash length applies to dashed and dash-dot. Dotted keeps only the gap row, as the next
        // line shows.
        findViewById(R.id.dash_length_row).setVisibility(("dashed".equals(lineStyle) || "dashDot".equals(lineStyle)) ? View.VISIBLE : View.GONE);
        findViewById(R.id.dash_gap_row).setVisibility(("dashed".equals(lineStyle) || "dotted".equals(lineStyle) || "dashDot".equals(lineStyle)) ? View.VISIBLE : View.GONE);

        // The dash type row is hidden for every style.
        findViewById(R.id.dash_type_row).setVisibility(View.GONE);

        findViewById(R.id.dash_length2_row).setVisibility("dashDot".equals(lineStyle) ? View.VISIBLE : View.GONE);
        // Both gradient styles share one block of gradient controls.
        findViewById(R.id.gradient_controls).setVisibility(("gradient".equals(lineStyle) || "gradientDashed".equals(lineStyle)) ? View.VISIBLE : View.GONE);
        findViewById(R.id.arrow_width_row).setVisibility("arrow".equals(armShape) ? View.VISIBLE : View.GONE);
        // Triangle height serves five of the arm shapes. Line, arrow and inverted chevron hide it.
        findViewById(R.id.triangle_height_row).setVisibility(("triangle".equals(armShape) || "triangleInverted".equals(armShape) || "diamond".equals(armShape) || "star".equals(armShape) || "chevron".equals(armShape)) ? View.VISIBLE : View.GONE);
        findViewById(R.id.ellipse_ratio_row).setVisibility("ellipse".equals(ringShape) ? View.VISIBLE : View.GONE);
        findViewById(R.id.corner_radius_row).setVisibility("roundedRect".equals(ringShape) ? View.VISIBLE : View.GONE);
        findViewById(R.id.trapezoid_ratio_row).setVisibility("trapezoid".equals(ringShape) ? View.VISIBLE : View.GONE);
        // Every ring shape except circle shows the ring angle row.
        findViewById(R.id.ring_angle_row).setVisibility(!"circle".equals(ringShape) ? View.VISIBLE : View.GONE);
        findViewById(R.id.polygon_sides_row).setVisibility("polygon".equals(ringShape) ? View.VISIBLE : View.GONE);
        // Reads the slider rather than the view, so it relies on the extra-arms slider already
        // holding the current count.
        findViewById(R.id.extra_arm_angle_row).setVisibility(extraArmsSlider.getValue() > 0f ? View.VISIBLE : View.GONE);
        findViewById(R.id.tactical_label_size_row).setVisibility(crosshairView.isTacticalTickLabels() ? View.VISIBLE : View.GONE);
        findViewById(R.id.tactical_mildot_size_row).setVisibility(crosshairView.isTacticalMilDots() ? View.VISIBLE : View.GONE);
    }

    /**
     * Brings each slider's value into its range and onto its step. Saved or imported designs can
     * hold values the sliders refuse (an odd legacy dashPattern, an off-step width, a design from
     * another version).
     */
    private void clampSliderValues() {
        Slider[] sliders = {alphaSlider, armLengthSlider, centerGapSlider, extraArmsSlider, globalRotateSlider,
                lineWidthSlider, mainArmsSlider, arrowWidthSlider, outerRadiusSlider, dashLengthSlider, dashGapSlider,
                innerRadiusSlider, triangleHeightSlider, dashLength2Slider, gradientIntervalSlider, gradientRatioSlider,
                extraArmAngleSlider, ellipseRatioSlider, cornerRadiusSlider, trapezoidRatioSlider, ringAngleSlider,
                polygonSidesSlider, tickCountSlider, tickLengthSlider, tickOffsetSlider, tickAngleSlider,
                tacticalSpacingSlider, tacticalLengthSlider, tacticalLabelSizeSlider, tacticalMilDotSizeSlider,
                dotRadiusSlider};
        for (Slider slider : sliders) {
            float from = slider.getValueFrom();
            float to = slider.getValueTo();
            float step = slider.getStepSize();
            float value = Math.max(from, Math.min(to, slider.getValue()));
            // Snaps the value to the nearest step from the range start, then clamps it to the top
            // again in case rounding passed it. For gradient ratio (from 5, step 5) a value of 32
            // gives round(27 / 5) = 5 and becomes 5 + 5 * 5 = 30.
            if (step > 0) value = Math.min(to, from + Math.round((value - from) / step) * step);
            // After clamping, every slider holds a value the widget accepts. Without this, a
            // stored value such as 2.9999998 from a float conversion would not sit on its step.
            slider.setValue(value);
        }
    }

    /**
     * Rewrites every value label from the current slider values, or for some rows from the view,
     * so the labels match after a bulk load.
     */
    private void updateValueLabels() {
        updateScaledLabel(alphaSlider, alphaValue, "%d%%", 100);
        updateSliderLabel(armLengthSlider, armLengthValue, "%d");
        updateSliderLabel(centerGapSlider, centerGapValue, "%d");
        updateSliderLabel(extraArmsSlider, extraArmsValue, "%d");
        updateSliderLabel(mainArmsSlider, mainArmsValue, "%d");
        updateSliderLabel(globalRotateSlider, globalRotateValue, "%d\u00b0");
        updateScaledLabel(lineWidthSlider, lineWidthValue, "%.1f", 2);
        updateSliderLabel(arrowWidthSlider, arrowWidthValue, "%d");
        updateSliderLabel(triangleHeightSlider, triangleHeightValue, "%d");
        updateSliderLabel(outerRadiusSlider, outerRadiusValue, "%d");
        updateSliderLabel(innerRadiusSlider, innerRadiusValue, "%d");
        updateSliderLabel(dashLengthSlider, dashLengthValue, "%d");
        updateSliderLabel(dashGapSlider, dashGapValue, "%d");
        // Taken from the view instead of the slider, so the label shows the real ratio, such as
        // 1.3, instead of the slider's scaled 3.
        ellipseRatioValue.setText(String.format("%.1f", crosshairView.getEllipseRatio()));
        updateSliderLabel(cornerRadiusSlider, cornerRadiusValue, "%d");
        trapezoidRatioValue.setText(String.format("%.2f", crosshairView.getTrapezoidRatio()));
        ringAngleValue.setText((int) crosshairView.getRingAngle() + "\u00b0");
        polygonSidesValue.setText(String.valueOf(crosshairView.getPolygonSides()));
        updateSliderLabel(tickCountSlider, tickCountValue, "%d");
        updateSliderLabel(tickLengthSlider, tickLengthValue, "%d");
        updateSliderLabel(tickOffsetSlider, tickOffsetValue, "%d");
        updateSliderLabel(tickAngleSlider, tickAngleValue, "%d\u00b0");
        // The four tactical labels also read the view directly. Each is truncated to a whole
        // number.
        tacticalSpacingValue.setText(String.valueOf((int)crosshairView.getTacticalTickSpacing()));
        tacticalLengthValue.setText(String.valueOf((int)crosshairView.getTacticalTickLength()));
        tacticalLabelSizeValue.setText(String.valueOf((int)crosshairView.getTacticalTickLabelSize()));
        tacticalMilDotSizeValue.setText(String.valueOf((int)crosshairView.getTacticalMilDotSize()));
        updateSliderLabel(dotRadiusSlider, dotRadiusValue, "%d");
        updateSliderLabel(dashLength2Slider, dashLength2Value, "%d");
        updateSliderLabel(gradientIntervalSlider, gradientIntervalValue, "%d");
        gradientRatioValue.setText(String.format("%.0f%%", gradientRatioSlider.getValue()));
        updateSliderLabel(extraArmAngleSlider, extraArmAngleValue, "%d\u00b0");
    }

    private void updateSliderLabel(Slider slider, TextView textView, String format) {
        textView.setText(String.format(format, (int) slider.getValue()));
    }

    /**
     * Chooses the conversion from the format string itself. A "%.1f" format divides by scale (line
     * width slider 11 with scale 2 gives "5.5"); a "%d%%" format shows value * 100 / scale (alpha
     * 75 with scale 100 gives "75%"); any other format shows the raw value.
     */
    private void updateScaledLabel(Slider slider, TextView textView, String format, int scale) {
        if (format.contains("%.1f")) {
            textView.setText(String.format(format, slider.getValue() / scale));
        } else if (format.contains("%d%%")) {
            textView.setText(String.format(format, (int)(slider.getValue() * 100 / scale)));
        } else {
            textView.setText(String.format(format, (int) slider.getValue()));
        }
    }

    /**
     * Rebuilds the whole design from a built-in preset key. It remembers the key, fills local
     * defaults, overrides them per key, pushes every value to the view, then mirrors them into
     * sliders, toggles, switches and labels. It does not change the unified or zone color mode.
     */
    private void applyPreset(String key) {
        prefsEditor.putString("imgdesign_current_preset", key);
        prefsEditor.apply();

        // Starts from the current main color, so an unknown key, which falls to the default
        // branch, keeps the color the user already had.
        int color = currentColor;
        int gradientStart = Color.parseColor("#ff3366");
        int gradientEnd = Color.parseColor("#ffffff");
        // armLength, gap, outerRadius, innerRadius, lineWidth and dotRadius have no initial value.
        // Java's definite-assignment rule therefore requires every case below, including default,
        // to set all six.
        float alpha = 1f, armLength, gap, outerRadius, innerRadius, lineWidth, dashLength = 8f, dashGap = 4f, extraAngle = 0f, globalRotate = 0f;
        float arrowWidth = 12f, triangleHeight = 15f;
        float ellipseRatio = 1.3f, cornerRadius = 8f, trapezoidRatio = 0.6f, ringAngle = 0f;
        int mainArms = 4, extraArms = 0, polygonSides = 6;
        int tickCount = 0;
        float tickLength = 14f, tickOffset = 4f, tickAngle = 0f;
        boolean tacticalTicksEnabled = false;
        int tacticalFollowMode = 0; // 0 = both, 1 = extra arms, 2 = main arms
        float tacticalTickSpacing = 20f;
        float tacticalTickLength = 12f;
        int tacticalTickStyle = 0; // 0 = normal, 1 = wave, 2 = ruler, 3 = gradient, 4 = reversed gradient
        boolean tacticalTickLabels = false;
        float tacticalTickLabelSize = 12f;
        boolean tacticalMilDots = false;
        float tacticalMilDotSize = 5f;
        float dotRadius;
        String lineStyle = "solid", ringShape = "circle", armShape = "line", centerStyle = "dot";

        // Each case sets only what differs from the defaults above. Anything a case leaves out
        // gets those defaults, for example alpha 1, four main arms and a circle ring.
        switch (key) {
            case "doubleCross": color = Color.parseColor("#ffcc44"); armLength = 60f; gap = 15f; outerRadius = 55f; innerRadius = 25f; lineWidth = 3f; dotRadius = 5f; extraAngle = 45f; extraArms = 4; centerStyle = "cross"; break;
            case "bullseye": color = Color.parseColor("#ff3344"); armLength = 0f; gap = 10f; outerRadius = 58f; innerRadius = 32f; lineWidth = 4f; dotRadius = 8f; centerStyle = "ring"; break;
            case "cornerBox": color = Color.parseColor("#ff8833"); armLength = 20f; gap = 6f; outerRadius = 0f; innerRadius = 0f; lineWidth = 8f; dotRadius = 5f; triangleHeight = 16f; armShape = "triangle"; centerStyle = "ring"; break;
            case "sniperPro": color = Color.parseColor("#00ff88"); armLength = 85f; gap = 25f; outerRadius = 75f; innerRadius = 30f; lineWidth = 4f; dotRadius = 4f; tickCount = 24; tickLength = 12f; tickOffset = 8f; break;
            case "gothic": color = Color.parseColor("#6600ff"); armLength = 0f; gap = 0f; outerRadius = 62f; innerRadius = 35f; lineWidth = 5f; dotRadius = 10f; tickCount = 8; tickLength = 18f; tickOffset = 2f; tickAngle = 45f; centerStyle = "cross"; break;
            case "hunter": color = Color.parseColor("#33ff66"); armLength = 75f; gap = 20f; outerRadius = 80f; innerRadius = 25f; lineWidth = 6f; dotRadius = 8f; tickCount = 4; tickLength = 25f; tickOffset = 15f; centerStyle = "ring"; break;
            case "yinYang": color = Color.parseColor("#000000"); armLength = 0f; gap = 0f; outerRadius = 58f; innerRadius = 30f; lineWidth = 6f; dotRadius = 15f; break;
            case "circleOnly": color = Color.parseColor("#88aaff"); armLength = 0f; gap = 10f; outerRadius = 55f; innerRadius = 32f; lineWidth = 5f; dotRadius = 6f; tickCount = 12; tickLength = 8f; break;
            case "reddot": color = Color.parseColor("#ff3333"); armLength = 18f; gap = 6f; outerRadius = 42f; innerRadius = 12f; lineWidth = 6f; dotRadius = 9f; centerStyle = "ring"; break;
            case "sniper": color = Color.parseColor("#2effb0"); armLength = 70f; gap = 16f; outerRadius = 68f; innerRadius = 18f; lineWidth = 5.5f; dotRadius = 6f; tickCount = 8; tickLength = 18f; tickOffset = 6f; break;
            case "tShape": color = Color.parseColor("#ffaa00"); armLength = 100f; gap = 30f; outerRadius = 0f; innerRadius = 0f; lineWidth = 5f; dotRadius = 4f; globalRotate = 180f; mainArms = 1; extraArms = 2; break;
            case "vortex": color = Color.parseColor("#66ff99"); armLength = 0f; gap = 0f; outerRadius = 60f; innerRadius = 35f; lineWidth = 3f; dotRadius = 4f; extraAngle = 20f; extraArms = 8; tickCount = 32; tickLength = 10f; tickOffset = 8f; tickAngle = 20f; centerStyle = "cross"; break;
            case "xCross": color = Color.parseColor("#dd66ff"); armLength = 55f; gap = 4f; outerRadius = 0f; innerRadius = 0f; lineWidth = 4f; dotRadius = 5f; globalRotate = 45f; centerStyle = "cross"; break;
            case "tacticalPro": color = Color.parseColor("#44ddff"); armLength = 90f; gap = 25f; outerRadius = 60f; innerRadius = 30f; lineWidth = 2.5f; dotRadius = 6f; extraAngle = 45f; extraArms = 4; tacticalTicksEnabled = true; tacticalFollowMode = 0; tacticalTickStyle = 3; tacticalTickLabels = true; tacticalMilDots = true; tacticalTickSpacing = 25f; tacticalTickLength = 16f; tacticalMilDotSize = 6f; break;
            case "arc": color = Color.parseColor("#ff88dd"); armLength = 50f; gap = 8f; outerRadius = 65f; innerRadius = 35f; lineWidth = 4f; dotRadius = 5f; tickCount = 24; tickLength = 15f; tickOffset = 10f; ringShape = "cornerBox"; centerStyle = "ring"; break;
            case "web": color = Color.parseColor("#666666"); armLength = 48f; gap = 8f; outerRadius = 50f; innerRadius = 25f; lineWidth = 2f; dotRadius = 4f; dashLength = 10f; extraAngle = 30f; extraArms = 6; lineStyle = "dashed"; break;
            case "grid": color = Color.parseColor("#6688ff"); armLength = 80f; gap = 20f; outerRadius = 0f; innerRadius = 0f; lineWidth = 2f; dotRadius = 4f; dashLength = 6f; extraAngle = 90f; extraArms = 4; lineStyle = "dashed"; break;
            case "holo": color = Color.parseColor("#3efffa"); armLength = 32f; gap = 8f; outerRadius = 58f; innerRadius = 24f; lineWidth = 5f; dotRadius = 4f; extraArms = 8; tickCount = 16; tickLength = 10f; centerStyle = "cross"; break;
            case "iron": color = Color.parseColor("#ffaa44"); armLength = 44f; gap = 8f; outerRadius = 50f; innerRadius = 12f; lineWidth = 7f; dotRadius = 5f; tickCount = 4; tickLength = 22f; tickOffset = 0f; centerStyle = "ring"; break;
            case "mech": color = Color.parseColor("#66ffcc"); armLength = 48f; gap = 10f; outerRadius = 55f; innerRadius = 20f; lineWidth = 4f; dotRadius = 7f; extraAngle = 45f; extraArms = 4; cornerRadius = 10f; tickCount = 16; tickLength = 12f; tickOffset = 5f; ringShape = "roundedRect"; break;
            case "neon": color = Color.parseColor("#00ffff"); armLength = 52f; gap = 8f; outerRadius = 58f; innerRadius = 25f; lineWidth = 3f; dotRadius = 6f; dashLength = 6f; dashGap = 6f; tickCount = 24; tickLength = 10f; lineStyle = "dashed"; break;
            case "star": color = Color.parseColor("#ffaa00"); armLength = 38f; gap = 6f; outerRadius = 0f; innerRadius = 0f; lineWidth = 3f; dotRadius = 4f; extraArms = 8; break;
            case "arrow": color = Color.parseColor("#ff9900"); armLength = 55f; gap = 10f; outerRadius = 0f; innerRadius = 0f; lineWidth = 5f; dotRadius = 5f; arrowWidth = 18f; armShape = "arrow"; break;
            case "crown": color = Color.parseColor("#ffd700"); armLength = 45f; gap = 12f; outerRadius = 52f; innerRadius = 22f; lineWidth = 6f; dotRadius = 10f; triangleHeight = 18f; extraAngle = 45f; extraArms = 4; tickCount = 12; tickOffset = 6f; armShape = "triangle"; break;
            case "cyber": color = Color.parseColor("#ff66cc"); armLength = 55f; gap = 12f; outerRadius = 72f; innerRadius = 30f; lineWidth = 4f; dotRadius = 7f; dashLength = 10f; dashGap = 6f; extraArms = 6; tickCount = 24; tickLength = 12f; tickOffset = 6f; lineStyle = "dashed"; centerStyle = "cross"; break;
            case "pixel": color = Color.parseColor("#ff66ff"); armLength = 45f; gap = 12f; outerRadius = 48f; innerRadius = 18f; lineWidth = 6f; dotRadius = 8f; extraAngle = 45f; extraArms = 4; tickCount = 12; tickLength = 8f; tickOffset = 6f; ringShape = "square"; centerStyle = "cross"; break;
            case "pulse": color = Color.parseColor("#ff33aa"); armLength = 45f; gap = 10f; outerRadius = 50f; innerRadius = 35f; lineWidth = 3f; dotRadius = 8f; dashLength = 4f; dashGap = 8f; lineStyle = "dashed"; centerStyle = "ring"; break;
            case "scope": color = Color.parseColor("#ff6644"); armLength = 40f; gap = 12f; outerRadius = 70f; innerRadius = 40f; lineWidth = 3f; dotRadius = 4f; extraArms = 4; tickCount = 36; tickLength = 12f; tickOffset = 8f; break;
            case "skull": color = Color.parseColor("#aaaaaa"); armLength = 38f; gap = 10f; outerRadius = 52f; innerRadius = 20f; lineWidth = 3f; dotRadius = 6f; extraArms = 8; tickCount = 12; tickLength = 10f; tickOffset = 5f; centerStyle = "ring"; break;
            case "tacticalBasic": color = Color.parseColor("#00ff88"); armLength = 70f; gap = 20f; outerRadius = 0f; innerRadius = 0f; lineWidth = 3f; dotRadius = 5f; tacticalTicksEnabled = true; tacticalFollowMode = 2; tacticalTickStyle = 0; tacticalTickLabels = false; tacticalMilDots = true; tacticalTickSpacing = 15f; tacticalTickLength = 10f; break;
            case "tacticalRuler": color = Color.parseColor("#ffcc00"); armLength = 80f; gap = 15f; outerRadius = 0f; innerRadius = 0f; lineWidth = 2.5f; dotRadius = 4f; extraAngle = 45f; extraArms = 4; tacticalTicksEnabled = true; tacticalFollowMode = 0; tacticalTickStyle = 2; tacticalTickLabels = true; tacticalMilDots = false; tacticalTickLabelSize = 10f; break;
            case "fineCross": color = Color.parseColor("#00ffaa"); armLength = 65f; gap = 3f; outerRadius = 0f; innerRadius = 0f; lineWidth = 2f; dotRadius = 3f; break;
            case "triangleUp": color = Color.parseColor("#ffaa00"); armLength = 42f; gap = 7f; outerRadius = 0f; innerRadius = 0f; lineWidth = 5f; dotRadius = 5f; triangleHeight = 16f; armShape = "triangle"; break;
            case "hexagon": color = Color.parseColor("#ff0066"); armLength = 42f; gap = 10f; outerRadius = 0f; innerRadius = 0f; lineWidth = 4f; dotRadius = 6f; extraAngle = 30f; extraArms = 6; tickCount = 18; tickLength = 8f; tickOffset = 5f; break;
            case "compass": color = Color.parseColor("#3366ff"); armLength = 65f; gap = 15f; outerRadius = 55f; innerRadius = 20f; lineWidth = 5f; dotRadius = 8f; extraAngle = 45f; extraArms = 4; tickCount = 24; tickLength = 12f; tickOffset = 5f; centerStyle = "cross"; break;
            case "tacticalRing": color = Color.parseColor("#44ddff"); armLength = 48f; gap = 10f; outerRadius = 52f; innerRadius = 0f; lineWidth = 3f; dotRadius = 5f; tickCount = 16; tickLength = 10f; break;
            case "tacticalWave": color = Color.parseColor("#ff66aa"); armLength = 75f; gap = 10f; outerRadius = 0f; innerRadius = 0f; lineWidth = 3f; dotRadius = 5f; extraAngle = 45f; extraArms = 4; tacticalTicksEnabled = true; tacticalFollowMode = 0; tacticalTickStyle = 1; tacticalTickLabels = true; tacticalMilDots = false; tacticalTickSpacing = 18f; tacticalTickLength = 14f; tacticalTickLabelSize = 11f; centerStyle = "cross"; break;
            case "squareDot": color = Color.parseColor("#44ffff"); armLength = 35f; gap = 6f; outerRadius = 45f; innerRadius = 30f; lineWidth = 6f; dotRadius = 4f; ringShape = "square"; break;
            case "crosshair": color = Color.parseColor("#ff6600"); armLength = 60f; gap = 8f; outerRadius = 60f; innerRadius = 20f; lineWidth = 3f; dotRadius = 6f; extraAngle = 45f; extraArms = 4; tickCount = 8; tickLength = 18f; tickOffset = 6f; centerStyle = "cross"; break;
            case "diamond": color = Color.parseColor("#00ff66"); armLength = 40f; gap = 8f; outerRadius = 0f; innerRadius = 0f; lineWidth = 4f; dotRadius = 5f; globalRotate = 45f; extraAngle = 45f; extraArms = 4; break;
            // Used for any key without its own case. It keeps the current color and draws a
            // 48-long arm design with four extra arms and 12 ticks.
            default: armLength = 48f; gap = 10f; outerRadius = 62f; innerRadius = 26f; lineWidth = 5f; dotRadius = 5f; extraArms = 4; tickCount = 12; break;
        }

        // Main color goes to the field, the swatch and the view together before any other value is
        // pushed.
        currentColor = color;
        if (mainColorButton != null) {
            mainColorButton.setCardBackgroundColor(color);
        }
        crosshairView.setMainColor(color);
        crosshairView.setGlobalAlpha(alpha);
        crosshairView.setLineStyle(lineStyle);
        crosshairView.setArmShape(armShape);
        crosshairView.setRingShape(ringShape);
        crosshairView.setArmLength(armLength);
        crosshairView.setCenterGap(gap);
        crosshairView.setMainArms(mainArms);
        crosshairView.setExtraArms(extraArms);
        crosshairView.setGlobalRotate(globalRotate);
        crosshairView.setLineWidth(lineWidth);
        crosshairView.setArrowWidth(arrowWidth);
        crosshairView.setTriangleHeight(triangleHeight);
        crosshairView.setOuterRadius(outerRadius);
        crosshairView.setInnerRadius(innerRadius);
        crosshairView.setDashLength(dashLength);
        crosshairView.setDashGap(dashGap);
        // The dash-dot second length, the gradient settings and the dash type are not part of any
        // preset. They are always reset to fixed values.
        crosshairView.setDashLength2(6f);
        crosshairView.setDashType("normal");
        crosshairView.setGradientInterval(8f);
        crosshairView.setGradientRatio(0.3f);
        crosshairView.setGradientDirection("grow");
        crosshairView.setExtraArmAngle(extraAngle);
        crosshairView.setEllipseRatio(ellipseRatio);
        crosshairView.setCornerRadius(cornerRadius);
        crosshairView.setTrapezoidRatio(trapezoidRatio);
        crosshairView.setRingAngle(ringAngle);
        crosshairView.setPolygonSides(polygonSides);
        crosshairView.setGradientStartColor(gradientStart);
        crosshairView.setGradientEndColor(gradientEnd);
        crosshairView.setTickCount(tickCount);
        crosshairView.setTickLength(tickLength);
        crosshairView.setTickOffset(tickOffset);
        crosshairView.setTickAngle(tickAngle);
        crosshairView.setDotRadius(dotRadius);
        crosshairView.setCenterStyle(centerStyle);
        crosshairView.setTacticalTicksEnabled(tacticalTicksEnabled);
        crosshairView.setTacticalFollowMode(tacticalFollowMode);
        crosshairView.setTacticalTickSpacing(tacticalTickSpacing);
        crosshairView.setTacticalTickLength(tacticalTickLength);
        crosshairView.setTacticalTickStyle(tacticalTickStyle);
        crosshairView.setTacticalTickLabels(tacticalTickLabels);
        crosshairView.setTacticalTickLabelSize(tacticalTickLabelSize);
        crosshairView.setTacticalMilDots(tacticalMilDots);
        crosshairView.setTacticalMilDotSize(tacticalMilDotSize);

        // The sliders get their scaled forms. For example, alpha 1 becomes 100 and line width 5.5
        // becomes 11.
        alphaSlider.setValue(alpha * 100f);
        armLengthSlider.setValue(armLength);
        centerGapSlider.setValue(gap);
        mainArmsSlider.setValue(mainArms);
        extraArmsSlider.setValue(extraArms);
        globalRotateSlider.setValue(globalRotate);
        // Preset widths are multiples of 0.5, so the doubled value lands exactly on the slider's
        // step of 1.
        lineWidthSlider.setValue(lineWidth * 2f);
        arrowWidthSlider.setValue(arrowWidth);
        triangleHeightSlider.setValue(triangleHeight);
        outerRadiusSlider.setValue(outerRadius);
        innerRadiusSlider.setValue(innerRadius);
        dashLengthSlider.setValue(dashLength);
        dashGapSlider.setValue(dashGap);
        dashLength2Slider.setValue(6f);
        gradientIntervalSlider.setValue(8f);
        gradientRatioSlider.setValue(0.3f * 100f);
        gradientDirectionToggle.check(R.id.gradient_dir_grow);
        extraArmAngleSlider.setValue(extraAngle);
        dashTypeToggle.check(R.id.dash_type_normal);
        // The fixed ellipse ratio 1.3 maps to slider value 3, and trapezoid ratio 0.6 maps to 40.
        ellipseRatioSlider.setValue((ellipseRatio - 1f) * 10f);
        cornerRadiusSlider.setValue(cornerRadius);
        trapezoidRatioSlider.setValue((trapezoidRatio - 0.2f) * 100f);
        ringAngleSlider.setValue(ringAngle);
        polygonSidesSlider.setValue(polygonSides);
        tacticalSpacingSlider.setValue(tacticalTickSpacing);
        tacticalLengthSlider.setValue(tacticalTickLength);
        tacticalLabelSizeSlider.setValue(tacticalTickLabelSize);
        tacticalMilDotSizeSlider.setValue(tacticalMilDotSize);

        // If this changes the switch state, its listener resets the view's follow mode and tick
        // style to 0. The toggle checks that follow put the preset's values back through the
        // toggles' listeners.
        tacticalTicksSwitch.setChecked(tacticalTicksEnabled);
        tacticalTicksPanel.setVisibility(tacticalTicksEnabled ? View.VISIBLE : View.GONE);

        // Follow mode 1 checks the extra-arms button and 2 the main-arms button; any other value
        // checks the both button.
        if (tacticalFollowMode == 1) {
            tacticalFollowToggle.check(R.id.tactical_follow_extra);
        } else if (tacticalFollowMode == 2) {
            tacticalFollowToggle.check(R.id.tactical_follow_main);
        } else {
            tacticalFollowToggle.check(R.id.tactical_follow_both);
        }

        if (tacticalTickStyle == 1) {
            tacticalTickStyleToggle.check(R.id.tactical_tick_style_wave);
        } else if (tacticalTickStyle == 2) {
            tacticalTickStyleToggle.check(R.id.tactical_tick_style_ruler);
        } else if (tacticalTickStyle == 3) {
            tacticalTickStyleToggle.check(R.id.tactical_tick_style_gradient);
        } else if (tacticalTickStyle == 4) {
            tacticalTickStyleToggle.check(R.id.tactical_tick_style_gradient_reverse);
        } else {
            tacticalTickStyleToggle.check(R.id.tactical_tick_style_normal);
        }

        tacticalLabelsSwitch.setChecked(tacticalTickLabels);
        tacticalMilDotsSwitch.setChecked(tacticalMilDots);
        tickCountSlider.setValue(tickCount);
        tickLengthSlider.setValue(tickLength);
        tickOffsetSlider.setValue(tickOffset);
        tickAngleSlider.setValue(tickAngle);
        dotRadiusSlider.setValue(dotRadius);
        // These checks fire the toggle listeners, which set the same strings on the view again and
        // recompute visibility.
        if ("solid".equals(lineStyle)) lineStyleToggle.check(R.id.line_style_solid);
        else if ("dashed".equals(lineStyle)) lineStyleToggle.check(R.id.line_style_dashed);
        else if ("dotted".equals(lineStyle)) lineStyleToggle.check(R.id.line_style_dotted);
        else if ("dashDot".equals(lineStyle)) lineStyleToggle.check(R.id.line_style_dashdot);
        else if ("gradient".equals(lineStyle)) lineStyleToggle.check(R.id.line_style_gradient);
        else if ("gradientDashed".equals(lineStyle)) lineStyleToggle.check(R.id.line_style_gradient_dashed);
        if ("line".equals(armShape)) armShapeToggle.check(R.id.arm_shape_line);
        else if ("arrow".equals(armShape)) armShapeToggle.check(R.id.arm_shape_arrow);
        else if ("triangle".equals(armShape)) armShapeToggle.check(R.id.arm_shape_triangle);
        else if ("triangleInverted".equals(armShape)) armShapeToggle.check(R.id.arm_shape_triangle_inverted);
        else if ("diamond".equals(armShape)) armShapeToggle.check(R.id.arm_shape_diamond);
        else if ("star".equals(armShape)) armShapeToggle.check(R.id.arm_shape_star);
        else if ("chevron".equals(armShape)) armShapeToggle.check(R.id.arm_shape_chevron);
        else if ("chevronInverted".equals(armShape)) armShapeToggle.check(R.id.arm_shape_chevron_inverted);
        if ("circle".equals(ringShape)) ringShapeToggle.check(R.id.ring_shape_circle);
        else if ("ellipse".equals(ringShape)) ringShapeToggle.check(R.id.ring_shape_ellipse);
        else if ("square".equals(ringShape)) ringShapeToggle.check(R.id.ring_shape_square);
        else if ("roundedRect".equals(ringShape)) ringShapeToggle.check(R.id.ring_shape_rounded_rect);
        else if ("cornerBox".equals(ringShape)) ringShapeToggle.check(R.id.ring_shape_corner_box);
        else if ("trapezoid".equals(ringShape)) ringShapeToggle.check(R.id.ring_shape_trapezoid);
        else if ("polygon".equals(ringShape)) ringShapeToggle.check(R.id.ring_shape_polygon);
        // Only dot, ring and cross are matched here, because they are the only center styles the
        // presets set.
        if ("dot".equals(centerStyle)) centerStyleToggle.check(R.id.style_dot);
        else if ("ring".equals(centerStyle)) centerStyleToggle.check(R.id.style_ring);
        else if ("cross".equals(centerStyle)) centerStyleToggle.check(R.id.style_cross);

        // Labels are written from the preset values themselves, because the slider listeners
        // ignore programmatic changes and would not update them.
        alphaValue.setText((int) (alpha * 100) + "%");
        armLengthValue.setText(String.valueOf((int) armLength));
        centerGapValue.setText(String.valueOf((int) gap));
        mainArmsValue.setText(String.valueOf(mainArms));
        extraArmsValue.setText(String.valueOf(extraArms));
        globalRotateValue.setText((int) globalRotate + "\u00b0");
        // Shows the real width, not the doubled slider value. A preset width of 5.5 reads "5.5".
        lineWidthValue.setText(String.format("%.1f", lineWidth));
        arrowWidthValue.setText(String.valueOf((int) arrowWidth));
        triangleHeightValue.setText(String.valueOf((int) triangleHeight));
        outerRadiusValue.setText(String.valueOf((int) outerRadius));
        innerRadiusValue.setText(String.valueOf((int) innerRadius));
        dashLengthValue.setText(String.valueOf((int) dashLength));
        dashGapValue.setText(String.valueOf((int) dashGap));
        // These values are not preset locals, so the labels read them back from the view after it
        // has been set.
        dashLength2Value.setText(String.valueOf((int)crosshairView.getDashLength2()));
        gradientIntervalValue.setText(String.valueOf((int)crosshairView.getGradientInterval()));
        gradientRatioValue.setText(String.format("%.0f%%", crosshairView.getGradientRatio() * 100));
        extraArmAngleValue.setText((int) crosshairView.getExtraArmAngle() + "\u00b0");
        // Shows the fixed 1.3 that every preset uses.
        ellipseRatioValue.setText(String.format("%.1f", 1.3f));
        cornerRadiusValue.setText(String.valueOf((int) cornerRadius));
        trapezoidRatioValue.setText(String.format("%.2f", trapezoidRatio));
        ringAngleValue.setText((int) ringAngle + "\u00b0");
        tacticalSpacingValue.setText(String.valueOf((int) tacticalTickSpacing));
        tacticalLengthValue.setText(String.valueOf((int) tacticalTickLength));
        tacticalLabelSizeValue.setText(String.valueOf((int) tacticalTickLabelSize));
        tacticalMilDotSizeValue.setText(String.valueOf((int) crosshairView.getTacticalMilDotSize()));
        tickCountValue.setText(String.valueOf(tickCount));
        tickLengthValue.setText(String.valueOf((int) tickLength));
        tickOffsetValue.setText(String.valueOf((int) tickOffset));
        tickAngleValue.setText((int) tickAngle + "\u00b0");
        dotRadiusValue.setText(String.valueOf((int) dotRadius));

        // Runs after all toggles are checked, so rows match the final shapes and style.
        updateVisibility();
        // Sets the extra arm angle row again from the view's count, agreeing with the slider-based
        // check inside updateVisibility.
        findViewById(R.id.extra_arm_angle_row).setVisibility(crosshairView.getExtraArms() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads a saved or imported config into the view and all widgets, in the same order as
     * loadSavedState. It then clamps and relabels every slider and reports the load with a short
     * toast.
     */
    private void applyConfig(PresetAdapter.PresetConfig config) {
        // Stays true until the clamp and relabel steps at the end have finished.
        updating = true;
        currentColor = config.color;
        if (mainColorButton != null) {
            mainColorButton.setCardBackgroundColor(currentColor);
        }
        crosshairView.setMainColor(currentColor);
        // A config's values go to the view first. The widget updates below only mirror them, apart
        // from what the toggle and switch listeners set again.
        crosshairView.setGlobalAlpha(config.alpha);
        crosshairView.setLineStyle(config.lineStyle);
        crosshairView.setArmShape(config.armShape);
        crosshairView.setRingShape(config.ringShape);
        crosshairView.setArmLength(config.armLength);
        crosshairView.setCenterGap(config.centerGap);
        crosshairView.setMainArms(config.mainArms);
        crosshairView.setExtraArms(config.extraArms);
        crosshairView.setGlobalRotate(config.globalRotate);
        crosshairView.setLineWidth(config.lineWidth);
        crosshairView.setArrowWidth(config.arrowWidth);
        crosshairView.setTriangleHeight(config.triangleHeight);
        crosshairView.setOuterRadius(config.outerRadius);
        crosshairView.setInnerRadius(config.innerRadius);
        crosshairView.setDashLength(config.dashLength);
        crosshairView.setDashGap(config.dashGap);
        crosshairView.setDashType(config.dashType);
        crosshairView.setDashLength2(config.dashLength2);
        crosshairView.setGradientInterval(config.gradientInterval);
        crosshairView.setGradientRatio(config.gradientRatio);
        crosshairView.setGradientDirection(config.gradientDirection);
        crosshairView.setExtraArmAngle(config.extraArmAngle);
        crosshairView.setEllipseRatio(config.ellipseRatio);
        crosshairView.setCornerRadius(config.cornerRadius);
        crosshairView.setTrapezoidRatio(config.trapezoidRatio);
        crosshairView.setRingAngle(config.ringAngle);
        crosshairView.setPolygonSides(config.polygonSides);
        crosshairView.setGradientStartColor(config.gradientStartColor);
        crosshairView.setGradientEndColor(config.gradientEndColor);
        crosshairView.setTickCount(config.tickCount);
        crosshairView.setTickLength(config.tickLength);
        crosshairView.setTickOffset(config.tickOffset);
        crosshairView.setTickAngle(config.tickAngle);
        crosshairView.setTacticalTicksEnabled(config.tacticalTicksEnabled);
        crosshairView.setTacticalFollowMode(config.tacticalFollowMode);
        crosshairView.setTacticalTickSpacing(config.tacticalTickSpacing);
        crosshairView.setTacticalTickLength(config.tacticalTickLength);
        crosshairView.setTacticalTickStyle(config.tacticalTickStyle);
        crosshairView.setTacticalTickLabels(config.tacticalTickLabels);
        crosshairView.setTacticalTickLabelSize(config.tacticalTickLabelSize);
        crosshairView.setTacticalMilDots(config.tacticalMilDots);
        crosshairView.setTacticalMilDotSize(config.tacticalMilDotSize);
        crosshairView.setDotRadius(config.dotRadius);
        crosshairView.setCenterStyle(config.centerStyle);

        // Loaded designs always use the unified color mode
        crosshairView.setUnifyColors(true);
        // Configs carry no zone colors, which is why the unified mode is forced. This check also
        // fires the toggle listener, which stores the unified mode in preferences.
        unifyColorsToggle.check(R.id.unify_colors_on);
        mainColorLayout.setVisibility(View.VISIBLE);
        zoneColorsLayout.setVisibility(View.GONE);

        alphaSlider.setValue(config.alpha * 100f);
        armLengthSlider.setValue(config.armLength);
        centerGapSlider.setValue(config.centerGap);
        mainArmsSlider.setValue(config.mainArms);
        extraArmsSlider.setValue(config.extraArms);
        globalRotateSlider.setValue(config.globalRotate);
        // The stored width is doubled for the slider. For example, 2.5 becomes 5.
        lineWidthSlider.setValue(config.lineWidth * 2f);
        arrowWidthSlider.setValue(config.arrowWidth);
        triangleHeightSlider.setValue(config.triangleHeight);
        outerRadiusSlider.setValue(config.outerRadius);
        innerRadiusSlider.setValue(config.innerRadius);
        dashLengthSlider.setValue(config.dashLength);
        dashGapSlider.setValue(config.dashGap);
        dashLength2Slider.setValue(config.dashLength2);
        gradientIntervalSlider.setValue(config.gradientInterval);
        gradientRatioSlider.setValue(config.gradientRatio * 100f);
        // Any direction other than "grow" checks the shrink button.
        if ("grow".equals(config.gradientDirection)) {
            gradientDirectionToggle.check(R.id.gradient_dir_grow);
        } else {
            gradientDirectionToggle.check(R.id.gradient_dir_shrink);
        }
        extraArmAngleSlider.setValue(config.extraArmAngle);
        String configDashType = config.dashType;
        if ("growingGap".equals(configDashType)) {
            dashTypeToggle.check(R.id.dash_type_growing_gap);
        } else if ("growingDash".equals(configDashType)) {
            dashTypeToggle.check(R.id.dash_type_growing_dash);
        } else {
            dashTypeToggle.check(R.id.dash_type_normal);
        }
        // A ratio such as 1.25 gives 2.5, which is off the slider's step. clampSliderValues at the
        // end rounds it to 3 (values of exactly .5 round upward).
        ellipseRatioSlider.setValue((config.ellipseRatio - 1f) * 10f);
        cornerRadiusSlider.setValue(config.cornerRadius);
        trapezoidRatioSlider.setValue((config.trapezoidRatio - 0.2f) * 100f);
        ringAngleSlider.setValue(config.ringAngle);
        polygonSidesSlider.setValue(config.polygonSides);
        tickCountSlider.setValue(config.tickCount);
        tickLengthSlider.setValue(config.tickLength);
        tickOffsetSlider.setValue(config.tickOffset);
        tickAngleSlider.setValue(config.tickAngle);

        // If this changes the switch state, its listener resets follow mode and tick style. The
        // checks below restore the config's values through the toggles' listeners.
        tacticalTicksSwitch.setChecked(config.tacticalTicksEnabled);
        tacticalTicksPanel.setVisibility(config.tacticalTicksEnabled ? View.VISIBLE : View.GONE);

        int followMode = config.tacticalFollowMode;
        if (followMode == 1) {
            tacticalFollowToggle.check(R.id.tactical_follow_extra);
        } else if (followMode == 2) {
            tacticalFollowToggle.check(R.id.tactical_follow_main);
        } else {
            tacticalFollowToggle.check(R.id.tactical_follow_both);
        }

        tacticalSpacingSlider.setValue(config.tacticalTickSpacing);
        tacticalLengthSlider.setValue(config.tacticalTickLength);
        tacticalLabelSizeSlider.setValue(config.tacticalTickLabelSize);
        tacticalMilDotSizeSlider.setValue(config.tacticalMilDotSize);

        // Same numbering as the tick style toggle listener: 1 wave, 2 ruler, 3 gradient, 4
        // reversed gradient, anything else normal.
        int tickStyle = config.tacticalTickStyle;
        if (tickStyle == 1) {
            tacticalTickStyleToggle.check(R.id.tactical_tick_style_wave);
        } else if (tickStyle == 2) {
            tacticalTickStyleToggle.check(R.id.tactical_tick_style_ruler);
        } else if (tickStyle == 3) {
            tacticalTickStyleToggle.check(R.id.tactical_tick_style_gradient);
        } else if (tickStyle == 4) {
            tacticalTickStyleToggle.check(R.id.tactical_tick_style_gradient_reverse);
        } else {
            tacticalTickStyleToggle.check(R.id.tactical_tick_style_normal);
        }

        tacticalLabelsSwitch.setChecked(config.tacticalTickLabels);
        tacticalMilDotsSwitch.setChecked(config.tacticalMilDots);
        dotRadiusSlider.setValue(config.dotRadius);

        // A string that matches none of these leaves the toggle as it was, while the view keeps
        // the config's string.
        String configLineStyle = config.lineStyle;
        if ("solid".equals(configLineStyle)) {
            lineStyleToggle.check(R.id.line_style_solid);
        } else if ("dashed".equals(configLineStyle)) {
            lineStyleToggle.check(R.id.line_style_dashed);
        } else if ("dotted".equals(configLineStyle)) {
            lineStyleToggle.check(R.id.line_style_dotted);
        } else if ("dashDot".equals(configLineStyle)) {
            lineStyleToggle.check(R.id.line_style_dashdot);
        } else if ("gradient".equals(configLineStyle)) {
            lineStyleToggle.check(R.id.line_style_gradient);
        } else if ("gradientDashed".equals(configLineStyle)) {
            lineStyleToggle.check(R.id.line_style_gradient_dashed);
        }

        String configArmShape = config.armShape;
        if ("line".equals(configArmShape)) {
            armShapeToggle.check(R.id.arm_shape_line);
        } else if ("arrow".equals(configArmShape)) {
            armShapeToggle.check(R.id.arm_shape_arrow);
        } else if ("triangle".equals(configArmShape)) {
            armShapeToggle.check(R.id.arm_shape_triangle);
        } else if ("triangleInverted".equals(configArmShape)) {
            armShapeToggle.check(R.id.arm_shape_triangle_inverted);
        } else if ("diamond".equals(configArmShape)) {
            armShapeToggle.check(R.id.arm_shape_diamond);
        } else if ("star".equals(configArmShape)) {
            armShapeToggle.check(R.id.arm_shape_star);
        } else if ("chevron".equals(configArmShape)) {
            armShapeToggle.check(R.id.arm_shape_chevron);
        } else if ("chevronInverted".equals(configArmShape)) {
            armShapeToggle.check(R.id.arm_shape_chevron_inverted);
        }

        String configRingShape = config.ringShape;
        if ("circle".equals(configRingShape)) {
            ringShapeToggle.check(R.id.ring_shape_circle);
        } else if ("ellipse".equals(configRingShape)) {
            ringShapeToggle.check(R.id.ring_shape_ellipse);
        } else if ("square".equals(configRingShape)) {
            ringShapeToggle.check(R.id.ring_shape_square);
        } else if ("roundedRect".equals(configRingShape)) {
            ringShapeToggle.check(R.id.ring_shape_rounded_rect);
        } else if ("cornerBox".equals(configRingShape)) {
            ringShapeToggle.check(R.id.ring_shape_corner_box);
        } else if ("trapezoid".equals(configRingShape)) {
            ringShapeToggle.check(R.id.ring_shape_trapezoid);
        } else if ("polygon".equals(configRingShape)) {
            ringShapeToggle.check(R.id.ring_shape_polygon);
        }

        String configCenterStyle = config.centerStyle;
        if ("dot".equals(configCenterStyle)) {
            centerStyleToggle.check(R.id.style_dot);
        } else if ("ring".equals(configCenterStyle)) {
            centerStyleToggle.check(R.id.style_ring);
        } else if ("cross".equals(configCenterStyle)) {
            centerStyleToggle.check(R.id.style_cross);
        } else if ("crossSolid".equals(configCenterStyle)) {
            centerStyleToggle.check(R.id.style_cross_solid);
        } else if ("square".equals(configCenterStyle)) {
            centerStyleToggle.check(R.id.style_square);
        } else if ("squareSolid".equals(configCenterStyle)) {
            centerStyleToggle.check(R.id.style_square_solid);
        } else if ("diamond".equals(configCenterStyle)) {
            centerStyleToggle.check(R.id.style_diamond);
        } else if ("diamondSolid".equals(configCenterStyle)) {
            centerStyleToggle.check(R.id.style_diamond_solid);
        } else if ("triangleUp".equals(configCenterStyle)) {
            centerStyleToggle.check(R.id.style_triangle_up);
        } else if ("triangleUpSolid".equals(configCenterStyle)) {
            centerStyleToggle.check(R.id.style_triangle_up_solid);
        }

        // Brings every slider into its range and onto its step before the labels are drawn from
        // them.
        clampSliderValues();
        updateVisibility();
        // Runs after the clamp, so the labels show the snapped slider values.
        updateValueLabels();
        updating = false;
        // The toast appears on every applyConfig call, including history results and imported
        // files.
        Toast.makeText(this, "\u5df2\u52a0\u8f7d\u8bbe\u8ba1", Toast.LENGTH_SHORT).show();
    }

    /**
     * Restores the design saved in onPause. With no saved JSON, or JSON that fails to parse, it
     * falls back to the "sniper" preset.
     */
    private void loadSavedState() {
        updating = true;
        try {
            // The separate unify preference is applied first. When a JSON snapshot exists, its own
            // unifyColors value replaces this choice below.
            boolean unifyColors = prefs.getBoolean("imgdesign_unify_colors", true);
            unifyColorsToggle.check(unifyColors ? R.id.unify_colors_on : R.id.unify_colors_off);

            String paramsJson = prefs.getString("imgdesign_params", "");
            // An empty string means nothing was saved yet. The "sniper" preset is applied and the
            // method returns; the finally block still clears updating.
            if (paramsJson.isEmpty()) {
                applyPreset("sniper");
                return;
            }

            // Throws JSONException for text that is not a JSON object, which sends control to the
            // catch below. Missing keys do not throw, because every read uses opt with a default.
            JSONObject obj = new JSONObject(paramsJson);
            // The key names read here must match those written in configToJson, or saved values
            // silently fall back to these defaults.
            currentColor = obj.optInt("mainColor", Color.parseColor("#ff3366"));
            crosshairView.setMainColor(currentColor);
            if (mainColorButton != null) {
                mainColorButton.setCardBackgroundColor(currentColor);
            }

            // Numbers are read as doubles and narrowed to float for the view.
            crosshairView.setGlobalAlpha((float) obj.optDouble("globalAlpha", 1.0));
            crosshairView.setLineStyle(obj.optString("lineStyle", "solid"));
            crosshairView.setArmShape(obj.optString("armShape", "line"));
            crosshairView.setRingShape(obj.optString("ringShape", "circle"));
            crosshairView.setArmLength((float) obj.optDouble("armLength", 48.0));
            crosshairView.setCenterGap((float) obj.optDouble("centerGap", 10.0));
            crosshairView.setMainArms(obj.optInt("mainArms", 4));
            crosshairView.setExtraArms(obj.optInt("extraArms", 4));
            crosshairView.setGlobalRotate((float) obj.optDouble("globalRotate", 0.0));
            crosshairView.setLineWidth((float) obj.optDouble("lineWidth", 5.0));
            crosshairView.setArrowWidth((float) obj.optDouble("arrowWidth", 12.0));
            crosshairView.setTriangleHeight((float) obj.optDouble("triangleHeight", 15.0));
            crosshairView.setOuterRadius((float) obj.optDouble("outerRadius", 62.0));
            crosshairView.setInnerRadius((float) obj.optDouble("innerRadius", 26.0));

            // A legacy "dashPattern" value derives both dash length and gap
            float oldPattern = (float) obj.optDouble("dashPattern", -1.0);
            // -1 means the key is absent. A legacy pattern of 4 gives dash length 6 and gap 4,
            // while 0.5 gives 0.75 and 0.5, both raised to the minimum of 1.
            if (oldPattern != -1.0f) {
                crosshairView.setDashLength(Math.max(1.0f, oldPattern * 1.5f));
                crosshairView.setDashGap(Math.max(1.0f, oldPattern));
            } else {
                crosshairView.setDashLength((float) obj.optDouble("dashLength", 8.0));
                crosshairView.setDashGap((float) obj.optDouble("dashGap", 4.0));
            }

            crosshairView.setDashType(obj.optString("dashType", "normal"));
            crosshairView.setDashLength2((float) obj.optDouble("dashLength2", 6.0));
            crosshairView.setGradientInterval((float) obj.optDouble("gradientInterval", 8.0));
            crosshairView.setGradientRatio((float) obj.optDouble("gradientRatio", 0.3));
            crosshairView.setGradientDirection(obj.optString("gradientDirection", "grow"));
            crosshairView.setExtraArmAngle((float) obj.optDouble("extraArmAngle", 0.0));
            crosshairView.setEllipseRatio((float) obj.optDouble("ellipseRatio", 1.3));
            crosshairView.setCornerRadius((float) obj.optDouble("cornerRadius", 8.0));
            crosshairView.setTrapezoidRatio((float) obj.optDouble("trapezoidRatio", 0.6));
            crosshairView.setRingAngle((float) obj.optDouble("ringAngle", 0.0));
            crosshairView.setPolygonSides(obj.optInt("polygonSides", 6));
            // If no gradient start color was saved, it takes the main color read above.
            crosshairView.setGradientStartColor(obj.optInt("gradientStartColor", currentColor));
            crosshairView.setGradientEndColor(obj.optInt("gradientEndColor", Color.parseColor("#ffffff")));
            crosshairView.setTickCount(obj.optInt("tickCount", 12));
            crosshairView.setTickLength((float) obj.optDouble("tickLength", 14.0));
            crosshairView.setTickOffset((float) obj.optDouble("tickOffset", 4.0));
            crosshairView.setTickAngle((float) obj.optDouble("tickAngle", 0.0));

            crosshairView.setTacticalTicksEnabled(obj.optBoolean("tacticalTicksEnabled", false));
            crosshairView.setTacticalFollowMode(obj.optInt("tacticalFollowMode", 0));
            crosshairView.setTacticalTickSpacing((float) obj.optDouble("tacticalTickSpacing", 20.0));
            crosshairView.setTacticalTickLength((float) obj.optDouble("tacticalTickLength", 12.0));
            crosshairView.setTacticalTickStyle(obj.optInt("tacticalTickStyle", 0));
            crosshairView.setTacticalTickLabels(obj.optBoolean("tacticalTickLabels", false));
            crosshairView.setTacticalTickLabelSize((float) obj.optDouble("tacticalTickLabelSize", 12.0));
            crosshairView.setTacticalMilDots(obj.optBoolean("tacticalMilDots", false));
            crosshairView.setTacticalMilDotSize((float) obj.optDouble("tacticalMilDotSize", 5.0));
            crosshairView.setDotRadius((float) obj.optDouble("dotRadius", 5.0));
            crosshairView.setCenterStyle(obj.optString("centerStyle", "dot"));

            boolean unify = obj.optBoolean("unifyColors", true);
            crosshairView.setUnifyColors(unify);
            // Checking the toggle fires its listener when the selection changes. In zone mode that
            // listener paints every zone with the main color, so the saved zone colors below must
            // be applied after it.
            unifyColorsToggle.check(unify ? R.id.unify_colors_on : R.id.unify_colors_off);

            mainColorLayout.setVisibility(unify ? View.VISIBLE : View.GONE);
            zoneColorsLayout.setVisibility(unify ? View.GONE : View.VISIBLE);

            // Zone mode: restore each zone color on both the view and its button
            if (!unify) {
                int armsColor = obj.optInt("armsColor", currentColor);
                int outerRingColor = obj.optInt("outerRingColor", currentColor);
                int innerRingColor = obj.optInt("innerRingColor", currentColor);
                int ticksColor = obj.optInt("ticksColor", currentColor);
                int centerDotColor = obj.optInt("centerDotColor", currentColor);

                crosshairView.setArmsColor(armsColor);
                crosshairView.setOuterRingColor(outerRingColor);
                crosshairView.setInnerRingColor(innerRingColor);
                crosshairView.setTicksColor(ticksColor);
                crosshairView.setCenterDotColor(centerDotColor);

                armsColorButton.setCardBackgroundColor(armsColor);
                outerRingColorButton.setCardBackgroundColor(outerRingColor);
                innerRingColorButton.setCardBackgroundColor(innerRingColor);
                ticksColorButton.setCardBackgroundColor(ticksColor);
                centerDotColorButton.setCardBackgroundColor(centerDotColor);
            }

            // Sliders are filled from the view's getters, not straight from the JSON, so both
            // legacy and current keys go through the same path.
            alphaSlider.setValue(crosshairView.getGlobalAlpha() * 100f);
            armLengthSlider.setValue(crosshairView.getArmLength());
            centerGapSlider.setValue(crosshairView.getCenterGap());
            mainArmsSlider.setValue(crosshairView.getMainArms());
            extraArmsSlider.setValue(crosshairView.getExtraArms());
            globalRotateSlider.setValue(crosshairView.getGlobalRotate());
            // The view width is doubled for the slider. For example, 5.5 becomes 11.
            lineWidthSlider.setValue(crosshairView.getLineWidth() * 2f);
            arrowWidthSlider.setValue(crosshairView.getArrowWidth());
            triangleHeightSlider.setValue(crosshairView.getTriangleHeight());
            outerRadiusSlider.setValue(crosshairView.getOuterRadius());
            innerRadiusSlider.setValue(crosshairView.getInnerRadius());
            dashLengthSlider.setValue(crosshairView.getDashLength());
            dashGapSlider.setValue(crosshairView.getDashGap());
            dashLength2Slider.setValue(crosshairView.getDashLength2());
            gradientIntervalSlider.setValue(crosshairView.getGradientInterval());
            gradientRatioSlider.setValue(crosshairView.getGradientRatio() * 100f);
            String savedDirection = crosshairView.getGradientDirection();
            if ("grow".equals(savedDirection)) {
                gradientDirectionToggle.check(R.id.gradient_dir_grow);
            } else {
                gradientDirectionToggle.check(R.id.gradient_dir_shrink);
            }
            extraArmAngleSlider.setValue(crosshairView.getExtraArmAngle());
            String savedDashType = crosshairView.getDashType();
            if ("growingGap".equals(savedDashType)) {
                dashTypeToggle.check(R.id.dash_type_growing_gap);
            } else if ("growingDash".equals(savedDashType)) {
                dashTypeToggle.check(R.id.dash_type_growing_dash);
            } else {
                dashTypeToggle.check(R.id.dash_type_normal);
            }
            // Converts the ratios back to slider scale. For example, ellipse 1.3 becomes 3, and
            // trapezoid 0.6 becomes 40.
            ellipseRatioSlider.setValue((crosshairView.getEllipseRatio() - 1f) * 10f);
            cornerRadiusSlider.setValue(crosshairView.getCornerRadius());
            trapezoidRatioSlider.setValue((crosshairView.getTrapezoidRatio() - 0.2f) * 100f);
            ringAngleSlider.setValue(crosshairView.getRingAngle());
            polygonSidesSlider.setValue(crosshairView.getPolygonSides());
            tickCountSlider.setValue(crosshairView.getTickCount());
            tickLengthSlider.setValue(crosshairView.getTickLength());
            tickOffsetSlider.setValue(crosshairView.getTickOffset());
            tickAngleSlider.setValue(crosshairView.getTickAngle());

            // Read before the switch: turning it on resets the view's follow mode and tick style.
            int followMode = crosshairView.getTacticalFollowMode();
            int tickStyle = crosshairView.getTacticalTickStyle();
            tacticalTicksSwitch.setChecked(crosshairView.isTacticalTicksEnabled());
            tacticalTicksPanel.setVisibility(crosshairView.isTacticalTicksEnabled() ? View.VISIBLE : View.GONE);

            if (followMode == 1) {
                tacticalFollowToggle.check(R.id.tactical_follow_extra);
            } else if (followMode == 2) {
                tacticalFollowToggle.check(R.id.tactical_follow_main);
            } else {
                tacticalFollowToggle.check(R.id.tactical_follow_both);
            }

            tacticalSpacingSlider.setValue(crosshairView.getTacticalTickSpacing());
            tacticalLengthSlider.setValue(crosshairView.getTacticalTickLength());
            tacticalLabelSizeSlider.setValue(crosshairView.getTacticalTickLabelSize());
            tacticalMilDotSizeSlider.setValue(crosshairView.getTacticalMilDotSize());

            if (tickStyle == 1) {
                tacticalTickStyleToggle.check(R.id.tactical_tick_style_wave);
            } else if (tickStyle == 2) {
                tacticalTickStyleToggle.check(R.id.tactical_tick_style_ruler);
            } else if (tickStyle == 3) {
                tacticalTickStyleToggle.check(R.id.tactical_tick_style_gradient);
            } else if (tickStyle == 4) {
                tacticalTickStyleToggle.check(R.id.tactical_tick_style_gradient_reverse);
            } else {
                tacticalTickStyleToggle.check(R.id.tactical_tick_style_normal);
            }

            tacticalLabelsSwitch.setChecked(crosshairView.isTacticalTickLabels());
            tacticalMilDotsSwitch.setChecked(crosshairView.isTacticalMilDots());

            dotRadiusSlider.setValue(crosshairView.getDotRadius());

            String savedLineStyle = crosshairView.getLineStyle();
            if ("solid".equals(savedLineStyle)) {
                lineStyleToggle.check(R.id.line_style_solid);
            } else if ("dashed".equals(savedLineStyle)) {
                lineStyleToggle.check(R.id.line_style_dashed);
            } else if ("dotted".equals(savedLineStyle)) {
                lineStyleToggle.check(R.id.line_style_dotted);
            } else if ("dashDot".equals(savedLineStyle)) {
                lineStyleToggle.check(R.id.line_style_dashdot);
            } else if ("gradient".equals(savedLineStyle)) {
                lineStyleToggle.check(R.id.line_style_gradient);
            } else if ("gradientDashed".equals(savedLineStyle)) {
                lineStyleToggle.check(R.id.line_style_gradient_dashed);
            }

            String savedArmShape = crosshairView.getArmShape();
            if ("line".equals(savedArmShape)) {
                armShapeToggle.check(R.id.arm_shape_line);
            } else if ("arrow".equals(savedArmShape)) {
                armShapeToggle.check(R.id.arm_shape_arrow);
            } else if ("triangle".equals(savedArmShape)) {
                armShapeToggle.check(R.id.arm_shape_triangle);
            } else if ("triangleInverted".equals(savedArmShape)) {
                armShapeToggle.check(R.id.arm_shape_triangle_inverted);
            } else if ("diamond".equals(savedArmShape)) {
                armShapeToggle.check(R.id.arm_shape_diamond);
            } else if ("star".equals(savedArmShape)) {
                armShapeToggle.check(R.id.arm_shape_star);
            } else if ("chevron".equals(savedArmShape)) {
                armShapeToggle.check(R.id.arm_shape_chevron);
            } else if ("chevronInverted".equals(savedArmShape)) {
                armShapeToggle.check(R.id.arm_shape_chevron_inverted);
            }

            String savedRingShape = crosshairView.getRingShape();
            if ("circle".equals(savedRingShape)) {
                ringShapeToggle.check(R.id.ring_shape_circle);
            } else if ("ellipse".equals(savedRingShape)) {
                ringShapeToggle.check(R.id.ring_shape_ellipse);
            } else if ("square".equals(savedRingShape)) {
                ringShapeToggle.check(R.id.ring_shape_square);
            } else if ("roundedRect".equals(savedRingShape)) {
                ringShapeToggle.check(R.id.ring_shape_rounded_rect);
            } else if ("cornerBox".equals(savedRingShape)) {
                ringShapeToggle.check(R.id.ring_shape_corner_box);
            } else if ("trapezoid".equals(savedRingShape)) {
                ringShapeToggle.check(R.id.ring_shape_trapezoid);
            } else if ("polygon".equals(savedRingShape)) {
                ringShapeToggle.check(R.id.ring_shape_polygon);
            }

            String savedCenterStyle = crosshairView.getCenterStyle();
            if ("dot".equals(savedCenterStyle)) {
                centerStyleToggle.check(R.id.style_dot);
            } else if ("ring".equals(savedCenterStyle)) {
                centerStyleToggle.check(R.id.style_ring);
            } else if ("cross".equals(savedCenterStyle)) {
                centerStyleToggle.check(R.id.style_cross);
            } else if ("crossSolid".equals(savedCenterStyle)) {
                centerStyleToggle.check(R.id.style_cross_solid);
            } else if ("square".equals(savedCenterStyle)) {
                centerStyleToggle.check(R.id.style_square);
            } else if ("squareSolid".equals(savedCenterStyle)) {
                centerStyleToggle.check(R.id.style_square_solid);
            } else if ("diamond".equals(savedCenterStyle)) {
                centerStyleToggle.check(R.id.style_diamond);
            } else if ("diamondSolid".equals(savedCenterStyle)) {
                centerStyleToggle.check(R.id.style_diamond_solid);
            } else if ("triangleUp".equals(savedCenterStyle)) {
                centerStyleToggle.check(R.id.style_triangle_up);
            } else if ("triangleUpSolid".equals(savedCenterStyle)) {
                centerStyleToggle.check(R.id.style_triangle_up_solid);
            }

            // Clamping runs after every slider is set, so any out-of-range or off-step stored
            // value is snapped before the labels are built.
            clampSliderValues();
            updateVisibility();
            updateValueLabels();

            // The preset highlight is restored only on this path. The preset fallbacks do not call
            // setSelectedPreset.
            String currentPreset = prefs.getString("imgdesign_current_preset", "sniper");
            presetAdapter.setSelectedPreset(currentPreset);
        } catch (JSONException ex) {
            // Malformed JSON is replaced by the default preset. That overwrites the current design
            // and stores "sniper" as the current preset.
            applyPreset("sniper");
        } finally {
            // Cleared on every exit, whether the JSON was empty, restored or malformed.
            updating = false;
        }
    }

    /**
     * Serializes the view's full state, plus the main color field, into the JSON that
     * loadSavedState reads. Unlike currentConfig, it also records the color mode and the five zone
     * colors.
     */
    private String configToJson() {
        JSONObject obj = new JSONObject();
        try {
            // The keys written here are the ones loadSavedState looks up. Renaming one on either
            // side loses that value on the next start.
            obj.put("mainColor", currentColor);
            obj.put("globalAlpha", crosshairView.getGlobalAlpha());
            obj.put("lineStyle", crosshairView.getLineStyle());
            obj.put("armShape", crosshairView.getArmShape());
            obj.put("ringShape", crosshairView.getRingShape());
            obj.put("armLength", crosshairView.getArmLength());
            obj.put("centerGap", crosshairView.getCenterGap());
            obj.put("mainArms", crosshairView.getMainArms());
            obj.put("extraArms", crosshairView.getExtraArms());
            obj.put("globalRotate", crosshairView.getGlobalRotate());
            obj.put("lineWidth", crosshairView.getLineWidth());
            obj.put("arrowWidth", crosshairView.getArrowWidth());
            obj.put("triangleHeight", crosshairView.getTriangleHeight());
            obj.put("outerRadius", crosshairView.getOuterRadius());
            obj.put("innerRadius", crosshairView.getInnerRadius());
            obj.put("dashLength", crosshairView.getDashLength());
            obj.put("dashGap", crosshairView.getDashGap());
            obj.put("dashLength2", crosshairView.getDashLength2());
            obj.put("dashType", crosshairView.getDashType());
            obj.put("gradientInterval", crosshairView.getGradientInterval());
            obj.put("gradientRatio", crosshairView.getGradientRatio());
            obj.put("gradientDirection", crosshairView.getGradientDirection());
            obj.put("extraArmAngle", crosshairView.getExtraArmAngle());
            obj.put("ellipseRatio", crosshairView.getEllipseRatio());
            obj.put("cornerRadius", crosshairView.getCornerRadius());
            obj.put("trapezoidRatio", crosshairView.getTrapezoidRatio());
            obj.put("ringAngle", crosshairView.getRingAngle());
            obj.put("polygonSides", crosshairView.getPolygonSides());
            obj.put("gradientStartColor", crosshairView.getGradientStartColor());
            obj.put("gradientEndColor", crosshairView.getGradientEndColor());
            obj.put("tickCount", crosshairView.getTickCount());
            obj.put("tickLength", crosshairView.getTickLength());
            obj.put("tickOffset", crosshairView.getTickOffset());
            obj.put("tickAngle", crosshairView.getTickAngle());

            obj.put("tacticalTicksEnabled", crosshairView.isTacticalTicksEnabled());
            obj.put("tacticalFollowMode", crosshairView.getTacticalFollowMode());
            obj.put("tacticalTickSpacing", crosshairView.getTacticalTickSpacing());
            obj.put("tacticalTickLength", crosshairView.getTacticalTickLength());
            obj.put("tacticalTickStyle", crosshairView.getTacticalTickStyle());
            obj.put("tacticalTickLabels", crosshairView.isTacticalTickLabels());
            obj.put("tacticalTickLabelSize", crosshairView.getTacticalTickLabelSize());
            obj.put("tacticalMilDots", crosshairView.isTacticalMilDots());
            obj.put("tacticalMilDotSize", crosshairView.getTacticalMilDotSize());
            obj.put("dotRadius", crosshairView.getDotRadius());
            obj.put("centerStyle", crosshairView.getCenterStyle());

            // The zone colors are written even in unified mode. loadSavedState only applies them
            // when unifyColors is false.
            obj.put("unifyColors", crosshairView.isUnifyColors());
            obj.put("armsColor", crosshairView.getArmsColor());
            obj.put("outerRingColor", crosshairView.getOuterRingColor());
            obj.put("innerRingColor", crosshairView.getInnerRingColor());
            obj.put("ticksColor", crosshairView.getTicksColor());
            obj.put("centerDotColor", crosshairView.getCenterDotColor());
        } catch (JSONException ignored) { }
        return obj.toString();
    }

    private void saveParams() {
        // Saves under the same key loadSavedState reads.
        prefsEditor.putString("imgdesign_params", configToJson());
        prefsEditor.apply();
    }

    /**
     * After the preview is confirmed, renders the design and saves it as an image through
     * Zxjl_Mode. On success it shows the image crosshair overlay; otherwise it shows a failure
     * toast.
     */
    private void applyToIcon() {
        showPreviewDialog("\u5e94\u7528\u9884\u89c8", "\u5e94\u7528", () -> {
            Bitmap bitmap = crosshairView.renderToBitmap();
            // A fixed file name is passed on every call, so each apply hands over the same name.
            boolean ok = Zxjl_Mode.saveWatermarkImage(this, bitmap, "imgdesign_apply.png");
            if (ok) {
                // Shown only after the image save reports success.
                View_Xfc_Index.showImageCrosshair(this);
                Toast.makeText(this, "\u5df2\u5e94\u7528\u4e3a\u56fe\u6807\u51c6\u661f", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "\u5e94\u7528\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * After confirmation, saves a fresh render to the album and also writes the current design
     * snapshot to preferences.
     */
    private void saveToAlbum() {
        showPreviewDialog("\u4fdd\u5b58\u9884\u89c8", "\u4fdd\u5b58\u76f8\u518c", () -> {
            Bitmap bitmap = crosshairView.renderToBitmap();
            // The millisecond timestamp gives each save a distinct name.
            BitmapLoader.saveBitmap(this, bitmap, "crosshair_" + System.currentTimeMillis());
            saveParams();
        });
    }

    /**
     * Restores the "sniper" preset and tells the user with a toast. Color mode and zone colors are
     * left as they are.
     */
    private void resetPreset() {
        applyPreset("sniper");
        Toast.makeText(this, "\u5df2\u91cd\u7f6e\u4e3a\u9ed8\u8ba4(\u72d9\u51fb)\u51c6\u661f", Toast.LENGTH_SHORT).show();
    }

    // Runs the action only for logged-in VIP accounts
    private void requireVip(Runnable runnable) {
        // The checks run in a fixed order: connectivity, stored login, then VPN or proxy. The
        // first one that fails shows its dialog and stops, so no request is sent.
        if (!NetworkUtils.isInternetAvailable(this)) {
            Zxjl_Mode.showNetworkDialog(this, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
            return;
        }
        // "v" is the default when the keys are absent. Either field equal to "v" counts as not
        // logged in.
        String user = prefs.getString("user_name", "v");
        String pass = prefs.getString("user_pass", "v");
        if (user.equals("v") || pass.equals("v")) {
            Zxjl_Mode.showMessageDialog(this, "\u4f60\u8fd8\u6ca1\u6709\u767b\u9646\u8d26\u53f7");
            return;
        }
        // With a VPN or proxy active, a dialog is shown and the request is not sent.
        if ((NetworkUtils.isVpnConnected(this) || NetworkUtils.isProxyEnabled(this))) {
            Zxjl_Mode.showNetworkDialog(this, "\u68c0\u6d4b\u5230VPN\u6216\u8005\u6293\u5305\uff0c\u8bf7\u4fee\u6539\u7f51\u7edc\u8bbe\u7f6e\u540e\u91cd\u8bd5");
            return;
        }

        // Posts the stored credentials and handles the reply asynchronously. The action therefore
        // runs after requireVip has returned, and only from the success callback.
        OkGo
                .<String>post("https://api.example/user/new_api.php?type=d_login")
                .isMultipart(true)
                .params("user", user)
                .params("pass", pass)
                .cacheTime(200L)
                .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .headers("X-Requested-With", "XMLHttpRequest")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The body is expected to be a JSON object with a "title" field, and, when
                        // that matches, a "grade" field.
                        String body = (String) response.body();
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            String title = jsonObject.getString("title");
                            // Only one exact title value leads anywhere. For any other title
                            // nothing is shown and the action does not run.
                            if (title.equals("\u6210\u529f")) {
                                String grade = jsonObject.getString("grade");
                                // Either of the two accepted grade strings runs the action. Any
                                // other grade opens the VIP dialog instead.
                                if (grade.equals("\u6c38\u4e45VIP") || grade.equals("\u9650\u65f6VIP")) {
                                    runnable.run();
                                } else {
                                    Zxjl_Mode.showVipDialog((Context) Activity_ImgDesign.this);
                                }
                            }
                        } catch (JSONException e) {
                            // A body that is not the expected JSON is only logged. The action does
                            // not run and the user sees no message.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * After confirmation, saves a fresh render under a unique file name and, on success, adds a
     * matching image entry to the favorites string in preferences.
     */
    private void addToFavorites() {
        showPreviewDialog("\u6536\u85cf\u9884\u89c8", "\u6536\u85cf", () -> {
            Bitmap bitmap = crosshairView.renderToBitmap();
            // A millisecond timestamp keeps each favorite file name distinct.
            String filename = "imgdesign_fav_" + System.currentTimeMillis() + ".png";
            boolean ok = Zxjl_Mode.saveFavoriteImage(this, bitmap, filename);
            if (ok) {
                String collectionString = prefs.getString("mian_vp1_my_data", "");
                // Entries are concatenated into one string with no separator between them other
                // than each entry's own closing text, so the format must stay exactly as written
                // for readers of this key.
                String entry = "{type:img,img:" + filename + ",txt:-}FEN";
                // An identical entry is not appended twice. The success toast still appears.
                if (!collectionString.contains(entry)) {
                    prefsEditor.putString("mian_vp1_my_data", collectionString + entry);
                    prefsEditor.apply();
                    prefsEditor.commit();
                }
                Toast.makeText(this, "\u5df2\u6536\u85cf\u5230\u6536\u85cf\u5939", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "\u6536\u85cf\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks for a name and then stores the current design at the front of the saved history list.
     * The name field starts filled with the selected preset's title and the current time.
     */
    private void showSaveHistoryDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.utw_mdedit_pt, null);
        TextInputLayout nameInputLayout = dialogView.findViewById(R.id.utw_mdedit);
        nameInputLayout.setHint("\u8bbe\u8ba1\u540d\u79f0");

        // Default name: selected preset's name plus the current time
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // An empty or unknown preset key leaves the generic default name in place.
        String selectedPreset = prefs.getString("imgdesign_current_preset", "");
        String presetName = "\u6211\u7684\u8bbe\u8ba1";
        if (!selectedPreset.isEmpty()) {
            for (PresetAdapter.PresetItem item : PresetAdapter.getPresets()) {
                if (item.key.equals(selectedPreset)) {
                    presetName = item.title;
                    break;
                }
            }
        }

        // The name is limited to 200 characters as it is typed.
        nameInputLayout.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        String defaultName = presetName + " - " + dateFormat.format(new Date());
        nameInputLayout.getEditText().setText(defaultName);

        new MaterialAlertDialogBuilder(this)
                .setTitle("\u4fdd\u5b58\u5230\u5386\u53f2\u8bb0\u5f55")
                .setView(dialogView)
                .setPositiveButton("\u4fdd\u5b58", (dialog, which) -> {
                    // A blank name, after trimming, only shows a toast. The dialog still closes
                    // and nothing is saved.
                    String customName = nameInputLayout.getEditText().getText().toString().trim();
                    if (customName.isEmpty()) {
                        Toast.makeText(this, "\u8bf7\u8f93\u5165\u540d\u79f0", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Taken from currentConfig, so history entries keep only the main color,
                    // without the color mode or zone colors.
                    PresetAdapter.PresetConfig config = currentConfig();
                    DesignHistory history = new DesignHistory(customName, config);
                    ArrayList<DesignHistory> all = DesignHistory.loadAllHistory(this);
                    // The newest entry goes at index 0, so the list reads newest first.
                    all.add(0, history);
                    DesignHistory.saveAllHistory(this, all);
                    Toast.makeText(this, "\u5df2\u4fdd\u5b58\u5230\u5386\u53f2\u8bb0\u5f55", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("\u53d6\u6d88", null)
                .show();
    }

    /**
     * Opens the history screen and waits for its result. A chosen design comes back through
     * onActivityResult under request code 1001.
     */
    private void openHistory() {
        Intent intent = new Intent(this, Activity_DesignHistory.class);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 1001 with data is used. Any other result leaves the
        // design unchanged.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            // Expects the chosen config as a Serializable extra named "selected_config". A missing
            // or null extra is ignored.
            PresetAdapter.PresetConfig selectedConfig = (PresetAdapter.PresetConfig) data.getSerializableExtra("selected_config");
            if (selectedConfig != null) {
                applyConfig(selectedConfig);
            }
        }
    }

    // Imports a design file passed as data or as a shared stream
    private void importFromIntent(Intent intent) {
        // Reads a design from the intent's data URI or, failing that, from its EXTRA_STREAM, then
        // loads it through applyConfig. An intent with neither does nothing.
        if (intent == null) return;

        Uri uri = intent.getData();
        if (uri == null) {
            // Covers the share path, where the file arrives as a stream extra instead of as the
            // intent's data.
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }

        if (uri == null) return;

        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            if (inputStream == null) return;

            // The "\\A" delimiter matches only at the start of input, so the whole stream comes
            // back as one token. An empty stream gives an empty string.
            Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
            String jsonContent = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            inputStream.close();

            // Only a parsed history with a config is applied. A null result is dropped without any
            // message.
            DesignHistory history = DesignHistory.fromJsonString(jsonContent);
            if (history != null && history.config != null) {
                applyConfig(history.config);
                Toast.makeText(this, "\u5df2\u5bfc\u5165\u8bbe\u8ba1: " + history.name, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // Any failure, from opening the URI to parsing, is logged and reported in a toast with
            // the exception message. The current design stays as it was.
            e.printStackTrace();
            Toast.makeText(this, "\u5bfc\u5165\u5931\u8d25: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the current design, as DesignHistory JSON, to a file in app storage and offers it to
     * other apps through the system chooser. Any exception shows a failure toast instead.
     */
    private void shareDesign() {
        try {
            PresetAdapter.PresetConfig config = currentConfig();
            DesignHistory exportHistory = new DesignHistory("\u5206\u4eab", config);
            String jsonContent = exportHistory.toJson().toString();

            // Files go in a "share" folder inside the app's external files directory, which is
            // created on first use.
            File cacheDir = new File(getExternalFilesDir(null), "share");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // The timestamp keeps file names distinct. The custom extension names this design
            // format.
            String fileName = "design_" + System.currentTimeMillis() + ".zxjlimgds";
            File shareFile = new File(cacheDir, fileName);

            try (FileOutputStream fos = new FileOutputStream(shareFile)) {
                fos.write(jsonContent.getBytes("UTF-8"));
            }

            // The authority must match the FileProvider declared for the app, package name plus
            // ".fileprovider", or getUriForFile throws and the failure toast appears.
            Uri fileUri = FileProvider.getUriForFile(
                this,
                getPackageName() + ".fileprovider",
                shareFile
            );

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The file is sent as generic binary data, so the receiver relies on the extension and
            // content rather than the MIME type.
            shareIntent.setType("application/octet-stream");
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            // Grants the receiving app read access to the content URI. Without it the receiver
            // cannot open the file.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "\u5206\u4eab\u51c6\u661f\u8bbe\u8ba1");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "\u8fd9\u662f\u4e00\u4e2a\u51c6\u661f\u8bbe\u8ba1\u6587\u4ef6\uff0c\u4f7f\u7528 .zxjlimgds \u683c\u5f0f");

            startActivity(Intent.createChooser(shareIntent, "\u5206\u4eab\u51c6\u661f\u8bbe\u8ba1"));

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "\u5206\u4eab\u5931\u8d25: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the view's design values and the main color into a new config. This is the form
     * history entries and shared files store, and applyConfig reads back. It records no color mode
     * or zone colors.
     */
    private PresetAdapter.PresetConfig currentConfig() {
        PresetAdapter.PresetConfig config = new PresetAdapter.PresetConfig();
        config.color = currentColor;
        config.alpha = crosshairView.getGlobalAlpha();
        config.armLength = crosshairView.getArmLength();
        config.centerGap = crosshairView.getCenterGap();
        config.mainArms = crosshairView.getMainArms();
        config.extraArms = crosshairView.getExtraArms();
        config.globalRotate = crosshairView.getGlobalRotate();
        config.lineWidth = crosshairView.getLineWidth();
        config.arrowWidth = crosshairView.getArrowWidth();
        config.triangleHeight = crosshairView.getTriangleHeight();
        config.outerRadius = crosshairView.getOuterRadius();
        config.innerRadius = crosshairView.getInnerRadius();
        config.dashLength = crosshairView.getDashLength();
        config.dashGap = crosshairView.getDashGap();
        config.extraArmAngle = crosshairView.getExtraArmAngle();
        config.tickCount = crosshairView.getTickCount();
        config.tickLength = crosshairView.getTickLength();
        config.tickOffset = crosshairView.getTickOffset();
        config.tickAngle = crosshairView.getTickAngle();
        config.dotRadius = crosshairView.getDotRadius();
        config.centerStyle = crosshairView.getCenterStyle();
        config.lineStyle = crosshairView.getLineStyle();
        config.armShape = crosshairView.getArmShape();
        config.ringShape = crosshairView.getRingShape();
        config.ringAngle = crosshairView.getRingAngle();
        config.ellipseRatio = crosshairView.getEllipseRatio();
        config.cornerRadius = crosshairView.getCornerRadius();
        config.trapezoidRatio = crosshairView.getTrapezoidRatio();
        config.gradientInterval = crosshairView.getGradientInterval();
        config.gradientRatio = crosshairView.getGradientRatio();
        config.gradientDirection = crosshairView.getGradientDirection();
        config.dashType = crosshairView.getDashType();
        config.dashLength2 = crosshairView.getDashLength2();
        config.gradientStartColor = crosshairView.getGradientStartColor();
        config.gradientEndColor = crosshairView.getGradientEndColor();
        config.polygonSides = crosshairView.getPolygonSides();
        config.tacticalTicksEnabled = crosshairView.isTacticalTicksEnabled();
        config.tacticalFollowMode = crosshairView.getTacticalFollowMode();
        config.tacticalTickSpacing = crosshairView.getTacticalTickSpacing();
        config.tacticalTickLength = crosshairView.getTacticalTickLength();
        config.tacticalTickStyle = crosshairView.getTacticalTickStyle();
        config.tacticalTickLabels = crosshairView.isTacticalTickLabels();
        config.tacticalTickLabelSize = crosshairView.getTacticalTickLabelSize();
        config.tacticalMilDots = crosshairView.isTacticalMilDots();
        config.tacticalMilDotSize = crosshairView.getTacticalMilDotSize();
        return config;
    }
}
