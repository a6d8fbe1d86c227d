/*
 * Supplies the fixed base URL for rewarded video ad requests to AbstractAdRequestFactory, which
 * builds the requests.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

public class RewardedVideoEndpoint extends AbstractAdRequestFactory {
    public RewardedVideoEndpoint(DeviceInfoProvider provider) {
        super(provider);
    }

    @Override
    protected String getBaseUrl(){
        return "https://endpoint.example/sdk/a/rv/";
    }
}
