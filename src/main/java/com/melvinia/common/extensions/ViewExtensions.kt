/*
 * Small View helpers: an inflater from the view's context, and hiding the soft keyboard for the
 * view's window.
 */
package com.melvinia.common.extensions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager

val View.layoutInflater: LayoutInflater
  get() = LayoutInflater.from(context)

fun View.hideIme() {
  val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
  // Flags 0 hides the keyboard however it was shown.
  imm.hideSoftInputFromWindow(windowToken, 0)
}
