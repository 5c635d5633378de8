/*
 * Runs the form login flow that GjjAddAccountActivity extends. onCreate wires the shared form and
 * calls setUp. A tap checks both fields and posts params to url, and a "0000" answer runs loggedIn
 * and then closes the screen. Subclasses change the behaviour only by overriding setUp, url,
 * params and loggedIn.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.c.b.aa;
import com.c.b.ab;
import com.c.b.t;
import com.lormevio.events.AccountChangeEvent;
import com.lormevio.fundlz.R;
import com.lormevio.nets.HttpClient;
import com.lormevio.utils.ApiUrls;
import com.lormevio.utils.PrefsUtil;

/**
 * App login with phone and password; the token is kept for the other screens.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Package-private so subclasses can set hints on them in setUp.
     */
    EditText first;
    EditText second;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        first = findViewById(R.id.form_first);
        second = findViewById(R.id.form_second);
        findViewById(R.id.form_submit).setOnClickListener(this);
        // setUp must run after first and second are looked up, because overrides set hints on
        // them.
        setUp(findViewById(R.id.form_submit));
    }

    void setUp(Button submit) {
        setTitle("登录");
        first.setHint("手机号");
        second.setHint("密码");
        submit.setText("登录");
    }

    String url() {
        return ApiUrls.userLoginUrl;
    }

    t params(String phone, String password) {
        t params = new t();
        params.a("phone", phone);
        params.a("password", password);
        return params;
    }

    void loggedIn(RegOrLoginResult rs) {
        // The token is stored before the broadcast and the event go out, so anything that reacts
        // and reads accessToken sees the new value; later HttpClient posts send it as well.
        PrefsUtil.putString(this, "accessToken", rs.getAccessToken());
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("MSG_LOGIN_SUCCESS"));
        ((LormevioFund) getApplication()).bus.post(new AccountChangeEvent());
    }

    @Override
    public void onClick(View v) {
        // The phone or account is trimmed; the password is sent exactly as typed.
        String name = first.getText().toString().trim();
        String password = second.getText().toString();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            // The message is built from the hints, so it names whatever fields setUp labelled.
            showToast("请输入" + first.getHint() + "和" + second.getHint());
            return;
        }
        HttpClient.post(this, url(), params(name, password), new NetRequest.NetCallback() {
            @Override
            public void success(String url, Object rsp, ab response) {
                RegOrLoginResult rs = gson.fromJson(rsp.toString(), RegOrLoginResult.class);
                if ("0000".equals(rs.getRstcde())) {
                    loggedIn(rs);
                    finish();
                } else {
                    showToast(rs.getMsg());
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
