/*
 * Signs GET requests with OAuth 1.0 HMAC-SHA1. signRequest percent-encodes the caller's parameters
 * and the oauth_ fields into the sorted params map, builds the signature base from it, signs with
 * HashUtil.hmacSha1Base64 and stores oauth_signature. buildQueryString then serialises the same
 * map. params accumulates across calls, so reset must run before signing another request.
 */
package app.support;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public final class OAuthRequest
{
  public ServerParams credentials;
  public String requestToken;
  /**
   * The TreeMap keeps keys sorted, which gives the parameter order the signature base needs.
   */
  public TreeMap<String, String> params;
  /** The Authorization header once built for a request (RequestClient). */
  public String header;

  public OAuthRequest()
  {
    reset();
  }

  public OAuthRequest(ServerParams serverParams)
  {
    reset();
    setCredentials(serverParams);
  }

  /**
   * Joins the map as key=value pairs in key order, percent-encodes the method, the url and that
   * query, and joins the three with &. Example: {a=1, b=x%20y} gives the query a=1&b=x%20y and the
   * base GET&<encoded url>&a%3D1%26b%3Dx%2520y.
   */
  public static String buildSignatureBase(String method, String url, TreeMap<String, String> map)
  {
    StringBuilder query = new StringBuilder();
    int i = 0;
    Iterator iterator = map.keySet().iterator();
    while (iterator.hasNext())
    {
      if (i != 0)
        query.append("&");
      String key = (String)iterator.next();
      query.append(key).append("=").append((String)map.get(key));
      i++;
    }
    String base = "";
    try
    {
      base = percentEncode(method) + "&";
      base = base + percentEncode(url) + "&";
      return base + percentEncode(query.toString());
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
      return base;
    }
  }

  /**
   * Values are written as stored, so they are already percent-encoded when signRequest filled the
   * map.
   */
  public final String buildQueryString()
  {
    StringBuilder query = new StringBuilder();
    int i = 0;
    Iterator iterator = this.params.keySet().iterator();
    while (iterator.hasNext())
    {
      if (i != 0)
        query.append("&");
      String key = (String)iterator.next();
      query.append(key).append("=").append((String)this.params.get(key));
      i++;
    }
    return query.toString();
  }

  public static String generateNonce()
  {
    StringBuilder nonce = new StringBuilder(6);
    Random random = new Random();
    // nextInt() % 62 lies in -61..61, and abs maps it into 0..61, a valid index into the
    // 62-character alphabet.
    for (int i = 0; i < 6; i++)
      nonce.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(Math.abs(random.nextInt() % 62)));
    return new String(nonce);
  }

  public static String percentEncode(String value)
    throws UnsupportedEncodingException
  {
    if (value == null)
      return null;
    // URLEncoder uses form encoding; the replacements turn it into RFC 3986 style, so "a b*~"
    // becomes a%20b%2A~.
    return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
  }

  public final void reset()
  {
    this.requestToken = null;
    this.params = new TreeMap();
  }

  public final void setCredentials(ServerParams serverParams)
  {
    // Stores a field-by-field copy, so later changes to the caller's ServerParams do not affect
    // signing.
    this.credentials = new ServerParams(serverParams);
  }

  public final void signRequest(String url, TreeMap<String, String> requestParams)
  {
    try
    {
      Iterator keyIterator = requestParams.keySet().iterator();
      while (keyIterator.hasNext())
      {
        String key = (String)keyIterator.next();
        String value = (String)requestParams.get(key);
        this.params.put(percentEncode(key), percentEncode(value));
      }
      this.params.put("oauth_consumer_key", percentEncode(this.credentials.consumerKey));
      this.params.put("oauth_nonce", percentEncode(generateNonce()));
      this.params.put("oauth_signature_method", percentEncode("HMAC-SHA1"));
      String timestamp = percentEncode(Long.toString(TimeUnit.SECONDS.convert(new Date().getTime(), TimeUnit.MILLISECONDS)));
      this.params.put("oauth_timestamp", timestamp);
      this.params.put("oauth_token", percentEncode(this.credentials.accessToken));
      this.params.put("oauth_version", percentEncode("1.0"));
      // The base is built once every oauth_ field except the signature is in the map, because the
      // signature must cover them.
      String signatureBase = buildSignatureBase("GET", url, this.params);

      // signing key: consumer secret & token secret
      String signingKey = this.credentials.consumerSecret + "&" + this.credentials.tokenSecret;
      String signature = HashUtil.hmacSha1Base64(signingKey, signatureBase);
      // The Base64 signature may contain + / =, which percentEncode turns into %2B, %2F and %3D.
      this.params.put("oauth_signature", percentEncode(signature));
      return;

    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
      return;
    }
  }
}
