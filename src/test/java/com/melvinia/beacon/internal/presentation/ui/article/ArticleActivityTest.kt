package com.melvinia.beacon.internal.presentation.ui.article

import android.webkit.WebView
import com.melvinia.beacon.ui.BeaconUi
import com.melvinia.beacon.ui.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** An article against the Beacon API stand-in: reading, its docs links, rating and escalation. */
@RunWith(RobolectricTestRunner::class)
class ArticleActivityTest {

  private val standIn = BeaconUi.standIn

  private fun article(id: String): ArticleActivity {
    BeaconUi.start("standin-beacon", standIn.url)
    val intent = ArticleActivity.createIntent(RuntimeEnvironment.getApplication(), id)
    return Robolectric.buildActivity(ArticleActivity::class.java, intent).setup().get()
  }

  @Test
  fun `an article shows, and a docs link in it opens the linked article as a new card`() {
    val article = article("reset-password")
    BeaconUi.awaitText(article, "Reset your password")
    val webView = article.findViewById<WebView>(R.id.articleWebView)
    shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://docs.standin.example/article/two-factor")
    BeaconUi.awaitText(article, "Two-factor sign-in")
  }
}
