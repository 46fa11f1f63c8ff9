// Stands in for ru.gildor.coroutines:kotlin-coroutines-retrofit (Result, awaitResult, getOrThrow),
// which no registry serves here: only the members the SDK calls, written from its callers.
package ru.gildor.coroutines.retrofit

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * The outcome of a call: a body with the raw okhttp3 response, an HTTP error, or a transport
 * failure.
 */
sealed class Result<out T> {
  class Ok<out T>(val value: T, val response: okhttp3.Response) : Result<T>()
  class Error(val exception: HttpException, val response: okhttp3.Response) : Result<Nothing>()
  class Exception(val exception: Throwable) : Result<Nothing>()
}

/**
 * Enqueues the call and suspends until it ends; cancelling the coroutine cancels the call.
 * A 2xx reply without a body is a failure (NullPointerException).
 */
suspend fun <T : Any> Call<T>.awaitResult(): Result<T> = suspendCancellableCoroutine { cont ->
  cont.invokeOnCancellation { cancel() }
  enqueue(object : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) {
      val body = response.body()
      cont.resume(
        when {
          !response.isSuccessful -> Result.Error(HttpException(response), response.raw())
          body == null -> Result.Exception(NullPointerException("Response body is null: $response"))
          else -> Result.Ok(body, response.raw())
        }
      )
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
      if (!cont.isCancelled) cont.resume(Result.Exception(t))
    }
  })
}

/** The value of an Ok result; the exception of any other is thrown. */
fun <T> Result<T>.getOrThrow(): T = when (this) {
  is Result.Ok -> value
  is Result.Error -> throw exception
  is Result.Exception -> throw exception
}
