/*
 * Mutable colour holder that DefaultCalendarCellView reads on every draw, so a change shows on the
 * next redraw. Colours are packed ARGB ints as used by android.graphics.Color, and the defaults
 * give black numbers on white with light-grey borders.
 */
package com.cylevik.always.view;

import android.graphics.Color;

/**
 * The look of a calendar cell: day number colour, background and border.
 */
public class DefaultCalendarCellViewParams {

	/**
	 * Text colour normally, but the fill colour while a cell is selected.
	 */
	private int fontColorPrior = Color.BLACK;
	private int bgColor = Color.WHITE;
	private int colorCellBorder = Color.LTGRAY;

	public int getFontColorPrior() {
		return fontColorPrior;
	}

	public void setFontColorPrior(int fontColorPrior) {
		this.fontColorPrior = fontColorPrior;
	}

	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public int getColorCellBorder() {
		return colorCellBorder;
	}

	public void setColorCellBorder(int colorCellBorder) {
		this.colorCellBorder = colorCellBorder;
	}
}
