/*
 * Video interstitial starter: it gives the base class a StandardAdRequestFactory and a single
 * interstitial parser. It also fixes the settings type to LorlevikVideoInterstitialSettings.
 */
package jp.lorlevik.fluctsdk;

import java.util.Arrays;
import java.util.List;

import jp.lorlevik.fluctsdk.internal.obfuscated.AbstractAdRequestFactory;
import jp.lorlevik.fluctsdk.internal.obfuscated.CreativeExtraParser;
import jp.lorlevik.fluctsdk.internal.obfuscated.CreativeParserBase;
import jp.lorlevik.fluctsdk.internal.obfuscated.DeviceInfo3;
import jp.lorlevik.fluctsdk.internal.obfuscated.StandardAdRequestFactory;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;

/**
 * Bid-lift starter of video interstitial ads.
 */
public class BidLiftVideoInterstitialStarter extends BidLiftFullscreenVideoStarter {

    public BidLiftVideoInterstitialStarter(String groupId, String unitId, String pricePoint, Listener listener,
                              LorlevikVideoInterstitialSettings settings, LorlevikAdRequestTargeting targeting,
                              LogEventDataProvider dataProvider, LogEventRecorder recorder) {
        super(groupId, unitId, pricePoint, listener, settings, targeting, dataProvider, recorder);
    }

    @Override
    protected AbstractAdRequestFactory createRequestFactory() {
        // Each load gets a new factory with a new DeviceInfo3, on the standard endpoint rather
        // than the rewarded one.
        return new StandardAdRequestFactory(new DeviceInfo3());
    }

    @Override
    protected List<CreativeExtraParser> createParsers() {
        // Only the interstitial parser is used here, while the rewarded starter adds a second
        // parser.
        return Arrays.<CreativeExtraParser>asList(new CreativeParserBase.InterstitialParser());
    }
}
