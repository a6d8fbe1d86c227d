/*
 * Collects the parts of one HTTP request: method, path, ordered query parameters, headers and a
 * string body. getURLConnection joins a base URL, the path and the encoded query string, then
 * creates the connection object and copies the settings and headers onto it. It returns the
 * connection in a map together with any body, and the caller connects and writes the body. The
 * fields are plain mutable state, so setters must run before getURLConnection for their values to
 * take effect.
 */
package jp.obtarel.android.http;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import app.http.QueryParam;
import app.http.RequestBody;

public class HttpRequest implements Serializable
{

    private static final long serialVersionUID = 1L;

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";

    private String requestMethod;
    private String requestBody;
    /**
     * A list keeps the parameters in insertion order and allows a name to repeat.
     */
    private final ArrayList<QueryParam> queryParams = new ArrayList<QueryParam>();
    private final ConcurrentHashMap<String, String> requestHeaders = new ConcurrentHashMap<String, String>();
    private String requestPath = "";
    private boolean instanceFollowRedirects = true;

    /**
     * Encodes each name and value with URLEncoder as UTF-8, joins the pairs with '&', then drops
     * the final '&'; for example (q, "a b") and (n, "1") give "q=a+b&n=1". With no parameters the
     * deleteCharAt index is -1 and throws, so getURLConnection calls this only when the list is
     * non-empty.
     */
    public final String buildQueryString() throws UnsupportedEncodingException
    {
        StringBuilder localStringBuilder = new StringBuilder();
        for (QueryParam localQueryParam : this.queryParams)
        {
            localStringBuilder.append(URLEncoder.encode((String) localQueryParam.name, "UTF-8"));
            localStringBuilder.append("=");
            localStringBuilder.append(URLEncoder.encode((String) localQueryParam.value, "UTF-8"));
            localStringBuilder.append("&");
        }
        localStringBuilder.deleteCharAt(-1 + localStringBuilder.length());
        return localStringBuilder.toString();
    }

    public void addQueryParam(String paramString1, String paramString2)
    {
        this.queryParams.add(new QueryParam(paramString1, paramString2));
    }

    public void clearHeaders()
    {
        this.requestHeaders.clear();
    }

    public void clearQueryParams()
    {
        this.queryParams.clear();
    }

    public String getBody()
    {
        return this.requestBody;
    }

    public ConcurrentHashMap<String, String> getHeaders()
    {
        return this.requestHeaders;
    }

    /**
     * A method that was never set, or was set to null, reads as GET.
     */
    public String getMethod()
    {
        if (this.requestMethod == null)
            return "GET";
        return this.requestMethod;
    }

    public String getPath()
    {
        return this.requestPath;
    }

    public ArrayList<QueryParam> getQueryParams()
    {
        return this.queryParams;
    }

    public Map<String, Object> getURLConnection(String baseURL, SSLSocketFactory sslSocketFactory)
    {
        StringBuilder builderURL = new StringBuilder(baseURL);
        URI requestURL;
        builderURL.append(this.requestPath);
        if (this.queryParams.size() != 0)
        {
            builderURL.append("?");
            try
            {
                builderURL.append(buildQueryString());
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("Unsupported encoding used while encoding");
            }
        }
        HttpURLConnection localHttpURLConnection = null;
        Map map = null;
        try
        {
            requestURL = new URI(builderURL.toString());

            // The custom socket factory is applied only to https URLs; other schemes, or a null
            // factory, get the default connection type.
            if (null != sslSocketFactory && requestURL.getScheme().equalsIgnoreCase("https")){
                HttpsURLConnection connection = (HttpsURLConnection) requestURL.toURL().openConnection();
                connection.setSSLSocketFactory(sslSocketFactory);
                localHttpURLConnection = connection;
            }else{
                localHttpURLConnection = (HttpURLConnection) requestURL.toURL().openConnection();
            }

                localHttpURLConnection.setInstanceFollowRedirects(instanceFollowRedirects);
                localHttpURLConnection.setDoInput(true);

                localHttpURLConnection.setUseCaches(false);
                localHttpURLConnection.setRequestMethod(getMethod());

                Iterator localIterator = this.requestHeaders.keySet().iterator();
                while (localIterator.hasNext())
                {
                    String str3 = (String) localIterator.next();
                    localHttpURLConnection.setRequestProperty(str3, (String) this.requestHeaders.get(str3));
                }
                // The map holds the connection under "connection". For a POST or PUT with a
                // non-empty body, it also holds the body string under "body".
                map = new HashMap<String, Object>();
                map.put("connection", localHttpURLConnection);

                if ((getMethod().equals("POST")) || (getMethod().equals("PUT")))
                {

                    // Output is enabled only when there is a body to write, so a POST or PUT with
                    // a null or empty body returns a map without a "body" key.
                    if ((this.requestBody != null) && (this.requestBody.length() != 0))
                    {
                        localHttpURLConnection.setDoOutput(true);
                        map.put("body", this.requestBody);
                    }
                    return map;
                }

                localHttpURLConnection.setDoOutput(false);
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
            return map;
        }
        return map;
    }

    public void removeHeader(String headerName)
    {
        this.requestHeaders.remove(headerName);
    }

    public void setBody(RequestBody paramRequestBody)
    {
        throw null;
    }

    public void setBody(String paramString)
    {
        this.requestBody = paramString;
    }

    public void setHeader(String paramString1, String paramString2)
    {
        this.requestHeaders.put(paramString1, paramString2);
    }

    public void setInstanceFollowRedirects(boolean instanceFollowRedirects){
        this.instanceFollowRedirects = instanceFollowRedirects;
    }

    public void setMethod(String paramString)
    {
        this.requestMethod = paramString;
    }

    public void setPath(String paramString)
    {
        this.requestPath = paramString;
    }

}
