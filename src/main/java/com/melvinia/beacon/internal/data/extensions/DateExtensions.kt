/*
 * Date helpers between the API's text form and OffsetDateTime: writing always converts to UTC
 * first, reading accepts any offset, and relativeTime renders an API date for display.
 */
package com.melvinia.beacon.internal.data.extensions

import android.text.format.DateUtils
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter

/**
 * The API's date format: UTC with milliseconds, e.g. "2021-03-02T10:15:30.000Z". Stored dates use
 * it too, so their text sorts in time order.
 */
private val API_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")

fun nowUTC(): OffsetDateTime = OffsetDateTime.now(ZoneOffset.UTC)

fun nowUTCFormattedToApi(): String = nowUTC().formatToApi()

/**
 * The conversion comes first, so 12:15 at +02:00 is written as 10:15 with a Z suffix.
 */
fun OffsetDateTime.formatToApi(): String = withOffsetSameInstant(ZoneOffset.UTC).format(API_FORMAT)

/**
 * Takes any ISO-8601 date-time with an offset, with or without fractions of a second.
 */
fun String.parseToOffsetDateTime(): OffsetDateTime =
  OffsetDateTime.parse(this, DateTimeFormatter.ISO_OFFSET_DATE_TIME)

/**
 * "3 minutes ago", "2 days ago" and so on for an API date; under a minute gives justNowText.
 */
fun String.relativeTime(justNowText: String): String {
  // Text that can't be parsed throws DateTimeParseException from here.
  val time = parseToOffsetDateTime().toInstant().toEpochMilli()
  val now = System.currentTimeMillis()
  // A date less than a minute old, or a future one (negative difference), gives justNowText. At 45
  // s old it gives justNowText; at 3 min it gives the span string in minute steps.
  return if (now - time < DateUtils.MINUTE_IN_MILLIS) {
    justNowText
  } else {
    DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString()
  }
}
