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
	 * Neither child view is assigned in the shown code, so the setters throw NullPointerException
	 * until they are set.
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
