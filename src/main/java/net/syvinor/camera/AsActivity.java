/*
 * Shows a web page chosen by an integer extra, below a title line that closes the screen when
 * tapped. onCreate builds a vertical layout holding the title and a WebView, sets the WebView
 * options and a zoom level based on screen density, and loads one of two fixed pages according to
 * the flag. It then installs a client that keeps http links in the WebView and hands links with
 * other schemes to another app. onKeyDown makes Back step through the page history before it
 * leaves the screen. onDestroy removes cookies, clears the cache and releases the WebView.
 */
package net.syvinor.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AsActivity extends Activity implements View.OnClickListener {

    /**
     * Created in onCreate, then released and set to null in onDestroy; onKeyDown uses it without a
     * null check.
     */
    private WebView webView;

    /**
     * Holds the "flg" extra, which defaults to 0; only 1 and 2 load a page, so any other value
     * leaves the WebView blank.
     */
    private int flag;

    /**
     * Only the title view registers this listener, so tapping the title is what closes the
     * activity.
     */
    @Override
    public void onClick(View view) {
        finish();
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flag = getIntent().getIntExtra("flg", 0);
        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams hwParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        layout.setLayoutParams(hwParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        title.setOnClickListener(this);
        layout.addView(title);
        webView = new WebView(this);
        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        // The title was added without params, so in this vertical layout it gets only its content
        // height, and the WebView's MATCH_PARENT height takes the space below it.
        layout.addView(webView, webViewParams);
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This is a static call, so it covers every WebView in the process; it only exists
            // from KitKat on, which is why the version check is there.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);

        DisplayMetrics d = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(d);

        // Pick the default zoom level from the screen density
        switch (d.densityDpi) {
            // For example, a 320 dpi screen is DENSITY_XHIGH and gets FAR, while a 480 dpi screen
            // matches no case and falls to MEDIUM.
            case DisplayMetrics.DENSITY_XHIGH:
            case DisplayMetrics.DENSITY_HIGH:
            case DisplayMetrics.DENSITY_TV:
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                break;

            case DisplayMetrics.DENSITY_MEDIUM:
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                break;

            case DisplayMetrics.DENSITY_LOW:
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                break;

            default:
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        // This runs after the SINGLE_COLUMN call above, so NARROW_COLUMNS is the layout in effect.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // The app cache is kept in the application's own cache directory.
        webSettings.setAppCachePath(getApplication().getCacheDir().getAbsolutePath());
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        if (flag == 1) {
            webView.loadUrl("http://docs.example/resourcelabel/word/Jx3vIlZwq7yyGj9REez.html");
        }
        if (flag == 2) {
            webView.loadUrl("http://docs.example/resourcelabel/word/0d1M0Uu04hMXR9IozXP.html");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // Returning true means this method handled the URL itself, either by starting another
            // activity or by loading the URL into the same view.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL with no scheme makes getScheme return null, so contains throws and control
                // goes to the catch block.
                try {
                    // Links with a non-http scheme are handed to another app
                    if (!Uri.parse(url).getScheme().contains("http")) {
                        // The check uses contains, so https also stays in the WebView, while a
                        // mailto: link is opened through an ACTION_VIEW intent.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AsActivity.this.startActivity(intent);
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    AsActivity.this.finish();
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }

    protected void onDestroy() {
        // The sync manager must exist before getInstance is called on it; the cookies are then
        // removed and synced to storage.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
        if (webView != null) {
            // The clients are detached before destroy so that no callbacks reach this activity
            // while the view is being torn down.
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
        // The superclass runs last, after the WebView has been released.
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back navigates the page history first
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // When there is no history left, Back closes the screen through onBackPressed; in both
        // branches the key counts as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
