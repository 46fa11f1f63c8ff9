/*
 * String helpers for the presentation layer: HTML to spans, link detection, file-extension and
 * MIME checks, colour parsing, initials and preview text. The fromHtml overload that takes an
 * image getter renames list tags for HtmlListTagHandler on API 24 and later. cleanUpPreview builds
 * on fromHtmlCompact, and bindPreviewText uses cleanUpPreview to fill a TextView and then show or
 * hide it.
 */
package com.melvinia.beacon.internal.presentation.extensions

import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.util.Linkify
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.core.text.util.LinkifyCompat
import app.ui.extensions.makeGone
import app.ui.extensions.makeVisible
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter
import java.util.Locale

private const val MIME_GIF = "image/gif"
private const val GIF = "gif"
private const val MIME_IMAGE = "image"
/**
 * PARAM_START, PARAM_NAME and PARAM_END join into the "{{ name }}" placeholder that formatName
 * replaces.
 */
private const val PARAM_START = "{{ "
private const val PARAM_NAME = "name"
private const val PARAM_END = " }}"

fun String.formatForConversationTitle(): String {
  // Instant.parse accepts only an ISO-8601 instant such as "2021-03-02T10:15:30Z", and throws
  // DateTimeParseException otherwise.
  val date = LocalDateTime.ofInstant(Instant.parse(this), ZoneOffset.UTC)
  // The leading space and quoted day suffix are part of the output: "2021-03-02T10:15:30Z" gives "
  // 2nd March 2021".
  return DateTimeFormatter.ofPattern(" d'${date.dayOfMonth.daySuffix()}' MMMM yyyy").format(date)
}

/**
 * Compact mode separates block elements with single line breaks.
 */
fun String.fromHtmlCompact(): Spanned {
  return HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_COMPACT)
}

/**
 * The text is not parsed as HTML; Linkify.ALL adds link spans for the web addresses, email
 * addresses and phone numbers found in it.
 */
fun String.linkifyWithoutFromHtml(): Spannable {
  return SpannableString(this).apply {
    LinkifyCompat.addLinks(this, Linkify.ALL)
  }
}

fun String.fromHtml(): Spanned {
  // Only paragraphs get a single line break; other block elements keep the legacy blank-line
  // separation.
  return HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH)
}

fun String.fromHtml(imageGetter: Html.ImageGetter): Spanned {
  return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    // List tags are swapped for custom ones so the tag handler can render them
    Html.fromHtml(
      HtmlListTagHandler.replaceHtmlListTagsWithCustomListTags(this),
      Html.FROM_HTML_MODE_LEGACY,
      imageGetter,
      HtmlListTagHandler()
    )
  } else {
    // Below API 24 the plain list tag names are passed to the handler, so no renaming is done.
    Html.fromHtml(this, imageGetter, HtmlListTagHandler())
  }
}

/**
 * Entries of validExtensions must be lower case and without the dot: "photo.JPG" matches
 * listOf("jpg").
 */
fun String.isExtensionValid(validExtensions: List<String>): Boolean {
  val extension = lastIndexOf('.')
  // A dot at index 0 (".png") or no dot at all means there is no extension.
  return if (extension > 0) {
    validExtensions.contains(substring(extension + 1).lowercase(Locale.ROOT))
  } else false
}

/**
 * GIF is not in the set, so "clip.gif" gives false.
 */
fun String.isImageFileExtension(): Boolean {
  val extension = lastIndexOf('.')
  return if (extension > 0) {
    substring(extension + 1).lowercase(Locale.ROOT) in listOf("bmp", "jpg", "png", "jpeg")
  } else false
}

private fun Int.daySuffix(): String {
  // 11, 12 and 13 end in 1 to 3 but still take "th"; 21 gives "st" and 22 gives "nd".
  return if (this in 11..13) {
    "th"
  } else {
    when (this % 10) {
      1 -> "st"
      2 -> "nd"
      3 -> "rd"
      else -> "th"
    }
  }
}

