/*
 * Opens the city's withdrawal guide in a WebActivity, with city and balance in the query string.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lormevio.utils.ApiUrls;

/**
 * The city's withdrawal guide, with the user's balance.
 */
public class ExtractGuideActivity extends WebActivity {

    /**
     * Only balance is URI-encoded; the city code goes in as it is, so it must already be URL-safe.
     */
    public static Intent intentFor(Context context, String cityCode, String balance) {
        return intentFor(context, ExtractGuideActivity.class, "提取指南",
                ApiUrls.extractGuideUrl + "?city=" + cityCode + "&balance=" + Uri.encode(balance));
    }
}
