/*
 * Gives every screen shared helpers: one Gson, toasts, a single reusable loading dialog, a network
 * check and an isClosing test. onCreate registers the screen on the application's bus and
 * onDestroy unregisters it, so subclasses must call both supers to keep the pair matched.
 */
package com.lormevio.funds;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.c.b.aa;
import com.google.gson.Gson;
import com.lormevio.fundlz.R;
import com.lormevio.ui.LoadingProgress;

/**
 * The screens' base: Gson, toasts, a loading dialog, and the event bus from onCreate to onDestroy.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * One Gson per screen; the network callbacks in the subclasses parse answers with it.
     */
    protected final Gson gson = new Gson();
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((LormevioFund) getApplication()).bus.register(this);
    }

    @Override
    protected void onDestroy() {
        ((LormevioFund) getApplication()).bus.unregister(this);
        super.onDestroy();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showError(aa error) {
        showToast("网络错误：" + error.getMessage());
    }

    /**
     * The dialog is built on the first call and reused after that, so repeated calls show the same
     * dialog rather than stacking new ones.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.gjjProgressDialog);
            loadingDialog.setContentView(new LoadingProgress(this, null));
        }
        loadingDialog.show();
    }

    public void dismissDialog() {
        // Does nothing if the dialog was never built or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** Tells the user when there is no network. */
    public boolean checkNetwork() {
        // getActiveNetworkInfo returns null when no network is active; that case falls through to
        // the toast and false.
        NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        showToast("网络不可用");
        return false;
    }

    public boolean isClosing() {
        // True once the screen is finishing or destroyed, so a late callback can check before it
        // touches views.
        return isFinishing() || isDestroyed();
    }
}
