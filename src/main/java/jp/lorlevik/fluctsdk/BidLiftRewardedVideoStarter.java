/*
 * Rewarded-video starter: it gives the base class the rewarded endpoint as its request factory and
 * two creative parsers. It also fixes the settings type to LorlevikRewardedVideoSettings.
 * Everything else, from the id lookup to playback, comes from the base class.
 */
package jp.lorlevik.fluctsdk;

import java.util.Arrays;
import java.util.List;

import jp.lorlevik.fluctsdk.internal.obfuscated.AbstractAdRequestFactory;
import jp.lorlevik.fluctsdk.internal.obfuscated.CreativeExtraParser;
import jp.lorlevik.fluctsdk.internal.obfuscated.CreativeParserBase;
import jp.lorlevik.fluctsdk.internal.obfuscated.DeviceInfo3;
import jp.lorlevik.fluctsdk.internal.obfuscated.PixelAwareParser;
import jp.lorlevik.fluctsdk.internal.obfuscated.RewardedVideoEndpoint;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;

/**
 * Bid-lift starter of rewarded ads.
 */
public class BidLiftRewardedVideoStarter extends BidLiftFullscreenVideoStarter {

    public BidLiftRewardedVideoStarter(String groupId, String unitId, String pricePoint, Listener listener,
                              LorlevikRewardedVideoSettings settings, LorlevikAdRequestTargeting targeting,
                              LogEventDataProvider dataProvider, LogEventRecorder recorder) {
        super(groupId, unitId, pricePoint, listener, settings, targeting, dataProvider, recorder);
    }

    @Override
    protected AbstractAdRequestFactory createRequestFactory() {
        // Each load gets a new request factory with a new DeviceInfo3.
        return new RewardedVideoEndpoint(new DeviceInfo3());
    }

    @Override
    protected List<CreativeExtraParser> createParsers() {
        // Two parsers are handed to the loader, in this order. Arrays.asList gives a fixed-size
        // list.
        return Arrays.<CreativeExtraParser>asList(new CreativeParserBase.RewardedParser(), new PixelAwareParser.PangleRewardedParser());
    }
}
