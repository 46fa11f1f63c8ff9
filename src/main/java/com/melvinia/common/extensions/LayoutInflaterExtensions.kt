/*
 * Gives any View an inflater from its own context.
 */
package com.melvinia.common.extensions

import android.view.LayoutInflater
import android.view.View

fun View.getLayoutInflater(): LayoutInflater = LayoutInflater.from(context)
