/*
 * Builds a UrlResolver from the docs rewriter over the app's shared preferences and checks
 * parseUrl's three outcomes against a map holding one linked article. A mapped URL loads that
 * article by its id, an unrelated URL comes back unchanged as an external link, and both of the
 * last two URLs are Unresolved.
 */
package app.article.links

import android.content.Context
import app.attributes.PrefsBeaconDatastore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import urls.DocsUrlRewriter

@RunWith(RobolectricTestRunner::class)
class UrlResolverTest {

  @Test
  fun `an article's links - docs articles open as cards, others outside, the page's own base nowhere`() {
    val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("beacon", Context.MODE_PRIVATE)
    val resolver = UrlResolver(DocsUrlRewriter(PrefsBeaconDatastore(prefs)))
    // Maps a link URL to the article id it should open.
    val linked = mapOf("https://docs.standin.example/article/two-factor" to "two-factor")

    assertEquals(
      UrlResolver.ResolvedUrl.LoadArticle("two-factor"),
      resolver.parseUrl("https://docs.standin.example/article/two-factor", linked)
    )
    // A URL absent from the map, on another host, is returned as-is inside LoadExternalLink.
    assertEquals(
      UrlResolver.ResolvedUrl.LoadExternalLink("https://status.standin.example/"),
      resolver.parseUrl("https://status.standin.example/", linked)
    )
    // Relative links resolve against the article page's base; with no docs site configured they
    // lead nowhere.
    assertEquals(UrlResolver.ResolvedUrl.Unresolved, resolver.parseUrl("https://cookie-compliance-url.com/", linked))
    assertEquals(UrlResolver.ResolvedUrl.Unresolved, resolver.parseUrl("https://cookie-compliance-url.com/article/1", linked))
  }
}
