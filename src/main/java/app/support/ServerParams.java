/*
 * Four OAuth credential strings that default to empty rather than null; the copy constructor
 * copies each field and throws on a null source.
 */
package app.support;

public final class ServerParams
{
  public String consumerKey = "";
  public String consumerSecret = "";
  public String accessToken = "";
  public String tokenSecret = "";

  public ServerParams()
  {
  }

  public ServerParams(ServerParams source)
  {
    consumerKey = source.consumerKey;
    consumerSecret = source.consumerSecret;
    accessToken = source.accessToken;
    tokenSecret = source.tokenSecret;
  }
}
