/*
 * Keeps article detail states keyed by requested article id, with a reference count for each id.
 * Storing a new id starts its count at 1, while storing over an existing id replaces the state and
 * keeps the count. Retain raises the count, and release lowers it, dropping both entries once the
 * last reference goes.
 */
package com.melvinia.beacon.internal.presentation.ui.article

internal class ArticleStateStore {

  private val articleStates = linkedMapOf<String, ArticleDetailState>()

  // Reference count per requested article id; the state is dropped when the last reference is released
  private val articleReferenceCounts = linkedMapOf<String, Int>()

  fun store(articleState: ArticleDetailState) {
    val articleId = articleState.requestedArticleId
    articleStates.put(articleId, articleState)?.also {
    } ?: run {
      articleReferenceCounts.put(articleId, 1)
    }
  }

  /**
   * Ids that were never stored are skipped here, so retain only counts after store; it returns the
   * store so calls can be chained.
   */
  fun retain(requestedArticleId: String): ArticleStateStore {
    articleReferenceCounts[requestedArticleId]?.also {
      articleReferenceCounts.put(requestedArticleId, it + 1)
    }
    return this
  }

  fun isSingleReference(requestedArticleId: String): Boolean {
    return articleReferenceCounts[requestedArticleId] == 1
  }

  /**
   * Releasing an unknown id does nothing; for example, a count of 2 becomes 1, and a further
   * release removes the state.
   */
  fun release(requestedArticleId: String) {
    articleReferenceCounts[requestedArticleId]
        ?.also {
          if (it == 1) {
            articleStates.remove(requestedArticleId)
            articleReferenceCounts.remove(requestedArticleId)
          } else {
            articleReferenceCounts.put(requestedArticleId, it - 1)
          }
        }
  }

  fun getArticleState(requestedArticleId: String): ArticleDetailState? {
    return articleStates[requestedArticleId]
  }

  fun getSuccessState(requestedArticleId: String): ArticleDetailState.SuccessState? {
    return getArticleState(requestedArticleId) as? ArticleDetailState.SuccessState
  }
}
