package com.ralnevan.android.utils.sharedkeyvaluestore;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevan.android.utils.Logger;

/**
 * <p>
 * Value contains a string key and a Parcel data field; the key can be retrieved in the first place, and then you
 * read the parcel to recover the rest of the data
 * 
 */
public class Value implements Parcelable {

  private static String tag         = "Value";
  protected String      key         = "value";

  /**
   * Raw data of the Parcel this value was created from
   */
  protected byte[]      parcelData;

  /**
   * Data position to restore when the Parcel is rebuilt
   */
  protected int         dataPosition;

  public Value() {
    super();
  }

  public int describeContents() {
    return 0;
  }

  protected Value(Parcel in) {
    super();
    // Saves the whole incoming parcel and the position just before the key. getParcel() can then
    // replay the key and any subclass fields after it.
    setParcel(in, in.dataPosition());
    key = in.readString();
    Logger.debug(tag, "create from parcel:" + key);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * android.os.Parcelable#writeToParcel(android.os.Parcel, int)
   */
  public void writeToParcel(Parcel out, int flags) {
    Logger.debug(tag, "write to parcel:" + getKey());
    // Only the key is written here. Subclasses call super first and append their own fields after
    // it, which keeps the key first on the wire.
    out.writeString(key);
  }

  public void setParcel(Parcel p, int dataPosition) {
    if (p == null) {
      this.parcelData = null;
    } else {
      // marshall copies the entire parcel, including any bytes before or after this value, not
      // only this value's fields.
      this.parcelData = p.marshall();
      this.dataPosition = dataPosition;
    }

  }

  /**
   * <p>
   * return an restored parcel data
   * 
   * @return the Parcel data restored
   */
  public Parcel getParcel() {
    if (this.parcelData == null)
      return null;
    else {
      Parcel p = Parcel.obtain();
      p.unmarshall(parcelData, 0, parcelData.length);
      // Rewinds to the saved start, so the first read from the returned parcel yields the key.
      p.setDataPosition(this.dataPosition);
      return p;
    }
  }

  public static final Parcelable.Creator< Value > CREATOR = new Parcelable.Creator< Value >() {
                                                            public Value
                                                                createFromParcel(Parcel in) {
                                                              return new Value(
                                                                  in);
                                                            }

                                                            public Value[]
                                                                newArray(
                                                                    int size) {
                                                              return new Value[size];
                                                            }
                                                          };

  /**
   * @return the key
   */
  public String getKey() {
    return key;
  }
  
  /**
   * <p>
   * isValid is used in sharedkeyvaluestore in determing whether the data is available
   * 
   * @return whether this Value is set before
   */
  public boolean isValid() {
    // The base type always reports false, so a plain Value never counts as set. Subclasses
    // override this to report real contents.
    return false;
  }

}
