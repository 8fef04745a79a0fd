/*
 * Packages the current text or image overlay settings from shared preferences into small JSON
 * records, saves them as ".zxjliso" files under the cache folder "zxjson_cache", and lists those
 * files newest first in a RecyclerView. Tapping one of the two top cards reads the live settings
 * at that moment and offers to save the record, or to save it and then share it. Tapping a listed
 * record opens a preview that can apply it back to preferences and to the floating window, or
 * share the file. A long press deletes the file. The static preferences, editor and top image view
 * are shared with the static nested adapter, so onCreate must assign them before any record is
 * bound or tapped.
 */
package com.norvefen.zxzs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.view.View_Xfc_Index;
import com.norvefen.zxzs.widget.CustomChipCardView;

import app.util.BottomSheetMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Zx_Json extends AppCompatActivity {
    /**
     * Static so the static adapter can show a newly applied image here; onDestroy clears it only
     * while it still points at this activity's view.
     */
    private static ImageView topImageView;
    private MaterialCardView topTxtCard;
    private MaterialCardView topImgCard;
    private TextView topTxt;
    private MaterialToolbar toolbar;

    private RecyclerView recyclerView;
    private FileInfoAdapter adapter;
    /**
     * The adapter holds this same list instance, so reloadRecords refills it in place instead of
     * assigning a new list, which would leave the adapter showing stale data.
     */
    private List<CacheFileEntry> records;
    private TextView emptyTipView;
    /**
     * Static so FileInfoAdapter's click handlers can read and write preferences without an
     * activity reference; the prefs and editor exist only after some instance's onCreate has run.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the theme is applied before the layout is inflated, preferences are set
        // before setupListeners reads them, and setupListeners creates the records list that
        // updateListVisibility dereferences.
        super.onCreate(savedInstanceState);
        Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_zxjson);
        prefs = getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        bindViews();
        setupListeners();
        updateListVisibility();
    }

    private void bindViews() {
        toolbar = findViewById(R.id.zxjson_toolbar);
        topTxtCard = findViewById(R.id.zxjson_top_txt_card);
        topImgCard = findViewById(R.id.zxjson_top_img_card);
        topTxt = findViewById(R.id.zxjson_top_txt);
        topImageView = findViewById(R.id.zxjson_top_img);
        recyclerView = findViewById(R.id.zxjson_rec);
        emptyTipView = findViewById(R.id.zxjson_rec_tion);

        // The toolbar's navigation icon simply closes this screen.
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    /**
     * Fills the top preview first and builds the list adapter at the end, so it must run after
     * bindViews has found every view.
     */
    private void setupListeners() {
        loadTopPreview();
        topTxtCard.setOnClickListener(v -> {
            Context context = v.getContext();

            // Settings are read when the card is tapped, not when the screen opens, so the record
            // reflects whatever the preferences hold at that moment.
            int zxTxtX = prefs.getInt("zx_txt_x", 0);
            int zxTxtY = prefs.getInt("zx_txt_y", 0);
            // These defaults match the ones in loadTopPreview, so the preview card and the saved
            // record agree when a key has never been written.
            String txtStyle = prefs.getString("txt_style", "\u22b9");
            int zxTxtSize = prefs.getInt("zx_txt_size", 15);
            int zxTxtColor = prefs.getInt("zx_txt_color", Color.GREEN);
            int zx_angle = prefs.getInt("zx_angle", 0);
            float zx_alpha = prefs.getFloat("zx_alpha", 1.0F);

            // Record schema shared with bindItem and the item click handler: type ("txt" or
            // "img"), x, y, style, size, color, angle, alpha. Those readers use getInt and
            // getDouble, which throw when a key is missing.
            JSONObject zxjsonLiInfo = new JSONObject();
            try {
                zxjsonLiInfo.put("type", "txt");
                zxjsonLiInfo.put("x", zxTxtX);
                zxjsonLiInfo.put("y", zxTxtY);
                zxjsonLiInfo.put("style", txtStyle);
                zxjsonLiInfo.put("size", zxTxtSize);
                zxjsonLiInfo.put("color", zxTxtColor);
                zxjsonLiInfo.put("angle", zx_angle);
                zxjsonLiInfo.put("alpha", zx_alpha);

            } catch (Exception e) {
                e.printStackTrace();
            }



            // The positive button saves the record; the negative button saves it and then shares
            // the new file.
            BottomSheetMessage bottomSheetMessage = new BottomSheetMessage("分享文本准星", R.drawable.ic_baseline_share_24, "保存", "分享", "SHOW_VIEW");
            FragmentActivity fragmentActivity = (FragmentActivity) context;
                    bottomSheetMessage.show(fragmentActivity.getSupportFragmentManager(), bottomSheetMessage.getTag());

                    // Posting defers the wiring until the current click callback has returned, so
                    // it runs after show() has been requested.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // Every press writes a new timestamped file, even when the settings are
                        // unchanged. reloadRecords then rereads the whole folder, and the
                        // newest-first sort puts the new file at the top.
                        bottomSheetMessage.getPositiveButton().setOnClickListener(view3 -> {

                            File file1 = saveJsonToCache(context, zxjsonLiInfo,"txt");
                            if (file1 != null) {
                                Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                                reloadRecords();
                            } else {
                                Toast.makeText(context, "保存失败，无法分享", Toast.LENGTH_SHORT).show();
                            }
                            bottomSheetMessage.dismiss();
                        });
                        bottomSheetMessage.getNegativeButton().setOnClickListener(view3 -> {

                    // Sharing needs a file on disk, so this button also saves first; sharing
                    // therefore always adds a record to the list.
                    File file1 = saveJsonToCache(context, zxjsonLiInfo,"txt");
                            if (file1 != null) {

                                reloadRecords();
                                shareFile(context,file1.getAbsolutePath());
                            } else {
                                Toast.makeText(context, "保存失败，无法分享", Toast.LENGTH_SHORT).show();
                            }
                            bottomSheetMessage.dismiss();
                        });
                        // The same preview layout serves both record types; the unused view for
                        // the other type is hidden below.
                        View view2 = View.inflate(context, R.layout.bottom_zxjson_show, null);

                        bottomSheetMessage.setCustomView(view2);

                        TextView textView = view2.findViewById(R.id.bottom_zxjson_show_txt);
                        ImageView imageView = view2.findViewById(R.id.bottom_zxjson_show_img);

                        CustomChipCardView bottomZxjsonShowSize = view2.findViewById(R.id.bottom_zxjson_show_size);
                        CustomChipCardView bottomZxjsonShowLoc = view2.findViewById(R.id.bottom_zxjson_show_loc);
                        CustomChipCardView bottomZxjsonShowAlpha = view2.findViewById(R.id.bottom_zxjson_show_alpha);
                        CustomChipCardView bottomZxjsonShowAngle = view2.findViewById(R.id.bottom_zxjson_show_angle);
                        CustomChipCardView bottomZxjsonShowColor = view2.findViewById(R.id.bottom_zxjson_show_color);

                        bottomZxjsonShowSize.setText(String.format("大小：%d", zxTxtSize));
                        bottomZxjsonShowLoc.setText(String.format("位置：X:%d;Y:%d", zxTxtX, zxTxtY));
                        // Alpha is stored as a 0 to 1 float and shown as a truncated percentage,
                        // for example 0.755 becomes 75%.
                        bottomZxjsonShowAlpha.setText(String.format("透明度：%d%%", (int) (zx_alpha * 100)));
                        bottomZxjsonShowAngle.setText(String.format("角度：%d°", zx_angle));
                        // The color chip has no text value; it shows the color through its icon
                        // tint and text color.
                        bottomZxjsonShowColor.setIconOverlayColor(zxTxtColor);
                        bottomZxjsonShowColor.setTextColor(zxTxtColor);

                            // Only the glyph, color, alpha and rotation are previewed here; size
                            // and position appear only as chip text.
                            imageView.setVisibility(View.GONE);
                            textView.setText(txtStyle);
                            textView.setTextColor(zxTxtColor);
                            textView.setAlpha(zx_alpha);

                            textView.setRotation(zx_angle);

                    });

        });


        // Same flow as the text card, except the record's style field holds the whole image as
        // Base64 PNG data instead of a string.
        topImgCard.setOnClickListener(v -> {
            Context context = v.getContext();
            int zxImgX = prefs.getInt("zx_img_x", 0); 
            int zxImgY = prefs.getInt("zx_img_y", 0);
            int zxImgSize = prefs.getInt("zx_img_size", 100);
            // A color of 0 is fully transparent; with the image view's default SRC_ATOP filter, a
            // transparent tint leaves the pixels unchanged, so the image shows untinted.
            int zxImgColor = prefs.getInt("zx_img_color", 0);
            int zx_angle = prefs.getInt("zx_angle", 0);
            float zx_alpha = prefs.getFloat("zx_alpha", 1.0F);

            // 加载图片
            File imageFile = new File(context.getFilesDir() + File.separator + "imgzx.png");
            // decodeFile returns null when the file is missing or cannot be decoded; in that case
            // no sheet is shown and nothing is saved.
            Bitmap imageBitmap = BitmapFactory.decodeFile(String.valueOf(imageFile));
            if (imageBitmap == null) {
                Toast.makeText(context, "还没有图标准星", Toast.LENGTH_SHORT).show();
                return;
            }
            // The bitmap is re-encoded rather than copied from the file, so the record always
            // holds PNG data regardless of how imgzx.png was written.
            String bitmapToBase64 = encodeBitmapToBase64(imageBitmap);

            JSONObject zxjsonLiInfo = new JSONObject();
            try {
                zxjsonLiInfo.put("type", "img");
                zxjsonLiInfo.put("x", zxImgX);
                zxjsonLiInfo.put("y", zxImgY);
                zxjsonLiInfo.put("style", bitmapToBase64);
                zxjsonLiInfo.put("size", zxImgSize);
                zxjsonLiInfo.put("color", zxImgColor);
                zxjsonLiInfo.put("angle", zx_angle);
                zxjsonLiInfo.put("alpha",zx_alpha);

            } catch (Exception e) {
                e.printStackTrace();
            }


            BottomSheetMessage bottomSheetMessage = new BottomSheetMessage("分享图标准星", R.drawable.ic_menu_share, "保存", "分享", "SHOW_VIEW");
            FragmentActivity fragmentActivity = (FragmentActivity) context;
            bottomSheetMessage.show(fragmentActivity.getSupportFragmentManager(), bottomSheetMessage.getTag());

            new Handler(Looper.getMainLooper()).post(() -> {
                bottomSheetMessage.getPositiveButton().setOnClickListener(view3 -> {

                    File file1 = saveJsonToCache(context, zxjsonLiInfo,"img");
                    if (file1 != null) {
                        reloadRecords();
                        Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "保存失败，无法分享", Toast.LENGTH_SHORT).show();
                    }
                    bottomSheetMessage.dismiss();
                });
                bottomSheetMessage.getNegativeButton().setOnClickListener(view3 -> {

                    File file1 = saveJsonToCache(context, zxjsonLiInfo,"img");
                    if (file1 != null) {

                        reloadRecords();
                        shareFile(context,file1.getAbsolutePath());

                    } else {
                        Toast.makeText(context, "保存失败，无法分享", Toast.LENGTH_SHORT).show();
                    }
                    bottomSheetMessage.dismiss();
                });
                View view2 = View.inflate(context, R.layout.bottom_zxjson_show, null);

                bottomSheetMessage.setCustomView(view2);

                // Kept as a plain View because only its visibility is changed for an image record.
                View textView = view2.findViewById(R.id.bottom_zxjson_show_txt);
                ImageView imageView = view2.findViewById(R.id.bottom_zxjson_show_img);

                CustomChipCardView bottomZxjsonShowSize = view2.findViewById(R.id.bottom_zxjson_show_size);
                CustomChipCardView bottomZxjsonShowLoc = view2.findViewById(R.id.bottom_zxjson_show_loc);
                CustomChipCardView bottomZxjsonShowAlpha = view2.findViewById(R.id.bottom_zxjson_show_alpha);
                CustomChipCardView bottomZxjsonShowAngle = view2.findViewById(R.id.bottom_zxjson_show_angle);
                CustomChipCardView bottomZxjsonShowColor = view2.findViewById(R.id.bottom_zxjson_show_color);

                bottomZxjsonShowSize.setText(String.format("大小：%d", zxImgSize));
                bottomZxjsonShowLoc.setText(String.format("位置：X:%d;Y:%d", zxImgX, zxImgY));
                bottomZxjsonShowAlpha.setText(String.format("透明度：%d%%", (int) (zx_alpha * 100)));
                bottomZxjsonShowAngle.setText(String.format("角度：%d°", zx_angle));
                bottomZxjsonShowColor.setIconOverlayColor(zxImgColor);
                bottomZxjsonShowColor.setTextColor(zxImgColor);

                textView.setVisibility(View.GONE);
                // The preview uses the bitmap already in memory instead of decoding the Base64
                // string again.
                imageView.setImageBitmap(imageBitmap);
                imageView.setColorFilter(zxImgColor);
                imageView.setAlpha(zx_alpha);
                imageView.setRotation(zx_angle);

            });

        });

                // The adapter receives this activity twice: as a Context for inflating menus and
                // showing toasts, and as the activity it calls back to update the empty-list state
                // after a delete.
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Every record file is read fully into memory here, including Base64 image data, before
        // the list is shown.
        records = loadCacheRecords(this); // 显示所有缓存文件
                adapter = new FileInfoAdapter(records, this,this);
                recyclerView.setAdapter(adapter);





    }

    /**
     * Fills the two top cards from preferences using the same keys and defaults as the card tap
     * handlers; angle and alpha are shared keys, so both previews rotate and fade together.
     */
    private void loadTopPreview() {
        int zxTxtX = prefs.getInt("zx_txt_x", 0);
        int zxTxtY = prefs.getInt("zx_txt_y", 0);
        String txtStyle = prefs.getString("txt_style", "\u22b9");
        int zxTxtSize = prefs.getInt("zx_txt_size", 15);
        int zxTxtColor = prefs.getInt("zx_txt_color", Color.GREEN);

        int zxImgX = prefs.getInt("zx_img_x", 0);
        int zxImgY = prefs.getInt("zx_img_y", 0);
        String zxImgName = prefs.getString("img_zx_filename","del");
        int zxImgSize = prefs.getInt("zx_img_size", 100);
        int zxImgColor = prefs.getInt("zx_img_color", 0);
        int zx_angle = prefs.getInt("zx_angle", 0);
        float zx_alpha = prefs.getFloat("zx_alpha", 1.0F);

        File imageFile = new File(getFilesDir() + File.separator + "imgzx.png");
        // A missing or undecodable imgzx.png gives a null bitmap, which clears the top image view
        // instead of failing.
        Bitmap imageBitmap = BitmapFactory.decodeFile(String.valueOf(imageFile));
        topImageView.setImageBitmap(imageBitmap);
        topImageView.setColorFilter(zxImgColor);
        topImageView.setRotation(zx_angle);
        topImageView.setAlpha(zx_alpha);

        topTxt.setText(txtStyle);
        topTxt.setTextColor(zxTxtColor);
        topTxt.setRotation(zx_angle);
        topTxt.setAlpha(zx_alpha);

        int length = txtStyle.length();
        // The second argument is the style string's character count, not a font size; applyTextFit
        // chooses the font size from it.
        applyTextFit(topTxt, length);
    }

    /**
     * The first call stores the view's original pixel size in its tag, and every later call
     * restores that size before choosing, so a recycled list row never keeps a size chosen for
     * earlier text. Length over 10 gives 16sp, up to 3 lines, ellipsized at the end; 2 to 10 gives
     * 10sp; 0 or 1 keeps the original size. For example, a 4-character style is shown at 10sp and
     * a 12-character one at 16sp.
     */
    private static void applyTextFit(TextView zxTextView, int zxTxtSize) {
        if (!(zxTextView.getTag() instanceof Float)) {
            zxTextView.setTag(zxTextView.getTextSize());
        }
        // These resets undo the 3-line limit and ellipsis from a previous call, so shorter text on
        // a reused view is not clipped.
        zxTextView.setEllipsize(null);
        zxTextView.setMaxLines(Integer.MAX_VALUE);
        zxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) zxTextView.getTag());
        if (zxTxtSize > 10) {
            zxTextView.setEllipsize(TextUtils.TruncateAt.END);
            zxTextView.setSingleLine(false);
            zxTextView.setMaxLines(3);
            zxTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else if (zxTxtSize > 1) {
            float v = zxTextView.getTextSize();
            zxTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        }
    }

    /**
     * Rereads the whole cache folder and redraws every row, then toggles the empty-list hint; it
     * is used after each save because new files can appear anywhere in the sorted order.
     */
    public void reloadRecords() {
        records.clear();
        records.addAll(loadCacheRecords(this));
        adapter.notifyDataSetChanged();
        updateListVisibility();
    }

    /**
     * Returns an empty list when the folder does not exist yet, before the first save. Only
     * regular files ending in ".zxjliso" are loaded, and a file that fails to read is logged and
     * left out instead of aborting the whole load.
     */
    private List<CacheFileEntry> loadCacheRecords(Context context) {
        List<CacheFileEntry> result = new ArrayList<>();
        File cacheDir = new File(context.getCacheDir(), "zxjson_cache");
        if (!cacheDir.exists()) return result;

        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".zxjliso")) {
                    try {
                        String fileName = file.getName();
                        long lastModified = file.lastModified();
                        long fileSize = file.length();
                        String fileContent = readFileText(file);

                        result.add(new CacheFileEntry(fileName, lastModified, fileSize, fileContent));
                    } catch (IOException e) {
                        Log.e("JsonCacheManager", "Error reading file: " + file.getName(), e);
                    }
                }
            }
        }


        // Sorts newest first by modification time: with times 1000 and 2000, the file at 2000
        // comes first.
        Collections.sort(result, (a, b) -> Long.compare(b.getLastModified(), a.getLastModified()));

        return result;
    }


    /**
     * The buffer is sized from the file length and decoded with the platform default charset,
     * which is UTF-8 on Android and matches the getBytes call in saveJsonToCache.
     */
    private String readFileText(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        fis.read(buffer);
        fis.close();
        return new String(buffer);
    }


    /**
     * Writes the JSON to a new file named "zx_share_s_" plus the type, an underscore, a 17-digit
     * millisecond timestamp and ".zxjliso". It returns the file on success and null on any
     * IOException; the callers check for null to choose their toast. Two saves in the same
     * millisecond with the same type get the same name, and the second overwrites the first.
     */
    public static File saveJsonToCache(Context context, JSONObject jsonData,String zx_leixing) {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        String fileName = "zx_share_s_" + zx_leixing + "_" + time + ".zxjliso";
        Log.d("TAG", "saveJsonToCache: " + fileName);

        File cacheDir = new File(context.getCacheDir(), "zxjson_cache");
        // If mkdirs fails, the FileOutputStream below throws, and that path returns null like any
        // other write failure.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File file = new File(cacheDir, fileName);

        // try-with-resources closes the stream whether the write succeeds or throws.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(jsonData.toString().getBytes());
            Log.d("JsonCacheManager", "JSON data saved to cache file: " + file.getAbsolutePath());
            return file;
        } catch (IOException e) {
            Log.e("JsonCacheManager", "Error saving JSON data to cache file", e);
            return null;
        }
    }


    /**
     * Binds one record file per row. Each bind parses the stored JSON again, and the click and
     * long-press listeners are set during binding, so they always refer to the record currently
     * shown in that row.
     */
    static class FileInfoAdapter extends RecyclerView.Adapter<FileInfoAdapter.FileInfoViewHolder> {
        /**
         * The same list object the activity owns and refills, so the activity's data changes are
         * seen here without passing a new list.
         */
        private List<CacheFileEntry> records;
        private Context context;
        private Activity_Zx_Json activity;

        public FileInfoAdapter(List<CacheFileEntry> records, Context context,Activity_Zx_Json activity) {
            this.records = records;
            this.context = context;
            this.activity = activity;
        }

        @Override
        public FileInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_info, parent, false);
            return new FileInfoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FileInfoViewHolder holder, int position) {
            bindItem(holder, position);


        }

        public void bindItem(FileInfoViewHolder holder, int position) {
            // Name and time are set before parsing, so they still update when the JSON is invalid;
            // a parse error then skips the rest of the binding and is only logged.
            CacheFileEntry record = records.get(position);
            holder.nameText.setText(record.getFileName());
            holder.timeText.setText(formatTime(record.getLastModified()));
            try {
                JSONObject jsonObject = new JSONObject(record.getContent());
                String type = jsonObject.getString("type");
                // A type other than "txt" or "img" changes none of the content views, but the
                // click listeners below are still attached.
                if ("txt".equals(type)) {
                    String style = jsonObject.getString("style");
                    int color = jsonObject.getInt("color");
                    int angle = jsonObject.getInt("angle");
                    float alpha = (float) jsonObject.getDouble("alpha");

                    holder.txtContentView.setText(style);
                    holder.txtContentView.setTextColor(color);
                    holder.txtContentView.setRotation(angle);
                    holder.txtContentView.setAlpha(alpha);
                    int length = style.length();
                    // As with the top preview, the style length decides the font size, so long
                    // text records stay within three lines.
                    applyTextFit(holder.txtContentView, length);

                    holder.txtContentView.setVisibility(View.VISIBLE);
                    holder.imgContentView.setVisibility(View.GONE);
                    holder.typeText.setText("文本准星");

                    holder.sizeChip.setText(String.format("大小：%d", jsonObject.getInt("size")));
                    holder.locationChip.setText(String.format("位置：X:%d;Y:%d", jsonObject.getInt("x"), jsonObject.getInt("y")));
                    holder.alphaChip.setText(String.format("透明度：%d%%", (int) (alpha * 100)));
                    holder.angleChip.setText(String.format("角度：%d°", angle));
                    holder.colorChip.setIconOverlayColor(color);
                    holder.colorChip.setTextColor(color);
                } else if ("img".equals(type)) {
                    String iconData = jsonObject.getString("style");
                    int color = jsonObject.getInt("color");
                    int angle = jsonObject.getInt("angle");
                    float alpha = (float) jsonObject.getDouble("alpha");

                    // A style that is not valid image data decodes to null, which clears the row's
                    // image; invalid Base64 throws instead and is caught by the outer catch.
                    Bitmap bitmap = decodeBase64Bitmap(iconData);
                    holder.imgContentView.setImageBitmap(bitmap);
                    holder.imgContentView.setColorFilter(color);
                    holder.imgContentView.setAlpha(alpha);
                    holder.imgContentView.setRotation(angle);

                    holder.txtContentView.setVisibility(View.GONE);
                    holder.imgContentView.setVisibility(View.VISIBLE);
                    holder.typeText.setText("图标准星");

                    holder.sizeChip.setText(String.format("大小：%d", jsonObject.getInt("size")));
                    holder.locationChip.setText(String.format("位置：X:%d;Y:%d", jsonObject.getInt("x"), jsonObject.getInt("y")));
                    holder.alphaChip.setText(String.format("透明度：%d%%", (int) (alpha * 100)));
                    holder.angleChip.setText(String.format("角度：%d°", angle));
                    holder.colorChip.setIconOverlayColor(color);
                    holder.colorChip.setTextColor(color);
                }


                // The content is parsed again inside the click, so a record missing any of the
                // eight keys fails here and surfaces as a RuntimeException instead of being
                // logged.
                holder.itemCard.setOnClickListener(v -> {
                    Context context1 = v.getContext();
                    try {
                        JSONObject jsonObject2 = new JSONObject(record.getContent());
                        String type1 = jsonObject2.getString("type");
                        int x2 = jsonObject2.getInt("x");
                        int y2 = jsonObject2.getInt("y");
                        String style = jsonObject2.getString("style");
                        int size2 = jsonObject2.getInt("size");
                        int color2 = jsonObject2.getInt("color");
                        int angle2 = jsonObject2.getInt("angle");
                        float alpha2 = (float) jsonObject2.getDouble("alpha");
                        
                        
                        
                        // The file name is used as the title; the positive button applies the
                        // record and the negative button shares its file.
                        BottomSheetMessage bottomSheetMessage = new BottomSheetMessage(record.getFileName(), R.drawable.baseline_hive_24, "使用", "分享","SHOW_VIEW");
                        FragmentActivity fragmentActivity = (FragmentActivity) context1;
                        bottomSheetMessage.show(fragmentActivity.getSupportFragmentManager(), bottomSheetMessage.getTag());

                        new Handler(Looper.getMainLooper()).post(() -> {

                            bottomSheetMessage.getPositiveButton().setOnClickListener(view3 -> {

                                // Text apply: the values are handed to View_Xfc_Index, and the
                                // live overlay is updated only while FloatWindowService.indexShown
                                // equals 1.
                                if ("txt".equals(type1)){
                                    View_Xfc_Index.applyTextStyle(context1,size2,x2,y2,alpha2,angle2,color2);
                                    if (FloatWindowService.indexShown == 1) {
                                        View_Xfc_Index.zxTextView.setText(style);
                                        View_Xfc_Index.setTextAll(style);
                                        View_Xfc_Index.zxTextView.setTextSize(prefs.getInt("zx_txt_size", 15) + 1);
                                        View_Xfc_Index.zxTextView.setTextSize(prefs.getInt("zx_txt_size", 15) - 1);
                                        View_Xfc_Index.zxTextView.setTextSize(prefs.getInt("zx_txt_size", 15));
                                        View_Xfc_Index.zxTextView.setVisibility(View.VISIBLE);
                                        View_Xfc_Index.zxImageView.setVisibility(View.GONE);
                                        // The window position is read back from preferences, not
                                        // taken from x2 and y2, before the layout update is pushed
                                        // to the window manager.
                                        FloatWindowService.indexParams.x = prefs.getInt("zx_txt_x", 0);
                                        FloatWindowService.indexParams.y = prefs.getInt("zx_txt_y", 0);
                                        FloatWindowService.indexWm.updateViewLayout(FloatWindowService.indexView, FloatWindowService.indexParams);
                                    }
                                    // Stored under the same key that loadTopPreview and the text
                                    // card read, so those pick up the new style the next time they
                                    // run.
                                    prefsEditor.putString("txt_style", String.valueOf(style));
                                    prefsEditor.apply();
                                    prefsEditor.commit();
                                    Toast.makeText(context1,"文本准星符号已设置",Toast.LENGTH_LONG).show();
                                    IndexFragment.refreshSettings(context1);

                                } else if ("img".equals(type1)) {

                                    // Image apply: the decoded bitmap goes through
                                    // Zxjl_Mode.saveWatermarkImage, and the style, settings
                                    // refresh and top preview update happen only when that call
                                    // returns true.
                                    Bitmap bitmap = decodeBase64Bitmap(style);

                                    if (Zxjl_Mode.saveWatermarkImage(context1, bitmap, "del")) {
                                        View_Xfc_Index.applyImageStyle(context1, size2, x2, y2, alpha2, angle2, color2);
                                        IndexFragment.refreshSettings(context1);
                                        // Uses the static top view directly, because this static
                                        // adapter has no other path to the activity's top card.
                                        topImageView.setImageBitmap(bitmap);
                                        Toast.makeText(context1, "已设置图标准星", Toast.LENGTH_LONG).show();
                                    }


                                }
                                bottomSheetMessage.dismiss();
                            });
                            bottomSheetMessage.getNegativeButton().setOnClickListener(view3 -> {

                                // Looks the file up by name instead of keeping its path, so a file
                                // removed after binding produces a "not found" toast instead of a
                                // share.
                                shareCacheFileByName(context1,record.getFileName());
                                bottomSheetMessage.dismiss();

                            });

                            View view2 = View.inflate(context1, R.layout.bottom_zxjson_show, null);

                            bottomSheetMessage.setCustomView(view2);

                            TextView textView = view2.findViewById(R.id.bottom_zxjson_show_txt);
                            ImageView imageView = view2.findViewById(R.id.bottom_zxjson_show_img);

                            CustomChipCardView bottomZxjsonShowSize = view2.findViewById(R.id.bottom_zxjson_show_size);
                            CustomChipCardView bottomZxjsonShowLoc = view2.findViewById(R.id.bottom_zxjson_show_loc);
                            CustomChipCardView bottomZxjsonShowAlpha = view2.findViewById(R.id.bottom_zxjson_show_alpha);
                            CustomChipCardView bottomZxjsonShowAngle = view2.findViewById(R.id.bottom_zxjson_show_angle);
                            CustomChipCardView bottomZxjsonShowColor = view2.findViewById(R.id.bottom_zxjson_show_color);

                            bottomZxjsonShowSize.setText(String.format("大小：%d", size2));
                            bottomZxjsonShowLoc.setText(String.format("位置：X:%d;Y:%d", x2, y2));
                            bottomZxjsonShowAlpha.setText(String.format("透明度：%d%%", (int) (alpha2 * 100)));
                            bottomZxjsonShowAngle.setText(String.format("角度：%d°", angle2));
                            bottomZxjsonShowColor.setIconOverlayColor(color2);
                            // The sheet preview mirrors the row's type check; any other type
                            // leaves both preview views visible and empty.
                            if ("txt".equals(type1)) {

                                imageView.setVisibility(View.GONE);
                                textView.setText(style);
                                textView.setTextColor(color2);
                                textView.setAlpha(alpha2);

                                textView.setRotation(angle2);
                            }else if ("img".equals(type1)){
                                textView.setVisibility(View.GONE);
                                Bitmap bitmap = decodeBase64Bitmap(style);
                                imageView.setImageBitmap(bitmap);
                                imageView.setColorFilter(color2);
                                imageView.setAlpha(alpha2);
                                imageView.setRotation(angle2);
                            }

                        });

                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                });


                // Returning true consumes the long press, so the click handler does not also open
                // the sheet.
                holder.itemCard.setOnLongClickListener(v -> {
                    // Uses the adapter's stored Context rather than the view's, so the menu and
                    // its toasts come from the activity passed to the constructor.
                    PopupMenu popupMenu = new PopupMenu(context, v);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_zxjson, popupMenu.getMenu());

                    popupMenu.setOnMenuItemClickListener(item -> {
                        if (item.getItemId() == R.id.zxjson_delete_record) {
                            deleteCacheFile(context, record.getFileName());

                            return true;
                        }
                        return false;
                    });

                    popupMenu.show();
                    return true;
                });


            } catch (Exception e) {
                Log.e("FileInfoAdapter", "Error parsing JSON data", e);
            }
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        static class FileInfoViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            TextView typeText;
            TextView timeText;
            ImageView iconView;
            TextView txtContentView;
            ImageView imgContentView;
            MaterialCardView itemCard;
            CustomChipCardView sizeChip;
            CustomChipCardView locationChip;
            CustomChipCardView alphaChip;
            CustomChipCardView angleChip;
            CustomChipCardView colorChip;

            FileInfoViewHolder(View itemView) {
                super(itemView);

                typeText = itemView.findViewById(R.id.file_type);
                nameText = itemView.findViewById(R.id.file_name);
                timeText = itemView.findViewById(R.id.file_time);
                iconView = itemView.findViewById(R.id.file_icon);
                txtContentView = itemView.findViewById(R.id.file_txt_content);
                imgContentView = itemView.findViewById(R.id.file_img_content);
                itemCard = itemView.findViewById(R.id.item_zxjson_card_view);
                sizeChip = itemView.findViewById(R.id.file_show_size);
                locationChip = itemView.findViewById(R.id.file_show_location);
                alphaChip = itemView.findViewById(R.id.file_show_alpha);
                angleChip = itemView.findViewById(R.id.file_show_angle);
                colorChip = itemView.findViewById(R.id.file_show_color);
            }
        }

        /**
         * A new formatter is built on each call; it formats in the device's current time zone.
         */
        private String formatTime(long timestamp) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf.format(new Date(timestamp));
        }

        /**
         * Removes the first row with a matching name and notifies the removal plus a range change,
         * so the rows after it rebind at their new positions. For example, removing index 0 from 3
         * rows notifies removal at 0 and a change of 2 rows starting at 0. The empty-list state is
         * refreshed even when no row matched.
         */
        public void removeRecord(String fileName) {
            int removePosition = -1;
            for (int i = 0; i < records.size(); i++) {
                if (records.get(i).getFileName().equals(fileName)) {
                    removePosition = i;
                    break;
                }
            }

            if (removePosition != -1) {
                records.remove(removePosition);
                notifyItemRemoved(removePosition);
                notifyItemRangeChanged(removePosition, records.size());
            }

            activity.updateListVisibility();
        }

        /**
         * Three outcomes, each with its own toast: deleted (the row is also removed), delete
         * refused (the row stays), or file already gone (the row stays).
         */
        private void deleteCacheFile(Context context, String fileName) {
            File cacheDir = new File(context.getCacheDir(), "zxjson_cache");
            File fileToDelete = new File(cacheDir, fileName);

            if (fileToDelete.exists()) {
                if (fileToDelete.delete()) {
                    Toast.makeText(context, "记录已删除", Toast.LENGTH_SHORT).show();
                    removeRecord(fileName); // 更新 RecyclerView
                } else {
                    Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * Shares through a content URI rather than a file path. The authority is the package name plus
     * ".fileprovider", and getUriForFile throws IllegalArgumentException when the file lies
     * outside that provider's configured paths. The read-permission flag lets the receiving app
     * open the URI.
     */
    private static void shareFile(Context context, String absolutePath) {
        File file = new File(absolutePath);

        if (!file.exists()) {
            Toast.makeText(context, "文件不存在，无法分享", Toast.LENGTH_SHORT).show();
            return;
        }

        Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The files hold JSON text, so they are shared as application/json even though their
        // extension is custom.
        shareIntent.setType("application/json");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(Intent.createChooser(shareIntent, "分享文件"));
    }

    /**
     * Despite the parameter name, the argument is matched against bare file names in the cache
     * folder by a linear scan; a missing folder or no match both end in the "not found" toast.
     */
    private static void shareCacheFileByName(Context context, String filePath) {
        File cacheDir = new File(context.getCacheDir(), "zxjson_cache");
        File[] files = cacheDir.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.getName().equals(filePath)) {
                    shareFile(context, file.getAbsolutePath());
                    return;
                }
            }
        }
        Toast.makeText(context, "未找到对应的文件", Toast.LENGTH_SHORT).show();
    }

    /**
     * A snapshot of one file taken when the list was loaded, including its full text; later
     * changes to the file are not seen until the next reload.
     */
    static class CacheFileEntry {
        private String fileName;
        private long lastModified;
        private long length;
        private String content;

        CacheFileEntry(String fileName, long lastModified, long length, String content) {
            this.fileName = fileName;
            this.lastModified = lastModified;
            this.length = length;
            this.content = content;
        }

        String getContent() {
            return content;
        }

        long getLastModified() {
            return lastModified;
        }

        String getFileName() {
            return fileName;
        }
    }

    /**
     * Shows the hint and hides the list when there are no records, and the reverse otherwise; it
     * requires records to be already assigned.
     */
    private void updateListVisibility() {
        if (records.isEmpty()) {
            emptyTipView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyTipView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument, so the 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        // The DEFAULT flag inserts line breaks into the output; the DEFAULT decode below accepts
        // them.
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    private static Bitmap decodeBase64Bitmap(String base64Data) {
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not a supported image.
        byte[] decodedString = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }


    @Override
    protected void onDestroy() {
        // The field is cleared only while it still holds this activity's view, so destroying an
        // older instance after a newer one has started does not erase the newer instance's
        // reference.
        if (topImageView == findViewById(R.id.zxjson_top_img)) {
            topImageView = null;
        }
        super.onDestroy();
    }
}
