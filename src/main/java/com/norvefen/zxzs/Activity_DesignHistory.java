package com.norvefen.zxzs;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;

import adapter.HistoryAdapter;
import history.DesignHistory;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

/**
 * 设计历史记录管理 - 列表列出、支持选择/命名/删除
 */
public class Activity_DesignHistory extends AppCompatActivity {

    private HistoryAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyTextView;
    private ArrayList<DesignHistory> historyList;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.norvefen.zxzs.mods.Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_design_history);

        // Toolbar相关
        MaterialToolbar toolbar = findViewById(R.id.img_ds_his_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        // The views must be found before loadHistory(), because updateEmptyState() sets their
        // visibility.
        recyclerView = findViewById(R.id.img_ds_his_recycler);
        emptyTextView = findViewById(R.id.img_ds_his_empty_text);

        // This must run before setupRecyclerView(), because the adapter is built over historyList.
        loadHistory();
        setupRecyclerView();
    }

    private void loadHistory() {
        historyList = DesignHistory.loadAllHistory(this);
        updateEmptyState();
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HistoryAdapter(historyList, new HistoryAdapter.OnItemActionListener() {
            @Override
            public void onSelect(DesignHistory item) {
                Intent result = new Intent();
                // The caller that started this screen for a result receives the chosen config
                // under "selected_config".
                result.putExtra("selected_config", item.config);
                setResult(RESULT_OK, result);
                finish();
            }

            @Override
            public void onRename(DesignHistory item, int position) {
                showRenameDialog(item, position);
            }

            @Override
            public void onDelete(DesignHistory item, int position) {
                confirmDelete(item, position);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void showRenameDialog(DesignHistory item, int position) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.utw_mdedit_pt, null);
        TextInputLayout inputLayout = dialogView.findViewById(R.id.utw_mdedit);
        inputLayout.setHint("设计名称");
        inputLayout.getEditText().setText(item.name);
        // Caps the typed name at 200 characters.
        inputLayout.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});

        new MaterialAlertDialogBuilder(this)
                .setTitle("重命名")
                .setView(dialogView)
                .setPositiveButton("确定", (dialog, which) -> {
                    String newName = inputLayout.getEditText().getText().toString().trim();
                    // A blank or whitespace-only name is ignored, and the dialog closes with
                    // nothing changed.
                    if (!newName.isEmpty()) {
                        item.name = newName;
                        // 同步更新 lastModifiedTime
                        item.lastModifiedTime = new java.text.SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss",
                            java.util.Locale.getDefault()
                        ).format(new java.util.Date());

                        // The item is edited in place inside historyList, so saving the whole list
                        // persists the new name and time.
                        DesignHistory.saveAllHistory(this, historyList);
                        adapter.setData(historyList);
                        Toast.makeText(this, "已重命名", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void confirmDelete(DesignHistory item, int position) {
        new MaterialAlertDialogBuilder(this)
                .setTitle("删除确认")
                .setMessage("确定要删除这个设计吗？")
                .setPositiveButton("删除", (dialog, which) -> {
                    // This removes by the position captured when the dialog opened, so the list
                    // must not change while the dialog is showing.
                    historyList.remove(position);
                    DesignHistory.saveAllHistory(this, historyList);
                    adapter.setData(historyList);
                    updateEmptyState();
                    Toast.makeText(this, "已删除", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Exactly one of the empty message and the list is visible at any time.
     */
    private void updateEmptyState() {
        if (historyList.isEmpty()) {
            emptyTextView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
