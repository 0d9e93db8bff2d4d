/*
 * Shows a dialog with a message and a progress bar that sweeps from empty to full over and over,
 * looking up its theme, layout and views by resource name at runtime. onCreate starts a Timer
 * whose background ticks are posted through a Handler, so the bar is only changed on the Handler's
 * thread. onStop cancels that timer. When a Callback is supplied, the dialog is made
 * non-cancelable and a back press is reported to the callback instead of closing the dialog.
 */
package com.brinefen.sdk.imp.middle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog extends Dialog {
    public interface Callback {
        public void onCancel();
    }
    private String message = "";
    /**
     * Current bar value. It is seeded from the bar in onCreate and changed only inside the posted
     * runnable.
     */
    int progress;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the dialog, so ticks
     * run there.
     */
    private Handler mHandler = new Handler();
    private Callback callback;
    private Timer timer;

    public LoadingDialog(Context context, String message) {
        // The style is resolved by name in the host app's package, so a resource called
        // Sj_MyDialog must exist there.
        super(context, context.getResources().getIdentifier("Sj_MyDialog", "style", context.getPackageName()));
        this.message = message;
    }
    public LoadingDialog(Context context, String message, Callback callback) {
        super(context, context.getResources().getIdentifier("Sj_MyDialog", "style", context.getPackageName()));
        this.message = message;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(getContext().getResources().getIdentifier("yofi_progressbar", "layout", getContext().getPackageName()));
        TextView tx = (TextView) findViewById(getContext().getResources().getIdentifier("text", "id", getContext().getPackageName()));
        tx.setText(this.message);

        final ProgressBar progressBar = (ProgressBar) findViewById(getContext().getResources().getIdentifier("progress", "id", getContext().getPackageName()));

        progress = progressBar.getProgress();
        timer = new Timer();

        // advance the progress bar by 5 every 100 ms, wrapping past 100
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // From 95 the next tick gives 100, and the tick after gives 105, which is
                        // over 100, so it resets to 0; one sweep is 21 ticks, about two seconds.
                        progress += 5;
                        if (progress > 100) {
                            progress = 0;
                        }
                        progressBar.setProgress(progress);
                    }
                });
            }
        }, 0, 100);

        // With a callback, base-class cancellation is turned off, so back presses reach
        // onBackPressed without the base class closing the dialog.
        if ( callback != null ) {
            setCancelable(false);
        }
    }

    // Each dialog is shown once; dismissing it ends its timer.
    @Override
    protected void onStop() {
        super.onStop();
        // The timer is created in onCreate, so this relies on onCreate having run first.
        timer.cancel();
    }

    @Override
    public void onBackPressed() {

        // The callback is notified first; super.onBackPressed only cancels a cancelable dialog, so
        // with a callback the dialog stays up until its owner dismisses it.
        if ( callback != null ) {
            callback.onCancel();
        }

        super.onBackPressed();
    }
}
