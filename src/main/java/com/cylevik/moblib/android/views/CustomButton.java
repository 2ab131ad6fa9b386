package com.cylevik.moblib.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Single widget for displaying button that can consist of: text, text color,
 * background
 * 
 * 
 */
public class CustomButton extends FrameLayout {
	/**
	 * Both are taken from the inflated children in onFinishInflate.
	 */
	private ImageView mButtonBackgroundImage;
	private TextView mButtonText;

	/**
	 * Pass this as color to keep the current text color.
	 */
	public static final int KEY_TEXT_NO_COLOR = -1;

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The button's parts are its inflated ImageView and TextView children.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ImageView)
				mButtonBackgroundImage = (ImageView) getChildAt(i);
			else if (getChildAt(i) instanceof TextView)
				mButtonText = (TextView) getChildAt(i);
		}
	}

	public void setButtonBackground(int resid) {
		mButtonBackgroundImage.setBackgroundResource(resid);
	}

	public void setText(int resid, int color) {
		mButtonText.setText(resid);
		if (KEY_TEXT_NO_COLOR != color)
			mButtonText.setTextColor(color);
	}

}
