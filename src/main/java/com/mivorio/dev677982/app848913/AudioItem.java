/*
 * A Parcelable with no fields: writeToParcel writes nothing, and the creator builds a fresh empty
 * instance, so unparcelling needs no data.
 */
package com.mivorio.dev677982.app848913;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {
  /**
   * Private, so outside code gets instances only through CREATOR.
   */
  private AudioItem() {
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
  }

  // Creator class
  public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
    @Override
    public AudioItem createFromParcel(Parcel in) {
      return new AudioItem();
    }
    @Override
    public AudioItem[] newArray(int size) {
      return new AudioItem[size];
    }
  };

}
