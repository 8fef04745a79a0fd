/*
 * Builds the network-speed settings screen from R.xml.pref_netspeed and wires four preferences.
 * The prf_net_switch switch can stay on only while a vip_code.xml value is stored, and only a
 * "vip" reply from the card server confirms it. The mode, size and colour dialogs each save their
 * choice through mod.setDataInfo as soon as it is made. When PrefsFragment.netpd is 1, meaning
 * OpenActivity has already built the speed overlay, those choices are also applied live to
 * PrefsFragment.upload and PrefsFragment.download.
 */
package com.norvefen.zxzs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class PrefsNetsetting extends PreferenceFragment {
    //定义变量
    public static SwitchPreference mobile;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_netspeed);
        //网速
        mobile= (SwitchPreference) findPreference("prf_net_switch");
        // A switch toggles its own state before this listener runs, so isChecked already shows the
        // new state. Turning it off just keeps it off; turning it on starts a check that may turn
        // it back off.
        mobile.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (!mobile.isChecked()) {
                    mobile.setChecked(false);
                } else {
                    // Without a stored code, the switch is reset at once with a purchase prompt.
                    // With a code, the switch stays on while the request is pending.
                    if (mod.isDatainfo(getActivity(),"vip_code.xml")) {
                        // 创建okHttpClient对象
                        OkHttpClient mOkHttpClient = new OkHttpClient();
                        // 创建一个Request
                        final Request request = new Request.Builder()
                                .url("http://www.card-server.example/iso/zxzs/new/card/card.php?card=" + mod.getDataInfo(getActivity(),"vip_code.xml") + "&im=" + mod.getUniquePsuedoID())
                                .get()
                                .build();
                        // new call
                        Call call2 = mOkHttpClient.newCall(request);
                        // 请求加入调度
                        call2.enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Log.d("TAG", e.getMessage());
                                // A network failure turns the switch back off.
                                mobile.setChecked(false);
                            }

                            @Override
                            public void onResponse(Call call, final Response response) throws IOException {
                                // The body is read and the switch is changed on the UI thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String datas = null;
                                        try {
                                            datas = response.body().string();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // Only the exact body "vip" confirms the switch. "卡密不存在"
                                        // and "卡密重复使用" each turn it off with an explanatory toast,
                                        // and a null datas matches none of the three.
                                        if ("vip".equals(datas)) {
                                            mobile.setChecked(true);
                                        }
                                        if ("卡密不存在".equals(datas)) {
                                            Toast.makeText(getActivity(), "激活码/卡密未知、不存在，有疑问请加群联系群主。", Toast.LENGTH_LONG).show();
                                            mobile.setChecked(false);
                                        }
                                        if ("卡密重复使用".equals(datas)) {
                                            Toast.makeText(getActivity(), "卡密只能绑定一台设备。有疑问请加群联系群主。", Toast.LENGTH_LONG).show();
                                            mobile.setChecked(false);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        Toast.makeText(getActivity(), "未激活高级功能，请点击右上角购买", Toast.LENGTH_LONG).show();
                        mobile.setChecked(false);
                    }
                }
                return true;
            }
        });
        Preference alerttwo = findPreference("prf_net_mode");
        alerttwo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("监控模式");
                final String[] item = {"仅下行", "上行与下行"};
                // The stored mode string is the initially checked index: 0 is download only and 1
                // is upload and download, matching the "0" test in OpenActivity. Each tap saves
                // immediately, so the OK button only closes the dialog.
                builder.setSingleChoiceItems(item, Integer.parseInt(mod.getDataInfo(getActivity(), "net_txt_mode.xml")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // netpd is 1 only once OpenActivity has created the speed overlay. Before
                        // that, upload is not set, so only the stored value changes and
                        // OpenActivity applies it when it builds the overlay.
                        if(PrefsFragment.netpd == 1){
                            if(which == 0){
                                PrefsFragment.upload.setVisibility(View.GONE);
                            }else if (which == 1){
                                PrefsFragment.upload.setVisibility(View.VISIBLE);
                            }
                        }
                        mod.setDataInfo(getActivity(), "net_txt_mode.xml", String.valueOf(which));
                    }
                });
                builder.setPositiveButton("确定",null);
                builder.show();
                return true;
            }
        });
        Preference alertthree = findPreference("prf_net_size");
        alertthree.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("网速大小");
                //加载自定义布局
                View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.utw_dsb, null);
                //将布局添加到构建器
                builder.setView(inflate);
                final DiscreteSeekBar u_dsb = (DiscreteSeekBar) inflate.findViewById(R.id.u_dsb);
                // The stored size becomes the seek bar's starting position on a 0 to 100 scale.
                int dsb_size = Integer.parseInt(mod.getDataInfo(getActivity(),"net_txt_size.xml"));
                u_dsb.setMax(100);
                u_dsb.setProgress(dsb_size);
                u_dsb.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        // Every progress step is saved, not only the final one, so the last value
                        // is kept however the dialog closes. setTextSize takes scaled pixels, so a
                        // value of 20 becomes 20sp on both speed lines.
                        mod.setDataInfo(getActivity(), "net_txt_size.xml", String.valueOf(value));
                        if(PrefsFragment.netpd == 1){
                            PrefsFragment.download.setTextSize(Float.parseFloat(String.valueOf(value)));
                            PrefsFragment.upload.setTextSize(Float.parseFloat(String.valueOf(value)));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                        Log.d("开始值",""+u_dsb.getProgress());
                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                        Log.d("结束值",""+u_dsb.getProgress());
                    }
                });
                builder.setPositiveButton("确定",null);
                // Restoring the default writes 15 and, when the overlay exists, applies it live.
                // The dialog closes on this button, so the seek bar is not moved back.
                builder.setNegativeButton("恢复默认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mod.setDataInfo(getActivity(), "net_txt_size.xml", "15");
                        if(PrefsFragment.netpd == 1){
                            PrefsFragment.download.setTextSize(Float.parseFloat("15"));
                            PrefsFragment.upload.setTextSize(Float.parseFloat("15"));
                        }
                        Toast.makeText(getActivity(), "已恢复默认大小",Toast.LENGTH_SHORT).show();
                    }
                });
                builder.show();
                return true;
            }
        });
        Preference alerffour = findPreference("prf_net_color");
        alerffour.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The saved colour becomes the picker's starting colour, so it has to be a string
                // Color.parseColor accepts, which the writes below produce.
                final String color = mod.getDataInfo(getActivity(),"net_txt_color.xml");
                ColorPickerDialogBuilder
                        .with(getActivity())
                        .setTitle("网速颜色")
                        .initialColor(Color.parseColor(color))
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .showAlphaSlider(false)
                        .density(12)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                                if(PrefsFragment.netpd == 1){
                                    PrefsFragment.upload.setTextColor(selectedColor);
                                    PrefsFragment.download.setTextColor(selectedColor);
                                }
                                // Colours are saved as "#" plus lowercase hex, including alpha.
                                // For example, opaque red 0xFFFF0000 is stored as "#ffff0000",
                                // which Color.parseColor reads back as AARRGGBB. Each selection on
                                // the wheel is already saved and applied before OK is pressed.
                                mod.setDataInfo(getActivity(), "net_txt_color.xml", "#" + Integer.toHexString(selectedColor));
                            }
                        })
                        .setPositiveButton("确定", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                // OK repeats the save and the live update with the final colour,
                                // so the result is the same even if no selection event preceded
                                // it.
                                if(PrefsFragment.netpd == 1){
                                    PrefsFragment.upload.setTextColor(selectedColor);
                                    PrefsFragment.download.setTextColor(selectedColor);
                                }
                                mod.setDataInfo(getActivity(), "net_txt_color.xml", "#" + Integer.toHexString(selectedColor));
                            }
                        })
                        .setNegativeButton("恢复默认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(PrefsFragment.netpd == 1) {
                                    PrefsFragment.upload.setTextColor(Color.parseColor("#ffffffff"));
                                    PrefsFragment.download.setTextColor(Color.parseColor("#ffffffff"));
                                }
                                // The default is opaque white, stored in the same "#AARRGGBB" form
                                // as picked colours.
                                mod.setDataInfo(getActivity(), "net_txt_color.xml", "#ffffffff");
                                Toast.makeText(getActivity(), "已恢复默认颜色", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .build()
                        .show();
                return true;
            }
        });

    }
}
