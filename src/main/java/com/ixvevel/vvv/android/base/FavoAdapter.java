/*
 * Adapts an ArrayList of favourites to a list view, one row per item that shows only the
 * favourite's name.
 */
package com.ixvevel.vvv.android.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each favourite's name in a row of the given layout. listArray is the list shown, so
 * remove takes an item out of it.
 */
public class FavoAdapter extends ArrayAdapter<Favo> {

	/**
	 * This is the same list object handed to the superclass, so the adapter's items and this field
	 * are one list.
	 */
	public ArrayList<Favo> listArray;

	private int layout;

	public FavoAdapter(Context context, int layout, ArrayList<Favo> listArray) {
		super(context, layout, listArray);
		this.layout = layout;
		this.listArray = listArray;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row the list view passes back for reuse is filled again. Only a null convertView
		// inflates a new one, unattached, because the list view adds rows itself.
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		TextView name = (TextView) convertView.findViewById(R.id.favo_name);
		// position indexes listArray directly, so it must lie within the current list size.
		name.setText(listArray.get(position).getPoiname());
		return convertView;
	}
}
