package com.ralnevan.android.utils.sharedkeyvaluestore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.util.Base64;

/**
 * <p>
 * Keeps each Value in the app's preferences as the parcel of its class and fields, so a stored
 * subclass (a Token) comes back as that subclass. A missing key gives an empty Value.
 * 
 */
public class KeyValueStorage {

  private final SharedPreferences prefs;

  public KeyValueStorage(Context context) {
    prefs = context.getSharedPreferences("sharedkeyvaluestore", Context.MODE_PRIVATE);
  }

  public Value get(String key) {
    String data = prefs.getString(key, null);
    if (data == null) {
      return new Value();
    }
    byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
    Parcel p = Parcel.obtain();
    try {
      p.unmarshall(bytes, 0, bytes.length);
      p.setDataPosition(0);
      return p.readParcelable(Value.class.getClassLoader());
    } finally {
      p.recycle();
    }
  }

  public void set(String key, Value value) {
    Parcel p = Parcel.obtain();
    try {
      p.writeParcelable(value, 0);
      prefs.edit().putString(key, Base64.encodeToString(p.marshall(), Base64.NO_WRAP)).commit();
    } finally {
      p.recycle();
    }
  }
}
