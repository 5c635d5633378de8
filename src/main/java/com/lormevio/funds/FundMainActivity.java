/*
 * Runs the fund home screen. It shows a cached account balance, fetches fresh balance data and a
 * notice list from the server, and drives the captcha and login steps a balance query can require.
 * onCreate builds the views, restores the balance saved in preferences, starts a query and loads
 * notices; local broadcasts and account events later reload or clear that state through the
 * handler. A query result code other than "0000" opens a captcha dialog. Submitting it either
 * repeats the query with the typed code, or runs doLogin on a worker thread that waits on
 * responseWaiter for two WebView script results. A handler-driven progress dialog ticks until
 * refreshState and refreshPending let it close, and each resume checks preferences for a pending
 * upgrade.
 */
package com.lormevio.funds;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.data.ExchangeRecords.ExchangeRecord;
import com.lormevio.data.GjjUserData;
import com.lormevio.data.LoginFormData.LoginForm;
import com.lormevio.data.NoticeItem;
import com.lormevio.data.UpgradeInfo;
import com.lormevio.events.AccountChangeEvent;
import com.lormevio.fundlz.R;
import com.lormevio.nets.HttpClient;
import com.lormevio.nets.NetConfig;
import com.lormevio.nets.ResponseWaiter;
import com.lormevio.security.CryptoUtil;
import com.lormevio.ui.LoadingProgress;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.ScrollLayoutManager;
import com.lormevio.ui.SparkView;
import com.lormevio.ui.WebView.InvokeWebView;
import com.lormevio.utils.ApiUrls;
import com.lormevio.utils.PrefsUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A single onClick serves every clickable header and shortcut view; it tells them apart by view
 * id.
 */
