/*
 * Supplies a ServerConfig backed by plain fields that start as null or Unknown and are filled from
 * JSON through parseJson. Most host getters return apiHost unchanged. The social host is hostName
 * with an https prefix, and the portal host is baseUrl. region is converted to a Ralnevan.Region
 * only when getRegion is called.
 */
package app.dialog;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.ServerConfig;

import org.json.JSONObject;

public final class ServerSettings extends ServerConfig {
    public String hostName;
    public String apiHost;
    public String gameId;
    public String clientKey;
    public String secretKey;
    public String region;
    public ServerConfig.ServerEnv env;
    public ServerConfig.ServerUsage usage;
    // The login and web pages' base (https://host), the analytics key (empty: analytics off).
    public String baseUrl;
    public String webBaseUrl;
    public String analyticsKey;


    public ServerSettings()
    {
        // The mode local is built here but never stored; env and usage start as Unknown.
        Ralnevan.ServerMode mode = Ralnevan.ServerMode.SANDBOX;
        hostName = null;
        apiHost = null;
        gameId = null;
        clientKey = null;
        secretKey = null;
        region = null;
        usage = ServerConfig.ServerUsage.Unknown;
        env = ServerConfig.ServerEnv.Unknown;
    }

    @Override
    public void parseJson(JSONObject json) {
        // optString falls back to the current field value when a key is absent, so parseJson only
        // overwrites what the JSON supplies and can be called more than once. env, usage, gameId,
        // region and analyticsKey are not read here.
        hostName = json.optString("hostName", hostName);
        apiHost = json.optString("apiHost", apiHost);
        baseUrl = json.optString("baseUrl", baseUrl);
        webBaseUrl = json.optString("webBaseUrl", webBaseUrl);
        secretKey = json.optString("secretKey", secretKey);
        clientKey = json.optString("clientKey", clientKey);
    }

    @Override
    public String getApiHost() { return apiHost; }

    @Override
    public String getAuthHost() { return apiHost; }

    @Override
    public String getCdnHost() { return apiHost; }

    @Override
    public String getStaticHost() { return apiHost; }

    @Override
    public String getSocialHost() { return "https://" + hostName; }

    @Override
    public String getPortalHost() { return baseUrl; }

    @Override
    public ServerConfig.ServerUsage getServerUsage() { return usage; }

    @Override
    public ServerConfig.ServerEnv getServerEnv() { return env; }

    @Override
    public Ralnevan.Region getRegion() { return Ralnevan.Region.fromString(region); }
}
