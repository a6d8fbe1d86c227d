package jp.lorlevik.fluctsdk;

/**
 * The highest content rating of the ads a request accepts.
 */
public enum MaxAdContentRating {
    LESS_THAN_THIRTEEN,
    LESS_THAN_FIFTEEN,
    FOR_EVERYONE
}
