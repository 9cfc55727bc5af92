/*
 * Binder interface declaring one callback, resolveAccount, which receives a parcelled response.
 */
package app.signin;

import android.os.IInterface;

import com.google.android.gms.signin.internal.zak;

public interface SignInCallbacks extends IInterface {
  void resolveAccount(zak response);
}
