/*
 * Answers every OmsdkSession call with an empty body, so player code can call the session
 * unconditionally and in any order without null checks.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated;

import android.view.View;

import com.iab.omid.library.fluctjp.adsession.ErrorType;
import com.iab.omid.library.fluctjp.adsession.FriendlyObstructionPurpose;

import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;

/**
 * The OmsdkSession used when video Open Measurement is off or the ad has no verifications: does
 * nothing.
 */
public class NoOpOmsdkSession implements OmsdkSession {
    /**
     * start and finish keep no state, so calling them out of order or repeatedly has no effect.
     */
    @Override
    public void start() {
    }

    @Override
    public void enterFullscreen() {
    }

    @Override
    public void notifyUnmute() {
    }

    @Override
    public void notifyResourceLoadError() {
    }

    /**
     * Listeners are not stored, so a listener added here is never called and removing one changes
     * nothing.
     */
    @Override
    public void addErrorListener(ErrorListener listener) {
    }

    @Override
    public void registerAdView(View view) {
    }

    /**
     * Errors, whether given as a type and container or as a type and message, are dropped without
     * logging.
     */
    @Override
    public void reportErrorContainer(ErrorType errorType, ErrorContainer errorContainer) {
    }

    @Override
    public void notifySkipped() {
    }

    @Override
    public void notifyFirstQuartile() {
    }

    @Override
    public void removeErrorListener(ErrorListener listener) {
    }

    @Override
    public void finish() {
    }

    @Override
    public void notifyImpression() {
    }

    @Override
    public void notifyComplete() {
    }

    @Override
    public void notifyResume() {
    }

    @Override
    public void notifyMidpoint() {
    }

    @Override
    public void notifyPause() {
    }

    /**
     * The skippable flag is ignored, as are the player volume and the obstruction purpose below.
     */
    @Override
    public void notifyLoaded(boolean skippable) {
    }

    @Override
    public void reportError(ErrorType errorType, String message) {
    }

    @Override
    public void notifyThirdQuartile() {
    }

    @Override
    public void notifyClickthrough() {
    }

    @Override
    public void playerStarted(float volume) {
    }

    @Override
    public void notifyExitFullscreen() {
    }

    @Override
    public void addFriendlyObstruction(View friendlyObstruction, FriendlyObstructionPurpose purpose) {
    }

    @Override
    public void notifyMute() {
    }
}
