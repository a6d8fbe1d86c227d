/*
 * Maps the wire strings "succeeded" and "failed" to their constants.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

enum ResultStatus {
    SUCCEEDED("succeeded"),
    FAILED("failed");

    final String wireValue;

    private ResultStatus(String wireValue) {
        this.wireValue = wireValue;
    }

    /**
     * Any other string, including null, returns null instead of throwing.
     */
    public static ResultStatus fromWireValue(String wireValue) {
        for (ResultStatus rs: ResultStatus.values()) {
            if (rs.wireValue.equals(wireValue)) {
                return rs;
            }
        }
        return null;
    }
}
