/*
 * Shows a carousel of pad or liner products with a title, a short description, a "more info" popup
 * and a buy button. onCreateView reads the "fragment", "type" and "position" arguments, binds the
 * views, then builds mPositions: either a whole product series (catalog) or a fixed subset
 * answering a product-selector result code. Each entry is an index into the full string arrays
 * loaded for the type. Those indexes are copied into parallel image, title and description arrays
 * and given to the CoverFlow through ImageAdapter. Selecting an item records its index and long
 * description, which the button listeners read later.
 */
package com.cylevik.always.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylevik.always.model.Constants;
import com.cylevik.always.view.CoverFlow;
import com.cylevik.always_android_fr.R;
import com.cylevik.moblib.utils.GoogleAnalyticsUtils;

import java.util.ArrayList;

public class CatalogFragmentFR extends Fragment{
	
	final String CYLEVIK_KEY = "YOUR_CYLEVIK_KEY";
	/**
	 * Values expected in the "fragment" argument; anything other than FRAGMENT_CATALOG is handled
	 * as a product-selector result.
	 */
	public static final String FRAGMENT_CATALOG = "catalog_selector";
	public static final String FRAGMENT_PRODUCT = "product_selector";
	/**
	 * Result code meaning the selector matched nothing; it leads to the no-items dialog and an
	 * empty carousel.
	 */
	private final int NO_PRODUCT_FOUND = -1;
	CoverFlow coverFlow;
	ImageView [] images;
	String [] titles;
	/**
	 * Full per-type arrays loaded from resources; the general_ arrays are indexed by the values in
	 * mPositions, while titles, descriptions and long_descriptions hold only the chosen products,
	 * in carousel order.
	 */
	String [] general_titles;
	String [] descriptions;
	String [] general_descriptions;
	String [] long_descriptions;
	String [] general_long_descriptions;
	Activity activity;
	ImageView buyNowButton; 
	ImageView moreInfoButton; 
	TextView title;
	TextView description;
	SharedPreferences prefs;
	protected String selectedLongDescription;
	TextView header;
	/**
	 * Shop page opened by the buy button; set with the general_ arrays, so it follows the product
	 * type and not the selected item.
	 */
	String buyUrl;
	/**
	 * Index into the filtered arrays of the last carousel item selected; stays 0 until
	 * onItemSelected runs.
	 */
	private int mCurrentPosition;

	/**
	 * Result code for which the whole range is shown: 0 to 15 for pads, 0 to 7 for liners.
	 */
	private final static int SHOW_ALL_PRODUCTS = 0;
	private final static String PADS_URL = "http://www.shop.example/fr-FR/pads.aspx";
	private final static String LINERS_URL = "http://www.shop.example/fr-FR/liners.aspx";

