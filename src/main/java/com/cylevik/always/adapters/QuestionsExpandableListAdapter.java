/*
 * Serves the questions as groups and, for any group, the answer at the same index as its single
 * child. The answer is looked up by the group index, so the answers array needs at least as many
 * entries as the questions array or expanding a late group throws.
 */
package com.cylevik.always.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cylevik.always_android_fr.R;

/**
 * Questions as groups (layout question_row), each with its answer as the only child (layout
 * answer_row). The two arrays are parallel.
 */
public class QuestionsExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private String[] questions;
	private String[] answers;

	public QuestionsExpandableListAdapter(Context context, String[] questions, String[] answers) {
		this.context = context;
		this.questions = questions;
		this.answers = answers;
	}

	@Override
	public int getGroupCount() {
		return questions.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child, its answer, whatever the position.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return questions[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition plays no part: group 3 always gives answers[3].
		return answers[groupPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids only need to be unique within their group; with one child per group this is
		// always 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, and the adapter offers no way to change its arrays, so a position
		// keeps its id.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View row = convertView;
		// Only a null view is inflated; a recycled one gets its text replaced below.
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.question_row, parent, false);
		}
		((TextView) row.findViewById(R.id.questionText)).setText(questions[groupPosition]);
		return row;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.answer_row, parent, false);
		}
		((TextView) row.findViewById(R.id.answerText)).setText(answers[groupPosition]);
		return row;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Answers are shown but cannot be selected, so tapping one does nothing.
		return false;
	}
}
