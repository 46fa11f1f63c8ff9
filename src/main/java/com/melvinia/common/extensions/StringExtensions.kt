/*
 * Accepts text only if the whole of it matches Android's email pattern; empty text fails.
 */
package com.melvinia.common.extensions

import android.util.Patterns

fun CharSequence.isValidEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()
