/*
 * Holds a lookup table from Ralnevan.ServerMode ordinals to the case numbers 1 to 4. The table is
 * filled once in the static initializer, so a switch on a mode can branch on a plain int.
 */
package app.dialog;

import com.ralnevan.android.Ralnevan;

public abstract class ServerModeMap {

    // Maps each Ralnevan.ServerMode ordinal to its switch case index; modes missing at runtime are skipped.
    public static final int[] $SwitchMap$com$ralnevan$android$Ralnevan$ServerMode = new int[Ralnevan.ServerMode.values().length];

    static {
        // Unset slots stay 0, which matches no case number; each try isolates a single
        // NoSuchFieldError.
        try {
            $SwitchMap$com$ralnevan$android$Ralnevan$ServerMode[Ralnevan.ServerMode.PRODUCTION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ralnevan$android$Ralnevan$ServerMode[Ralnevan.ServerMode.SANDBOX.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ralnevan$android$Ralnevan$ServerMode[Ralnevan.ServerMode.RESERVED0.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ralnevan$android$Ralnevan$ServerMode[Ralnevan.ServerMode.RESERVED1.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
