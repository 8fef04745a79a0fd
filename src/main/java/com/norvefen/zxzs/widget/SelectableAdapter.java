package com.norvefen.zxzs.widget;

/**
 * An adapter for FlowTagLayout that can say which of its items is selected.
 */
public interface SelectableAdapter {
    boolean isPositionSelected(int position);
}
