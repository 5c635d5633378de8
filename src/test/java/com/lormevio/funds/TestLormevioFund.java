/*
 * Test application that puts SoLoader into test mode and then runs the app's own startup.
 */
package com.lormevio.funds;

import com.facebook.soloader.SoLoader;

/**
 * The application under Robolectric, which leaves no native library folder for SoLoader.
 */
public class TestLormevioFund extends LormevioFund {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
