/*
 * Sends each form POST on a new thread and reports back on the main thread. post adds the stored
 * accessToken and appId, writes params.toString() as a UTF-8 body, and treats any status outside
 * 200–299 as an IOException. The outcome becomes one Runnable, which the main handler runs and
 * then follows with end.
 */
package com.lormevio.nets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.c.b.aa;
import com.c.b.ab;
import com.c.b.t;
import com.lormevio.funds.NetRequest;
import com.lormevio.utils.PrefsUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Form POSTs on a worker thread, with the user's token and the app's id; the answer comes back on
 * the main thread. An answer outside 2xx is an error.
 */
public class HttpClient {

    public static void post(Context context, final String url, final t params, final NetRequest.NetCallback callback) {
        // The stored values are read at call time, so a token saved by an earlier login goes with
        // every later post.
        params.a("accessToken", PrefsUtil.getString(context, "accessToken"));
        params.a("appId", PrefsUtil.getString(context, "appId"));
        // Bound to the main looper, so callbacks can touch views whichever thread called post.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable answer;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // setDoOutput(true) makes HttpURLConnection send a POST.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.getOutputStream().write(params.toString().getBytes("UTF-8"));
                    final int code = connection.getResponseCode();
                    // Integer division groups codes by the hundred: 204 / 100 is 2 and passes,
                    // while 302 or 404 give 3 or 4 and become an error such as "HTTP 404".
                    if (code / 100 != 2) {
                        throw new IOException("HTTP " + code);
                    }
                    final String body = read(connection.getInputStream());
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            callback.success(url, body, new ab(code));
                        }
                    };
                } catch (final IOException e) {
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            callback.error(url, new aa(e.getMessage()));
                        }
                    };
                }
                final Runnable result = answer;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        result.run();
                        // end runs right after success or error in the same main-thread step, so
                        // it always comes last.
                        callback.end(url);
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads 4096-byte chunks until read reports the end of the stream, then decodes the whole
        // body at once, so a UTF-8 character split across chunks is still decoded correctly.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
