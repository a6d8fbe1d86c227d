package jp.lorlevik.fluctsdk.eventlogger;

/**
 * Empty placeholder class; not instantiable.
 */
public final class R {
    private R() {

    }
}
