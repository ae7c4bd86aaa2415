/*
 * Ignores the parcel's contents and returns a new ObjectFactory from its no-argument constructor;
 * newArray makes an ObjectFactory array.
 */
package app.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelCreator implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel parcel) {
    return new ObjectFactory();
  }

  @Override
  public final Object[] newArray(int size) {
    return new ObjectFactory[size];
  }
}
