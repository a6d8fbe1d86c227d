package jp.lorlevik.fluctsdk.shared.adid;

import android.content.Context;

import jp.lorlevik.fluctsdk.ChildDirectedConfigs;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.internal.obfuscated.AdIdFetchTask;
import jp.lorlevik.fluctsdk.internal.obfuscated.ZeroAdIdNotifier;
import jp.lorlevik.fluctsdk.shared.AdvertisingInfo;

/**
 * Gets the advertising id for a request: the all-zero id for child-directed requests, otherwise
 * the Google advertising id fetched off the main thread.
 */
public class AdIdClient {

    public interface Callback {
        void onResult(Result result);
    }

    public void load(Context context, LorlevikAdRequestTargeting targeting, Callback callback) {
        if (targeting != null && ChildDirectedConfigs.isChildForCOPPAOrGDPR(targeting.getChildDirectedConfigs())) {
            new ZeroAdIdNotifier(context, callback).notifyZeroAdId();
            return;
        }
        new AdIdFetchTask(context, callback).execute();
    }

    public abstract static class Result {
        /**
         * The id and the limit-ad-tracking flag of a Succeed result, null for a failure.
         */
        public static AdvertisingInfo toAdvertisingInfo(Result result) {
            if (result instanceof Succeed) {
                return new AdvertisingInfo(((Succeed) result).adId, ((Succeed) result).isLmt);
            }
            return null;
        }
    }

    public static class Succeed extends Result {
        public final String adId;
        public final boolean isLmt;

        public Succeed(String adId, boolean isLmt) {
            this.adId = adId;
            this.isLmt = isLmt;
        }
    }

    public static class Failed extends Result {
        public final Exception exception;

        public Failed(Exception exception) {
            this.exception = exception;
        }
    }
}
