/*
 * Ends one activity from three entry points: a dialog click, a dialog cancel, or being run as a
 * task. Click and cancel both delegate to run, so finishing is done in one place.
 */
package com.google.zxing.client.android.decoding;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes the given activity when a dialog is clicked or cancelled, or when run.
 */
public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener,
        Runnable {

    public final Activity activityToFinish;

    public FinishListener(Activity activityToFinish) {
        this.activityToFinish = activityToFinish;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        run();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        run();
    }

    @Override
    public void run() {
        activityToFinish.finish();
    }

}
