/*
 * An Html.TagHandler that turns list tags into spans while Html parses a string. Two stacks
 * persist across handleTag calls: lists records each open ul or ol, and itemStarts records the
 * text offset of each open li. An opening li starts a new line and, inside an ol, writes the
 * item's number. The closing li then spans from that offset to the end, indented by depth and, in
 * an unordered list, given a bullet.
 */
package com.melvinia.beacon.internal.presentation.extensions

import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.style.BulletSpan
import android.text.style.LeadingMarginSpan
import org.xml.sax.XMLReader

/**
 * Renders ul, ol and li, nested too: bullets for unordered lists, "1." numbering for ordered ones,
 * each level indented further. The tags must first be renamed with
 * [replaceHtmlListTagsWithCustomListTags] where Html handles the standard names itself (API 24+).
 */
class HtmlListTagHandler : Html.TagHandler {

  /** One entry a list that is open: null for unordered, else the next item number. */
  private val lists = ArrayList<IntArray?>()
  /**
   * The text offset where each open li began, with the innermost last; closeItem pops it to place
   * the spans.
   */
  private val itemStarts = ArrayList<Int>()

  override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
    // Lower-casing and removing the prefix lets both "hs_li" and a plain "li" match; any other tag
    // is ignored.
    when (tag.lowercase().removePrefix(PREFIX)) {
      UL -> if (opening) lists.add(null) else lists.removeLastOrNull()
      OL -> if (opening) lists.add(intArrayOf(1)) else lists.removeLastOrNull()
      LI -> if (opening) openItem(output) else closeItem(output)
    }
  }

  private fun openItem(output: Editable) {
    // Each item starts on its own line, but no newline is added when the output is still empty.
    if (output.isNotEmpty() && output.last() != '\n') output.append('\n')
    itemStarts.add(output.length)
    // counter[0]++ writes the current number and then advances it, so an ol gives "1. ", "2. " and
    // so on; the IntArray serves as a mutable box inside the list. Nothing is written for a ul.
    lists.lastOrNull()?.let { counter -> output.append("${counter[0]++}. ") }
  }

  private fun closeItem(output: Editable) {
    // A closing li with no matching opening li is ignored.
    val start = itemStarts.removeLastOrNull() ?: return
    if (output.isEmpty() || output.last() != '\n') output.append('\n')
    // Depth is the number of open lists, so a top-level item is indented 30 and an item in a
    // nested list 60. An li outside any list still gets one level.
    val depth = lists.size.coerceAtLeast(1)
    output.setSpan(LeadingMarginSpan.Standard(INDENT * depth), start, output.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    // A bullet is added when the innermost list is a ul, and also when no list is open.
    if (lists.lastOrNull() == null) {
      output.setSpan(BulletSpan(BULLET_GAP), start, output.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
  }

  companion object {
    private const val PREFIX = "hs_"
    private const val UL = "ul"
    private const val OL = "ol"
    private const val LI = "li"
    private const val INDENT = 30
    private const val BULLET_GAP = 15

    /**
     * Group 1 holds the slash of a closing tag, group 2 the name and group 3 the attributes, which
     * the replacement drops: <UL class="a"> becomes <hs_ul> and </li> becomes </hs_li>.
     */
    private val listTags = Regex("(?i)<(/?)(ul|ol|li)(\\s[^>]*)?>")

    /**
     * Renames ul, ol and li tags (attributes dropped) to the names this handler takes.
     */
    fun replaceHtmlListTagsWithCustomListTags(html: String): String =
      html.replace(listTags) { "<${it.groupValues[1]}$PREFIX${it.groupValues[2].lowercase()}>" }
  }
}
