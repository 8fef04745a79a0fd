package com.norvefen.zxzs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class GItActivity extends AppCompatActivity {

    private View view;
    private List<Fruit> fruitList = new ArrayList<>();
    private RecyclerView git_rec;
    public static CoordinatorLayout snk_lay;

    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String show;
            String title;
            String link;
            String[] strs = mod.Sl((String) msg.obj, "￥");
            for (String str : strs) {
                title = str.substring(str.indexOf("<title>") + 7, str.lastIndexOf("</title>"));
                show = str.substring(str.indexOf("<show>") + 6, str.lastIndexOf("</show>"));
                link = str.substring(str.indexOf("<link>") + 6, str.lastIndexOf("</link>"));

                Fruit fruit = new Fruit(title, show, link);
                fruitList.add(fruit);
            }
            RecyclerView git_rec = (RecyclerView) findViewById(R.id.git_rec);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            git_rec.setLayoutManager(layoutManager);
            FruitAdapter adapter = new FruitAdapter(fruitList);
            git_rec.setAdapter(adapter);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(GItActivity.this);
        Boolean AutoMode = sharedPreferences.getBoolean("at_mod", true);
        if (AutoMode && (mod.getTimeh() >= 18 || mod.getTimeh() < 6)) {
            setTheme(R.style.TopTheme_Night);

        }
        setContentView(R.layout.activity_git);

        snk_lay = (CoordinatorLayout) findViewById(R.id.git_mian);
        Toolbar toolbar = (Toolbar) findViewById(R.id.git_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);// 给左上角图标的左边加上一个返回的图标
        getSupportActionBar().setHomeButtonEnabled(true);// 使左上角图标是可点击的
        intdata();
    }
    private void intdata() {
        new Thread() {
            public void run() {
                try {
                    URL url = new URL("http://www.app.example/iso/zxzs/new/git.html");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    int code = conn.getResponseCode();
                    mod.syso(String.valueOf(conn));

                    if (code == 200) {
                        InputStream is = conn.getInputStream();
                        String result = mod.readStream(is);
                        Message msg = new Message();
                        msg.obj = result;
                        // 通过handler将msg发送到UI线程
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class Fruit {
        private final String title;
        private final String show;
        private final String link;

        public Fruit(String title, String show,String link) {
            this.title = title;
            this.show = show;
            this.link=link;
        }
        public String getTitle() {
            return title;
        }
        public String getShow() {
            return show;
        }
        public String getLink() {
            return link;
        }
    }

    public static class FruitAdapter extends RecyclerView.Adapter<FruitAdapter.ViewHolder> {
        private List<Fruit> mFruitList;
        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            TextView subtitle;
            CardView gitcd;
            public ViewHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.git_card_title);
                subtitle= (TextView) view.findViewById(R.id.git_card_show);
                gitcd= (CardView) view.findViewById(R.id.git_card);
            }
        }
        public FruitAdapter(List<Fruit> fruitList) {
            mFruitList = fruitList;
        }
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_git, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Fruit fruit = mFruitList.get(position);
            holder.title.setText(fruit.getTitle());
            holder.subtitle.setText(fruit.getShow());

            Animation animation = AnimationUtils.loadAnimation(holder.gitcd.getContext(), R.anim.anim_recycler_item_show);
            holder.gitcd.startAnimation(animation);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
            alphaAnimation.setDuration(400);
            holder.title.startAnimation(alphaAnimation);
            holder.gitcd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(fruit.getLink()));
                    view.getContext().startActivity(intent);
                }
            });
        }
        @Override
        public int getItemCount() {
            return mFruitList.size();
        }
    }
}
