/*
 * Opens the secondary screens one at a time under Robolectric and checks their forms, lists, web
 * pages and calculator against the test server. Screens are built through open, either with a
 * given intent or with the one a static start method queued. submit fills the two form fields of a
 * LoginActivity subclass, taps submit, and waits for either an expected toast or the screen
 * finishing.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.fundlz.R;
import com.lormevio.utils.PrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends Harness {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * A bare created activity that serves only as the context the static start methods launch
     * from.
     */
    final Activity from = Robolectric.buildActivity(Activity.class).create().get();

    static <T extends BaseActivity> T open(Class<T> screen, Intent intent) {
        // setup runs the lifecycle through to resumed; a null intent gives the screen a default
        // one.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Serves every form that reuses LoginActivity's two fields, such as GjjAddAccountActivity. A
     * null toast means success, shown by the screen finishing.
     */
    static void submit(LoginActivity form, String first, String second, String toast) {
        form.first.setText(first);
        form.second.setText(second);
        form.findViewById(R.id.form_submit).performClick();
        // Only the latest toast is compared, so a matching toast left from an earlier step would
        // satisfy the wait at once.
        await(() -> toast == null ? form.isFinishing() : toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginNeedsBothFieldsAndKeepsTheToken() {
        LoginActivity login = open(LoginActivity.class, null);
        // An empty password is refused before any request; a wrong one is refused by the server.
        submit(login, "13800000003", "", "请输入手机号和密码");
        submit(login, "13800000003", "wrong", "手机号或密码错误");
        // The right password closes the screen and leaves a token stored.
        submit(login, "13800000003", "654321", null);
        assertFalse(PrefsUtil.getString(app, "accessToken").isEmpty());
    }

    @Test
    public void addAccountBindsTheCitysAccountThatTheQueryThenShows() throws Exception {
        login("13800000003", "654321");
        GjjAddAccountActivity add = open(GjjAddAccountActivity.class, null);
        // An account from another city is refused. The 1101 account is then bound, and the query
        // screen shows its number and balance.
        submit(add, "310100001", "333333", "公积金账号或密码错误");
        submit(add, "110100002", "222222", null);
        View figures = content(open(GjjQueryActivity.class, null));
        await(() -> String.valueOf(((TextView) figures).getText()).contains("110100002\n账户余额：¥18000.00元"));
    }

    @Test
    public void policyNewsPagesAndOpensArticles() {
        PolicyNewsActivity news = open(PolicyNewsActivity.class, PolicyNewsActivity.intentFor(app, "0", "1101"));
        // The list is the first child of the content view, and it shows 6 rows after the first
        // load.
        ViewGroup list = (ViewGroup) ((ViewGroup) content(news)).getChildAt(0);
        await(() -> list.getChildCount() == 6);
        // Tapping the sixth row loads more, after which a seventh row exists and is hidden.
        list.getChildAt(5).performClick();
        await(() -> list.getChildCount() == 7);
        assertEquals(View.GONE, list.getChildAt(6).getVisibility());
        list.getChildAt(0).performClick();
        // The first row opens the newest article.
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("url").endsWith("/article?id=15"));
    }

    @Test
    public void webPageUnderItsGivenOrItsOwnTitle() {
        WebActivity.start(from, "常见问题", "http://gjj.fundhome.example/faq.html");
        WebActivity faq = open(WebActivity.class, shadowOf(app).getNextStartedActivity());
        // A given title is used as it is, and the given URL is loaded unchanged.
        assertEquals("常见问题", faq.getTitle());
        assertEquals("http://gjj.fundhome.example/faq.html", shadowOf((WebView) content(faq)).getLastLoadedUrl());
        // With no title and the flag true, the screen takes its title from the page, which the
        // test supplies through the chrome client's onReceivedTitle.
        WebActivity.start(from, null, "http://gjj.fundhome.example/article?id=1", true);
        WebActivity article = open(WebActivity.class, shadowOf(app).getNextStartedActivity());
        WebView page = (WebView) content(article);
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "关于缴存基数调整的通知");
        assertEquals("关于缴存基数调整的通知", article.getTitle());
    }

    @Test
    public void guidesAndBranchesLoadTheCitysPages() throws Exception {
        // start queues an intent that the array below takes with getNextStartedActivity.
        GjjCityBranchActivity.start(from);
        // Each row gives a screen, its intent, and a fragment the page must contain. The extract
        // guide shows the balance it was passed, and the loan guide for 3101 with no balance shows
        // other text.
        Object[][] pages = {
                {ExtractGuideActivity.class, ExtractGuideActivity.intentFor(app, "1101", "1234.50"), "北京公积金提取指南</h3><p>您的账户余额：¥1234.50"},
                {LoanGuideActivity.class, LoanGuideActivity.intentFor(app, "3101", ""), "上海公积金贷款指南</h3><p>连续缴存"},
                {GjjCityBranchActivity.class, shadowOf(app).getNextStartedActivity(), "北京办事网点</h3><p>东城管理部"}};
        for (Object[] page : pages) {
            @SuppressWarnings("unchecked")
            WebActivity screen = open((Class<WebActivity>) page[0], (Intent) page[1]);
            // The URL each screen loaded is fetched again over HTTP and its body searched, so the
            // city and balance must reach the server inside that URL.
            assertTrue(fetch(shadowOf((WebView) content(screen)).getLastLoadedUrl(), null).contains((String) page[2]));
        }
    }

    @Test
    public void calculatorGivesTheMonthlyPaymentOrAsksForEveryField() {
        LoanCalculatorActivity calculator = open(LoanCalculatorActivity.class, null);
        View root = content(calculator);
        ((EditText) root.findViewById(R.id.form_first)).setText("120000");
        ((EditText) root.findViewById(R.id.form_second)).setText("10");
        root.findViewById(R.id.form_submit).performClick();
        // With the rate missing, the calculator refuses to compute and names all three fields.
        assertEquals("请填写贷款金额、年限和年利率", ShadowToast.getTextOfLatestToast());
        ((EditText) root.findViewById(R.id.form_third)).setText("4.2");
        root.findViewById(R.id.form_submit).performClick();
        // 120000 over 10 years at 4.2% gives 1226.38 a month, which matches equal monthly payments
        // at 0.35% a month over 120 months.
        assertEquals("每月还款：1226.38 元", text(root, R.id.form_result));
    }
}
