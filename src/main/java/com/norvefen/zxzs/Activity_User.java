/*
 * Shows the signed-in user's account screen, with profile and VIP status loaded from a server, and
 * actions to activate a VIP code, buy VIP, open info pages, edit the account, log out and choose
 * an avatar. onCreate opens two preference stores, binds the views, wires the listeners (which
 * also starts the first loadUserInfo) and then shows a one-time intro. Credentials live in
 * indexPrefs under "user_name" and "user_pass", where the value "v" means absent. Logout, a server
 * rejection and a device mismatch all write "v", and onResume then closes the screen. loadUserInfo
 * fills the text views and the email field that updateEmailVisibility masks, and activation
 * results call it again to refresh.
 */
package com.norvefen.zxzs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.norvefen.zxzs.mods.Zxjl_Mode;

import com.lzy.okgo.cache.CacheMode;

import com.lzy.okgo.callback.StringCallback;

import crypto.StringCipher;

import app.crosshair.DeviceIdUtil;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.Focus;

import com.lzy.okgo.model.Response;

import com.lzy.okgo.OkGo;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import app.util.BitmapLoader;
import app.util.DateUtils;
import app.util.DisplayUtils;
import app.util.FileUtils;
import app.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public view fields are assigned in bindViews, and initClickListeners, loadUserInfo and
 * showIntro all dereference them, so bindViews must run first.
 */
public class Activity_User extends AppCompatActivity {
    public ImageView userImage;
    /**
     * Store "index_sharedpreferences", read here only for the share counter and threshold that
     * loadUserInfo compares for non-VIP grades.
     */
    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor sharedPrefsEditor;
    public LinearLayout topLayout, bottomLayout, emailLayout;

    public CardView buyView, activateView, aboutView, modifyView, logoutView;

    public LinearLayout vipTimeView;
    public TextView vipTimeText, leftVipTimeText;

    /**
     * Store "preferences_index", which holds the login pair user_name/user_pass (sentinel "v") and
     * user_image_path (sentinel "main"); it is a different file from sharedPrefs despite the
     * similar name.
     */
    private SharedPreferences indexPrefs;
    private SharedPreferences.Editor indexPrefsEditor;
    public Toolbar toolbar;

