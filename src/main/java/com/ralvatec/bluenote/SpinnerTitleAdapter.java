/*
 * Feeds tag names to the action-bar spinner, using one layout for the closed spinner and another
 * for its drop-down list. Each view is tagged "DROPDOWN" or "NON_DROPDOWN" and is reused only when
 * its tag matches, so a recycled view of the wrong kind is inflated again.
 */
package com.ralvatec.bluenote;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class SpinnerTitleAdapter extends BaseAdapter {
    final NoteListFragment fragment;

    ArrayList<String> items;

    public SpinnerTitleAdapter(NoteListFragment noteListFragment, ArrayList<String> tags) {
        this.fragment = noteListFragment;
        this.items = tags;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the items are reordered.
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        // Every view this adapter inflates sets a tag, so getTag() is non-null for the adapter's
        // own recycled views.
        if (convertView == null
                || !convertView.getTag().toString().equals("DROPDOWN")) {
            convertView = fragment.getActivity().getLayoutInflater()
                    .inflate(R.layout.spinner_item_dropdown, parent, false);
            convertView.setTag("DROPDOWN");
        }
        TextView textView = (TextView) convertView
                .findViewById(R.id.normal_text);
        textView.setText(items.get(position));
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null
                || !convertView.getTag().toString().equals("NON_DROPDOWN")) {
            convertView = fragment
                    .getActivity()
                    .getLayoutInflater()
                    .inflate(R.layout.actionbar_spinner_item_actionbar, parent,
                            false);
            convertView.setTag("NON_DROPDOWN");
        }
        TextView textView = (TextView) convertView
                .findViewById(android.R.id.text1);
        textView.setText(items.get(position));
        return convertView;
    }

}
