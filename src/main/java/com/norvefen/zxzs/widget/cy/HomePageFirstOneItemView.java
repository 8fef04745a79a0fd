/*
 * Row with an icon and a text from a fixed layout. It is filled from XML attributes at
 * construction and can be changed through setters for the text, the icon and the icon tint. Only
 * attributes that are present replace the layout's defaults. Each setter finds its child by id on
 * every call, so no references are kept between calls.
 */
package com.norvefen.zxzs.widget.cy;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.norvefen.zxzs.R;

public class HomePageFirstOneItemView extends LinearLayout {
    public HomePageFirstOneItemView(Context context) {
        super(context);
        setupViews(context, null);
    }

    public HomePageFirstOneItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context, attrs);
    }

    public HomePageFirstOneItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context, attrs);
    }

    private void setupViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_homepage_first_one_item, this, true);
        ImageView iconView = findViewById(R.id.ivHomePageFirstOneItemIcon);
        TextView textView = findViewById(R.id.tvHomePageFirstOneItemText);
        if (attrs != null) {
            // The finally block recycles the array even when a setter throws.
            final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HomePageFirstOneItemView, 0, 0);
            try {
                final String text = typedArray.getString(R.styleable.HomePageFirstOneItemView_custom_text);
                @DrawableRes
                final int iconSrc = typedArray.getResourceId(R.styleable.HomePageFirstOneItemView_custom_iconSrc, 0);
                @ColorInt
                final int iconTintColor = typedArray.getColor(R.styleable.HomePageFirstOneItemView_custom_iconTintColor, 0);
                if (text != null) {
                    textView.setText(text);
                }
                if (iconSrc != 0) {
                    iconView.setImageResource(iconSrc);
                }
                if (iconTintColor != 0) {
                    iconView.setColorFilter(iconTintColor);
                }
            } finally {
                typedArray.recycle();
            }
        }
    }

    /**
     * Has no null check, unlike the attribute path, so null clears the text and shows it as empty.
     */
    public void setText(String text) {
        TextView textView = findViewById(R.id.tvHomePageFirstOneItemText);
        textView.setText(text);
    }

    public void setIcon(@DrawableRes int iconRes) {
        ImageView imageView = findViewById(R.id.ivHomePageFirstOneItemIcon);
        imageView.setImageResource(iconRes);
    }

    /**
     * Applies any colour, including 0, which the attribute path would skip.
     */
    public void setIconColor(@ColorInt int iconTintColor) {
        ImageView imageView = findViewById(R.id.ivHomePageFirstOneItemIcon);
        imageView.setColorFilter(iconTintColor);
    }
    
}
