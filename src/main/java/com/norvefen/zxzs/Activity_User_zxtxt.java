/*
 * Lists the signed-in user's submitted text crosshair records fetched from a server, and lets a
 * tapped record be applied as the floating text crosshair. onCreate stores the "preferences_index"
 * prefs and their editor in static fields and binds the views. loadStars then posts the saved
 * credentials, parses the JSON reply into StarRecord objects in the static items list, and hands
 * that list to a StarAdapter on a staggered grid. Tapping a card opens a preview sheet whose
 * button updates the floating window when it is shown and saves the symbol under "txt_style".
 * Views, prefs and items are static, so the adapter's click code reaches them through the activity
 * class.
 */
package com.norvefen.zxzs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.view.View_Xfc_Index;

import app.util.BottomSheetMessage;
import app.util.DeviceUtils;
import app.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_User_zxtxt extends AppCompatActivity {

    public static AppBarLayout appBar;
    public static Toolbar toolbar;
    public static RecyclerView recyclerView;
    public static TextView tipView;
    /**
     * Static and assigned only in onCreate, so getPrefs and getEditor return null until an
     * instance of this activity has been created.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
    private static SharedPreferences.Editor getEditor()
    {
        return prefsEditor;
    }

    private static SharedPreferences getPrefs()
    {
        return prefs;
    }
    //记录列表
    public static List items = new ArrayList();
    /**
     * Holds one server record, with every field kept as the string read from its JSON object; it
     * is an inner class, so records are created inside the activity's response callback.
     */
    private class StarRecord {
        private final String starId;
        private final String starName;
        private final String userName;
        private final String time;
        private final String likes;
        public StarRecord(String starId, String starName, String userName,String time,String likes)
        {
            this.starId = starId;
            this.starName = starName;
            this.userName = userName;
            this.time = time;
            this.likes = likes;
        }
        public String getUserName()
        {
            return this.userName;
        }
        public String getLikes()
        {
            return this.likes;
        }
        public String getTime()
        {
            return this.time;
        }
        public String getStarName()
        {
            return this.starName;
        }
    }
    /**
     * Displays the list it is given without copying it; loadStars passes the shared static items,
     * so clearing items also empties what this adapter reports.
     */
    public static class StarAdapter extends RecyclerView.Adapter {

        private List items;

        public StarAdapter(List items) {
            this.items = items;
        }
        //加载item
        static class StarViewHolder extends RecyclerView.ViewHolder  {
            TextView contentText;
            TextView nameText;
            TextView timeText;
            ImageView likeIcon;
            TextView likeCount;
            TextView likeLabel;
            ImageView favIcon;
            CardView card;

            /**
             * Caches the item_gxzx child views by id once per holder, so binding only sets values.
             */
            public StarViewHolder(View itemView) {
                super(itemView);
                contentText = itemView.findViewById(R.id.gxzx_txt);
                nameText = itemView.findViewById(R.id.gxzx_name);
                timeText = itemView.findViewById(R.id.gxzx_time);
                card = itemView.findViewById(R.id.gx_item_cd);

                likeIcon = itemView.findViewById(R.id.gx_item_zan_image);
                likeCount = itemView.findViewById(R.id.gx_item_zan_txt);
                likeLabel = itemView.findViewById(R.id.gx_item_zan_txt_tion);
                favIcon = itemView.findViewById(R.id.gx_item_shouchang_image);


            }
        }

        /**
         * Inflates with attachToRoot false because RecyclerView attaches the item view itself.
         */
        @Override
        public StarViewHolder onCreateViewHolder(ViewGroup group, int i) {
            View itemView = LayoutInflater
                    .from(group.getContext())
                    .inflate(R.layout.item_gxzx, group, false);
            return new StarViewHolder(itemView);
        }

        /**
         * Every element of items must be a StarRecord or the cast throws. The animation is
         * restarted on every bind, so a recycled view plays it again each time it is rebound, and
         * the listeners are replaced to capture the current record.
         */
        public void bindItem(StarViewHolder holder, int position) {
            //初始化布局
            StarRecord record = (StarRecord) items.get(position);
            holder.contentText.setText(record.getStarName());
            holder.nameText.setText(record.getUserName());
            holder.timeText.setText(record.getTime());
            holder.likeCount.setText(record.getLikes());
            Animation animation = AnimationUtils.loadAnimation(holder.card.getContext(), R.anim.anim_recycler_item_show);
            AlphaAnimation alpha = new AlphaAnimation(0.1f, 1.0f);
            alpha.setDuration(400);
            // The set shares one interpolator and runs the XML item animation together with a 400
            // ms fade from 0.1 to full opacity.
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(animation);
            animationSet.addAnimation(alpha);
            holder.card.startAnimation(animationSet);
            holder.card.setOnClickListener(v -> {
                // The name is read once here so both the preview and the apply button use the
                // record bound at the time of the click.
                CharSequence p0 = record.getStarName();
                BottomSheetMessage bottomSheetDialog = new BottomSheetMessage("准星预览", R.drawable.ic_diy_zx, null, "设置准星", "SHOW_TEXT");
                // The click's view context must be a FragmentActivity, since the sheet is shown
                // through its fragment manager.
                bottomSheetDialog.show(((FragmentActivity) ((View) v).getContext()).getSupportFragmentManager(), bottomSheetDialog.getTag());
                (new Handler(Looper.getMainLooper())).post(() -> {
                    // The sheet's negative button applies the symbol: it shows the text crosshair,
                    // updates the floating view only when FloatWindowService.indexShown is 1, and
                    // always saves the choice.
                    bottomSheetDialog.getNegativeButton().setOnClickListener(v1 -> {
                        View_Xfc_Index.showTextCrosshair(v1.getContext());
                        if (FloatWindowService.indexShown == 1) {
                            View_Xfc_Index.zxTextView.setText(p0);
                            // Size comes from "zx_txt_size" with default 15. With a stored 20 the
                            // calls set 21, then 19, then 20, so the stored value is the one that
                            // remains.
                            View_Xfc_Index.zxTextView.setTextSize(Activity_User_zxtxt.getPrefs().getInt("zx_txt_size", 15) + 1);
                            View_Xfc_Index.zxTextView.setTextSize(Activity_User_zxtxt.getPrefs().getInt("zx_txt_size", 15) - 1);
                            View_Xfc_Index.zxTextView.setTextSize(Activity_User_zxtxt.getPrefs().getInt("zx_txt_size", 15));
                            View_Xfc_Index.zxTextView.setVisibility(View.VISIBLE);
                            View_Xfc_Index.zxImageView.setVisibility(View.GONE);
                            // Position comes from "zx_txt_x" and "zx_txt_y" (default 0) and takes
                            // effect only through the updateViewLayout call that follows.
                            FloatWindowService.indexParams.x = Activity_User_zxtxt.getPrefs().getInt("zx_txt_x", 0);
                            FloatWindowService.indexParams.y = Activity_User_zxtxt.getPrefs().getInt("zx_txt_y", 0);
                            FloatWindowService.indexWm.updateViewLayout(FloatWindowService.indexView, FloatWindowService.indexParams);
                        }
                        // The symbol is saved as a string even when the floating view is not
                        // shown, so the choice persists either way.
                        Activity_User_zxtxt.getEditor().putString("txt_style", String.valueOf(p0));
                        Activity_User_zxtxt.getEditor().apply();
                        Activity_User_zxtxt.getEditor().commit();
                        Toast.makeText(v1.getContext(), "文本准星符号已设置", Toast.LENGTH_LONG).show();
                        bottomSheetDialog.dismiss();
                    });
                    // The preview text is filled on the same posted turn as the button listener,
                    // after show() was called.
                    TextView textView = bottomSheetDialog.getTextView();
                    textView.setText(p0);
                    textView.setGravity(17);
                    textView.setTextSize(30.0f);
                });
            });
            // Tapping the like icon only reports the record's like count in a message dialog.
            holder.likeIcon.setOnClickListener(v -> {
                Zxjl_Mode.showMessageDialog(v.getContext(), "您提交的准星已获得" + record.getLikes() + "次点赞，感谢您的支持！");
            });
            // The favourite icon is hidden for every item.
            holder.favIcon.setVisibility(View.GONE);


        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates StarViewHolder instances.
            bindItem((StarViewHolder) holder,position);
        }

    }

    /**
     * Clears items first, so an early return (VPN connected or no saved credentials) leaves the
     * list empty without touching the adapter or tipView.
     */
    private void loadStars(){
        items.clear();
        if (NetworkUtils.isVpnConnected(Activity_User_zxtxt.this.getApplicationContext()))
        {
            return;
        }

        // "v" is the default meaning no stored value; if either credential is missing, no request
        // is made.
        String phone_number = prefs.getString("user_name", "v");
        String user_pass = prefs.getString("user_pass", "v");
        if (phone_number.equals("v") || user_pass.equals("v"))
        {
            return;
        }
        if (!NetworkUtils.isVpnConnected(Activity_User_zxtxt.this))
        {
            // Posts the saved user and pass as form parameters; only onSuccess is handled, so a
            // failed request leaves the screen unchanged.
            OkGo.post("https://server.example/iso/zxzs/new/user/new_api.php?type=get_inter_zxdata").isMultipart(true).params("user",phone_number).params("pass", user_pass).cacheTime(200L).headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8").headers("X-Requested-With", "XMLHttpRequest").execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> rp) {
                        // The reply can arrive after the activity is destroyed, when the static
                        // views have been nulled in onDestroy.
                        if (Activity_User_zxtxt.this.isDestroyed())
                        {
                            return;
                        }

                        String body = rp.body();
                        // An empty body or "[]" shows the tip view and sets no adapter.
                        if (body.equals("[]") || body.equals(""))
                        {
                            tipView.setVisibility(View.VISIBLE);
                            return;
                        }
                        tipView.setVisibility(View.GONE);
                        Context context = Activity_User_zxtxt.this.getApplicationContext();
                        int col = 2;
                        try {
                            JSONObject JsonObject = new JSONObject(body);
                            // Keys are expected to be "1" to "n". Counting down from length() puts
                            // the highest key first; with three entries it reads "3", "2", "1". A
                            // missing key throws, and records added before it are kept.
                            for (int i = JsonObject.length(); i > 0; --i) {
                                String gz = JsonObject.getString(String.valueOf(i));
                                // Each value is itself a JSON string and is parsed a second time
                                // to read its fields.
                                JSONObject JsonObject_gz = new JSONObject(gz);
                                String starId = JsonObject_gz.getString("ID");
                                String starName = JsonObject_gz.getString("准星");
                                String userName = JsonObject_gz.getString("用户");
                                String time = JsonObject_gz.getString("时间");
                                String likes = JsonObject_gz.getString("赞");
                                StarRecord star = new StarRecord(starId,starName,userName,time,likes);
                                items.add(star);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Tablets get 4 columns instead of the default 2.
                        if (DeviceUtils.isTablet(context))
                        {
                            col = 4;
                        }
                        // A new layout manager and adapter are attached on each successful load,
                        // both built over the same static items list.
                        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(col, StaggeredGridLayoutManager.VERTICAL);
                        recyclerView.setLayoutManager(manager);
                        StarAdapter adapter = new StarAdapter(items);
                        recyclerView.setAdapter(adapter);


                }
            });
        }
    }
    /**
     * Makes the toolbar the action bar with an up arrow whose click finishes the activity.
     */
    private void initViews(){
        appBar = findViewById(R.id.user_zxtxt_appbar);
        toolbar = findViewById(R.id.user_zxtxt_toolbar);
        recyclerView = findViewById(R.id.user_zxtxt_rec);
        tipView = findViewById(R.id.user_zxtxt_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_user_zxtxt);
        prefs = getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        initViews();
        // initViews must run first because the response callback writes to recyclerView and
        // tipView.
        loadStars();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The statics are cleared only if they still refer to this instance's list view, so a
        // newer instance that already replaced them keeps its views and records.
        if (recyclerView != null && recyclerView == findViewById(R.id.user_zxtxt_rec))
        {
            appBar = null;
            toolbar = null;
            recyclerView = null;
            tipView = null;
            items.clear();
        }
    }

}
