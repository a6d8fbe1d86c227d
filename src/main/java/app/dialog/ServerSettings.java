package app.dialog;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.ServerConfig;

public final class ServerSettings extends com.ralnevan.android.f_2 {
    public String hostName;
    public String apiHost;
    public String gameId;
    public String clientKey;
    public String secretKey;
    public String region;
    public ServerConfig.ServerEnv env;


    public ServerSettings()
    {
        // The mode and usage locals are built here but never stored, so only the fields below take
        // defaults; env starts as Unknown.
        Ralnevan.ServerMode mode = Ralnevan.ServerMode.SANDBOX;
        hostName = null;
        apiHost = null;
        gameId = null;
        clientKey = null;
        secretKey = null;
        region = null;
        ServerConfig.ServerUsage usage = ServerConfig.ServerUsage.Unknown;
        env = ServerConfig.ServerEnv.Unknown;
    }
}
