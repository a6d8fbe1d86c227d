// Part of the Google Mobile Ads stand-in (no class of the real SDK): the app's ad units and their
// mediation lines (adapter class and its server parameter), which the AdMob console holds for a real
// app. A run or test sets them with set(); an ad unit with none gets no fill.
package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.Adapter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class StandInMediation {
    /** ad unit id -> {adapter class name, server parameter} */
    private static final Map<String, String[]> lines = new HashMap<>();

    public static void set(String adUnitId, String adapterClassName, String serverParameter) {
        lines.put(adUnitId, new String[]{adapterClassName, serverParameter});
    }

    public static String[] lineFor(String adUnitId) {
        return lines.get(adUnitId);
    }

    static Collection<String[]> all() {
        return lines.values();
    }

    public static Adapter newAdapter(String className) throws ReflectiveOperationException {
        return (Adapter) Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
