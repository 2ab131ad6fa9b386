package com.cylevik.always.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * An ArrayAdapter of strings whose rows wrap over several lines, for the long answers of the
 * product selector.
 */
public class LongSpinnerAdapter extends ArrayAdapter<String> {

	public LongSpinnerAdapter(Context context, int layout, ArrayList<String> items) {
		super(context, layout, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return wrap(super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return wrap(super.getDropDownView(position, convertView, parent));
	}

	private View wrap(View row) {
		((TextView) row).setSingleLine(false);
		return row;
	}
}
