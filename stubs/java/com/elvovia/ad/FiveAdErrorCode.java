// Stand-in for the Five SDK's FiveAdErrorCode.
package com.elvovia.ad;

public enum FiveAdErrorCode {
    NO_AD(5),
    BAD_APP_ID(6),
    INVALID_STATE(10);

    public final int value;

    FiveAdErrorCode(int value) {
        this.value = value;
    }
}
