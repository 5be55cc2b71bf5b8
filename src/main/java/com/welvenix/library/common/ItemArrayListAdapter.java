package com.welvenix.library.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ArrayAdapter over the caller's own list (not copied, so changes to it show after
 * notifyDataSetChanged); rows come from the callback.
 */
public class ItemArrayListAdapter<T> extends ArrayAdapter<T> {

	private final ItemArrayListCallback callback;

	public ItemArrayListAdapter(Context context, List<T> list, ItemArrayListCallback callback) {
		super(context, 0, list);
		this.callback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return callback.getView(position, convertView, parent);
	}

}
