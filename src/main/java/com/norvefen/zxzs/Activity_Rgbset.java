/*
 * Previews the rainbow colour cycle and hosts RgbSettingFragment, which edits the colours. Five
 * colours from rgb_color1..5, defaulting to red, green, blue, cyan and yellow, drive two endless
 * animators: one on styleText's text colour and one on previewImage's colour filter. bindViews
 * opens prefs and must run before startColorAnimations reads them. showIntroTip then fills in the
 * text and image, and onDestroy cancels both animators.
 */
package com.norvefen.zxzs;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.google.android.material.card.MaterialCardView;
import com.norvefen.zxzs.mods.Zxjl_Mode;

import java.io.File;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;

public class Activity_Rgbset extends AppCompatActivity {
    public static TextView styleText;
    public static ImageView previewImage;
    public static CardView colorCard1;
    public static CardView colorCard2;
    public static CardView colorCard3;
    public static CardView colorCard4;
    public static CardView colorCard5;
    public static MaterialCardView modCard;

    public static Toolbar toolbar;
    public static CoordinatorLayout mainLayout;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private ValueAnimator textAnimator;
    private ValueAnimator filterAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_rgbset);
        bindViews();
        startColorAnimations();
        showIntroTip();
    }

    @Override
    protected void onDestroy() {
        // The null checks cover a destroy that happens before startColorAnimations has created the
        // animators.
        if (textAnimator != null) {
            textAnimator.cancel();
        }
        if (filterAnimator != null) {
            filterAnimator.cancel();
        }
        super.onDestroy();
    }

    private void startColorAnimations() {
        // Array order is the cycle order; the animators pass through all five in 10 s, then run
        // back in reverse.
        int[] colors = new int[5];
        colors[0] = prefs.getInt("rgb_color1", Color.RED);
        colors[1] = prefs.getInt("rgb_color2", Color.GREEN);
        colors[2] = prefs.getInt("rgb_color3", Color.BLUE);
        colors[3] = prefs.getInt("rgb_color4", Color.CYAN);
        colors[4] = prefs.getInt("rgb_color5", Color.YELLOW);

        textAnimator = ObjectAnimator.ofInt(styleText, "textColor", colors);
        textAnimator.setDuration(10000);
        // ArgbEvaluator blends each colour channel separately; without it, ofInt would interpolate
        // the packed int and pass through unrelated colours.
        textAnimator.setEvaluator(new ArgbEvaluator());
        textAnimator.setRepeatCount(ValueAnimator.INFINITE);
        textAnimator.setRepeatMode(ValueAnimator.REVERSE);
        textAnimator.start();

        // ObjectAnimator capitalises the property name and calls ImageView.setColorFilter(int) on
        // every frame, tinting the preview image with the current colour.
        filterAnimator = ObjectAnimator.ofInt(previewImage, "ColorFilter", colors);
        filterAnimator.setDuration(10000);
        filterAnimator.setEvaluator(new ArgbEvaluator());
        filterAnimator.setRepeatCount(ValueAnimator.INFINITE);
        filterAnimator.setRepeatMode(ValueAnimator.REVERSE);
        filterAnimator.start();
    }

    /**
     * Besides the one-time hint over modCard, fills the preview: the style text comes from
     * txt_style and the image from imgzx.png in internal storage. These are set after the
     * animators start, which only change colour, so the text and image appear regardless. If the
     * file is missing, decodeFile returns null and the image view is left empty.
     */
    private void showIntroTip() {
        new MaterialIntroView.Builder(this)
                .enableDotAnimation(false)
                .enableIcon(false)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.ALL)
                .setDelayMillis(100)
                .enableFadeAnimation(true)
                .performClick(true)
                .setInfoText("这里是预览幻彩的效果！\n" +
                        "点击下方 幻彩颜色1-5 可以修改五种颜色，五种颜色依次循环渐变！\n" +
                        "开启渐变色之后准星颜色会一直变化，主页设置准星颜色会失效！如果需要准星颜色固定不变，关闭幻彩准星即可！\n" +
                        "提示：点击上方任意地方本提示即可消失")
                .setTarget(modCard)
                .setUsageId("rgb_tips")
                .show();
        // Opens the same preferences again and replaces the editor set in bindViews.
        prefsEditor = (prefs = getSharedPreferences("preferences_index", MODE_PRIVATE)).edit();
        styleText.setText(prefs.getString("txt_style", "\u22b9"));
        File previewFile = new File(getFilesDir() + File.separator + "imgzx.png");
        Bitmap bitmap = BitmapFactory.decodeFile(String.valueOf(previewFile));
        previewImage.setImageBitmap(bitmap);
    }

    private void bindViews() {
        // Preferences are opened first because startColorAnimations, called next in onCreate,
        // reads the colours from them.
        prefsEditor = (prefs = getSharedPreferences("preferences_index", MODE_PRIVATE)).edit();
        toolbar = findViewById(R.id.rgb_set_toolbar);
        styleText = findViewById(R.id.rgb_set_txt);
        previewImage = findViewById(R.id.rgb_set_img);
        mainLayout = findViewById(R.id.rgb_set_main);
        colorCard1 = findViewById(R.id.rgb_set_show1);
        colorCard2 = findViewById(R.id.rgb_set_show2);
        colorCard3 = findViewById(R.id.rgb_set_show3);
        colorCard4 = findViewById(R.id.rgb_set_show4);
        colorCard5 = findViewById(R.id.rgb_set_show5);
        modCard = findViewById(R.id.rgb_set_mod);
        setSupportActionBar(toolbar);
        // The fragment goes into rgb_set_mi; setSupportActionBar above must run before
        // getSupportActionBar on the next lines.
        getSupportFragmentManager().beginTransaction().replace(R.id.rgb_set_mi, new RgbSettingFragment()).commit();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(view -> finish());
    }
}
