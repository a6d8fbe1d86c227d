/*
 * Declares the contract for an Open Measurement session around a fullscreen video ad: start,
 * playback and lifecycle notifications, view registration, error reporting and finish.
 * SessionState models the session's life as Ready, Started or Destroyed. The Started variant
 * carries the library objects and ad timing that the implementing class reads when it forwards
 * events.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated;

import android.view.View;

import com.iab.omid.library.fluctjp.adsession.AdEvents;
import com.iab.omid.library.fluctjp.adsession.AdSession;
import com.iab.omid.library.fluctjp.adsession.ErrorType;
import com.iab.omid.library.fluctjp.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.fluctjp.adsession.media.MediaEvents;

import java.util.List;

import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;

public interface OmsdkSession {
    /**
     * In VideoOmsdkSession, listeners receive the current state's name when a call arrives in a
     * state that cannot handle it.
     */
    public interface ErrorListener {
        void onError(String message);
    }

    void start();

    void enterFullscreen();

    void notifyUnmute();

    void notifyResourceLoadError();

    void addErrorListener(ErrorListener listener);

    void registerAdView(View view);

    void reportErrorContainer(ErrorType errorType, ErrorContainer errorContainer);

    void notifySkipped();

    void notifyFirstQuartile();

    void removeErrorListener(ErrorListener listener);

    void finish();

    void notifyImpression();

    void notifyComplete();

    void notifyResume();

    void notifyMidpoint();

    void notifyPause();

    /**
     * The flag selects skippable or non-skippable load properties.
     */
    void notifyLoaded(boolean skippable);

    void reportError(ErrorType errorType, String message);

    void notifyThirdQuartile();

    void notifyClickthrough();

    void playerStarted(float volume);

    void notifyExitFullscreen();

    void addFriendlyObstruction(View friendlyObstruction, FriendlyObstructionPurpose purpose);

    void notifyMute();

    public static abstract class SessionState {
        /**
         * A private constructor limits subclasses to the three nested states.
         */
        private SessionState() {
            super();
        }

        /**
         * Each state must supply a name; VideoOmsdkSession uses it as the message when it rejects
         * a call.
         */
        @Override
        public abstract String toString();

        static class ReadyState
                extends SessionState {
            ReadyState() {
                super();
            }

            @Override
            public String toString() {
                return "ReadyToStart";
            }
        }

        static class StartedState
                extends SessionState {
            final AdEvents adEvents;
            final float duration;

            /**
             * Built by start once the library session exists; duration and skip offset are copied
             * from the ad's linear creative.
             */
            StartedState(AdSession adSession, List<String> verificationEvents, AdEvents adEvents, MediaEvents mediaEvents, float duration, float skipOffset) {
                super();
                this.adSession = adSession;
                this.verificationEvents = verificationEvents;
                this.adEvents = adEvents;
                this.mediaEvents = mediaEvents;
                this.duration = duration;
                this.skipOffset = skipOffset;
            }

            @Override
            public String toString() {
                return "Started";
            }

            final float skipOffset;
            final List<String> verificationEvents;
            final AdSession adSession;
            final MediaEvents mediaEvents;
        }

        /**
         * Set by finish; start accepts only ReadyState, so a session never leaves this state.
         */
        static class DestroyedState
                extends SessionState {
            DestroyedState() {
                super();
            }

            @Override
            public String toString() {
                return "Destroyed";
            }
        }

    }

}
