/*
 * Binder stub that receives sign-in callback transactions under a fixed interface descriptor.
 * dispatchTransaction reads each transaction's typed arguments from the data parcel. It passes
 * code 8's argument to resolveAccount and writes an empty no-exception reply for every code it
 * recognises.
 */
package app.signin;

import android.os.Parcel;

import binder.BaseBinder;
import binder.ParcelCodec;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

public abstract class SignInCallbacksStub extends BaseBinder implements SignInCallbacks {
  public SignInCallbacksStub() {
    super("com.google.android.gms.signin.internal.ISignInCallbacks");
  }

  @Override
  protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
    ConnectionResult connectionResult;
    Status status;
    GoogleSignInAccount googleSignInAccount;
    zag consentResponse;
    zaa authResult;
    // Codes other than 3, 4, 6, 7, 8 and 9 return false without writing to the reply.
    switch (code) {
      default:
        return false;
      case 9:
        consentResponse = ParcelCodec.readTypedObject(data, zag.CREATOR);
        break;
      case 8:
        resolveAccount(ParcelCodec.readTypedObject(data, zak.CREATOR));
        break;
      case 7:
        status = ParcelCodec.readTypedObject(data, Status.CREATOR);
        // Arguments come off the parcel in the order the sender wrote them, so code 7 must read
        // the Status before the account.
        googleSignInAccount = ParcelCodec.readTypedObject(data, GoogleSignInAccount.CREATOR);
        break;
      case 6:
        status = ParcelCodec.readTypedObject(data, Status.CREATOR);
        break;
      case 4:
        status = ParcelCodec.readTypedObject(data, Status.CREATOR);
        break;
      case 3:
        connectionResult = ParcelCodec.readTypedObject(data, ConnectionResult.CREATOR);
        authResult = ParcelCodec.readTypedObject(data, zaa.CREATOR);
        break;
    } 
    reply.writeNoException();
    return true;
  }
}
