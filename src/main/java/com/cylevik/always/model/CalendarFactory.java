package com.cylevik.always.model;

import java.util.HashMap;

/**
 * Hands out one DayModel per date, so a look set on a date reaches the cell the builder makes for it.
 */
public class CalendarFactory {

	/**
	 * Grows by one entry per new date and is never emptied. Only getDayModel touches it, under the
	 * class lock.
	 */
	private static final HashMap<String, DayModel> dayModels = new HashMap<String, DayModel>();

	/**
	 * @param month 1-based: getDayModel(2010, 12, 25) is Christmas.
	 */
	public static synchronized DayModel getDayModel(int year, int month, int day) {
		// Same form as DayModel.toString; no zero padding, so 2010/1/5 and 2010/01/05 never both
		// occur.
		String key = year + "/" + month + "/" + day;
		DayModel dayModel = dayModels.get(key);
		if (dayModel == null) {
			dayModel = new DayModel(year, month, day);
			dayModels.put(key, dayModel);
		}
		return dayModel;
	}
}
