/*
 * Displays an article as HTML inside a WebView and passes page-loading state and link taps back to
 * the caller. Construction applies the web settings and installs the inner client. load builds the
 * HTML with the injected builder and strings and loads it against a fixed base URL. The client
 * then calls whichever link and loading handlers load stored last. onDraw can also copy the page
 * into an offscreen bitmap, but only while both needsDraw and snapshotEnabled are true.
 */
package com.melvinia.beacon.internal.presentation.ui.article

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.articles.ArticleHtmlBuilder
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.ui.R
import app.di.BeaconKoinComponent
import org.koin.core.component.inject
import app.beacon.attachments.BeaconStrings

internal class ArticleWebView
constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : WebView(context, attrs),
    BeaconKoinComponent {

    // Being inner, this client reads the outer handler fields at each event, so it always uses the
    // handlers from the latest load that got past the duplicate check.
    inner class ArticleWebViewClient : WebViewClient() {
        override fun onPageStarted(
            view: WebView?,
            url: String?,
            favicon: Bitmap?
        ) {
            loadingCallback(true)
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String) {
            loadingCallback(false)
            super.onPageFinished(view, url)
        }

        /**
         * Returning true stops the WebView from navigating; the URL goes to linkClickHandler
         * instead, and a request with no URL is dropped.
         */
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            val url = request?.url?.toString()
            if (url != null) {
                linkClickHandler(url)
            }

            return true
        }

        /**
         * Overload used on older platform versions; it behaves like the one above.
         */
        @Suppress("OverridingDeprecatedMember")
        override fun shouldOverrideUrlLoading(
            view: WebView,
            url: String
        ): Boolean {
            linkClickHandler(url)
            return true
        }

        // Favicon requests get an empty response instead of going to the network
        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? =
            when {
                request?.url?.lastPathSegment == "favicon.ico" -> WebResourceResponse(
                    "image/png",
                    null,
                    null
                )

                else -> super.shouldInterceptRequest(view, request)
            }
    }

    // Both dependencies are resolved lazily, on the first .value access inside load.
    private val stringResolverLazy =
        inject<BeaconStrings>()

    private val articleBuilderLazy =
        inject<ArticleHtmlBuilder>()

    // The bitmap and its canvas are set and cleared together; clearSnapshot drops both.
    private var snapshot: Bitmap? = null
    private var snapshotCanvas: Canvas? = null

    private var needsDraw = false
    private var currentUrl: String? = null

    // Until load installs the caller's handlers, link taps and loading changes fall into these
    // no-op functions.
    private var linkClickHandler: (String) -> Unit =
        ::ignoreUrl

    private var loadingCallback: (Boolean) -> Unit =
        ::ignoreLoading

    // destroy removes this runnable from the view's queue, so a pending run cannot fire after
    // teardown.
    private val invalidateTask = Runnable(::resetAndInvalidate)

    private var snapshotEnabled = false

    init {
        // Runs during construction, so the settings and client are in place before any load.
        setupWebSettings(ArticleWebViewClient())
    }

    private fun clearSnapshot() {
        if (snapshot != null) {
            snapshot = null
            snapshotCanvas = null
        }
    }

    // Scales the zoom so unstyled text shows at the desired size, honouring the system font scale
    private fun applyTextZoom(
        resources: Resources,
        settings: WebSettings
    ) {
        // Integer math comes first, then the float scale is applied, for example textZoom 100,
        // desired 16, unstyled 12 and fontScale 1.15 give 100*16/12 = 133, then 133*1.15 = 152.95,
        // stored as 152.
        with(resources) {
            val fontScale = configuration.fontScale
            val desiredFontSize =
                getInteger(R.integer.hs_beacon_conversation_desired_font_size_px)
            val unstyledFontSize =
                getInteger(R.integer.hs_beacon_conversation_unstyled_font_size_px)

            settings.textZoom =
                (settings.textZoom * desiredFontSize / unstyledFontSize * fontScale).toInt()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebSettings(client: WebViewClient) {
        settings.apply {
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = false
            allowFileAccess = false
            javaScriptCanOpenWindowsAutomatically = false
            blockNetworkImage = false
            layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
            // Before API level M, mixed HTTP content on HTTPS pages is always allowed; from M on,
            // compatibility mode is used.
            mixedContentMode =
                when {
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                    else -> WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                }
        }

        applyTextZoom(resources, settings)
        webViewClient = client
    }

    fun load(
        articleApi: ArticleDetailsApi,
        linkClick: (String) -> Unit,
        loadingCallback: (Boolean) -> Unit
    ) {
        // A repeat of the current URL only reports loading as done; the earlier handlers stay
        // installed and the page is not rebuilt.
        if (currentUrl == articleApi.url) {
            loadingCallback.invoke(false)
            return
        }

        currentUrl = articleApi.url
        linkClickHandler = linkClick
        this.loadingCallback = loadingCallback

        // The article and the related-articles label are combined into one HTML string, which is
        // loaded as UTF-8 text.
        loadDataWithBaseURL(
            "https://cookie-compliance-url.com/",
            articleBuilderLazy.value.buildArticleHtml(
                articleApi,
                stringResolverLazy.value.getRelatedArticles()
            ),
            "text/html",
            "utf-8",
            null
        )
    }

    private fun ignoreUrl(@Suppress("UNUSED_PARAMETER") url: String) {}

    private fun ignoreLoading(@Suppress("UNUSED_PARAMETER") isLoading: Boolean) {}

    // Clears the flag and the bitmap before invalidating, so the next onDraw draws the page
    // normally.
    private fun resetAndInvalidate() {
        needsDraw = false
        clearSnapshot()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The width and height checks keep createBitmap from getting a zero size, which it
        // rejects.
        if (needsDraw && snapshotEnabled && width > 0 && height > 0) {
            if (snapshot == null) {
                try {
                    // RGB_565 uses 2 bytes per pixel and has no alpha, so a 1080x1920 view needs
                    // about 4 MB.
                    snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
                    if (snapshot != null) {
                        snapshotCanvas = Canvas(snapshot as Bitmap)
                    }
                } catch (e: OutOfMemoryError) {
                    snapshot = null
                    snapshotCanvas = null
                    needsDraw = false
                }
            }
            val localSnapshot = snapshot
            if (localSnapshot != null) {
                val scrollX = scrollX.toFloat()
                val scrollY = scrollY.toFloat()
                // Translating by the negative scroll puts the visible area at the bitmap origin,
                // and drawing the bitmap at the scroll offset puts it back on screen.
                snapshotCanvas?.apply {
                    save()
                    translate(-scrollX, -scrollY)
                    super.onDraw(this)
                    restore()
                }
                canvas.drawBitmap(localSnapshot, scrollX, scrollY, null)
            }
        }
    }

    override fun destroy() {
        clearSnapshot()
        removeCallbacks(invalidateTask)
        super.destroy()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // When a second finger touches down, parent views are told not to intercept, so
        // multi-touch gestures stay with this WebView.
        if (ev.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            requestDisallowInterceptTouchEvent(true)
        }

        return super.onTouchEvent(ev)
    }
}
