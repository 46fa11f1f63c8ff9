/*
 * Carries an ErrorApi from a failed chat call, and each predicate tests its HTTP status code.
 */
package com.melvinia.beacon.internal.data.remote.chat

internal class ChatApiThrowable(val error: ErrorApi) : Throwable() {

    override fun toString(): String = "##### $error #####"

    fun isBadRequest() = error.status == 400

    fun isUnauthorized() = error.status == 401

    fun isForbidden() = error.status == 403

    fun isMissing() = error.status == 404

    fun isConflict() = error.status == 409

    fun isUnprocessableEntityError(): Boolean = error.status == 422

    fun isTooManyRequests(): Boolean = error.status == 429

    fun isServer() = error.status == 500

    /**
     * Status zero is reported as unknown.
     */
    fun isUnknown() = error.status == 0

}
