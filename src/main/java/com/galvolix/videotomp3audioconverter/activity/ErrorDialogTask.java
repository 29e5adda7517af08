/*
 * Shows an error message in a dialog on the activity, replacing any dialog already held in its
 * alertDialog field. When finishOnDismiss is set, ErrorOkListener closes the activity on OK and
 * ErrorDismissListener closes it on any dismissal. The dialog is not shown once the activity is
 * finishing.
 */
package com.galvolix.videotomp3audioconverter.activity;

import androidx.appcompat.app.AlertDialog;

import com.galvolix.videotomp3audioconverter.R;

class ErrorDialogTask implements Runnable {
    final ConvertActivity activity;
    final String message;
    final boolean finishOnDismiss;

    ErrorDialogTask(ConvertActivity activity, String message, boolean finishOnDismiss) {
        this.activity = activity;
        this.message = message;
        this.finishOnDismiss = finishOnDismiss;
    }

    @Override
    public void run() {
        if (activity.alertDialog != null) {
            activity.alertDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.customAlert);
        builder.setMessage(message)
                .setPositiveButton(activity.getString(R.string.ok), new ErrorOkListener(this))
                .setCancelable(true);
        activity.alertDialog = builder.create();

        activity.alertDialog.setOnDismissListener(new ErrorDismissListener(this));
        if (!activity.isFinishing()) activity.alertDialog.show();
    }
}
