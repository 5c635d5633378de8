package com.lormevio.funds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import fundserver.FundServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the server stand-in, started once on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

    @BeforeClass
    public static void startServer() throws IOException {
        FundServer.startOnce();
    }

    /** Starts the manifest's launcher activity as Android does. */
    static FundMainActivity startHome() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return (FundMainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /** Runs the main thread's work until the condition holds; false after 10 s. */
    static boolean waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier condition) {
        assertTrue("timed out", waitFor(condition));
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The screen the app opened last. */
    static String started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    /** Logs a user in on the server and keeps the token where the app keeps it. */
    static void login(String phone, String password) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("fund.host") + "/api/user/login").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("phone=" + phone + "&password=" + password).getBytes("UTF-8"));
        try (InputStream in = connection.getInputStream()) {
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            com.lormevio.utils.PrefsUtil.putString(RuntimeEnvironment.getApplication(), "accessToken",
                    new com.google.gson.Gson().fromJson(body, RegOrLoginResult.class).getAccessToken());
        }
    }
}
