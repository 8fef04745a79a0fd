/*
 * Draws a floating crosshair overlay, either a text glyph or a saved image, and keeps it in step
 * with the "preferences_index" SharedPreferences. Each view inflates one layout holding a text
 * child and an image child, and shows only one of them, chosen by the stored mode. The static
 * methods write settings to preferences. While FloatWindowService reports the overlay as shown,
 * they also push those settings onto the main crosshair's views and window through the service's
 * shared WindowManager and layout params. rebuildMultiViews adds up to nine extra crosshair
 * windows at offsets from the main one, and the other static helpers move or restyle those copies;
 * disable removes them together with several related overlays.
 */
package com.norvefen.zxzs.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvefen.zxzs.R;
import com.norvefen.zxzs.FloatWindowService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout holding both crosshair forms. The static fields are shared by every instance and
 * every static method, so whichever caller last set prefs or editor decides which objects the
 * others use.
 */
public class View_Xfc_Index extends FrameLayout {
    /**
     * Each instance's own children, looked up in initViews after inflation; rebuildMultiViews
     * styles its copies through these two fields.
     */
    public TextView txtView;
    public ImageView imgView;
    
    /**
     * Reassigned by initViews and by most static methods. movePosition uses them without
     * reloading, so some earlier call must have set them.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;
    /**
     * The main crosshair's children, set only by the two-argument constructor with is_only_show
     * true. The show and apply methods dereference them while the overlay is shown without
     * checking for null.
     */
    public static TextView zxTextView;
    public static ImageView zxImageView;
    /**
     * Parallel lists: the copy at index i is laid out with the params at the same index, and slot
     * number i + 1 names its saved offsets. rebuildMultiViews clears and fills both lists
     * together.
     */
    public static List<View> crosshairViews = new ArrayList<>();
    public static List<WindowManager.LayoutParams> crosshairParams = new ArrayList<>();
    /**
     * Fallback context for loading prefs when a helper runs before any method has set them.
     */
    public static Context appContext;

    /**
     * Does nothing unless the overlay is showing (indexShown 1). The multi-crosshair windows
     * are removed first and their list cleared, so a later rebuildMultiViews does not try to
     * remove them again. The main root is removed after that.
     */
    public static void disable(Context context) {
        if(FloatWindowService.indexShown == 1) {
            // 移除所有多准星
            for(View view : crosshairViews) {
                FloatWindowService.indexWm.removeView(view);
            }
            crosshairViews.clear();
            
            // 移除主准星
            FloatWindowService.indexView.removeAllViews();
            FloatWindowService.indexWm.removeView(FloatWindowService.indexView);
            // Once this is 0, the show and apply methods only write preferences and no longer
            // touch the views.
            FloatWindowService.indexShown=0;
            if(FloatWindowService.openSwitch!=null)FloatWindowService.openSwitch.setChecked(false);
            // The related overlays are torn down together with the crosshair, each through its own
            // remove call taking the same context.
            View_Xfc_Inter.remove(context);
            View_Xfc_Clock.removeWindow(context);
            View_Xfc_Battery.removeWindow(context);
            View_Xfc_Cut.removeFromWindow(context);
            View_Xfc_Open.dismiss(context);
            View_Xfc_Fps.removeFloatView(context);
            View_Xfc_Locset.remove(context);
            View_Xfc_Cpuwd.removeFromWindow(context);
            View_Xfc_Merge_Float.removeFloatView(context);
        }
    }
	/**
	 * Used for the multi-crosshair copies: it loads the saved style but leaves zxTextView and
	 * zxImageView pointing at the main crosshair.
	 */
	public View_Xfc_Index(Context context) {
        super(context);
        appContext=context;
        inflate(context, R.layout.xfc_index, this);
        initViews(context);
    }
    
