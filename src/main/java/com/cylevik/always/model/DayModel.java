package com.cylevik.always.model;

import com.cylevik.always.view.DefaultCalendarCellViewParams;

/**
 * One calendar date (month 1-based), with the cell look of that date when it has its own.
 */
public class DayModel {

	/**
	 * The date never changes, so the factory key stays valid.
	 */
	private final int year;
	private final int month;
	private final int day;
	// Null until set: the cell then uses the builder's default look.
	private DefaultCalendarCellViewParams calendarCellViewParam;

	/**
	 * Package-private, so only CalendarFactory makes these, one per date.
	 */
	DayModel(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getDay() {
		return day;
	}

	public DefaultCalendarCellViewParams getCalendarCellViewParam() {
		return calendarCellViewParam;
	}

	public void setCalendarCellViewParam(DefaultCalendarCellViewParams calendarCellViewParam) {
		this.calendarCellViewParam = calendarCellViewParam;
	}

	/**
	 * Year first, as CalendarFragment.parseDate reads it: "2010/12/25".
	 */
	@Override
	public String toString() {
		// Not zero padded: 5 January 2010 gives "2010/1/5".
		return year + "/" + month + "/" + day;
	}
}
