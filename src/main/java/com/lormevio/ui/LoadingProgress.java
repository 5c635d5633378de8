/*
 * A ProgressBar subclass that adds no behaviour; its two-argument constructor lets layouts inflate
 * it.
 */
package com.lormevio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The app's spinning progress indicator.
 */
public class LoadingProgress extends ProgressBar {
    public LoadingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