    public CoordinatorLayout mainLayout;
    public TextView gradeText, nameText, cardText, timeText, emailView;
    public Switch emailSwitch;
    /**
     * Address from the last successful "成功" (success) response; it stays null until then, and
     * maskText turns null into an empty string.
     */
    public String email;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 8888 is the one pickImage passes to startActivityForResult; the result code
        // is not checked, and only a non-null data Intent lets the update run.
        if (requestCode == 8888 && data != null) {
            Uri imageUri = data.getData();
            // The resolved file path is what gets persisted, because initClickListeners reloads
            // the avatar on later openings with BitmapLoader.loadFromPath rather than from the
            // Uri.
            String realPathFromURI = BitmapLoader.getPathFromUri(Activity_User.this, imageUri);
            indexPrefsEditor.putString("user_image_path", realPathFromURI);
            indexPrefsEditor.apply();
            indexPrefsEditor.commit();
            // For immediate display the bitmap is decoded straight from the returned Uri instead
            // of the stored path.
            Bitmap bitmap = BitmapLoader.loadFromUri(getApplicationContext(), imageUri);
            userImage.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_user);
        sharedPrefs = this.getSharedPreferences("index_sharedpreferences", Context.MODE_PRIVATE);
        sharedPrefsEditor = sharedPrefs.edit();
        indexPrefs = this.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        indexPrefsEditor = indexPrefs.edit();
        // FLAG_SECURE stops screenshots and recording of this window, which shows the account
        // name, email and activation code.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // The order matters: bindViews assigns the fields, initClickListeners reads them and
        // starts loading, and showIntro needs userImage to be bound.
        bindViews();
        initClickListeners();
        showIntro();
    }

    private void bindViews() {
        mainLayout = findViewById(R.id.user_main);
        toolbar = findViewById(R.id.user_toolbar);
        emailView = findViewById(R.id.user_email);
        gradeText = findViewById(R.id.user_grade);
        nameText = findViewById(R.id.user_name);
        cardText = findViewById(R.id.user_vip_jhmtxt);
        timeText = findViewById(R.id.user_lowtime);
        buyView = findViewById(R.id.user_buy_view);
        activateView = findViewById(R.id.user_jh_view);
        vipTimeView = findViewById(R.id.user_vip_time_view);
        vipTimeText = findViewById(R.id.user_vip_time);
        leftVipTimeText = findViewById(R.id.user_leftvip_time);
        aboutView = findViewById(R.id.user_ab_view);
        topLayout = findViewById(R.id.user_toplayout);
        bottomLayout = findViewById(R.id.user_bottomlayout);
        modifyView = findViewById(R.id.user_modify_view);
        logoutView = findViewById(R.id.user_end_view);
        userImage = findViewById(R.id.user_image);
        emailLayout = findViewById(R.id.user_email_layout);
        emailSwitch = findViewById(R.id.user_email_switch);
        // The toolbar must become the support action bar before getSupportActionBar returns it for
        // enabling the up arrow.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The up arrow just finishes this activity and returns to whatever started it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_User.this.finish();
            }
        });
    }

    private void initClickListeners() {
        // Without a connection the user is told and finish is called; finish only schedules
        // closing, so the rest of this method still runs in this call.
        if (!NetworkUtils.isInternetAvailable(this)) {
            Toast.makeText(this, "无网络，请打开网络重试", Toast.LENGTH_LONG).show();
            finish();
        }

        // Starts the asynchronous profile fetch; its callback later fills the views and sets
        // gradeText, which the activate and failure branches compare against.
        loadUserInfo();

        // Activation opens the code-entry sheet only while gradeText reads "普通用户" (ordinary user)
        // or "免费版VIP" (free VIP); any other grade gets an "already VIP" message.
        activateView.setOnClickListener(new View.OnClickListener() {
            private void showActivateDialog(Context context) {
                View view = View.inflate(context, R.layout.bottom_dialog_edit, null);
                BottomSheetDialog activateDialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
                activateDialog.setContentView(view);
                // The peek height comes from DisplayUtils.getSortedScreenSize with "h", so the
                // sheet opens at that height instead of the default collapsed height.
                BottomSheetBehavior.from((View) view.getParent()).setPeekHeight(DisplayUtils.getSortedScreenSize(Activity_User.this, "h"));
                activateDialog.show();
                TextView title = view.findViewById(R.id.bottom_edit_title);
                Button but = view.findViewById(R.id.bottom_edit_but);
                TextInputLayout edit = view.findViewById(R.id.bottom_edit_edit);
                title.setText("激活VIP");
                but.setText("激活");
                edit.getEditText().setMaxEms(1);
                // Input is limited to ASCII digits and letters, and the length filter below caps
                // it at 50 characters.
                edit.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789zxcvbnmasdfghjklqwertyuiopZXCVBNMASDFGHJKLQWERTYUIOP"));
                edit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                edit.setHint("激活码");
                view.findViewById(R.id.bottom_edit_close_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activateDialog.dismiss();
                    }
                });
                // A legacy vip_code.xml file has its first line prefilled as the code; the file is
                // deleted only after a "成功" activation.
                if (FileUtils.fileExists(Activity_User.this, "vip_code.xml")) {
                    String red = FileUtils.readFirstLine(Activity_User.this, "vip_code.xml");
                    Toast.makeText(Activity_User.this.mainLayout.getContext(), "检测到你已经有旧版VIP激活码，请直接激活！", Toast.LENGTH_LONG).show();
                    edit.getEditText().setText(red);
                }
                but.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String card = edit.getEditText().getText().toString();
                        // A blank code or no network makes the click do nothing at all, with no
                        // message.
                        if (NetworkUtils.isInternetAvailable(v.getContext()) && !card.equals("")) {
                            String name = Activity_User.this.indexPrefs.getString("user_name", "v");
                            String pass = Activity_User.this.indexPrefs.getString("user_pass", "v");
                            // Stored credentials are required; either value still at the "v"
                            // sentinel means logged out, and the click is ignored.
                            if (!name.equals("v") && !pass.equals("v")) {
                                // With a VPN or accelerator active the request is refused and a
                                // message asks the user to turn it off.
                                if (!NetworkUtils.isVpnConnected(v.getContext())) {
                                    // The button is disabled during the request to stop duplicate
                                    // submissions, and each of the four handled title branches
                                    // below re-enables it.
                                    but.setEnabled(false);
                                    OkGo
                                            .<String>post("https://app-service.example/iso/zxzs/new/user/new_api.php?type=buy_vip")
                                            .isMultipart(true)
                                            .params("user", name)
                                            .params("pass", pass)
                                            .params("base", DeviceIdUtil.getDeviceId(v.getContext()))
                                            .params("card", card)
                                            .cacheTime(200)
                                            .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                                            .headers("X-Requested-With", "XMLHttpRequest")
                                            .execute(new StringCallback() {
                                                         @Override
                                                         public void onSuccess(Response response) {
                                                             // The body is parsed as JSON whose "title" picks the
                                                             // branch; getString throws JSONException when a key
                                                             // is missing, and that is caught at the end.
                                                             String data = (String) response.body();
                                                             try {
                                                                 JSONObject obj = new JSONObject(data);
                                                                 String title = obj.getString("title");
                                                                 Log.d("TAG", title);

                                                                 // "成功" (success) shows the server's message, closes
                                                                 // the sheet, refreshes the profile and removes the
                                                                 // legacy code file so it is not prefilled again.
                                                                 if (title.equals("成功")) {
                                                                     but.setEnabled(true);
                                                                     Zxjl_Mode.showMessageDialog(context, obj.getString("content"));
                                                                     activateDialog.dismiss();
                                                                     Activity_User.this.loadUserInfo();
                                                                     //删除旧激活卡密
                                                                     if (FileUtils.fileExists(Activity_User.this, "vip_code.xml")) {
                                                                         FileUtils.deleteFile(Activity_User.this, "vip_code.xml");
                                                                     }
                                                                 }
                                                                 // For "失败" (failure) a user still labelled ordinary
                                                                 // or free VIP sees the reason with the sheet left
                                                                 // open for retry, while anyone else just has the
                                                                 // sheet closed; the profile refreshes either way.
                                                                 if (title.equals("失败")) {
                                                                     but.setEnabled(true);
                                                                     if (Activity_User.this.gradeText.getText().equals("普通用户") || Activity_User.this.gradeText.getText().equals("免费版VIP")) {
                                                                         Zxjl_Mode.showMessageDialog(context, obj.getString("content"));
                                                                     } else {
                                                                         activateDialog.dismiss();
                                                                     }

                                                                     Activity_User.this.loadUserInfo();
                                                                 }
                                                                 if (title.equals("不存在")) {
                                                                     but.setEnabled(true);
                                                                     // On "不存在" (not found) a 19-character input starting
                                                                     // with "T" is taken as an order number: a code like
                                                                     // "T" followed by 18 more characters gets the
                                                                     // order-number hint, and a 16-character code gets
                                                                     // the generic used-or-missing message.
                                                                     if (card.length() == 19 && card.substring(0, 1).equals("T")) {
                                                                         View view = View.inflate(context, R.layout.bottom_dialog_massage, null);
                                                                         BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
                                                                         dialog.setContentView(view);
                                                                         BottomSheetBehavior.from((View) view.getParent()).setPeekHeight(DisplayUtils.getSortedScreenSize(context, "h"));
                                                                         dialog.show();
                                                                         ImageView icon = view.findViewById(R.id.bottom_dialog_massage_icon);
                                                                         TextView titleView = view.findViewById(R.id.bottom_dialog_massage_title);
                                                                         TextView show = view.findViewById(R.id.bottom_dialog_massage_show);
                                                                         // This local but shadows the activate button in this
                                                                         // branch only, and its click just dismisses the hint
                                                                         // dialog.
                                                                         MaterialButton but = view.findViewById(R.id.bottom_dialog_massage_button);
                                                                         titleView.setText("提示");
                                                                         show.setAutoLinkMask(Linkify.ALL);
                                                                         show.setText("输入可能为订单号，请检查激活码。请利用订单号去网站查询激活码后再尝试。");
                                                                         but.setText("跳转查询");
                                                                         dialog.findViewById(R.id.bottom_dialog_massage_close_icon).setOnClickListener(new View.OnClickListener() {
                                                                             @Override
                                                                             public void onClick(View v) {
                                                                                 dialog.dismiss();
                                                                             }
                                                                         });
                                                                         but.setOnClickListener(v1 -> {
                                                                             dialog.dismiss();
                                                                         });

                                                                         // The activation sheet is closed so that only the
                                                                         // hint dialog remains on screen.
                                                                         activateDialog.dismiss();
                                                                     } else {
                                                                         Activity_User.this.loadUserInfo();
                                                                         Zxjl_Mode.showMessageDialog(context, "激活码已经被使用或者不存在，请加群联系群主反馈");
                                                                     }
                                                                 }
                                                                 // The "VIP" title shows the server's content, closes
                                                                 // the sheet and refreshes the displayed grade.
                                                                 if (title.equals("VIP")) {
                                                                     but.setEnabled(true);
                                                                     Zxjl_Mode.showMessageDialog(context, obj.getString("content"));
                                                                     activateDialog.dismiss();
                                                                     Activity_User.this.loadUserInfo();
                                                                 }
                                                             } catch (JSONException e) {
                                                                 e.printStackTrace();
                                                             }
                                                         }
                                                     }
                                            );
                                } else {
                                    Zxjl_Mode.showMessageDialog(context, "请关闭游戏加速器或VPN重试！");
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onClick(View v) {
                // The open event is reported before the grade check, so every tap is counted
                // whether or not the sheet opens.
                DeviceIdUtil.reportEvent(v.getContext(), "https://app-service.example/iso/zxzs/new/jsphp/count.php?tion=open_vip");
                // These labels are the exact texts loadUserInfo writes into gradeText, including
                // the "免费版VIP" relabel from the share-count rule.
                if (Activity_User.this.gradeText.getText().equals("普通用户") || Activity_User.this.gradeText.getText().equals("免费版VIP")) {
                    showActivateDialog(v.getContext());
                } else {
                    Zxjl_Mode.showMessageDialog(v.getContext(), "检测到你已经是VIP，无需重复激活。");
                }
            }
        });

        buyView.setOnClickListener(new View.OnClickListener() {
            /**
             * 展示购买对话框
             */
            private void showBuyDialog(Context context) {
                // Every tap on buy is reported before the configuration is fetched.
                DeviceIdUtil.reportEvent(context, "https://app-service.example/iso/zxzs/new/jsphp/count.php?tion=buy");
                // CacheMode.NO_CACHE makes each tap fetch the buy configuration from the server
                // afresh.
                GetRequest<String> get = OkGo
                        .<String>get("https://app-service.example/iso/zxzs/new/user/vip/vip_switch.php")
                        .tag(this)
                        .cacheKey("cacheKey")
                        .cacheMode(CacheMode.NO_CACHE)
                        .cacheTime(2000);
                get.execute(new StringCallback() {
                    // obj1 is the server's toastsw flag and obj2 its toast text; the toast appears
                    // after the chosen page opens, and only when the flag is exactly "true".
                    private void showBuyOptions(String obj1, String obj2) {
                        MaterialAlertDialogBuilder builder1 = new MaterialAlertDialogBuilder(context);
                        builder1.setTitle("请选择购买类型");
                        // Item indexes 0, 1 and 2 map to purchase pages type=1, 2 and 3, with item
                        // 0 preselected; picking an item opens its page and dismisses the dialog
                        // at once, as there is no confirm button.
                        builder1.setSingleChoiceItems(new String[]{"永久VIP", "VIP周卡", "VIP月卡"}, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    NetworkUtils.openUrl(context, "https://app-service.example/iso/zxzs/new/user/vip/index.php?type=1");
                                    if (obj1.equals("true")) {
                                        Toast.makeText(context, obj2, Toast.LENGTH_LONG).show();
                                    }
                                }
                                if (which == 1) {
                                    NetworkUtils.openUrl(context, "https://app-service.example/iso/zxzs/new/user/vip/index.php?type=2");
                                    if (obj1.equals("true")) {
                                        Toast.makeText(context, obj2, Toast.LENGTH_LONG).show();
                                    }
                                }
                                if (which == 2) {
                                    NetworkUtils.openUrl(context, "https://app-service.example/iso/zxzs/new/user/vip/index.php?type=3");
                                    if (obj1.equals("true")) {
                                        Toast.makeText(context, obj2, Toast.LENGTH_LONG).show();
                                    }
                                }
                                dialog.dismiss();
                            }
                        });
                        builder1.show();
                    }

                    @Override
                    public void onSuccess(Response response) {
                        String data = (String) response.body();
                        // A null body is ignored; otherwise all four keys must be present, or the
                        // JSONException skips both the chooser and the link.
                        if (data != null) {
                            JSONObject obj = null;
                            try {
                                obj = new JSONObject(data);
                                // Key names are matched exactly as the server sends them.
                                String swtich = obj.getString("swtich");
                                String link = obj.getString("link");
                                String toastsw = obj.getString("toastsw");
                                String toast = obj.getString("toast");

                                // Only the string "true" shows the type chooser; any other value
                                // sends the user straight to the server-supplied link.
                                if (swtich.equals("true")) {
                                    showBuyOptions(toastsw, toast);
                                } else {
                                    NetworkUtils.openUrl(context, link);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            @Override
            public void onClick(View v) {
                showBuyDialog(v.getContext());
            }
        });

        aboutView.setOnClickListener(new View.OnClickListener() {
            private void showAboutDialog(Context context) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                builder.setTitle("选择查看");
                // Indexes 0 to 3 match the four labels in order, each opening one external page;
                // setItems dismisses the dialog on selection.
                builder.setItems(new String[]{"VIP说明", "服务条款", "隐私政策", "VIP功能展示"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            NetworkUtils.openUrl(context, "https://app-service.example/iso/zxzs/new/user/vip/about.php");
                        }
                        if (which == 1) {
                            NetworkUtils.openUrl(context, "https://app-service.example/iso/zxzs/new/privacy/terms.php");
                        }
                        if (which == 2) {
                            NetworkUtils.openUrl(context, "https://app-service.example/iso/zxzs/new/privacy/");
                        }
                        if (which == 3) {
                            NetworkUtils.openUrl(context, "https://mp.weixin.qq.com/s?__biz=YOUR_BIZ_ID&mid=YOUR_MID&idx=1&sn=YOUR_SN&chksm=YOUR_CHKSM#rd");
                        }
                    }
                });
                builder.show();
            }

            @Override
            public void onClick(View v) {
                showAboutDialog(v.getContext());
            }
        });

        modifyView.setOnClickListener(new View.OnClickListener() {
            private void openModify(View view) {
                // The edit screen is opened on top of this one; on returning, onResume checks the
                // credentials again and closes this screen if they were cleared.
                view.getContext().startActivity(new Intent(view.getContext(), Activity_User_modify.class));
            }

            @Override
            public void onClick(View v) {
                openModify(v);
            }
        });

        logoutView.setOnClickListener(new View.OnClickListener() {
            private void logout(View view) {
                // Logout writes the "v" sentinel to both credentials and keeps the avatar path;
                // onResume and loadUserInfo treat "v" as logged out.
                indexPrefsEditor.putString("user_name", "v");
                indexPrefsEditor.putString("user_pass", "v");
                indexPrefsEditor.apply();
                indexPrefsEditor.commit();
                Toast.makeText(view.getContext(), "退出登陆成功", Toast.LENGTH_LONG).show();
                Activity_User.this.finish();
            }

            @Override
            public void onClick(View v) {
                logout(v);
            }
        });

        userImage.setOnClickListener(new View.OnClickListener() {
            private void pickImage(View view) {
                // The gallery pick is limited to images from MediaStore's internal content URI,
                // and its result comes back to onActivityResult under code 8888.
                Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
                intentFromGallery.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
                Activity_User.this.startActivityForResult(intentFromGallery, 8888);
            }

            @Override
            public void onClick(View v) {
                pickImage(v);
            }
        });

        // "main" is the sentinel for no avatar chosen yet, in which case the layout's own image is
        // kept.
        String imagePath = indexPrefs.getString("user_image_path", "main");
        if (!imagePath.equals("main")) {
            Bitmap bitmap = BitmapLoader.loadFromPath(this, imagePath);
            userImage.setImageBitmap(bitmap);
        }

        // Tapping the switch flips its checked state first, so the listener only needs to
        // re-render the email.
        emailSwitch.setOnClickListener(view -> updateEmailVisibility());
        // The whole email row acts as a toggle: it flips the switch by hand and re-renders,
        // matching a direct tap on the switch.
        emailLayout.setOnClickListener(view -> {
            if (emailSwitch.isChecked()) {
                emailSwitch.setChecked(false);
                updateEmailVisibility();
            } else {
                emailSwitch.setChecked(true);
                updateEmailVisibility();
            }
        });
    }

    /**
     * 用户信息加载
     */
    private void loadUserInfo() {
        // Both values default to "v", so a missing key and a logout look the same, and nothing is
        // fetched.
        final String name = Activity_User.this.indexPrefs.getString("user_name", "v");
        final String pass = Activity_User.this.indexPrefs.getString("user_pass", "v");
        if (name.equals("v") || pass.equals("v")) {
            return;
        }
        // The login-check request is only sent without a VPN; otherwise the user is told and the
        // screen closes.
        if (!NetworkUtils.isVpnConnected(this.getApplicationContext())) {
            PostRequest<String> post = OkGo.post("https://app-service.example/iso/zxzs/new/user/new_api.php?type=d_login");
            post.isMultipart(true);
            post.params("user", name);
            post.params("pass", pass);
            post.cacheTime(200);
            post.headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            post.headers("X-Requested-With","XMLHttpRequest");
            post.execute(new StringCallback() {
                @Override
                public void onSuccess(Response response) {
                    String data = (String) response.body();
                    try {
                        JSONObject obj = new JSONObject(data);
                        String title = obj.getString("title");

                        // "拉黑" (blacklisted) clears only the stored password, so the user name
                        // survives while the screen closes and onResume-style checks treat the
                        // user as logged out.
                        if (title.equals("拉黑")) {
                            Activity_User.this.indexPrefsEditor.putString("user_pass", "v");
                            Activity_User.this.indexPrefsEditor.apply();
                            Activity_User.this.indexPrefsEditor.commit();
                            Activity_User.this.finish();
                        }

                        // A rejected login clears the password, shows the server's wording and
                        // closes the screen.
                        if (title.equals("账号或密码错误")) {
                            Activity_User.this.indexPrefsEditor.putString("user_pass", "v");
                            Activity_User.this.indexPrefsEditor.apply();
                            Activity_User.this.indexPrefsEditor.commit();
                            Toast.makeText(Activity_User.this.getApplicationContext(), "账号或密码错误", Toast.LENGTH_LONG).show();
                            Activity_User.this.finish();
                        }
                        // On "成功" the grade is shown first; the device id must then equal the
                        // server's "sum" value for the VIP views to appear, and otherwise the
                        // session is ended.
                        if (title.equals("成功")) {
                            Activity_User.this.gradeText.setText(obj.getString("grade"));
                            if (DeviceIdUtil.getDeviceId(Activity_User.this.getApplicationContext()).equals(obj.getString("sum"))) {
                                // "永久VIP" (permanent) reveals only the bottom layout, while
                                // "限时VIP" (time-limited) also reveals the expiry views and puts
                                // viptype on a second line under the grade.
                                if (obj.getString("grade").equals("永久VIP")) {
                                    DisplayUtils.fadeIn(bottomLayout);
                                } else if (obj.getString("grade").equals("限时VIP")) {
                                    DisplayUtils.fadeIn(vipTimeView);
                                    DisplayUtils.fadeIn(vipTimeText);
                                    DisplayUtils.fadeIn(bottomLayout);
                                    Activity_User.this.gradeText.setText(obj.getString("grade") + "\n" + obj.getString("viptype"));
                                } else {
                                    // For any other grade the stored share count is kept
                                    // encrypted, with a fixed ciphertext as its default; it is
                                    // decrypted, parsed as an int and compared with
                                    // share_inter_number (default 10). For example, a count of 12
                                    // against the threshold 10 relabels the grade as "免费版VIP".
                                    String numb1 = Activity_User.this.sharedPrefs.getString("share_number", "lcyCQrN/3Ehvu6Uc/X9hxw==");
                                    int number1 = Integer.parseInt(StringCipher.decrypt(numb1, "wodanimade", "asadfdedwderfvgd"));
                                    int inter_number = Activity_User.this.sharedPrefs.getInt("share_inter_number", 10);
                                    Log.d("TAG", String.valueOf(number1));
                                    if (number1 >= inter_number) {
                                        Activity_User.this.gradeText.setText("免费版VIP");
                                    }
                                }
                            } else {
                                // On a device mismatch the password is cleared and a blocking
                                // dialog explains that VIP info expired, asking the user to log in
                                // again.
                                Activity_User.this.indexPrefsEditor.putString("user_pass", "v");
                                Activity_User.this.indexPrefsEditor.apply();
                                Activity_User.this.indexPrefsEditor.commit();
                                View view = View.inflate(Activity_User.this, R.layout.bottom_dialog_massage, null);
                                BottomSheetDialog dialog = new BottomSheetDialog(Activity_User.this, R.style.BottomSheetDialog);
                                // The dialog cannot be cancelled, so leaving it always goes
                                // through a handler that finishes the activity.
                                dialog.setCancelable(false);
                                dialog.setContentView(view);
                                BottomSheetBehavior.from((View) view.getParent()).setPeekHeight(DisplayUtils.getSortedScreenSize(Activity_User.this, "h"));
                                dialog.show();
                                ImageView icon = view.findViewById(R.id.bottom_dialog_massage_icon);
                                TextView title2 = view.findViewById(R.id.bottom_dialog_massage_title);
                                TextView show = view.findViewById(R.id.bottom_dialog_massage_show);
                                MaterialButton but = view.findViewById(R.id.bottom_dialog_massage_button);
                                title2.setText("提示");
                                show.setText("账号VIP信息已过期，请重新登录。");
                                but.setText("关闭");
                                view.findViewById(R.id.bottom_dialog_massage_close_icon).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Activity_User.this.finish();
                                        dialog.dismiss();
                                    }
                                });
                                but.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Activity_User.this.finish();
                                        dialog.dismiss();
                                    }
                                });
                            }
                            // These fields are filled for every "成功" response, including the
                            // device-mismatch case behind its dialog.
                            Activity_User.this.nameText.setText(obj.getString("user"));
                            Activity_User.this.email = obj.getString("email");
                            // The email is re-rendered as soon as it arrives, masked unless the
                            // switch is on.
                            updateEmailVisibility();
                            Activity_User.this.timeText.setText(obj.getString("time"));
                            Activity_User.this.cardText.setText(obj.getString("card"));
                            Activity_User.this.vipTimeText.setText(obj.getString("viptime"));
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String nowtime = formatter.format(new Date(System.currentTimeMillis()));
                            // The remaining-time text is DateUtils.dateDiff computed from the
                            // server's viptime and time strings, so it does not depend on the
                            // device clock.
                            String sj116 = DateUtils.dateDiff(obj.getString("viptime"), obj.getString("time"));
                            Activity_User.this.leftVipTimeText.setText(sj116);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Toast.makeText(this, "请关闭游戏加速器或VPN重试", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * 更新邮箱显示
     */
    private void updateEmailVisibility() {
        // The masked form is built every call even when the switch shows the real address, because
        // it is also logged below.
        String email = this.email;

        // 遮盖email的文本
        String maskedEmail = maskText("*", email);

        // 根据开关状态更新显示的文本
        if (emailSwitch.isChecked()) {
            emailView.setText(email);
        } else {
            emailView.setText(maskedEmail);
        }
        Log.d("TAG", maskedEmail);
    }

    /**
     * 字符串遮盖
     */
    private String maskText(String str, String text) {
        StringBuilder maskedText = new StringBuilder();
        // email is not loaded yet
        if (text == null) {
            return maskedText.toString();
        }
        for (int i = 0; i < text.length(); i++) {
            maskedText.append(str);
        }
        return maskedText.toString();
    }


    //新手引导
    private void showIntro() {
        // performClick(true) forwards a tap on the highlighted avatar to its click listener, so
        // dismissing the intro also opens the image picker; the usage id names this intro for the
        // library.
        new MaterialIntroView.Builder(this)
                .enableDotAnimation(true)
                .enableIcon(false)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.ALL)
                .setDelayMillis(500)
                .enableFadeAnimation(true)
                .performClick(true)
                .setInfoText("点击头像可设置头像哦\n提示：点击头像一次本提示即可消失")
                .setTarget(userImage)
                .setUsageId("user-image")
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after returning from the edit screen or the gallery, so clearing the
        // credentials anywhere closes this screen the next time it comes to the front.
        String name = this.indexPrefs.getString("user_name", "v");
        String pass = this.indexPrefs.getString("user_pass", "v");
        if (name.equals("v") || pass.equals("v")) {
            finish();
        }
    }

}
