package com.ralnevan.android.ui;

public abstract class NullAssertion {
    /**
     * Throws ClassCastException unless the object is null.
     */
    public static void assertNull(Object assertObject) {
        // Null is the only value that returns normally. Any other value throws.
        if (assertObject == null) {
            return;
        }

        throw new ClassCastException();
    }
}
