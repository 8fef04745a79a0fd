/*
 * Material card that shows a title, subtitle and icon from a fixed layout. It is filled once from
 * XML attributes and can be changed later through three setters. setupViews replaces only the
 * values whose attributes are present and keeps the layout's defaults for the rest. The setters
 * look their child up by id on each call instead of holding a reference, so they act on whichever
 * view with that id is found under this card.
 */
package com.norvefen.zxzs.widget.cy;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.google.android.material.card.MaterialCardView;
import com.norvefen.zxzs.R;

public class HomePageCardItemView extends MaterialCardView {

    public HomePageCardItemView(@NonNull Context context) {
        super(context);
        setupViews(context, null);
    }

    public HomePageCardItemView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context, attrs);
    }

    public HomePageCardItemView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context, attrs);
    }

    private void setupViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_homepage_card_item, this, true);
        TextView titleView = findViewById(R.id.tv_home_page_card_title);
        TextView subTitleView = findViewById(R.id.tv_home_page_card_subtitle);
        ImageView iconView = findViewById(R.id.iv_home_page_card_icon);
        // Without an AttributeSet, as with the one-argument constructor, attribute reading is
        // skipped and the inflated layout is shown as it is.
        if (attrs != null) {
            final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HomePageCardItemView, 0, 0);
            try {
                final String title = typedArray.getString(R.styleable.HomePageCardItemView_homePageCardItem_title);
                final String subTitle = typedArray.getString(R.styleable.HomePageCardItemView_homePageCardItem_subTitle);
                final int iconSrc = typedArray.getResourceId(R.styleable.HomePageCardItemView_homePageCardItem_iconSrc, 0);
                // null and 0 mark absent attributes, and checking them keeps the layout's title,
                // subtitle or icon instead of clearing them.
                if (title != null) {
                    titleView.setText(title);
                }
                if (subTitle != null) {
                    subTitleView.setText(subTitle);
                }
                if (iconSrc != 0) {
                    iconView.setImageResource(iconSrc);
                }
            } finally {
                typedArray.recycle();
            }
        }
    }

    /**
     * Unlike the attribute path, this passes null straight through, which TextView shows as empty
     * text.
     */
    public void setTitle(String title) {
        TextView titleView = findViewById(R.id.tv_home_page_card_title);
        titleView.setText(title);
    }

    public void setSubTitle(String subTitle) {
        TextView subTitleView = findViewById(R.id.tv_home_page_card_subtitle);
        subTitleView.setText(subTitle);
    }

    public void setIcon(@DrawableRes int icon) {
        ImageView iconView = findViewById(R.id.iv_home_page_card_icon);
        iconView.setImageResource(icon);
    }
}
