/*
 * Starts a WebActivity on the branch list, using the city code read from preferences when start is
 * called.
 */
package com.lormevio.funds;

import android.content.Context;

import com.lormevio.utils.ApiUrls;
import com.lormevio.utils.PrefsUtil;

/**
 * The current city's fund branches.
 */
public class GjjCityBranchActivity extends WebActivity {

    public static void start(Context context) {
        context.startActivity(intentFor(context, GjjCityBranchActivity.class, "办事网点",
                ApiUrls.branchUrl + "?city=" + PrefsUtil.getCityCode(context)));
    }
}
