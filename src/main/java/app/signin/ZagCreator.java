/*
 * Rebuilds a zag from a parcel written as a run of tagged fields. validateHeader gives the end
 * position, and the loop reads each field header and dispatches on its id. Field 1 is read as a
 * string list and field 2 as a string. checkEnd then confirms the final position, and absent
 * fields reach the constructor as null.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.signin.internal.zag;

import java.util.ArrayList;

import parcel.ParcelFields;

public final class ZagCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = ParcelFields.validateHeader(parcel);
    ArrayList<String> list = null;
    String string = null;
    // Unknown field ids are skipped, so a parcel carrying extra fields still reads.
    while (parcel.dataPosition() < end) {
      int header = ParcelFields.readHeader(parcel);
      switch (ParcelFields.fieldId(header)) {
        case 1:
          list = ParcelFields.readStringList(parcel, header);
          break;
        case 2:
          string = ParcelFields.readString(parcel, header);
          break;
        default:
          ParcelFields.skipField(parcel, header);
          break;
      }
    }
    ParcelFields.checkEnd(parcel, end);
    return new zag(list, string);
  }

  @Override
  public final Object[] newArray(int size) {
    return new zag[size];
  }
}
