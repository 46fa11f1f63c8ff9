/*
 * String reads from SharedPreferences that never return null, plus top-level forms with their own
 * JVM names for Java callers.
 */
package app.extensions

import android.content.SharedPreferences

/**
 * A missing key yields an empty string instead of null.
 */
fun SharedPreferences.getStringOrEmpty(key: String) = getString(key, null).orEmpty()
/**
 * A stored value, even an empty string, wins over defaultValue; only a missing key gives the
 * default.
 */
fun SharedPreferences.getStringOrDefault(key: String, defaultValue: String) = getString(key, null) ?: defaultValue
/**
 * Each top-level form has the same JVM signature as its extension, so it needs another JVM name to
 * avoid a clash.
 */
@JvmName("getStringOrEmptyOf")
fun getStringOrEmpty(prefs: SharedPreferences, key: String) = prefs.getStringOrEmpty(key)
@JvmName("getStringOrDefaultOf")
fun getStringOrDefault(prefs: SharedPreferences, key: String, defaultValue: String) = prefs.getStringOrDefault(key, defaultValue)
