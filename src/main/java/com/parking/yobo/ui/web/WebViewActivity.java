/*
 * Shows either a web address or a block of inline HTML inside a WebView, under a toolbar with a
 * back button and a title. Launcher.start packs the title, address and HTML into intent extras.
 * initViews reads them back, fills the title and calls setupWebView, which starts the load and
 * attaches the settings and clients. The chrome client drives the progress bar and may replace the
 * toolbar title, while the back button steps through WebView history before closing. Views are
 * looked up through a per-activity cache, and onDestroy hands the WebView to WebViewCleaner.
 */
package com.parking.yobo.ui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import com.dorrovo.common.activity.BaseActivity;
import com.parking.yobo.R;

import app.config.ResourceIds;
import app.ui.theme.StatusBarThemeKt;
import app.util.WebViewCleaner;

import java.util.HashMap;

public final class WebViewActivity extends BaseActivity {
    public static final Launcher Companion = new Launcher();
    public TextView tvTitle;
    public String strHtmlTitle;
    public String url, htmlData;
    /**
     * Cache for _$_findCachedViewById, keyed by view id and created on the first lookup; a null
     * result is stored, but because get then returns null the next call looks it up again.
     */
    public HashMap _$_findViewCache;

    /**
     * Empties the view cache so later lookups go back to findViewById.
     */
    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    /**
     * Returns the view for viewId and calls findViewById only on a cache miss, so repeated
     * lookups, such as the ones in onProgressChanged, reuse the stored view.
     */
    public View _$_findCachedViewById(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this._$_findViewCache.put(viewId, view);
        }

        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.web_activity_browser;
    }

    @Override
    public void initViews() {
        StatusBarThemeKt.applyIosTheme(this, findViewById(R.id.base_rlt_toolbar), getResources().getColor(R.color.status_bar_ios_color));
        // Any of the three extras may be null.
        url = getIntent().getStringExtra(INTENT_URL);
        htmlData = getIntent().getStringExtra(INTENT_DATA);
        strHtmlTitle = getIntent().getStringExtra(INTENT_TITLE);

        ((ImageView) this.findViewById(R.id.base_iv_toolbar_back)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                goBackOrFinish();
            }
        });
        // The title extra is shown as given, and a null gives empty text; tvTitle keeps the view
        // so onReceivedTitle can overwrite it later.
        TextView title = (TextView)this.findViewById(R.id.base_tv_toolbar_title);
        title.setText(this.strHtmlTitle);
        tvTitle = title;
        // Must come after the reads above, because setupWebView picks what to load from url and
        // htmlData.
        setupWebView();
    }

    /**
     * Steps back one page in WebView history while any remains and closes the activity otherwise;
     * after following two links, two taps go back and the third finishes.
     */
    public final void goBackOrFinish() {
        if (((WebView) this._$_findCachedViewById(ResourceIds.web_view)).canGoBack()) {
            ((WebView) this._$_findCachedViewById(ResourceIds.web_view)).goBack();
        } else {
            this.finish();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    public final void setupWebView() {
        // A non-empty url wins over htmlData; the HTML is loaded with no base or history URL, and
        // if both are null or empty nothing is loaded.
        if (!TextUtils.isEmpty(this.url)) {
            ((WebView) this._$_findCachedViewById(ResourceIds.web_view)).loadUrl(this.url);
        } else if (!TextUtils.isEmpty(this.htmlData)) {
            ((WebView) this._$_findCachedViewById(ResourceIds.web_view)).loadDataWithBaseURL(null,
                    this.htmlData, "text/html", "utf-8", null);
        }
        WebView webView = (WebView)this._$_findCachedViewById(ResourceIds.web_view);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // ErrorPageClient swaps the page body for a fixed message when the main page fails to
        // load.
        webView.setWebViewClient(new ErrorPageClient());
        // The JavaScript dialog callbacks only defer to the default handling, while the progress
        // and title callbacks update the toolbar views.
        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            // Copies the progress value to the bar, then shows the bar for any value below 100 and
            // hides it at 100; for example, 40 leaves it VISIBLE and 100 sets it GONE. Each step
            // fetches the bar again from the cache and skips it if it is null.
            public void onProgressChanged(WebView view, int newProgress) {
                ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) _$_findCachedViewById(ResourceIds.progress_bar);
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                }

                if (newProgress == 100) {
                    progressBar = (ContentLoadingProgressBar) _$_findCachedViewById(ResourceIds.progress_bar);
                    if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                        progressBar = (ContentLoadingProgressBar) _$_findCachedViewById(ResourceIds.progress_bar);
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                    progressBar = (ContentLoadingProgressBar) _$_findCachedViewById(ResourceIds.progress_bar);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    progressBar = (ContentLoadingProgressBar) _$_findCachedViewById(ResourceIds.progress_bar);
                    if (progressBar != null && progressBar.getVisibility() == View.GONE) {
                        progressBar = (ContentLoadingProgressBar) _$_findCachedViewById(ResourceIds.progress_bar);
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                    progressBar = (ContentLoadingProgressBar) _$_findCachedViewById(ResourceIds.progress_bar);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                super.onProgressChanged(view, newProgress);
            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title is shown only when no title was passed in
                if (TextUtils.isEmpty(WebViewActivity.this.strHtmlTitle)) {
                    TextView titleView = WebViewActivity.this.tvTitle;
                    if (titleView != null) {
                        titleView.setText(title);
                    }
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is passed to WebViewCleaner after the superclass teardown has run.
        WebViewCleaner.instance.destroyWebView(
                (WebView) this._$_findCachedViewById(ResourceIds.web_view));
    }

    /**
     * Entry point for opening this screen through Companion; each argument may be null and is
     * stored as a string extra under the matching key.
     */
    public final static class Launcher {
        public Launcher() {
        }

        public final void start(Context context, String title, String url, String htmlData) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra(INTENT_TITLE, title);
            intent.putExtra(INTENT_URL, url);
            intent.putExtra(INTENT_DATA, htmlData);
            context.startActivity(intent);
        }
    }

    /**
     * Extra keys shared by Launcher.start and initViews; both sides must use the same constants
     * for the values to arrive.
     */
    public static final String INTENT_DATA = "intent_data";
    public static final String INTENT_TITLE = "intent_title";
    public static final String INTENT_URL = "intent_url";
}
