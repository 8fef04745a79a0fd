/*
 * Lets the user compose a text crosshair symbol, preview it as they type, apply it to the floating
 * crosshair and keep a history of used symbols. onCreate opens the "preferences_index" store,
 * finds the views and restores the last typed text, then binds listeners and loads the history, so
 * every later step can rely on prefs and prefsEditor. History is kept in preferences as a JSON
 * array of "time|symbol" strings, capped at 50. Every change rewrites that array and calls
 * loadHistory, which rebuilds the list and its adapter. Applying writes the symbol to "txt_style",
 * updates the live overlay when it is shown, and refreshes the index settings.
 */
package com.norvefen.zxzs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.view.View_Xfc_Index;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class Activity_DesignSymbol extends AppCompatActivity {

    private MaterialToolbar toolbar;
    private AppBarLayout appBar;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private TextInputEditText inputField;
    private TextInputLayout inputLayout;
    private MaterialCardView previewCard;
    private TextView previewText;
    private View previewTitle;
    private MaterialButton previewButton;
    /**
     * Starts true, so the updatePreviewVisibility call in initViews shows the preview when the
     * screen opens; the preview button flips it.
     */
    private boolean previewVisible = true;
    private GridLayout buttonGrid;
    private RecyclerView historyList;
    private HistoryAdapter historyAdapter;
    private TextView historyEmpty;
    /**
     * Newest first and rebuilt on every loadHistory; list position p corresponds to stored index
     * length - 1 - p, which deleteHistory relies on.
     */
    private List<HistoryItem> historyItems;

    /**
     * Must run after setContentView, because every lookup targets the inflated layout; it also
     * lays out the button grid once for the starting orientation.
     */
    private void initViews() {
        toolbar = findViewById(R.id.design_symbol_toolbar);
        appBar = findViewById(R.id.design_symbol_appbar);
        previewTitle = findViewById(R.id.design_symbol_preview_title);
        previewCard = findViewById(R.id.design_symbol_preview_card);
        previewText = findViewById(R.id.design_symbol_preview);
        inputField = findViewById(R.id.design_symbol_input);
        inputLayout = findViewById(R.id.design_symbol_input_layout);
        historyList = findViewById(R.id.design_symbol_history_container);
        historyEmpty = findViewById(R.id.design_symbol_history_empty);
        buttonGrid = findViewById(R.id.design_symbol_button_grid);
        previewButton = findViewById(R.id.design_symbol_preview_btn);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        Zxjl_Mode.bindToolbarAlpha(this, appBar, toolbar);

        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, so landscape gets 4 columns and
        // portrait 2; relayoutButtons and onConfigurationChanged use the same rule, so the grid
        // and the list stay in step.
        int spanCount = getResources().getConfiguration().orientation == 2 ? 4 : 2;
        StaggeredGridLayoutManager layoutManager =
                new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        historyList.setLayoutManager(layoutManager);

        RecyclerView.ItemDecoration spaceDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Raw pixels, not dp: each card gets 8 px on every side, so neighbouring cards end
                // up 16 px apart.
                outRect.set(8, 8, 8, 8);
            }
        };
        historyList.addItemDecoration(spaceDecoration);

        relayoutButtons();
        updatePreviewVisibility();
    }

    /**
     * Runs before bindListeners attaches the TextWatcher, so restoring the text does not write the
     * last-input preference back again.
     */
    private void restoreLastInput() {
        String lastInput = prefs.getString("design_symbol_last_input", "\u22b9");
        previewText.setText(lastInput);
        inputField.setText(lastInput);
    }

    /**
     * One parsed history entry; time is kept as the stored display string and is never parsed back
     * into a date.
     */
    private static class HistoryItem {
        String time;
        String symbol;

        HistoryItem(String time, String symbol) {
            this.time = time;
            this.symbol = symbol;
        }
    }

    /**
     * Holds the list it was given; loadHistory replaces both the list and the adapter instead of
     * notifying changes.
     */
    private class HistoryAdapter extends RecyclerView.Adapter {

        private List<HistoryItem> items;

        HistoryAdapter(List<HistoryItem> items) {
            this.items = items;
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_design_symbol, parent, false);
            return new HistoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final HistoryItem item = items.get(position);
            HistoryViewHolder h = (HistoryViewHolder) holder;
            h.symbolView.setText(item.symbol);
            h.timeView.setText(item.time);

            // Tapping previews the symbol; "apply" sets the input field, so the watcher updates
            // the preview and last-input preference, then applies the symbol without adding a new
            // history entry, unlike confirmApply.
            h.itemView.setOnClickListener(v -> {
                View view = getLayoutInflater().inflate(R.layout.utw_textview, null);
                TextView textView = view.findViewById(R.id.utw_text);
                textView.setText(item.symbol);
                new MaterialAlertDialogBuilder(Activity_DesignSymbol.this)
                        .setTitle("预览历史符号")
                        .setView(view)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("应用", (dialog, which) -> {
                            inputField.setText(item.symbol);
                            applySymbol(item.symbol);
                        })
                        .show();
            });

            // The position is read at press time rather than captured at bind time; returning true
            // consumes the long press so the click dialog does not also open.
            h.itemView.setOnLongClickListener(v -> {
                showHistoryMenu(v, h.getBindingAdapterPosition());
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class HistoryViewHolder extends RecyclerView.ViewHolder {
            TextView symbolView;
            TextView timeView;

            HistoryViewHolder(View view) {
                super(view);
                symbolView = view.findViewById(R.id.item_symbol);
                timeView = view.findViewById(R.id.item_time);
            }
        }
    }

    /**
     * Unparsable stored JSON is treated as empty; on empty it shows the placeholder and returns
     * without setting an adapter, so the old adapter stays attached to the now hidden list.
     */
    private void loadHistory() {
        String historyJson = prefs.getString("design_symbol_history", "[]");
        JSONArray historyArray;
        try {
            historyArray = new JSONArray(historyJson);
        } catch (JSONException e) {
            historyArray = new JSONArray();
        }
        if (historyArray.length() == 0) {
            historyEmpty.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
            historyItems = new ArrayList<>();
            return;
        }
        historyEmpty.setVisibility(View.GONE);
        historyList.setVisibility(View.VISIBLE);
        historyItems = new ArrayList<>();
        // Entries are stored oldest first as "time|symbol"; show newest first
        for (int i = historyArray.length() - 1; i >= 0; i--) {
            try {
                String item = historyArray.getString(i);
                // Limit 2 splits only at the first '|', so a symbol may itself contain '|':
                // "t|a|b" gives time "t" and symbol "a|b"; entries with no '|' are skipped.
                String[] parts = item.split("\\|", 2);
                if (parts.length >= 2) {
                    String time = parts[0];
                    String symbol = parts[1];
                    historyItems.add(new HistoryItem(time, symbol));
                }
            } catch (JSONException ignored) {
            }
        }
        historyAdapter = new HistoryAdapter(historyItems);
        historyList.setAdapter(historyAdapter);
    }

    /**
     * New entries are appended at the end, keeping the stored array oldest first.
     */
    private void saveHistory(String symbol) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String time = sdf.format(new Date());
        String historyItem = time + "|" + symbol;
        String historyJson = prefs.getString("design_symbol_history", "[]");
        JSONArray historyArray;
        try {
            historyArray = new JSONArray(historyJson);
        } catch (JSONException e) {
            historyArray = new JSONArray();
        }
        historyArray.put(historyItem);
        // Keeps only the newest 50; with 51 entries the loop copies indexes 1 to 50, dropping the
        // oldest one.
        if (historyArray.length() > 50) {
            JSONArray newArray = new JSONArray();
            for (int i = historyArray.length() - 50; i < historyArray.length(); i++) {
                try {
                    newArray.put(historyArray.get(i));
                } catch (JSONException ignored) {
                }
            }
            historyArray = newArray;
        }
        prefsEditor.putString("design_symbol_history", historyArray.toString());
        prefsEditor.apply();
        // Reloads so the list and the empty placeholder reflect the new entry.
        loadHistory();
    }

    private void bindListeners() {
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The raw, untrimmed text is stored on every edit, including an empty string, so
                // after clearing the field restoreLastInput gets "" back rather than the default
                // symbol.
                String text = s.toString();
                previewText.setText(text.isEmpty() ? " " : text);
                prefsEditor.putString("design_symbol_last_input", text);
                prefsEditor.apply();
            }
        });

        // Flips the flag first, then redraws the preview area to match it.
        findViewById(R.id.design_symbol_preview_btn).setOnClickListener(v -> {
            previewVisible = !previewVisible;
            updatePreviewVisibility();
        });

        findViewById(R.id.design_symbol_apply).setOnClickListener(v -> confirmApply());
        findViewById(R.id.design_symbol_save).setOnClickListener(v -> confirmSave());
        findViewById(R.id.design_symbol_reset).setOnClickListener(v -> resetSymbol());
    }

    /**
     * The input is trimmed, so whitespace-only text counts as empty; on confirm it applies the
     * symbol first, then records it in history, and both steps reload the list.
     */
    private void confirmApply() {
        String input = inputField.getText().toString().trim();
        if (input.isEmpty()) {
            View view = getLayoutInflater().inflate(R.layout.utw_textview, null);
            TextView textView = view.findViewById(R.id.utw_text);
            textView.setText("输入不能为空");
            new MaterialAlertDialogBuilder(this)
                    .setTitle("提示")
                    .setView(view)
                    .setPositiveButton("知道了", null)
                    .show();
            return;
        }

        View view = getLayoutInflater().inflate(R.layout.utw_textview, null);
        TextView textView = view.findViewById(R.id.utw_text);
        textView.setText("是否将当前符号「" + input + "」应用为文本准星？");
        new MaterialAlertDialogBuilder(this)
                .setTitle("应用确认")
                .setView(view)
                .setNegativeButton("取消", null)
                .setPositiveButton("应用", (dialog, which) -> {
                    applySymbol(input);
                    saveHistory(input);
                })
                .show();
    }

    /**
     * Takes the list position as shown; deleteHistory maps it to the stored index.
     */
    private void confirmDelete(int position) {
        new MaterialAlertDialogBuilder(this)
                .setTitle("删除确认")
                .setMessage("确定要删除这条历史记录吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", (dialog, which) -> deleteHistory(position))
                .show();
    }

    /**
     * The position is the one read at long press; menu items other than delete are not handled and
     * return false.
     */
    private void showHistoryMenu(View anchor, int position) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.getMenuInflater().inflate(R.menu.design_history_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_delete) {
                confirmDelete(position);
                return true;
            }
            return false;
        });
        popup.show();
    }

    /**
     * Re-reads the stored array instead of using historyItems, so the removal works on what is
     * actually saved.
     */
    private void deleteHistory(int position) {
        String historyJson = prefs.getString("design_symbol_history", "[]");
        JSONArray historyArray;
        try {
            historyArray = new JSONArray(historyJson);
        } catch (JSONException e) {
            historyArray = new JSONArray();
        }
        // The list shows newest first, so map the list position back to the stored index
        int actualIndex = historyArray.length() - 1 - position;
        // An out-of-range position, such as -1 from an unbound holder (giving index = length),
        // skips the write and only reloads.
        if (actualIndex >= 0 && actualIndex < historyArray.length()) {
            JSONArray newArray = new JSONArray();
            // The new array copies every element except the one at actualIndex.
            for (int i = 0; i < historyArray.length(); i++) {
                if (i != actualIndex) {
                    try {
                        newArray.put(historyArray.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            prefsEditor.putString("design_symbol_history", newArray.toString());
            prefsEditor.apply();
        }
        loadHistory();
    }

    /**
     * Uses the same empty-input check as confirmApply, but only adds to history and leaves
     * txt_style unchanged.
     */
    private void confirmSave() {
        String input = inputField.getText().toString().trim();
        if (input.isEmpty()) {
            View view = getLayoutInflater().inflate(R.layout.utw_textview, null);
            TextView textView = view.findViewById(R.id.utw_text);
            textView.setText("输入不能为空");
            new MaterialAlertDialogBuilder(this)
                    .setTitle("提示")
                    .setView(view)
                    .setPositiveButton("知道了", null)
                    .show();
            return;
        }

        View view = getLayoutInflater().inflate(R.layout.utw_textview, null);
        TextView textView = view.findViewById(R.id.utw_text);
        textView.setText("是否将当前符号「" + input + "」保存到历史记录？");
        new MaterialAlertDialogBuilder(this)
                .setTitle("保存到历史")
                .setView(view)
                .setNegativeButton("取消", null)
                .setPositiveButton("保存", (dialog, which) -> {
                    saveHistory(input);
                    View successView = getLayoutInflater().inflate(R.layout.utw_textview, null);
                    TextView successText = successView.findViewById(R.id.utw_text);
                    successText.setText("已保存到历史记录");
                    new MaterialAlertDialogBuilder(this)
                            .setTitle("提示")
                            .setView(successView)
                            .setPositiveButton("知道了", null)
                            .show();
                })
                .show();
    }

    /**
     * Setting the input fires the watcher, which stores the default as the last input; nothing is
     * applied to the crosshair or added to history until the user applies it.
     */
    private void resetSymbol() {
        previewText.setText("\u22b9");
        inputField.setText("\u22b9");
        new MaterialAlertDialogBuilder(this)
                .setTitle("恢复默认")
                .setMessage("已恢复默认符号")
                .setPositiveButton("知道了", null)
                .show();
    }

    /**
     * Shows the text crosshair first, then changes its text only when indexShown is 1, and always
     * persists the symbol to txt_style.
     */
    private void applySymbol(String text) {
        View_Xfc_Index.showTextCrosshair(this);
        // The live floating text is updated only when indexShown is 1. The symbol is persisted in
        // every mode.
        if (FloatWindowService.indexShown == 1) {
            View_Xfc_Index.zxTextView.setText(text);
            View_Xfc_Index.zxTextView.setTextSize(prefs.getInt("zx_txt_size", 15) + 1);
            View_Xfc_Index.zxTextView.setTextSize(prefs.getInt("zx_txt_size", 15) - 1);
            View_Xfc_Index.zxTextView.setTextSize(prefs.getInt("zx_txt_size", 15));
        }
        prefsEditor.putString("txt_style", text);
        prefsEditor.apply();
        prefsEditor.commit();

        new MaterialAlertDialogBuilder(this)
                .setTitle("提示")
                .setMessage("文本准星符号已设置")
                .setPositiveButton("知道了", null)
                .show();
        // Runs after txt_style has been written, then reloads the history list.
        IndexFragment.refreshSettings(this);
        loadHistory();
    }

    /**
     * Children are copied into an array before removeAllViews, so they can be re-added with fresh
     * layout params for the current column count.
     */
    private void relayoutButtons() {
        int orientation = getResources().getConfiguration().orientation;
        int spanCount = (orientation == 2) ? 4 : 2;
        int childCount = buttonGrid.getChildCount();
        View[] buttons = new View[childCount];
        for (int i = 0; i < buttonGrid.getChildCount(); i++) {
            buttons[i] = buttonGrid.getChildAt(i);
        }
        buttonGrid.removeAllViews();
        buttonGrid.setColumnCount(spanCount);

        for (int i = 0; i < childCount; i++) {
            View btn = buttons[i];
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // Width 0 combined with the column weight of 1.0 below makes all columns share the row
            // width equally.
            params.width = 0;
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT.
            params.height = -2;
            // Example with 4 columns: child 5 goes to column 1, row 1; with 2 columns it goes to
            // column 1, row 2.
            params.columnSpec = GridLayout.spec(i % spanCount, 1, 1.0f);
            params.rowSpec = GridLayout.spec(i / spanCount, 1);

            // 4 dp converted to pixels for the current screen density.
            int margin = (int) (4 * getResources().getDisplayMetrics().density);
            // In portrait, paired buttons get a gap between them and the first row gets a triple
            // bottom margin; in landscape only children 0 to 3 get margins, and any later ones get
            // none.
            if (spanCount == 2) {
                if (i % 2 == 0) {
                    params.rightMargin = margin;
                } else {
                    params.leftMargin = margin;
                }
                if (i < 2) {
                    params.bottomMargin = margin * 3;
                }
            } else if (spanCount == 4) {
                if (i == 0) {
                    params.rightMargin = margin;
                } else if (i == 3) {
                    params.leftMargin = margin;
                } else if (i == 1 || i == 2) {
                    params.leftMargin = margin;
                    params.rightMargin = margin;
                }
            }
            buttonGrid.addView(btn, params);
        }
    }

    /**
     * Shows or hides the preview title and card together and switches the button's label and icon
     * to match previewVisible.
     */
    private void updatePreviewVisibility() {
        if (previewVisible) {
            previewTitle.setVisibility(View.VISIBLE);
            previewCard.setVisibility(View.VISIBLE);
            previewButton.setText("关闭预览");
            previewButton.setIconResource(R.drawable.baseline_remove_red_eye_24);
        } else {
            previewTitle.setVisibility(View.GONE);
            previewCard.setVisibility(View.GONE);
            previewButton.setText("预览");
            previewButton.setIconResource(R.drawable.ic_round_remove_red_eye_24);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int spanCount = (newConfig.orientation == 2) ? 4 : 2;
        if (historyList != null) {
            StaggeredGridLayoutManager lm = (StaggeredGridLayoutManager) historyList.getLayoutManager();
            lm.setSpanCount(spanCount);
        }
        relayoutButtons();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_design_symbol);
        prefs = getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        initViews();
        restoreLastInput();
        bindListeners();
        loadHistory();
    }
}
