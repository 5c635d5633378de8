/*
 * Shows the bound fund account in a single text view. On create it posts flush "0" to the query
 * URL, and the answer decides what appears: a toast with the server's message, a not-bound line,
 * or the city, account and balance.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.c.b.aa;
import com.c.b.ab;
import com.c.b.t;
import com.lormevio.data.GjjUserData;
import com.lormevio.nets.HttpClient;
import com.lormevio.utils.ApiUrls;
import com.lormevio.utils.PrefsUtil;

/**
 * The bound fund account's figures.
 */
public class GjjQueryActivity extends BaseActivity {

    public static Intent intentFor(Context context) {
        return new Intent(context, GjjQueryActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的公积金");
        final TextView text = new TextView(this);
        text.setPadding(48, 48, 48, 48);
        text.setTextSize(18);
        setContentView(text);
        // HttpClient adds the stored token and app id to these parameters before sending.
        t params = new t();
        params.a("flush", "0");
        HttpClient.post(this, ApiUrls.queryUrl, params, new NetRequest.NetCallback() {
            @Override
            public void success(String url, Object rsp, ab response) {
                BalanceQueryResult rs = gson.fromJson(rsp.toString(), BalanceQueryResult.class);
                GjjUserData data = rs.getUserData();
                // The result code is checked first, so a failed answer shows its msg even if
                // userData came back.
                if (!"0000".equals(rs.getRstcde())) {
                    showToast(rs.getMsg());
                } else if (data == null) {
                    text.setText("未绑定公积金账号");
                } else {
                    // The city name comes from preferences, not from the answer.
                    text.setText("城市：" + PrefsUtil.getCityName(GjjQueryActivity.this) + "\n公积金账号："
                            + data.getAccount() + "\n账户余额：¥" + data.getBalance());
                }
            }

            @Override
            public void error(String url, aa error) {
                showError(error);
            }

            @Override
            public void end(String url) {
            }
        });
    }
}
