/*
 * Shows a server page in a WebView and can save a bundled QR image to the gallery. onCreate
 * applies the night-theme rule, sets up the toolbar and runs premiere() to check storage access.
 * It then loads the address from NetworkUtils.serverUrl and keeps followed links inside the same
 * WebView. premiere() either asks for storage access or sends the user to this app's settings
 * page, and declining either dialog closes the activity. The menu's save item writes the image
 * through mod.saveBitmap and then tries to launch another app by package name.
 */
package com.norvefen.zxzs;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.NetworkUtils;

public class ForvxActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean IsNightMode = prefs.getBoolean("at_mod", true);//读取配置判断是否开启夜间模式
        boolean IsNight = (mod.getTimeh() >= 18 || mod.getTimeh() < 6);//判断是否为夜晚时段
        if (IsNightMode && IsNight) {
            setTheme(R.style.TopTheme_Night);//更换夜间模式主题
        }
        setContentView(R.layout.activity_forvx);
        Toolbar toolbar = findViewById(R.id.fvx_toolbar);
        setSupportActionBar(toolbar);//将toolbar作为一个actionbar与本活动关联
        setSupportActionBar(toolbar);
        // premiere() only shows a dialog and returns, so the page below still loads while the
        // dialog is open. Closing happens later from the dialog buttons.
        premiere();//执行权限获取
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//添加一个默认的导航按钮？
        getSupportActionBar().setHomeButtonEnabled(true);//设置导航按钮为有效状态？
        //-------------------------------------------------------------------🍍WebView加载区
        WebView web = findViewById(R.id.web);
        web.loadUrl(NetworkUtils.serverUrl(this, "http://appserver.example/zxzs/fov"));
        web.getSettings();
        // Loading the URL here and returning true keeps link clicks inside this WebView instead of
        // passing them to another app.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
    private void premiere(){
        // Both permissions are requested together, but only the write permission is checked, so
        // its state alone picks the dialog.
        String[] PERMISSIONS = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE };
        //判断权限获取状态
        int havePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // shouldShowRequestPermissionRationale is false both before the first request and after
        // the user chose not to be asked again, so this branch covers those cases. It is true
        // after a plain denial, which leads to the settings dialog below. When write access is
        // already granted, neither branch runs.
        if(havePermission != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(ForvxActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //未获得存储权限，弹出提示窗口
            AlertDialog.Builder dialog = new AlertDialog.Builder(ForvxActivity.this);
            dialog.setTitle("提示");
            dialog.setMessage("软件在切换图标准星及保存微信二维码到手机相册等功能，需要开启存储空间权限才能使用，下面弹窗请点击允许！");
            dialog.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //请求存储权限
                    ActivityCompat.requestPermissions(ForvxActivity.this,PERMISSIONS, 1);//定义权限组，请求码
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();//关闭当前窗口
                }
            });
            dialog.create().show();
        } else if(havePermission != PackageManager.PERMISSION_GRANTED) {
            Log.d("TAG",String.valueOf(ActivityCompat.shouldShowRequestPermissionRationale(ForvxActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
            AlertDialog.Builder dialog = new AlertDialog.Builder(ForvxActivity.this);
            dialog.setCancelable(false);//点击弹窗以外的任意区域，弹窗不消失，只能点击确定/设置/取消才可以
            dialog.setTitle("提示");
            dialog.setMessage("需要开启存储空间权限才能使用此功能");
            dialog.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //按下确定键后触发的点击事件
                    Intent i = new Intent();
                    // The package: URI points the system at this app's details page. The activity
                    // finishes right away, so going back from settings does not return to this
                    // screen.
                    i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");// action:取的是常量，区分大小写
                    i.setData(Uri.fromParts("package", ForvxActivity.this.getPackageName(), null)); //package包名
                    startActivity(i);    //通过startActivity启动
                    finish();
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialog.create().show();//记着显示弹窗
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_vx, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if ( id == R.id.vx_ca ){
            // The image is saved and the toast shown before the launch attempt, so both happen
            // even if the launch fails.
            BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.qcr);//因不能直接转为bitmap,先转为BitmapDrawable
            Bitmap bm = drawable.getBitmap();
            mod.saveBitmap(ForvxActivity.this,bm);
            Toast.makeText(ForvxActivity.this, "公众号二维码已保存至手机相册，请打开扫一扫，扫描相册", Toast.LENGTH_LONG).show();
            try {
                // If the package is not installed, getLaunchIntentForPackage returns null and
                // putExtra throws. The empty catch swallows that, leaving only the toast.
                String appID = "com.tencent.mm";
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appID);
                launchIntent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
                startActivity(launchIntent);
            }
            catch (Exception ignored) {
            }
        }
        if (id == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