fun String.cleanUpPreview(): String {
  // The HTML is reduced to text, and every run of whitespace, line breaks included, becomes one
  // space.
  val trimmedString = fromHtmlCompact().trim().replace(whiteSpacePattern, " ")
  // The ellipsis is appended whatever the length, so the preview always reads as cut off.
  return if (trimmedString.isNotBlank()) {
    "$trimmedString…"
  } else trimmedString
}

private val whiteSpacePattern = Regex("\\s+")

fun String.toSpannableStringBuilder() = SpannableStringBuilder(this)

fun String.parseColor(): Int {
  return when {
    get(0) == '#' -> {
      val hex = substring(1)
      // toLong(16) throws NumberFormatException on non-hex digits, and an empty string fails on
      // get(0).
      var colorValue = hex.toLong(16)
      when (length) {
        // #RRGGBB gets a fully opaque alpha channel
        7 -> colorValue = colorValue or 0x00000000ff000000L
        // #AARRGGBB keeps its own alpha.
        9 -> Unit
        else -> throw IllegalArgumentException("Unknown color")
      }
      // Only the low 32 bits are kept, so "#FF0000" gives 0xFFFF0000 (opaque red).
      colorValue.toInt()
    }
    else -> throw IllegalArgumentException("Unknown color")
  }
}

fun bindPreviewText(previewText: String?, previewTV: TextView) {
  val displayMessage = previewText?.cleanUpPreview()

  // A null text, or one that is blank once the markup is removed, hides the view.
  if (!displayMessage.isNullOrBlank()) {
    previewTV.text = displayMessage
    previewTV.makeVisible()
  } else {
    previewTV.makeGone()
  }
}

fun String.firstLetterAsCapital(): String {
  // Only the first character of the trimmed text is kept and upper-cased, so " ann" gives "A". The
  // trimmed text must not be empty, because substring(0, 1) throws in that case.
  var result = trim().substring(0, 1)
  if (result.isNotEmpty()) {
    result = result[0].toString().uppercase() + result.substring(1)
  }
  return result
}

fun String.initials(): String {
  var text = ""

  if (this.isNotBlank()) {
    // The text is split on single whitespace characters and only the first and last pieces are
    // used, so "Ann Marie Lee" gives "AL".
    val splitted = trim().split("\\s".toRegex())
    text = when {
      splitted.size == 1 -> splitted.first().firstLetterAsCapital()
      splitted.size > 1 -> {
        splitted.first().firstLetterAsCapital() + splitted.last().firstLetterAsCapital()
      }
      else -> ""
    }
  }
  return text
}

// The file name is expected as the sixth path segment of the image URL
fun String.imageUrlNameAndExtension(): String? {
  val splitted = split("/")

  return if (splitted.size >= 6) {
    splitted[5].substringBefore("?")
  } else {
    null
  }
}

fun String.imageUrlExtension(): String? {
  val splitted = split("/")

  return if (splitted.size >= 6) {
    // The text after the last dot is returned, so "a.b.gif" gives "gif", and a name without a
    // dot is returned whole.
    splitted[5].substringBefore("?").substringAfterLast(".")
  } else {
    null
  }
}

/**
 * A MIME type must match exactly, while an extension matches in any case: "GIF" gives true and
 * "image/GIF" gives false.
 */
fun String.isGif(): Boolean {
  return this == MIME_GIF || this.lowercase() == GIF
}

fun String.isImage(): Boolean {
  // Any string containing "image" counts, "image/gif" included.
  return contains(MIME_IMAGE)
}

fun formatName(text: String?, name: String): String {
  // Every "{{ name }}" with exactly one space inside each brace pair is replaced; a null text
  // gives "".
  return text?.replace(
    PARAM_START + PARAM_NAME + PARAM_END,
    name
  ) ?: ""
}

fun CharSequence?.isNotNullOrEmpty(): Boolean {
  return !this.isNullOrEmpty()
}
