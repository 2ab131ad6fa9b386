package com.cylevik.always;

/**
 * Asked by the calendar to open the reminder-note screen for a day; month counts from 1.
 */
public interface OnMemoFragmentCalledListener {
	/**
	 * Month 1-12, passed unchanged to MemoFragment and its note.
	 */
	public void onMemoFragmentCalled(int year, int month, int day);
}
