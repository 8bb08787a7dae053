/*
 * Builds WebViewActivity from its "intent_title", "intent_url" and "intent_data" extras. It checks
 * that a URL is loaded ahead of the HTML, and that the page's title replaces the toolbar title
 * only when no title was passed. The WebView's chrome and view clients are driven by hand through
 * the shadow: titles are fed to onReceivedTitle, and built errors to onReceivedError.
 */
package com.parking.yobo.ui.web

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import com.parking.yobo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    private fun start(title: String?, url: String?, html: String?): WebViewActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("intent_title", title).putExtra("intent_url", url).putExtra("intent_data", html)
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
    }

    /**
     * mainFrame sets both the URL and isForMainFrame, so one flag builds a page request or an
     * image request.
     */
    private fun request(mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(if (mainFrame) "https://example.com/a" else "https://example.com/logo.png")
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun showsTheUrlOverTheHtmlAndThePageTitleOnlyWhenNoneIsGiven() {
        var activity = start("帮助", "https://example.com/a", "<p>x</p>")
        var web = activity.findViewById<WebView>(R.id.web_view)
        val title = activity.findViewById<TextView>(R.id.base_tv_toolbar_title)
        // With both a URL and HTML given, the URL is loaded.
        assertEquals("https://example.com/a", shadowOf(web).lastLoadedUrl)
        shadowOf(web).webChromeClient.onReceivedTitle(web, "页面")
        // A title passed in the intent outlasts the page's own title.
        assertEquals("帮助", title.text.toString())

        activity = start(null, null, "<p>协议</p>")
        web = activity.findViewById(R.id.web_view)
        // With no URL, the HTML is loaded through loadDataWithBaseURL.
        assertEquals("<p>协议</p>", shadowOf(web).lastLoadDataWithBaseURL.data)
        shadowOf(web).webChromeClient.onReceivedTitle(web, "用户协议")
        // With no title passed, the page title fills the toolbar.
        assertEquals("用户协议", activity.findViewById<TextView>(R.id.base_tv_toolbar_title).text.toString())
        activity.findViewById<android.view.View>(R.id.base_iv_toolbar_back).performClick()
        // The toolbar back button finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFailedPageLoadShowsTheErrorTextButAFailedSubresourceDoesNot() {
        val web = start(null, "https://example.com/a", null).findViewById<WebView>(R.id.web_view)
        val error = object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // An error for a subresource leaves the loaded URL untouched.
        shadowOf(web).webViewClient.onReceivedError(web, request(false), error)
        assertEquals("https://example.com/a", shadowOf(web).lastLoadedUrl)
        shadowOf(web).webViewClient.onReceivedError(web, request(true), error)
        // An error for the main frame loads a javascript: URL that carries the error text.
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("javascript:"))
        assertTrue(shadowOf(web).lastLoadedUrl.contains("网络加载错误"))
    }
}
