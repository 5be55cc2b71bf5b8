/*
 * Lets an expandable list be fed by a callback object instead of an adapter subclass: each adapter
 * method passes its arguments to the callback unchanged and returns its answer. The adapter keeps
 * no data of its own, so counts, items and views always come from the callback, and after the
 * callback's data changes the caller still has to call notifyDataSetChanged on this adapter to
 * redraw the list.
 */
package com.welvenix.library.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Expandable list adapter that hands every method to its callback.
 */
public class ItemExpandableListAdapter extends BaseExpandableListAdapter {

	private final ItemExpandableListCallback callback;

	/**
	 * The callback is stored without a null check; with null, the first call from the list throws
	 * NullPointerException.
	 */
	public ItemExpandableListAdapter(ItemExpandableListCallback callback) {
		this.callback = callback;
	}

	@Override
	public int getGroupCount() {
		return callback.getGroupCount();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return callback.getChildrenCount(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return callback.getGroup(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return callback.getChild(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return callback.getGroupId(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return callback.getChildId(groupPosition, childPosition);
	}

	@Override
	public boolean hasStableIds() {
		return callback.hasStableIds();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return callback.getGroupView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return callback.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return callback.isChildSelectable(groupPosition, childPosition);
	}

}
