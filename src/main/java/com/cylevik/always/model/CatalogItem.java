package com.cylevik.always.model;

/**
 * One row of the catalog list: a product line image with its title and description.
 */
public class CatalogItem {

	/**
	 * A drawable resource id, passed to setImageResource by CatalogAdapter.
	 */
	private int image;
	private String description;
	private String title;

	/**
	 * Description comes before title in this constructor.
	 */
	public CatalogItem(int image, String description, String title) {
		this.image = image;
		this.description = description;
		this.title = title;
	}

	public int getImage() {
		return image;
	}

	public String getDescription() {
		return description;
	}

	public String getTitle() {
		return title;
	}
}
