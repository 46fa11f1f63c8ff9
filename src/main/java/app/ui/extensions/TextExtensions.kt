/*
 * Text and input helpers. setHtmlText parses a TextView's HTML source into styled spans with
 * links. setLinkClickListener sends link taps to a callback. setErrorState and setDefaultColors
 * switch a TextInputLayout between its error look and its normal look. setLinkClickListener
 * converts only the URLSpans present when it is called, such as those setHtmlText produced. Both
 * colour paths build their stroke colours with createColorStateList.
 */
package app.ui.extensions

import android.content.res.ColorStateList
import android.os.Build
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.text.util.LinkifyCompat

import com.google.android.material.textfield.TextInputLayout
import com.melvinia.beacon.internal.presentation.common.widget.GlideImageGetter
import com.melvinia.beacon.internal.presentation.extensions.HtmlListTagHandler
import com.melvinia.beacon.ui.R
import app.beacon.attachments.BeaconColors

/**
 * Treats the current text as HTML source and replaces it with the parsed result. Empty or null
 * text is left untouched.
 */
internal fun TextView.setHtmlText() {
    if (!this.text.isNullOrEmpty()) {
        // The getter is given this TextView, so images in the HTML are fetched through Glide for
        // this view.
        val imageGetter = GlideImageGetter(this)
        // List tags are rewritten for HtmlListTagHandler only on API 24 and up. Older versions
        // parse the raw string.
        val text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            HtmlListTagHandler.replaceHtmlListTagsWithCustomListTags(this.text.toString())
        } else {
            this.text.toString()
        }

        // Flag 0 is the legacy HTML mode. Images load through GlideImageGetter, and the custom
        // list tags go to HtmlListTagHandler.
        val html = SpannableString(HtmlCompat.fromHtml(text, 0, imageGetter, HtmlListTagHandler()))
        // Plain addresses in the parsed text become links. Linkify drops the spans already there,
        // so the HTML's own links are put back over whatever it found in their text.
        val anchors = html.getSpans(0, html.length, URLSpan::class.java).map { Triple(it, html.getSpanStart(it), html.getSpanEnd(it)) }
        // Linkify.ALL finds web URLs, e-mail addresses and phone numbers in the plain text.
        LinkifyCompat.addLinks(html, Linkify.ALL)
        // For example, if an anchor "see example.com" has its own href, Linkify may find a URL
        // inside it, but the loop restores the anchor's href for the whole range. Links found
        // elsewhere stay.
        for ((anchor, start, end) in anchors) {
            // getSpans returns every URLSpan touching the range, including Linkify spans that only
            // partly overlap the anchor.
            html.getSpans(start, end, URLSpan::class.java).forEach(html::removeSpan)
            // EXCLUSIVE_EXCLUSIVE: text inserted at either edge of the anchor does not join it.
            html.setSpan(anchor, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        this.text = html
    }
}

/**
 * Swaps every URLSpan for a ClickableSpan over the same range, so a tap calls onLinkClick with the
 * URL instead of URLSpan opening it. With a null callback, links do nothing when tapped.
 */
internal fun TextView.setLinkClickListener(onLinkClick: ((String) -> Unit)?) {
    // The text is copied into a builder unless it already is one, and the spans are then edited on
    // that builder.
    val spannableStringBuilder =
        SpannableStringBuilder.valueOf(this.text)

    // The spans are collected first, so the loop can add and remove spans without changing what it
    // walks over.
    val links = spannableStringBuilder.getSpans(
        0,
        spannableStringBuilder.length,
        URLSpan::class.java
    )

    for (link in links) {
        val clickable = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Each span captures its own link, so every tap reports the URL of the link that
                // was tapped.
                onLinkClick?.invoke(link.url)
            }
        }

        // Start and end must be read before removeSpan, because a removed span reports -1.
        val start = spannableStringBuilder.getSpanStart(link)
        val end = spannableStringBuilder.getSpanEnd(link)
        // INCLUSIVE_EXCLUSIVE: text inserted at the span start joins the link, and text inserted
        // at the end does not.
        spannableStringBuilder.setSpan(
            clickable,
            start,
            end,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        // Removed so the tap fires only the callback, not both.
        spannableStringBuilder.removeSpan(link)
    }

    // Assigning the builder back makes the view show the swapped spans.
    this.text = spannableStringBuilder
    // Without LinkMovementMethod, ClickableSpan never receives taps.
    this.movementMethod = LinkMovementMethod.getInstance()
}

