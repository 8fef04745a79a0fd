/*
 * Runs the action for a label tapped on the common-functions page. Some labels start an activity.
 * Some call performClick on a drawer view held in a static field of FloatWindowService. Others
 * switch the crosshair kind in place and refresh the home settings. Two labels have helpers here:
 * one pins a launcher shortcut chosen from a picker dialog, and the other applies a random
 * recommended crosshair from IndexFragment's loaded items as text or image.
 */
package com.norvefen.zxzs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.view.View_Xfc_Index;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The tag buttons of the 常用功能 page. Each label runs the job of the drawer preference (FloatWindowService)
 * or the screen of the same purpose.
 */
public class StarSettingsMenu {

    public static void handleStarOption(Activity activity, String label) {
        // Matching is on the exact label text, and an unknown label falls to default and does
        // nothing.
        switch (label) {
            case "悬浮窗权限":
                FloatWindowService.showOverlayPermissionDialog(activity);
                break;
            case "快捷方式":
                createShortcut(activity);
                break;
            case "收藏准星":
                // This label moves the main ViewPager to page 2 instead of starting a screen.
                MainActivity.viewPager.setCurrentItem(2);
                break;
            case "随机准星":
                setRandomCrosshair(activity);
                break;
            case "分享准星":
                // The performClick cases reuse the drawer's own click handlers, reading
                // FloatWindowService's static view fields with no null check here.
                FloatWindowService.shareSetting.performClick();
                break;
            case "切换为文本准星":
                // The kind changes first, then refreshSettings redraws the home settings to match,
                // then the toast confirms.
                View_Xfc_Index.showTextCrosshair(activity);
                IndexFragment.refreshSettings(activity);
                Toast.makeText(activity, "已切换为文本准星", Toast.LENGTH_LONG).show();
                break;
            case "共享准星":
                activity.startActivity(new Intent(activity, Activity_Gxzx.class));
                break;
            case "自定义准星文本":
                activity.startActivity(new Intent(activity, Activity_DesignSymbol.class));
                break;
            case "切换为图标准星":
                View_Xfc_Index.showImageCrosshair(activity);
                IndexFragment.refreshSettings(activity);
                Toast.makeText(activity, "已切换为图标准星", Toast.LENGTH_LONG).show();
                break;
            case "系统准星图标":
                activity.startActivity(new Intent(activity, Activity_Imgset.class));
                break;
            case "自定义准星图标":
                FloatWindowService.diyImgSetting.performClick();
                break;
            case "更多准星图标":
                activity.startActivity(new Intent(activity, Activity_Favorites.class));
                break;
            case "准星颜色":
                FloatWindowService.colorSetting.performClick();
                break;
            case "准星大小":
                FloatWindowService.sizeSetting.performClick();
                break;
            case "准星透明度":
                FloatWindowService.alphaSetting.performClick();
                break;
            case "准星角度":
                FloatWindowService.angleSetting.performClick();
                break;
            case "准星位置":
                FloatWindowService.locationSetting.performClick();
                break;
            case "更多设置":
                activity.startActivity(new Intent(activity, Activity_Putong.class));
                break;
            default:
                break;
        }
    }

    /** Pins a launcher shortcut to one of the two trampolines (crosshair on/off, open the game). */
    private static void createShortcut(Activity activity) {
        // The tapped index picks both the label and the target. Index 0 gives 准星开关 with
        // Activity_Open, and index 1 gives 打开游戏 with Activity_Start. The target's simple name is
        // passed as the first string to Zxjl_Mode.createShortcut.
        String[] items = {"准星开关", "打开游戏"};
        new MaterialAlertDialogBuilder(activity)
                .setTitle("快捷方式")
                .setItems(items, (dialog, which) -> {
                    Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
                    Class<?> target = which == 0 ? Activity_Open.class : Activity_Start.class;
                    Zxjl_Mode.createShortcut(activity, target.getSimpleName(), items[which], icon,
                            new Intent(activity, target));
                })
                .show();
    }

    /** Sets one of the home page's recommended crosshairs at random, as its preview sheet's button does. */
    private static void setRandomCrosshair(Activity activity) {
        // Items whose isMore() is true are left out, so only real crosshairs can be drawn.
        List<IndexFragment.ZxItem> items = new ArrayList<>();
        for (Object o : IndexFragment.getInterItems()) {
            if (!((IndexFragment.ZxItem) o).isMore()) {
                items.add((IndexFragment.ZxItem) o);
            }
        }
        // An empty list means IndexFragment has no recommended items loaded; a toast explains this
        // and nothing changes.
        if (items.isEmpty()) {
            Toast.makeText(activity, "推荐准星未加载", Toast.LENGTH_LONG).show();
            return;
        }
        // nextInt(size) returns 0 to size-1, for example 0 to 4 for five items, so each remaining
        // item is equally likely.
        IndexFragment.ZxItem item = items.get(new Random().nextInt(items.size()));
        // A txt item sets its text as the symbol. The live text view changes only when indexShown
        // is 1, but txt_style is stored either way.
        if (item.getType().equals("txt")) {
            View_Xfc_Index.showTextCrosshair(activity);
            if (FloatWindowService.indexShown == 1) {
                View_Xfc_Index.zxTextView.setText(item.getText());
            }
            IndexFragment.getPrefsEditor().putString("txt_style", item.getText());
            IndexFragment.getPrefsEditor().apply();
            Toast.makeText(activity, "文本准星符号已设置", Toast.LENGTH_LONG).show();
        } else if (Zxjl_Mode.saveWatermarkImage(activity, Zxjl_Mode.loadAssetBitmap(activity, item.getImg()), item.getImg())) {
            View_Xfc_Index.showImageCrosshair(activity);
            Toast.makeText(activity, "已设置准星图标", Toast.LENGTH_LONG).show();
        }
        // This runs on every path past the empty check, including a failed image save, so the home
        // settings match what is stored.
        IndexFragment.refreshSettings(activity);
    }
}
