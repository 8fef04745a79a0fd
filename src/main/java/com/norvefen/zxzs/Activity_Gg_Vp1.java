/*
 * Notice tab: fetches a JSON array of notices with title, time and show fields and lists them as
 * cards, and a tap on a card opens a bottom-sheet message holding the full text with clickable
 * links. onCreateView inflates the layout and immediately starts loadNotices. Its callback finds
 * the RecyclerView inside rootView and attaches a NoticeAdapter over the fragment's items list.
 * The adapter is static and reaches the activity only through the clicked view's context to show
 * the sheet.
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
import androidx.fragment.app.Fragment;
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

public class Activity_Gg_Vp1 extends androidx.fragment.app.Fragment {
    private View rootView;

    private List items=new ArrayList();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent and kept in rootView, because the network callback looks up
        // the list inside it after this method has returned.
        rootView = View.inflate(inflater.getContext(), R.layout.activity_viewpage1, null);



        loadNotices();

        return rootView;
    }


    private void loadNotices() {

        // Tagged with the fragment itself, so a cancelTag call with this fragment would drop the
        // request.
        GetRequest data = OkGo.get(
                "https://app.example/iso/zxzs/new/main.php?tion=gg").tag(this).cacheKey("cacheKey")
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
                        String title =itemJson.getString("title");
                        String time=itemJson.getString("time");
                        String show= itemJson.getString("show");
                        final NoticeItem item = new NoticeItem(title,time,show);

                        items.add(item);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //初始化recyclerView的适配器。

                RecyclerView recyclerView = rootView.findViewById(R.id.vp1_rec);
                LinearLayoutManager llm = new LinearLayoutManager(recyclerView.getContext());
                recyclerView.setLayoutManager(llm);
                NoticeAdapter itemAdapter = new NoticeAdapter(items);
                recyclerView.setAdapter(itemAdapter);


            }
        });




    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Static adapter over the raw items list; each element is cast to NoticeItem on bind.
     */
    public static class NoticeAdapter extends RecyclerView.Adapter {

        private List items;

         private Fragment fragment;

        public NoticeAdapter(List items) {
            this.items = items;
            this.fragment = fragment;
        }

        public void bindItem(NoticeAdapter.NoticeHolder holder, int position) {
            final NoticeItem item = (NoticeItem) items.get(position);
            holder.titleView.setText(item.getTitle());
            // The card's subtitle shows the full show text, and the sheet opened on tap shows the
            // same string.
            holder.subtitleView.setText(item.getShow());
            holder.timeView.setText(item.getTime());

            holder.cardView.setOnClickListener(view -> {

                // The body argument is null here; the text is filled into the sheet's TextView
                // later in the posted runnable.
                final BottomSheetMessage message = new BottomSheetMessage(
                        item.getTitle(), R.drawable.ic_comment_black_24dp,
                        null,
                        "关闭", "SHOW_TEXT");
                // This cast requires the card's context to be an AppCompatActivity; holders are
                // inflated with the RecyclerView parent's context.
                AppCompatActivity activity = (AppCompatActivity) view.getContext();
                message.show(activity.getSupportFragmentManager(), message.getTag());

                // 在 Handler 中设置监听器
                new Handler(Looper.getMainLooper()).post(() -> {
                    message.getNegativeButton().setOnClickListener(v -> message.dismiss());

                    // 直接获取 TextView 并设置文本内容
                    TextView textView = message.getTextView();
                    // The mask is set before setText because TextView applies auto-linking when
                    // text is set; with the order swapped, links would appear only after the text
                    // was set again.
                    textView.setAutoLinkMask(Linkify.ALL); // 将文本中的 URL 等变为可点击链接
                    textView.setText(item.getShow());
                });

            });

        }

        @Override
        public NoticeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gg,parent,false);
            return new NoticeHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((NoticeHolder) holder, position);
        }

        /**
         * Holds the title, subtitle, time and card views of one item_gg layout, found once per
         * inflation.
         */
        static class NoticeHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView subtitleView,timeView;
            androidx.cardview.widget.CardView cardView;

            public NoticeHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.vp1_card_title);
                subtitleView = itemView.findViewById(R.id.vp1_card_subtitle);
                timeView = itemView.findViewById(R.id.vp1_card_time);
                cardView = (androidx.cardview.widget.CardView) itemView.findViewById(R.id.vp1_card);


            }

        }
    }


    /**
     * Immutable inner value holder for one notice element.
     */
    private class NoticeItem{
        private final String title;
        private final String time;
        private final String show;

        public NoticeItem(String title, String time, String show){
            this.title = title;
            this.time = time;
            this.show = show;
        }
        public String getShow() {
            return show;
        }
        public String getTime(){

            return time;
        }
        public String getTitle(){

            return title;
        }
    }



}
