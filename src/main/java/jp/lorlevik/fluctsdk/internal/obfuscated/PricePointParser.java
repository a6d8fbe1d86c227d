/*
 * Reads a price point label with exactly one underscore, such as "pp_150", and returns the number
 * after it (150.0). Any other shape, or a non-numeric tail, returns null.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

public class PricePointParser {
    public PricePointParser() {
    }

    public static Double parsePricePoint(String pricePoint) {
        String[] underScore = pricePoint.split("_");
        if (underScore.length != 2) {
            return null;
        }

        try {
            return Double.parseDouble(underScore[underScore.length - 1]);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
