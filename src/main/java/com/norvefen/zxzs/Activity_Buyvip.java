/*
 * Shows a VIP purchase screen: a WebView with an info page, four purchase cards and one card that
 * opens Activity_Jihuo. Each purchase card sends the same GET to a switch endpoint and parses four
 * JSON fields. If "swtich" is "true", it opens a purchase page whose type parameter differs per
 * card and may show a server-supplied toast; otherwise it opens the link from the response. Views
 * are kept in static fields filled by initViews, which onCreate calls before initListeners.
 * onResume matches the WebView's forced dark mode to the app's night mode.
 */
package com.norvefen.zxzs;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.norvefen.zxzs.mods.Zxjl_Mode;

import app.util.NetworkUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Buyvip extends AppCompatActivity {

    /**
     * Static view references, overwritten by each new instance in initViews; initListeners
     * dereferences them, so initViews must run first.
     */
    public static CoordinatorLayout mainLayout;
    public static Toolbar toolbar;
    public static CardView buyAllCard, buyMoonCard, buyWeekCard, buyMhCard, buyJhCard;
    public static WebView webView;

    private void initListeners() {
        // The page URL goes through NetworkUtils.serverUrl with this activity as context before
        // loading.
        webView.loadUrl(NetworkUtils.serverUrl(this, "https://app.example/iso/zxzs/new/vipabout/"));
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every link the page follows inside
                // this WebView rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        buyAllCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                // NO_CACHE means the cacheKey and cacheTime settings do not serve a stored reply,
                // so every tap sends a fresh request. The tag is the anonymous click listener, not
                // the activity.
                OkGo.get("https://app.example/iso/zxzs/new/user/vip/vip_switch.php")
                        .tag(this)
                        .cacheKey("cacheKey")
                        .cacheMode(CacheMode.NO_CACHE)
                        .cacheTime(2000)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response response) {

                                // Only a successful response reaches this callback; a null body
                                // does nothing.
                                String httpooo = (String) response.body();

                                if (httpooo != null) {

                                    try {
                                        JSONObject jsonObject = new JSONObject(httpooo);

                                        // getString throws JSONException if any of the four keys
                                        // is missing. The catch below then only logs it, so
                                        // nothing opens and no toast shows.
                                        String swtich = jsonObject.getString("swtich");
                                        String wxlink = jsonObject.getString("link");
                                        String toastsw = jsonObject.getString("toastsw");
                                        String toast = jsonObject.getString("toast");

                                        // Only the exact text "true" chooses the purchase page;
                                        // any other value opens the "link" field.
                                        if (swtich.equals("true")) {
                                            // This card sends type=1; the other purchase cards
                                            // send 3, 2 and 4.
                                            String linkStr = "https://app.example/iso/zxzs/new/user/vip/index.php?type=1";
                                            NetworkUtils.openUrl(context,linkStr);

                                            // The toast from the response is shown only when
                                            // toastsw is exactly "true", and only after the page
                                            // has been opened.
                                            if (toastsw.equals("true")) {
                                                Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
                                            }

                                        } else {

                                            NetworkUtils.openUrl(context,wxlink);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                }

                            }
                        });
            }
        });

        buyMoonCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                OkGo.get("https://app.example/iso/zxzs/new/user/vip/vip_switch.php")
                        .tag(this)
                        .cacheKey("cacheKey")
                        .cacheMode(CacheMode.NO_CACHE)
                        .cacheTime(2000)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response response) {

                                String httpooo = (String) response.body();

                                if (httpooo != null) {

                                    try {
                                        JSONObject jsonObject = new JSONObject(httpooo);

                                        String swtich = jsonObject.getString("swtich");
                                        String wxlink = jsonObject.getString("link");
                                        String toastsw = jsonObject.getString("toastsw");
                                        String toast = jsonObject.getString("toast");

                                        if (swtich.equals("true")) {
                                            // Same flow as the first card, with type=3 in the
                                            // purchase URL.
                                            String linkStr = "https://app.example/iso/zxzs/new/user/vip/index.php?type=3";
                                            NetworkUtils.openUrl(context,linkStr);

                                            if (toastsw.equals("true")) {
                                                Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
                                            }

                                        } else {

                                            // Falls back to the server-provided link, as every
                                            // purchase card does.
                                            NetworkUtils.openUrl(context,wxlink);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                }

                            }
                        });
            }
        });

        buyWeekCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                OkGo.get("https://app.example/iso/zxzs/new/user/vip/vip_switch.php")
                        .tag(this)
                        .cacheKey("cacheKey")
                        .cacheMode(CacheMode.NO_CACHE)
                        .cacheTime(2000)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response response) {

                                String httpooo = (String) response.body();

                                if (httpooo != null) {

                                    try {
                                        JSONObject jsonObject = new JSONObject(httpooo);

                                        String swtich = jsonObject.getString("swtich");
                                        String wxlink = jsonObject.getString("link");
                                        String toastsw = jsonObject.getString("toastsw");
                                        String toast = jsonObject.getString("toast");

                                        if (swtich.equals("true")) {
                                            // Same flow, with type=2.
                                            String linkStr = "https://app.example/iso/zxzs/new/user/vip/index.php?type=2";
                                            NetworkUtils.openUrl(context,linkStr);

                                            if (toastsw.equals("true")) {
                                                Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
                                            }

                                        } else {

                                            NetworkUtils.openUrl(context,wxlink);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                }

                            }
                        });
            }
        });

        buyMhCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                OkGo.get("https://app.example/iso/zxzs/new/user/vip/vip_switch.php")
                        .tag(this)
                        .cacheKey("cacheKey")
                        .cacheMode(CacheMode.NO_CACHE)
                        .cacheTime(2000)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response response) {

                                String httpooo = (String) response.body();

                                if (httpooo != null) {

                                    try {
                                        JSONObject jsonObject = new JSONObject(httpooo);

                                        String swtich = jsonObject.getString("swtich");
                                        String wxlink = jsonObject.getString("link");
                                        String toastsw = jsonObject.getString("toastsw");
                                        String toast = jsonObject.getString("toast");

                                        if (swtich.equals("true")) {
                                            // Same flow, with type=4.
                                            String linkStr = "https://app.example/iso/zxzs/new/user/vip/index.php?type=4";
                                            NetworkUtils.openUrl(context,linkStr);

                                            if (toastsw.equals("true")) {
                                                Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
                                            }

                                        } else {

                                            NetworkUtils.openUrl(context,wxlink);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                }

                            }
                        });
            }
        });
        // Opens Activity_Jihuo straight away, without the switch request.
        buyJhCard.setOnClickListener(view -> {
            Context context = view.getContext();
            Intent jhIntent = new Intent(context, Activity_Jihuo.class);
            context.startActivity(jhIntent);

        });
    }

    /**
     * Fills the static view fields and makes the toolbar's back arrow finish the activity.
     */
    private void initViews() {
        mainLayout = findViewById(R.id.buyvip_mian);
        toolbar = findViewById(R.id.buyvip_toolbar);
        buyAllCard = findViewById(R.id.buyvip_buy_all_view);
        buyMoonCard = findViewById(R.id.buyvip_buy_moon_view);
        buyWeekCard = findViewById(R.id.buyvip_buy_week_view);
        buyMhCard = findViewById(R.id.buyvip_buy_mh_view);
        buyJhCard = findViewById(R.id.buyvip_buy_jh_view);
        webView = findViewById(R.id.buyvip_abtou_webview);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_buyvip);

        initViews();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setForceDark exists only from API 29, so older devices keep the WebView's default.
        // Checking on every resume picks up a night-mode change made while this screen was in the
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Zxjl_Mode.isNightMode(this)) {
                webView.getSettings().setForceDark(android.webkit.WebSettings.FORCE_DARK_ON);
            } else {
                webView.getSettings().setForceDark(android.webkit.WebSettings.FORCE_DARK_OFF);
            }
        }
    }
}
