package fcm;

/**
 * The request that a token upload's reply handler is made for; the upload keeps nothing in it.
 */
public final class TokenUpdateRequest {
}