    public View_Xfc_Index(Context context, boolean is_only_show) {
        super(context);
        appContext = context;
        inflate(context, R.layout.xfc_index, this);
        initViews(context);
        // Only the main crosshair passes true, so its children become the targets of the static
        // show and apply methods.
        if(is_only_show){
            zxTextView=txtView;
            zxImageView=imgView;
        }
    }
    public static void set_zx_imgdata(Context context){
        if(zxImageView!=null){
            // The image is read from imgzx.png in the app's files directory. If the file is
            // missing or cannot be decoded, BitmapFactory returns null and the view shows no
            // image.
            Bitmap bitmap = BitmapFactory.decodeFile(new File(context.getFilesDir() + File.separator + "imgzx.png").toString());
            zxImageView.setImageBitmap(bitmap);
        }
    }
    public static void set_zx_txtdata(Context context){
        if(zxTextView!=null){
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        editor = prefs.edit();
        // Does nothing when zxTextView is unset. Otherwise the saved txt_style is shown, or the
        // default glyph if none is stored.
        zxTextView.setText(prefs.getString("txt_style","\u22b9"));
        }
    }
    public void initViews(Context context) {
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        editor = prefs.edit();
        txtView=findViewById(R.id.xfc_index_view_txt);
        imgView=findViewById(R.id.xfc_index_view_img);
        // Any stored mode other than "txt" shows the image. The hidden child is set to GONE so it
        // takes no space in the frame.
        if(prefs.getString("zx_mod","txt").equals("txt")){
            txtView.setVisibility(VISIBLE);
            imgView.setVisibility(GONE);
            }else{
            txtView.setVisibility(GONE);
            imgView.setVisibility(VISIBLE);
        }
        txtView.setText(prefs.getString("txt_style","\u22b9"));
        Bitmap bitmap = BitmapFactory.decodeFile(new File(context.getFilesDir() + File.separator + "imgzx.png").toString());
        imgView.setImageBitmap(bitmap);
        txtView.setTextColor(prefs.getInt("zx_txt_color",0xFF00FF00));
        // A filter colour of 0 is fully transparent, so SRC_ATOP leaves the image in its own
        // colours until a tint is saved.
        imgView.setColorFilter(prefs.getInt("zx_img_color",0), PorterDuff.Mode.SRC_ATOP);
        // Alpha and angle use shared keys, so both children get the same values whichever mode is
        // active.
        txtView.setAlpha(prefs.getFloat("zx_alpha",1f));
        imgView.setAlpha(prefs.getFloat("zx_alpha",1f));
        txtView.setRotation(prefs.getInt("zx_angle",0));
        imgView.setRotation(prefs.getInt("zx_angle",0));
        txtView.setTextSize(prefs.getInt("zx_txt_size",15));
        // The image is kept square, with zx_img_size used for both sides in pixels; for example,
        // 100 gives a 100 by 100 box.
        ViewGroup.LayoutParams layoutParams = imgView.getLayoutParams();
        layoutParams.height = prefs.getInt("zx_img_size",100); 
        layoutParams.width = prefs.getInt("zx_img_size",100);
        imgView.setLayoutParams(layoutParams);
    }

