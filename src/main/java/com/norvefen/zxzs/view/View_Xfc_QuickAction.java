/*
 * Runs a draggable floating button whose pop-up card lets the user tune the crosshair overlay's
 * size, color, alpha and angle, or switch to a saved favorite. The constructor inflates the
 * layout, and initViews binds every control to a static field, loads the saved values and wires
 * the listeners. Each control writes its value to the "preferences_index" SharedPreferences,
 * choosing text or image keys by the zx_mod preference. When FloatWindowService.indexShown is 1,
 * it also updates View_Xfc_Index's text and image views directly. Because the view references are
 * static, they always point at the most recently constructed instance.
 */
package com.norvefen.zxzs.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.LightnessSlider;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.slider.Slider;
import com.norvefen.zxzs.R;
import com.norvefen.zxzs.IndexFragment;
import com.norvefen.zxzs.FloatWindowService;

import app.crosshair.CrosshairPrefsFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class View_Xfc_QuickAction extends CoordinatorLayout {

    /**
     * Shared by every method and listener here; the single editor is reused for all writes, each
     * followed by apply().
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;

    /**
     * Assigned in initViews, so constructing another instance replaces these references for all
     * static callers such as animateIconRotation and setIconStrokeVisible.
     */
    public static MaterialButton actionBtn;
    public static MaterialCardView menuCard;
    public static MaterialButtonToggleGroup toggleGroup;
    public static Slider sizeSlider;
    public static Slider alphaSlider;

    public static MaterialButton btnRed, btnOrange, btnYellow, btnGreen;
    public static MaterialButton btnCyan, btnBlue, btnPurple, btnPink, btnWhite, btnBlack;

    public static ColorPickerView colorPickerView;
    public static LightnessSlider lightnessSlider;
    public static AlphaSlider colorAlphaSlider;

    public static Slider angleSlider;
    // This button's own window (nothing shows it yet).
    public static int quickShown;
    /**
     * Window manager, layout params and view used by moveCrosshair and removeCrosshairView, and
     * read only while quickShown is 1.
     */
    public static WindowManager quickWm;
    public static WindowManager.LayoutParams quickParams;
    public static View_Xfc_QuickAction quickView;
    public static RecyclerView favoriteRecycler;

    private float lastRawX;
    private float lastRawY;
    private float downRawX;
    private float downRawY;
    private int dragState;
    /**
     * Touch position inside the button at ACTION_DOWN, subtracted from raw screen coordinates
     * while moving so the button keeps the same spot under the finger.
     */
    private float offsetX;
    private float offsetY;

    /**
     * The layout must be inflated into this view before initViews, because every findViewById
     * there looks only among the inflated children.
     */
    public View_Xfc_QuickAction(Context context) {
        super(context);
        View.inflate(context, R.layout.xfc_quick_action_view, this);
        initViews(context);
    }

    /**
     * Order matters here: slider values are loaded inside setupIconAppearance before any change
     * listener exists, so the initial values are not written back or pushed to the overlay.
     */
    private void initViews(Context context) {
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        editor = prefs.edit();

        actionBtn = findViewById(R.id.xfc_quick_action_btn);
        menuCard = findViewById(R.id.xfc_quick_action_card);
        toggleGroup = findViewById(R.id.xfc_quick_action_toggle_group);
        sizeSlider = findViewById(R.id.xfc_quick_action_size_slider);
        alphaSlider = findViewById(R.id.xfc_quick_action_alpha_slider);

        btnRed = findViewById(R.id.xfc_quick_action_color_red);
        btnOrange = findViewById(R.id.xfc_quick_action_color_orange);
        btnYellow = findViewById(R.id.xfc_quick_action_color_yellow);
        btnGreen = findViewById(R.id.xfc_quick_action_color_green);
        btnCyan = findViewById(R.id.xfc_quick_action_color_cyan);
        btnBlue = findViewById(R.id.xfc_quick_action_color_blue);
        btnPurple = findViewById(R.id.xfc_quick_action_color_purple);
        btnPink = findViewById(R.id.xfc_quick_action_color_pink);
        btnWhite = findViewById(R.id.xfc_quick_action_color_white);
        btnBlack = findViewById(R.id.xfc_quick_action_color_black);

        colorPickerView = findViewById(R.id.xfc_quick_action_color_picker);
        lightnessSlider = findViewById(R.id.xfc_quick_action_lightness_slider);
        colorAlphaSlider = findViewById(R.id.xfc_quick_action_color_alpha_slider);

        // Keep the parent from stealing touch events while the picker is dragged
        if (colorPickerView != null) {
            colorPickerView.setOnTouchListener((v, event) -> {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event to the picker's own handling; the listener only
                // adds the request to the parent.
                return false;
            });
        }
        if (lightnessSlider != null) {
            lightnessSlider.setOnTouchListener((v, event) -> {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            });
        }
        if (colorAlphaSlider != null) {
            colorAlphaSlider.setOnTouchListener((v, event) -> {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            });
        }

        angleSlider = findViewById(R.id.xfc_quick_action_angle_slider);
        favoriteRecycler = findViewById(R.id.xfc_quick_action_favorites_recycler);

        setupIconAppearance(context);
        setupColorButtons();

        // The listener ignores fromUser, so a programmatic setValue from loadSliderValues also
        // runs through here. The value is cast to int, so 15.7 is stored as 15.
        sizeSlider.addOnChangeListener((slider, value, fromUser) -> {
            String mode = prefs.getString("zx_mod", "txt");
            int size = (int) value;
            if (FloatWindowService.indexShown == 1)
                View_Xfc_Index.setSize(context, size);
            // The pref is always saved, even when no overlay is showing, so the next overlay start
            // picks it up.
            if (mode.equals("txt"))
                editor.putInt("zx_txt_size", size);
            else
                editor.putInt("zx_img_size", size);
            editor.apply();
        });

        alphaSlider.addOnChangeListener((slider, value, fromUser) -> {
            // The slider works in percent, and the view and pref use 0 to 1; for example, 75
            // becomes 0.75.
            float alpha = value / 100.0f;
            if (FloatWindowService.indexShown == 1) {
                View_Xfc_Index.zxTextView.setAlpha(alpha);
                View_Xfc_Index.zxImageView.setAlpha(alpha);
            }
            editor.putFloat("zx_alpha", alpha);
            editor.apply();
        });

        // Angle is shared by both modes, so both the text and the image view are rotated and a
        // single zx_angle key is stored.
        angleSlider.addOnChangeListener((slider, value, fromUser) -> {
            int angle = (int) value;
            if (FloatWindowService.indexShown == 1) {
                View_Xfc_Index.zxTextView.setRotation(angle);
                View_Xfc_Index.zxImageView.setRotation(angle);
            }
            editor.putInt("zx_angle", angle);
            editor.apply();
        });

        // The menu starts hidden; only a tap on the button opens it, through toggleMenuVisibility.
        menuCard.setVisibility(GONE);
        // Favorites may load twice: once in restoreLastTab when the favorite tab is restored, and
        // again on the next line.
        restoreLastTab();
        loadFavorites();

        // Drag moves the floating button; a tap without movement toggles the menu
        actionBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Updated on every event, including ACTION_UP, so the tap test compares the
                // release point with the press point.
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dragState = 0;
                        downRawX = lastRawX;
                        downRawY = lastRawY;
                        offsetX = event.getX();
                        offsetY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging can be turned off through pref_quick_action_mobile, which
                        // defaults to true; the touch is still consumed either way.
                        if (prefs.getBoolean("pref_quick_action_mobile", true)) {
                            moveCrosshair(event.getRawX(), event.getRawY());
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Counts as a tap only when the finger moved under 1.5 pixels on both
                        // axes. A release 1 pixel right and 0.5 pixels down toggles the menu,
                        // while 2 pixels on either axis does not.
                        if (Math.abs(lastRawX - downRawX) < 1.5 && Math.abs(lastRawY - downRawY) < 1.5) {
                            toggleMenuVisibility();
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Builds the favorites grid from the mian_vp1_my_data string. Segments are separated by "FEN",
     * and only trimmed segments wrapped in braces count. For example,
     * "{type:txt,txt:+}FEN{type:img,img:a.png}" yields two items. With no data or no valid
     * segment, the list is hidden.
     */
    private void loadFavorites() {
        String myData = prefs.getString("mian_vp1_my_data", "");
        if (myData.isEmpty()) {
            favoriteRecycler.setVisibility(GONE);
            return;
        }
        String[] items = myData.split("FEN");
        List<String> favorites = new ArrayList<>();
        for (String item : items) {
            item = item.trim();
            if (item.startsWith("{") && item.endsWith("}")) {
                favorites.add(item);
            }
        }
        if (favorites.isEmpty()) {
            favoriteRecycler.setVisibility(GONE);
            return;
        }
        favoriteRecycler.setVisibility(VISIBLE);
        // Two vertical columns of varying height; moving items between spans fills gaps left by
        // the differing preview sizes.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        favoriteRecycler.setLayoutManager(layoutManager);
        // This method runs again each time the favorite tab opens, so the check keeps the 4-pixel
        // spacing from stacking one decoration per call.
        if (favoriteRecycler.getItemDecorationCount() == 0) {
            favoriteRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.set(4, 4, 4, 4);
                }
            });
        }
        // A fresh adapter is set on every load, so the list always mirrors the current stored
        // string.
        FavoriteAdapter adapter = new FavoriteAdapter(favorites);
        favoriteRecycler.setAdapter(adapter);
    }

    /**
     * Binds each favorite string to a card that shows a text or image preview and applies that
     * favorite when tapped. The list is raw-typed, so items are cast to String when bound.
     */
    private class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.FavoriteViewHolder> {
        private List favorites;

        public FavoriteAdapter(List items) {
            this.favorites = items;
        }

        @Override
        public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_favorite_crosshair, parent, false);
            return new FavoriteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FavoriteViewHolder holder, int position) {
            String item = (String) favorites.get(position);
            // A favorite counts as text only if it contains "type:txt"; anything else is treated
            // as an image favorite.
            boolean isTxt = item.contains("type:txt");
            if (isTxt) {
                String txt = parseParamOf(item, "txt:");
                // A missing or "-" text value shows a fixed label instead of an empty preview.
                if (txt.isEmpty() || txt.equals("-"))
                    txt = "文本";
                // Stored text uses "<br>" for line breaks, and it is turned into real newlines
                // both here and in applyFavorite.
                txt = txt.replace("<br>", "\n");
                holder.txtPreview.setVisibility(VISIBLE);
                holder.imgPreview.setVisibility(GONE);
                holder.txtPreview.setText(txt);
                // The preview uses the current text color preference, not a color saved in the
                // favorite.
                int color = prefs.getInt("zx_txt_color", Color.GREEN);
                holder.txtPreview.setTextColor(color);
                FrameLayout.LayoutParams childParams = (FrameLayout.LayoutParams) holder.txtPreview.getLayoutParams();
                // Height grows 25 per line from a base of 60, capped at 140. One line gives 85,
                // three give 135, and four would give 160, which is clamped to 140.
                childParams.height = Math.min(140, txt.split("\n").length * 25 + 60);
                holder.txtPreview.setLayoutParams(childParams);
                holder.nameLabel.setText("文本准星");
            } else {
                String imgName = parseParamOf(item, "img:");
                holder.txtPreview.setVisibility(GONE);
                holder.imgPreview.setVisibility(VISIBLE);
                try {
                    Drawable drawable;
                    // A file of the same name in the app's files directory wins over the bundled
                    // asset. If neither loads, the catch shows the settings icon instead.
                    File customFile = new File(getContext().getFilesDir() + File.separator + imgName);
                    if (customFile.exists()) {
                        drawable = Drawable.createFromPath(customFile.getAbsolutePath());
                    } else {
                        InputStream is = getContext().getAssets().open(imgName);
                        drawable = Drawable.createFromStream(is, null);
                        is.close();
                    }
                    holder.imgPreview.setImageDrawable(drawable);
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.imgPreview.setImageResource(R.drawable.ic_baseline_settings_24);
                }
                FrameLayout.LayoutParams childParams = (FrameLayout.LayoutParams) holder.imgPreview.getLayoutParams();
                // Pick a preview size from the name so the staggered grid varies
                int hash = Math.abs(imgName.hashCode()) % 8;
                int[] sizes = {70, 90, 110, 80, 100, 120, 75, 95};
                // The same name always maps to the same size; for example, a remainder of 2 gives
                // a 110 by 110 preview.
                childParams.width = sizes[hash];
                childParams.height = sizes[hash];
                holder.imgPreview.setLayoutParams(childParams);
                holder.nameLabel.setText("图标准星");
            }
            // Applying a favorite also closes the menu and spins the icon, as a tap on the button
            // would.
            holder.favoriteCard.setOnClickListener(v -> {
                applyFavorite(item, isTxt);
                menuCard.setVisibility(GONE);
                animateIconRotation();
            });
        }

        @Override
        public int getItemCount() {
            return favorites.size();
        }

        class FavoriteViewHolder extends RecyclerView.ViewHolder {
            MaterialCardView favoriteCard;
            TextView txtPreview;
            ImageView imgPreview;
            TextView nameLabel;

            FavoriteViewHolder(View itemView) {
                super(itemView);
                favoriteCard = itemView.findViewById(R.id.favorite_card);
                txtPreview = itemView.findViewById(R.id.favorite_txt_preview);
                imgPreview = itemView.findViewById(R.id.favorite_img_preview);
                nameLabel = itemView.findViewById(R.id.favorite_name);
            }
        }
    }

    /**
     * A favorite supplies only its text or image name. Size, position, angle, alpha and color all
     * come from the current mode's stored preferences, so switching favorites keeps the user's
     * adjustments.
     */
    private void applyFavorite(String configStr, boolean isTxt) {
        Context context = getContext();
        try {
            if (isTxt) {
                // Invalid text favorites stop here with a toast, before any preference is changed.
                String txt = parseParamOf(configStr, "txt:");
                if (txt.isEmpty() || txt.equals("-")) {
                    Toast.makeText(context, "无效的文本准星", Toast.LENGTH_SHORT).show();
                    return;
                }
                txt = txt.replace("<br>", "\n");
                int color = prefs.getInt("zx_txt_color", Color.GREEN);
                int size = prefs.getInt("zx_txt_size", 15);
                int x = prefs.getInt("zx_txt_x", 0);
                int y = prefs.getInt("zx_txt_y", 0);
                int angle = prefs.getInt("zx_angle", 0);
                float alpha = prefs.getFloat("zx_alpha", 1.0f);
                // Saved with its own apply() call, so the text style is stored even if the later
                // calls throw.
                editor.putString("txt_style", txt).apply();
                // Runs whether or not the overlay is shown; the direct view updates below happen
                // only when indexShown is 1.
                View_Xfc_Index.applyTextStyle(context, size, x, y, alpha, angle, color);
                if (FloatWindowService.indexShown == 1) {
                    View_Xfc_Index.zxTextView.setVisibility(View.VISIBLE);
                    View_Xfc_Index.zxImageView.setVisibility(View.GONE);
                    View_Xfc_Index.zxTextView.setText(txt);
                    View_Xfc_Index.zxTextView.setTextColor(color);
                    View_Xfc_Index.zxTextView.setTextSize(size);
                    View_Xfc_Index.zxTextView.setRotation(angle);
                    View_Xfc_Index.zxTextView.setAlpha(alpha);
                }
            } else {
                // For example, "{type:img,img:a.png}" gives "a.png"; an empty name aborts with a
                // toast before anything is written.
                String imgName = parseParamOf(configStr, "img:");
                if (imgName.isEmpty()) {
                    Toast.makeText(context, "无效的图片准星", Toast.LENGTH_SHORT).show();
                    return;
                }
                // An image color of 0 means no tint; see the color filter branch below.
                int color = prefs.getInt("zx_img_color", 0);
                int size = prefs.getInt("zx_img_size", 100);
                int x = prefs.getInt("zx_img_x", 0);
                int y = prefs.getInt("zx_img_y", 0);
                int angle = prefs.getInt("zx_angle", 0);
                float alpha = prefs.getFloat("zx_alpha", 1.0f);
                View_Xfc_Index.applyImageStyle(context, size, x, y, alpha, angle, color);
                editor.putString("zx_img_name", imgName);
                editor.apply();
                // Copy the chosen image to imgzx.png
                try {
                    // The chosen image is re-encoded as a lossless PNG into imgzx.png, with a file
                    // in the files directory taking precedence over an asset of the same name.
                    // img_zx_filename is updated only when decoding succeeds.
                    File customFile = new File(context.getFilesDir() + File.separator + imgName);
                    if (customFile.exists()) {
                        Bitmap bmp = BitmapFactory.decodeFile(customFile.getAbsolutePath());
                        if (bmp != null) {
                            OutputStream os = new FileOutputStream(context.getFilesDir() + File.separator + "imgzx.png");
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
                            os.close();
                            editor.putString("img_zx_filename", imgName);
                            editor.apply();
                        }
                    } else {
                        // The asset stream is closed before compressing, since the decoded Bitmap
                        // no longer needs it.
                        InputStream inputStream = context.getAssets().open(imgName);
                        Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        if (bmp != null) {
                            OutputStream os = new FileOutputStream(context.getFilesDir() + File.separator + "imgzx.png");
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
                            os.close();
                            editor.putString("img_zx_filename", imgName);
                            editor.apply();
                        }
                    }
                } catch (Exception e) {
                    // A failed copy is only logged; the method continues to update the live view
                    // and report success.
                    e.printStackTrace();
                }
                // The image is loaded again here rather than reusing the copied bitmap, with the
                // same files-then-assets lookup order.
                if (FloatWindowService.indexShown == 1) {
                    View_Xfc_Index.zxImageView.setVisibility(View.VISIBLE);
                    View_Xfc_Index.zxTextView.setVisibility(View.GONE);
                    try {
                        Drawable drawable;
                        File customFile = new File(context.getFilesDir() + File.separator + imgName);
                        if (customFile.exists()) {
                            drawable = Drawable.createFromPath(customFile.getAbsolutePath());
                        } else {
                            InputStream is = context.getAssets().open(imgName);
                            drawable = Drawable.createFromStream(is, null);
                            is.close();
                        }
                        View_Xfc_Index.zxImageView.setImageDrawable(drawable);
                    } catch (Exception e) {
                        // Returning here skips refreshSettings, refreshSummaries and the success
                        // toast, although the preferences above are already saved.
                        e.printStackTrace();
                        Toast.makeText(context, "图片加载失败: " + imgName, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Image size is applied as both width and height in pixels, so an image
                    // favorite always displays as a square.
                    ViewGroup.LayoutParams params = View_Xfc_Index.zxImageView.getLayoutParams();
                    params.width = size;
                    params.height = size;
                    View_Xfc_Index.zxImageView.setLayoutParams(params);
                    View_Xfc_Index.zxImageView.setRotation(angle);
                    View_Xfc_Index.zxImageView.setAlpha(alpha);
                    // A stored color of 0 clears any earlier tint instead of painting the image
                    // fully transparent.
                    if (color != 0) {
                        View_Xfc_Index.zxImageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    } else {
                        View_Xfc_Index.zxImageView.clearColorFilter();
                    }
                }
            }
            // Lets the settings screens show the new values; runs for both modes after a
            // successful apply.
            IndexFragment.refreshSettings(context);
            CrosshairPrefsFragment.refreshSummaries(context);
            Toast.makeText(context, "已切换准星", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any exception not caught inside the branches ends here with a failure toast, and the
            // settings refresh is skipped.
            e.printStackTrace();
            Toast.makeText(context, "切换准星失败", Toast.LENGTH_SHORT).show();
        }
    }

    // Returns the text after key up to the next ',' or '}', trimmed; empty if key is absent
    private String parseParamOf(String jsonStr, String key) {
        // The key is matched as a plain substring at its first occurrence. In "{type:txt,txt:+}",
        // the key "txt:" first matches after the comma, because "type:txt" is followed by ",", not
        // ":".
        int start = jsonStr.indexOf(key);
        if (start == -1) return "";
        start += key.length();
        int end = jsonStr.indexOf(",", start);
        // A comma closes the value first; the closing brace is used only when no comma follows. So
        // in "{type:img,img:a.png}" the value ends at the brace and is "a.png".
        if (end == -1) end = jsonStr.indexOf("}", start);
        // With neither delimiter after the key, the rest of the string is returned, trimmed.
        if (end == -1) return jsonStr.substring(start).trim();
        return jsonStr.substring(start, end).trim();
    }

    /**
     * Styles the floating button from the stored icon color, alpha and background switch, then
     * loads the slider values.
     */
    private void setupIconAppearance(Context context) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_baseline_settings_24);
        actionBtn.setIcon(drawable);

        // The same color tints both the icon and the outline stroke, defaulting to green.
        int color = prefs.getInt("xfc_quick_action_icon_color", Color.GREEN);
        actionBtn.setIconTint(ColorStateList.valueOf(color));
        actionBtn.setStrokeColor(ColorStateList.valueOf(color));

        int size = prefs.getInt("xfc_quick_action_icon_size", 120);
        ViewGroup.LayoutParams params = actionBtn.getLayoutParams();
        // Alpha is stored as 0 to 255 and converted to the view's 0 to 1 scale; for example, 128
        // becomes about 0.5.
        int alpha = prefs.getInt("xfc_quick_action_icon_alpha", 255);
        actionBtn.setAlpha(alpha / 255f);

        // The background switch only shows or hides the 2-pixel stroke through
        // setIconStrokeVisible.
        boolean bgSwitch = prefs.getBoolean("xfc_quick_action_bg_switch", true);
        setIconStrokeVisible(bgSwitch);

        loadSliderValues();
    }

    /**
     * Called at startup and again each time the menu opens, so the sliders show the current mode's
     * size and the latest alpha and angle.
     */
    private void loadSliderValues() {
        String mode = prefs.getString("zx_mod", "txt");

        if (mode.equals("txt")) {
            // Text sizes range from 1 to 200 and image sizes from 1 to 2000. The saved value must
            // lie in the chosen range, since the Material Slider rejects a value outside it.
            sizeSlider.setValueFrom(1);
            sizeSlider.setValueTo(200);
            int txtSize = prefs.getInt("zx_txt_size", 15);
            sizeSlider.setValue(txtSize);
        } else {
            sizeSlider.setValueFrom(1);
            sizeSlider.setValueTo(2000);
            int imgSize = prefs.getInt("zx_img_size", 100);
            sizeSlider.setValue(imgSize);
        }

        // Stored alpha is 0 to 1 and the slider shows percent, so 0.4 appears as 40.
        float savedAlpha = prefs.getFloat("zx_alpha", 1f);
        alphaSlider.setValue(savedAlpha * 100);
        int savedAngle = prefs.getInt("zx_angle", 0);
        angleSlider.setValue(savedAngle);
    }

    /**
     * Restores the tab last chosen, defaulting to "size". Any unknown stored string also falls
     * back to the size tab, because id keeps its initial value.
     */
    private void restoreLastTab() {
        String lastTab = prefs.getString("xfc_quick_action_last_tab", "size");
        int id = R.id.btn_size;
        switch (lastTab) {
            case "size":
                id = R.id.btn_size;
                break;
            case "color":
                id = R.id.btn_color;
                break;
            case "alpha":
                id = R.id.btn_alpha;
                break;
            case "angle":
                id = R.id.btn_angle;
                break;
            case "favorite":
                id = R.id.btn_favorite;
                break;
        }
        // The tab is checked before the listener is attached, so restoring it does not fire the
        // listener or rewrite the stored tab.
        toggleGroup.check(id);
        // Exactly one content layout is visible at a time: all are hidden first, then the one for
        // the checked tab is shown.
        hideAllLayouts();
        if (id == R.id.btn_size) {
            findViewById(R.id.layout_size).setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_color) {
            findViewById(R.id.layout_color).setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_alpha) {
            findViewById(R.id.layout_alpha).setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_angle) {
            findViewById(R.id.layout_angle).setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_favorite) {
            findViewById(R.id.layout_favorite).setVisibility(View.VISIBLE);
            loadFavorites();
        }

        // Fires for both checking and unchecking; only the checked side acts, so switching tabs
        // saves one value.
        toggleGroup.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (isChecked) {
                hideAllLayouts();
                // If the checked id matches none of the tabs, all layouts stay hidden and "size"
                // is saved.
                String tab = "size";
                if (checkedId == R.id.btn_size) {
                    findViewById(R.id.layout_size).setVisibility(View.VISIBLE);
                    tab = "size";
                } else if (checkedId == R.id.btn_color) {
                    findViewById(R.id.layout_color).setVisibility(View.VISIBLE);
                    tab = "color";
                } else if (checkedId == R.id.btn_alpha) {
                    findViewById(R.id.layout_alpha).setVisibility(View.VISIBLE);
                    tab = "alpha";
                } else if (checkedId == R.id.btn_angle) {
                    findViewById(R.id.layout_angle).setVisibility(View.VISIBLE);
                    tab = "angle";
                } else if (checkedId == R.id.btn_favorite) {
                    findViewById(R.id.layout_favorite).setVisibility(View.VISIBLE);
                    loadFavorites();
                    tab = "favorite";
                }
                editor.putString("xfc_quick_action_last_tab", tab);
                editor.apply();
            }
        });
    }

    /**
     * Every layout id here must exist in the inflated layout; a missing one would make
     * findViewById return null and throw.
     */
    private void hideAllLayouts() {
        findViewById(R.id.layout_size).setVisibility(View.GONE);
        findViewById(R.id.layout_color).setVisibility(View.GONE);
        findViewById(R.id.layout_alpha).setVisibility(View.GONE);
        findViewById(R.id.layout_angle).setVisibility(View.GONE);
        findViewById(R.id.layout_favorite).setVisibility(View.GONE);
    }

    /**
     * Applies a color to the live crosshair: text mode sets the text color, and image mode tints
     * the image with SRC_ATOP so only its opaque pixels take the color.
     */
    private void setCrosshairColor(int color) {
        if (FloatWindowService.indexShown == 1) {
            String mode = prefs.getString("zx_mod", "txt");
            if (mode.equals("txt")) {
                View_Xfc_Index.zxTextView.setTextColor(color);
            } else {
                View_Xfc_Index.zxImageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }

        // Saved under the current mode's key, so text and image crosshairs keep separate colors.
        String mode = prefs.getString("zx_mod", "txt");
        if (mode.equals("txt")) {
            editor.putInt("zx_txt_color", color);
        } else {
            editor.putInt("zx_img_color", color);
        }
        editor.apply();
    }

    /**
     * Each preset button applies its fixed ARGB color through setCrosshairColor, the same path the
     * color picker uses.
     */
    private void setupColorButtons() {
        btnRed.setOnClickListener(v -> setCrosshairColor(0xFFFF0000));
        btnOrange.setOnClickListener(v -> setCrosshairColor(0xFFFF9800));
        btnYellow.setOnClickListener(v -> setCrosshairColor(0xFFFFEB3B));
        btnGreen.setOnClickListener(v -> setCrosshairColor(0xFF4CAF50));
        btnCyan.setOnClickListener(v -> setCrosshairColor(0xFF00BCD4));
        btnBlue.setOnClickListener(v -> setCrosshairColor(0xFF2196F3));
        btnPurple.setOnClickListener(v -> setCrosshairColor(0xFF9C27B0));
        btnPink.setOnClickListener(v -> setCrosshairColor(0xFFE91E63));
        btnWhite.setOnClickListener(v -> setCrosshairColor(Color.WHITE));
        btnBlack.setOnClickListener(v -> setCrosshairColor(Color.BLACK));
        setupColorPicker();
    }

    private void setupColorPicker() {
        if (colorPickerView == null) return;
        String mode = prefs.getString("zx_mod", "txt");
        // The picker starts from the current mode's color: green for text by default, and
        // transparent for images, matching the untinted image default.
        int currentColor = mode.equals("txt") ? prefs.getInt("zx_txt_color", Color.GREEN) : prefs.getInt("zx_img_color", Color.TRANSPARENT);
        // Passed straight to the picker library; it sets how densely the wheel is drawn.
        colorPickerView.setDensity(8);
        colorPickerView.setInitialColor(currentColor, false);
        if (lightnessSlider != null) {
            lightnessSlider.setColorPicker(colorPickerView);
        }
        if (colorAlphaSlider != null) {
            colorAlphaSlider.setColorPicker(colorPickerView);
        }
        // Every picker change is applied and saved at once, including changes made through the
        // lightness and alpha sliders bound to it.
        colorPickerView.addOnColorChangedListener(selectedColor -> setCrosshairColor(selectedColor));
    }

    /**
     * Sliders are reloaded just before opening, so a mode or value changed elsewhere shows
     * correctly; closing leaves them as they are.
     */
    private void toggleMenuVisibility() {
        if (menuCard.getVisibility() == GONE) {
            loadSliderValues();
            menuCard.setVisibility(VISIBLE);
        } else {
            menuCard.setVisibility(GONE);
        }
        animateIconRotation();
    }

    /**
     * Static so the favorites adapter can call it; it does nothing until an instance has set
     * actionBtn.
     */
    private static void animateIconRotation() {
        if (actionBtn != null) {
            // Spins the button half a turn over 300 ms, slowing toward the end.
            ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(actionBtn, "rotation", 0f, 180f);
            rotateAnim.setDuration(300);
            rotateAnim.setInterpolator(new DecelerateInterpolator());
            rotateAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Snaps back to 0 at the end so every run starts from the same angle instead
                    // of accumulating rotation.
                    actionBtn.setRotation(0f);
                }
            });
            rotateAnim.start();
        }
    }

    /**
     * Static so other code can toggle the outline: true gives a 2-pixel stroke, false removes it,
     * and nothing happens before an instance exists.
     */
    public static void setIconStrokeVisible(boolean visible) {
        if (actionBtn != null) {
            if (visible) {
                actionBtn.setStrokeWidth(2);
            } else {
                actionBtn.setStrokeWidth(0);
            }
        }
    }

    /**
     * Moves the button's own window so the touch point stays under the finger, and stores the
     * position as "x,y".
     */
    private void moveCrosshair(float rawX, float rawY) {
        if (quickShown == 1) {
            // For example, a raw touch at (500, 300) with a down offset of (40, 20) puts the
            // window at (460, 280), saved as "460,280".
            int x = (int) (rawX - offsetX);
            int y = (int) (rawY - offsetY);
            quickParams.x = x;
            quickParams.y = y;
            // Applies the new x and y to the window at once; the position is also saved on every
            // move event.
            quickWm.updateViewLayout(this, quickParams);
            String loc = x + "," + y;
            editor.putString("xfc_quick_action_loc", loc);
            editor.apply();
        }
    }

    /**
     * Removes the button's window only if it is marked shown, then clears the flag so a second
     * call does nothing.
     */
    public static void removeCrosshairView(Context context) {
        if (quickShown == 1) {
            // Children are detached before the window view is removed from the window manager.
            quickView.removeAllViews();
            quickWm.removeView(quickView);
            quickShown = 0;
        }
    }
}
