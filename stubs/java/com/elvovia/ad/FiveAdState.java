// Stand-in for the Five SDK's FiveAdState.
package com.elvovia.ad;

public enum FiveAdState {
    NOT_LOADED, LOADING, LOADED, SHOWING, CLOSED, ERROR;

    public int toInt() {
        return ordinal() + 1;
    }
}
