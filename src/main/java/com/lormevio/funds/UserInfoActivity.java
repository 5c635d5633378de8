/*
 * Shows the stored fund-account icon above a logout button. Logout empties the saved token,
 * announces the change by local broadcast and on the bus, and closes the screen. The static
 * loadHeadPhoto methods work for any SimpleDraweeView.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lormevio.events.AccountChangeEvent;
import com.lormevio.utils.ApiUrls;
import com.lormevio.utils.PrefsUtil;

/**
 * The logged-in user: the head photo, and logout.
 */
public class UserInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        SimpleDraweeView photo = new SimpleDraweeView(this);
        loadHeadPhoto(this, photo);
        // The photo is fixed at 240 by 240 pixels.
        layout.addView(photo, 240, 240);
        Button logout = new Button(this);
        logout.setText("退出登录");
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is cleared before the broadcast and the event, so listeners already
                // see it empty.
                PrefsUtil.putString(UserInfoActivity.this, "accessToken", "");
                LocalBroadcastManager.getInstance(UserInfoActivity.this).sendBroadcast(new Intent("MSG_LOGOUT_SUCCESS"));
                ((LormevioFund) getApplication()).bus.post(new AccountChangeEvent());
                finish();
            }
        });
        layout.addView(logout);
        setContentView(layout);
    }

    /** Shows the kept icon of the fund account. */
    public static void loadHeadPhoto(Context context, SimpleDraweeView view) {
        // The path is read from preferences under GJJ_USER_DATA_ICON_LOCAL_KEY.
        loadHeadPhoto(context, view, PrefsUtil.getString(context, "GJJ_USER_DATA_ICON_LOCAL_KEY"));
    }

    /** The icon is a path on the server; none shows the placeholder. */
    public static void loadHeadPhoto(Context context, SimpleDraweeView view, String icon) {
        // Null or empty icons pass null to setImageURI; otherwise ApiUrls.host and the path are
        // joined with no separator added.
        view.setImageURI(TextUtils.isEmpty(icon) ? null : Uri.parse(ApiUrls.host + icon));
    }
}
