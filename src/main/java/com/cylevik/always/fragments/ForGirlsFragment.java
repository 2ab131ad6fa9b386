/*
 * Shows the brand site in a WebView, with refresh, back and forward buttons acting on its history.
 * Unlike the brand page fragment, it leaves JavaScript at the WebView default. A 4000 ms Timer
 * task or onDestroyView closes the progress dialog that opens with the view. After the view is
 * built, the host, which must implement FragmentFinishedLoadingListener, is notified and an
 * analytics event is sent.
 */
package com.cylevik.always.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.cylevik.always.FragmentFinishedLoadingListener;
import com.cylevik.always_android_fr.R;
import com.cylevik.moblib.utils.GoogleAnalyticsUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ForGirlsFragment extends Fragment{

	WebView forGirlsWebView;
	Activity activity;
	FragmentFinishedLoadingListener listener;
	protected ProgressDialog progrDialog;
	Timer timer;
	
	ImageView back, refresh, forward;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.for_girls, container, false);
		
		progrDialog = new ProgressDialog(getActivity());
		progrDialog.setMessage("");
		progrDialog.show();
		
		forGirlsWebView = (WebView) view.findViewById(R.id.forGirlsWebView);
		forGirlsWebView.loadUrl("http://www.brand.example/");
		// With a plain WebViewClient, links the user follows load inside this WebView, so back and
		// forward have history to move through.
		forGirlsWebView.setWebViewClient(new WebViewClient());
		
		// initiateViews must run before setListeners, which dereferences the three ImageViews.
		initiateViews(view);
		setListeners();
		
		timer = new Timer();

		// The task fires once after 4000 ms and nulls progrDialog, so onDestroyView then skips its
		// dismiss.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (progrDialog != null) {
					progrDialog.dismiss();
					progrDialog = null;
				}
			}
		}, 4000);
		
		activity = getActivity();
		
		if (activity != null) {
			// The cast throws ClassCastException for a host that does not implement
			// FragmentFinishedLoadingListener.
			listener = (FragmentFinishedLoadingListener) activity;
			listener.onFragmentFinishedLoading();
		}
		
		GoogleAnalyticsUtils.analyticsSendEvent(getActivity(), "site page", "site", "enter site page", 0L);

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

	private void initiateViews( View v) {
		
		refresh = (ImageView)v.findViewById(R.id.refresh);
		back = (ImageView)v.findViewById(R.id.leftArrow);
		forward = (ImageView)v.findViewById(R.id.rightArrow);
		
		
		
	}
	
	private void setListeners() {
		
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				forGirlsWebView.reload();
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				forGirlsWebView.goBack();
			}
		});
		
		forward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				forGirlsWebView.goForward();
			}
		});
	
	}
}
