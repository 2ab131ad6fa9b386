/*
 * Shows one category of questions and answers in an expandable list, choosing the paired string
 * arrays from the "id" argument and handing them to QuestionsExpandableListAdapter. Arguments must
 * be set before the view is created, since they are read unchecked here.
 */
package com.cylevik.always.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.cylevik.always.adapters.QuestionsExpandableListAdapter;
import com.cylevik.always_android_fr.R;

/**
 * Questions and answers of one category: the "id" argument is 1 (regles) or 2 (hygiene).
 */
public class QuestionsFragment extends Fragment {

	ExpandableListView list;
	QuestionsExpandableListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.questions, container, false);

		int id = getArguments().getInt("id");
		String[] questions, answers;
		// Any other id, including 0 when the "id" key is absent, falls to the hygiene arrays.
		if (id == 1) {
			questions = getResources().getStringArray(R.array.questions_regles);
			answers = getResources().getStringArray(R.array.answers_regles);
		} else {
			questions = getResources().getStringArray(R.array.questions_hygiene);
			answers = getResources().getStringArray(R.array.answers_hygiene);
		}

		adapter = new QuestionsExpandableListAdapter(getActivity(), questions, answers);
		list = (ExpandableListView) view.findViewById(R.id.list);
		list.setAdapter(adapter);

		return view;
	}
}
