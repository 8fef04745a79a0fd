/*
 * Keeps two lists: all, filled by loadPresets (which subclasses may override), and shown, the
 * subset the adapter displays. Every load ends in onPresetsLoaded, which rebuilds the tag chips
 * from all and then recomputes shown in applyFilter; search text changes, chip toggles and the
 * activity's toggleSearch and toggleFilter also run applyFilter. Row taps and menu items call
 * Activity_CrosshairPresets, so the fragment has to be hosted by that activity.
 */
package com.norvefen.zxzs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.norvefen.zxzs.widget.FlowTagLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import preset.PresetConfig;

/**
 * The "我的" tab of Activity_CrosshairPresets: the presets saved on this device, pinned first. A
 * tap previews, the menu edits, pins, deletes or submits, through the activity's public methods.
 * Search matches the name and tags; the filter keeps presets that carry every chosen tag.
 */
public class PresetListFragment extends Fragment implements Activity_CrosshairPresets.PresetPageActions {

    /**
     * Protected so a subclass can fill it in its own loadPresets and then call onPresetsLoaded.
     */
    protected final ArrayList<PresetConfig> all = new ArrayList<>();
    private final ArrayList<PresetConfig> shown = new ArrayList<>();
    private final Set<String> chosenTags = new LinkedHashSet<>();
    private EditText searchField;
    private FlowTagLayout filterTags;
    private TextView emptyView;
    private RecyclerView recycler;
    private final RecyclerView.Adapter<Holder> adapter = new RecyclerView.Adapter<Holder>() {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preset, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            PresetConfig preset = shown.get(position);
            holder.name.setText(preset.isPinned ? "📌 " + preset.name : preset.name);
            holder.tags.setText(tagText(preset));
            holder.time.setText(preset.lastModifiedTime != null ? preset.lastModifiedTime : "");
            // The position is read at click time and indexes shown, the filtered list, not all; it
            // can be NO_POSITION (-1) while the row is being removed.
            holder.itemView.setOnClickListener(v -> presetsActivity().showPresetPreview(preset, holder.getBindingAdapterPosition()));
            holder.more.setVisibility(hasItemMenu() ? View.VISIBLE : View.GONE);
            holder.more.setOnClickListener(v -> showItemMenu(v, preset, holder.getBindingAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }
    };

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView tags;
        final TextView time;
        final View more;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_preset_name);
            tags = itemView.findViewById(R.id.item_preset_tags);
            time = itemView.findViewById(R.id.item_preset_time);
            more = itemView.findViewById(R.id.item_preset_more);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preset_list, container, false);
        searchField = view.findViewById(R.id.preset_search);
        filterTags = view.findViewById(R.id.preset_filter_tags);
        emptyView = view.findViewById(R.id.preset_empty);
        recycler = view.findViewById(R.id.preset_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        recycler.setAdapter(adapter);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                applyFilter();
            }
        });
        // Runs after the views are found, because applyFilter returns early while recycler is
        // still null.
        loadPresets();
        return view;
    }

    protected Activity_CrosshairPresets presetsActivity() {
        return (Activity_CrosshairPresets) requireActivity();
    }

    /** Reloads the saved presets, pinned ones first. */
    protected void loadPresets() {
        all.clear();
        all.addAll(PresetConfig.loadAllPresets(requireContext()));
        // Orders by the pin flag alone, b before a so true sorts first; Collections.sort is
        // stable, so within each group the order loadAllPresets returned is kept.
        Collections.sort(all, (a, b) -> Boolean.compare(b.isPinned, a.isPinned));
        onPresetsLoaded();
    }

    public void refreshPresets() {
        // Only reloads while the view exists; before that, the load in onCreateView covers it.
        if (getView() != null) loadPresets();
    }

    protected boolean hasItemMenu() {
        return true;
    }

    /**
     * Item ids 1 to 4 pick the action, and position is the row's index in shown.
     */
    protected void showItemMenu(View anchor, PresetConfig preset, int position) {
        PopupMenu menu = new PopupMenu(requireContext(), anchor);
        menu.getMenu().add(0, 1, 0, "编辑");
        menu.getMenu().add(0, 2, 1, preset.isPinned ? "取消置顶" : "置顶");
        menu.getMenu().add(0, 3, 2, "删除");
        menu.getMenu().add(0, 4, 3, "提交审核");
        menu.setOnMenuItemClickListener(item -> {
            Activity_CrosshairPresets activity = presetsActivity();
            switch (item.getItemId()) {
                case 1: activity.showEditPresetDialog(preset, position); break;
                case 2: activity.togglePin(preset, position); break;
                case 3: activity.showDeletePresetDialog(preset, position); break;
                default: activity.submitForReview(preset); break;
            }
            return true;
        });
        menu.show();
    }

    protected void onPresetsLoaded() {
        rebuildFilterTags();
        applyFilter();
    }

    /**
     * Joins the non-empty of game, hero and skill with " · ": game "A", hero null, skill "C" gives
     * "A · C". Search also reads this text, so a query can match across the separator.
     */
    private static String tagText(PresetConfig preset) {
        StringBuilder sb = new StringBuilder();
        for (String tag : new String[]{preset.game, preset.hero, preset.skill}) {
            if (!TextUtils.isEmpty(tag)) {
                if (sb.length() > 0) sb.append(" · ");
                sb.append(tag);
            }
        }
        return sb.toString();
    }

    private static boolean hasTag(PresetConfig preset, String tag) {
        return tag.equals(preset.game) || tag.equals(preset.hero) || tag.equals(preset.skill);
    }

    private void rebuildFilterTags() {
        if (filterTags == null) return;
        filterTags.removeAllViews();
        // Drops tags repeated across presets while keeping first-seen order, so chips follow the
        // sorted all list.
        Set<String> tags = new LinkedHashSet<>();
        for (PresetConfig preset : all) {
            for (String tag : new String[]{preset.game, preset.hero, preset.skill}) {
                if (!TextUtils.isEmpty(tag)) tags.add(tag);
            }
        }
        // Without this, a chosen tag that no preset carries any more would filter every row out,
        // with no chip left to uncheck it.
        chosenTags.retainAll(tags);
        for (String tag : tags) {
            Chip chip = new Chip(requireContext());
            chip.setText(tag);
            chip.setCheckable(true);
            // Checked before the listener is attached, so restoring the state does not fire it.
            chip.setChecked(chosenTags.contains(tag));
            chip.setOnCheckedChangeListener((button, checked) -> {
                if (checked) chosenTags.add(tag);
                else chosenTags.remove(tag);
                applyFilter();
            });
            filterTags.addView(chip, new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void applyFilter() {
        if (recycler == null) return;
        // A hidden search field counts as an empty query, so hiding search shows again what its
        // text filtered out without clearing the text.
        String query = searchField.getVisibility() == View.VISIBLE ? searchField.getText().toString().trim() : "";
        shown.clear();
        for (PresetConfig preset : all) {
            // Matching is a case-sensitive substring test on the name or the joined tag text; an
            // empty query matches every preset.
            boolean match = query.isEmpty()
                    || (preset.name != null && preset.name.contains(query))
                    || tagText(preset).contains(query);
            // Chosen tags apply only while the chip row is visible, and they combine with AND:
            // chosen {"A", "B"} keeps a preset only if both are among its game, hero and skill,
            // each compared exactly.
            if (filterTags.getVisibility() == View.VISIBLE) {
                for (String tag : chosenTags) {
                    if (!hasTag(preset, tag)) match = false;
                }
            }
            if (match) shown.add(preset);
        }
        adapter.notifyDataSetChanged();
        // Shown whenever the filtered list is empty, whether nothing is saved or nothing matches.
        emptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void toggleSearch() {
        if (searchField == null) return;
        searchField.setVisibility(searchField.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        applyFilter();
    }

    @Override
    public void toggleFilter() {
        if (filterTags == null) return;
        filterTags.setVisibility(filterTags.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        applyFilter();
    }
}
