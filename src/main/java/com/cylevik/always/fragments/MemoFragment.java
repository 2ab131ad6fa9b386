package com.cylevik.always.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cylevik.always.DatabaseService;
import com.cylevik.always_android_fr.R;
import com.cylevik.moblib.utils.GoogleAnalyticsUtils;

/**
 * Writes a reminder note for one day, month 1-based as the calendar looks notes up. Takes its date
 * through the constructor and keeps it in the arguments for framework recreation.
 */
@SuppressLint("ValidFragment")
public class MemoFragment extends Fragment implements OnClickListener {

	int year, month, day;
	EditText memoText;
	Button save;
	Button dismiss;

	/**
	 * The date also goes into the arguments, which the framework keeps when it re-creates the
	 * fragment.
	 */
	@SuppressLint("ValidFragment")
	public MemoFragment(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
		Bundle args = new Bundle();
		args.putIntArray("date", new int[] { year, month, day });
		setArguments(args);
	}

	/**
	 * Used by the framework on re-creation; the fields are filled from the arguments in
	 * onCreateView.
	 */
	public MemoFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read from the arguments every time, so a re-created fragment shows the same day. Only
		// the three-argument constructor sets "date".
		int[] date = getArguments().getIntArray("date");
		year = date[0];
		month = date[1];
		day = date[2];
		// The label reads day/month/year with the month as passed, e.g. "25/12/2010".
		View view = inflater.inflate(R.layout.add_event, container, false);

		((TextView) view.findViewById(R.id.memoHour)).setText(day + "/" + month + "/" + year);
		memoText = (EditText) view.findViewById(R.id.memoText);
		save = (Button) view.findViewById(R.id.save);
		dismiss = (Button) view.findViewById(R.id.dismiss);
		save.setOnClickListener(this);
		dismiss.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == save) {
			// The event value is always 0.
			GoogleAnalyticsUtils.analyticsSendEvent(getActivity(), "add reminder page", "tap", "confirm button", 0L);
			String text = memoText.getText().toString().trim();
			// An empty note is refused and the screen stays open.
			if (text.length() == 0) {
				Toast.makeText(getActivity(), getString(R.string.add_event_error), Toast.LENGTH_SHORT).show();
				return;
			}
			// addNote takes the day first, then the 1-based month, then the year.
			DatabaseService.addNote(day, month, year, text, getActivity());
		} else {
			GoogleAnalyticsUtils.analyticsSendEvent(getActivity(), "add reminder page", "tap", "cancel button", 0L);
		}
		// Back to the calendar that opened this screen.
		getFragmentManager().popBackStack();
	}
}
