/*
 * Makes an HttpCookie serializable by writing its fields by hand, since both cookie fields are
 * transient. writeObject stores the lifetime as an absolute expiry Date, and readObject turns it
 * back into a remaining max age, so time spent in storage counts against the cookie. A
 * deserialized instance keeps its cookie in clientCookie, which getCookie prefers over the
 * constructor's cookie.
 */
package jp.obtarel.android.http.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;
import java.util.Date;

public class SerializableCookie implements Serializable
{
    /**
     * Set only by readObject; it stays null on instances built with the constructor.
     */
    private transient HttpCookie clientCookie;
    private final transient HttpCookie cookie;

    public SerializableCookie(HttpCookie paramHttpCookie)
    {
        this.cookie = paramHttpCookie;
    }

    /**
     * Converts a max age in seconds to an absolute Date counted from now, and maps the session
     * value -1 to null. A max age of 3600 written at time T becomes T plus one hour.
     */
    private Date getExpireDate(long expireDate)
    {
        Date cookieExpireDate = null;
        if (expireDate != -1)
        {
            cookieExpireDate = new Date(System.currentTimeMillis()+(expireDate * 1000));
        }
        return cookieExpireDate;
    }

    private void readObject(ObjectInputStream paramObjectInputStream)
            throws IOException, ClassNotFoundException{
        String name = (String)paramObjectInputStream.readObject();
        String value = (String)paramObjectInputStream.readObject();
        clientCookie = new HttpCookie(name,value);

        String comment = (String)paramObjectInputStream.readObject();
        clientCookie.setComment(comment);
        String domain = (String)paramObjectInputStream.readObject();
        clientCookie.setDomain(domain);

        Date expireDate = (Date)paramObjectInputStream.readObject();
        long nowTime = 0;
        // The remaining lifetime is floored to whole seconds and clamped at zero. A cookie written
        // with max age 3600 and read 600 s later gets 3000, and one read after expiry gets 0.
        if (expireDate != null){
            nowTime = expireDate.getTime() - System.currentTimeMillis();
            long maxAge = 0;
            if (nowTime > 0){
                maxAge = nowTime / 1000;
            }
            clientCookie.setMaxAge(maxAge);
        }else{
            clientCookie.setMaxAge(-1);
        }
        String path = (String)paramObjectInputStream.readObject();
        clientCookie.setPath(path);

        int version = paramObjectInputStream.readInt();
        clientCookie.setVersion(version);
        boolean secure = paramObjectInputStream.readBoolean();
        clientCookie.setSecure(secure);
    }

    /**
     * The field order here must match readObject exactly: name, value, comment, domain, expiry and
     * path, then version as an int and secure as a boolean.
     */
    private void writeObject(ObjectOutputStream paramObjectOutputStream)
            throws IOException {

        String name = this.cookie.getName();
        paramObjectOutputStream.writeObject(name);

        String value = this.cookie.getValue();
        paramObjectOutputStream.writeObject(value);

        String comment = this.cookie.getComment();
        paramObjectOutputStream.writeObject(comment);
        String domain = this.cookie.getDomain();
        paramObjectOutputStream.writeObject(domain);

        long maxAge = this.cookie.getMaxAge();
        Date expireDate = getExpireDate(maxAge);
        paramObjectOutputStream.writeObject(expireDate);
        String path = this.cookie.getPath();
        paramObjectOutputStream.writeObject(path);

        int version = this.cookie.getVersion();
        paramObjectOutputStream.writeInt(version);

        boolean secure = this.cookie.getSecure();
        paramObjectOutputStream.writeBoolean(secure);
    }

    public HttpCookie getCookie(){
        HttpCookie localCookie = this.cookie;
        if (this.clientCookie != null) {
            localCookie = this.clientCookie;
        }
        return localCookie;
    }

}
