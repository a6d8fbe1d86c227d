package app.http;

/**
 * A request body other than a string; HttpRequest sends string bodies only.
 */
public abstract class RequestBody {
}