/**
 * Only clears the error look once there is input. Empty input keeps whatever state is showing.
 */
internal fun TextInputLayout.setColorsIfNotEmpty(textValue: Editable, colors: BeaconColors) {
    // For example, typing one character after an error restores the default look with no end icon,
    // since no end_icon is passed.
    if (textValue.isNotEmpty()) {
        setErrorState(false, colors)
    }
}

/**
 * end_icon is ignored while in error. It only matters when restoring defaults.
 */
internal fun TextInputLayout.setErrorState(hasError: Boolean, colors: BeaconColors, end_icon: Int? = null) {
    // The error look has a fixed error icon, an error background, and error stroke and hint
    // colours; none of them come from BeaconColors.
    if (hasError) {
        // END ICON
        this.endIconMode = TextInputLayout.END_ICON_CUSTOM
        this.setEndIconDrawable(this.context.getDrawable(R.drawable.hs_beacon_ic_text_input_error))

        // BACKGROUND
        this.setBoxBackgroundColor(ContextCompat.getColor(this.context, R.color.hs_beacon_input_field_error_bg))

        // STROKE LINE
        val errorColor = ContextCompat.getColor(this.context, R.color.hs_beacon_input_field_error_activation)
        this.boxStrokeColor = errorColor
        val errorColorNotFocused = ContextCompat.getColor(this.context, R.color.hs_beacon_input_field_error_activation_not_focused)
        // The stroke is the error activation colour when focused and its not-focused variant
        // otherwise.
        val colorsStateList = createColorStateList(errorColor, errorColorNotFocused)
        // The same state list also colours the hint, so the hint follows focus in the error look.
        this.setBoxStrokeColorStateList(colorsStateList)

        // HINT TEXT
        this.setHintTextColor(colorsStateList)

        // END ICON
        this.setEndIconTintList(ColorStateList.valueOf(errorColor))
    }
    else {
        // colors and end_icon matter only on this path.
        setDefaultColors(colors, end_icon)
    }
}

internal fun TextInputLayout.setDefaultColors(colors: BeaconColors, end_icon: Int? = null) {
    // A null end_icon removes the end icon; otherwise it is a drawable resource id.
    if (end_icon == null) {
        this.endIconMode = TextInputLayout.END_ICON_NONE
    } else {
        this.endIconMode = TextInputLayout.END_ICON_CUSTOM
        this.setEndIconDrawable(this.context.getDrawable(end_icon))
    }

    // The normal look has a transparent box background.
    this.setBoxBackgroundColor(ContextCompat.getColor(this.context, R.color.hs_beacon_transparent))

    val defaultColor = ContextCompat.getColor(this.context, R.color.hs_beacon_input_field_activation_not_focused)
    // The focused stroke color comes from colors.primaryColor, used as a color int.
    val colorsStateList = createColorStateList(colors.primaryColor, defaultColor)
    this.setBoxStrokeColorStateList(colorsStateList)

    // The hint and the end icon share one fixed tint that does not change with focus, unlike the
    // stroke.
    val defaults = ColorStateList.valueOf(ContextCompat.getColor(this.context, R.color.hs_beacon_default_hint_text))
    this.setHintTextColor(defaults)

    this.setEndIconTintList(defaults)
}

/**
 * Order matters: the first matching state set wins, and the empty set matches every state. It must
 * stay last or the focused color never applies.
 */
private fun createColorStateList(colorFocused: Int, colorNotFocused: Int) : ColorStateList {
    val states = arrayOf(
        intArrayOf(android.R.attr.state_focused),
        IntArray(0)
    )

    // Colours pair with states by index: a focused view gets colorFocused, and any other state
    // gets colorNotFocused.
    val colors = intArrayOf(
        colorFocused,
        colorNotFocused
    )

    return ColorStateList(states, colors)
}
