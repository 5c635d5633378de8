/*
 * Starts Fresco once for the whole app, before any SimpleDraweeView loads. It also owns the single
 * Otto bus that every screen reaches through getApplication().
 */
package com.lormevio.funds;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.squareup.otto.Bus;

/**
 * The application: Fresco for the image views, and the event bus the screens share.
 */
public class LormevioFund extends Application {
    public static final boolean DEBUG = false;

    /**
     * Otto's default bus requires register, unregister and post to run on the main thread.
     */
    public final Bus bus = new Bus();

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
    }
}
