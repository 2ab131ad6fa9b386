/*
 * Feeds a list view with catalog rows, one CatalogItem per position, filling each row's image,
 * title and description from that item. The type value is only held for callers and plays no part
 * in drawing rows.
 */
package com.cylevik.always.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylevik.always.model.CatalogItem;
import com.cylevik.always_android_fr.R;

import java.util.ArrayList;

/**
 * Rows of the catalog list (layout catalog_product_row); carries the catalog type of its items.
 */
public class CatalogAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<CatalogItem> items;
	private int type;

	/**
	 * The list is kept by reference, not copied, so later changes the caller makes to it change
	 * what the adapter reports.
	 */
	public CatalogAdapter(Activity activity, ArrayList<CatalogItem> items) {
		this.activity = activity;
		this.items = items;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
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
		// The id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row of the same layout is reused and only a null one is inflated; all three
		// fields are overwritten below, so no content from an earlier item remains.
		if (row == null) {
			row = LayoutInflater.from(activity).inflate(R.layout.catalog_product_row, parent, false);
		}
		CatalogItem item = items.get(position);
		((ImageView) row.findViewById(R.id.imageViewCatalogRow)).setImageResource(item.getImage());
		((TextView) row.findViewById(R.id.textViewCatalogTitleRow)).setText(item.getTitle());
		((TextView) row.findViewById(R.id.textViewCatalogDescriptionRow)).setText(item.getDescription());
		return row;
	}
}
