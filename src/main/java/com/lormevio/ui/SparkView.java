/*
 * A bare View whose only addition, stop, clears whatever animation has been set on it.
 */
package com.lormevio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The decoration behind the refresh progress; stop() ends its animation.
 */
public class SparkView extends View {
    public SparkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void stop() {
        clearAnimation();
    }
}