    public static void showImageCrosshair(Context context) {
        // Switches to image mode and resets the saved image colour to 0. The tint is therefore
        // dropped both in preferences and, when shown, on the view.
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putString("zx_mod", "img");
        editor.putInt("zx_img_color",0);
        // apply schedules an asynchronous write and commit then writes synchronously; either way
        // the new values are in the in-memory prefs before the reads below.
        editor.apply();editor.commit();
        // When the overlay is hidden, only the preferences and setting summaries change. A view
        // built later reads them in initViews.
        if (FloatWindowService.indexShown==1) {
            zxImageView.setVisibility(VISIBLE);
            zxTextView.setVisibility(View.GONE);
            set_zx_imgdata(context);
            ViewGroup.LayoutParams layoutParams = zxImageView.getLayoutParams();
            layoutParams.height = prefs.getInt("zx_img_size", 100);
            layoutParams.width = prefs.getInt("zx_img_size", 100);
            zxImageView.setLayoutParams(layoutParams);
            // The image and text forms keep separate saved positions, so switching mode moves the
            // window to the image form's position.
            FloatWindowService.indexParams.x = prefs.getInt("zx_img_x", 0);
            FloatWindowService.indexParams.y = prefs.getInt("zx_img_y", 0);
            FloatWindowService.indexWm.updateViewLayout(FloatWindowService.indexView, FloatWindowService.indexParams);
            zxImageView.setColorFilter(0,PorterDuff.Mode.SRC_ATOP);
        }
        // The FloatWindowService setting rows are updated only when they exist; their summaries
        // show the mode label and the stored size.
        if(FloatWindowService.modSetting!=null)FloatWindowService.modSetting.setSummary("图标准星");
        if(FloatWindowService.sizeSetting!=null){int size=prefs.getInt("zx_img_size",100);FloatWindowService.sizeSetting.setSummary(String.valueOf(size));}
        // Called last so the copies are rebuilt in image form from the newly stored mode.
        rebuildMultiViews(context);
    }
    /**
     * Saves a full image style in one edit and applies it to the main crosshair when shown. Unlike
     * showImageCrosshair, it does not rebuild the copies, so they keep their old style until a
     * rebuild or one of the setAll helpers runs.
     */
    public static void applyImageStyle(Context context, int size, int xpx, int ypx, float alpha, int angle, int color) {
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putString("zx_mod", "img");
        editor.putInt("zx_img_size", size);
        editor.putInt("zx_img_x", xpx);
        editor.putInt("zx_img_y", ypx);
        editor.putFloat("zx_alpha", alpha);
        editor.putInt("zx_angle", angle);
        editor.putInt("zx_img_color", color);
        editor.apply();editor.commit();
        if (FloatWindowService.indexShown==1) {
            zxImageView.setVisibility(VISIBLE);
            zxTextView.setVisibility(View.GONE);
            set_zx_imgdata(context);
            ViewGroup.LayoutParams layoutParams = zxImageView.getLayoutParams();
            layoutParams.height = prefs.getInt("zx_img_size", 100);
            layoutParams.width = prefs.getInt("zx_img_size", 100);
            zxImageView.setLayoutParams(layoutParams);
            FloatWindowService.indexParams.x = prefs.getInt("zx_img_x", 0);
            FloatWindowService.indexParams.y = prefs.getInt("zx_img_y", 0);
            FloatWindowService.indexWm.updateViewLayout(FloatWindowService.indexView, FloatWindowService.indexParams);
            // These take the arguments directly; they equal the values just stored above.
            zxImageView.setRotation(angle);
            zxImageView.setAlpha(alpha);
            zxImageView.setColorFilter(color,PorterDuff.Mode.SRC_ATOP);
        }
        if(FloatWindowService.modSetting!=null)FloatWindowService.modSetting.setSummary("图标准星");
        if(FloatWindowService.sizeSetting!=null){int size1=prefs.getInt("zx_img_size",100);FloatWindowService.sizeSetting.setSummary(String.valueOf(size1));}
    }
    /**
     * The text counterpart of showImageCrosshair, restoring the saved glyph, size and text
     * position; unlike the image path, it leaves the saved colour as it is.
     */
    public static void showTextCrosshair(Context context) {
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putString("zx_mod", "txt");
        editor.apply();editor.commit();
        if (FloatWindowService.indexShown==1) {
            zxTextView.setVisibility(VISIBLE);
            zxImageView.setVisibility(View.GONE);
            set_zx_txtdata(context);
            // The size is set three times, to size + 1, size - 1 and then size. Only the last call
            // stays in effect, so a stored 15 leaves 15.
            zxTextView.setTextSize(prefs.getInt("zx_txt_size",15)+1);
            zxTextView.setTextSize(prefs.getInt("zx_txt_size",15)-1);
            zxTextView.setTextSize(prefs.getInt("zx_txt_size",15));
            FloatWindowService.indexParams.x = prefs.getInt("zx_txt_x", 0);
            FloatWindowService.indexParams.y = prefs.getInt("zx_txt_y", 0);
            FloatWindowService.indexWm.updateViewLayout(FloatWindowService.indexView, FloatWindowService.indexParams);
        }
        if(FloatWindowService.modSetting!=null)FloatWindowService.modSetting.setSummary("文本准星");
        if(FloatWindowService.sizeSetting!=null){int size=prefs.getInt("zx_txt_size",15);FloatWindowService.sizeSetting.setSummary(String.valueOf(size));}
        rebuildMultiViews(context);
    }
    /**
     * The text counterpart of applyImageStyle. It stores the colour under zx_txt_color and, like
     * its image twin, leaves the copies untouched.
     */
    public static void applyTextStyle(Context context, int size, int xpx, int ypx, float alpha, int angle, int color) {
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putString("zx_mod", "txt");
        editor.putInt("zx_txt_size", size);
        editor.putInt("zx_txt_x", xpx);
        editor.putInt("zx_txt_y", ypx);
        editor.putFloat("zx_alpha", alpha);
        editor.putInt("zx_angle", angle);
        editor.putInt("zx_txt_color", color);
        editor.apply();editor.commit();
        if (FloatWindowService.indexShown==1) {
            zxTextView.setVisibility(VISIBLE);
            zxImageView.setVisibility(View.GONE);
            set_zx_txtdata(context);
            zxTextView.setTextSize(prefs.getInt("zx_txt_size",15)+1);
            zxTextView.setTextSize(prefs.getInt("zx_txt_size",15)-1);
            zxTextView.setTextSize(prefs.getInt("zx_txt_size",15));
            zxTextView.setRotation(angle);
            zxTextView.setAlpha(alpha);
            zxTextView.setTextColor(color);
            FloatWindowService.indexParams.x = prefs.getInt("zx_txt_x", 0);
            FloatWindowService.indexParams.y = prefs.getInt("zx_txt_y", 0);
            FloatWindowService.indexWm.updateViewLayout(FloatWindowService.indexView, FloatWindowService.indexParams);
        }
        if(FloatWindowService.modSetting!=null)FloatWindowService.modSetting.setSummary("文本准星");
        if(FloatWindowService.sizeSetting!=null){int size1=prefs.getInt("zx_txt_size",15);FloatWindowService.sizeSetting.setSummary(String.valueOf(size1));}
    }
    /**
     * Removes every existing copy window, then builds fresh copies from preferences for the
     * current mode. Copies are built only when that mode's multi flag is set and the overlay is
     * shown, so calling this while hidden just empties both lists.
     */
    public static void rebuildMultiViews(Context context) {
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        editor = prefs.edit();
        for (View view : crosshairViews) {
            if (view != null) {
                // A removal that throws is printed and skipped, so the loop still removes the
                // remaining copies.
                try {
                    FloatWindowService.indexWm.removeView(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        crosshairViews.clear();
        crosshairParams.clear();
        String mod = prefs.getString("zx_mod", "txt");
        if (mod.equals("txt")) {
            if (prefs.getBoolean("txt_multi_crosshair_enabled", false) && FloatWindowService.indexShown == 1) {
                int count = prefs.getInt("txt_multi_crosshair_count", 1);
                // Clamped to 1..9 to match the nine slots of computeDefaultMultiPosition; a stored
                // 12 builds 9 copies and a stored 0 builds 1.
                count = Math.max(1, Math.min(9, count));
                for (int i = 1; i <= count; i++) {
                    // The one-argument constructor already loads the saved style through
                    // initViews; the calls below set the text child's style again from the same
                    // keys.
                    View_Xfc_Index multiView = new View_Xfc_Index(context);
                    multiView.txtView.setVisibility(VISIBLE);
                    multiView.imgView.setVisibility(GONE);
                    multiView.txtView.setTextSize(prefs.getInt("zx_txt_size", 15));
                    multiView.txtView.setTextColor(prefs.getInt("zx_txt_color", 0xFF00FF00));
                    multiView.txtView.setAlpha(prefs.getFloat("zx_alpha", 1f));
                    multiView.txtView.setRotation(prefs.getInt("zx_angle", 0));
                    multiView.txtView.setText(prefs.getString("txt_style", "\u22b9"));
                    // Slots are numbered from 1. A slot with no saved offset uses its default;
                    // slot 5, for example, gets (-100, 100).
                    Pair<Integer, Integer> defaultPosition = computeDefaultMultiPosition(i);
                    int xOffset = prefs.getInt("zx_txt_multi_x_" + i, defaultPosition.first);
                    int yOffset = prefs.getInt("zx_txt_multi_y_" + i, defaultPosition.second);
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    // Copied from the main crosshair's params so each copy gets the same window
                    // type, flags and gravity. x and y are the stored offsets from the main crosshair.
                    params.copyFrom(FloatWindowService.indexParams);
                    // With the main window at x 200 and an offset of -100, this copy's x is 100.
                    params.x = FloatWindowService.indexParams.x + xOffset;
                    params.y = FloatWindowService.indexParams.y + yOffset;
                    FloatWindowService.indexWm.addView(multiView, params);
                    crosshairViews.add(multiView);
                    crosshairParams.add(params);
                }
            }
        } else {
            if (prefs.getBoolean("img_multi_crosshair_enabled", false) && FloatWindowService.indexShown == 1) {
                int count = prefs.getInt("img_multi_crosshair_count", 1);
                count = Math.max(1, Math.min(9, count));
                for (int i = 1; i <= count; i++) {
                    // Image copies keep the bitmap decoded in initViews; only size, tint, alpha
                    // and angle are set here.
                    View_Xfc_Index multiView = new View_Xfc_Index(context);
                    multiView.imgView.setVisibility(VISIBLE);
                    multiView.txtView.setVisibility(GONE);
                    ViewGroup.LayoutParams layoutParams = multiView.imgView.getLayoutParams();
                    layoutParams.height = prefs.getInt("zx_img_size", 100);
                    layoutParams.width = prefs.getInt("zx_img_size", 100);
                    multiView.imgView.setLayoutParams(layoutParams);
                    multiView.imgView.setColorFilter(prefs.getInt("zx_img_color", 0), PorterDuff.Mode.SRC_ATOP);
                    multiView.imgView.setAlpha(prefs.getFloat("zx_alpha", 1f));
                    multiView.imgView.setRotation(prefs.getInt("zx_angle", 0));
                    Pair<Integer, Integer> defaultPosition = computeDefaultMultiPosition(i);
                    int xOffset = prefs.getInt("zx_img_multi_x_" + i, defaultPosition.first);
                    int yOffset = prefs.getInt("zx_img_multi_y_" + i, defaultPosition.second);
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    // As in the text branch, the copy takes the main window's params and then adds
                    // its stored offset.
                    params.copyFrom(FloatWindowService.indexParams);
                    params.x = FloatWindowService.indexParams.x + xOffset;
                    params.y = FloatWindowService.indexParams.y + yOffset;
                    FloatWindowService.indexWm.addView(multiView, params);
                    crosshairViews.add(multiView);
                    crosshairParams.add(params);
                }
            }
        }
    }

    /**
     * Returns the fallback offset for a slot. Slots 1 to 3 step by 50 along (+x, +y), slots 4 to 6
     * along (-x, +y) and slots 7 to 9 along (-x, -y), so slot 3 gives (150, 150) and slot 8 gives
     * (-100, -100). Any other index, including 0, gives (0, 0).
     */
    private static Pair<Integer, Integer> computeDefaultMultiPosition(int index) {
        int defaultOffset = 50;
        switch (index) {
            case 1:
                return new Pair<>(defaultOffset, defaultOffset);
            case 2:
                return new Pair<>(defaultOffset * 2, defaultOffset * 2);
            case 3:
                return new Pair<>(defaultOffset * 3, defaultOffset * 3);
            case 4:
                return new Pair<>(-defaultOffset, defaultOffset);
            case 5:
                return new Pair<>(-defaultOffset * 2, defaultOffset * 2);
            case 6:
                return new Pair<>(-defaultOffset * 3, defaultOffset * 3);
            case 7:
                return new Pair<>(-defaultOffset, -defaultOffset);
            case 8:
                return new Pair<>(-defaultOffset * 2, -defaultOffset * 2);
            case 9:
                return new Pair<>(-defaultOffset * 3, -defaultOffset * 3);
            default:
                return new Pair<>(0, 0);
        }
    }
    /**
     * Stores the size under the current mode's key. When shown, it resizes the main crosshair and
     * passes the same size to every copy through applySize.
     */
    public static void setSize(Context context, int size) {
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        editor = prefs.edit();
        if (prefs.getString("zx_mod", "txt").equals("txt")) {
            editor.putInt("zx_txt_size", size);
            editor.apply();editor.commit();
        } else {
            editor.putInt("zx_img_size", size);
            editor.apply();editor.commit();
        }
        if (FloatWindowService.indexShown == 1) {
            if (prefs.getString("zx_mod", "txt").equals("txt")) {
                // For text the size goes to setTextSize in scaled pixels; for the image it is the
                // square's side in pixels.
                zxTextView.setTextSize(size);
                applySize(size);
            } else {
                ViewGroup.LayoutParams layoutParams = zxImageView.getLayoutParams();
                layoutParams.height = size;
                layoutParams.width = size;
                zxImageView.setLayoutParams(layoutParams);
                applySize(size);
            }
        }
    }
    /**
     * Re-places every copy at the stored base position of the current mode plus the copy's slot
     * offset. Unlike rebuildMultiViews and movePosition, it reads the base from preferences rather
     * than from the main window's current params. Returns at once when there are no copies.
     */
    public static void updatePositions(Context context) {
        if (crosshairViews == null || crosshairViews.isEmpty()) return;
        if (prefs == null && appContext != null) {
            prefs = appContext.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
        String mod = prefs.getString("zx_mod", "txt");
        int baseX = prefs.getString("zx_mod", "txt").equals("txt") ? prefs.getInt("zx_txt_x", 0) : prefs.getInt("zx_img_x", 0);
        int baseY = prefs.getString("zx_mod", "txt").equals("txt") ? prefs.getInt("zx_txt_y", 0) : prefs.getInt("zx_img_y", 0);
        for (int i = 0; i < crosshairViews.size(); i++) {
            // These starting values are always replaced by the lookups below.
            int offsetX = 50;
            int offsetY = 50;
            Pair<Integer, Integer> defaultPosition = computeDefaultMultiPosition(i + 1);
            if (mod.equals("txt")) {
                // A missing per-index offset falls back to the slot's default, as in rebuildMultiViews.
                offsetX = prefs.getInt("zx_txt_multi_x_" + (i + 1), defaultPosition.first);
                offsetY = prefs.getInt("zx_txt_multi_y_" + (i + 1), defaultPosition.second);
            } else {
                offsetX = prefs.getInt("zx_img_multi_x_" + (i + 1), defaultPosition.first);
                offsetY = prefs.getInt("zx_img_multi_y_" + (i + 1), defaultPosition.second);
            }
            // crosshairParams must hold an entry for each copy, which rebuildMultiViews ensures by
            // adding to both lists together.
            WindowManager.LayoutParams params = crosshairParams.get(i);
            // For example, a stored zx_txt_x of 300 with slot 1 unsaved gives x = 350.
            params.x = offsetX + baseX;
            params.y = offsetY + baseY;
            // The params are updated even while hidden; the window is relaid out only when shown.
            if (FloatWindowService.indexShown == 1) {
                FloatWindowService.indexWm.updateViewLayout(crosshairViews.get(i), params);
            }
        }
    }
    /**
     * Moves one copy to an offset from the main crosshair and saves that offset. index is
     * zero-based, so index 0 is slot 1 and its keys end in _1. An out-of-range index is ignored.
     */
    public static void movePosition(Context context, int index, int x, int y) {
        if (index < 0 || index >= crosshairViews.size() || index >= crosshairParams.size()) return;
        // Uses the shared prefs and editor without loading them, so an earlier method must have
        // set them.
        String mod = prefs.getString("zx_mod", "txt");
        WindowManager.LayoutParams params = crosshairParams.get(index);
        // x and y are offsets from the main crosshair, stored as such.
        params.x = FloatWindowService.indexParams.x + x;
        params.y = FloatWindowService.indexParams.y + y;
        if (FloatWindowService.indexShown == 1) {
            FloatWindowService.indexWm.updateViewLayout(crosshairViews.get(index), params);
        }
        if (mod.equals("txt")) {
            editor.putInt("zx_txt_multi_x_" + (index + 1), x);
            editor.putInt("zx_txt_multi_y_" + (index + 1), y);
        } else {
            editor.putInt("zx_img_multi_x_" + (index + 1), x);
            editor.putInt("zx_img_multi_y_" + (index + 1), y);
        }
        // Only apply is called here, so the offset is written asynchronously.
        editor.apply();
    }
    
    // 批量更新所有多准星的透明度
    public static void setAlphaAll(float alpha) {
        // Sets the alpha only on the visible child of each copy for the current mode. It touches
        // neither the main crosshair nor the stored alpha.
        if (crosshairViews == null || crosshairViews.isEmpty()) return;
        if (prefs == null && appContext != null) {
            prefs = appContext.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
        String mod = prefs.getString("zx_mod", "txt");
        for (int i = 0; i < crosshairViews.size(); i++) {
            View view = crosshairViews.get(i);
            if (view instanceof View_Xfc_Index) {
                View_Xfc_Index multiView = (View_Xfc_Index) view;
                if (mod.equals("txt")) {
                    if (multiView.txtView != null) multiView.txtView.setAlpha(alpha);
                } else {
                    if (multiView.imgView != null) multiView.imgView.setAlpha(alpha);
                }
            }
        }
    }
    
    // 批量更新所有多准星的旋转角度
    public static void setRotationAll(float angle) {
        // Like setAlphaAll, this changes only the copies' visible child and saves nothing.
        if (crosshairViews == null || crosshairViews.isEmpty()) return;
        if (prefs == null && appContext != null) {
            prefs = appContext.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
        String mod = prefs.getString("zx_mod", "txt");
        for (int i = 0; i < crosshairViews.size(); i++) {
            View view = crosshairViews.get(i);
            if (view instanceof View_Xfc_Index) {
                View_Xfc_Index multiView = (View_Xfc_Index) view;
                if (mod.equals("txt")) {
                    if (multiView.txtView != null) multiView.txtView.setRotation(angle);
                } else {
                    if (multiView.imgView != null) multiView.imgView.setRotation(angle);
                }
            }
        }
    }
    
    // 批量更新所有多准星的颜色
    public static void setColorAll(int color) {
        // Text copies get a text colour, while image copies get the colour as an SRC_ATOP tint
        // over their bitmap.
        if (crosshairViews == null || crosshairViews.isEmpty()) return;
        if (prefs == null && appContext != null) {
            prefs = appContext.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
        String mod = prefs.getString("zx_mod", "txt");
        for (int i = 0; i < crosshairViews.size(); i++) {
            View view = crosshairViews.get(i);
            if (view instanceof View_Xfc_Index) {
                View_Xfc_Index multiView = (View_Xfc_Index) view;
                if (mod.equals("txt")) {
                    if (multiView.txtView != null) multiView.txtView.setTextColor(color);
                } else {
                    if (multiView.imgView != null) multiView.imgView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }
    
    /**
     * VIP extras of the shown crosshair after a VIP login: its saved multi-crosshair copies.
     */
    public static void setVipMode(Context context) {
        // Rebuilds from preferences; if the multi flag is off or the overlay is hidden, no copies
        // are left afterwards.
        rebuildMultiViews(context);
    }

    /**
     * Resizes only the copies, since setSize handles the main crosshair. Image copies stay square,
     * as in initViews.
     */
    private static void applySize(int size) {
        if (crosshairViews == null || crosshairViews.isEmpty()) return;
        if (prefs == null && appContext != null) {
            prefs = appContext.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
        String mod = prefs.getString("zx_mod", "txt");
        for (int i = 0; i < crosshairViews.size(); i++) {
            View view = crosshairViews.get(i);
            if (view instanceof View_Xfc_Index) {
                View_Xfc_Index multiView = (View_Xfc_Index) view;
                if (mod.equals("txt")) {
                    multiView.txtView.setTextSize(size);
                } else {
                    ViewGroup.LayoutParams layoutParams = multiView.imgView.getLayoutParams();
                    layoutParams.height = size;
                    layoutParams.width = size;
                    multiView.imgView.setLayoutParams(layoutParams);
                }
            }
        }
    }
    
    /**
     * Sets the glyph on every copy, but only in text mode; in image mode it does nothing. The text
     * is not saved, so the next rebuild restores txt_style.
     */
    public static void setTextAll(String text) {
        if (crosshairViews == null || crosshairViews.isEmpty()) return;
        if (prefs == null && appContext != null) {
            prefs = appContext.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
        String mod = prefs.getString("zx_mod", "txt");
        if (mod.equals("txt")) {
            for (int i = 0; i < crosshairViews.size(); i++) {
                View view = crosshairViews.get(i);
                if (view instanceof View_Xfc_Index) {
                    ((View_Xfc_Index) view).txtView.setText(text);
                }
            }
        }
    }
}
