/*
 * Reports which kind of network the device is using, through the ConnectivityManager taken from a
 * Context. getActiveNetworkType reads the transports of the active network, and fromNetworkType
 * maps the legacy ConnectivityManager type constants. Both return null when the kind is unknown,
 * and toLabel turns either result into a string.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * A class that interface to access {@link ConnectivityManager}
 * and resolve the network type.
 */
public class NetworkTypeResolver {
    /**
     * Each type carries the label reported for it; cellular is labelled MOBILE.
     */
    public enum NetworkType {
        ETHERNET("ETHERNET"),
        WIFI("WIFI"),
        CELLULAR("MOBILE"),
        BLUETOOTH("BLUETOOTH"),
        ;

        private final String label;

        @SuppressWarnings("SameParameterValue")
        NetworkType(String label) {
            this.label = label;
        }

        /**
         * Accepts the null that the resolver methods return for a missing or unknown network and
         * maps it to an empty label instead of throwing.
         */
        public static String toLabel(/* Nullable */NetworkType networkType) {
            if (networkType == null) {
                return "";
            }
            return networkType.label;
        }
    }

    private final ConnectivityManager connectivityManager;

    public NetworkTypeResolver(Context context) {
        // getSystemService may hand back null or another type; instanceof is false for both, so
        // either case fails here with IllegalStateException.
        final Object connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(!(connectivityManager instanceof ConnectivityManager)) {
            throw new IllegalStateException("Cannot resolve ConnectivityManager.");
        }
        this.connectivityManager = (ConnectivityManager) connectivityManager;
    }

    /**
     * Resolve the type of the active network.
     * @return NetworkType that is active, null if no network connection is available or its transport is unknown.
     */
    public NetworkType getActiveNetworkType() {
        final Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork != null) {
            // If either lookup yields null, no type is reported.
            final NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            if (networkCapabilities != null) {
                return resolveTransport(networkCapabilities);
            }
        }
        return null;
    }

    /**
     * A network with several transports resolves to the first match, so one reporting both
     * Ethernet and Wi-Fi counts as ETHERNET.
     */
    private NetworkType resolveTransport(NetworkCapabilities networkCapabilities) {
        // Ordered by priority: Higher priority first.
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return NetworkType.ETHERNET;
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NetworkType.WIFI;
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NetworkType.CELLULAR;
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            return NetworkType.BLUETOOTH;
        } else {
            return null;
        }
    }

    /**
     * Maps ConnectivityManager's legacy network type constants.
     * @return Assigned NetworkType, null for any other type.
     */
    public NetworkType fromNetworkType(int type) {
        // Any other legacy type, such as TYPE_VPN, maps to null.
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.CELLULAR;
            case ConnectivityManager.TYPE_BLUETOOTH:
                return NetworkType.BLUETOOTH;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.ETHERNET;
            default:
                return null;
        }
    }
}
