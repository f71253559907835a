package com.ralvatec.bluenote;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Caches a note row's child views; fields are filled in by SearchResultAdapter.newView.
 */
class SearchResultViewHolder {

    final SearchResultAdapter adapter;
    TextView title;
    TextView content, alarmDate;
    CheckBox favorite;
    /**
     * Null when the row's layout lacks tag_container; bindView checks before adding chips.
     */
    LinearLayout tagContainer;
    ImageView noteColor;

    SearchResultViewHolder(SearchResultAdapter adapter) {
        this.adapter = adapter;
    }
}
