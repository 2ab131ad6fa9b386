/*
 * Shows one profile page in a WebView, addressed by a numeric id and placed under a text label
 * holding the given name. The values come in through the three-argument constructor, which stores
 * them in the arguments, and onCreateView reads them from there. This works even after the
 * framework recreates the fragment through the empty constructor. A progress dialog is shown for
 * up to 4000 ms and is closed by a Timer task or by onDestroyView.
 */
package com.cylevik.always.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cylevik.always.AlwaysApp;
import com.cylevik.always_android_fr.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ValidFragment") 
public class FacebookProfileFragment extends Fragment {

	WebView facebookView;
	Activity activity;
	long facebookId;
	Activity hostActivity;
	String name;
	TextView facebookName;
	OnUpdateFramentListener listener;
	protected ProgressDialog progrDialog;
	Timer timer;

	@SuppressLint("ValidFragment")
	public FacebookProfileFragment(Activity myActivity, long facebookId,
			String name) {
		this.facebookId = facebookId;
		this.name = name;
		this.hostActivity = myActivity;
		// The id and name go into the arguments because the fields set above are lost when the
		// framework recreates the fragment.
		Bundle args = new Bundle();
		args.putLong("facebookId", facebookId);
		args.putString("name", name);
		setArguments(args);
	}

	/**
	 * Framework re-creation uses this constructor and restores the saved arguments. A fragment
	 * built with it directly has no arguments, so onCreateView throws NullPointerException at
	 * getArguments().
	 */
	public FacebookProfileFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		facebookId = getArguments().getLong("facebookId");
		name = getArguments().getString("name");
		View view = inflater.inflate(R.layout.facebook_profile_fragment,
				container, false);
		
		
		progrDialog = new ProgressDialog(getActivity());
		progrDialog.setMessage("");
		progrDialog.show();
		
		initiateViews(view);
		setListeners();
		

		activity = getActivity();
		if (activity != null) {
			// Sets the shared innerFragment flag in AlwaysApp; nothing in this class clears it.
			AlwaysApp.innerFragment = true;
			
			// The id is appended to the fixed base as decimal digits, so an id of 42 becomes the
			// path /42.
			String url = "http://www.facebook.com/" + Long.toString(facebookId);
			facebookName.setText(name);
			facebookView.loadUrl(url);
			// The default WebViewClient keeps links followed from the page inside this WebView
			// instead of handing them to another app.
			facebookView.setWebViewClient(new WebViewClient());
		}
		
		timer = new Timer();

		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (progrDialog != null) {
					progrDialog.dismiss();
					progrDialog = null;
				}
			}
		}, 4000);

		return view;
	}

	@Override
	public void onDestroyView() {
		// Leaving or rotating within the 4000 ms: the timer stops and the dialog closes with this
		// view instead of outliving its window.
		timer.cancel();
		ProgressDialog dialog = progrDialog;
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroyView();
	}
	
	private void setListeners() {
		
	}

	private void initiateViews(View v) {
		facebookView = (WebView) v.findViewById(R.id.facebookView);
		facebookName = (TextView) v.findViewById(R.id.name);
	}

	public interface OnUpdateFramentListener {
		public void onUpdateFragment(String name);
	}
}
