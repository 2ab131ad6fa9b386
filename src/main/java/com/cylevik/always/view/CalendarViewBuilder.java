/*
 * Lays out the month containing today as nested LinearLayouts: a title, a header row, then week
 * rows of seven equal-weight places. All settings are static and shared, so setters must run
 * before build; dayOfWeekHeader and monthTitleHeader have no default and must be set. Each day
 * cell takes its DayModel from CalendarFactory and its look from that model or the shared default.
 * Each cell reports taps to the listener set at the time it was built.
 */
package com.cylevik.always.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylevik.always.model.CalendarFactory;
import com.cylevik.always.model.DayModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Builds the view of the current month from static settings: the cell class, the week-day header
 * (Sunday first), the month title format, the cell listener and the default cell look.
 */
public class CalendarViewBuilder {

	/**
	 * Scaled by screen density: at density 2.0 a cell is 80 px high.
	 */
	private static final int CELL_HEIGHT_DP = 40;

	/**
	 * Instantiated by reflection in newCell, so the class must have a public constructor taking
	 * just a Context.
	 */
	private static Class<? extends AbstractCalendarCellView> calendarCellClass = DefaultCalendarCellView.class;
	private static String[] dayOfWeekHeader;
	private static SimpleDateFormat monthTitleHeader;
	private static CalendarCellEventListener listener;
	/**
	 * The look for any day whose DayModel has none of its own.
	 */
	private static DefaultCalendarCellViewParams calendarCellViewParam = new DefaultCalendarCellViewParams();

	public static void setCalendarCellClass(Class<? extends AbstractCalendarCellView> cellClass) {
		calendarCellClass = cellClass;
	}

	public static void setDayOfWeekHeader(String[] names) {
		dayOfWeekHeader = names;
	}

	public static void setMonthTitleHeader(SimpleDateFormat format) {
		monthTitleHeader = format;
	}

	public static void setOnCalendarCellSelectedListener(CalendarCellEventListener cellListener) {
		listener = cellListener;
	}

	public static void setCalendarCellViewParam(DefaultCalendarCellViewParams params) {
		calendarCellViewParam = params;
	}

	/**
	 * The current month: its title, the week-day header, then weeks of 7 columns with a cell per day.
	 */
	public static View build(Context context, Resources resources) {
		int cellHeight = (int) (CELL_HEIGHT_DP * resources.getDisplayMetrics().density);
		LinearLayout month = new LinearLayout(context);
		month.setOrientation(LinearLayout.VERTICAL);

		Calendar first = Calendar.getInstance();
		// Only the day moves to the 1st; year and month stay today's, so the built month is always
		// the current one.
		first.set(Calendar.DAY_OF_MONTH, 1);

		TextView title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		title.setText(monthTitleHeader.format(first.getTime()));
		month.addView(title);

		LinearLayout header = newWeek(context, month);
		for (String name : dayOfWeekHeader) {
			TextView dayName = new TextView(context);
			dayName.setGravity(Gravity.CENTER);
			dayName.setText(name);
			header.addView(dayName, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}

		// Empty places before the 1st, so each day sits under its week day.
		int column = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		LinearLayout week = newWeek(context, month);
		// Calendar.SUNDAY is 1 and SATURDAY 7, so a month starting on a Wednesday (4) gets three
		// blank places.
		for (int i = 0; i < column; i++) {
			week.addView(new View(context), new LinearLayout.LayoutParams(0, cellHeight, 1));
		}
		// The month's length, 28 to 31 days.
		int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= days; day++) {
			// A full row of seven starts a new week row.
			if (column == 7) {
				week = newWeek(context, month);
				column = 0;
			}
			// Calendar months count from 0 and the factory's from 1, so December gives 11 + 1 =
			// 12.
			DayModel dayModel = CalendarFactory.getDayModel(first.get(Calendar.YEAR),
					first.get(Calendar.MONTH) + 1, day);
			week.addView(newCell(context, dayModel), new LinearLayout.LayoutParams(0, cellHeight, 1));
			column++;
		}
		// Blanks fill out the last week so its cells keep the width of full rows; a 30-day month
		// starting on a Wednesday ends at column 5 and gets two.
		for (; column < 7; column++) {
			week.addView(new View(context), new LinearLayout.LayoutParams(0, cellHeight, 1));
		}
		return month;
	}

	/**
	 * Each week is a horizontal row added to the month at full width.
	 */
	private static LinearLayout newWeek(Context context, LinearLayout month) {
		LinearLayout week = new LinearLayout(context);
		week.setOrientation(LinearLayout.HORIZONTAL);
		month.addView(week, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return week;
	}

	private static AbstractCalendarCellView newCell(Context context, DayModel dayModel) {
		AbstractCalendarCellView cell;
		try {
			// A cell class without a public Context constructor, or an abstract one, fails here
			// and build throws an unchecked exception.
			cell = calendarCellClass.getConstructor(Context.class).newInstance(context);
		} catch (Exception e) {
			throw new RuntimeException("No cell made from " + calendarCellClass, e);
		}
		DefaultCalendarCellViewParams params = dayModel.getCalendarCellViewParam();
		cell.setDayModel(dayModel, params != null ? params : calendarCellViewParam);

		// The listener is captured now, so setting another later does not reach cells already
		// built; it must be set before build or a tap on a cell fails.
		final CalendarCellEventListener cellListener = listener;
		cell.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap toggles only this cell's selection and reports the new state; other cells
				// stay as they are.
				v.setSelected(!v.isSelected());
				cellListener.onSelectionChanged((AbstractCalendarCellView) v, v.isSelected());
			}
		});
		cell.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				cellListener.onLongPress((AbstractCalendarCellView) v);
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
			}
		});
		return cell;
	}
}
