/*
 * Builds the intent for this screen through WebActivity's intentFor, with the loan guide URL
 * carrying the city code and the URL-encoded balance as query parameters.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lormevio.utils.ApiUrls;

/**
 * The city's loan guide, with the user's balance.
 */
public class LoanGuideActivity extends WebActivity {

    public static Intent intentFor(Context context, String cityCode, String balance) {
        return intentFor(context, LoanGuideActivity.class, "贷款指南",
                ApiUrls.loanGuideUrl + "?city=" + cityCode + "&balance=" + Uri.encode(balance));
    }
}