	/**
	 * Indexes into the general_ arrays, one per carousel item, rebuilt on each onCreateView.
	 */
	private ArrayList<Integer> mPositions;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.catalog_fr, container, false);

		activity = getActivity();
		
		header = (TextView) view.findViewById(R.id.header);
		// The "fragment" argument must be present, since equals is called on it; "type" and
		// "position" read as 0 if absent.
		String callingFragment = getArguments().getString("fragment");
		int type = getArguments().getInt("type");
		int position = getArguments().getInt("position");
		
		if(activity != null){
			if (mPositions != null) {
				mPositions.clear();
			}
			mPositions = new ArrayList<Integer>();

			// Views must be bound first, because both initiateVars methods may hide
			// moreInfoButton, set header text and set the CoverFlow adapter.
			initiateViews(activity, view);
				
			if(callingFragment.equals(FRAGMENT_CATALOG)){

				initiateVarsFromCatalog(type, position);
			
			} else {

				initiateVarsFromProductSelector(type, position);

				// The catalog path sets the header per series inside initiateVarsFromCatalog; only
				// the selector path uses this fixed string.
				header.setText(getActivity().getString(R.string.product_selector));
			}
			
			setListeners();
		}
		
		return view;
	}

	/**
	 * Maps a selector result code to a fixed list of product indexes. Type 1 is pads, with indexes
	 * 0 to 15; type 2 is liners, with 0 to 7. Every index added must stay within the resource
	 * arrays and image tables for that type. A code with no case leaves mPositions empty, giving
	 * an empty carousel.
	 */
	private void initiateVarsFromProductSelector(int type, int position) {
		if (type == 1)
		{	
			general_titles = getResources().getStringArray(R.array.product_names);
			general_descriptions = getResources().getStringArray(R.array.product_descriptions);
			general_long_descriptions = getResources().getStringArray(R.array.product_descriptions_long);
			
			buyUrl = PADS_URL;
				
			switch (position) {
			// Hides "more info", opens the blocking dialog and leaves the list empty, so an
			// adapter with zero items is still set below.
			case NO_PRODUCT_FOUND:
				GoogleAnalyticsUtils.analyticsSendEvent(getActivity(), "product selector result page", "tap", "no products found", 0);

				if (moreInfoButton != null) {
					moreInfoButton.setVisibility(View.GONE);
				}

				showNoItemsDialog();

				mPositions.clear();
				break;
			// The loop bounds fix the pad count at 16; adding a pad means changing this bound and
			// the tables in Constants together.
			case SHOW_ALL_PRODUCTS:
				for (int i=0;i<16;i++){
					mPositions.add(i);
				}
						
				break;
			case 1:
				for (int i=0;i<3;i++){
					mPositions.add(i);
				}
					break;
			case 2:
				for (int i=3;i<8;i++){
					mPositions.add(i);
				}
				break;
			case 3:
				for (int i=8;i<14;i++){
					mPositions.add(i);
				}
				break;
			case 4:
				mPositions.add(14);
				mPositions.add(15);
				
				break;
				
			case 5:
				mPositions.add(0);
				mPositions.add(3);
				mPositions.add(4);
				mPositions.add(8);
				mPositions.add(10);
				mPositions.add(11);
				mPositions.add(12);
				break;
				
			case 6:
				mPositions.add(1);
				mPositions.add(4);
				mPositions.add(5);
				mPositions.add(6);
				mPositions.add(8);
				mPositions.add(9);
				mPositions.add(10);
				mPositions.add(12);
				mPositions.add(13);
				mPositions.add(14);
				break;
				
			case 7:
				mPositions.add(1);
				mPositions.add(2);
				mPositions.add(6);
				mPositions.add(7);
				mPositions.add(9);
				mPositions.add(13);
				mPositions.add(14);
				mPositions.add(15);
				break;
				
			case 8:
				for (int i=8;i<11;i++){
					mPositions.add(i);
				}
				break;
				
			case 9:
				for (int i=3;i<8;i++){
					mPositions.add(i);
				}
				break;
				
			case 10:
				for (int i=0;i<3;i++){
					mPositions.add(i);
				}
				
				for (int i=11;i<16;i++){
					mPositions.add(i);
				}
				break;
				
			case 11:
				mPositions.add(0);
				break;
				
			case 12:
				mPositions.add(1);
				break;
				
			case 13:
				mPositions.add(3);
				mPositions.add(4);
				break;
				
			case 14:
				for (int i=4;i<7;i++){
					mPositions.add(i);
				}
				
				break;
				
			case 15:
				mPositions.add(6);
				mPositions.add(7);
				break;
				
			// Example: code 16 gives [8, 10, 11, 12], so the carousel has four items and item 1
			// shows general_titles[10].
			case 16:
				mPositions.add(8);
				for (int i=10;i<13;i++){
					mPositions.add(i);
				}
				
				break;
				
			case 17:
				for (int i=8;i<11;i++){
					mPositions.add(i);
				}
				
				
				mPositions.add(12);
				mPositions.add(13);
				break;
				
			case 18:
				mPositions.add(9);
				mPositions.add(13);
				break;
				
			case 19:
				mPositions.add(14);
				break;

			case 20:
				for (int i=11;i<13;i++){
					mPositions.add(i);
				}
				
				
				break;
				
			case 21:
				mPositions.add(8);
				mPositions.add(10);
				break;
				
			case 22:
				mPositions.add(0);
				mPositions.add(11);
				mPositions.add(12);
				break;
				
			case 23:
				mPositions.add(1);
				for (int i=12;i<15;i++){
					mPositions.add(i);
				}
				break;
				
			case 24:
				mPositions.add(9);
				
				break;
				
			case 25:
				mPositions.add(1);
				mPositions.add(2);
				for (int i=13;i<16;i++){
					mPositions.add(i);
				}
				
				break;
				
			case 26:
				mPositions.add(1);
				mPositions.add(2);
				
				break;
				
			case 27:
				mPositions.add(11);
				mPositions.add(12);
				
				break;
				
			case 28:
				mPositions.add(12);
				mPositions.add(13);
				break;
				
			case 29:
				mPositions.add(13);
				break;
			case 112:
				mPositions.add(1);
				mPositions.add(2);
				break;
		}
		// Reached for every position code, known or not, so the adapter is always replaced for
		// type 1.
		setCatagoryByPositions(type, mPositions);
		
		} else if (type == 2){
			
			general_titles = getResources().getStringArray(R.array.product_names_protege);
			general_descriptions = getResources().getStringArray(R.array.product_descriptions_protege);
			general_long_descriptions = getResources().getStringArray(R.array.product_descriptions_long_protege);
			
			buyUrl = LINERS_URL;
			
			switch (position) {
			// Same as the pads branch, but no analytics event is sent here.
			case NO_PRODUCT_FOUND:
				if (moreInfoButton != null) {
					moreInfoButton.setVisibility(View.GONE);
				}
				showNoItemsDialog();

				mPositions.clear();
				break;

			case SHOW_ALL_PRODUCTS:

				// Shows all eight liners, indexes 0 to 7.
				for (int i=0;i<8;i++){
					mPositions.add(i);
				}
				break;

			case 1:
				mPositions.add(5);
				break;

			case 2:
				for (int i=5;i<8;i++){
					mPositions.add(i);
				}
				break;

			case 3:
				for (int i=0;i<5;i++){
					mPositions.add(i);
				}
				break;

			case 4:
				mPositions.add(0);
				mPositions.add(3);
				mPositions.add(5);
				mPositions.add(6);
				break;

			case 5:
				mPositions.add(1);
				mPositions.add(4);
				mPositions.add(7);
				break;

			case 6:
				mPositions.add(2);
				mPositions.add(4);
				mPositions.add(7);
				break;

			case 7:
				for (int i=3;i<6;i++){
					mPositions.add(i);
				}
				break;

			case 8:
				for (int i=0;i<3;i++){
					mPositions.add(i);
				}					
				break;

			case 9:
				for (int i=6;i<8;i++){
					mPositions.add(i);
				}
				break;

			case 10:
				for (int i=5;i<7;i++){
					mPositions.add(i);
				}
				break;

			case 11:
				mPositions.add(7);
				break;

			case 12:
				for (int i=3;i<5;i++){
					mPositions.add(i);
				}
				break;

			case 13:
				mPositions.add(3);
				mPositions.add(5);
				break;

			case 14:
				mPositions.add(0);
				
				break;
				
			case 15:
				mPositions.add(6);
				break;
				
			case 16:
				mPositions.add(5);
				break;
				
			case 17:
				mPositions.add(1);
				break;
				
			case 18:
				mPositions.add(4);
				break;
				
			case 19:
				mPositions.add(2);
				break;
				
			case 20:
				mPositions.add(3);
				break;
				
			case 21:
				mPositions.add(0);
				mPositions.add(3);
				break;
			case 22:
				mPositions.add(2);
				mPositions.add(4);
				break;

			case 23:
				mPositions.add(1);
				mPositions.add(4);
				break;

			// Codes above 100 are handled like the others; 110 shows liners 5 and 7.
			case 110:
				mPositions.add(5);
				mPositions.add(7);
				break;

			case 111:
				mPositions.add(6);
				break;

			case 115:
				mPositions.add(5);
				break;

			case 116:
				mPositions.add(7);
				break;
			}

			setCatagoryByPositions(type, mPositions);


		} else {
			// Neither pads nor liners: no adapter is set and titles stays null, so the button
			// guards return early.
			mPositions.clear();
		}

	}

    /**
     * Non-cancelable dialog, so back and outside taps do nothing and its one button is the only
     * way out. That button logs the tap, sends a back press to the activity, then dismisses the
     * dialog.
     */
    private void showNoItemsDialog() {
		final Dialog customDialog = new Dialog(getActivity());

		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.catalog_no_item_dialog);
		// A transparent window background lets the layout's own shape show without the default
		// dialog frame.
		customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		customDialog.setCancelable(false);
		customDialog.setOwnerActivity(getActivity());
		
		ImageView dialogPopupButtonCancel = (ImageView) customDialog.findViewById(R.id.dialogPopupButtonCancel);
		dialogPopupButtonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				
				GoogleAnalyticsUtils.analyticsSendEvent(getActivity(), "product selector result page", "tap", "back button", 0);

				getActivity().onBackPressed();
				customDialog.dismiss();
			}
		});


		customDialog.show();

	}

	/**
	 * Shows one product series as a contiguous index range and titles the header with the series
	 * name. For pads, series 0 to 3 map to 0–2, 3–7, 8–13 and 14–15; for liners, series 0 and 1
	 * map to 0–4 and 5–7. An unknown series adds nothing and keeps the layout's header text.
	 */
	private void initiateVarsFromCatalog(int type, int position) {

		
		if (type == 1){
			
			general_titles = getResources().getStringArray(R.array.product_names);
			general_descriptions = getResources().getStringArray(R.array.product_descriptions);
			general_long_descriptions = getResources().getStringArray(R.array.product_descriptions_long);
			
			buyUrl = PADS_URL;
			
			switch (position){
			case 0:
				header.setText("Always Infinty");
				mPositions.add(0);
				mPositions.add(1);
				mPositions.add(2);	
				break;
			case 1:
				header.setText("Always Ultra");
				mPositions.add(3);
				mPositions.add(4);
				mPositions.add(5);
				mPositions.add(6);
				mPositions.add(7);
				break;
			case 2:
				header.setText("Always Collection Soie");
				mPositions.add(8);
				mPositions.add(9);
				mPositions.add(10);
				mPositions.add(11);
				mPositions.add(12);
				mPositions.add(13);
				break;
			case 3:
				header.setText("Always Maxi");
				mPositions.add(14);
				mPositions.add(15);
				break;
				
			}
			
			
			// Called even when no case matched, giving an empty adapter.
			setCatagoryByCatagory(type, mPositions);
		} else if (type == 2){
			
			
			general_titles = getResources().getStringArray(R.array.product_names_protege);
			general_descriptions = getResources().getStringArray(R.array.product_descriptions_protege);
			general_long_descriptions = getResources().getStringArray(R.array.product_descriptions_long_protege);
			
			buyUrl = LINERS_URL;
			
			switch (position){
			case 0:
				header.setText("Always Daillies");
				mPositions.add(0);
				mPositions.add(1);
				mPositions.add(2);	
				mPositions.add(3);	
				mPositions.add(4);	
				break;
			case 1:
				header.setText("Always Discreet");
				mPositions.add(5);
				mPositions.add(6);
				mPositions.add(7);
				
				break;
			}
			
			
			setCatagoryByCatagory(type, mPositions);
			
			
		}
		
	}

	/**
	 * mCurrentPosition and selectedLongDescription are only set by onItemSelected. Until a
	 * selection happens, the buttons use index 0 and a null text.
	 */
	private void setListeners() {
		//MORE INFO
		moreInfoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty list (a code with no case) has no product to tell of.
				if (titles == null || titles.length == 0) return;
				GoogleAnalyticsUtils.analyticsSendEvent(getActivity(), "catalog page", "tap", "more info in product " + titles[mCurrentPosition], 0);

				// Shows the long description of the selected item; this is null before any
				// selection.
				moreInfoDialog(selectedLongDescription);
			}
		});

		//BUYNOW
		buyNowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (titles == null || titles.length == 0) return;
				GoogleAnalyticsUtils.analyticsSendEvent(getActivity(), "catalog page", "tap", "buy now button in product " + titles[mCurrentPosition], 0);

				// The URL depends only on the product type, so every item of one carousel opens
				// the same page.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(buyUrl));
				startActivity(browserIntent);
				 
			}
		});

		//IMAGE SELECTOR
		coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				// position indexes the filtered arrays, which are parallel to the adapter's
				// images, so item 2 shows titles[2], descriptions[2] and long_descriptions[2].
				mCurrentPosition = position;
				title.setText(titles[position]);

				description.setText(descriptions[position]);

				selectedLongDescription = long_descriptions[position];

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}
	
	/**
	 * Binds the text views, buttons and carousel, and opens the private "prefs" preferences file.
	 */
	private void initiateViews(Activity activity, View view) {
		title = (TextView) view.findViewById(R.id.title);
		description = (TextView) view.findViewById(R.id.description);
		prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);

		buyNowButton = (ImageView) view.findViewById(R.id.btnBuyNow);
		moreInfoButton = (ImageView) view.findViewById(R.id.emailButton);

		if (moreInfoButton != null) {
			// The button is made visible again on each view creation, because the no-product path
			// may hide it.
			moreInfoButton.setVisibility(View.VISIBLE);
		}

		coverFlow = (CoverFlow) view.findViewById(R.id.coverFlow1);

	}
	
	
	/**
	 * Builds four arrays the size of the position list, copies in the image, title and
	 * descriptions for each index, and sets a new adapter. Example: positions [5, 7] for liners
	 * give two items, holding PRODUCT_SELECTOR_IMAGES_LINERS[5] and [7] and the matching texts. An
	 * empty list gives zero-length arrays and an empty carousel.
	 */
	private void setCatagoryByPositions(int type, ArrayList<Integer> positions){


		images = new ImageView[positions.size()];
		titles = new String[positions.size()];
		descriptions = new String[positions.size()];
		
		long_descriptions = new String[positions.size()];

		if (type == 1){
		for (int i=0; i<positions.size();i++){
			images[i] = new ImageView(activity);
			// The pad image table is indexed with the same values as the string arrays, so both
			// must list products in the same order.
			images[i].setImageResource(Constants.PRODUCT_SELECTOR_IMAGES_PADS[positions.get(i)]);
			titles[i] = general_titles[positions.get(i)];
			descriptions[i] = general_descriptions[positions.get(i)];
			long_descriptions[i] = general_long_descriptions[positions.get(i)];
			
		}
		
		} else if (type == 2){
			for (int i=0; i<positions.size();i++){
				images[i] = new ImageView(activity);
				images[i].setImageResource(Constants.PRODUCT_SELECTOR_IMAGES_LINERS[positions.get(i)]);
				titles[i] = general_titles[positions.get(i)];
				
				
				descriptions[i] = general_descriptions[positions.get(i)];
				long_descriptions[i] = general_long_descriptions[positions.get(i)];
			}
		}
		coverFlow.setAdapter(new ImageAdapter(activity,images));
	}
	
	

	/**
	 * Same steps as setCatagoryByPositions: it fills the parallel arrays from the index list and
	 * sets a new adapter on the carousel.
	 */
	private void setCatagoryByCatagory(int type, ArrayList<Integer> positions){


		images = new ImageView[positions.size()];
		titles = new String[positions.size()];
		descriptions = new String[positions.size()];
		
		long_descriptions = new String[positions.size()];
		
		if (type == 1){
		for (int i=0; i<positions.size();i++){
			images[i] = new ImageView(activity);
			images[i].setImageResource(Constants.PRODUCT_SELECTOR_IMAGES_PADS[positions.get(i)]);
			titles[i] = general_titles[positions.get(i)];
			descriptions[i] = general_descriptions[positions.get(i)];
			long_descriptions[i] = general_long_descriptions[positions.get(i)];
		}
		
		} else if (type == 2){
			for (int i=0; i<positions.size();i++){
				images[i] = new ImageView(activity);
				images[i].setImageResource(Constants.PRODUCT_SELECTOR_IMAGES_LINERS[positions.get(i)]);
				titles[i] = general_titles[positions.get(i)];
				
				
				descriptions[i] = general_descriptions[positions.get(i)];
				long_descriptions[i] = general_long_descriptions[positions.get(i)];
			}
		}
		coverFlow.setAdapter(new ImageAdapter(activity,images));
	}
	

	/**
	 * Opens a translucent, cancelable popup showing the given text. The close button calls cancel,
	 * which runs the cancel listener that dismisses the dialog; a back press takes the same path.
	 */
	public void moreInfoDialog(String text) {

		final Dialog moreInfoDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);

		moreInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		moreInfoDialog.setContentView(R.layout.catalog_more_info_dialog);


		moreInfoDialog.setCancelable(true);
		moreInfoDialog.setOwnerActivity(getActivity());

		TextView about_text = (TextView) moreInfoDialog.findViewById(R.id.about_text);
		
		// The text is set only if the layout has the about_text view; otherwise the popup opens
		// without it.
		if (about_text != null){
			about_text.setText(text);
		}
		

		moreInfoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				dialogInterface.dismiss();

			}

		});

		moreInfoDialog.findViewById(R.id.btnClosePopUp).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						moreInfoDialog.cancel();
					}
				});
		

		moreInfoDialog.show();

	}


	/**
	 * Serves the prebuilt product image views to the CoverFlow; an item's position is also its id
	 * and the object returned by getItem.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private ImageView[] mImages;
		int mGalleryItemBackground;
		
		
		public ImageAdapter(Context context, ImageView[] images) {
			this.mContext = context;
			this.mImages = images;
		}

		public int getCount() {
			// The item count is the length of the image array given in, so zero products give an
			// empty carousel.
			return this.mImages.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		public int getScreenWidth(Activity ctx) {
			Display display = ctx.getWindowManager().getDefaultDisplay();
			int width;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Point size = new Point();
				display.getSize(size);
				width = size.x;
			} else {
				width = display.getWidth(); // deprecated
			}
			return width;
		}

		/**
		 * Creates a new ImageView on each call and shares the drawable of the stored view at that
		 * position; convertView is not reused.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView imageView = new ImageView(mContext);

			if (mImages[position] != null && mImages[position].getDrawable() != null){
				imageView.setImageDrawable(mImages[position].getDrawable());
			}
			
			// Width over 480 pixels gives 300 by 300 items; 480 or less gives 180 by 180.
			if (getScreenWidth(getActivity()) > 480) {
				imageView.setLayoutParams(new Gallery.LayoutParams(300, 300));
			} else {
				imageView.setLayoutParams(new Gallery.LayoutParams(180, 180));
			}
			
			// The drawable is the same object held by the stored image view, so anti-aliasing
			// applies to both.
			BitmapDrawable drawable =  (BitmapDrawable) imageView.getDrawable();
			if (drawable != null){
				drawable.setAntiAlias(true);
			}
			
			return imageView;
		}

		/**
		 * Returns the scale of the item at a given position in the carousel. The
		 * scale can be thought of as the size of the child. A scale of 1.0 is the
		 * size of the child's layout params.
		 * 
		 * @param focused
		 *            boolean indicating if the item at this position is currently
		 *            in focus (centered in the Carousel).
		 * @param offset
		 *            int indicating the number of slots this item is from the
		 *            center of the Carousel
		 * 
		 */
		public float getScale(boolean focused, int offset) {
			/* Formula: 1 / (2 ^ offset) */
			return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
		}

	}
}
