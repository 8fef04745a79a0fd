/*
 * Binds an activation code to this device. It shows the identifier from mod.getUniquePsuedoID()
 * and sends the typed code with that identifier in an async OkHttp GET. The plain-text reply
 * becomes either a toast or a field error. Accepted codes are saved through mod.setDataInfo under
 * "vip_code.xml", and onCreate reads that entry back to prefill the input on a later visit. The
 * options menu opens a purchase page, clears the saved code, shows an about dialog or closes the
 * screen.
 */
package com.norvefen.zxzs;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ActivationActivity extends AppCompatActivity {
    /**
     * Set once in onCreate, before the enter button's listener is registered, so the request built
     * on click can read it.
     */
    private String PsuedoID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean IsNightMode = prefs.getBoolean("at_mod", true);//读取配置判断是否开启夜间模式
        boolean IsNight = (mod.getTimeh() >= 18 || mod.getTimeh() < 6);//判断是否为夜晚时段
        // Both conditions must hold, and "at_mod" reads true when never saved, so at hour 23 the
        // night theme applies and at hour 6 it does not. setTheme must run before setContentView,
        // because the layout is inflated with whatever theme is current then.
        if (IsNightMode && IsNight) {
            setTheme(R.style.TopTheme_Night);//更换夜间模式主题
        }
        setContentView(R.layout.activity_activation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.activation_toolbar);//查找toolbar控件
        setSupportActionBar(toolbar);//将toolbar作为一个actionbar与本活动关联
        // These calls configure the toolbar registered by setSupportActionBar just above. The up
        // button they enable is handled in onOptionsItemSelected by finishing the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//添加一个默认的导航按钮？
        getSupportActionBar().setHomeButtonEnabled(true);//设置导航按钮为有效状态？
        final TextInputLayout activation_edit = findViewById(R.id.activation_editer);//激活码输入框
        final TextView activation_subtitle = findViewById(R.id.activation_subtitle);//设备识别码
        // A long press copies whatever the subtitle shows to the clipboard: the identifier, or the
        // layout's own text when none was found. Returning true consumes the press.
        activation_subtitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                CharSequence charSequence = activation_subtitle.getText();
                ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(charSequence);
                Toast.makeText(getApplicationContext(), "已复制到粘贴板", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        PsuedoID = mod.getUniquePsuedoID();
        if (PsuedoID!=null){
            activation_subtitle.setText(PsuedoID);
        }
        findViewById(R.id.activation_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code only sets an error on the input. Otherwise the request runs off
                // the main thread and its reply is handled on the UI thread.
                if (activation_subtitle.getText()!=null){
                    String vip_code = activation_edit.getEditText().getText().toString();
                    if (!vip_code.equals("")){
                        String text_address = "http://www.appserver.example/iso/zxzs/new/card/card.php?card="+vip_code+"&im="+PsuedoID;
                        OkHttpClient toast_client = new OkHttpClient();
                        Request toast_request = new Request.Builder().url(text_address).get().build();
                        Call toast_call = toast_client.newCall(toast_request);
                        // enqueue returns at once, and OkHttp calls onFailure or onResponse on a
                        // background thread. That is why the reply goes through runOnUiThread
                        // before any toast or view is touched.
                        toast_call.enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // A failed call is only logged, so the user sees no message and
                                // the input stays as it was.
                                Log.d("TAG",e.getMessage());
                            }
                            @Override
                            public void onResponse(Call call, final Response response) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String toast_text = null;
                                        try {
                                            // If reading the body throws, toast_text stays null
                                            // and the return below drops the reply.
                                            toast_text = response.body().string();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        if (toast_text == null) {
                                            return;
                                        }
                                        // Replies are matched as exact strings. "newvip" and "vip"
                                        // both show a success toast and save the code, and the two
                                        // error strings mark the input field. Any other text, even
                                        // with extra whitespace, changes nothing.
                                        if (toast_text.equals("newvip")) {//使用新的VIP激活码
                                            Toast.makeText(getApplicationContext(), "激活码使用成功", Toast.LENGTH_LONG).show();
                                            // vip_code was captured when the button was pressed,
                                            // so the saved value is the code that was sent, even
                                            // if the field was edited meanwhile.
                                            mod.setDataInfo(getApplicationContext(),"vip_code.xml",vip_code);
                                        }
                                        if (toast_text.equals("vip")) {//激活成功
                                            Toast.makeText(getApplicationContext(), "激活成功", Toast.LENGTH_LONG).show();
                                            mod.setDataInfo(getApplicationContext(),"vip_code.xml",vip_code);
                                        }
                                        if (toast_text.equals("卡密不存在")) {//卡密不存在
                                            activation_edit.setError("激活码/卡密未知、不存在，有疑问请加群联系群主");
                                        }
                                        if (toast_text.equals("卡密重复使用")) {//卡密重复使用
                                            activation_edit.setError("卡密只能绑定一台设备。有疑问请加群联系群主");
                                        }
                                    }
                                });
                            }
                        });
                    }
                    else {
                        activation_edit.setError("激活码不能为空");
                    }
                }
            }
        });
        // Runs after the listeners are set. A code saved by an earlier success is put back into
        // the input, and the null check covers an entry that exists but yields no value.
        if (mod.isDatainfo(this,"vip_code.xml")) {
            String code = mod.getDataInfo(this,"vip_code.xml");
            if (code != null) {
                activation_edit.getEditText().setText(code);
            }
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activation, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each item is a separate if, and every path ends in the super call, so its return value
        // is what the method reports.
        if ( id ==R.id.g_buy ){
            Uri uri = Uri.parse("https://w.url.cn/s/AFsyei2");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        }
        if ( id ==R.id.g_wipe ){
            // Only when mod.delDatainfo returns true does the user get the toast and the static
            // PrefsRgbsetting.rgb_open switch get unchecked. On false nothing visible happens.
            if (mod.delDatainfo(getApplicationContext(),"vip_code.xml")){
                Toast.makeText(getApplicationContext(), "还原设备状态成功", Toast.LENGTH_LONG).show();
                PrefsRgbsetting.rgb_open.setChecked(false);
            }
        }
        if ( id ==R.id.g_about ){
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("关于付费");
            dialog.setMessage("准星助手这个软件经过了好几个编程语言的迭代，从最开始只是写着玩，" +
                    "到现在把这个项目标准化，我耗费了大量的精力和时间，甚至是金钱来维护。" +
                    "\n" +
                    "其实我个人并不想做付费、VIP、收费等功能，但是最后想想，我更希望这个项目能够长远持久的更新下去。于是还是发布付费功能，希望能维持本软件后台基本更新。" +
                    "\n" +
                    "最后：希望大家多多理解，软件后续也会推出更多有意思的高级功能！谢谢大家！");
            dialog.setPositiveButton("确定", null);
            dialog.show();
        }
        if (id == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
