/*
 * Drives the home screen across its entry screens and configs. home() starts the SDK for a beacon
 * id and address, sets config overrides if given, and builds HomeActivity from the intent
 * BeaconActivity.open returns. Most tests use standIn.url directly. Tests that need an online
 * agent or a failing search point at front, a ChatApiStandIn whose handler forwards each request
 * to standIn.handle unless failSearch is set. front starts lazily on first use, and stop() shuts
 * it down only when a test started it.
 */
package com.melvinia.beacon.internal.presentation.ui.home

import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.melvinia.beacon.model.BeaconConfigOverrides
import com.melvinia.beacon.model.BeaconScreens
import com.melvinia.beacon.model.FocusMode
import com.melvinia.beacon.ui.BeaconActivity
import com.melvinia.beacon.ui.BeaconUi
import com.melvinia.beacon.ui.R
import java.net.URI
import java.net.URLDecoder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.beaconapi.BeaconApiStandIn
import standin.chatapi.ChatApiStandIn
import standin.pusher.PusherStandIn

/** The home screen against the Beacon API stand-in: suggestions, search, the Ask chooser, pages by config. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

  private val standIn = BeaconUi.standIn

  /** Docs searches fail (503) at [front] while set. */
  @Volatile private var failSearch = false

  /** The chat API stand-in, with the Beacon API stand-in behind the same address. */
  private val frontStarted = lazy {
    // Forwards each request to the handle() method of the Beacon API, so one address serves both
    // the chat API and the Beacon API.
    ChatApiStandIn(PusherStandIn()) { method, target, headers, body ->
      val uri = URI(target)
      // Splits the raw query on '&' and each pair on its first '='. Appending "" gives a bare key
      // an empty value, so "page=2&x" becomes page to 2 and x to "". Keys and values are
      // URL-decoded as UTF-8.
      val query = uri.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { (it.split('=', limit = 2) + "").let { (k, v) -> URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8") } }
      // Only docs article searches fail, with code 503, an empty body and no content type; every
      // other request still reaches standIn.
      if (failSearch && uri.path.endsWith("/docs/articles")) return@ChatApiStandIn Triple(503, ByteArray(0), null)
      // Passes the still-encoded raw path with the decoded query map. The reply's content type is
      // looked up by the exact header name "Content-Type", and is null when it is absent.
      val reply = standIn.handle(BeaconApiStandIn.Request(method, uri.rawPath, query, headers, body))
      Triple(reply.code, reply.body, reply.headers.find { it.first == "Content-Type" }?.second)
    }.start()
  }

  /**
   * Delegates to the lazy value, so the first read of front starts the server.
   */
  private val front by frontStarted

  @After
  fun stop() {
    // The isInitialized check avoids starting a server only to stop it in tests that never used
    // front.
    if (frontStarted.isInitialized()) front.stop()
  }

  /**
   * Overrides are applied after BeaconUi.start and before the intent is built. screen and args go
   * straight to BeaconActivity.open.
   */
  private fun home(
    screen: BeaconScreens = BeaconScreens.DEFAULT,
    vararg args: String,
    beaconId: String = "standin-beacon",
    address: String = standIn.url,
    overrides: BeaconConfigOverrides? = null
  ): HomeActivity {
    BeaconUi.start(beaconId, address)
    overrides?.let { Beacon.setConfigOverrides(it) }
    val intent = BeaconUi.open { BeaconActivity.open(it, screen, args.toList()) }
    return Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
  }

  @Test
  fun `home shows the suggestions, and the Ask chooser offers no chat without agents`() {
    val home = home()
    BeaconUi.awaitText(home, "Reset your password")
    assertTrue("Export your data" in BeaconUi.texts(home.window.decorView))
    // Against standIn.url no agent is online, so only the email option is visible and the chat
    // option is GONE.
    assertEquals(View.VISIBLE, home.findViewById<View>(R.id.homeAskChooseEmailContainer).visibility)
    assertEquals(View.GONE, home.findViewById<View>(R.id.homeAskChatChooseChatContainer).visibility)
  }

  @Test
  fun `a search shows the matching articles, and none the empty state`() {
    // SEARCH_SCREEN takes the query as its argument.
    BeaconUi.awaitText(home(BeaconScreens.SEARCH_SCREEN, "billed"), "When are you billed?")
    val empty = home(BeaconScreens.SEARCH_SCREEN, "zebra")
    // The empty state is only required to show some text in homeAnswersView, not a particular
    // message.
    BeaconUi.await { empty.findViewById<View>(R.id.homeAnswersView).takeIf { BeaconUi.texts(it).isNotEmpty() } }
  }

  @Test
  fun `search results page on as the list scrolls, and a failed search shows an error whose retry searches again`() {
    val home = home(BeaconScreens.SEARCH_SCREEN, "your")
    val list = home.findViewById<RecyclerView>(R.id.answersArticleRecycler)
    // Waits for the first page's rows; scrolling by one list height then triggers the request for
    // page two.
    BeaconUi.await { list.adapter?.itemCount?.takeIf { it >= 4 } }
    list.scrollBy(0, list.height)
    // The fifth article from page 2, then the "can't find an answer" row.
    BeaconUi.await { list.adapter!!.itemCount.takeIf { it == 6 } }
    // Confirms that the extra rows came from a docs request whose decoded query has page=2.
    assertTrue(standIn.received.any { it.path.endsWith("/docs/articles") && it.query["page"] == "2" })

    // failSearch only affects front, so the failing home screen has to be opened on front.url.
    failSearch = true
    val failed = home(BeaconScreens.SEARCH_SCREEN, "billed", address = front.url)
    val message = failed.findViewById<View>(R.id.answersMessageView)
    // Awaits the error's retry button until it is shown. failSearch is cleared before the tap, so
    // the retry search succeeds.
    val retry = BeaconUi.await { message.findViewById<View>(R.id.errorActionButton).takeIf { it.isShown } }
    assertTrue(BeaconUi.texts(message).any { it.startsWith("There was a problem retrieving articles") })
    failSearch = false
    retry.performClick()
    BeaconUi.awaitText(failed, "When are you billed?")
  }

  @Test
  fun `with agents on line the Ask chooser offers chat, which opens the chat screen`() {
    // Registers an online agent for the beacon before home() loads, so the Ask chooser finds one.
    front.agentOnline("standin-beacon", mapOf("id" to 7, "displayName" to "Ann Agent", "initials" to "AA"))
    val home = home(address = front.url)
    BeaconUi.awaitText(home, "Reset your password")
    assertEquals(View.VISIBLE, home.findViewById<View>(R.id.homeAskChatChooseChatContainer).visibility)
    home.findViewById<View>(R.id.homeAskChatChooseChat).performClick()
    // Read without awaiting: the test expects the click to start ChatActivity at once.
    assertEquals(ChatActivity::class.java.name, shadowOf(home).nextStartedActivityForResult.intent.component!!.className)
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  @Config(qualifiers = "w360dp-h640dp-xxhdpi")
  fun `the tab titles show on one line`() {
    val home = home()
    BeaconUi.awaitText(home, "Reset your password")
    val tabs = home.findViewById<TabLayout>(R.id.homeTabs)
    // NATIVE graphics mode measures real text, so lineCount reflects wrapping at 360dp. Each tab
    // view must hold exactly one TextView with a single line.
    for (i in 0 until tabs.tabCount) assertEquals(1, tabs.getTabAt(i)!!.view.children.filterIsInstance<TextView>().single().lineCount)
  }

  /**
   * Returns the no-tabs title only while it is shown, else null, so await keeps polling until one
   * page is displayed alone.
   */
  private fun HomeActivity.page(): String? = findViewById<TextView>(R.id.homeNoTabsTitle).takeIf { it.isShown }?.text?.toString()

  @Test
  fun `the enabled features choose the pages - docs only shows Answers alone, messaging only (an override) Ask alone`() {
    // A beacon id different from the default, whose config the test expects to enable docs only.
    val docsOnly = home(beaconId = "docs-only-beacon")
    assertEquals("Answers", BeaconUi.await { docsOnly.page() })
    assertEquals(View.GONE, docsOnly.findViewById<View>(R.id.homeTabs).visibility)

    // Turning docs off by override leaves messaging only, so Ask is expected alone with the tabs
    // GONE.
    val askOnly = home(overrides = BeaconConfigOverrides(docsEnabled = false))
    assertEquals("Ask", BeaconUi.await { askOnly.page() })
    assertEquals(View.GONE, askOnly.findViewById<View>(R.id.homeTabs).visibility)
  }

  @Test
  fun `focus mode and colour overrides - self service shows Answers alone, bar and search band in the colour, ask first opens on the Ask tab, dark text on a light colour`() {
    val selfService = home(overrides = BeaconConfigOverrides(focusMode = FocusMode.SELF_SERVICE, color = "#aa0000"))
    assertEquals("Answers", BeaconUi.await { selfService.page() })
    for (bar in listOf(R.id.homeAppBarContainer, R.id.answersAppbarSearchContainer)) {
      // Both the app bar and the search band must have a ColorDrawable background of exactly
      // #aa0000; any other drawable type fails the cast.
      assertEquals(Color.parseColor("#aa0000"), (selfService.findViewById<View>(bar).background as ColorDrawable).color)
    }

    val askFirst = home(overrides = BeaconConfigOverrides(focusMode = FocusMode.ASK_FIRST, color = "#aaaaaa"))
    val pager = askFirst.findViewById<ViewPager>(R.id.homeViewPager)
    // ASK_FIRST is expected to move the pager to the ASK tab's ordinal; this is awaited because
    // the move can follow loading.
    BeaconUi.await { pager.currentItem.takeIf { it == HomeTab.ASK.ordinal } }
    val tabs = askFirst.findViewById<TabLayout>(R.id.homeTabs)
    assertTrue(tabs.isShown)
    // A light colour takes the dark text.
    assertEquals(askFirst.getColor(R.color.hs_beacon_toolbar_text_dark), tabs.tabTextColors!!.getColorForState(intArrayOf(android.R.attr.state_selected), 0))
  }

  /** The listeners [field] of [owner] holds on [view]. */
  private fun listeners(view: View, owner: Class<*>, field: String) =
    (owner.getDeclaredField(field).apply { isAccessible = true }.get(view) as List<*>).size

  /**
   * Tap area: the view's global visible rect, narrowed horizontally to [left, right) measured from
   * the view's left edge. The defaults cover the whole width.
   */
  private fun HomeActivity.tap(view: View, left: Int = 0, right: Int = view.width) =
    BeaconUi.tap(this, Rect().apply { view.getGlobalVisibleRect(this); set(this.left + left, top, this.left + right, bottom) })

  @Test
  fun `renders after a search add no tab listeners, and a tab tap turns the page`() {
    val home = home()
    BeaconUi.awaitText(home, "Reset your password")
    val tabs = home.findViewById<TabLayout>(R.id.homeTabs)
    val pager = home.findViewById<ViewPager>(R.id.homeViewPager)
    // Reads the private listener lists of TabLayout and ViewPager, which ties the test to those
    // libraries' internal field names.
    val counts = { listOf(listeners(tabs, TabLayout::class.java, "selectedListeners"), listeners(pager, ViewPager::class.java, "mOnPageChangeListeners")) }
    val before = counts()
    // setText followed by onEditorAction(IME_ACTION_SEARCH) acts as the keyboard's search key.
    home.findViewById<EditText>(R.id.answersSearchView).apply { setText("billed") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    BeaconUi.awaitText(home, "When are you billed?")
    // A real tap on the tab view exercises the tab's own touch handling, not a programmatic
    // select.
    home.tap(tabs.getTabAt(HomeTab.ASK.ordinal)!!.view)
    BeaconUi.await { pager.currentItem.takeIf { it == HomeTab.ASK.ordinal } }
    // Equal counts after a search render and a tab switch show that re-rendering registered no
    // extra listeners.
    assertEquals(before, counts())
  }

  @Test
  @Config(qualifiers = "ar-w360dp-h640dp-xxhdpi")
  fun `right to left, the search field's clear icon is on the left, and a tap on it empties the field`() {
    // A host app that supports right-to-left layouts (android:supportsRtl), in Arabic.
    RuntimeEnvironment.getApplication().applicationInfo.flags += ApplicationInfo.FLAG_SUPPORTS_RTL
    val home = home()
    BeaconUi.awaitText(home, "Reset your password")
    val search = home.findViewById<EditText>(R.id.answersSearchView)
    // Focus and text are what make the clear icon appear; idling the main looper runs the pending
    // layout.
    search.requestFocus()
    search.setText("billed")
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(View.LAYOUT_DIRECTION_RTL, search.layoutDirection)
    // In RTL the clear icon sits at the start, and compoundPaddingLeft is the width taken by it
    // plus padding. A tap on the right strip [width - icon, width) keeps the text; a tap on the
    // left strip [0, icon) clears it.
    val icon = search.compoundPaddingLeft
    home.tap(search, left = search.width - icon)
    assertEquals("billed", search.text.toString())
    home.tap(search, right = icon)
    assertEquals("", search.text.toString())
  }
}
