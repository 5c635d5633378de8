/*
 * Shared base for the Robolectric tests. It starts the server before each test class, launches the
 * home the way the launcher would, and offers polling, view-reading and HTTP helpers. Tests that
 * wait on network answers call await, which keeps idling the main looper in real time so that
 * callbacks posted from background threads get run. login talks to the server directly and stores
 * the token under accessToken, the key the app treats as being logged in.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lormevio.utils.PrefsUtil;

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
        // Runs once before the tests of each subclass.
        FundServer.startOnce();
    }

    /** Starts the manifest's launcher activity as Android does. */
    static FundMainActivity startHome() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so the cast fails if the launcher is not
        // FundMainActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return (FundMainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /** Runs the main thread's work until the condition holds; false after 10 s. */
    static boolean waitFor(BooleanSupplier condition) {
        // Real time is used because answers come over real HTTP on other threads. Each round idles
        // the main looper, checks the condition, then sleeps 10 ms, so a condition is seen about
        // 10 ms after it becomes true.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        return false;
    }

    static void idle() {
        // Runs every task already due on the paused main looper without advancing its clock;
        // delayed tasks need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier condition) {
        assertTrue("timed out", waitFor(condition));
    }

    static String text(Activity activity, int id) {
        // Searching from the decor view covers every view in the activity's window.
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The screen the app opened last. */
    static String started() {
        // Takes the intent off Robolectric's queue of started activities, so each call moves on to
        // the next one. With nothing started, this throws a NullPointerException.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    /** The view a screen set as its content. */
    static View content(Activity activity) {
        // The first child of android.R.id.content is the view passed to setContentView.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Asks the server for a page, or posts the form when one is given. */
    static String fetch(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            // Enabling output turns the request into a POST. The form is sent unencoded, so its
            // values must need no escaping.
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream()) {
            // A non-2xx answer throws IOException when the stream is opened. The \A delimiter
            // makes next read the whole body, and an empty body throws NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Logs a user in on the server and keeps the token where the app keeps it. */
    static void login(String phone, String password) throws IOException {
        // The host comes from the fund.host property, the same one ApiUrls reads, so the test and
        // the app reach the same server only while that property is set.
        String answer = fetch(System.getProperty("fund.host") + "/api/user/login", "phone=" + phone + "&password=" + password);
        // The JSON answer is parsed as RegOrLoginResult, and its token is stored under the key
        // that isLoggedIn reads.
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "accessToken", new Gson().fromJson(answer, RegOrLoginResult.class).getAccessToken());
    }
}
