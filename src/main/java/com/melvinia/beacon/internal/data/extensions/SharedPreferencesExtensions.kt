package com.melvinia.beacon.internal.data.extensions

import android.content.SharedPreferences

/**
 * A missing key yields defaultValue, an empty string unless given.
 */
fun SharedPreferences.getStringOrEmpty(key: String, defaultValue: String = ""): String =
  getString(key, null) ?: defaultValue
