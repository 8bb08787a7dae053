package com.parking.yobo.ui.web;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class ErrorPageClient extends WebViewClient {

    public void onReceivedError(WebView view,
                                WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        if (view != null) {
            // Runs for every failed request, subresources included, and overwrites the whole page
            // body with fixed text.
            view.loadUrl("javascript:document.body.innerHTML=\"" + "网络加载错误，请检查网络连接是否正常！" + '"');
        }


    }
}
