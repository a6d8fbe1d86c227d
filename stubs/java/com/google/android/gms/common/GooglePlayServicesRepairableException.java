/*
 * Stand-in for Google Play services' exception (play-services-basement): Play services needs an
 * update or to be enabled.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
