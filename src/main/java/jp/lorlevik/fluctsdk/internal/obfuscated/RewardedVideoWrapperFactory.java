/*
 * Creates a RewardedVideoWrapper whose adapter is loaded by reflection, passing every argument
 * through unchanged.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.app.Activity;

import java.lang.reflect.InvocationTargetException;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;

public class RewardedVideoWrapperFactory {
    RewardedVideoWrapper createAdapter(
            AdCreative config,
            Activity activity,
            Boolean isRewardedAdvertisingIdTrackingEnabled,
            Boolean isRewardedPlayable,
            RewardedVideoWrapper.StateListener listener,
            LorlevikAdRequestTargeting targeting,
            FullscreenVideoSettings fullscreenVideoSettings) throws
                ClassNotFoundException, NoSuchMethodException, InstantiationException,
                IllegalAccessException, InvocationTargetException {
        // Each call makes a new wrapper and reflective factory. The wrapper creates its Handler on
        // the calling thread, and class lookup or construction failures propagate as the declared
        // checked exceptions.
        return new RewardedVideoWrapper(config, activity, isRewardedAdvertisingIdTrackingEnabled,
                isRewardedPlayable, listener, targeting, fullscreenVideoSettings,
                new RewardedVideoWrapper.ReflectiveCustomEventFactory());
    }
}
