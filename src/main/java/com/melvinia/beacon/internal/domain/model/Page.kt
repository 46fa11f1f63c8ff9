/*
 * Holds page-number constants and tests whether more pages follow, with the Int and Long overloads
 * all converting and passing to the Long version.
 */
package com.melvinia.beacon.internal.domain.model

internal object Page {
  const val FIRST = 1
  const val SECOND = 2

  object Utils {

    fun hasMorePages(totalPages: Int, currentPage: Int? = null): Boolean {
      return hasMorePages(
        totalPages = totalPages.toLong(),
        currentPage = currentPage?.toLong()
      )
    }

    fun hasMorePages(totalPages: Int, currentPage: Long? = null): Boolean {
      return hasMorePages(totalPages = totalPages.toLong(), currentPage = currentPage)
    }

    fun hasMorePages(totalPages: Long, currentPage: Long? = null): Boolean {
      val noCurrentPage = currentPage == null
      // With no current page, only a total above one counts: total 1 gives false and total 2 gives
      // true.
      if (noCurrentPage) return totalPages > 1

      // Total 3 with current 2 gives true, and with current 3 gives false.
      return totalPages > currentPage!!
    }
  }
}
