/*
 * Takes a WebView apart in order. It detaches the view from its parent, stops loading, turns off
 * JavaScript, clears history and content, and removes child views before destroying it.
 */
package app.util;

import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;

public final class WebViewCleaner {
    public static final WebViewCleaner instance = new WebViewCleaner();

    public final boolean destroyWebView(WebView webView) {
        if (webView == null) {
            // A null view counts as already cleaned up.
            return true;
        }
        try {
            ViewGroup viewGroup = (ViewGroup) webView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(webView);
            }
            webView.stopLoading();
            WebSettings settings = webView.getSettings();
            Intrinsics.checkExpressionValueIsNotNull(settings, "it.settings");
            settings.setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
