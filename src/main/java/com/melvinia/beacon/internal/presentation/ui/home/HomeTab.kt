/*
 * Maps tab-layout positions to the home tabs by declaration order, falling back to ANSWER for any
 * position other than 0 or 1.
 */
package com.melvinia.beacon.internal.presentation.ui.home

/**
 * The home screen's tabs, in the order of the tab layout and the pager's pages.
 */
enum class HomeTab {
  ANSWER,
  /**
   * Position 1; a tab declared before it would shift its position and every later one.
   */
  ASK;

  companion object {
    /**
     * The tab at a tab-layout position; ANSWER for a position with no tab (-1 when none is
     * selected).
     */
    fun fromPosition(position: Int): HomeTab = values().getOrElse(position) { ANSWER }
  }
}
