/*
 * Finishes the error task's activity when its dialog is dismissed in any way, provided the task's
 * finishOnDismiss flag is set.
 */
package com.galvolix.videotomp3audioconverter.activity;

import android.content.DialogInterface;

class ErrorDismissListener implements DialogInterface.OnDismissListener {
    final ErrorDialogTask task;

    ErrorDismissListener(ErrorDialogTask task) {
        this.task = task;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (task.finishOnDismiss) task.activity.finish();
    }
}
