/*
 * Shows the brand's page in a JavaScript-enabled WebView, with refresh, back and forward buttons
 * wired to the WebView's own history. A progress dialog opens with the view and is closed either
 * by a Timer task after 4000 ms or by onDestroyView, whichever comes first. The task nulls the
 * shared progrDialog field, so onDestroyView skips the second dismiss. Once the view is built, the
 * host, which must implement FragmentFinishedLoadingListener, is told loading has finished, and an
 * analytics event is sent.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.cylevik.always.FragmentFinishedLoadingListener;
import com.cylevik.always_android_fr.R;
import com.cylevik.moblib.utils.GoogleAnalyticsUtils;

import java.util.Timer;
import java.util.TimerTask;

public class FacebookFragment extends Fragment {
	
	public static final String FACEBOOK_ADDRESS = "https://www.facebook.com/brandpage";
	
	WebView facebookWebView;
	private WebSettings webSettings;
	Activity activity;
	FragmentFinishedLoadingListener listener;
	protected ProgressDialog progrDialog;
	Timer timer;
	
	ImageView back, refresh, forward;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.facebook, container, false);
		
		progrDialog = new ProgressDialog(getActivity());
		progrDialog.setMessage("");
		// The dialog is not tied to page progress; only the timer or onDestroyView closes it.
		progrDialog.show();

		facebookWebView = (WebView) view.findViewById(R.id.facebookWebView);
	    webSettings = facebookWebView.getSettings();
	    
	    webSettings.setJavaScriptEnabled(true);
	    facebookWebView.loadUrl(FACEBOOK_ADDRESS);
	    // JavaScript stays on after each page finishes, so later navigations within the view
	    // (refresh, back, forward, links) load with it too.
	    facebookWebView.setWebViewClient(new WebViewClient() {
	    	 public void onPageFinished(WebView view, String url) {       
		           if (webSettings != null){
		        	   webSettings.setJavaScriptEnabled(true);
		           }
		        }
	    	});
	    
	    WebSettings settings = facebookWebView.getSettings();
	    settings.setJavaScriptEnabled(true);
	    
	    // initiateViews must come before setListeners, which uses the three ImageViews that it
	    // looks up.
	    initiateViews(view);
	    setListeners();
	    
	    activity = getActivity();
		
		if (activity != null) {
			// The cast throws ClassCastException if the host does not implement
			// FragmentFinishedLoadingListener. The host is notified as soon as the view is built,
			// not when the page finishes loading.
			listener = (FragmentFinishedLoadingListener) activity;
			listener.onFragmentFinishedLoading();
		}
		
		timer = new Timer();

		// The task fires once, 4000 ms after scheduling, and clears progrDialog so that
		// onDestroyView does not dismiss the dialog again.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (progrDialog != null) {
					progrDialog.dismiss();
					progrDialog = null;
				}
			}
		}, 4000);
			
		GoogleAnalyticsUtils.analyticsSendEvent(getActivity(), "fb page", "fb page", "enter fb page", 0L);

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
		
		// All three buttons act on the WebView's own navigation history, not on the fragment back
		// stack.
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				facebookWebView.reload();
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				facebookWebView.goBack();
			}
		});
		
		forward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				facebookWebView.goForward();
			}
		});
	}

	private void initiateViews( View v) {
		
		refresh = (ImageView)v.findViewById(R.id.refresh);
		back = (ImageView)v.findViewById(R.id.leftArrow);
		forward = (ImageView)v.findViewById(R.id.rightArrow);
		
	}

}
