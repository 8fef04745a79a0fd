/*
 * Shows the shared text crosshair symbols in a staggered grid that is built in code, with two
 * columns on phones and four on tablets. onCreateView sets up the RecyclerView with an inline
 * adapter over items, then calls load. load fetches the list over HTTP, refills items and redraws
 * the grid. Tapping a symbol opens a preview dialog whose confirm button stores the symbol under
 * txt_style in preferences_index, shows the text crosshair and refreshes IndexFragment's settings.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.norvefen.zxzs.FloatWindowService;
import com.norvefen.zxzs.IndexFragment;
import com.norvefen.zxzs.R;
import com.norvefen.zxzs.view.View_Xfc_Index;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.util.DeviceUtils;

/**
 * The "文本" page of Activity_Favorites: the shared text crosshairs (type=get_zx_txt, the list
 * Activity_Gxzx shows). A tap previews a symbol and can set it as the text crosshair.
 */
public class TextStyleFragment extends Fragment {

    /**
     * Each entry is {symbol, like count} as strings; only load writes it and the inline adapter
     * reads it.
     */
    private final List<String[]> items = new ArrayList<>();
    private RecyclerView recycler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recycler = new RecyclerView(requireContext());
        recycler.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int columns = DeviceUtils.isTablet(requireContext()) ? 4 : 2;
        recycler.setLayoutManager(new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL));
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_design_symbol, parent, false);
                // An empty anonymous subclass is needed because RecyclerView.ViewHolder is
                // abstract.
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                String[] item = items.get(position);
                ((TextView) holder.itemView.findViewById(R.id.item_symbol)).setText(item[0]);
                ((TextView) holder.itemView.findViewById(R.id.item_time)).setText("赞 " + item[1]);
                // item is captured per bind, so the dialog gets the symbol of the row as it was
                // bound.
                holder.itemView.setOnClickListener(v -> confirmSet(v.getContext(), item[0]));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        // The request starts before the view is returned; onSuccess uses getView to ignore replies
        // that arrive after the view is gone.
        load();
        return recycler;
    }

    private void load() {
        // tag(this) marks the request with this fragment so OkGo can look it up by that tag.
        OkGo.<String>get("https://api.example/iso/zxzs/new/user/new_api.php?type=get_zx_txt")
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The reply can arrive after the view has been destroyed; this early
                        // return skips touching recycler in that case.
                        if (getView() == null) return;
                        items.clear();
                        try {
                            JSONObject list = new JSONObject(response.body());
                            // The reply is an object keyed "1" to "n" whose values are JSON
                            // strings; counting down from length puts the highest key first. With
                            // keys "1", "2" and "3" the rows are 3, 2, 1. A missing key makes
                            // getString throw.
                            for (int i = list.length(); i > 0; i--) {
                                JSONObject entry = new JSONObject(list.getString(String.valueOf(i)));
                                // A missing like count shows as 0.
                                items.add(new String[]{entry.getString("准星"), entry.optString("赞", "0")});
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Entries parsed before the failure stay in items and are still shown.
                            Toast.makeText(recycler.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                        }
                        // Runs after success and after a parse failure alike, so the grid always
                        // matches items.
                        recycler.getAdapter().notifyDataSetChanged();
                    }
                });
    }

    private void confirmSet(Context context, String symbol) {
        new MaterialAlertDialogBuilder(context)
                .setTitle("准星预览")
                .setMessage(symbol)
                .setPositiveButton("设置准星", (dialog, which) -> {
                    SharedPreferences prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
                    // commit writes synchronously, so the symbol is stored before the calls below
                    // run.
                    prefs.edit().putString("txt_style", symbol).commit();
                    View_Xfc_Index.showTextCrosshair(context);
                    // The floating index's text view is updated directly only while indexShown is
                    // 1.
                    if (FloatWindowService.indexShown == 1) {
                        View_Xfc_Index.zxTextView.setText(symbol);
                    }
                    IndexFragment.refreshSettings(context);
                    Toast.makeText(context, "文本准星符号已设置", Toast.LENGTH_LONG).show();
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
