package app.http;

/**
 * A name and value pair: a query parameter, or a parameter to sign.
 */
public final class QueryParam {

    public final String name;
    public final String value;

    public QueryParam(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
