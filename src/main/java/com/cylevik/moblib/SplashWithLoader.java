package com.cylevik.moblib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Full-screen splash image shown while subclass tasks run, then hands off to nextActivityClass.
 */
public abstract class SplashWithLoader extends Activity implements SplashLoaderCallback
	{
	/**
	 * Is the splash screen still showing?
	 */
	protected boolean _active;

	/**
	 * Also the lock: the timer thread holds it for the whole wait, so handleResults blocks until
	 * the splash time passes.
	 */
	protected final AtomicBoolean timerDone;

	/**
	 * Set this value to the amount of time you want the splash screen (in
	 * milliseconds)
	 */
	protected int splashTime;
	/**
	 * Must be set to a real drawable resource before onCreate; -1 is the unset value.
	 */
	protected int splashImageId;

	/**
	 * Must be set before handleResults, or the intent has no target class.
	 */
	protected Class<?> nextActivityClass;

	public SplashWithLoader()
		{
		_active = true;
		timerDone = new AtomicBoolean(false);
		splashTime = 3000;
		splashImageId = -1;
		}

	/** {@inheritDoc} */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
		{
		super.onWindowFocusChanged(hasFocus);
		}

	/** {@inheritDoc} */
	@Override
	protected void onResume()
		{
		super.onResume();
		}

	/** {@inheritDoc} */
	@Override
	protected void onPause()
		{
		super.onPause();
		}

	/**
	 * Set this to whatever data you need to get from the activity to the next
	 * one.
	 * 
	 * @param i
	 *          pass it to the next Activity
	 */
	protected abstract void addDataToIntent(Intent i);

	/**
	 * Does the actual work
	 */
	protected abstract void runTasks();

	/** Sets the result of the action. */
	protected abstract void getResults();

	/**
	 * Close the splash screen and pass control to the next {@link Activity}.
	 * 
	 */
	@Override
	public void handleResults()
		{
		// Results are read only once the timer has finished; the activity switch happens either
		// way.
		synchronized (timerDone)
			{
			if (timerDone.get())
				{
				getResults();
				}
			}
		goToNextActivity();
		}

	private void goToNextActivity()
		{
		// create new intent
		Intent i = new Intent();
		i.setClass(getApplicationContext(), nextActivityClass);
		addDataToIntent(i);
		startActivity(i);
		// Finishing removes the splash from the back stack.
		finish();
		}

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		// requestWindowFeature() must be called before adding content
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ImageView splashImg = new ImageView(this);
		// Added without setContentView; the window feature request must come first.
		addContentView(splashImg, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		splashImg.setImageResource(splashImageId);

		// thread for displaying the SplashScreen
		startTimer();
		}

	private void startTimer()
		{
		Thread splashThread = new Thread()
			{
				@Override
				public void run()
					{
					synchronized (timerDone)
						{
						try
							{
							int waited = 0;
							// Waits in one-second steps, so the total is splashTime rounded up to
							// whole seconds, e.g. 3000 ms means three sleeps.
							while (_active && (waited < splashTime))
								{
								sleep(1000);
								// If _active is cleared during a sleep, waited stops growing and
								// the loop ends on the next check.
								if (_active)
									{
									waited += 1000;
									}
								}
							}
						catch (Exception e)
							{

							}
						finally
							{
							// Set even when the sleep is interrupted, so handleResults can never
							// block forever.
							timerDone.set(true);
							}
						}
					}
			};
		splashThread.start();
		}
	}
