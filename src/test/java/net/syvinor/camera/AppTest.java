/*
 * Robolectric tests that drive the app from the SdActivity splash through the consent dialog, the
 * agreement pages and the home screen. Consent state lives in the "loginUser" preferences under
 * "isFirst": 1 means accepted, and 0 or a missing key means not yet accepted. Helpers find views
 * by exact text through Launcher.find and read the started-activity queue of the shadow
 * application. Robolectric gives each test a fresh application, so no state carries over between
 * tests.
 */
package net.syvinor.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Each job run from the app's start, the splash. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * One back key-down event, reused for every press.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    private final Application app = RuntimeEnvironment.getApplication();

    private SdActivity launch() {
        // setup runs create, start and resume, so the splash's startup decisions have already
        // happened when this returns.
        return Robolectric.buildActivity(SdActivity.class).setup().get();
    }

    private View find(String text) {
        // Searches only the most recently created dialog. It returns null when no view shows the
        // text, and it throws if no dialog exists.
        return Launcher.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private int isFirst() {
        // The default of 0 makes a missing key read the same as "not accepted"; mode 0 is private
        // mode.
        return app.getSharedPreferences("loginUser", 0).getInt("isFirst", 0);
    }

    private void assertHomeOpens(SdActivity splash) {
        Intent next = shadowOf(app).getNextStartedActivity();
        // The check resolves the intent through the package manager and compares class names,
        // instead of reading the intent's component directly.
        assertEquals(HomeActivity.class.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        assertTrue(splash.isFinishing());
    }

    /** Opens the page as the consent dialog's link showing this text does. */
    private ActivityController<AsActivity> open(String link) {
        // Each call makes a fresh splash with a new dialog, so find searches that dialog.
        launch();
        find(link).performClick();
        // The page is built from the intent the click queued, so its title and flg extras reach
        // AsActivity.
        return Robolectric.buildActivity(AsActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private WebView webView(AsActivity page) {
        ViewGroup content = page.findViewById(android.R.id.content);
        // This depends on the page layout: the content's first child must be a ViewGroup whose
        // second child is the WebView, otherwise the cast fails.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
    }

    @Test
    public void firstLaunchShowsTheConsentDialog() {
        launch();
        // The dialog is not cancelable, so it must still show after back.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        for (String text : new String[] {"用户协议", "隐私政策", "不同意", "同意"}) assertNotNull(text, find(text));
    }

    @Test
    public void acceptingIsRememberedAndGoesHome() {
        SdActivity splash = launch();
        find("同意").performClick();
        assertEquals(1, isFirst());
        assertHomeOpens(splash);
    }

    @Test
    public void decliningClosesTheAppAndAsksAgainNextTime() {
        SdActivity splash = launch();
        find("不同意").performClick();
        assertTrue(splash.isFinishing());
        // Declining starts nothing and leaves isFirst at 0, so the next launch asks again.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, isFirst());
        launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aReturningUserGoesStraightHome() {
        // commit writes synchronously, so the value is in place before the splash reads it.
        app.getSharedPreferences("loginUser", 0).edit().putInt("isFirst", 1).commit();
        SdActivity splash = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertHomeOpens(splash);
    }

    @Test
    public void linksOpenTheirTitledPagesOverTheDialog() {
        for (String[] link : new String[][] {{"用户协议", "/0d1M0Uu04hMXR9IozXP.html"}, {"隐私政策", "/Jx3vIlZwq7yyGj9REez.html"}}) {
            AsActivity page = open(link[0]).get();
            assertNotNull(Launcher.find(page.getWindow().getDecorView(), link[0]));
            assertTrue(webView(page).getUrl().endsWith(link[1]));
            // The page opens over the dialog, which stays showing beneath it.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void pageLinksLoadInThePageOrGoToAnotherApp() {
        AsActivity page = open("隐私政策").get();
        WebView view = webView(page);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // An http(s) link is handled in the same view, so getUrl changes to it.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://docs.example/next.html"));
        assertEquals("https://docs.example/next.html", view.getUrl());
        // A non-web scheme is handed to another app as a browsable VIEW intent in a new task, and
        // the page stays open.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:10086"));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertTrue(dial.hasCategory(Intent.CATEGORY_BROWSABLE) && (dial.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(page.isFinishing());
        // A string without a scheme is not handled, and the page closes.
        assertFalse(client.shouldOverrideUrlLoading(view, "no-scheme"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void backGoesThroughThePageHistoryThenClosesThePage() {
        AsActivity page = open("用户协议").get();
        WebView view = webView(page);
        // Two history entries make exactly one step back possible.
        shadowOf(view).pushEntryToHistory(view.getUrl());
        shadowOf(view).pushEntryToHistory("http://docs.example/next.html");
        // A key other than back must leave the page open.
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(page.isFinishing());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(page.isFinishing());
        // With no history left, back closes the page.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(page.isFinishing());
    }

    @Test
    public void tappingThePageTitleClosesThePage() {
        AsActivity page = open("隐私政策").get();
        Launcher.find(page.getWindow().getDecorView(), "隐私政策").performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void leavingThePageRemovesEveryCookie() {
        ActivityController<AsActivity> page = open("用户协议");
        // The cookie is set after the page opens, so the check proves that destruction clears
        // cookies for every host.
        CookieManager.getInstance().setCookie("http://docs.example", "session=1");
        page.pause().stop().destroy();
        assertFalse(CookieManager.getInstance().hasCookies());
    }
}
