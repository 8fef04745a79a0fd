/*
 * Static helpers shared by the app's screens: theme selection, dialogs and bottom sheets, bitmap
 * storage, shortcut pinning and integrity checks. Several methods share the static prefs and
 * prefsEditor fields, and each one reassigns them from the "preferences_index" store. The
 * signature path runs from runSignatureCheck to verifySignature to getApkSignatureMd5, which reads
 * the APK through the native openAt and hashes the first certificate block, falling back to
 * PackageManager signatures through getSignatureHash. The digest is then posted to the server,
 * whose reply may show a toast or the tamper dialog. applyTheme ends with checkPackageIntegrity,
 * which compares MD5 digests of the package name and app label and finishes the Activity on a
 * mismatch.
 */
package com.norvefen.zxzs.mods;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import appbar.AppBarStateListener;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.norvefen.zxzs.Activity_Share;
import com.norvefen.zxzs.R;

import app.crosshair.DeviceIdUtil;

import org.json.JSONException;
import org.json.JSONObject;

import rom.RomUtils;

import app.util.BottomSheetMessage;
import app.util.DeviceUtils;
import app.util.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class Zxjl_Mode {
    /**
     * Shared editor that saveWatermarkImage, applyTheme and applyRecordSettings reassign on every
     * call; verifySignature sets it only while prefs is still null.
     */
    private static SharedPreferences.Editor prefsEditor;
    /**
     * Shared handle to "preferences_index". The last caller to reassign it wins, and isNightMode
     * and verifySignature fill it only when it is null.
     */
    private static SharedPreferences prefs;
    /**
     * Holds only the dialog from the latest showProgress call, and that is the one dismissProgress
     * acts on.
     */
    private static AlertDialog loadingDialog;
    /**
     * Cache flag for isTallDisplay. It is set before the measurement, so the first call's answer
     * is reused for the rest of the process, even after rotation or a display change.
     */
    private static volatile boolean checked = false;
    private static volatile boolean tallScreen = false;
    /**
     * Digest that verifySignature sends to the server. It is overwritten on each run with the APK
     * MD5, or with the PackageManager result, which can be "error!".
     */
    private static String signatureCache;

    // 加载SO库
    static {
        try {
            // Runs once when the class is first initialized; openAt depends on this library being
            // loaded.
            System.loadLibrary("test");
            Log.d("Zxjl_Mode", "libtest.so 加载成功");
        } catch (Exception e) {
            Log.e("Zxjl_Mode", "libtest.so 加载失败：" + e.getMessage());
            // Rethrowing from a static initializer makes class initialization fail, so later uses
            // of Zxjl_Mode fail as well.
            throw new RuntimeException("SO库加载失败，SVC签名校验无法使用", e);
        }
    }

    // 声明native方法：打开文件并返回文件描述符
    private static native int openAt(String path);

    // 创建快捷方式
    public static void createShortcut(Context context, String id, String name, Bitmap imarc, Intent intent) {
        IconCompat shortIcon = IconCompat.createWithBitmap(imarc);
        // When the launcher cannot pin shortcuts, the method returns without notice and nothing
        // tells the caller.
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            // The action is set on the caller's own Intent object, which is used both as the
            // shortcut's launch intent and inside the callback PendingIntent.
            intent.setAction("android.intent.action.VIEW");
            ShortcutInfoCompat shortInfo =
                    new ShortcutInfoCompat.Builder(context, id)
                            .setShortLabel(name)
                            .setIntent(intent)
                            .setIcon(shortIcon)
                            .build();
            // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls with a matching intent
            // reuse one PendingIntent and update its extras. Newer platform targets require an
            // explicit mutability flag such as FLAG_IMMUTABLE.
            PendingIntent shortcutCallbackIntent =
                    PendingIntent.getBroadcast(
                            context,
                            0,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The system fires this intent sender only after the user confirms the pin request.
            ShortcutManagerCompat.requestPinShortcut(
                    context, shortInfo, shortcutCallbackIntent.getIntentSender());
        }
    }

    public static boolean isTallDisplay(Context context) {
        // The cached answer is returned even for a different context.
        if (checked) return tallScreen;
        checked = true;
        // If the service is missing, tallScreen stays false, and because checked is already true,
        // false is returned from then on.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point Real = new Point();
            display.getRealSize(Real);
            int width = Real.x;
            int height = Real.y;
            // The ratio is the long side over the short side, whatever the orientation. For
            // example, 1080x2340 gives about 2.17 and counts as tall; 1080x1920 gives about 1.78
            // and does not.
            float ratio = width < height ? (float) height / width : (float) width / height;
            if (ratio >= 1.97f) tallScreen = true;
        }
        return tallScreen;
    }

    // 打开QQ联系链接
    public static boolean openQqContact(Context context, String qq) {
        // The number is appended after a query that is already percent-encoded, so qq should
        // contain no characters that need encoding.
        final String qqurl = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + qq;
        Intent intent = new Intent();
        intent.setData(Uri.parse(qqurl));
        // startActivity throws when no installed app handles this scheme, and that case is
        // reported as false.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // MD5加密，返回大写十六进制字符串
    private static String md5Hex(byte[] data) {
        // Null is passed on to the caller: getApkSignatureMd5 returns it, and verifySignature then
        // uses the PackageManager fallback.
        if (data == null) {
            Log.w("Zxjl_Mode", "md5加密：字节数组为null");
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] result = digest.digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : result) {
                // The upper nibble and then the lower nibble are each mapped through the uppercase
                // table. Byte 0x0A becomes "0A", so 16 digest bytes always give 32 uppercase
                // characters.
                hex.append("0123456789ABCDEF".charAt((b >>> 4) & 0xF));
                hex.append("0123456789ABCDEF".charAt(b & 0xF));
            }
            String md5Result = hex.toString();
            Log.d("Zxjl_Mode", "MD5加密成功：" + md5Result);
            return md5Result;
        } catch (Exception e) {
            Log.e("Zxjl_Mode", "MD5加密异常", e);
            // Unlike md5String, failures here are rethrown rather than turned into a default
            // value.
            throw new RuntimeException("MD5加密失败", e);
        }
    }

    // 保存图片到私有目录，并记录文件名
    public static boolean saveWatermarkImage(Context mContext, Bitmap bm, String imgname) {
        // Replaces the shared prefs fields as a side effect.
        prefs = mContext.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        File fileImgzx;
        // Both branches store imgname under img_zx_filename, including "del", and the bitmap is
        // written below in either case.
        if (!imgname.equals("del")) {
            prefsEditor.putString("img_zx_filename", imgname);
            prefsEditor.apply();
            prefsEditor.commit();
        } else {
            prefsEditor.putString("img_zx_filename", "del");
            prefsEditor.apply();
            prefsEditor.commit();
        }
        try {
            // The file is always files/imgzx.png, whatever imgname is, and each call overwrites
            // the previous image. imgname is only recorded in preferences.
            fileImgzx = new File(mContext.getFilesDir() + File.separator + "imgzx.png");
            try (OutputStream outStream = new FileOutputStream(fileImgzx)) {
                // Quality 100 has no effect on lossless PNG. The result reports whether
                // compression succeeded, and a null bm throws inside the try and ends as false.
                boolean img_w_r = bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                return img_w_r;
            }
        } catch (Exception e) {
            Log.e("TAG", "", e);
        }
        return false;
    }

    // 保存收藏图片到私有目录 files/<name>
    public static boolean saveFavoriteImage(Context context, Bitmap bm, String name) {
        // name is resolved under files/, so a name containing separators needs its subdirectories
        // to exist already, otherwise the open fails and false is returned. An existing file is
        // overwritten.
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            return bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e("TAG", "", e);
        }
        return false;
    }

    public static void applyTheme(Context context) {
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Mode codes are 0 for forced dark, 1 for forced light and 2 (the default) to follow the
        // system. Any other value, such as 3, resolves to light in the expression below.
        int nightmode = prefs.getInt("set_black_mod", 2);
        // 判断是否需要使用深色模式
        boolean isDarkMode = nightmode == 0 || (nightmode == 1 ? false : (nightmode == 2 && isSystemDarkMode(context)));

        // Adds the light base style with force=true before the app theme is chosen.
        if (context instanceof Activity) {
            ((Activity) context).getTheme().applyStyle(android.R.style.Theme_Light, true);
        }
        // setTheme affects only views inflated afterwards, so this method has to run before the
        // Activity sets its content view.
        if (isDarkMode) {
            // 使用深色主题样式
            context.setTheme(R.style.TopTheme_Night);
        } else {
            // 应用常规主题逻辑
            String theme = prefs.getString("app_theme", "TopTheme_blue");
            // Any stored name not listed here falls back to the blue theme, the same as the
            // default.
            switch (theme) {
                case "TopTheme_indigo":
                    context.setTheme(R.style.TopTheme_indigo);
                    break;
                case "TopTheme_orange":
                    context.setTheme(R.style.TopTheme_orange);
                    break;
                case "TopTheme_purple":
                    context.setTheme(R.style.TopTheme_purple);
                    break;
                case "TopTheme_yellow":
                    context.setTheme(R.style.TopTheme_yellow);
                    break;
                case "TopTheme_brown":
                    context.setTheme(R.style.TopTheme_brown);
                    break;
                case "TopTheme_green":
                    context.setTheme(R.style.TopTheme_green);
                    break;
                case "TopTheme_blue":
                    context.setTheme(R.style.TopTheme_blue);
                    break;
                case "TopTheme_cyan":
                    context.setTheme(R.style.TopTheme_cyan);
                    break;
                case "TopTheme_grey":
                    context.setTheme(R.style.TopTheme_grey);
                    break;
                case "TopTheme_pink":
                    context.setTheme(R.style.TopTheme_pink);
                    break;
                case "TopTheme_teal":
                    context.setTheme(R.style.TopTheme_teal);
                    break;
                case "TopTheme_red":
                    context.setTheme(R.style.TopTheme_red);
                    break;
                default:
                    context.setTheme(R.style.TopTheme_blue);
                    break;
            }
            // Light status-bar icons are requested only for the non-dark themes; in dark mode the
            // existing flags are left untouched.
            if (context instanceof Activity) {
                Window window = ((Activity) context).getWindow();
                int old = window.getDecorView().getSystemUiVisibility(); // get original system UI flags
                // The OR keeps the current UI flags and only adds the light-status-bar bit.
                window.getDecorView().setSystemUiVisibility(old | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        // Runs on every theme application, so a failed check shows the toast and finishes the
        // Activity right after its theme is set.
        checkPackageIntegrity(context, "应用验证失败，无法正常使用");
    }

    public static void applyRecordSettings(Context context, WindowManager.LayoutParams params) {
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // The recording switch lives in the default preference store, while the credentials come
        // from "preferences_index".
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(context);
        // With the switch off, params are left exactly as the caller passed them.
        if (!setting.getBoolean("set_rec_video_sw", false)) {
            return;
        }
        // The title and ROM-specific flags are applied before any membership check, so they stay
        // on params even if the checks below later turn the switch off.
        params.setTitle(RomUtils.getTitle());
        if (RomUtils.isRom("FLYME")) {
            RomUtils.setWindowFlag(params, 8192);
        }
        if (RomUtils.isRom("MIUI")) {
            // The OR adds these bits and keeps the flags already set.
            params.flags = params.flags | 4096 | 32 | 8;
        }

        // 检测是否支持联网
        if (!NetworkUtils.isInternetAvailable(context)) {
            // Offline, the switch stays on and no membership check happens.
            return;
        }
        // "v" is the stored default and means no saved credential. If either one is missing, the
        // switch is turned off.
        String un = prefs.getString("user_name", "v");
        String umm = prefs.getString("user_pass", "v");
        // 检测是否登录
        if (un.equals("v") || umm.equals("v")) {
            // 录屏静默需要会员，关闭该开关
            SharedPreferences.Editor prefsModEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            prefsModEditor.putBoolean("set_rec_video_sw", false);
            prefsModEditor.apply();
            prefsModEditor.commit();
            return;
        }
        // An active VPN also turns the switch off without asking the server.
        if (NetworkUtils.isVpnConnected(context)) {
            // 录屏静默需要会员，关闭该开关
            SharedPreferences.Editor prefsModEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            prefsModEditor.putBoolean("set_rec_video_sw", false);
            prefsModEditor.apply();
            prefsModEditor.commit();
            return;
        }
        // 录屏静默需要会员的
        OkGo.<String>post("https://server.example/iso/zxzs/new/user/new_api.php?type=d_login")
                .isMultipart(true)
                .params("user", un)
                .params("pass", umm)
                .cacheTime(200)
                .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .headers("X-Requested-With", "XMLHttpRequest")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Runs asynchronously after applyRecordSettings has returned. It can only
                        // change the stored switch for later calls, never the params already
                        // applied.
                        String ospbb = response.body();
                        try {
                            // A non-JSON body, or a missing title, sum or grade field, throws
                            // JSONException and leaves the switch as it is.
                            JSONObject jsonObject = new JSONObject(ospbb);
                            String user_title = jsonObject.getString("title");
                            // 判断登录
                            if (!user_title.equals("成功")) {
                                // 录屏静默需要会员，关闭该开关
                                SharedPreferences.Editor prefsModEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                                prefsModEditor.putBoolean("set_rec_video_sw", false);
                                prefsModEditor.apply();
                                prefsModEditor.commit();
                                return;
                            }
                            // The account must be bound to this device: the server's sum must
                            // equal the local device id, otherwise the switch is turned off.
                            String sum = DeviceIdUtil.getDeviceId(context);
                            String user_sum = jsonObject.getString("sum");
                            if (!sum.equals(user_sum)) {
                                // 录屏静默需要会员，关闭该开关
                                SharedPreferences.Editor prefsModEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                                prefsModEditor.putBoolean("set_rec_video_sw", false);
                                prefsModEditor.apply();
                                prefsModEditor.commit();
                                return;
                            }
                            // 判断是否会员
                            String user_grade = jsonObject.getString("grade");
                            // Only the two VIP grade strings keep the switch on. Any other grade,
                            // for example an ordinary account, turns it off.
                            if (!user_grade.equals("永久VIP") && !user_grade.equals("限时VIP")) {
                                // 录屏静默需要会员，关闭该开关
                                SharedPreferences.Editor prefsModEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                                prefsModEditor.putBoolean("set_rec_video_sw", false);
                                prefsModEditor.apply();
                                prefsModEditor.commit();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }



    private static void showTamperDialog(final Context context, final JSONObject jsonData) {
        // The dialog needs a live Activity window; for any other context only a log entry is
        // written.
        if (context == null || !(context instanceof Activity)) {
            Log.e("Zxjl_Mode", "上下文非Activity，无法显示弹窗");
            return;
        }
        final Activity activity = (Activity) context;
        // 检查Activity状态
        if (activity.isFinishing() || activity.isDestroyed()) {
            Log.e("Zxjl_Mode", "Activity已销毁，无法显示弹窗");
            return;
        }
        try {
            // 使用MaterialAlertDialogBuilder构建弹窗
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
            // Not cancelable, so the user has to choose one of the two buttons.
            builder.setCancelable(false); // 禁止通过返回键或点击外部关闭弹窗
            // Each text comes from the server JSON, with a local default used when the key is
            // missing.
            builder.setTitle("警告") // 标题
                    .setMessage(jsonData.optString("dialog", "签名验证失败，应用将退出")) // 内容
                    // 积极按钮
                    .setPositiveButton(jsonData.optString("dialog_text", "前往修复"), (dialog, which) -> {
                        try {
                            // An empty or missing dialog_link opens nothing, but the Activity is
                            // still finished unless it is already finishing or destroyed.
                            final String dialogLink = jsonData.optString("dialog_link", "");
                            if (!dialogLink.isEmpty()) {
                                NetworkUtils.openUrl(context, dialogLink);
                            }
                            if (!activity.isFinishing() && !activity.isDestroyed()) {
                                activity.finish();
                            }
                            dialog.dismiss();
                        } catch (Exception e) {
                            Log.e("Zxjl_Mode", "弹窗消极按钮点击异常", e);
                            dialog.dismiss();
                        }
                    })
                    // 消极按钮：按服务端配置决定是否退出
                    .setNegativeButton("关闭", (dialog, which) -> {
                        try {
                            // 读取服务器dialog_setclick字段：true=退出Activity，false=仅关闭弹窗，默认true
                            final boolean isClickExit = jsonData.optBoolean("dialog_setclick", true);
                            // 按服务端配置执行对应操作
                            if (isClickExit && !activity.isFinishing() && !activity.isDestroyed()) {
                                activity.finish();
                            }
                            // 无论哪种操作，都关闭弹窗
                            dialog.dismiss();
                        } catch (Exception e) {
                            Log.e("Zxjl_Mode", "弹窗积极按钮点击异常", e);
                            dialog.dismiss(); // 异常时强制关闭弹窗
                        }
                    });

            // 显示弹窗
            builder.show();
        } catch (Exception e) {
            Log.e("Zxjl_Mode", "构建Material弹窗异常", e);
            e.printStackTrace();
        }
    }

    /**
     * SVC方式解析APK签名证书
     */
    private static byte[] readApkSignature(Context context) {
        try {
            String apkPath = context.getPackageResourcePath();
            Log.d("Zxjl_Mode", "获取APK路径成功：" + apkPath);
            // 通过native方法打开APK文件，得到文件描述符
            int fd = Zxjl_Mode.openAt(apkPath);
            // Values of 0 or below are treated as failure, and the caller then falls back to
            // PackageManager.
            if (fd <= 0) {
                Log.e("Zxjl_Mode", "openAt调用失败，返回无效文件描述符：" + fd);
                return null;
            }
            // adoptFd takes ownership of the native descriptor, so closing the try resources also
            // closes it.
            try (ParcelFileDescriptor pfd = ParcelFileDescriptor.adoptFd(fd);
                 ZipInputStream zis = new ZipInputStream(new FileInputStream(pfd.getFileDescriptor()))) {
                ZipEntry entry;
                while ((entry = zis.getNextEntry()) != null) {
                    // Entries are scanned in archive order, and the first META-INF block ending in
                    // .RSA, .DSA or .EC is used. An APK with no such JAR-style signature entry
                    // falls through and returns null.
                    if (entry.getName().matches("(META-INF/.*)\\.(RSA|DSA|EC)")) {
                        CertificateFactory cf = CertificateFactory.getInstance("X509");
                        // generateCertificate reads the PKCS#7 block from the current entry and
                        // returns its first certificate. The DER encoding of that certificate is
                        // what gets hashed.
                        X509Certificate x = (X509Certificate) cf.generateCertificate(zis);
                        byte[] signatureBytes = x.getEncoded();
                        Log.d("Zxjl_Mode", "解析APK签名成功，获取证书字节数：" + signatureBytes.length);
                        return signatureBytes;
                    }
                }
            }
            Log.w("Zxjl_Mode", "未在APK中找到签名文件（RSA/DSA/EC）");
            return null;
        } catch (Exception e) {
            Log.e("Zxjl_Mode", "SVC解析签名异常", e);
            e.printStackTrace();
            return null;
        }
    }

    public static void showProgress(Context context, String txt, boolean sw) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        // 加载加载界面
        View customView = LayoutInflater.from(context).inflate(R.layout.utw_pb, null);
        // The layout is inflated with no parent, and the dialog decides the view's size.
        builder.setView(customView);
        // 拿到控件
        TextView progressText = customView.findViewById(R.id.utw_pb_txt);
        progressText.setText(txt);
        // Each call creates a new dialog and replaces the stored reference.
        loadingDialog = builder.create();
        if (loadingDialog != null) {
            // sw decides whether the back key or a touch outside can close it.
            loadingDialog.setCancelable(sw);
            loadingDialog.show();
        }
    }

    public static void dismissProgress() {
        // Does nothing if no dialog was created or the latest one is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public static void showVipDialog(final Context ctx) {
        // A bottom sheet needs a FragmentManager, so any other context gets the message as a toast
        // instead.
        if (!(ctx instanceof FragmentActivity)) {
            Toast.makeText(ctx, "此功能为 VIP 专属，您的账户尚未激活 VIP。", Toast.LENGTH_LONG).show();
            return;
        }
        final BottomSheetMessage jhs =
                new BottomSheetMessage("提示", R.drawable.ic_comment_black_24dp, "领取", "购买", "SHOW_TEXT");
        jhs.show(((FragmentActivity) ctx).getSupportFragmentManager(), jhs.getTag());
        // Buttons and text are set in a task posted to the main looper. It runs after the current
        // work, which gives the transaction started by show() time to create the sheet's views.
        new Handler(Looper.getMainLooper())
                .post(
                        () -> {
                            jhs.getPositiveButton()
                                    .setOnClickListener(
                                            v -> {
                                                jhs.dismiss();
                                                // The positive button closes the sheet and opens
                                                // Activity_Share.
                                                ctx.startActivity(new Intent(ctx, Activity_Share.class));
                                            }
                                    );
                            jhs.getNegativeButton()
                                    .setOnClickListener(
                                            v -> {
                                                jhs.dismiss();
                                                // The negative button asks the server which page to
                                                // open. The request is tagged with ctx, and
                                                // VipSwitchCallback picks the destination from the
                                                // reply.
                                                OkGo.<String>get("https://server.example/iso/zxzs/new/user/vip/vip_switch.php")
                                                        .tag(ctx)
                                                        .cacheKey("cacheKey")
                                                        .cacheMode(CacheMode.NO_CACHE)
                                                        .cacheTime(2000)
                                                        .execute(new VipSwitchCallback(ctx));
                                            }
                                    );
                            jhs.getTextView()
                                    .setText(
                                            "此功能为 VIP 专属，您的账户尚未激活 VIP。请注册并激活 VIP 后使用此功能。\n"
                                                    + "若您尚未激活 VIP，可前往领取免费 VIP 体验！"
                                    );
                        }
                );
    }

    static void showServerDialog(final Context ctx, final JSONObject jsonData) {
        // Package-level entry used by verifySignature's callback; it passes everything straight to
        // showTamperDialog.
        showTamperDialog(ctx, jsonData);
    }


    public static void showMessageDialog(final Context ctx, String txt) {
        // Falls back to a toast when ctx is not a FragmentActivity or is already finishing.
        if (!(ctx instanceof FragmentActivity) || ((FragmentActivity) ctx).isFinishing()) {
            Toast.makeText(ctx, txt, Toast.LENGTH_LONG).show();
            return;
        }
        final BottomSheetMessage jhs =
                new BottomSheetMessage("提示", R.drawable.ic_comment_black_24dp, null, "关闭", "SHOW_TEXT");
        jhs.show(((FragmentActivity) ctx).getSupportFragmentManager(), jhs.getTag());
        new Handler(Looper.getMainLooper())
                .post(
                        () -> {
                            jhs.getNegativeButton()
                                    .setOnClickListener(
                                            v -> {
                                                jhs.dismiss();
                                            }
                                    );
                            jhs.getTextView().setText(txt);
                        }
                );
    }

    public static void showNetworkDialog(final Context ctx, String txt) {
        final BottomSheetMessage jhs =
                new BottomSheetMessage("提示", R.drawable.ic_comment_black_24dp, null, "打开网络", "SHOW_TEXT");
        // Unlike showMessageDialog, ctx is cast without any check, so it must be a
        // FragmentActivity or a ClassCastException is thrown.
        jhs.show(((FragmentActivity) ctx).getSupportFragmentManager(), jhs.getTag());
        new Handler(Looper.getMainLooper())
                .post(
                        () -> {
                            jhs.getNegativeButton()
                                    .setOnClickListener(
                                            v -> {
                                                // Opens the system Wi-Fi settings screen before the
                                                // sheet is closed.
                                                ctx.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                                                jhs.dismiss();
                                            }
                                    );
                            jhs.getTextView().setText(txt);
                        }
                );
    }

    // 字符串MD5加密，返回小写十六进制字符串
    private static String md5String(String input) {
        // Null or empty input returns "" instead of a hash, and so does a hashing failure. ""
        // never equals a 32-character digest, so checkPackageIntegrity treats it as a mismatch.
        if (input == null || input.isEmpty()) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(input.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // 补零处理
                String hex = Integer.toHexString(b & 0xFF);
                // toHexString drops leading zeros, so byte 0x05 gives "5", which is padded to
                // "05". The output is 32 lowercase characters, unlike md5Hex's uppercase.
                if (hex.length() == 1) {
                    sb.append("0");
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e("Zxjl_Mode", "MD5加密失败", e);
            return "";
        }
    }

    // 结束当前Activity
    private static void finishActivity(Context context) {
        // Contexts that are not an Activity cannot be finished, so only a log entry is written.
        if (context == null || !(context instanceof Activity)) {
            Log.e("Zxjl_Mode", "end: 上下文非Activity，无法结束");
            return;
        }
        final Activity activity = (Activity) context;
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.finish();
        }
    }

    public static boolean isNightMode(Context context) {
        // 初始化SharedPreferences（若未初始化）
        if (prefs == null) {
            // Reuses prefs from an earlier caller; every caller in this class opens the same
            // "preferences_index" store.
            prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        }
        int nightMode = prefs.getInt("set_black_mod", 2);
        switch (nightMode) {
            case 0: // 强制深色模式
                return true;
            case 1: // 关闭黑暗模式（明确禁用）
                return false;
            case 2: // 跟随系统（根据系统当前模式判断）
                return isSystemDarkMode(context);
            default: // 默认跟随系统
                return isSystemDarkMode(context);
        }
    }

    public static boolean isSystemDarkMode(Context context) {
        // Masks uiMode down to its night bits, so both UI_MODE_NIGHT_NO and
        // UI_MODE_NIGHT_UNDEFINED count as light.
        return (context.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static Bitmap loadAssetBitmap(final Context context, String path) {
        Bitmap image = null;
        AssetManager am = context.getAssets();
        try {
            // A missing asset throws IOException and returns null; decodeStream also returns null
            // for data it cannot decode.
            InputStream is = am.open(path);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    // 获取签名字符串，算法在参数里面
    public static String getSignatureDigest(Signature sign, String algorithm) {
        // 判断参数是否为空
        if (null == sign || null == algorithm) {
            Log.e("Zxjl_Mode", "getSignatureString: 参数为空，返回error!");
            // "error!" is the result for every failure, and callers pass it on as an ordinary
            // string.
            return "error!";
        }
        // 获取签名字节数组
        byte[] signature = sign.toByteArray();
        try {
            // 构造一个空字符串
            StringBuffer hexString = new StringBuffer();
            // 构建一个算法对象，参数如 MD5、SHA1
            MessageDigest md = MessageDigest.getInstance(algorithm);
            // 对象是否为空？
            if (md != null) {
                // 重置
                md.reset();
                // 写入签名字节
                md.update(signature);
                // The hash covers the raw signature bytes from PackageManager. An MD5 digest of 16
                // bytes becomes 32 uppercase hex characters after the loop below.
                byte[] digest = md.digest();
                for (int offset = 0; offset < digest.length; offset++) {
                    // 循环将 byte[] 转换成十六进制的字符串
                    String sTemp = Integer.toHexString(0xFF & digest[offset]);
                    // 如果获取到的长度是 1
                    if (sTemp.length() == 1) {
                        hexString.append("0").append(sTemp);
                    } else {
                        // 添加到结果
                        hexString.append(sTemp);
                    }
                }
                // 转大写
                return hexString.toString().toUpperCase();
            }
        } catch (NoSuchAlgorithmException e) {
            // An algorithm name that MessageDigest does not know ends up here, and the method
            // returns "error!".
            Log.e("Zxjl_Mode", "获取签名字符串异常，类型：" + algorithm, e);
            e.printStackTrace();
        }
        return "error!";
    }

    // 获取包名签名数组
    public static Signature[] getPackageSignatures(Context context, String packageName) {
        try {
            // getPackageInfo 解析方法 - 获取APK签名信息
            final PackageInfo pis = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // The result can be null or empty; getSignatureHash checks both cases.
            return (pis == null) ? null : pis.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Zxjl_Mode", "获取包签名信息失败，包名：" + packageName, e);
            e.printStackTrace();
            return null;
        }
    }

    // 获取签名信息主方法，传参，算法、Context、包名，返回签名字符串
    public static String getSignatureHash(Context context, String packageName, String algorithm) {
        if (null == context || null == packageName || null == algorithm) {
            Log.e("Zxjl_Mode", "getSingInfo: 参数为空，返回error!");
            return "error!";
        }
        try {
            // 获取包签名信息
            final Signature[] signs = getPackageSignatures(context, packageName);
            // 判断签名是否存在
            if (null == signs || signs.length == 0) {
                Log.e("Zxjl_Mode", "getSingInfo: 签名数组为空");
                return "error!";
            }
            Log.e("TAG", "signs =  " + Arrays.asList(signs));
            // Only the first signer in the array is hashed.
            final Signature _sign = signs[0];
            // Only the exact names "MD5", "SHA1" and "SHA256" are accepted; any other name falls
            // through to "error!".
            if ("MD5".equals(algorithm)) {
                return getSignatureDigest(_sign, "MD5");
            } else if ("SHA1".equals(algorithm)) {
                return getSignatureDigest(_sign, "SHA1");
            } else if ("SHA256".equals(algorithm)) {
                return getSignatureDigest(_sign, "SHA256");
            }
        } catch (Exception e) {
            Log.e("Zxjl_Mode", "getSingInfo执行异常", e);
            e.printStackTrace();
        }
        return "error!";
    }

    // 获取APK签名证书的MD5
    public static String getApkSignatureMd5(Context context) {
        if (context == null) {
            Log.e("Zxjl_Mode", "Context为null，无法获取APK路径");
            return null;
        }
        // Null when the native open fails, when no signature block is found or when parsing
        // throws; md5Hex then returns null too.
        final byte[] sig = readApkSignature(context);
        // 调用自身私有方法完成MD5加密
        return md5Hex(sig);
    }

    // 工具栏透明度绑定
    public static void bindToolbarAlpha(Context context, AppBarLayout appBarLayout, final Toolbar toolbar) {
        // 添加监听
        appBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // Only the fully collapsed state hides the toolbar; the expanded and in-between
                // states keep it opaque.
                if (state == AppBarStateListener.State.EXPANDED) {
                    // 展开时toolbar不透明
                    toolbar.setAlpha(1);
                } else if (state == AppBarStateListener.State.COLLAPSED) {
                    // 折叠时toolbar透明
                    toolbar.setAlpha(0);
                } else {
                    // 其他状态toolbar不透明
                    toolbar.setAlpha(1);
                }
            }
        });
    }

    // 校验包名与应用名
    private static void checkPackageIntegrity(Context context, String AppToast) {
        if (context == null) {
            Log.e("Zxjl_Mode", "if_packname: Context为null，包名应用名校验失败");
            Toast.makeText(context, AppToast, Toast.LENGTH_LONG).show();
            finishActivity(context);
            return;
        }
        try {
            // 获取真实包名
            String realPackageName = context.getPackageName();
            // 获取真实应用名
            String realAppName = DeviceUtils.getAppName(context, "com.norvefen.zxzs");
            // 计算真实包名与应用名的加密密文
            String realPackageMd5 = md5String(realPackageName);
            // Both lowercase digests must equal the stored constants. Either mismatch shows
            // AppToast and finishes the Activity.
            String realAppMd5 = md5String(realAppName);
            // 校验加密后的密文是否匹配
            if (!"8ab4900a5726d9ae88103fab089e4dff".equals(realPackageMd5) || !"a3d2a3b86ef0860fb31d72b7ce381dba".equals(realAppMd5)) {
                Log.e("Zxjl_Mode", "包名/应用名加密校验失败：真实包名密文=" + realPackageMd5 + "，目标密文=8ab4900a5726d9ae88103fab089e4dff；真实应用名密文=" + realAppMd5 + "，目标密文=a3d2a3b86ef0860fb31d72b7ce381dba");
                Toast.makeText(context, AppToast, Toast.LENGTH_LONG).show();
                finishActivity(context);
            }
        } catch (Exception e) {
            // Any exception during the check is handled the same way as a mismatch.
            Log.e("Zxjl_Mode", "包名应用名加密校验异常", e);
            Toast.makeText(context, AppToast, Toast.LENGTH_LONG).show();
            finishActivity(context);
        }
    }

    // 校验应用签名，并提交服务端验证
    public static void verifySignature(final Context context) {
        if (context == null) {
            Log.e("Zxjl_Mode", "if_packname_sign: Context为null，签名校验终止");
            return;
        }
        signatureCache="caonima";
        // 初始化 prefs 和 prefsEditor（确保后续使用时不为null）
        if (prefs == null) {
            // Fills the shared prefs only if no earlier caller has; the user_name sent below is
            // read from it.
            prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
        }
        // 优先SVC模式获取签名MD5
        String md5Result = Zxjl_Mode.getApkSignatureMd5(context);
        // The APK-file route is tried first. The PackageManager fallback also returns uppercase
        // hex, or "error!", and that value is sent unchanged.
        if (md5Result != null) {
            signatureCache = md5Result;
        } else {
            Log.e("MainActivity", "SVC签名校验失败，使用Java层签名兜底");
            // Java层兜底
            signatureCache = getSignatureHash(context, context.getPackageName(), "MD5");
        }
        // 检测网络
        if (!NetworkUtils.isInternetAvailable(context) || NetworkUtils.isVpnConnected(context)) {
            // Offline or behind a VPN, the digest is computed but never sent, so the server cannot
            // react.
            Log.d("Zxjl_Mode", "无网络或检测到VPN，跳过服务端签名验证");
            return;
        }
        // 发起网络请求
        OkGo.<String>post("https://server.example/iso/zxzs/new/main.php?tion=if_sign_reg")
                .isMultipart(true)
                .params("sign", signatureCache)
                .params("phone", android.os.Build.BRAND + " " + android.os.Build.MODEL)
                .params("version", DeviceUtils.getVersionName(context))
                .params("packname", DeviceUtils.getPackName(context))
                .params("appname", DeviceUtils.getAppName(context, "com.norvefen.zxzs"))
                .params("user", prefs.getString("user_name", "v"))
                .cacheTime(200)
                .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .headers("X-Requested-With", "XMLHttpRequest")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String text = response.body();
                        if (text == null || text.isEmpty()) {
                            Log.e("Zxjl_Mode", "服务端返回数据为空，签名验证终止");
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(text);
                            // A missing if_sign_key counts as "true", and only the exact string
                            // "false" leads to a reaction. sion_tion then decides what happens:
                            // "2" shows a toast, "3" shows the blocking dialog, and any other
                            // value does nothing.
                            String svif = jsonObject.optString("if_sign_key", "true");
                            if ("false".equals(svif)) {
                                String sionTion = jsonObject.optString("sion_tion", "");
                                if ("2".equals(sionTion)) {
                                    String txt = jsonObject.optString("toast", "签名验证失败");
                                    Toast.makeText(context, txt, Toast.LENGTH_LONG).show();
                                }
                                if ("3".equals(sionTion)) {
                                    showServerDialog(context, jsonObject);
                                }
                            }
                        } catch (JSONException e) {
                            Log.e("Zxjl_Mode", "解析服务端返回数据异常", e);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Calls the base handler and then logs the error; no toast or dialog
                        // follows a failed request.
                        super.onError(response);
                        Log.e("Zxjl_Mode", "服务端签名验证请求失败", response.getException());
                    }
                });
    }

    // 是否拥有悬浮窗权限
    public static boolean hasOverlayPermission(Context context) {
        // Tells whether this package may currently draw over other apps.
        return Settings.canDrawOverlays(context);
    }

    // 运行签名验证
    public static void runSignatureCheck(Context context) {
        // A null context returns at once, before verifySignature's own null check and its log
        // entry.
        if (context == null) return;
        verifySignature(context);
    }
}
