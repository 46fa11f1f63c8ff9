/*
 * Marks MVI errors from the SDK; isSdkInitError is true only when the error's exception is an
 * SDKInitException.
 */
package app.error;

import com.melvinia.beacon.SDKInitException;
import com.melvinia.common.mvi.MviError;

public interface SdkError extends MviError {
  abstract class SdkErrorChecks {

    public static boolean isSdkInitError(SdkError error) {
      return error.getException() instanceof SDKInitException;
    }
  }
}
