package com.cylevik.always.model;

import com.cylevik.always_android_fr.R;

/**
 * Image tables of the catalog: one image per product line, and one per product in the order of
 * the product string arrays (16 pads, then 8 liners).
 */
public class Constants {

	/** The four pad lines, in the order CatalogFragmentFR names them. */
	public static final int[] catalog_images_Serviettes = { R.drawable.always_cat_infinity_1,
			R.drawable.always_cat_ultra_2, R.drawable.always_cat_silk_3, R.drawable.always_cat_maxi_4 };

	/** The two liner lines. */
	public static final int[] catalog_images_Protege = { R.drawable.androidalways_catalog_01,
			R.drawable.androidalways_catalog_02 };

	/**
	 * Sixteen entries; index i is the pad at position i of the product string arrays. Reordering
	 * those strings means reordering this list.
	 */
	public static final int[] PRODUCT_SELECTOR_IMAGES_PADS = { R.drawable.catalog_images1,
			R.drawable.catalog_images2, R.drawable.catalog_images3, R.drawable.catalog_images4,
			R.drawable.catalog_images5, R.drawable.catalog_images6, R.drawable.catalog_images7,
			R.drawable.catalog_images8, R.drawable.catalog_images9, R.drawable.catalog_images10,
			R.drawable.catalog_images11, R.drawable.catalog_images12, R.drawable.catalog_images13,
			R.drawable.catalog_images14, R.drawable.catalog_images15, R.drawable.catalog_images16 };

	/**
	 * Eight entries; index 0 is the first liner, the one that comes after the 16 pads.
	 */
	public static final int[] PRODUCT_SELECTOR_IMAGES_LINERS = { R.drawable.catalog_images17,
			R.drawable.catalog_images18, R.drawable.catalog_images19, R.drawable.catalog_images20,
			R.drawable.catalog_images21, R.drawable.catalog_images22, R.drawable.catalog_images23,
			R.drawable.catalog_images24 };
}
