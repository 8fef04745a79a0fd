/*
 * Receives the result of a list refresh request and fills the activity from it. On success the
 * body is cached, the cache time is updated, and the body is parsed with true. On failure the
 * activity falls back to readCache and parses that with false, or only shows a toast when no cache
 * exists. Both paths stop the swipe-refresh animation.
 */
package com.norvefen.zxzs;

import android.util.Log;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvefen.zxzs.mods.Zxjl_Mode;

import com.lzy.okgo.callback.StringCallback;

import com.lzy.okgo.model.Response;

class ZxRefreshCallback extends StringCallback {
    final Activity_Gxzx activity;
    final SwipeRefreshLayout layout;

    ZxRefreshCallback(Activity_Gxzx activity, SwipeRefreshLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onError(Response<String> response) { //网络数据获取失败
        super.onError(response);
        // The failure work is posted to the UI thread because it shows toasts and changes views.
        // The progress dismissal and the refresh stop run after either branch.
        this.activity.runOnUiThread(() -> {
            String cacheData = this.activity.readCache();//获取本地缓存数据
            if (cacheData != null) { //假如不为null
                Log.d("TAG", "get_zxdata: 网络失败，使用本地缓存");
                this.activity.parseJson(cacheData, false);//使用本地缓存json解析显示
                Toast.makeText(this.activity, "网络加载失败，已使用本地缓存数据", Toast.LENGTH_SHORT).show();
            } else { //没有本地缓存
                Log.d("TAG", "get_zxdata: 网络失败，无本地缓存");
                Toast.makeText(this.activity, "加载失败，请检查网络或链接是否正确！", Toast.LENGTH_SHORT).show();
            }
            Zxjl_Mode.dismissProgress();
            this.layout.setRefreshing(false);//关闭加载动画
        });
    }

    @Override
    public void onSuccess(Response<String> response) {
        String data = response.body();//抓取到的数据
        // The raw body is saved and its time stamped before parsing, so the cache always holds the
        // latest server copy.
        this.activity.saveCache(data);//保存网络数据
        this.activity.updateCacheTime();//更新保存缓存时间
        this.activity.parseJson(data, true);//解析获取到的数据json
        this.layout.setRefreshing(false);
    }
}
