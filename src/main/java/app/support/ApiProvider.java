/*
 * Builds a RequestClient for the JSON-RPC API. It passes the shared ServerParams from
 * SdkConfigHolder to the client, then sets an HTTPS base URL whose host is the secretKey value
 * from ServerSettings, with a prefix chosen by the server environment.
 */
package app.support;

import android.util.Log;

import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.ServerConfig.ServerEnv;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.lang.InvalidCredentialsConfigurationException;

import app.activity.SdkConfigHolder;
import app.dialog.ServerSettings;
import app.rpc.RequestClient;

public abstract class ApiProvider
{
  public static RequestClient createClient()
          throws SDKException
  {
    String secretKey = ((ServerSettings) ServerConfig.getInstance()).secretKey;

    ServerParams params = SdkConfigHolder.instance.settings;
    String appId = Platform.getInstance().appId;
    String clientVersion = Platform.getInstance().versionName;
    Platform.getInstance();
    SdkInfo.getSdkVersion();

    RequestClient client;
    try
    {
      client = new RequestClient(params);
    }
    catch (InvalidCredentialsConfigurationException e)
    {
      // A credentials failure in the RequestClient constructor is logged and rethrown as
      // SDKException, so callers only need to handle that one checked type.
      Log.e("NetworkUtils", "Credentials are invalid", e);
      throw new SDKException("Credentials are invalid");
    }
    try{
      // Prod prefixes "ssl." and Dev prefixes "ssl-"; any other environment leaves the value
      // unchanged, and so does an SDKException in this block, which is logged.
      if (((ServerSettings) ServerConfig.getInstance()).env == ServerEnv.Prod){
        secretKey="ssl."+secretKey;
      }
      else if (((ServerSettings) ServerConfig.getInstance()).env == ServerEnv.Dev){
        secretKey="ssl-"+secretKey;
      }
    }
    catch(SDKException e){
      Log.e("RalnevanRequestHelper","Ralnevan is not initialized",e);
    }
    // For example, a secretKey of abc under Prod becomes the host ssl.abc, followed by the fixed
    // JSON-RPC path.
    client.setBaseUrl("https://"+secretKey+"/social/api/jsonrpc/v2.03");

    return client;
  }
}
