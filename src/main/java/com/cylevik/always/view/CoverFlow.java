/*
 * A Gallery subclass that adds no behaviour of its own; its three constructors pass straight to
 * Gallery, so the strip can be built in code or inflated from XML, with or without a default
 * style.
 */
package com.cylevik.always.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The catalog's horizontal image strip (coverFlow1 in layout catalog_fr).
 */
@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery {

	public CoverFlow(Context context) {
		super(context);
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
