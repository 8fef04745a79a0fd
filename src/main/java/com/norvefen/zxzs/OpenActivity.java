/*
 * Builds and shows a floating overlay the first time it runs, while PrefsFragment.xfcpd is 0. The
 * overlay is styled from values read through mod.getDataInfo, and then this screen closes while
 * the overlay stays attached to the WindowManager. Every window, view and flag it creates is kept
 * in static fields of PrefsFragment, so PrefsNetsetting can later restyle the same views. When a
 * vip_code.xml value is stored, it queries the card server asynchronously, and only a "vip" reply
 * can start the colour animation and a second overlay that shows network speed. That speed overlay
 * is refreshed by task, which reposts itself, and is dragged through touchListener, which saves
 * each new position.
 */
package com.norvefen.zxzs;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OpenActivity extends AppCompatActivity {

    //网速变量
    private View.OnTouchListener touchListener = new View.OnTouchListener(){
        // Down, move and up all recentre the speed window under the finger through updateViewPos,
        // so the overlay follows a drag and each step is saved. Returning true consumes the event,
        // so the rest of the gesture keeps arriving here.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int actionCode = event.getAction();
            switch (actionCode) {
                case MotionEvent.ACTION_DOWN:
                    updateViewPos(event.getRawX(),event.getRawY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    updateViewPos(event.getRawX(),event.getRawY());
                    break;
                case MotionEvent.ACTION_UP:
                    updateViewPos(event.getRawX(),event.getRawY());
                    break;
            }
            return true;
        }
    };
    /**
     * Samples the speed once, then reposts itself on PrefsFragment.taskHandler after
     * refresh_interval, so a single post starts an endless refresh loop. The netpd guard in
     * onCreate keeps that first post from happening twice. connManager and the speed views must be
     * set before the first run.
     */
    Runnable task = new Runnable(){
        @Override
        public void run() {
            PrefsFragment.mWifi = PrefsFragment.connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            PrefsFragment.mMobile = PrefsFragment.connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Wi-Fi takes priority over mobile data; with neither connected, both figures show as
            // 0.0 KB/s.
            if(PrefsFragment.mWifi.isConnected()){
                PrefsFragment.currentSpeed = PrefsFragment.mNetSpeed.getWifiNetSpeed();
            }else if(PrefsFragment.mMobile.isConnected()){
                PrefsFragment.currentSpeed = PrefsFragment.mNetSpeed.getMobileNetSpeed();
            }else{
                PrefsFragment.currentSpeed = new long[]{0,0};
            }
            // Index 0 is passed as the upload figure and index 1 as the download figure.
            updateViewSpeed(PrefsFragment.currentSpeed[0],PrefsFragment.currentSpeed[1]);
            PrefsFragment.taskHandler.postDelayed(this,PrefsFragment.refresh_interval);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open);
        // xfcpd is set to 1 at the end of this block, so a later launch skips the setup and the
        // overlay is not added a second time.
        if(PrefsFragment.xfcpd == 0){
            //初始化WindowManager来将悬浮窗呈现出来
            PrefsFragment.windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            PrefsFragment.layoutParams = new WindowManager.LayoutParams();
            PrefsFragment.xfcview = LayoutInflater.from(this).inflate(R.layout.xfc, null);
            // Android 8.0 and later accept TYPE_APPLICATION_OVERLAY for app overlays; older
            // versions use TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                PrefsFragment.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY; //android8.0以上
            }else{
                PrefsFragment.layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE; //android8.0以下
            }
            PrefsFragment.layoutParams.format = PixelFormat.RGBA_8888;
            PrefsFragment.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            PrefsFragment.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // With Gravity.CENTER set below, these x and y are offsets from the screen centre, so
            // 0 and 0 place the overlay in the middle.
            PrefsFragment.layoutParams.x = Integer.parseInt(mod.getDataInfo(OpenActivity.this, "zx_x.xml"));
            PrefsFragment.layoutParams.y = Integer.parseInt(mod.getDataInfo(OpenActivity.this, "zx_y.xml"));
            // "fqmp" and any unknown value make the overlay ignore touches, so they reach the apps
            // beneath it. "qmp" keeps it touchable but never focusable, so key input still goes to
            // other windows.
            if(mod.getDataInfo(OpenActivity.this, "xfc_mod.xml").equals("fqmp")){
                PrefsFragment.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }else if(mod.getDataInfo(OpenActivity.this, "xfc_mod.xml").equals("qmp")){
                PrefsFragment.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            }else{
                PrefsFragment.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
            PrefsFragment.layoutParams.gravity = Gravity.CENTER;
            //将悬浮窗控件添加到WindowManager
            PrefsFragment.windowManager.addView(PrefsFragment.xfcview, PrefsFragment.layoutParams);
            // The views are kept in static fields so they can still be restyled after this
            // activity finishes.
            PrefsFragment.xfc_txt = (TextView) PrefsFragment.xfcview.findViewById(R.id.xfc_txt);
            PrefsFragment.xfc_img = (ImageView) PrefsFragment.xfcview.findViewById(R.id.xfc_img);
            // Exactly one of the text and the image is visible: "txt" shows the text, and any
            // other value shows the image.
            if(mod.getDataInfo(OpenActivity.this, "zx_mod.xml").equals("txt")){
                PrefsFragment.xfc_txt.setVisibility(View.VISIBLE);
                PrefsFragment.xfc_img.setVisibility(View.GONE);
            }else{
                PrefsFragment.xfc_txt.setVisibility(View.GONE);
                PrefsFragment.xfc_img.setVisibility(View.VISIBLE);
            }
            PrefsFragment.xfc_txt.setText(mod.getDataInfos(OpenActivity.this, "txt_style.xml"));
            File outputImage = new File(getFilesDir()+File.separator+"imgzx.png");
            // decodeFile returns null when imgzx.png is absent or cannot be decoded, which leaves
            // the image view empty.
            Bitmap bitmap = BitmapFactory.decodeFile(outputImage.toString());
            PrefsFragment.xfc_img.setImageBitmap(bitmap);
            PrefsFragment.xfc_txt.setTextColor(Color.parseColor(mod.getDataInfo(OpenActivity.this, "zx_color.xml")));
            // SRC_ATOP paints the colour only over the image's opaque pixels, tinting the icon
            // while keeping its shape and transparency.
            PrefsFragment.xfc_img.setColorFilter(Color.parseColor(mod.getDataInfo(OpenActivity.this, "zx_color.xml")),PorterDuff.Mode.SRC_ATOP);
            // The request runs on OkHttp's background thread, so the styling below carries on
            // without waiting. onResponse switches to the UI thread because it touches views.
            if(mod.isDatainfo(OpenActivity.this,"vip_code.xml")) {
                // 创建okHttpClient对象
                OkHttpClient mOkHttpClient = new OkHttpClient();
                // 创建一个Request
                final Request request = new Request.Builder()
                        .url("http://www.card-server.example/iso/zxzs/new/card/card.php?card=" + mod.getDataInfo(OpenActivity.this, "vip_code.xml") + "&im=" + mod.getUniquePsuedoID())
                        .get()
                        .build();
                // new call
                Call call2 = mOkHttpClient.newCall(request);
                // 请求加入调度
                call2.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("TAG", e.getMessage());
                    }
                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If reading the body fails, datas stays null and no branch below
                                // runs.
                                String datas = null;
                                try {
                                    datas = response.body().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if ("vip".equals(datas)) {
                                    if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("rgb_open", false)){
                                        intColor(PrefsFragment.xfc_txt, PrefsFragment.xfc_img);
                                    }
                                    if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("prf_net_switch", false)) {
                                        // netpd ensures the speed overlay is created, added and
                                        // started only once; it becomes 1 right after task is
                                        // first posted. coodinatorSp and connManager are assigned
                                        // first because initFloatWindow and task read them.
                                        if (PrefsFragment.netpd == 0) {
                                            //获取SharedPreference以保存最终坐标
                                            PrefsFragment.coodinatorSp = getApplicationContext().getSharedPreferences("final coordinator", Context.MODE_PRIVATE);
                                            //获取网络状态管理对象
                                            PrefsFragment.connManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                                            initFloatWindow();
                                            PrefsFragment.wm.addView(PrefsFragment.view, PrefsFragment.wmParams);
                                            // With prf_net_mobile off, the listener is removed and
                                            // the speed window cannot be dragged.
                                            if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("prf_net_mobile", true)) {
                                                PrefsFragment.view.setOnTouchListener(touchListener);
                                            } else {
                                                PrefsFragment.view.setOnTouchListener(null);
                                            }
                                            // Mode "0" shows only the download line;
                                            // PrefsNetsetting hides or shows this same upload view
                                            // when the mode changes.
                                            if (mod.getDataInfo(getApplicationContext(), "net_txt_mode.xml").equals("0")) {
                                                PrefsFragment.upload.setVisibility(View.GONE);
                                            }
                                            PrefsFragment.taskHandler.post(task);
                                            PrefsFragment.netpd = 1;
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
            }
            PrefsFragment.xfc_txt.setAlpha(Float.parseFloat(mod.getDataInfo(OpenActivity.this, "zx_alpha.xml")));
            PrefsFragment.xfc_img.setAlpha(Float.parseFloat(mod.getDataInfo(OpenActivity.this, "zx_alpha.xml")));
            PrefsFragment.xfc_txt.setTextSize(Float.parseFloat(mod.getDataInfo(OpenActivity.this, "txt_size.xml")));
            ViewGroup.LayoutParams layoutParams = PrefsFragment.xfc_img.getLayoutParams();
            // The same stored value sets both height and width, so the image box is square, in
            // pixels.
            layoutParams.height = Integer.parseInt(mod.getDataInfo(OpenActivity.this, "img_size.xml"));
            layoutParams.width= Integer.parseInt(mod.getDataInfo(OpenActivity.this, "img_size.xml"));
            PrefsFragment.xfc_img.setLayoutParams(layoutParams);
            PrefsFragment.xfcpd = 1;
            // finish closes only this screen; the overlay belongs to the WindowManager and stays
            // visible.
            finish();
        }
    }
    /**
     * Cycles the text colour and the image tint through five stored colours, each defaulting to
     * yellow. ObjectAnimator calls setTextColor(int) and setColorFilter(int) by property name.
     * ArgbEvaluator blends each channel, so the colour fades smoothly instead of stepping through
     * raw integers. One pass over all five colours takes 10 seconds, and REVERSE with INFINITE
     * repeat makes it run 1 to 5 and back forever.
     */
    private void intColor(TextView textView, ImageView imageView) {// 文字颜色渐变动画
        int rgb1 = PreferenceManager.getDefaultSharedPreferences(OpenActivity.this).getInt("rgb_color1", Color.YELLOW);
        int rgb2 = PreferenceManager.getDefaultSharedPreferences(OpenActivity.this).getInt("rgb_color2", Color.YELLOW);
        int rgb3 = PreferenceManager.getDefaultSharedPreferences(OpenActivity.this).getInt("rgb_color3", Color.YELLOW);
        int rgb4 = PreferenceManager.getDefaultSharedPreferences(OpenActivity.this).getInt("rgb_color4", Color.YELLOW);
        int rgb5 = PreferenceManager.getDefaultSharedPreferences(OpenActivity.this).getInt("rgb_color5", Color.YELLOW);
        ValueAnimator colorAnim = ObjectAnimator.ofInt(textView, "textColor",
                rgb1, rgb2, rgb3, rgb4, rgb5);
        colorAnim.setDuration(10000);
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.setRepeatCount(ValueAnimator.INFINITE);
        colorAnim.setRepeatMode(ValueAnimator.REVERSE);
        colorAnim.start();
        ValueAnimator colorAnim2 = ObjectAnimator.ofInt(imageView, "ColorFilter",
                rgb1, rgb2, rgb3, rgb4, rgb5);
        colorAnim2.setDuration(10000);
        colorAnim2.setEvaluator(new ArgbEvaluator());
        colorAnim2.setRepeatCount(ValueAnimator.INFINITE);
        colorAnim2.setRepeatMode(ValueAnimator.REVERSE);
        colorAnim2.start();
    }
    /**
     * Prepares the speed overlay without adding it: window parameters, the inflated view, and the
     * download and upload text views, all stored in PrefsFragment. The caller adds the view after
     * this returns.
     */
    private void initFloatWindow(){
        PrefsFragment.wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        //初始化WindowManager的参数
        PrefsFragment.wmParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            PrefsFragment.wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY; //android8.0以上
        }else{
            PrefsFragment.wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; //android8.0以下
        }
        // The window is never focusable and lets touches outside it pass to the windows behind, so
        // the app below stays usable while the overlay can still be dragged.
        PrefsFragment.wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                |WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        //调整悬浮窗显示的停靠位置为左侧置顶
        PrefsFragment.wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The last position is saved as "x,y" text. With nothing saved, it defaults to x 0, y 120,
        // measured from the top-left corner set by the gravity above.
        String[] coordinates = PrefsFragment.coodinatorSp.getString("coord", "0,120").split(",");  //读取最后坐标
        int lastX = Integer.parseInt(coordinates[0]);
        int lastY= Integer.parseInt(coordinates[1]);
        // 设置悬浮窗口坐标与长宽数据
        PrefsFragment.wmParams.x = lastX; PrefsFragment.wmParams.y = lastY;
        PrefsFragment.wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT; PrefsFragment.wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 1 is the value of PixelFormat.RGBA_8888.
        PrefsFragment.wmParams.format = 1;
        PrefsFragment.view = LayoutInflater.from(this).inflate(R.layout.floating_windows, null);
        //获取网速文本控件并设置颜色与大小
        PrefsFragment.download = (TextView) PrefsFragment.view.findViewById(R.id.download);
        PrefsFragment.upload = (TextView) PrefsFragment.view.findViewById(R.id.upload);
        String zoom = mod.getDataInfo(OpenActivity.this,"net_txt_size.xml");
        String color = mod.getDataInfo(OpenActivity.this,"net_txt_color.xml");
        PrefsFragment.download.setTextColor(Color.parseColor(color));
        PrefsFragment.download.setTextSize(Float.parseFloat(zoom));
        PrefsFragment.upload.setTextColor(Color.parseColor(color));
        PrefsFragment.upload.setTextSize(Float.parseFloat(zoom));
    }
    /**
     * Centres the speed window on the touch point and saves that spot. Example: a touch at raw
     * (300, 500) on a view measured 100 by 40 gives x 250 and y 480, stored as "250,480" for
     * initFloatWindow to read next time. commit writes synchronously, so every move event waits
     * for the write.
     */
    private void updateViewPos(float RawX,float RawY){
        PrefsFragment.finalX = (int) RawX;
        PrefsFragment.finalY = (int) RawY;
        int tranx = PrefsFragment.finalX - PrefsFragment.view.getMeasuredWidth() / 2;
        int trany = PrefsFragment.finalY - PrefsFragment.view.getMeasuredHeight() / 2;
        PrefsFragment.wmParams.x = tranx;
        PrefsFragment.wmParams.y = trany;
        SharedPreferences.Editor editor = PrefsFragment.coodinatorSp.edit();
        editor.putString("coord", tranx + "," + trany);
        editor.commit();
        PrefsFragment.wm.updateViewLayout(PrefsFragment.view, PrefsFragment.wmParams);  //刷新显示
    }
    /**
     * Values over 1000 are divided by 1024 and shown in MB/s; smaller values are shown as they are
     * in KB/s, with one decimal. For example, 2048 shows "↑2.0 MB/s" and 512 shows "↑512.0 KB/s".
     */
    private void updateViewSpeed(float upSpd,float downSpd){
        if(upSpd > 1000){
            PrefsFragment.upload.setText("↑" + String.format("%.1f", upSpd/1024) + " MB/s");
        }else{
            PrefsFragment.upload.setText("↑" + String.format("%.1f", upSpd) + " KB/s");
        }
        if(downSpd > 1000){
            PrefsFragment.download.setText("↓" + String.format("%.1f", downSpd/1024) + " MB/s");
        }else{
            PrefsFragment.download.setText("↓" + String.format("%.1f", downSpd) + " KB/s");
        }
    }
}
