package com.parking.yobo.ui.web;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class ErrorPageClient extends WebViewClient {

    public void onReceivedError(WebView view,
                                WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        // Only a failed page load overwrites the page body with fixed text; a failed
        // subresource leaves the page as it is.
        if (view != null && request.isForMainFrame()) {
            view.loadUrl("javascript:document.body.innerHTML=\"" + "网络加载错误，请检查网络连接是否正常！" + '"');
        }


    }
}
