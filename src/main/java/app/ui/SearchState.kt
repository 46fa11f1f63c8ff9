/*
 * Sealed set of search states: cases without data are singletons, while others carry the search
 * term or a page of items plus hasMore.
 */
package app.ui

sealed class SearchState {
    object Idle : SearchState()
    object Offline : SearchState()
    object Closed : SearchState()
    object Dismissed : SearchState()
    data class Loading(val searchTerm: String) : SearchState()
    data class Initial(val items: List<*>, val hasMore: Boolean) : SearchState()
    data class More(val items: List<*>, val hasMore: Boolean) : SearchState()
    object Empty : SearchState()
    data class Error(val searchTerm: String) : SearchState()
}
