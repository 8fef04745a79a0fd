/*
 * Lets the user earn a free VIP trial by sharing to QQ through the Tencent SDK, counting
 * successful shares until a threshold set by the server is reached. On create it binds views and
 * the static preference handles, fetches the share entries and the threshold, then checks that a
 * saved login still passes on the server. Tapping an entry fetches fresh share content and hands
 * it to the SDK. The result returns through onActivityResult to a listener that raises the
 * encrypted share counter in onShareSuccess. The switch shows whether the counter has reached the
 * threshold, and the switch card resets it to zero.
 */
package com.norvefen.zxzs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lzy.okgo.cache.CacheMode;

import com.lzy.okgo.callback.StringCallback;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.view.View_Xfc_Index;

import crypto.StringCipher;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.lzy.okgo.model.Response;

import com.lzy.okgo.OkGo;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;

import app.crosshair.DeviceIdUtil;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.util.BottomSheetMessage;
import app.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Share extends AppCompatActivity {
    /**
     * Static so adapter callbacks and every instance share one handle; assigned in bindViews,
     * which must run before loadShareConfig reads it.
     */
    private static SharedPreferences indexPrefs;
    private static SharedPreferences.Editor indexEditor;
    private CoordinatorLayout mainLayout;
    private AppBarLayout appBar;
    private Toolbar toolbar;
    private CardView switchCard;
    private CardView buyVipCard;
    private MaterialSwitch vipSwitch;
    private RecyclerView recyclerView;
    private Button aboutButton;
    private TextView aboutText;
    /**
     * Text from the server's str_free_data field, shown by the about button; null until the config
     * request succeeds.
     */
    private static String freeData;
    /**
     * Static list shared by all instances; loadShareConfig clears and refills it on each
     * successful response, then builds a new adapter over it.
     */
    private static List shareItems = new ArrayList();
    private SharedPreferences appPrefs;
    private SharedPreferences.Editor appEditor;

    /**
     * Adapts Tencent's IUiListener: cancel and error both lead to onShareFailed, warnings are
     * ignored, and only a non-empty JSON result reaches onShareSucceeded.
     */
    abstract class ShareListener implements IUiListener {
        @Override
        public void onCancel() {
            onShareFailed();
        }

        @Override
        public void onWarning(int code) {
        }

        @Override
        public void onError(UiError requestError) {
            onShareFailed();
        }

        @Override
        public void onComplete(Object obj) {
            // A null result returns quietly, so neither the success hook nor the failure hook is
            // called.
            if (obj == null) {
                return;
            }
            JSONObject response = (JSONObject) obj;
            if (response.length() == 0) {
                Log.d("TAG", "QQ request error. response length is 0.");
                return;
            }
            Log.d("TAG", "QQ request successfully.");
            onShareSucceeded(response);
        }

        protected abstract void onShareFailed();

        protected abstract void onShareSucceeded(JSONObject response);
    }

    /**
     * Shows one card per ShareItem, and each tap runs the whole share flow for that entry.
     */
    public class ShareAdapter extends RecyclerView.Adapter {
        private List items;

        public void bindItem(ShareViewHolder holder, int position) {
            final ShareItem item = (ShareItem) this.items.get(position);
            holder.titleView.setText(item.getTitle());
            holder.subtitleView.setText(item.getSubtitle());
            // Every bind, including a recycled holder, fades the card in from 10% to full opacity
            // over 400 ms.
            AlphaAnimation alpha = new AlphaAnimation(0.1f, 1.0f);
            alpha.setDuration(400);
            holder.cardView.startAnimation(alpha);
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap reports a count event, then requests the share content with
                    // NO_CACHE, so the server's current settings are used rather than an earlier
                    // answer.
                    DeviceIdUtil.reportEvent(view.getContext(), "https://api.example/iso/zxzs/new/jsphp/count.php?tion=free");
                    ((GetRequest) ((GetRequest) OkGo.get("https://api.example/iso/zxzs/new/free/").tag(this)).cacheMode(CacheMode.NO_CACHE)).execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (response.body() != null) {
                                try {
                                    String title;
                                    String subtitle;
                                    String link;
                                    String imgLink;
                                    JSONObject json = new JSONObject((String) response.body());
                                    // A share starts only when the open field is the string
                                    // "true"; any other value shows a toast instead. A missing
                                    // field throws JSONException, which is caught below and shows
                                    // a retry toast.
                                    if (json.getString("open").equals("true")) {
                                        title = json.getString("title");
                                        subtitle = json.getString("subtitle");
                                        link = json.getString("link");
                                        imgLink = json.getString("imglink");
                                        String appName = json.getString("appname");
                                        String tuopenName = item.getTitle();
                                        // The cflag mode comes from the entry title. A title equal
                                        // to the second literal gives 1; otherwise a title equal
                                        // to the first literal gives 2, and any other title gives
                                        // 1.
                                        int flag = tuopenName.equals("\u5206\u4eab\u5230QQ\u7fa4") ? 2 : 1;
                                        shareToQq(tuopenName.equals("\u5206\u4eab\u5230QQ\u7a7a\u95f4") ? 1 : flag, title, subtitle, link, imgLink, appName);
                                    } else {
                                        Toast.makeText(mainLayout.getContext(), "\u62b1\u6b49\uff0c\u514d\u8d39\u7248VIP\u529f\u80fd\u6682\u65f6\u672a\u5f00\u653e\uff0c\u611f\u8c22\u4f60\u7684\u652f\u6301", Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(Activity_Share.this, "\u5206\u4eab\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                }
            });
        }

        public ShareAdapter(List items) {
            this.items = items;
        }

        @Override
        public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, so the RecyclerView adds the row itself.
            return new ShareViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share, parent, false));
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ShareViewHolder) holder, position);
        }

        class ShareViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView subtitleView;
            CardView cardView;

            public ShareViewHolder(View view) {
                super(view);
                this.titleView = (TextView) view.findViewById(R.id.item_share_title);
                this.subtitleView = (TextView) view.findViewById(R.id.item_share_subtitle);
                this.cardView = (CardView) view.findViewById(R.id.item_share_card);
            }
        }
    }

    /**
     * Handles the result of one share: a failure shows a retry message, and a success counts one
     * share through onShareSuccess(1).
     */
    class DefaultShareListener extends ShareListener {
        final Activity_Share activity;

        DefaultShareListener(Activity_Share activity) {
            this.activity = activity;
        }

        @Override
        protected void onShareFailed() {
            Zxjl_Mode.showMessageDialog(this.activity, "\u5206\u4eab\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
        }

        @Override
        protected void onShareSucceeded(JSONObject json) {
            this.activity.onShareSuccess(1);
        }
    }

    /**
     * Immutable title and subtitle for one row; the title also selects the QQ share mode when
     * tapped.
     */
    private class ShareItem {
        private final String subtitle;
        private final String title;

        public ShareItem(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }

        public String getSubtitle() {
            return this.subtitle;
        }

        public String getTitle() {
            return this.title;
        }
    }

    /**
     * Static Tencent instance, created again on every bindViews call; shareToQq needs it to be set
     * first.
     */
    public static Tencent shareApi;
    /**
     * Kept in a field so onActivityResult can hand the same listener back to the SDK.
     */
    private ShareListener shareListener;

    /**
     * Shows a sheet asking the user to log in. Its close listener finishes the activity, so the
     * screen cannot be used without a login.
     */
    private void showLoginRequired(Context context) {
        BottomSheetMessage sheet = new BottomSheetMessage("\u9700\u8981\u767b\u9646", R.drawable.ic_comment_black_24dp, null, "\u5173\u95ed", "SHOW_TEXT");
        sheet.setOnSheetCloseListener(() -> Activity_Share.this.finish());
        sheet.show(getSupportFragmentManager(), sheet.getTag());
        // The view setup is posted to the main looper so it runs after show() has been queued, by
        // which time the sheet's button and text view are expected to exist.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sheet.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sheet.dismiss();
                    }
                });
                TextView messageView = sheet.getTextView();
                // 15 combines Linkify's web, email, phone and map flags, so any such text in the
                // message becomes a link.
                messageView.setAutoLinkMask(15);
                messageView.setText("\u6b64\u529f\u80fd\u9700\u8981\u767b\u9646\uff01\u60a8\u8fd8\u672a\u767b\u9646\u8d26\u6237\u3002");
            }
        });
    }

    /**
     * Same sheet setup as showLoginRequired, but closing it does not finish the activity; used for
     * the free-mode text.
     */
    private void showMessage(final String message) {
        final BottomSheetMessage sheet = new BottomSheetMessage("\u63d0\u793a", R.drawable.ic_comment_black_24dp, null, "\u5173\u95ed", "SHOW_TEXT");
        sheet.show(getSupportFragmentManager(), sheet.getTag());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sheet.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sheet.dismiss();
                    }
                });
                TextView messageView = sheet.getTextView();
                messageView.setAutoLinkMask(15);
                messageView.setText(message);
            }
        });
    }

    /**
     * Starts the config request and wires the switch, about and buy cards. The request callback
     * runs later, but the switch state is set at once from stored values.
     */
    private void loadShareConfig() {
        ((GetRequest) ((GetRequest) OkGo.get("https://api.example/iso/zxzs/new/free/function.php").tag(this)).cacheMode(CacheMode.NO_CACHE)).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() != null) {
                    Activity_Share.shareItems.clear();
                    try {
                        JSONObject jsonObject = new JSONObject((String) response.body());
                        freeData = jsonObject.getString("str_free_data");
                        int shareCs = Integer.parseInt(jsonObject.getString("share_cs"));
                        // The threshold is saved as share_inter_number, which the switch check and
                        // onShareSuccess read.
                        indexEditor.putInt("share_inter_number", shareCs);
                        indexEditor.apply();
                        indexEditor.commit();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String title = jsonArray.getJSONObject(i).getString("title");
                            String subtitle = jsonArray.getJSONObject(i).getString("subtitle");
                            ShareItem item = new ShareItem(title, subtitle);
                            Activity_Share.shareItems.add(item);
                        }
                        // One span in vertical orientation, so the rows stack in a single column.
                        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, 1);
                        recyclerView.setLayoutManager(layoutManager);
                        ShareAdapter adapter = new ShareAdapter(Activity_Share.shareItems);
                        recyclerView.setAdapter(adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        switchCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Only a checked switch reacts. Tapping while it is unchecked does nothing,
                // because only reaching the share threshold turns it on.
                if (vipSwitch.isChecked()) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(view.getContext());
                    builder.setTitle("\u8b66\u544a");
                    builder.setMessage("\u786e\u5b9a\u5173\u95ed\u514d\u8d39VIP\u5417\uff1f\u5173\u95ed\u540e\u5c06\u65e0\u6cd5\u514d\u8d39\u4f53\u9a8cVIP\u529f\u80fd\uff01");
                    builder.setPositiveButton("\u5173\u95ed", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            vipSwitch.setChecked(false);
                            // Stores an encrypted 0 as the counter, so the user must reach the
                            // threshold again. The index overlay view is also disabled.
                            indexEditor.putString("share_number", StringCipher.encrypt(String.valueOf(0), "wodanimade", "asadfdedwderfvgd").trim());
                            indexEditor.apply();
                            indexEditor.commit();
                            View_Xfc_Index.disable(view.getContext());
                        }
                    });
                    builder.setNegativeButton("\u53d6\u6d88", null);
                    builder.create();
                    builder.show();
                }
            }
        });
        // This runs before the config callback, so it compares against the threshold saved by an
        // earlier visit, or 10 if none was saved. Example: a stored count of 10 with threshold 10
        // turns the switch on.
        if (Integer.parseInt(StringCipher.decrypt(indexPrefs.getString("share_number", "lcyCQrN/3Ehvu6Uc/X9hxw=="), "wodanimade", "asadfdedwderfvgd")) >= indexPrefs.getInt("share_inter_number", 10)) {
            vipSwitch.setChecked(true);
        }

        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessage(freeData);
            }
        });
        buyVipCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                context.startActivity(new Intent(context, Activity_Buyvip.class));
            }
        });
    }

    /**
     * Does nothing when offline. If the user name or password is still the default "v", the login
     * sheet shows at once; otherwise the stored credentials are posted, and any title other than
     * the expected literal shows the sheet.
     */
    private void checkLogin() {
        if (NetworkUtils.isInternetAvailable(Activity_Share.this)) {
            String userName = appPrefs.getString("user_name", "v");
            String password = appPrefs.getString("user_pass", "v");
            if (userName.equals("v") || password.equals("v")) {
                showLoginRequired(Activity_Share.this);
                return;
            }

            // no login check while a VPN is connected
            if (NetworkUtils.isVpnConnected(Activity_Share.this)) {
                return;
            }

            ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post("https://api.example/iso/zxzs/new/user/new_api.php?type=d_login").isMultipart(true)).params("user", userName, new boolean[0])).params("pass", password, new boolean[0])).cacheTime(200)).headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")).headers("X-Requested-With", "XMLHttpRequest")).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // A body that is not valid JSON is only logged, so the screen stays open.
                    String responseBody = (String) response.body();
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        if (!jsonObject.getString("title").equals("\u6210\u529f")) {
                            showLoginRequired(Activity_Share.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Shows an intro highlighting the switch card; the usage id lets the library show it only
     * once.
     */
    private void showIntroGuide(View guideTarget) {
        new MaterialIntroView.Builder(this).enableDotAnimation(false).enableIcon(false).setFocusGravity(FocusGravity.CENTER).setFocusType(Focus.NORMAL).setDelayMillis(100).enableFadeAnimation(true).performClick(true).setInfoText("开启后点击这里可以关闭体验vip\n提示：点击上方任意地方本提示即可消失").setTarget(guideTarget).setShape(ShapeType.RECTANGLE).setUsageId("user_free").show();
    }

    /**
     * Besides binding views, it sets the static preference handles and the Tencent instance that
     * later steps read. It must therefore run after setContentView and before loadShareConfig.
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.share_toolbar);
        switchCard = (CardView) findViewById(R.id.share_switch_card);
        buyVipCard = (CardView) findViewById(R.id.share_buyvip_view);
        vipSwitch = (MaterialSwitch) findViewById(R.id.share_switch);
        recyclerView = (RecyclerView) findViewById(R.id.share_recycler);
        aboutButton = (Button) findViewById(R.id.share_about_view);
        aboutText = (TextView) findViewById(R.id.share_about_txt);
        mainLayout = (CoordinatorLayout) findViewById(R.id.share_main);
        appBar = (AppBarLayout) findViewById(R.id.share_appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Zxjl_Mode.bindToolbarAlpha(this, appBar, toolbar);

        indexPrefs = getSharedPreferences("index_sharedpreferences", 0);
        indexEditor = indexPrefs.edit();
        shareApi = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
    }

    /**
     * Only mode 1 is handled. The stored count is decrypted, increased by one and written back
     * encrypted. Example: a stored 3 with threshold 10 gives 4 and a toast showing 6 left. A
     * stored 9 gives 10, no toast because 0 are left, and the switch turns on with a message.
     */
    private void onShareSuccess(int mode) {
        if (mode == 1) {
            int shareCount = Integer.parseInt(StringCipher.decrypt(indexPrefs.getString("share_number", "lcyCQrN/3Ehvu6Uc/X9hxw=="), "wodanimade", "asadfdedwderfvgd")) + 1;
            int requiredShares = indexPrefs.getInt("share_inter_number", 10);
            int remaining = requiredShares - shareCount;
            if (remaining != 0) {
                Toast.makeText(Activity_Share.this, "\u5206\u4eab\u6210\u529f\uff0c\u5269\u4f59" + String.valueOf(remaining) + "\u6b21", Toast.LENGTH_LONG).show();
            }
            if (shareCount >= requiredShares) {
                indexEditor.putString("share_number", StringCipher.encrypt(String.valueOf(shareCount), "wodanimade", "asadfdedwderfvgd").trim());
                indexEditor.apply();
                indexEditor.commit();
                vipSwitch.setChecked(true);
                Zxjl_Mode.showMessageDialog(mainLayout.getContext(), "\u514d\u8d39\u7248VIP\u5df2\u5f00\u542f");
            } else {
                indexEditor.putString("share_number", StringCipher.encrypt(String.valueOf(shareCount), "wodanimade", "asadfdedwderfvgd").trim());
                indexEditor.apply();
                indexEditor.commit();
            }
        }
    }

    /**
     * Builds the SDK's share bundle from the server data; req_type 1 and the cflag mode pick the
     * kind of share. A new listener replaces the previous one before the call.
     */
    private void shareToQq(int mode, String title, String summary, String link, String iconUrl, String appName) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", link);
        params.putString("imageUrl", iconUrl);
        params.putString("appName", appName);
        params.putInt("cflag", mode);
        this.shareListener = new DefaultShareListener(this);
        shareApi.shareToQQ(this, params, this.shareListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // result of the QQ share request
        if (requestCode == 10103) {
            // Passing the stored listener lets the SDK deliver the result to the
            // DefaultShareListener created in shareToQq.
            Tencent.onActivityResultData(requestCode, resultCode, intent, this.shareListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appPrefs must be set here before checkLogin reads it, and the layout must be set before
        // bindViews looks up its views.
        appPrefs = getSharedPreferences("preferences_index", 0);
        appEditor = appPrefs.edit();

        Zxjl_Mode.applyTheme(this);

        setContentView(R.layout.activity_share);
        bindViews();
        loadShareConfig();
        showIntroGuide(switchCard);
        checkLogin();
    }
}
