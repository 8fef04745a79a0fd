/*
 * A Material card that wraps an icon and a text label from layout custom_chip_card_view. They are
 * set from XML attributes at construction or through the setters afterwards. init must run in
 * every constructor because the setters use the child views it looks up.
 */
package com.norvefen.zxzs.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.norvefen.zxzs.R;

/**
 * 自定义的 Chip 效果
 */
public class CustomChipCardView extends MaterialCardView {
    private TextView textView;
    private ImageView iconView;

    public CustomChipCardView(Context context) {
        super(context);
        init(context, null);
    }

    public CustomChipCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomChipCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.custom_chip_card_view, this);

        iconView = findViewById(R.id.custom_chip_card_image);
        textView = findViewById(R.id.custom_chip_card_text);

        // Without attributes, as when the card is built in code, the inflated layout's own text
        // and icon stay until a setter is called.
        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomChipCardView);
            try {
                String text = a.getString(R.styleable.CustomChipCardView_custom_chip_card_text);
                if(text != null) {
                    textView.setText(text);
                }

                // 0 means no icon attribute was given, so the layout's image is kept.
                int iconRes = a.getResourceId(R.styleable.CustomChipCardView_custom_chip_card_iconSrc, 0);
                if(iconRes != 0) {
                    // set Icon
                    iconView.setImageDrawable(getResources().getDrawable(iconRes, context.getTheme()));
                }
            } finally {
                // Recycling in finally releases the TypedArray even if a lookup throws.
                a.recycle();
            }
        }
    }

    public void setIcon(Drawable drawable){
        iconView.setImageDrawable(drawable);
    }

    public void setIconOverlayColor(int color){
        // A colour with alpha 0, such as 0x00FF0000, leaves the icon untouched rather than
        // clearing its filter.
        if(Color.alpha(color) > 0){
            Drawable drawable = iconView.getDrawable();
            if(drawable!=null) {
                // The filter sits on the current drawable, so an icon set later through setIcon
                // does not carry it.
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color){
        textView.setTextColor(color);
    }
}
