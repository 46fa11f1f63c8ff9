/*
 * Tints each menu icon, mutating first so the shared drawable stays untouched; items without an
 * icon are skipped.
 */
package app.ui.extensions

import android.view.Menu

fun Menu.tintMenuIcons(color: Int) {
    for (i in 0 until size()) {
        val item = getItem(i)
        val drawable = item.icon
        drawable?.let { nonNullDrawable ->
            nonNullDrawable.mutate()
            nonNullDrawable.tint(color)
        }
    }
}
