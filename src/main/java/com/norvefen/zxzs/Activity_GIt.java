/*
 * Fetches a JSON array of repository links from a fixed endpoint and shows each one as a tappable
 * card in a vertical list, where a tap opens the link through an ACTION_VIEW intent. onCreate
 * applies the theme, inflates the layout and wires the toolbar in initViews, then starts the
 * request in loadGitList. The adapter is attached only inside the success callback, so the list
 * stays empty until a response arrives. The activity's items list is handed to the adapter by
 * reference. onDestroy cancels requests tagged with this activity and clears the static layout
 * reference only while it still points at this instance.
 */
package com.norvefen.zxzs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.norvefen.zxzs.mods.Zxjl_Mode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

public class Activity_GIt extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;

    /**
     * Raw list of GitItem objects; the adapter gets this same list object and casts each element
     * back to GitItem when binding.
     */
    private List items=new ArrayList();

    /**
     * This field is static, so it holds the layout of the most recently created instance until
     * that instance is destroyed. initViews reassigns it each time.
     */
    public static androidx.coordinatorlayout.widget.CoordinatorLayout mainLayout;
    private AppBarLayout appBar;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_git);
        initViews();

        loadGitList();
    }

    private void loadGitList(){
         // Tagging the request with the activity lets onDestroy drop it with cancelTag(this).
         GetRequest data = OkGo.get("https://app.example/iso/zxzs/new/main.php?tion=github").tag(this).cacheKey("cacheKey").cacheMode(CacheMode.NO_CACHE).cacheTime(2000);
         // Only onSuccess is overridden, so on a network error no adapter is ever set and the list
         // stays blank.
         data.execute(new StringCallback() {
             @Override
             public void onSuccess(Response<String> response) {
                 String body = response.body();
                 // Each element needs string keys title, subtitle and uri; getString throws
                 // JSONException on a missing key, which leaves the loop, so with five elements
                 // where the third lacks uri, the first two stay in items and are shown.
                 try {
                     // 直接利用返回的 String 构建 JSONArray
                     JSONArray jsonArray = new JSONArray(body);
                     // 遍历 jsonArray
                     for (int i = 0; i < jsonArray.length(); i++) {
                         JSONObject itemJson = jsonArray.getJSONObject(i);
                         String title =itemJson.getString("title");
                         String subtitle=itemJson.getString("subtitle");
                         String uri= itemJson.getString("uri");
                         final GitItem item = new GitItem(title,subtitle,uri);

                         items.add(item);

                     }
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }

                 //初始化recyclerView的适配器。
                 LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
                 recyclerView.setLayoutManager(llm);
                 GitItemAdapter itemAdapter = new GitItemAdapter(items);
                 recyclerView.setAdapter(itemAdapter);

             }
         });


     }

     
    private void initViews(){

        // Assigns the static field, so the most recently created instance's layout is the one
        // other code sees.
        mainLayout=(androidx.coordinatorlayout.widget.CoordinatorLayout) findViewById(R.id.git_mian);
        toolbar= findViewById(R.id.git_toolbar);
        recyclerView= findViewById(R.id.git_rec);
        appBar = findViewById(R.id.git_appbar);

        // Must come before getSupportActionBar, because the next two lines use the action bar that
        // this call installs.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(view -> finish());

        Zxjl_Mode.bindToolbarAlpha(this, appBar, toolbar);
    }


     /**
      * Static nested adapter with no reference to the activity; it reads only the list passed to
      * its constructor.
      */
     public static class GitItemAdapter extends RecyclerView.Adapter {

           private List items;

            public GitItemAdapter(List items) {
                this.items =items;
            }

            public void bindItem(GitItemAdapter.GitItemHolder holder, int position) {
                final GitItem item = (GitItem) items.get(position);
                holder.titleView.setText(item.getTitle());
                holder.subtitleView.setText(item.getSubtitle());
                holder.uriView.setText(item.getUri());

                // Both animations restart on every bind, so a card that scrolls back into view
                // animates again; the alpha fade covers only the title, from 0.1 to full opacity
                // over 400 ms.
                Animation anim2 = AnimationUtils.loadAnimation(holder.cardView.getContext(), R.anim.anim_recycler_item_show);
                holder.cardView.startAnimation(anim2);

                //透明度渐变动画
                Animation animation = new AlphaAnimation(0.1f, 1.0f);        //透明度渐变
                animation.setDuration(400);                 //设置动画持续时间为ms
                holder.titleView.startAnimation(animation); //设置动画
                // The lambda captures the item of this bind; rebinding a recycled card replaces
                // the listener, so a tap always opens the uri of the card's current item.
                holder.cardView.setOnClickListener(view -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(item.getUri()));
                    view.getContext().startActivity(intent);
                });

            }

            @Override
            public GitItemAdapter.GitItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_git,parent,false);
                return new GitItemHolder(itemView);
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindItem((GitItemAdapter.GitItemHolder) holder, position);
            }

            /**
             * Caches the four views found once per inflated item_git layout, so binding does no
             * lookups.
             */
            static class GitItemHolder extends RecyclerView.ViewHolder {
                TextView titleView,subtitleView,uriView;
                CardView cardView;

                public GitItemHolder(View itemView) {
                    super(itemView);
                    titleView = itemView.findViewById(R.id.git_card_title);
                    subtitleView = itemView.findViewById(R.id.git_card_show);
                    uriView= itemView.findViewById(R.id.git_card_uri);
                    cardView = itemView.findViewById(R.id.git_card);
                }

            }
        }        // GitItem 数据实体类。


    /**
     * Immutable inner value holder for one parsed JSON element.
     */
    private class GitItem{
        private final String title;
        private final String subtitle;
        private final String uri;

        public GitItem(String title, String subtitle, String uri){
            this.title = title;
            this.subtitle = subtitle;
            this.uri = uri;
        }
        public String getUri() {
            return uri;
        }
        public String getSubtitle(){

            return subtitle;
        }
        public String getTitle(){

            return title;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so no pending success callback reaches recyclerView
        // after the activity is gone.
        OkGo.getInstance().cancelTag(this);
        // Identity comparison: if another instance has since reassigned the static field, its
        // reference is left in place and only this instance's own layout is cleared.
        if (mainLayout == findViewById(R.id.git_mian)) {
            mainLayout = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The home item finishes the activity, but super is still called and its result returned,
        // so the item is not reported as consumed here.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


}
