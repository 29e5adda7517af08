/*
 * Click filter that subclasses extend through onSingleClick, keeping one timestamp per listener
 * instance on the boot-relative clock.
 */
package helpers;

import android.os.SystemClock;
import android.view.View;

/**
 * Runs onSingleClick for a click, but not for another click within a second of the last one run.
 */
public abstract class SingleClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MS = 1000;
    /**
     * Starting a full interval back lets the first click through even at time zero: 0 minus -1000
     * is 1000, which is not below the limit.
     */
    private long lastClickTime = -MIN_INTERVAL_MS;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A dropped click doesn't move lastClickTime, so the second is counted from the last click
        // that actually ran.
        if (now - lastClickTime < MIN_INTERVAL_MS) return;
        lastClickTime = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
