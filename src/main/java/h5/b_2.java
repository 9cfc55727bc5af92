/*
 * Rebuilds HarmfulAppsData from a parcel. Headers are read until the data position reaches the
 * bound from J and are sorted by their v value: 2 gives the package name string, 3 the byte array
 * and 4 the int category, while any other goes to I. Fields never seen keep null or 0, and a
 * repeated one keeps its last value.
 */
package h5;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.safetynet.HarmfulAppsData;

public final class b_2 implements Parcelable.Creator {

  @Override
  @NonNull
  public final Object createFromParcel(@NonNull Parcel parcel) {
    String apkPackageName = null;
    byte[] apkSHA256 = null;
    int apkCategory = 0;

    int end = q4.a_2.J(parcel);
    while (parcel.dataPosition() < end) {
      int header = q4.a_2.C(parcel);
      switch (q4.a_2.v(header)) {
        case 2:
          apkPackageName = q4.a_2.p(parcel, header);
          break;
        case 3:
          apkSHA256 = q4.a_2.g(parcel, header);
          break;
        case 4:
          apkCategory = q4.a_2.E(parcel, header);
          break;
        default:
          q4.a_2.I(parcel, header);
          break;
      }
    }
    q4.a_2.u(parcel, end);
    return new HarmfulAppsData(apkPackageName, apkSHA256, apkCategory);
  }

  @Override
  @NonNull
  public final Object[] newArray(int size) {
    return new HarmfulAppsData[size];
  }
}
