/*
 * Wraps SwipeRefreshLayout so that its spinner is shown and hidden only through startRefreshing
 * and stopRefreshing.
 */
package com.lormevio.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Shows the refresh spinner while the home reloads its notices. The home starts its loads itself,
 * so pulling is off.
 */
public class RefreshLayout extends SwipeRefreshLayout {
    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Disabled at construction, so the swipe gesture never triggers a refresh, while
        // setRefreshing can still show the spinner.
        setEnabled(false);
    }

    public void startRefreshing() {
        setRefreshing(true);
    }

    public void stopRefreshing() {
        setRefreshing(false);
    }
}
