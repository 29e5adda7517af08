/*
 * Finishes the error task's activity when OK is pressed, provided finishOnDismiss is set. The
 * alert dialog then closes itself.
 */
package com.galvolix.videotomp3audioconverter.activity;

import android.content.DialogInterface;

class ErrorOkListener implements DialogInterface.OnClickListener {
    final ErrorDialogTask task;

    ErrorOkListener(ErrorDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (task.finishOnDismiss) task.activity.finish();
    }
}
