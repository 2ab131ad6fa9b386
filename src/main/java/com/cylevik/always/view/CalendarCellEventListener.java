package com.cylevik.always.view;

/**
 * Told when a day cell of the built calendar is tapped or long pressed.
 */
public interface CalendarCellEventListener {

	/**
	 * selected is the cell's state after the tap toggled it.
	 */
	void onSelectionChanged(AbstractCalendarCellView calCellView, boolean selected);

	void onLongPress(AbstractCalendarCellView calCellView);
}
