/*
 * Drives the launcher home screen under Robolectric against the test server and checks what it
 * shows and what it opens. Each test sets up state through prefs keys the app reads, such as
 * accessToken and the cached balance keys, or through Harness.login. It then starts the home and
 * polls with await until background answers have been posted to the main thread. Started screens
 * are read back from Robolectric's queue of started intents, and dialogs from ShadowDialog, which
 * holds the dialog shown last.
 */
package com.lormevio.funds;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.data.GjjUserData;
import com.lormevio.fundlz.R;
import com.lormevio.utils.PrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import fundserver.FundServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FundMainActivityTest extends Harness {
    /**
     * Robolectric gives each test a fresh application, so prefs written in one test do not carry
     * over to the next.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startShowsCityEntriesSpansNoticesAndLoadsSettings() throws Exception {
        FundMainActivity home = startHome();
        // With no city stored, the title falls back to the first city name.
        assertEquals("北京", text(home, R.id.home_title));
        for (int id : new int[]{R.id.gjj_news, R.id.gjj_questions, R.id.gjj_plocies, R.id.gjj_calculator, R.id.gjj_in, R.id.gjj_out_lay}) {
            assertTrue(home.findViewById(id).hasOnClickListeners());
        }
        // The styled label must hold a first size span of 15, a second size span starting at
        // character 8, and exactly two colour spans.
        Spanned in = (Spanned) ((TextView) home.findViewById(R.id.gjj_in_txt)).getText();
        AbsoluteSizeSpan[] sizes = in.getSpans(0, in.length(), AbsoluteSizeSpan.class);
        assertEquals(15, sizes[0].getSize());
        assertEquals(8, in.getSpanStart(sizes[1]));
        assertEquals(2, in.getSpans(0, in.length(), ForegroundColorSpan.class).length);

        ViewGroup notices = home.findViewById(R.id.gjj_location_list);
        // Waits for all three start-up results: 16 notice rows, the settings answer that stores
        // appId, and the loading flag going down.
        await(() -> notices.getChildCount() == 16 && !PrefsUtil.getString(home, "appId").isEmpty() && !home.loading);
        // Even on this anonymous start, the last toast must report a network error carrying HTTP
        // 401.
        assertEquals("网络错误：HTTP 401", ShadowToast.getTextOfLatestToast());
    }

    /** A logged-in user's home with a cached balance; the server refuses the stale token. */
    FundMainActivity cachedHome() throws Exception {
        // These are the keys the home reads before any request, so their values reach the screen
        // at once.
        PrefsUtil.putString(app, "accessToken", "expired");
        PrefsUtil.putString(app, "GJJ_USER_DATA_BALANCE_LOCAL_KEY", "1234.50");
        PrefsUtil.putString(app, "GJJ_USER_UPDATETIME_LOCAL_KEY", "2026-12-01 更新");
        return startHome();
    }

    /** A refresh of the bound user's home, which the server answers with a code request. */
    FundMainActivity refreshedHome() throws Exception {
        // This phone has a bound account, so userData arrives and the refresh can begin.
        login("13800000001", "123456");
        FundMainActivity home = startHome();
        await(() -> home.userData != null && !home.loading);
        // Tapping the update stamp starts the refresh, which the server answers with the captcha
        // dialog.
        home.findViewById(R.id.gjj_update_time).performClick();
        awaitCaptcha();
        return home;
    }

    static Dialog awaitCaptcha() {
        // The latest dialog counts only once it holds the captcha input and is showing. Returning
        // it lets a test compare dialog instances.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.input_yzm) != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void cachedBalanceShowsBeforeTheNetworkAnswers() throws Exception {
        FundMainActivity home = cachedHome();
        // Asserted right after start with no await, so only the cached values can be on screen.
        assertEquals("¥1234.50", text(home, R.id.gjj_home_querygjj));
        assertEquals("2026-12-01 更新", text(home, R.id.gjj_update_time));
    }

    @Test
    public void noticesNewestFirstOpenTheArticleOrMore() throws Exception {
        FundMainActivity home = startHome();
        ViewGroup notices = home.findViewById(R.id.gjj_location_list);
        // 16 rows: notices with the newest first, where the 16th row opens the full list rather
        // than an article.
        await(() -> notices.getChildCount() == 16);
        View newest = notices.getChildAt(0);
        assertEquals("2026-08-18", text(newest, R.id.notice_date));
        // The newest row hides its thumbnail and the second shows one, so visibility follows each
        // notice's own data.
        assertEquals(View.GONE, newest.findViewById(R.id.notice_thumbnails_img).getVisibility());
        assertEquals(View.VISIBLE, notices.getChildAt(1).findViewById(R.id.notice_thumbnails_img).getVisibility());
        newest.performClick();
        // getNextStartedActivity consumes the intent, so the next call sees the start that
        // follows.
        Intent article = shadowOf(app).getNextStartedActivity();
        assertTrue(article.getStringExtra("url").endsWith("/article?id=15"));
        notices.getChildAt(15).performClick();
        Intent more = shadowOf(app).getNextStartedActivity();
        assertEquals(PolicyNewsActivity.class.getName(), more.getComponent().getClassName());
        // The full list opens with type 0 and the default city code 1101.
        assertEquals("0", more.getStringExtra("type"));
        assertEquals("1101", more.getStringExtra("city"));
    }

    @Test
    public void queryShowsAndCachesDataOrOpensAddAccount() throws Exception {
        login("13800000001", "123456");
        FundMainActivity home = startHome();
        // userData is set once the query answer is handled, so waiting on it alone is enough.
        await(() -> home.userData != null);
        assertEquals("¥52368.40", text(home, R.id.gjj_home_querygjj));
        // The cache keeps the bare figure; only the screen adds the ¥ sign.
        assertEquals("52368.40", PrefsUtil.getString(app, "GJJ_USER_DATA_BALANCE_LOCAL_KEY"));

        // This second phone has no bound account, so its home leaves userData null and opens the
        // add-account screen.
        login("13800000002", "123456");
        FundMainActivity unbound = startHome();
        await(() -> unbound.userData == null);
        assertEquals(GjjAddAccountActivity.class.getName(), started());
    }

    @Test
    public void queryButtonLogsInOpensAScreenOrAsksForACode() throws Exception {
        FundMainActivity home = startHome();
        // Waits for the start-up loads so that their toasts cannot replace the one asserted next.
        await(() -> !home.loading);
        View query = home.findViewById(R.id.gjj_home_querygjj);
        query.performClick();
        assertEquals("请先登录后再进行查询!", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), started());

        login("13800000002", "123456");
        // userData is set by hand, and each click then takes one branch. A non-empty balance opens
        // the query screen, an empty one opens add-account, and null asks for a code. Login state
        // is read at click time, so the token stored just before counts without a reload.
        home.userData = new GjjUserData();
        home.userData.setBalance("10.00");
        query.performClick();
        assertEquals(GjjQueryActivity.class.getName(), started());
        home.userData.setBalance("");
        query.performClick();
        assertEquals(GjjAddAccountActivity.class.getName(), started());
        home.userData = null;
        query.performClick();
        awaitCaptcha();
        // The null branch shows the captcha image as well as the input.
        assertEquals(View.VISIBLE, home.captchaImage.getVisibility());
    }

    @Test
    public void upgradeOfferedOnceADayOrForcedOnEveryResume() throws Exception {
        // setup runs create, start and resume. The settings load is asynchronous, so this first
        // resume happens before any upgrade data exists.
        ActivityController<FundMainActivity> optional = Robolectric.buildActivity(FundMainActivity.class).setup();
        await(() -> !PrefsUtil.getString(app, "UPGRADE_VERSION").isEmpty());
        // Pausing and resuming makes the home check the stored upgrade data again, now that it has
        // loaded.
        optional.pause().resume();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // A visible negative button means this upgrade can be declined.
        assertEquals(View.VISIBLE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is posted, so the looper is idled before reading the started intent,
        // whose data is the download address.
        idle();
        assertEquals("http://gjj.fundhome.example/download/fundlz.apk", shadowOf(app).getNextStartedActivity().getDataString());
        // A second resume on the same day must not offer the upgrade again.
        optional.pause().resume();
        assertFalse(offer.isShowing());

        // Clearing appId lets the await below tell when this new home's settings load has stored
        // it again.
        PrefsUtil.putString(app, "appId", "");
        ActivityController<FundMainActivity> forced = Robolectric.buildActivity(FundMainActivity.class).setup();
        await(() -> !PrefsUtil.getString(app, "appId").isEmpty());
        // Written after that load has finished, so the load's answer cannot overwrite the forced
        // type under the key UPGREADE_TYPE or the version.
        PrefsUtil.putString(app, "UPGREADE_TYPE", "1");
        PrefsUtil.putString(app, "UPGRADE_VERSION", "2.0");
        forced.pause().resume();
        AlertDialog must = (AlertDialog) ShadowDialog.getLatestDialog();
        // In forced mode the dialog cannot be cancelled and has no decline button.
        assertFalse(shadowOf(must).isCancelable());
        assertEquals(View.GONE, must.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Even after a dismiss, the next resume shows the dialog again.
        must.dismiss();
        forced.pause().resume();
        assertTrue(must.isShowing());
    }

    @Test
    public void eyeHidesAndShowsTheBalanceAndKeepsTheChoice() throws Exception {
        FundMainActivity home = cachedHome();
        // The hidden state is stored, so a newly started home also shows stars.
        home.findViewById(R.id.gjj_eye).performClick();
        assertEquals("****", text(home, R.id.gjj_home_querygjj));
        assertEquals("****", text(startHome(), R.id.gjj_home_querygjj));
        // A second tap brings back the cached balance with its sign.
        home.findViewById(R.id.gjj_eye).performClick();
        assertEquals("¥1234.50", text(home, R.id.gjj_home_querygjj));
    }

    @Test
    public void refreshWithTheRightCodeRunsTo100AndStampsTheDate() throws Exception {
        FundMainActivity home = refreshedHome();
        Dialog captcha = ShadowDialog.getLatestDialog();
        // FundServer.codes maps each token to the code the server expects for it, so the test
        // types the correct one.
        home.captchaInput.setText(FundServer.codes.get(PrefsUtil.getString(app, "accessToken")));
        home.captchaSubmit.performClick();
        // Submitting opens a progress dialog, which becomes the latest dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> "100%".equals(home.progressText.getText().toString()));
        // Idling five seconds of looper time runs the delayed closing of both dialogs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(progress.isShowing());
        assertFalse(captcha.isShowing());
        assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());
        // The stamp becomes today's date, in PrefsUtil.currentDate's yyyy-MM-dd form, followed by
        // the update suffix.
        assertEquals(PrefsUtil.currentDate() + " 更新", text(home, R.id.gjj_update_time));
    }

    @Test
    public void captchaRejectsBlankAndWrongCodesReloadsItsImageAndCancels() throws Exception {
        FundMainActivity home = refreshedHome();
        Dialog captcha = ShadowDialog.getLatestDialog();
        // Spaces alone count as blank and are refused before any request.
        home.captchaInput.setText("  ");
        home.captchaSubmit.performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // A wrong code is sent to the server. After the answer the progress dialog closes, but the
        // captcha stays open and asks again.
        home.captchaInput.setText("0");
        home.captchaSubmit.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !home.loading);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(progress.isShowing());
        assertTrue(captcha.isShowing());
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // The image's controller string changes when a tap reloads the image, and that change is
        // how the test detects a new image request.
        String image = home.captchaImage.getController().toString();
        home.captchaImage.performClick();
        assertNotEquals(image, home.captchaImage.getController().toString());

        // Back closes the captcha. Tapping the stamp again must reopen the same dialog instance,
        // not a new one.
        captcha.onBackPressed();
        assertFalse(captcha.isShowing());
        home.findViewById(R.id.gjj_update_time).performClick();
        assertEquals(captcha, awaitCaptcha());
    }

    @Test
    public void broadcastsReloadTheHome() throws Exception {
        FundMainActivity home = startHome();
        for (String action : new String[]{"MSG_LOGIN_SUCCESS", "MSG_LOGOUT_SUCCESS", "ACTION_GJJ_LOGIN_SUCCESS", "HOME_REFRESH_BCAST"}) {
            // Storing the action name as the city name makes each reload visible: the title
            // changes only if the home reloaded for that broadcast.
            PrefsUtil.putString(app, "cityName", action);
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action));
            await(() -> action.equals(text(home, R.id.home_title)));
        }
        ViewGroup notices = home.findViewById(R.id.gjj_location_list);
        // After the reloads, the notice list settles back to 16 rows.
        await(() -> notices.getChildCount() == 16);
    }

    @Test
    public void titleChoosesACityAndTheHomeReloadsForIt() throws Exception {
        FundMainActivity home = startHome();
        home.findViewById(R.id.home_title).performClick();
        // The title starts the city chooser for a result, and that intent is fed to a real
        // CityChooseActivity.
        Intent choose = shadowOf(home).getNextStartedActivityForResult().intent;
        CityChooseActivity city = Robolectric.buildActivity(CityChooseActivity.class, choose).setup().get();
        ((ListView) content(city)).performItemClick(null, 1, 1);
        // receiveResult hands the chooser's result code and intent back to the home, as
        // onActivityResult would.
        shadowOf(home).receiveResult(choose, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals("上海", text(home, R.id.home_title));
        assertEquals("3101", PrefsUtil.getCityCode(app));
    }

    @Test
    public void headPhotoOpensLoginOrUserInfo() throws Exception {
        View photo = startHome().findViewById(R.id.home_head_photo);
        photo.performClick();
        assertEquals(LoginActivity.class.getName(), started());
        // The token is written without a reload, because the click reads login state at click
        // time.
        PrefsUtil.putString(app, "accessToken", "token");
        photo.performClick();
        assertEquals(UserInfoActivity.class.getName(), started());
    }

    @Test
    public void entriesOpenTheirScreensWithCityAndBalance() throws Exception {
        FundMainActivity home = cachedHome();
        // Each row gives an entry view, the screen it must open, an extra name, and the suffix
        // that extra must end with. City 1101 and balance 1234.50 come from cachedHome.
        Object[][] entries = {
                {R.id.gjj_out_lay, ExtractGuideActivity.class, "url", "/guide/extract?city=1101&balance=1234.50"},
                {R.id.gjj_in, LoanGuideActivity.class, "url", "/guide/loan?city=1101&balance=1234.50"},
                {R.id.gjj_questions, WebActivity.class, "title", "常见问题"},
                {R.id.gjj_calculator, LoanCalculatorActivity.class, "url", "null"},
                {R.id.gjj_plocies, PolicyNewsActivity.class, "type", "1"},
                {R.id.gjj_news, GjjCityBranchActivity.class, "url", "/branch?city=1101"}};
        for (Object[] entry : entries) {
            home.findViewById((Integer) entry[0]).performClick();
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), intent.getComponent().getClassName());
            // String.valueOf turns a missing extra into "null", so the calculator row checks that
            // it receives no url.
            assertTrue(String.valueOf(intent.getStringExtra((String) entry[2])).endsWith((String) entry[3]));
        }
    }

    @Test
    public void logoutDropsTheCachedBalanceTwoSecondsLater() throws Exception {
        FundMainActivity home = cachedHome();
        UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ((ViewGroup) content(user)).getChildAt(1).performClick();
        assertTrue(user.isFinishing());
        assertEquals("", PrefsUtil.getString(app, "accessToken"));
        // Right after logout the token is gone, but the home still holds its data.
        assertTrue(home.userData != null);
        // The balance cache and the query label reset only after two seconds of looper time have
        // passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", PrefsUtil.getString(app, "GJJ_USER_DATA_BALANCE_LOCAL_KEY"));
        assertEquals("查询公积金", text(home, R.id.gjj_home_querygjj));
    }
}
