/*
 * Row that inflates a leading icon, a text and a trailing icon into itself, then overrides them
 * from XML attributes. Without an AttributeSet, as with the one-argument constructor, the layout's
 * own content is left as it is.
 */
package com.norvefen.zxzs.widget.cy;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.norvefen.zxzs.R;

public class CustomCardView extends LinearLayout {
    private ImageView iconView;
    private TextView textView;
    private ImageView toIconView;

    public CustomCardView(Context context) {
        super(context);
        setupViews(context, null);
    }

    public CustomCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context, attrs);
    }

    public CustomCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context, attrs);
    }

    private void setupViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.custom_cardview_layout, this, true);

        iconView = findViewById(R.id.custom_icon_image);
        textView = findViewById(R.id.custom_text);
        toIconView = findViewById(R.id.custom_to_image);

        if (attrs != null) {
            // Reading through the theme lets attribute values resolve theme references. The
            // finally block recycles the array even if a setter throws.
            final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomCardView, 0, 0);
            try {
                final int iconSrc = typedArray.getResourceId(R.styleable.CustomCardView_iconSrc, 0);
                @ColorInt
                final int iconColor = typedArray.getColor(R.styleable.CustomCardView_iconColor, Color.BLACK);
                final String text = typedArray.getString(R.styleable.CustomCardView_text);
                final int toIconSrc = typedArray.getResourceId(R.styleable.CustomCardView_toIconSrc, 0);
                @ColorInt
                final int toIconColor = typedArray.getColor(R.styleable.CustomCardView_toIconColor, Color.BLACK);

                // A resource id of 0 means the attribute is absent, so the layout's image stays.
                // The tint, by contrast, is always applied and defaults to black.
                if (iconSrc != 0) iconView.setImageResource(iconSrc);
                iconView.setColorFilter(iconColor);
                // A missing text attribute yields null, and TextView shows null as empty text, so
                // this clears whatever text the layout had.
                textView.setText(text);
                if (toIconSrc != 0) toIconView.setImageResource(toIconSrc);
                toIconView.setColorFilter(toIconColor);
            } finally {
                typedArray.recycle();
            }
        }
    }
}
