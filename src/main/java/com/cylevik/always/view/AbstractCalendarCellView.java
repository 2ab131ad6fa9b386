package com.cylevik.always.view;

import android.content.Context;
import android.view.View;

import com.cylevik.always.model.DayModel;

/**
 * A day cell of the calendar CalendarViewBuilder builds; subclasses draw it. Subclasses need a
 * constructor taking a Context: the builder makes the cells through it.
 */
public abstract class AbstractCalendarCellView extends View {

	private DayModel dayModel;
	// The day's own look, else the builder's default one.
	protected DefaultCalendarCellViewParams params;

	/**
	 * Subclasses need a public constructor of this shape; the builder finds it through
	 * getConstructor.
	 */
	public AbstractCalendarCellView(Context context) {
		super(context);
	}

	public DayModel getDayModel() {
		return dayModel;
	}

	/**
	 * Package-private: only the builder sets these, and params is never null after it does.
	 */
	void setDayModel(DayModel dayModel, DefaultCalendarCellViewParams params) {
		this.dayModel = dayModel;
		this.params = params;
	}
}
