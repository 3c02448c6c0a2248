/*
 * Reports how a registration ended: success, a general error, a bad request, or an invalid
 * application.
 */
package com.mirovel.mobile.sdk.android.library.internal;

public interface RegistrationCallback {
  void registrationSuccess();

  void registrationError();

  void registrationErrorBadRequest();

  void registrationErrorInvalidApplication();
}
