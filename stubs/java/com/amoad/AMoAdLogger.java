// Stand-in for the AMoAd SDK's AMoAdLogger: turns the SDK's logging on or off.
package com.amoad;

public class AMoAdLogger {
    private static final AMoAdLogger instance = new AMoAdLogger();
    private boolean enabled;

    public static AMoAdLogger getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
