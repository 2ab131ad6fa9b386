package com.cylevik.moblib.helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * This helper manage show and hide of different kind of dialogs
 */
public class DialogHelper {
    /**
     * Manage show loading dialog
     * @param <em>context</em>: Activity context, recomended to send with this method
     * @param <em>isCancelable</em>: Set if dialog is cancelable by user pressing outside of dialog space
     * @param <em>cancelFinishes</em>: When cancel is possible, set if application should finish on cancel or continue
     * @param <em>loadingText</em>: String text to appear on dialog
     * @return instance of ProgressDialog as current dialog visual instance
     */
    public static ProgressDialog showLoadingDialog (final Activity context, boolean isCancelable, final boolean cancelFinishes, String loadingText) {
        // A null or empty loadingText falls back to "Loading...".
        String messageText = loadingText != null && !loadingText.equals("") ? loadingText : "Loading...";
        ProgressDialog loadingDialog = null;
        // Any failure while showing, such as a finishing activity, is swallowed and null is
        // returned, so callers must accept a null dialog.
        try {
            loadingDialog = ProgressDialog.show (context, "", messageText, true, isCancelable, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling finishes the activity only when cancelFinishes is true; otherwise
                    // the dialog just closes.
                    if (cancelFinishes) {
                        context.finish();
                    }
                }
            });
        }
        catch (Exception e) {
        }
        return loadingDialog;
    }

    /**
     * Manage visually hide of loading progress dialog
     * @param <em>progressDialog</em>: Dialog instance to hide
     */
    public static void hideLoadingDialog (ProgressDialog progressDialog) {
        // Null or already hidden dialogs are ignored, and dismiss failures are swallowed, so
        // calling this twice is harmless.
        try {
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        }
        catch (Exception e) {}
    }
}
