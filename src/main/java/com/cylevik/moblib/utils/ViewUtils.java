/*
 * Converts between dp and pixels by screen density, shows a progress dialog with a message, and
 * builds state-list backgrounds so a button changes images when focused, pressed or disabled.
 */
package com.cylevik.moblib.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

public class ViewUtils {
	/**
	 * Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5 is 5.0,
	 * giving 5.
	 */
	public static int DPIToPixels(Context context, int dp) {
		// Get the screen's density scale
		final float scale = context.getResources().getDisplayMetrics().density;

		// Convert the dps to pixels, based on density scale
		return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * Same rounding the other way: 5 px at density 1.5 is 3.33, plus 0.5 is 3.83, giving 3.
	 */
	public static int PixelsToDPI(Context context, int pixels) {
	    // Get the screen's density scale
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // Convert the pixels to dps, based on density scale
	    return (int) (pixels / scale + 0.5f);
	}
	
	/**
	 * Shows the dialog at once and returns it so the caller can dismiss it later.
	 */
	public static Dialog showLoadingProgress(Activity activity, int messageResId) {
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(messageResId));
		dialog.show();
		
		return dialog;
	}
	
	/**
	 * Focused and pressed both use pressedImg, loaded as a separate drawable for each state. The
	 * first state set that fits the button's state is the one drawn, and a disabled button fits
	 * none, so this list gives it no image.
	 */
	public static void setButtonStates(View button, int normalImg, int pressedImg) {
		int enabled = android.R.attr.state_enabled;
		int focused = android.R.attr.state_focused;
		int pressed = android.R.attr.state_pressed;
		
		Resources res = button.getContext().getApplicationContext().getResources();
		Drawable button_normal = res.getDrawable(normalImg);
		Drawable button_selected = res.getDrawable(pressedImg);
		Drawable button_pressed = res.getDrawable(pressedImg);
		StateListDrawable stateList;

		stateList = new StateListDrawable();

		// A negative attribute id means that state must be off.
		stateList.addState(new int[]{enabled, -focused, -pressed}, button_normal);
		stateList.addState(new int[]{enabled, focused, -pressed}, button_selected);
		stateList.addState(new int[]{enabled, pressed, -focused}, button_pressed);
		stateList.addState(new int[]{enabled, pressed, focused}, button_pressed);

		button.setBackgroundDrawable(stateList);
	}
	
	/**
	 * Same as the three-argument form, plus four disabled sets covering every focus and press
	 * combination, all drawn with disableImg.
	 */
	public static void setButtonStates(View button, int normalImg, int pressedImg, int disableImg) {
		int enabled = android.R.attr.state_enabled;
		int focused = android.R.attr.state_focused;
		int pressed = android.R.attr.state_pressed;
		
		Resources res = button.getContext().getApplicationContext().getResources();
		Drawable button_normal = res.getDrawable(normalImg);
		Drawable button_selected = res.getDrawable(pressedImg);
		Drawable button_pressed = res.getDrawable(pressedImg);
		Drawable button_disabled = res.getDrawable(disableImg);
		StateListDrawable stateList;

		stateList = new StateListDrawable();

		stateList.addState(new int[]{enabled, -focused, -pressed}, button_normal);
		stateList.addState(new int[]{enabled, focused, -pressed}, button_selected);
		stateList.addState(new int[]{enabled, pressed, -focused}, button_pressed);
		stateList.addState(new int[]{enabled, pressed, focused}, button_pressed);
		
		stateList.addState(new int[]{-enabled, -focused, -pressed}, button_disabled);
		stateList.addState(new int[]{-enabled, focused, -pressed}, button_disabled);
		stateList.addState(new int[]{-enabled, -focused, pressed}, button_disabled);
		stateList.addState(new int[]{-enabled, focused, pressed}, button_disabled);

		button.setBackgroundDrawable(stateList);
	}
}
