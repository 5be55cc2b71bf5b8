/*
 * Has the same signatures as the matching BaseExpandableListAdapter methods, so an implementation
 * answers what an ExpandableListView asks of its adapter; ItemExpandableListAdapter calls each one
 * with its own arguments unchanged.
 */
package com.welvenix.library.common;

import android.view.View;
import android.view.ViewGroup;

/**
 * The BaseExpandableListAdapter methods that an ItemExpandableListAdapter hands over.
 */
public interface ItemExpandableListCallback {

	int getGroupCount();

	int getChildrenCount(int groupPosition);

	Object getGroup(int groupPosition);

	Object getChild(int groupPosition, int childPosition);

	long getGroupId(int groupPosition);

	long getChildId(int groupPosition, int childPosition);

	boolean hasStableIds();

	View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

	View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

	boolean isChildSelectable(int groupPosition, int childPosition);

}
