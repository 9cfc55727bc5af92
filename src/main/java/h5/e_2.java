/*
 * Rebuilds a zzh from a parcel: headers up to the bound from J are sorted by their v value, with 2
 * giving the int source, 3 the boolean advice and any other going to I. Absent fields default to 0
 * and false.
 */
package h5;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.safetynet.zzh;

public final class e_2 implements Parcelable.Creator {

  @Override
  @NonNull
  public final Object createFromParcel(@NonNull Parcel parcel) {
    int source = 0;
    boolean advice = false;
    int end = q4.a_2.J(parcel);
    while (parcel.dataPosition() < end) {
      int header = q4.a_2.C(parcel);
      int v = q4.a_2.v(header);
      if (v != 2) {
        if (v != 3) {
          q4.a_2.I(parcel, header);
        } else {
          advice = q4.a_2.w(parcel, header);
        }
      } else {
        source = q4.a_2.E(parcel, header);
      }
    }
    q4.a_2.u(parcel, end);
    return new zzh(source, advice);
  }

  @Override
  @NonNull
  public final Object[] newArray(int size) {
    return new zzh[size];
  }
}
