/*
 * Holds a token and secret pair as a Value stored under the fixed key "remember_me_token", so it
 * can travel through Parcels and be checked by isValid. The Parcel layout is the base key, then
 * token, then secret; writeToParcel and the Parcel constructor must keep that order.
 */
package com.ralnevan.android.utils.apptoappsso;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.sharedkeyvaluestore.Value;

/**
 * <p>
 * Token contains a token/secret for implementing remember me cookie
 * 
 */
public class Token extends Value {

  /**
   * Both default to empty strings, so a Token built with the no-argument constructor stays invalid
   * until both setters receive non-empty text.
   */
  private String                        token   = "";
  private String                        secret  = "";

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    Logger.debug("Token", "write to parcel: token");
    dest.writeString(this.token);
    Logger.debug("Token", "write to parcel: secret");
    dest.writeString(this.secret);
  }

  public static final Parcelable.Creator< Token > CREATOR = new Parcelable.Creator< Token >() {
                                                            public Token
                                                                createFromParcel(Parcel in) {
                                                              return new Token(
                                                                  in);
                                                            }

                                                            public Token[]
                                                                newArray(
                                                                    int size) {
                                                              return new Token[size];
                                                            }
                                                          };

  /*
   * (non-Javadoc)
   * 
   * see com.ralnevan.android.utils.sharedkeyvaluestore.Value#isValid()
   */
  @Override
  public boolean isValid() {
    // TextUtils.isEmpty is true for null or "", so new Token(null, "x") and new Token("a", "")
    // both report false; only two non-empty strings make it valid.
    if (TextUtils.isEmpty(getToken()) || TextUtils.isEmpty(getSecret())) {
      return false;
    }

    return true;
  }

  public Token(String token, String secret) {
    super();
    key = "remember_me_token";
    this.token = token;
    this.secret = secret;
  }

  protected Token(Parcel in) {
    // super(in) saves the Parcel data and position and then reads the key, leaving the read
    // position at the token string.
    super(in);
    this.token = in.readString();
    Logger.debug("Token", "create from parcel: token");
    this.secret = in.readString();
    Logger.debug("Token", "create from parcel: secret");
  }

  public Token() {
    super();
    key = "remember_me_token";
  }

  /**
   * @param token
   *          the token to set
   */
  public void setToken(String token) {
    this.token = token;
  }

  /**
   * @param secret
   *          the secret to set
   */
  public void setSecret(String secret) {
    this.secret = secret;
  }

  /**
   * @return the token
   */
  public String getToken() {
    return token;
  }

  /**
   * @return the secret
   */
  public String getSecret() {
    return secret;
  }

  /**
   * A plain cast: a null input returns null, and a Value that is not a Token is logged and also
   * yields null, so callers must check the result.
   */
  public static Token fromValue(Value value) {
    Token r = null;
    try {
      r = (Token)value;
    } catch (ClassCastException e) {
      Logger.error("Token", "Caannot downcast Value to Token.", e);
    }
    return r;
  }

}
