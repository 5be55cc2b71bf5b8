package com.welvenix.library.common;

import android.view.View;
import android.view.ViewGroup;

/**
 * Builds the rows of an ItemArrayListAdapter.
 */
public interface ItemArrayListCallback {

	View getView(int position, View convertView, ViewGroup parent);

}
