/*
 * Checked exception that adds no state and declares no constructors, so only the implicit
 * no-argument one exists.
 */
package com.ralnevan.android.network.lang;

public class InvalidCredentialsConfigurationException extends Exception {
    private static final long serialVersionUID = 1;
}
