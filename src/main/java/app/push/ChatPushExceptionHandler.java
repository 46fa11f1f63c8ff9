/*
 * A coroutine exception handler that logs any uncaught throwable from coroutines it is installed
 * in, at error level through Timber, with the throwable's message. It neither rethrows nor records
 * anything beyond the log; the key passed to the constructor becomes this element's context key.
 */
package app.push;

import androidx.annotation.NonNull;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

import timber.log.Timber;

public final class ChatPushExceptionHandler extends AbstractCoroutineContextElement
    implements CoroutineExceptionHandler {
  public ChatPushExceptionHandler(CoroutineExceptionHandler.Key key) {
    super(key);
  }

  @Override
  public void handleException(@NonNull CoroutineContext coroutineContext,
                              @NonNull Throwable throwable) {
    Timber.e(throwable, " ChatPushHelper "
        + "CoroutineExceptionHandler Caught "
        + throwable.getMessage());
  }
}