public class FundMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Follows LormevioFund.DEBUG; changing "& true" to false silences only this class's logging.
     */
    static final boolean DEBUG = LormevioFund.DEBUG & true;

    /**
     * Shows the chosen city name; tapping it opens the city chooser, whose result comes back
     * through onActivityResult.
     */
    private TextView homeTitle;
    SimpleDraweeView headPhoto;
    /**
     * Holds one inflated row per notice plus a trailing footer row; it is cleared before each
     * reload.
     */
    private LinearLayout locationList;
    /**
     * Visible only when a balance is shown; tapping it flips the masking preference read by
     * updateBalanceView.
     */
    private ImageView eyeIcon;
    /**
     * Shows updateTime; tapping it starts a refresh query of type 1.
     */
    private TextView updateTimeText;
    /**
     * Shows either the balance in large text or a query prompt with an icon, as chosen in
     * updateBalanceView.
     */
    TextView queryText;
    private RelativeLayout progressParent;

    /**
     * Set to the current date plus " 更新" after a refresh and to "" after a plain load;
     * saveLocalData persists it and restoreLocalData reads it back.
     */
    String updateTime;
    RefreshLayout refreshLayout;

    CollapsingToolbarLayout collapsingToolbar;

    private LocalBroadcastManager localBroadcastManager;


    /**
     * Grows by progressInterval on each scheduled tick and is compared with PROGRESS_DURATION in
     * updateProgress; it is reset to 0 whenever the progress dialog closes or reopens.
     */
    int progressTicks;


    /**
     * Built lazily on the first updateCaptchaState call and reused for every later spin of the
     * captcha refresh icon.
     */
    private RotateAnimation refreshAnimation;

    /**
     * Created once by showProgressDialog and then reused; progressText, sparkView and
     * progressParent come from its layout.
     */
    Dialog progressDialog;

    TextView progressText;
    SparkView sparkView;
    /**
     * ING keeps the progress dialog open until the full duration has passed, DONE makes it close
     * within a few ticks, and ERROR switches the captcha refresh icon to its tap-to-retry image.
     */
    enum RefreshState {
        ING, DONE, ERROR
    }

    /**
     * Set when a refresh query succeeds, so that updateProgress closes the dialogs with the
     * success toast; each failure path clears it.
     */
    boolean refreshPending;

    /**
     * Read on every progress tick and in onPageFinished; showProgressDialog resets it to ING, and
     * results, cancels and page loads move it to DONE.
     */
    RefreshState refreshState;

    /**
     * Created on the first showCaptchaDialog call and reused afterwards; its child views are
     * looked up only at that point.
     */
    private Dialog captchaDialog;
    /**
     * The full image address last built by showCaptchaDialog, with appId and accessToken appended;
     * refreshCaptchaImage reuses it, and onPageFinished checks it.
     */
    private String captchaUrl;

    EditText captchaInput;
    SimpleDraweeView captchaImage;
    private ImageView captchaRefreshIcon;
    TextView captchaSubmit;

    RefreshState captchaState;

    /**
     * Built on the first showUpgradeDialog call, so its buttons and cancelable flag come from the
     * first UpgradeInfo; later calls only replace the title and message.
     */
    AlertDialog updateDialog;


    /**
     * Runs reloadHome for message 0 and carries the delayed runnables posted by this class;
     * onDestroy removes everything still queued.
     */
    MainHandler handler = new MainHandler(this);
    /**
     * Created lazily by loadCaptcha and reused for each captcha page; doLogin runs scripts in it
     * by posting to the handler.
     */
    InvokeWebView webView;

    /**
     * Null until restoreLocalData or a query result fills it; a non-null value with an empty
     * balance still counts as having no balance in updateBalanceView.
     */
    GjjUserData userData;

    /**
     * Shared monitor between the doLogin worker thread and the WebView script listener: the
     * listener stores a result or an error code and calls notify, which wakes the waiting worker.
     */
    ResponseWaiter<String> responseWaiter = new ResponseWaiter<String>();

    /**
     * The first notices load shows no pull-refresh spinner; it only flips this flag, so every
     * later load shows the spinner and stops it afterwards.
     */
    boolean firstLoad = true;

    /**
     * Guards requestData against overlapping queries; every result path clears it, and so does
     * cancelling the captcha dialog.
     */
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must run before restoreLocalData, because the restore writes straight into
        // queryText and updateTimeText.
        setContentView(R.layout.activity_fund_main);
        initViews();

        restoreLocalData();
        // Type 0 sends flush "0" and, with no code, uses showLoading rather than the percentage
        // dialog.
        requestData(0, null, true);
        reloadHome();
        loadSettings();

        // All four actions lead to the same reload: the receiver only posts message 0 to the
        // handler. onDestroy unregisters it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MSG_LOGIN_SUCCESS");
        intentFilter.addAction("HOME_REFRESH_BCAST");
        intentFilter.addAction("MSG_LOGOUT_SUCCESS");
        intentFilter.addAction("ACTION_GJJ_LOGIN_SUCCESS");
        localBroadcastManager.registerReceiver(loginReceiver,
                intentFilter);


    }


    /**
     * 请求公积金数据
     *
     * @param type 0初始状态，1刷新，2查询
     * @param code 验证码
     */
    private void requestData(final int type, String code, boolean progress) {

        // A second call while a query is outstanding only shows a toast; the first request is not
        // cancelled.
        if (loading) {
            showToast(getString(R.string.gjj_data_loading));
            return;
        }
        loading = true;
        String url = ApiUrls.queryUrl;
        com.c.b.t params = new com.c.b.t();

        // Types 1 and 2 send flush "1"; type 0 and any other value send "0".
        if (type != 1 && type != 2) {
            params.a("flush", "0");
        } else {
            params.a("flush", "1");
        }
        // With a captcha code the percentage progress dialog is shown; without one, the lighter
        // showLoading indicator is used.
        if (!TextUtils.isEmpty(code)) {
            params.a("yzm", code);
            if (progress)
                showProgressDialog();
        } else {
            if (progress) {
                showLoading();
            }
        }


        HttpClient.post(FundMainActivity.this, url, params, new NetRequest.NetCallback() {
            @Override
            public void success(String url, Object rsp, com.c.b.ab response) {
                if (DEBUG)
                    Log.i("FundMainActivity", "---queryUrl url" + url + ", response:" + rsp);
                // The raw response is turned into text and parsed with Gson; only rstcde "0000" is
                // handled as a usable result.
                BalanceQueryResult rs = gson.fromJson(rsp.toString(), BalanceQueryResult.class);
                if ("0000".equals(rs.getRstcde())) {
                    loading = false;
                    // Example: tapping the update time calls type 1. The query stamps updateTime
                    // as the date plus " 更新", shows "100%" and sets DONE, so the next progress
                    // ticks close the dialog with the success toast.
                    if (type == 1 || refreshPending) {
                        // Lets updateProgress finish the refresh with the success toast.
                        refreshPending = true;
                        refreshState = RefreshState.DONE;
                        progressText.setText("100%");
                        updateTime = PrefsUtil.currentDate() + " 更新";
                    } else {
                        updateTime = "";
                    }
                    // Only a non-null userData is saved, so a reply without user data leaves the
                    // earlier cached balance in preferences.
                    userData = rs.getUserData();
                    if (userData != null) {
                        saveLocalData();
                    }
                    updateBalanceView();
                    dismissDialog();
                    // A "0000" reply without user data sends the user to the add-account screen.
                    if (rs.getUserData() == null) {
                        startActivity(GjjAddAccountActivity.intentFor(FundMainActivity.this));
                    }
                } else {

                    // Any other result code ends the progress, clears both flags and opens the
                    // captcha dialog in image mode with the address fragment from the reply.
                    refreshState = RefreshState.DONE;
                    loading = refreshPending = false;
                    dismissDialog();
                    showCaptchaDialog(rs.getUrl(), false, null);

                    if (DEBUG)
                        Log.i("FundMainActivity", "error:" + rs.getMsg());
                }


            }

            @Override
            public void error(String url, com.c.b.aa error) {
                // Network failures clear the flags before showing the error, so the user can retry
                // right away.
                loading = refreshPending = false;
                showError(error);
                refreshState = RefreshState.DONE;
                if (DEBUG)
                    Log.i("FundMainActivity", "---queryUrl url" + url + ", error:" + error.getLocalizedMessage());
                dismissDialog();
            }

            @Override
            public void end(String url) {
            }
        });

    }


    /**
     * Writes the icon, the balance and updateTime under three fixed keys; restoreLocalData and
     * clearLocalData use the same keys.
     */
    final void saveLocalData() {
        if (userData != null) {
            PrefsUtil.putString(this, "GJJ_USER_DATA_ICON_LOCAL_KEY", userData.getIcon());
            PrefsUtil.putString(this, "GJJ_USER_DATA_BALANCE_LOCAL_KEY", userData.getBalance());
            PrefsUtil.putString(this, "GJJ_USER_UPDATETIME_LOCAL_KEY", updateTime);
        }
    }

    private void restoreLocalData() {
        // A cache is restored only for a logged-in user whose saved balance is non-empty; the
        // rebuilt GjjUserData carries just the balance and icon.
        if (PrefsUtil.isLoggedIn(this) && !TextUtils.isEmpty(PrefsUtil.getString(this, "GJJ_USER_DATA_BALANCE_LOCAL_KEY"))) {
            userData = new GjjUserData();
            userData.setBalance(PrefsUtil.getString(this, "GJJ_USER_DATA_BALANCE_LOCAL_KEY"));
            userData.setIcon(PrefsUtil.getString(this, "GJJ_USER_DATA_ICON_LOCAL_KEY"));
            updateTime = PrefsUtil.getString(this, "GJJ_USER_UPDATETIME_LOCAL_KEY");
            updateBalanceView();
            updateTimeText.setText(updateTime);
        }
    }

    /**
     * Writes empty strings rather than removing the keys; restoreLocalData treats an empty balance
     * as nothing cached.
     */
    final void clearLocalData() {
        userData = null;
        PrefsUtil.putString(this, "GJJ_USER_DATA_ICON_LOCAL_KEY", "");
        PrefsUtil.putString(this, "GJJ_USER_DATA_BALANCE_LOCAL_KEY", "");
        PrefsUtil.putString(this, "GJJ_USER_UPDATETIME_LOCAL_KEY", "");
        updateBalanceView();
        updateTimeText.setText("");
    }

    /**
     * Fetches the first notice page of article type "0" and fills locationList through
     * showNotices.
     */
    private void loadNotices() {

        if (!firstLoad) {
            refreshLayout.setVisibility(View.VISIBLE);
            refreshLayout.startRefreshing();
        }

        String url = ApiUrls.newsUrl;
        com.c.b.t params = new com.c.b.t();
        params.a("articleType", "0");
        // Page 1 with a fixed page size of 15; the footer row links to the full list.
        params.a("pn", "1");
        //首页进来的固定15
        params.a("ps", String.valueOf(15));
        HttpClient.post(this, url, params, new NetRequest.NetCallback() {
            @Override
            public void success(final String url, Object rsp, com.c.b.ab response) {
                if (LormevioFund.DEBUG)
                    Log.i("FundMainActivity", "url:" + url);
                if (DEBUG)
                    Log.i("FundMainActivity", "---articles" + url);
                NoticeResult rs = gson.fromJson(rsp.toString(), NoticeResult.class);
                ArrayList<NoticeItem> items = rs.getItems();
                // A non-"0000" code shows the server message and leaves the current rows in place.
                if ("0000".equals(rs.getRstcde())) {
                    showNotices(items);
                } else {
                    showToast(rs.getMsg());
                    if (DEBUG)
                        Log.i("FundMainActivity", "loadNotices-error:" + rs.getMsg());
                }
                // Both success and error reach this check, so the spinner never stays on after a
                // later load.
                if (!firstLoad) {
                    refreshLayout.stopRefreshing();
                } else firstLoad = false;

            }

            @Override
            public void error(String url, com.c.b.aa error) {
                if (LormevioFund.DEBUG)
                    Log.i("FundMainActivity", "url:" + url);
                if (DEBUG)
                    Log.i("FundMainActivity", "---articles" + url);
                showError(error);
                if (!firstLoad) {
                    refreshLayout.stopRefreshing();
                } else firstLoad = false;


            }

            @Override
            public void end(String url) {
            }
        });
    }

    /**
     * A null list leaves the current rows untouched. Any non-null list, even an empty one, clears
     * the rows and rebuilds them; for example, 15 items give 16 children once the footer is added.
     */
    private void showNotices(ArrayList<NoticeItem> items) {
        if (items != null) {
            locationList.removeAllViews();
            for (final NoticeItem item : items) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.list_policy_news_home_item, null);
                RelativeLayout content = itemView.findViewById(R.id.notice_list_content);
                SimpleDraweeView icon = itemView.findViewById(R.id.notice_thumbnails_img);
                TextView subTitle = itemView.findViewById(R.id.notice_subtitle);
                TextView date = itemView.findViewById(R.id.notice_date);

                // An empty thumbnail path hides the image view; otherwise the path is joined to a
                // fixed host, since the server sends relative paths.
                if(!TextUtils.isEmpty(item.getThumbnailUrl())){
                    icon.setImageURI(Uri.parse("http://cms.fundnews.example" + item.getThumbnailUrl()));
                    icon.setVisibility(View.VISIBLE);
                }else{
                    icon.setImageURI((Uri) null);
                    icon.setVisibility(View.GONE);
                }
                subTitle.setText(item.getSubtitle());
                date.setText(item.getDate());

                content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each row captures its own item, so a tap opens that notice's page.
                        WebActivity.start(FundMainActivity.this, null, item.getUrl(), true);
                    }
                });
                locationList.addView(itemView);
            }
            View footerView = LayoutInflater.from(this).inflate(R.layout.load_more_footer, null);
            final LoadingProgress progressBar = footerView.findViewById(R.id.load_more_footer_progress);
            TextView text = footerView.findViewById(R.id.load_more_footer_desc);
            progressBar.setVisibility(View.GONE);
            text.setText("更多资讯");
            // The footer opens the notice list for type "0", the same article type loadNotices
            // asks for, in the current city.
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(PolicyNewsActivity.intentFor(FundMainActivity.this, "0", PrefsUtil.getCityCode(FundMainActivity.this)));
                }
            });

            locationList.addView(footerView);


        }
    }

    /**
     * Clears the rows before the request, so notices from the previous city disappear while the
     * new ones load.
     */
    private void reloadHome() {
        homeTitle.setText(PrefsUtil.getCityName(FundMainActivity.this));
        locationList.removeAllViews();
        loadNotices();
    }


    private void initViews() {
        // The toolbar's title is blanked because homeTitle shows the city name in its place.
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.gjj_user);
        toolbar.setTitleTextColor(ContextCompat.getColor(FundMainActivity.this, R.color.gjj_top_txt));

        homeTitle = findViewById(R.id.home_title);
        homeTitle.setOnClickListener(this);
        homeTitle.setText(PrefsUtil.getCityName(FundMainActivity.this));
        toolbar.setTitle("");
        homeTitle.setOnClickListener(this);

        headPhoto = findViewById(R.id.home_head_photo);

        UserInfoActivity.loadHeadPhoto(FundMainActivity.this, headPhoto);


        // getSupportActionBar returns this toolbar only after setSupportActionBar, so the order
        // matters.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        headPhoto.setOnClickListener(this);

        findViewById(R.id.gjj_news).setOnClickListener(this);
        findViewById(R.id.gjj_questions).setOnClickListener(this);
        findViewById(R.id.gjj_plocies).setOnClickListener(this);
        findViewById(R.id.gjj_calculator).setOnClickListener(this);
        locationList = findViewById(R.id.gjj_location_list);
        eyeIcon = findViewById(R.id.gjj_eye);
        updateTimeText = findViewById(R.id.gjj_update_time);
        updateTimeText.setOnClickListener(this);
        queryText = findViewById(R.id.gjj_home_querygjj);
        queryText.setOnClickListener(this);
        eyeIcon.setOnClickListener(this);


        ScrollLayoutManager scrollLayoutManager = new ScrollLayoutManager(this);
        scrollLayoutManager.setSmoothScrollbarEnabled(false);
        scrollLayoutManager.setOrientation(ScrollLayoutManager.VERTICAL);

        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

            }
        });
        TextView inTxt = findViewById(R.id.gjj_in_txt);
        findViewById(R.id.gjj_in).setOnClickListener(this);
        TextView outTxt = findViewById(R.id.gjj_out);
        findViewById(R.id.gjj_out_lay).setOnClickListener(this);

        // For a text of length n: [0,7) gets the first color at 15dp, [7,n) the second color, and
        // [8,n) 12dp, so index 7 keeps the default size. The string must be at least 8 characters
        // long, or setSpan throws.
        SpannableString inSpanString = new SpannableString(getString(R.string.gjj_in_txt));
        inSpanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.gjj_text_brown)), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        inSpanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.gjj_user_center_second_color)), 7, inSpanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        inSpanString.setSpan(new AbsoluteSizeSpan(15, true), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        inSpanString.setSpan(new AbsoluteSizeSpan(12, true), 8, inSpanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        inTxt.setText(inSpanString);

        // Uses the same split at indices 7 and 8 as the inflow text, with the cyan-blue color for
        // the first part.
        SpannableString outSpanString = new SpannableString(getString(R.string.gjj_out_txt));
        outSpanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.gjj_text_cyanblue)), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        outSpanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.gjj_user_center_second_color)), 7, outSpanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        outSpanString.setSpan(new AbsoluteSizeSpan(15, true), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        outSpanString.setSpan(new AbsoluteSizeSpan(12, true), 8, outSpanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        outTxt.setText(outSpanString);

        refreshLayout = findViewById(R.id.refresh_layout);

    }


    private void toggleEye() {
        // Any stored value other than "false", including the unset default "", becomes "false"; so
        // the balance is shown at first, and the first tap hides it.
        String eye = PrefsUtil.getString(this, "PARAMS_EYE_CONTROL",
                "");

        if (eye.equals("false"))
            PrefsUtil.putString(this, "PARAMS_EYE_CONTROL",
                    "true");
        else {
            PrefsUtil.putString(this, "PARAMS_EYE_CONTROL",
                    "false");
        }

        updateBalanceView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_title:
                // Request code 0 ties this launch to the check in onActivityResult.
                startActivityForResult(CityChooseActivity.intentFor(FundMainActivity.this), 0);
                break;
            case R.id.home_head_photo:
                // An empty accessToken counts as logged out.
                if (TextUtils.isEmpty(PrefsUtil.getString(this, "accessToken"))) {
                    Intent intent = new Intent(FundMainActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(FundMainActivity.this, UserInfoActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.gjj_out_lay:
                // Passes the cached balance, or "" when nothing is cached, to the withdrawal
                // guide; the loan guide below does the same.
                startActivity(ExtractGuideActivity.intentFor(this, PrefsUtil.getCityCode(this), userData != null ? userData.getBalance() : ""));
                break;
            case R.id.gjj_in:
                startActivity(LoanGuideActivity.intentFor(this, PrefsUtil.getCityCode(this), userData != null ? userData.getBalance() : ""));
                break;
            case R.id.gjj_questions:
                WebActivity.start(FundMainActivity.this, "常见问题", "http://gjj.fundhome.example/app/material/changjianwenti.html");
                break;
            case R.id.gjj_calculator:
                LoanCalculatorActivity.start(this);
                break;
            case R.id.gjj_plocies:

                startActivity(PolicyNewsActivity.intentFor(this, "1", PrefsUtil.getCityCode(FundMainActivity.this)));

                break;
            case R.id.gjj_news:
                GjjCityBranchActivity.start(this);

                break;
            case R.id.gjj_home_querygjj:
                // Without a token the user gets a toast and the login screen, and no query is
                // made.
                if (TextUtils.isEmpty(PrefsUtil.getString(this, "accessToken"))) {
                    showToast("请先登录后再进行查询!");
                    Intent intent = new Intent(FundMainActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return;
                }
                // With cached data: an empty balance opens add-account and a present balance opens
                // the detail screen. With no data at all, a type 2 query is made.
                if (userData != null) {
                    if (TextUtils.isEmpty(userData.getBalance())) startActivity(GjjAddAccountActivity.intentFor(this));
                    else
                        startActivity(GjjQueryActivity.intentFor(FundMainActivity.this));
                } else {
                    requestData(2, null, true);
                }

                break;
            case R.id.gjj_eye:
                toggleEye();
                break;
            case R.id.gjj_update_time:
                requestData(1, null, true);
                break;
        }
    }

    /**
     * Does nothing without the input view or without a network; otherwise an empty code gives a
     * hint toast, and a non-empty code starts a type 1 query, which shows the percentage dialog.
     */
    final void submitCaptcha() {
        boolean loginEnable = captchaInput != null
                && checkNetwork();
        if (loginEnable) {
            String input = captchaInput.getText().toString().trim();
            if (TextUtils.isEmpty(input)) {
                showToast(getString(R.string.gjj_yzm_hint));
                return;
            }
            requestData(1, input, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the city chooser; only a returned ExchangeRecord under "entity" reloads the
        // home, so backing out changes nothing.
        if (requestCode == 0) {
            if (data != null) {
                ExchangeRecord record =
                        (ExchangeRecord) data.getSerializableExtra("entity");
                if (record != null) {
                    if (DEBUG)
                        Log.i("FundMainActivity", record.toString());
                    reloadHome();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; checkUpgrade itself limits optional prompts to once per day.
        checkUpgrade();
    }

    /**
     * Example: balance "1234.56元" becomes "¥1234.56元", length 10, with [0,1) at 18dp, [1,9) at
     * 32dp and [9,10) at 18dp. Without "元", "¥1234.56" gets 32dp over [1,8).
     */
    final void updateBalanceView() {
        if (userData != null && !TextUtils.isEmpty(userData.getBalance())) {
            queryText.setVisibility(View.VISIBLE);
            queryText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            queryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            // "false" is written by toggleEye to mean hidden; the balance is then replaced by four
            // asterisks.
            if (PrefsUtil.getString(this, "PARAMS_EYE_CONTROL", "")
                    .equals("false")) {
                eyeIcon.setImageResource(R.drawable.gjj_eye_close);
                queryText.setText("****");
            } else {
                SpannableString string = new SpannableString("¥" + userData.getBalance());
                string.setSpan(new AbsoluteSizeSpan(18, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A balance containing "元" anywhere has its last character set small, as a unit.
                if (userData.getBalance().contains("元")){
                    string.setSpan(new AbsoluteSizeSpan(32, true), 1, string.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    string.setSpan(new AbsoluteSizeSpan(18, true), string.length() - 1, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                else {
                    string.setSpan(new AbsoluteSizeSpan(32, true), 1, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                eyeIcon.setImageResource(R.drawable.gjj_eye);
                queryText.setText(string);
            }
            eyeIcon.setVisibility(View.VISIBLE);
            updateTimeText.setVisibility(View.VISIBLE);
            updateTimeText.setText(updateTime);
        } else {
            // With no balance, the prompt with its icon at 18sp is shown, and the eye and time are
            // hidden.
            queryText.setVisibility(View.VISIBLE);
            eyeIcon.setVisibility(View.GONE);
            updateTimeText.setVisibility(View.GONE);
            queryText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gjj_query_img, 0, 0, 0);
            queryText.setText(getString(R.string.gjj_query));
            queryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        // The head photo reloads whenever userData exists, even when its balance is empty.
        if (userData != null) {
            UserInfoActivity.loadHeadPhoto(this, headPhoto, userData.getIcon());
        }
    }

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Posting message 0 defers reloadHome to the handler, which skips it once the weak
            // context is gone.
            handler.sendEmptyMessage(0);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(loginReceiver);
        // A null token removes every pending message and runnable, including progress ticks and
        // the delayed account check.
        handler.removeCallbacksAndMessages(null);
        if (webView != null) webView.destroy();
    }

    private void loadSettings() {
        // Either outcome is only logged; nothing on this screen waits for the config.
        NetConfig.loadConfig(this, new NetConfig.OnConfigLoadListener() {
            @Override
            public void onSuccess() {
                if (LormevioFund.DEBUG)
                    Log.i("FundMainActivity", "onSuccess:" + NetConfig.isDebug + "," + NetConfig.isInnerHost);
            }

            @Override
            public void onFailure(String msg) {
                if (LormevioFund.DEBUG)
                    Log.e("FundMainActivity", "onFailure:" + msg);
            }
        });
    }


    final void checkUpgrade() {
        // Reads the upgrade data saved in preferences; with no stored version, nothing happens.
        String lastCheck = PrefsUtil.getString(this, "CHECK_UPDATE_TIME");
        String current = PrefsUtil.currentDate(getString(R.string.time_fortmat_nyr));
        String version = PrefsUtil.getString(this, "UPGRADE_VERSION");
        if (!TextUtils.isEmpty(version)) {

            // Versions are compared part by part as integers, so "2.0" is newer than "1.9.9". The
            // first differing parts end up in newVersion and oldVersion. Non-numeric parts make
            // parseInt throw.
            String[] newParts = version.trim().split("\\.");
            int newVersion = 0;

            int oldVersion = 0;
            String versionName = "";
            try {
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("FundMainActivity", e.toString());
            }
            String[] oldParts = versionName.trim().split("\\.");
            // Missing parts count as 0: "1.2" against "1.2.0" compares three parts, all equal, so
            // no prompt shows; "1.10" against "1.9" stops at part 1 with 10 over 9.
            for (int i = 0; newVersion == oldVersion && i < Math.max(newParts.length, oldParts.length); i++) {
                newVersion = i < newParts.length ? Integer.parseInt(newParts[i]) : 0;
                oldVersion = i < oldParts.length ? Integer.parseInt(oldParts[i]) : 0;
            }

            String url = PrefsUtil.getString(this, "UPGREADE_URL");
            String content = PrefsUtil.getString(this, "UPGRADE_CONTENT");
            String type = PrefsUtil.getString(this, "UPGREADE_TYPE");

            // An empty type defaults to "0", the optional kind.
            if (TextUtils.isEmpty(type)) type = "0";

            if (newVersion > oldVersion
                    && !TextUtils.isEmpty(url)
                    && !TextUtils.isEmpty(content)
                    && !TextUtils.isEmpty(type)) {

                // The optional type prompts at most once per formatted date, because the date is
                // stored after showing. Type "1" prompts on every resume.
                if (!current.equals(lastCheck) || "1".equals(type)) {
                    UpgradeInfo upgradeInfo = new UpgradeInfo();
                    upgradeInfo.setUrl(url);
                    upgradeInfo.setContent(content);
                    upgradeInfo.setType(Integer.parseInt(type));
                    upgradeInfo.setVersion(version);
                    showUpgradeDialog(upgradeInfo);
                    PrefsUtil
                            .putString(this, "CHECK_UPDATE_TIME", current);

                }
            }
        }
    }

    /**
     * 显示版本更新对话框
     */
    protected void showUpgradeDialog(final UpgradeInfo upgradeInfo) {
        // Skipped while the activity is closing, so no window is shown for a finishing activity.
        if (isClosing()) {
            return;
        }
        if (upgradeInfo == null)
            return;
        // The confirm button opens the update address in a viewing app. Only type 0 gets a cancel
        // button and allows cancelling; any other type can only be confirmed.
        if (updateDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent view = new Intent(Intent.ACTION_VIEW);
                                    view.setData(Uri.parse(upgradeInfo.getUrl()));
                                    startActivity(view);
                                }
                            });
            if (upgradeInfo.getType() == 0) {
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                builder.setCancelable(true);

            } else {
                builder.setCancelable(false);
            }

            updateDialog = builder.create();
        }
        // Semicolons mark lines: "a;b;c" becomes "a", "b" and "c" on separate lines. Trailing
        // empty pieces are dropped by split.
        String[] contents = upgradeInfo.getContent().split(";");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < contents.length; i++) {
            sb.append(contents[i]);
            if (i != (contents.length - 1)) {
                sb.append("\n");
            }
        }
        updateDialog.setTitle("版本升级");
        updateDialog.setMessage(sb.toString());
        updateDialog.show();

    }


    /**
     * Waits 2000 ms, then clears the cache only when the token is empty and data is cached, so a
     * logged-out account no longer shows the old balance.
     */
    @Subscribe
    public void onChangeAccountEvent(AccountChangeEvent event) {
        if (DEBUG)
            Log.i("FundMainActivity", "onChangeAccountEvent");
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                String accessToken = PrefsUtil.getString(FundMainActivity.this,
                        "accessToken");

                if (TextUtils.isEmpty(accessToken) && userData != null) {
                    clearLocalData();
                }

            }
        }, 2000);


    }


    /**
     * retry true is the in-dialog mode: it makes the refresh icon reload the page and spins that
     * icon. retry false comes from that icon's tap: it resets to ING and opens the percentage
     * dialog.
     */
    private void loadCaptcha(boolean retry, LoginForm form) {


        if (retry) {
            captchaRefreshIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCaptcha(false, form);
                }
            });
        } else {
            refreshState = RefreshState.ING;
            showProgressDialog();
        }

        if (webView == null) {
            webView = new InvokeWebView(this);
        }
        // Both callbacks store their value under the monitor before notify, so doLogin reads the
        // result once it wakes.
        webView.setOnInvokeWebViewScriptNotifyListener(new InvokeWebView.OnInvokeWebViewScriptNotifyListener() {
            @Override
            public void onReceiveValue(String value) {
                if (LormevioFund.DEBUG) {
                    Log.e("FundMainActivity", "onReceiveValue");
                }
                synchronized (responseWaiter) {
                    responseWaiter.setResult(value);
                    responseWaiter.notify();
                }
            }

            @Override
            public void onFailure(int errorCode) {
                synchronized (responseWaiter) {
                    responseWaiter.setError(errorCode);
                    responseWaiter.notify();
                }
            }
        });

        webView.setOnInvokeWebViewCompletedListener(new InvokeWebView.OnInvokeWebViewCompletedListener() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (LormevioFund.DEBUG)
                    Log.e("FundMainActivity", "onPageStarted:" + url);
                // webLoaded still false here means no finish came since the last start or reset,
                // and the history is cleared.
                if (!webLoaded) {
                    webView.clearHistory();
                }
                webLoaded = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (LormevioFund.DEBUG) {
                    Log.e("FundMainActivity", "onPageFinished:" + url);
                }

                // Acts only when a finish arrives with webLoaded still true from an earlier
                // finish, with no start in between, and while refreshState is ING.
                if (webLoaded && refreshState.equals(RefreshState.ING)) {
                    if (!TextUtils.isEmpty(captchaUrl)) {
                        if (LormevioFund.DEBUG)
                            Log.i("FundMainActivity", "31111111111111111111");
                        showCaptchaDialog(captchaUrl, retry, form);
                    } else {
                        if (LormevioFund.DEBUG)
                            Log.i("FundMainActivity", "42222222222222222222");
                        // With no captcha address: in retry mode the loading dialog is closed;
                        // otherwise a showing progress dialog is marked DONE, so its ticks close
                        // it.
                        if (retry) dismissDialog();
                        else if (progressDialog != null && progressDialog.isShowing())
                            refreshState = RefreshState.DONE;
                    }
                }
                webLoaded = true;
            }
        });
        // The blank load comes first, then webLoaded is reset, so the page callbacks start from a
        // cleared flag before the form address loads.
        webView.loadUrl(null);
        webLoaded = false;
        if (retry) {
            updateCaptchaState(RefreshState.ING, null);
        }
        webView.loadUrl(form.getUrl());


    }

    /**
     * Runs on a worker thread and blocks twice on responseWaiter. Only the first field group of
     * the form is used; UI and WebView work is posted to the handler.
     */
    private void doLogin(ResponseWaiter<String> responseWaiter, LoginForm form) {

        String url = ApiUrls.loginUrl;
        com.c.b.t params = new com.c.b.t();
        params.a("clogintype", form.getGroups().get(0).getLoginType());
        params.a("city", form.getCity());
        List<LoginForm.Group.Field> fields = form.getGroups().get(0).getFields();

        for (int i = 0; i < fields.size(); i++) {
            // Fields whose type matches the captcha type string are sent as typed; every other
            // value passes through CryptoUtil.encrypt first.
            if (!getString(R.string.gjj_account_yzm).equals(form.getGroups().get(0).getFields().get(i).getType())) {//验证码不需要加密
                params.a(fields.get(i).getParamName(), CryptoUtil.encrypt(fields.get(i).getValue()));
            } else {
                params.a(fields.get(i).getParamName(), fields.get(i).getValue());
            }
        }

        // Example: fields k1 = "a" and k2, a captcha "12", give {"k1":"<encrypted a>","k2":"12"}.
        // The trailing comma is removed only when there is at least one field, so no fields give
        // "{}".
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        for (int i = 0; i < fields.size(); i++) {
            if (!getString(R.string.gjj_account_yzm).equals(form.getGroups().get(0).getFields().get(i).getType())) {//验证码不需要加密
                sb.append("\"").append(fields
                        .get(i).getJsonKey()).append("\":\"").append(CryptoUtil.encrypt(fields.get(i).getValue())).append("\",");
            } else {
                sb.append("\"").append(fields
                        .get(i).getJsonKey()).append("\":\"").append(fields.get(i).getValue()).append("\",");
            }
        }
        if (fields.size() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("}");


        // WebView calls must come from the main thread, so the script call is posted while this
        // thread goes on to wait.
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:encrypt1('" + sb + "')");
            }
        });


        synchronized (responseWaiter) {
            try {
                // Blocks until the script listener calls notify with a result or an error code.
                responseWaiter.wait();
            } catch (InterruptedException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateCaptchaState(RefreshState.ERROR, null);
                    }
                });
                return;
            }
        }

        if (responseWaiter.isError()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateCaptchaState(RefreshState.ERROR, null);
                }
            });
        } else {

            // The second script step runs only after the first returned without error; its result
            // is the user data sent below.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:encrypt2()");
                }
            });

            synchronized (responseWaiter) {
                try {
                    responseWaiter.wait();
                } catch (InterruptedException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateCaptchaState(RefreshState.ERROR, null);
                        }
                    });
                    return;
                }
            }

            if (responseWaiter.isError()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateCaptchaState(RefreshState.ERROR, null);
                    }
                });
            } else {

                String cuserdata = responseWaiter.getResult();

                // The second script result is decrypted and sent with cuserdataflag "1", alongside
                // the encrypted fields set above.
                params.a("cuserdataflag", "1");
                params.a("cuserdata", CryptoUtil.decrypt(cuserdata));

                HttpClient.post(FundMainActivity.this, url, params, new NetRequest.NetCallback() {
                    @Override
                    public void success(String url, Object rsp, com.c.b.ab response) {
                        if (DEBUG)
                            Log.i("FundMainActivity", "---doLogin " + rsp);

                        RegOrLoginResult rs = gson.fromJson(rsp.toString(), RegOrLoginResult.class);
                        // On "0000" a type 1 refresh follows; its success sets refreshPending, so
                        // updateProgress can close the captcha dialog with the success toast.
                        if ("0000".equals(rs.getRstcde())) {
                            if (LormevioFund.DEBUG)
                                Log.i("FundMainActivity", "oooooooo" + rs.getUrl());
                            requestData(1, null, true);
                        } else {
                            // A rejected login puts the icon in its retry state and shows the
                            // server message; the dialog stays open for another try.
                            updateCaptchaState(RefreshState.ERROR, null);
                            showToast(rs.getMsg());
                            if (DEBUG)
                                Log.i("FundMainActivity", "---doLogin" + rs.getMsg());
                        }
                    }

                    @Override
                    public void error(String url, com.c.b.aa error) {
                        if (DEBUG)
                            Log.i("FundMainActivity", "---doLogin error:" + error.getLocalizedMessage());
                        showError(error);
                        updateCaptchaState(RefreshState.ERROR, null);

                    }

                    @Override
                    public void end(String url) {
                    }
                });

            }
        }


    }

    private void updateCaptchaState(RefreshState state, Bitmap bitmap) {

        captchaState = state;
        // Rotates about its own center at a steady speed, one turn per 1500 ms, for up to 1000
        // repeats.
        if (refreshAnimation == null) {
            refreshAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            refreshAnimation.setInterpolator(new LinearInterpolator());
            refreshAnimation.setRepeatCount(1000);
            refreshAnimation.setRepeatMode(-1);
            refreshAnimation.setDuration(1500);

        }

        // ING spins the refresh image, ERROR stops it and shows the tap image, and any other state
        // stops it and shows the given bitmap with FIT_CENTER.
        if (RefreshState.ING.equals(state)) {
            captchaRefreshIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            captchaRefreshIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.yzm_refresh));
            captchaRefreshIcon.startAnimation(refreshAnimation);
        } else if (RefreshState.ERROR.equals(state)) {
            captchaRefreshIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            captchaRefreshIcon.clearAnimation();
            captchaRefreshIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.yzm_click));
        } else {
            captchaRefreshIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            captchaRefreshIcon.clearAnimation();
            captchaRefreshIcon.setImageBitmap(bitmap);
        }
    }

    /**
     * True right after a page finish; reset by each page start and by the blank load in
     * loadCaptcha.
     */
    boolean webLoaded = false;

    /**
     * newVc false shows the server image and submits through requestData; newVc true loads the
     * captcha page in the WebView and submits through doLogin.
     */
    private void showCaptchaDialog(String url, boolean newVc, final LoginForm form) {

        StringBuilder sb = new StringBuilder();
        String appId = PrefsUtil.getString(getApplicationContext(), "appId");
        String accessToken = PrefsUtil.getString(getApplicationContext(), "accessToken");
        // Each "+" in the token becomes "%2b" so it keeps its meaning inside the query string; for
        // example "a+b" becomes "a%2bb".
        sb.append(ApiUrls.captchaBaseUrl).append(url).append("&appId=").append(appId).append("&accessToken=").append(accessToken.replaceAll("\\+", "%2b"));
        captchaUrl = sb.toString();
        if (captchaDialog == null) {
            captchaDialog = new Dialog(this, R.style.gjjProgressDialog);
            captchaDialog.setCancelable(true);
            captchaDialog.setContentView(R.layout.yzm_input_linear);
            captchaInput = captchaDialog.findViewById(R.id.input_edittxt);
            captchaImage = captchaDialog.findViewById(R.id.input_yzm);
            captchaRefreshIcon = captchaDialog.findViewById(R.id.input_yzm_2);
            captchaSubmit = captchaDialog.findViewById(R.id.login_submit);
            captchaInput.setHint(getString(R.string.gjj_yzm_hint));
            // Submit is enabled only while the input holds at least one character.
            captchaInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    boolean loginEnable = captchaInput != null
                            && s.length() != 0;
                    captchaSubmit.setEnabled(loginEnable);
                }

            });

        }
        // The submit handler is replaced on every call, so it always uses this call's newVc and
        // form, even though the dialog is reused.
        captchaDialog.findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!newVc)
                    submitCaptcha();
                else {
                    String input = captchaInput.getText().toString().trim();
                    if (TextUtils.isEmpty(input)) {
                        showToast(getString(R.string.gjj_yzm_hint));
                        return;
                    }
                    // doLogin waits for the page's script, whose steps run on this thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            doLogin(responseWaiter, form);
                        }
                    }).start();
                }
            }
        });
        // An already visible dialog keeps its input and image; only a fresh show clears the input
        // and loads a new captcha.
        if (!captchaDialog.isShowing()) {
            captchaInput.setText("");
            if (!newVc) {
                captchaImage.setVisibility(View.VISIBLE);
                captchaRefreshIcon.setVisibility(View.GONE);
                captchaImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshCaptchaImage();
                    }
                });
                if (LormevioFund.DEBUG) {
                    Log.i("FundMainActivity", "img url:" + url);
                }
                // The random rn value makes each request address different, so a cached image is
                // not shown again.
                captchaImage.setImageURI(Uri.parse(sb.toString() + "&rn=" + Math.random()));
            } else {
                loadCaptcha(true, form);

            }
            captchaDialog.show();
        }

    }


    /**
     * Does nothing unless the captcha dialog is showing. Image mode clears the input and fetches a
     * new image; web mode taps the refresh icon, whose listener loadCaptcha set.
     */
    final void refreshCaptchaImage() {
        if (captchaDialog != null && captchaDialog.isShowing()) {
            if (captchaImage.getVisibility() == View.VISIBLE) {
                if (!TextUtils.isEmpty(captchaUrl)) {
                    captchaInput.setText("");
                    captchaImage.setImageURI(Uri.parse(captchaUrl + "&rn=" + Math.random()));
                }
            } else {
                captchaRefreshIcon.performClick();
            }
        }
    }


    final void dismissCaptchaDialog() {
        if (captchaDialog != null && captchaDialog.isShowing()) {
            captchaDialog.dismiss();
        }
    }


    /**
     * Each call restarts the count: ticks 0, step TICK_DURATION, state ING, then the first tick is
     * scheduled.
     */
    protected void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.gjjProgressDialog);
            progressDialog.setCancelable(true);
            progressDialog.setContentView(R.layout.progress_login_dialog);
            progressParent = progressDialog.findViewById(R.id.parent);
            progressText = progressDialog.findViewById(R.id.progress);
            sparkView = progressDialog.findViewById(R.id.spark);
        }

        // Pulses the percentage text vertically from 1 to 0.6 and back over 800 ms.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(progressText,
                "scaleY", 1, 0.6f, 1);
        animator.setDuration(800L);
        animator.start();

        sparkView.setVisibility(View.GONE);
        progressText.setText("");
        animator.addUpdateListener(new ProgressTextUpdateListener(this));
        progressDialog.show();
        progressTicks = 0;
        progressInterval = TICK_DURATION;
        refreshState = RefreshState.ING;
        scheduleProgressTick();
        // captchaDialog must already exist here; the callers shown reach this from the captcha
        // dialog. Cancelling that dialog marks the progress DONE and clears loading, so the next
        // ticks close the progress dialog.
        captchaDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                refreshState = RefreshState.DONE;
                progressText.setText("100%");
                loading = false;
            }
        });
    }


    /**
     * Added to progressTicks on each tick; it starts at TICK_DURATION and is multiplied by 8 on
     * each DONE tick below the limit.
     */
    int progressInterval = TICK_DURATION;

    /**
     * progressTicks counts toward PROGRESS_DURATION: 90000 is 90 ticks at the starting step of
     * TICK_DURATION.
     */
    static final int TICK_DURATION = 1000;
    static final int PROGRESS_DURATION = 90000;

    /**
     * The delay between ticks is always TICK_DURATION; only the step added changes. Ticks keep
     * rescheduling while the dialog shows, so dismissing it ends the chain.
     */
    final void scheduleProgressTick() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressTicks += progressInterval;
                if (progressDialog != null && progressDialog.isShowing()) {
                    updateProgress();
                    if (progressDialog.isShowing()) scheduleProgressTick();
                }
            }
        }, TICK_DURATION);
    }

    /**
     * A null state does nothing. ERROR has no case, so it closes the dialog on the next tick.
     */
    protected void updateProgress() {
        if (refreshState != null) {

            switch (refreshState) {
                case ING:
                    // Example: while ING at a step of 1000, the 90th tick reaches 90000, about 90
                    // seconds in, and the dialog closes.
                    if (progressTicks < PROGRESS_DURATION) {
                        return;
                    }
                    break;
                // Each DONE tick multiplies the step by 8, so from zero the count runs 1000, 9000,
                // 73000, 585000 and passes the 90000 limit on the fourth tick. The dialog is
                // closed then; with refreshPending set, a refresh that succeeded, the success
                // toast shows and the captcha dialog closes too.
                case DONE:
                    if (progressTicks < PROGRESS_DURATION) {
                        progressInterval *= 8;
                        return;
                    }
                    if (refreshPending) {
                        refreshPending = false;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        progressTicks = 0;
                        progressInterval = TICK_DURATION;
                        showToast(getString(R.string.gjj_refresh_successs));
                        dismissCaptchaDialog();
                        if (sparkView != null)
                            sparkView.stop();
                        return;
                    }
                    break;
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            if (sparkView != null) sparkView.stop();
            // Resets the counters so the next showProgressDialog starts from zero at a TICK_DURATION step.
            progressTicks = 0;
            progressInterval = TICK_DURATION;
        }
    }


    /**
     * Holds the activity only weakly and ignores messages once it is gone; message 0 reloads the
     * home, and any other value is ignored.
     */
    class MainHandler extends Handler {
        WeakReference<Context> contextRef;


        public MainHandler(Context c) {
            contextRef = new WeakReference<Context>(c);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (contextRef.get() == null)
                return;
            switch (msg.what) {
                case 0:
                    reloadHome();
                    break;
            }
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, FundMainActivity.class);
        // NEW_TASK lets callers start this screen from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
