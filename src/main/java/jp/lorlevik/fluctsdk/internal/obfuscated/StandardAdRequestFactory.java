/*
 * Supplies the fixed ad-server base URL to AbstractAdRequestFactory, which appends the size and
 * measurement query parameters.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

public class StandardAdRequestFactory extends AbstractAdRequestFactory {
    public StandardAdRequestFactory(DeviceInfoProvider requestParams) {
        super(requestParams);
    }

    @Override
    protected String getBaseUrl() {
        return "https://sh.adserver.example/sdk/a/vi/";
    }
}
