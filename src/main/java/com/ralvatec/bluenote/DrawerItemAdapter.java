/*
 * Fills each drawer row with an item's icon and title, drawn in the fragment's typeface. Rows are
 * recycled: a new row is inflated only when the list passes none, and its two child views are
 * cached in a holder stored as the view's tag, so reused rows skip the view lookups and are only
 * rebound.
 */
package com.ralvatec.bluenote;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class DrawerItemAdapter extends ArrayAdapter<DrawerItem> {

	int resource;
	Context context;
	List<DrawerItem> items;
	final NavigationDrawerFragment fragment;

	public DrawerItemAdapter(NavigationDrawerFragment fragment, Context context, int resource, List items) {
		super(context, resource, items);
		this.fragment = fragment;
		this.context = context;
		this.items = items;
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DrawerItemViewHolder holder;

		if (convertView == null) {
			// The context must be an Activity, since its inflater is taken through a cast; any
			// other context throws ClassCastException here.
			LayoutInflater vi = ((Activity) context).getLayoutInflater();
			holder = new DrawerItemViewHolder(this);
			// Passing parent with attachToRoot false gives the row the list's layout params
			// without adding it, which the ListView does itself.
			convertView = vi.inflate(resource, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.drawer_item);
			holder.icon = (ImageView) convertView.findViewById(R.id.drawer_icon);
			convertView.setTag(holder);
		} else
			holder = (DrawerItemViewHolder) convertView.getTag();

		DrawerItem di = items.get(position);
		holder.icon.setImageDrawable(convertView.getResources().getDrawable(di.getIconRes()));
		holder.title.setText(di.getTitle());
		// The typeface is read on every bind, so rows follow the fragment's current value.
		holder.title.setTypeface(fragment.typeface);

		return convertView;
	}
}
