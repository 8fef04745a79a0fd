package com.norvefen.zxzs;

import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class GxzxActivity extends AppCompatActivity {

    private List<Fruit> fruitList = new ArrayList<>();
    private RecyclerView gxzxrec;
    public static CoordinatorLayout snbLayout;

    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String txt;
            String name;
            String time;
            String[] strs = mod.Sl(mod.removeCharAt((String) msg.obj,0), "ウ");

            for (String str : strs) {
                txt = str.substring(0, str.length() - str.length() + 1);
                name = str.substring(str.lastIndexOf("ア") + 1, str.lastIndexOf("イ"));
                time = str.substring(str.lastIndexOf("イ") + 1, str.length() - 1);

                Fruit fruit = new Fruit(txt, name, time);
                fruitList.add(fruit);
            }
            gxzxrec = (RecyclerView) findViewById(R.id.gxzx_rec);
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, OrientationHelper.VERTICAL);
            gxzxrec.setLayoutManager(layoutManager);
            FruitAdapter adapter = new FruitAdapter(fruitList);
            gxzxrec.setAdapter(adapter);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(GxzxActivity.this);
        Boolean AutoMode = sharedPreferences.getBoolean("at_mod", true);
        if (AutoMode && (mod.getTimeh() >= 18 || mod.getTimeh() < 6)) {
            setTheme(R.style.TopTheme_Night);

        }

        setContentView(R.layout.activity_gxzx);
        snbLayout = (CoordinatorLayout) findViewById(R.id.gxzx_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.gxzx_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);// 给左上角图标的左边加上一个返回的图标
        getSupportActionBar().setHomeButtonEnabled(true);// 使左上角图标是可点击的
        intdata();
    }

    private void intdata() {
        new Thread() {
            public void run() {
                try {
                    URL url = new URL("http://www.app.example/zxzs/fr.php?fr=sharedzx.txt");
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
        private final String txt;
        private final String name;
        private final String time;

        public Fruit(String txt, String name, String time) {
            this.txt = txt;
            this.name = name;
            this.time = time;
        }

        public String getTxt() {
            return txt;
        }

        public String getName() {
            return name;
        }

        public String getTime() {
            return time;
        }
    }

    public static class FruitAdapter extends RecyclerView.Adapter<FruitAdapter.ViewHolder> {
        private List<Fruit> mFruitList;
        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView zx_txt;
            TextView zx_name;
            TextView zx_time;
            CardView zx_cd;
            public ViewHolder(View view) {
                super(view);
                zx_txt = (TextView) view.findViewById(R.id.gxzx_txt);
                zx_name= (TextView) view.findViewById(R.id.gxzx_name);
                zx_time = (TextView) view.findViewById(R.id.gxzx_time);
                zx_cd=(CardView) view.findViewById(R.id.gx_item_cd);
            }
        }
        public FruitAdapter(List<Fruit> fruitList) {
            mFruitList = fruitList;
        }
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_gxzx, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Fruit fruit = mFruitList.get(position);
            holder.zx_txt.setText(fruit.getTxt());
            holder.zx_name.setText(fruit.getName());
            holder.zx_time.setText(fruit.getTime());

            Animation animation = AnimationUtils.loadAnimation(holder.zx_cd.getContext(), R.anim.anim_recycler_item_show);
            holder.zx_cd.startAnimation(animation);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
            alphaAnimation.setDuration(400);
            holder.zx_txt.startAnimation(alphaAnimation);

            holder.zx_cd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View views) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(views.getContext());
                    builder.setTitle("自定义准星");
                    final View view = LayoutInflater.from(views.getContext()).inflate(R.layout.utw_mdedit, null);
                    builder.setView(view);
                    final TextInputLayout u_mdedit = (TextInputLayout) view.findViewById(R.id.u_mdedit);
                    u_mdedit.setHint("准星符号");

                    u_mdedit.getEditText().setText(holder.zx_txt.getText());

                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            if (u_mdedit.getEditText().getText().toString().equals("")) {
                                Snackbar.make(views.getRootView(), "输入不能为空", Snackbar.LENGTH_SHORT).show();

                            } else {
                                if (PrefsFragment.xfcpd==1){
                                    PrefsFragment.xfc_txt.setText(String.valueOf(u_mdedit.getEditText().getText()));
                                }

                                mod.setDataInfo(views.getContext(), "txt_style.xml", String.valueOf(u_mdedit.getEditText().getText()));

                                Snackbar.make(snbLayout, "文本准星符号已设置", Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    });
                    builder.show();
                }
            });
        }
        @Override
        public int getItemCount() {
            return mFruitList.size();
        }
    }
}
