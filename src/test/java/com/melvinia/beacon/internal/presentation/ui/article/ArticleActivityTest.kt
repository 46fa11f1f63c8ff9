package com.melvinia.beacon.internal.presentation.ui.article

import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import app.http.ApiAddress
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.tabs.TabLayout
import com.melvinia.beacon.BeaconInitProvider
import com.melvinia.beacon.internal.presentation.ui.home.HomeActivity
import com.melvinia.beacon.internal.presentation.ui.home.HomeTab
import com.melvinia.beacon.ui.BeaconActivity
import com.melvinia.beacon.ui.BeaconUi
import com.melvinia.beacon.ui.R
import java.net.ServerSocket
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** An article against the Beacon API stand-in: reading, its docs links, rating and escalation. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class ArticleActivityTest {

  private val standIn = BeaconUi.standIn

  @Before
  fun start() = BeaconUi.start("standin-beacon", standIn.url)

  private fun article(id: String): ArticleActivity {
    val intent = ArticleActivity.createIntent(RuntimeEnvironment.getApplication(), id)
    // setup() takes the activity through create, start and resume to visible, so its views are
    // laid out before the test reads them.
    return Robolectric.buildActivity(ArticleActivity::class.java, intent).setup().get()
  }

  /** Waits while the clock moves, for what only animations bring. */
  private fun <T> afterFrames(what: () -> T?): T = BeaconUi.await {
    // Each read first moves the main looper's clock forward 50 ms, so animated work advances
    // between reads.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    what()
  }

  /** Taps a thumb of the rating bar under the page where it is drawn in the card, as a finger does. */
  private fun rate(article: ArticleActivity, thumb: Int, face: Int) {
    // Robolectric's WebView draws nothing: the page is finished by hand, which brings the rating bar.
    val webView = article.findViewById<WebView>(R.id.articleWebView)
    shadowOf(webView).webViewClient.onPageFinished(webView, "about:blank")
    // The face loads in the background; on a device it is in long before the user taps.
    BeaconUi.await { article.findViewById<LottieAnimationView>(face).composition }
    // Takes the on-screen rectangles of the thumb and of the card.
    val (at, card) = listOf(thumb, R.id.articleCardView).map { Rect().apply { article.findViewById<View>(it).getGlobalVisibleRect(this) } }
    // A rectangle as tall as the view means the thumb is not clipped, and containment means it
    // lies inside the card, so the tap below lands on the whole thumb.
    assertTrue("$at in $card", at.height() == article.findViewById<View>(thumb).height && card.contains(at))
    // The tap goes to screen coordinates rather than performClick, so it succeeds only if the
    // thumb can be reached where it is drawn.
    BeaconUi.tap(article, at)
  }

  /** The thanks take the rating bar's place (then the bar leaves); an error would bring the thumbs back. */
  private fun thanked(article: ArticleActivity) =
    BeaconUi.await { article.findViewById<View>(R.id.escalationFeedbackThanks).takeIf { it.visibility == View.VISIBLE } }

  @Test
  fun `an article shows, a docs link opens it as a new card, back returns, other links open in Custom Tabs`() {
    val article = article("reset-password")
    BeaconUi.awaitText(article, "Reset your password")
    val webView = article.findViewById<WebView>(R.id.articleWebView)
    // The article's HTML reaches the WebView through loadDataWithBaseURL, so its text is checked
    // there.
    assertTrue("Forgot password" in shadowOf(webView).lastLoadDataWithBaseURL.data)
    // Calling the client's shouldOverrideUrlLoading stands for a tap on a link in the page. A link
    // on the docs host must open inside this screen.
    shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://docs.standin.example/article/two-factor")
    BeaconUi.awaitText(article, "Two-factor sign-in")

    article.onBackPressed()
    // The card leaves through an animation, so the clock has to move before its title is gone.
    afterFrames { BeaconUi.texts(article.window.decorView).takeIf { "Two-factor sign-in" !in it } }
    assertTrue("Reset your password" in BeaconUi.texts(article.window.decorView))
    // Back only removed the card; the screen itself stays open.
    assertFalse(article.isFinishing)

    shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://status.standin.example/")
    // nextStartedActivity is null until something has been started, so await polls until the
    // external link has launched.
    val tab = BeaconUi.await { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
    assertEquals(Intent.ACTION_VIEW, tab.action)
    assertEquals("https://status.standin.example/", tab.dataString)
    // EXTRA_SESSION is present on intents built by CustomTabsIntent, which tells a Custom Tab
    // apart from a plain VIEW intent.
    assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION))
  }

  @Test
  fun `an unknown article shows the not-found page, with no rating, whose go back closes the screen`() {
    val article = article("no-such-article")
    BeaconUi.awaitText(article, article.getString(R.string.hs_beacon_error_article_not_found))
    // The not-found page must not offer the rating bar.
    assertFalse(article.findViewById<View>(R.id.ratingView).isShown)
    article.findViewById<View>(R.id.errorActionButton).performClick()
    // takeIf turns false into null, so await keeps polling until the screen is finishing.
    BeaconUi.await { article.isFinishing.takeIf { it } }
  }

  @Test
  fun `an article that can't be loaded shows the error page with no rating, and its retry loads it`() {
    // Port 0 lets the OS pick a free port. The socket is closed at once, so the first load from
    // this screen goes to a port with no listener.
    ApiAddress.set(ServerSocket(0).use { "http://127.0.0.1:${it.localPort}/" }) // nothing listens there
    val article = article("refunds")
    val retry = BeaconUi.await { article.findViewById<View>(R.id.errorActionButton).takeIf { it.isShown } }
    assertFalse(article.findViewById<View>(R.id.ratingView).isShown)
    ApiAddress.set(standIn.url)
    retry.performClick()
    BeaconUi.awaitText(article, "Refunds")
  }

  @Test
  fun `a positive rating is sent once and thanked, a repeat from another screen is answered as already rated`() {
    // Both screens are built before either one rates, so the second still shows its rating bar
    // when the first has already sent its rating.
    val first = article("export-data")
    val second = article("export-data")
    BeaconUi.awaitText(first, "Export your data")
    BeaconUi.awaitText(second, "Export your data")
    rate(first, R.id.btnPositiveRating, R.id.positiveLottieRatingAnimation)
    thanked(first)
    // The feedback path ends with this install's id, so both screens' ratings go to the same path.
    val path = "/v1/standin-beacon/docs/articles/export-data/feedback/${BeaconInitProvider.datastore().installId}"
    // Exactly one PUT shows that the first rating was sent once and not repeated.
    assertEquals(1, standIn.received.count { it.method == "PUT" && it.path == path })

    // The second screen still offers the rating; the server refuses it (409) and it is taken as sent.
    rate(second, R.id.btnPositiveRating, R.id.positiveLottieRatingAnimation)
    thanked(second)
    // The second screen does send its PUT. It is still thanked, as the comment above explains.
    assertEquals(2, standIn.received.count { it.method == "PUT" && it.path == path })
  }

  /** Taps the row that shows [text]. */
  private fun tap(root: View, text: String) {
    // Depth-first search that returns the first TextView whose text equals the given text exactly.
    fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
      else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    // Walks up from that TextView to the first view with a click listener, which is the row. An
    // empty sequence, when no text matched, makes first() throw.
    generateSequence(find(root)) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
  }

  @Test
  fun `a negative rating's talk to us and search again bring Home back on the Ask and the Answer tab`() {
    // Home is built from the intent that BeaconUi.open gives for BeaconActivity.open.
    val home = Robolectric.buildActivity(HomeActivity::class.java, BeaconUi.open { BeaconActivity.open(it) }).setup().get()
    BeaconUi.awaitText(home, "Reset your password")
    // Each entry gives an article's title, the escalation card to tap on the negative-rating
    // sheet, and the tab Home must then select.
    for ((name, card, tab) in listOf(
      Triple("Reset your password", R.id.escalationCardTalk, HomeTab.ASK),
      Triple("Export your data", R.id.escalationCardSearch, HomeTab.ANSWER)
    )) {
      tap(home.window.decorView, name)
      // Home starts the article for a result, so the recorded intent carries the request code that
      // is needed below.
      val opened = BeaconUi.await { shadowOf(home).nextStartedActivityForResult }
      // Robolectric does not start the recorded activity, so the test builds the article itself
      // from that intent.
      val article = Robolectric.buildActivity(ArticleActivity::class.java, opened.intent).setup().get()
      BeaconUi.awaitText(article, name)
      rate(article, R.id.btnNegativeRating, R.id.negativeLottieRatingAnimation)
      // The sheet opens when the face animation ends.
      val sheet = afterFrames { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
      sheet.findViewById<View>(card).performClick()
      BeaconUi.await { article.isFinishing.takeIf { it } }
      assertEquals(ArticleActivity.RESULT_CODE_RATING, shadowOf(article).resultCode)
      // The result is handed to Home by hand with the original intent, so Home sees the same
      // request code, result code and data.
      shadowOf(home).receiveResult(opened.intent, shadowOf(article).resultCode, shadowOf(article).resultIntent)
      // Passes once the selected tab's position equals the enum's ordinal.
      BeaconUi.await { home.findViewById<TabLayout>(R.id.homeTabs).selectedTabPosition.takeIf { it == tab.ordinal } }
    }
  }
}
