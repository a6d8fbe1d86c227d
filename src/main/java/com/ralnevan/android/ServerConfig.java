/*
 * Keeps one process-wide server configuration: a subclass is installed with setInstance and read
 * back through getInstance, which throws SDKException until one has been installed. Subclasses
 * supply the host names, server usage, environment and region, and are handed a JSONObject through
 * parseJson.
 */
package com.ralnevan.android;

import com.ralnevan.android.lang.SDKException;

import org.json.JSONObject;

public abstract class ServerConfig {

    private static ServerConfig instance;

    public static ServerConfig getInstance() throws SDKException {

        // Throws rather than returning null, so callers must install a configuration before any
        // lookup.
        if (null == instance) {
            throw new SDKException("ServerConfig is not initialized yet.");
        }

        return instance;
    }

    public static void setInstance(ServerConfig instance) {
        // Replaces any earlier configuration; passing null makes later getInstance calls throw
        // again.
        ServerConfig.instance = instance;
    }

    public abstract void parseJson(JSONObject jsonObject);

    public abstract String getApiHost();

    public abstract String getAuthHost();

    public abstract String getCdnHost();

    public abstract String getStaticHost();

    public abstract String getSocialHost();

    public abstract String getPortalHost();

    public abstract ServerUsage getServerUsage();

    public abstract ServerEnv getServerEnv();

    public abstract Ralnevan.Region getRegion();

    public static enum ServerUsage {
        /**
         * server usage is unknown.
         */
        Unknown,

        Service,

        Sandbox;
    }

    public static enum ServerEnv {
        /**
         * The server environment is unknown
         */
        Unknown,

        /**
         * ServerEnv Development
         */
        Dev,

        /**
         * ServerEnv Test
         */
        Test,

        /**
         * ServerEnv Staging
         */
        Stg,

        /**
         * ServerEnv Production
         */
        Prod,

        /**
         * ServerEnv Production over SSL
         */
        Prod_ssl;
    }
}
