/*
 * Receives the index and key of each item that has become fully visible.
 */
package beacon.list

/**
 * Told once about each item that became completely visible.
 */
interface ItemVisibilityListener {
  fun onItemVisible(index: Int, key: String)
}
