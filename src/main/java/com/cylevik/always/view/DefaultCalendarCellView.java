/*
 * Paints one calendar day cell from the inherited params object and day model. Selection swaps the
 * two colours, so a selected cell shows its day number in the background colour on a fill of the
 * font colour.
 */
package com.cylevik.always.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws a day cell: the background, a border and the day number, colours swapped while selected.
 */
public class DefaultCalendarCellView extends AbstractCalendarCellView {

	/**
	 * One anti-aliased Paint is reused for the border and then the text on every draw, so style
	 * and colour are set again before each pass.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DefaultCalendarCellView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int bg = isSelected() ? params.getFontColorPrior() : params.getBgColor();
		int font = isSelected() ? params.getBgColor() : params.getFontColorPrior();
		canvas.drawColor(bg);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(params.getColorCellBorder());
		// Inset by one pixel so the right and bottom strokes fall inside the view instead of past
		// its last row and column.
		canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(font);
		// Text is half the cell height, so the digits scale with the cell.
		paint.setTextSize(getHeight() / 2f);
		paint.setTextAlign(Paint.Align.CENTER);
		// Centres the text vertically, where ascent is negative; for a height of 100 with ascent
		// -38 and descent 10 the baseline is (100 + 38 - 10) / 2 = 64.
		float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2f;
		canvas.drawText(String.valueOf(getDayModel().getDay()), getWidth() / 2f, baseline, paint);
	}
}
