package com.lorvoria.collections.deferred.actions;

import com.lorvoria.collections.deferred.Deferred;
import com.lorvoria.either.Unit;
import com.lorvoria.functional.core.Task;

import java.net.Authenticator;

/**
 * Supplies deferred actions over {@code java.net.Authenticator}.
 */
public final class AuthenticatorActions {
  /**
   * The {@code java.net.Authenticator::setDefault} action in a deferred manner.  Upon evaluation
   * it changes the default authenticator to use for the VM.
   *
   * @param a the new default authenticator for this VM
   * @return deferred setDefault of a java.net.Authenticator
   */
  public static Deferred<Unit> setDefaultAuthenticator(final Authenticator a) {
    // Nothing changes until get() runs. The authenticator is then replaced for the whole VM, and
    // passing null disables authentication.
    return Deferred.of(new Task() {
      public final void perform() {
        Authenticator.setDefault(a);
      }
    });
  }
}
