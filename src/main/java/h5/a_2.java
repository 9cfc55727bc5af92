/*
 * Rebuilds a zza from a parcel: headers are read until the data position reaches the bound from J,
 * the one whose v value is 2 supplies the string through p, others go to I, and u gets the bound
 * last. The string stays null if no such header appears.
 */
package h5;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.safetynet.zza;

public final class a_2 implements Parcelable.Creator {

  @Override
  @NonNull
  public final Object createFromParcel(@NonNull Parcel parcel) {
    String str = null;
    int end = q4.a_2.J(parcel);
    while (parcel.dataPosition() < end) {
      int header = q4.a_2.C(parcel);
      if (q4.a_2.v(header) != 2) {
        q4.a_2.I(parcel, header);
      } else {
        str = q4.a_2.p(parcel, header);
      }
    }
    q4.a_2.u(parcel, end);
    return new zza(str);
  }

  @Override
  @NonNull
  public final Object[] newArray(int size) {
    return new zza[size];
  }
}
