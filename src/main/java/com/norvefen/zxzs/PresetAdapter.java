/*
 * Shows the fixed PRESETS table as checkable MaterialCardViews with their titles. A tap passes the
 * item's key to the listener. setSelectedPreset stores a key and rebinds every row, so only the
 * card whose key matches is checked. Also declares PresetConfig, a Serializable set of every
 * designer parameter with its default value.
 */
package com.norvefen.zxzs;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of the designer's built-in presets. A tap reports the preset key; the key
 * given to setSelectedPreset is shown highlighted.
 */
public class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.ViewHolder> {

    /**
     * Receives only the tapped key; the adapter changes no highlight on a tap, so checking the
     * card is left to a later setSelectedPreset call.
     */
    public interface OnPresetClickListener {
        void onPresetClick(String key);
    }

    /** One built-in preset: the key applyPreset understands and its shown title. */
    public static class PresetItem {
        /**
         * The key is what selectedPreset is compared with and what the listener receives; the
         * title is only displayed.
         */
        public final String key;
        public final String title;

        public PresetItem(String key, String title) {
            this.key = key;
            this.title = title;
        }
    }

    /**
     * A whole designer state, kept by the design history and the .zxjlimgds share files.
     */
    public static class PresetConfig implements Serializable {
        /**
         * A fixed id keeps stored instances readable after fields change, since Java serialization
         * otherwise derives the id from the class shape and rejects a mismatch; fields absent from
         * an older stream read back as 0, false or null, not the initializers below, because
         * deserialization does not run this class's constructor.
         */
        private static final long serialVersionUID = 1L;

        /**
         * color and gradientStartColor default to 0, which as an Android ARGB int is fully
         * transparent.
         */
        public int color;
        public float alpha = 1f;
        public String lineStyle = "solid";
        public String armShape = "line";
        public String ringShape = "circle";
        public String centerStyle = "dot";
        public String dashType = "normal";
        public String gradientDirection = "grow";
        public float armLength = 48f;
        public float centerGap = 10f;
        public int mainArms = 4;
        public int extraArms = 4;
        public float globalRotate;
        public float lineWidth = 5f;
        public float arrowWidth = 12f;
        public float triangleHeight = 15f;
        public float outerRadius = 62f;
        public float innerRadius = 26f;
        public float dashLength = 8f;
        public float dashGap = 4f;
        public float dashLength2 = 6f;
        public float gradientInterval = 8f;
        public float gradientRatio = 0.3f;
        public float extraArmAngle;
        public float ellipseRatio = 1.3f;
        public float cornerRadius = 8f;
        public float trapezoidRatio = 0.6f;
        public float ringAngle;
        public int polygonSides = 6;
        public int gradientStartColor;
        public int gradientEndColor = Color.WHITE;
        public int tickCount = 12;
        public float tickLength = 14f;
        public float tickOffset = 4f;
        public float tickAngle;
        public boolean tacticalTicksEnabled;
        public int tacticalFollowMode;
        public float tacticalTickSpacing = 20f;
        public float tacticalTickLength = 12f;
        public int tacticalTickStyle;
        public boolean tacticalTickLabels;
        public float tacticalTickLabelSize = 12f;
        public boolean tacticalMilDots;
        public float tacticalMilDotSize = 5f;
        public float dotRadius = 5f;

        public PresetConfig() {
        }
    }

    /**
     * Insertion order is display order: onBindViewHolder indexes this list directly by adapter
     * position, over its 40 entries.
     */
    private static final List<PresetItem> PRESETS = new ArrayList<>();

    static {
        PRESETS.add(new PresetItem("sniper", "狙击"));
        PRESETS.add(new PresetItem("sniperPro", "狙击专业"));
        PRESETS.add(new PresetItem("doubleCross", "双十字"));
        PRESETS.add(new PresetItem("bullseye", "靶心"));
        PRESETS.add(new PresetItem("cornerBox", "角框"));
        PRESETS.add(new PresetItem("gothic", "哥特"));
        PRESETS.add(new PresetItem("hunter", "猎手"));
        PRESETS.add(new PresetItem("yinYang", "阴阳"));
        PRESETS.add(new PresetItem("circleOnly", "纯圆环"));
        PRESETS.add(new PresetItem("reddot", "红点"));
        PRESETS.add(new PresetItem("tShape", "T字"));
        PRESETS.add(new PresetItem("vortex", "漩涡"));
        PRESETS.add(new PresetItem("xCross", "X字"));
        PRESETS.add(new PresetItem("tacticalPro", "战术专业"));
        PRESETS.add(new PresetItem("arc", "弧形"));
        PRESETS.add(new PresetItem("web", "蛛网"));
        PRESETS.add(new PresetItem("grid", "网格"));
        PRESETS.add(new PresetItem("holo", "全息"));
        PRESETS.add(new PresetItem("iron", "机瞄"));
        PRESETS.add(new PresetItem("mech", "机甲"));
        PRESETS.add(new PresetItem("neon", "霓虹"));
        PRESETS.add(new PresetItem("star", "星形"));
        PRESETS.add(new PresetItem("arrow", "箭头"));
        PRESETS.add(new PresetItem("crown", "皇冠"));
        PRESETS.add(new PresetItem("cyber", "赛博"));
        PRESETS.add(new PresetItem("pixel", "像素"));
        PRESETS.add(new PresetItem("pulse", "脉冲"));
        PRESETS.add(new PresetItem("scope", "瞄准镜"));
        PRESETS.add(new PresetItem("skull", "骷髅"));
        PRESETS.add(new PresetItem("tacticalBasic", "战术基础"));
        PRESETS.add(new PresetItem("tacticalRuler", "战术标尺"));
        PRESETS.add(new PresetItem("tacticalWave", "战术波纹"));
        PRESETS.add(new PresetItem("tacticalRing", "战术圆环"));
        PRESETS.add(new PresetItem("fineCross", "细十字"));
        PRESETS.add(new PresetItem("triangleUp", "三角"));
        PRESETS.add(new PresetItem("hexagon", "六边"));
        PRESETS.add(new PresetItem("compass", "罗盘"));
        PRESETS.add(new PresetItem("squareDot", "方点"));
        PRESETS.add(new PresetItem("crosshair", "经典准星"));
        PRESETS.add(new PresetItem("diamond", "菱形"));
    }

    /**
     * Returns the shared list itself, so a caller that adds or removes entries changes what every
     * adapter shows and must notify it.
     */
    public static List<PresetItem> getPresets() {
        return PRESETS;
    }

    private final OnPresetClickListener listener;
    private String selectedPreset;

    public PresetAdapter(OnPresetClickListener listener) {
        this.listener = listener;
    }

    /**
     * All rows are rebound because the previously checked card, at an unknown position, must be
     * cleared too; a null or unknown key leaves every card unchecked.
     */
    public void setSelectedPreset(String key) {
        selectedPreset = key;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_imgdesign_preset, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PresetItem item = PRESETS.get(position);
        holder.title.setText(item.title);
        // Set on every bind, unchecked included, because a recycled card keeps the checked state
        // of the row it last showed.
        holder.card.setChecked(item.key.equals(selectedPreset));
        // Reattached on each bind so a recycled card reports its current item's key; with a null
        // listener taps do nothing.
        holder.card.setOnClickListener(v -> {
            if (listener != null) listener.onPresetClick(item.key);
        });
    }

    @Override
    public int getItemCount() {
        return PRESETS.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final MaterialCardView card;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.item_imgdesign_preset_card);
            title = itemView.findViewById(R.id.item_imgdesign_preset_title);
        }
    }
}
