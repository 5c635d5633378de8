/*
 * Reuses LoginActivity's form and submit flow, swapping in its own hints, URL, parameters and
 * success step. On success it only sends the ACTION_GJJ_LOGIN_SUCCESS local broadcast: it stores
 * no token and posts no AccountChangeEvent. The parent's success path still closes the screen.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;

import com.c.b.t;
import com.lormevio.security.CryptoUtil;
import com.lormevio.utils.ApiUrls;
import com.lormevio.utils.PrefsUtil;

/**
 * Binds a fund account of the current city to the user: the fund-account login, sent as doLogin
 * sends it.
 */
public class GjjAddAccountActivity extends LoginActivity {

    public static Intent intentFor(Context context) {
        return new Intent(context, GjjAddAccountActivity.class);
    }

    @Override
    void setUp(Button submit) {
        setTitle("添加公积金账号 - " + PrefsUtil.getCityName(this));
        first.setHint("公积金账号");
        second.setHint("查询密码");
        submit.setText("绑定");
    }

    @Override
    String url() {
        return ApiUrls.loginUrl;
    }

    @Override
    t params(String account, String password) {
        t params = new t();
        params.a("clogintype", "1");
        // The city is read from preferences at submit time, so the account is bound under the city
        // chosen last.
        params.a("city", PrefsUtil.getCityCode(this));
        // Account and password both go through CryptoUtil.encrypt; the typed values are never put
        // into params directly.
        params.a("account", CryptoUtil.encrypt(account));
        params.a("password", CryptoUtil.encrypt(password));
        return params;
    }

    @Override
    void loggedIn(RegOrLoginResult rs) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_GJJ_LOGIN_SUCCESS"));
    }
}
