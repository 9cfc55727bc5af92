/*
 * Sign-in callback stub whose resolveAccount ignores the response it receives.
 */
package app.signin;

import com.google.android.gms.signin.internal.zak;

public class DefaultSignInCallbacks extends SignInCallbacksStub {
  @Override
  public void resolveAccount(zak response) {
  }
}
