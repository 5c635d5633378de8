/*
 * Sets the activity's progressText to a percentage on each animation frame, reading progressTicks
 * and refreshState directly from the activity.
 */
package com.lormevio.funds;

import android.animation.ValueAnimator;

/**
 * Writes the refresh progress into the progress dialog: progressTicks against PROGRESS_DURATION,
 * and 100% once the refresh is done.
 */
public class ProgressTextUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final FundMainActivity activity;

    public ProgressTextUpdateListener(FundMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Multiplying before the integer division keeps precision: 3 ticks of a duration of 8 give
        // 300 / 8 = 37%. Math.min caps any overshoot at 100.
        int percent = activity.refreshState == FundMainActivity.RefreshState.DONE ? 100
                : Math.min(100, activity.progressTicks * 100 / FundMainActivity.PROGRESS_DURATION);
        activity.progressText.setText(percent + "%");
    }
}
