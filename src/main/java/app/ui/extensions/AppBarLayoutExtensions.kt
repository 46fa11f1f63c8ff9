/*
 * Expands or collapses an AppBarLayout, always animated, because the second argument is true.
 */
package app.ui.extensions

import com.google.android.material.appbar.AppBarLayout

fun AppBarLayout.expandAppBar() {
    setExpanded(true, true)
}

fun AppBarLayout.collapseAppBar() {
    setExpanded(false, true)
}
