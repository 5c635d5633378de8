/*
 * A LinearLayoutManager with the default vertical orientation and no change apart from its type.
 */
package com.lormevio.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The layout manager of the app's scrolling lists.
 */
public class ScrollLayoutManager extends LinearLayoutManager {
    public ScrollLayoutManager(Context context) {
        super(context);
    }
}
