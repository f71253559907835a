/*
 * Caches a drawer row's title and icon views so a recycled row is rebound without searching its
 * view tree again.
 */
package com.ralvatec.bluenote;

import android.widget.ImageView;
import android.widget.TextView;

class DrawerItemViewHolder {

        final DrawerItemAdapter adapter;

        TextView title;
        ImageView icon;

        DrawerItemViewHolder(DrawerItemAdapter adapter) {
            this.adapter = adapter;
        }
    }
