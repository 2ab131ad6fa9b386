/*
 * Collects device details and logcat output into a report file on external storage, then offers it
 * through a send chooser. The constructor shows a progress dialog and creates a Handler, so it
 * must run on a thread with a Looper; it also fixes the report path. run writes the file on the
 * worker thread, while the dialog's dismiss listener and the read loop share the volatile cancel
 * flag, so dismissing the dialog stops further writes and skips the send step. A failure to open
 * the file posts an alert back through the Handler.
 */
package com.cylevik.moblib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.cylevik.always.utils.Logger;
import com.cylevik.always_android_fr.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SendLogThread extends Thread {
	private static final String VALUE_REPORT_FILENAME = "Cylevik.report";
	/**
	 * Cap on copied log text; readWrite counts each line's length plus one for the newline, so
	 * multi-byte text can go past it in bytes.
	 */
	private static final long VALUE_MAX_LOG_FILE_SIZE = 1024L * 1024 * 2; //2MB
	/**
	 * Reading stops after this many milliseconds even if the size cap was not reached.
	 */
	private static final long VALUE_READ_TIMEOUT = 15000L;
	
	private Context mContext;
	private String mFileName;
	/**
	 * Set from the UI thread by the dismiss listener and read by the worker; volatile makes each
	 * write visible to the loop.
	 */
	private volatile boolean mCancelled;
	private Handler mHandler;
	private Dialog mProgress;
	

	public SendLogThread(Activity activity) {
		mContext = activity;
		mHandler = new Handler();
		
		mProgress = ViewUtils.showLoadingProgress(activity, R.string.reading_log);
		mProgress.setCancelable(true);
		// The dialog is cancelable, so a back press also dismisses it and cancels. run's own
		// dismiss at the end also sets the flag, but only after the send check.
		mProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				cancel();
			}});
		
		// The path is fixed before start, so run only has to open it.
		mFileName = createReportFile();
	}
	
	public void cancel() {
		mCancelled = true;
	}

	@Override
	public void run() {
		try {
			File file = new File(mFileName);
			// If the file can't be opened, the outer catch cancels and shows the storage alert.
			FileOutputStream fos = new FileOutputStream(file);
			DataOutputStream out = new DataOutputStream(fos);
			try {
				Runtime runtime = Runtime.getRuntime();
				String[] cmd = new String[] {"logcat"};
				// logcat without arguments keeps streaming, so the copy is bounded by the size cap
				// and timeout rather than by end of stream.
				Process process = runtime.exec(cmd);
				DataInputStream  input = new DataInputStream(process.getInputStream());
				
				// A short pause gives logcat time to produce output before available() is checked.
				Thread.sleep(300);
				
				try {
					readWrite(input, out);
				} catch (Exception e) {
					Logger.l(e);
				}
				
				// Destroying the process ends its output; this runs whether or not readWrite
				// threw.
				process.destroy();
				input.close();
			} catch (Exception e) {
				Logger.l(e);
			}
			fos.close();	
		} catch (Exception e) {
			cancel();
			showSDCardNotReadyAlert();
			Logger.l(e);
		} 
		
		// Sends only when nothing cancelled the run, neither a dismissed dialog nor a failed file
		// open.
		if(!mCancelled) onSendLogDone();
		mProgress.dismiss();
	}

	
	private String createReportFile() {
		File sdCardPath = Environment.getExternalStorageDirectory();
		// From FROYO on, the app's external cache folder is preferred; when it is null the storage
		// root is kept.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) { 
			File externalCacheDir = mContext.getExternalCacheDir();
			if(externalCacheDir != null) sdCardPath = externalCacheDir;
		}
		
		String dir = sdCardPath + "/pops";
		
		File path = new File(dir);
		// If the folder can't be made, opening the file in run throws and leads to the storage
		// alert.
		path.mkdirs();
		return path + "/" + VALUE_REPORT_FILENAME;
	}
	
	private void showSDCardNotReadyAlert() {
		// Posted through the constructor's Handler so the dialog is built on that thread, not on
		// the worker.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.app_name);
				builder.setMessage(R.string.sdcard_not_ready);
				
				builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}});
				
				builder.show();
			}});
		
	}

	/**
	 * Writes device details first, then copies lines until the cap or the timeout. A line is
	 * written only while not cancelled, and the next one is read only if bytes are already
	 * available; otherwise the loop keeps polling until more arrive or time runs out. Example: ten
	 * lines of 99 characters add 1000 to read.
	 */
	private void readWrite(DataInputStream input, DataOutputStream out) {
		long read = 0;
		
		long start = System.currentTimeMillis();
		
		String line;
		try {
			out.write(getDeviceDetails().getBytes("UTF-8"));
			
			line = input.readLine();
			while(read < VALUE_MAX_LOG_FILE_SIZE && System.currentTimeMillis() - start < VALUE_READ_TIMEOUT) {
				if(!mCancelled && line != null) {
					try {
						out.write((line + "\n").getBytes("UTF-8"));
						read += (line.length() + 1);
						
						if(input.available() > 0)
							line = input.readLine();
						else
							line = null;
					} catch (IOException e) {
					}
				} else if(!mCancelled && input.available() > 0) line = input.readLine();
			}
		} catch (IOException e1) {
		}
		
	}
	
	private void onSendLogDone() {
		try {
			// ACTION_SEND_MULTIPLE with a one-item list of file Uris attaches the report, and the
			// chooser lets the user pick the app.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@feedback.example" });
			// Gives an empty version if the lookup fails, so the subject is still built.
			String version = VersionUtils.getVersion(mContext);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Pops Feedback (version " + version + ")");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			File file = new File(mFileName);
			ArrayList<Uri> uris = new ArrayList<Uri>();
			uris.add(Uri.fromFile(file));
			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			mContext.startActivity(Intent.createChooser(emailIntent, "Send feedback"));
		} catch (Exception e) {
			Logger.l(e);
		}
	}
	

	/**
	 * Builds KEY=value lines from Build fields, screen size, OS, network type, the root check and
	 * SIM operator and country, ending with a blank line.
	 */
	private String getDeviceDetails() {
		String retval = "";
		
		retval += "Device Details:\n\n";
		retval += "BOARD=" + Build.BOARD + "\n";
		retval += "BRAND=" + Build.BRAND + "\n";
		retval += "CPU_ABI=" + Build.CPU_ABI + "\n";
		retval += "DEVICE=" + Build.DEVICE + "\n";
		retval += "DISPLAY=" + Build.DISPLAY + "\n";
		retval += "FINGERPRINT=" + Build.FINGERPRINT + "\n";
		retval += "HOST=" + Build.HOST + "\n";
		retval += "ID=" + Build.ID + "\n";
		retval += "MANUFACTURER=" + Build.MANUFACTURER + "\n";
		retval += "MODEL=" + Build.MODEL + "\n";
		retval += "PRODUCT=" + Build.PRODUCT + "\n";
		retval += "TAGS=" + Build.TAGS + "\n";
		retval += "TIME=" + Build.TIME + "\n";
		retval += "TYPE=" + Build.TYPE + "\n";
		retval += "USER=" + Build.USER + "\n";
		retval += "\n";

		WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		if(windowManager != null) {
			Display display = windowManager.getDefaultDisplay();
			if(display != null) {
				retval += "Screen-Width=" + display.getWidth() + "\n";
				retval += "Screen-Height=" + display.getHeight() + "\n";
			}
		}
		
		retval += "OS=" + Build.VERSION.CODENAME + "_" + Build.VERSION.SDK + "\n";
		
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo netInfo = cm.getActiveNetworkInfo();
    	// Adds a network line only when a network is active.
    	if(netInfo != null) retval += "Network=" + netInfo.getTypeName() + "\n";
    	
    	retval += "Rooted=" + isDeviceRooted() + "\n";
    	
    	// The telephony lookups have their own try, so a failure there still leaves the rest of
    	// the report.
    	try {
    		TelephonyManager  telMan = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
    		
    		retval += "OperatorName=" + telMan.getSimOperatorName() + "\n";
    		retval += "Country=" + telMan.getSimCountryIso() + "\n";
    	} catch(Exception e) {}
    	
		return retval + "\n";
	}	
	
	/**
	 * True when the build tags contain test-keys or a fixed superuser app file exists; an error
	 * while checking the file counts as not rooted.
	 */
	private boolean isDeviceRooted() {
	    if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
	        return true;
	    }
	    try {
	        File file = new File("/system/app/Superuser.apk");
	        if (file.exists()) {
	            return true;
	        }
	    } catch (Exception e) {
	    }
	    return false;
	}
}
