/*
 * Rebuilds a zzd from a parcel, reading headers up to the bound from J. By v value, 2 gives the
 * long timestamp, 3 an array of HarmfulAppsData built through that class's CREATOR, 4 an int and 5
 * a boolean, while others go to I. Missing fields stay null, 0 or false, and the constructor takes
 * them in a different order from the cases.
 */
package h5;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.safetynet.HarmfulAppsData;
import com.google.android.gms.safetynet.zzd;

public final class c_2 implements Parcelable.Creator {

  @Override
  @NonNull
  public final Object createFromParcel(@NonNull Parcel parcel) {
    HarmfulAppsData[] harmfulApkArr = null;
    long timestamp = 0;
    int evalType = 0;
    boolean advice = false;

    int end = q4.a_2.J(parcel);
    while (parcel.dataPosition() < end) {
      int header = q4.a_2.C(parcel);
      switch (q4.a_2.v(header)) {
        case 2:
          timestamp = q4.a_2.F(parcel, header);
          break;
        case 3:
          harmfulApkArr = q4.a_2.s(parcel, header, HarmfulAppsData.CREATOR);
          break;
        case 4:
          evalType = q4.a_2.E(parcel, header);
          break;
        case 5:
          advice = q4.a_2.w(parcel, header);
          break;
        default:
          q4.a_2.I(parcel, header);
          break;
      }
    }
    q4.a_2.u(parcel, end);
    return new zzd(timestamp, harmfulApkArr, evalType, advice);
  }

  @Override
  @NonNull
  public final Object[] newArray(int size) {
    return new zzd[size];
  }
}
