package com.ralvatec.bluenote;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

        final DrawerItemAdapter adapter;

        TextView title;
        ImageView icon;

        ViewHolder(DrawerItemAdapter adapter) {
            this.adapter = adapter;
        }
    }
