/*
 * Update-log tab: fetches a JSON array of version entries with version, time and ver_show fields
 * and lists them as cards, and a tap opens a bottom-sheet message with the full release text and
 * clickable links. onCreateView inflates the layout and starts loadUpdates. The success callback
 * fills the fragment's items list and attaches an UpdateAdapter to the RecyclerView found in
 * rootView. Card rows reuse the notice item layout and its view ids.
 */
package com.norvefen.zxzs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import app.util.BottomSheetMessage;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

public class Activity_Gg_Vp2 extends androidx.fragment.app.Fragment {
    private View rootView;

    private List items=new ArrayList();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Kept in rootView because the callback finds the list in it after onCreateView has
        // returned.
        rootView = View.inflate(inflater.getContext(), R.layout.activity_viewpage2, null);


        loadUpdates();

        return rootView;
    }


    private void loadUpdates() {

        // Tagged with this fragment; only the query parameter differs from the notice request.
        GetRequest data = OkGo.get(
                "https://app.example/iso/zxzs/new/main.php?tion=upgg").tag(this).cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE).cacheTime(2000);
        data.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                try {
                    // 直接利用返回的 String 构建 JSONArray
                    JSONArray jsonArray = new JSONArray(body);
                    // 遍历 jsonArray
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemJson = jsonArray.getJSONObject(i);
                        String version =itemJson.getString("version");
                        String time=itemJson.getString("time");
                        String verShow= itemJson.getString("ver_show");
                        // The constructor takes version, time and then verShow, matching the
                        // argument order here even though the fields are declared in another
                        // order.
                        final UpdateItem item = new UpdateItem(version,time,verShow);

                        items.add(item);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //初始化recyclerView的适配器。
                RecyclerView recyclerView = rootView.findViewById(R.id.vp2_rec);
                LinearLayoutManager llm = new LinearLayoutManager(recyclerView.getContext());
                recyclerView.setLayoutManager(llm);
                UpdateAdapter itemAdapter = new UpdateAdapter(items);
                recyclerView.setAdapter(itemAdapter);


            }
        });




    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    public static class UpdateAdapter extends RecyclerView.Adapter {

        private List items;

        public UpdateAdapter(List items) {
            this.items = items;
        }

        /**
         * In the shared row layout the title slot shows the version string and the subtitle slot
         * the full ver_show text.
         */
        public void bindItem(UpdateHolder holder, int position) {
            final UpdateItem item = (UpdateItem) items.get(position);
            holder.titleView.setText(item.getVersion());
            holder.subtitleView.setText(item.getVerShow());
            holder.timeView.setText(item.getTime());

            holder.cardView.setOnClickListener(view -> {


                // The sheet's title is the version; its body starts null and is filled in by the
                // posted runnable.
                final BottomSheetMessage message = new BottomSheetMessage(
                        item.getVersion(), R.drawable.ic_comment_black_24dp,
                        null,
                        "关闭",
                        "SHOW_TEXT"
                );
                // Requires the card's context to be an AppCompatActivity so its support
                // FragmentManager can host the sheet.
                AppCompatActivity activity = (AppCompatActivity) view.getContext();
                message.show(activity.getSupportFragmentManager(), message.getTag());

                // Posted so the button and TextView lookups run after this click handler returns
                // and after show() has been called.
                new Handler(Looper.getMainLooper()).post(() -> {
                    message.getNegativeButton().setOnClickListener(v -> message.dismiss());

                    // 直接获取 TextView 并设置文本内容
                    TextView textView = message.getTextView();
                    // The auto-link mask must be set before setText so that web addresses, email
                    // addresses and phone numbers in the text become links.
                    textView.setAutoLinkMask(Linkify.ALL); // 将文本中的 URL 等变为可点击链接
                    textView.setText(item.getVerShow());
                });
            });

        }

        @Override
        public UpdateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gg,parent,false);
            return new UpdateHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((UpdateHolder) holder, position);
        }

        /**
         * Uses the vp1_* ids because rows inflate the same item_gg layout as the notice list.
         */
        static class UpdateHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView subtitleView,timeView;
            androidx.cardview.widget.CardView cardView;

            public UpdateHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.vp1_card_title);
                subtitleView = itemView.findViewById(R.id.vp1_card_subtitle);
                timeView= itemView.findViewById(R.id.vp1_card_time);
                cardView = (androidx.cardview.widget.CardView) itemView.findViewById(R.id.vp1_card);

            }

        }
    }


    /**
     * Immutable inner value holder for one version entry.
     */
    private class UpdateItem{
        private final String version;
        private final String verShow;
        private final String time;

        public UpdateItem(String version,String time, String verShow){
            this.version = version;
            this.verShow = verShow;
            this.time = time;
        }
        public String getVerShow() {
            return verShow;
        }
        public String getTime(){

            return time;
        }
        public String getVersion(){

            return version;
        }
    }



}
