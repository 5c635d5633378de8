/*
 * Fetches the server settings and spreads them out. The debug and inner-host flags go into static
 * fields, the app id goes into preferences where HttpClient picks it up for every later post, and
 * any upgrade offer goes into preferences under its four keys. The listener gets onSuccess after
 * everything is stored, or onFailure with the error text.
 */
package com.lormevio.nets;

import android.content.Context;

import com.c.b.aa;
import com.c.b.ab;
import com.c.b.t;
import com.google.gson.Gson;
import com.lormevio.data.UpgradeInfo;
import com.lormevio.funds.NetRequest;
import com.lormevio.utils.ApiUrls;
import com.lormevio.utils.PrefsUtil;

/**
 * The server's settings. The app id and the upgrade offer are kept under the keys the screens read.
 */
public class NetConfig {
    /**
     * Static, and false until a settings answer arrives; Gson also leaves a missing flag false.
     */
    public static boolean isDebug;
    public static boolean isInnerHost;

    public interface OnConfigLoadListener {
        void onSuccess();

        void onFailure(String msg);
    }

    static class Settings {
        String appId;
        boolean isDebug;
        boolean isInnerHost;
        UpgradeInfo upgrade;
    }

    public static void loadConfig(final Context context, final OnConfigLoadListener listener) {
        // Sent with empty parameters; HttpClient still adds whatever token and app id are stored.
        HttpClient.post(context, ApiUrls.settingsUrl, new t(), new NetRequest.NetCallback() {
            @Override
            public void success(String url, Object rsp, ab response) {
                Settings settings = new Gson().fromJson(rsp.toString(), Settings.class);
                isDebug = settings.isDebug;
                isInnerHost = settings.isInnerHost;
                PrefsUtil.putString(context, "appId", settings.appId);
                // If the answer has no upgrade, the four keys keep their previous values.
                if (settings.upgrade != null) {
                    PrefsUtil.putString(context, "UPGRADE_VERSION", settings.upgrade.getVersion());
                    PrefsUtil.putString(context, "UPGREADE_URL", settings.upgrade.getUrl());
                    PrefsUtil.putString(context, "UPGRADE_CONTENT", settings.upgrade.getContent());
                    PrefsUtil.putString(context, "UPGREADE_TYPE", String.valueOf(settings.upgrade.getType()));
                }
                listener.onSuccess();
            }

            @Override
            public void error(String url, aa error) {
                listener.onFailure(error.getMessage());
            }

            @Override
            public void end(String url) {
            }
        });
    }
}
