/*
 * Card that inflates a fixed child layout into itself and fills its corner label, title, subtitle
 * and two icons from XML attributes. Both constructors run setupViews after the superclass
 * constructor, so the children and their content are in place before the card is returned.
 */
package com.norvefen.zxzs.widget.cy;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.czy1121.view.CornerLabelView;
import com.google.android.material.card.MaterialCardView;
import com.norvefen.zxzs.R;

public class BuyVipCardView extends MaterialCardView {
    private CornerLabelView labelView;
    private TextView mainTitleView;
    private TextView subTitleView;
    private ImageView iconLeftView;
    private ImageView iconRightView;

    public BuyVipCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews(context, attrs);
    }

    public BuyVipCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context, attrs);
    }

    private void setupViews(Context context, AttributeSet attrs) {
        // Inflation has to come first, because the findViewById calls below find these children
        // only after the layout is attached to this card.
        View.inflate(context, R.layout.view_buy_vip_card, this);
        labelView = findViewById(R.id.labelTextView);
        mainTitleView = findViewById(R.id.mainTitleTextView);
        subTitleView = findViewById(R.id.subTitleTextView);
        iconLeftView = findViewById(R.id.iconLeft);
        iconRightView = findViewById(R.id.iconRight);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BuyCustomCardView);
        String labelText = typedArray.getString(R.styleable.BuyCustomCardView_buyCornerLabelText);
        // An unset colour falls back to red, both for the label fill here and for the icon tint
        // below.
        @ColorInt
        int labelColor = typedArray.getColor(R.styleable.BuyCustomCardView_buyCornerLabelBackgroundColor, Color.RED);
        labelView.setText(labelText);
        labelView.setFillColor(labelColor);

        String mainTitle = typedArray.getString(R.styleable.BuyCustomCardView_buyMainTitleText);
        String subTitle = typedArray.getString(R.styleable.BuyCustomCardView_buySubTitleText);
        mainTitleView.setText(mainTitle);
        subTitleView.setText(subTitle);

        // A missing icon attribute falls back to a bundled drawable, so both icons show an image
        // even when no attributes are given.
        int leftIconSrc = typedArray.getResourceId(R.styleable.BuyCustomCardView_buyIconLeftSrc, R.drawable.ic_diy_vip);
        int rightIconSrc = typedArray.getResourceId(R.styleable.BuyCustomCardView_buyIconRightSrc, R.drawable.ic_round_add_shopping_cart_24);
        @ColorInt
        int iconTintColor = typedArray.getColor(R.styleable.BuyCustomCardView_buyIconTintColor, Color.RED);
        iconLeftView.setImageResource(leftIconSrc);
        iconRightView.setImageResource(rightIconSrc);
        // The same tint colour is applied to both icons, so they can't be coloured separately
        // through attributes.
        iconLeftView.setColorFilter(iconTintColor);
        iconRightView.setColorFilter(iconTintColor);
        // Recycled after the last read, because reading a TypedArray after recycle is an error.
        typedArray.recycle();

    }
}
