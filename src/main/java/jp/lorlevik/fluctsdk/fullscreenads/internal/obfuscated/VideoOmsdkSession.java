/*
 * Bridges a fullscreen video ad's player events to an Open Measurement ad session. The session
 * begins in ReadyState; start builds the library session through SessionFactory, moves to
 * StartedState and starts it, and finish ends it and moves to DestroyedState for good. Each
 * notification goes through runInState, which forwards to the stored media or ad events only while
 * started. In any other state it reports a GENERIC error and calls every registered ErrorListener
 * with the state's name instead. The expected order is start, then notifications, then finish.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated;

import android.view.View;

import com.iab.omid.library.fluctjp.adsession.AdEvents;
import com.iab.omid.library.fluctjp.adsession.AdSession;
import com.iab.omid.library.fluctjp.adsession.AdSessionConfiguration;
import com.iab.omid.library.fluctjp.adsession.AdSessionContext;
import com.iab.omid.library.fluctjp.adsession.CreativeType;
import com.iab.omid.library.fluctjp.adsession.ErrorType;
import com.iab.omid.library.fluctjp.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.fluctjp.adsession.ImpressionType;
import com.iab.omid.library.fluctjp.adsession.Owner;
import com.iab.omid.library.fluctjp.adsession.media.InteractionType;
import com.iab.omid.library.fluctjp.adsession.media.MediaEvents;
import com.iab.omid.library.fluctjp.adsession.media.PlayerState;
import com.iab.omid.library.fluctjp.adsession.media.Position;
import com.iab.omid.library.fluctjp.adsession.media.VastProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.network.AdEventTracker;
import jp.lorlevik.fluctsdk.shared.omsdk.AdVerificationErrorReason;
import jp.lorlevik.fluctsdk.internal.obfuscated.OmidSessionManager;
import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;
import jp.lorlevik.fluctsdk.shared.vast.MacroKeyValue;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;

public class VideoOmsdkSession implements OmsdkSession {
    /**
     * Supplies every library object this class creates; the short constructor passes one that
     * calls the library's static factories.
     */
    private final SessionFactory factory;
    private final VastAd vastAd;
    private final OmidSessionManager.NativeAdSession nativeSession;
    private final LogWriter logWriter;
    /**
     * Kept in registration order; only reportFailure calls them, so reportError never reaches
     * them.
     */
    private final List<ErrorListener> errorListeners = new ArrayList<>();
    private final AdEventTracker tracker;
    /**
     * Changes only in start, from Ready to Started, and in finish, from any state to Destroyed.
     */
    SessionState state = new SessionState.ReadyState();

    VideoOmsdkSession(VastAd vastAd,
                      OmidSessionManager.NativeAdSession nativeSession,
                      final LogWriter logWriter,
                      AdEventTracker tracker) {
        // Delegates to the full constructor with a factory whose six methods each call the
        // matching static library method.
        this(
                vastAd,
                nativeSession,
                logWriter,
                tracker,
                new SessionFactory() {
                    @Override
                    public MediaEvents createMediaEvents(AdSession adSession) {
                        return MediaEvents.createMediaEvents(adSession);
                    }

                    @Override
                    public AdEvents createAdEvents(AdSession adSession) {
                        return AdEvents.createAdEvents(adSession);
                    }

                    @Override
                    public AdSessionConfiguration createSessionConfiguration(CreativeType creativeType, ImpressionType impressionType, Owner impressionOwner, Owner videoEventsOwner, boolean isMediaEventsOwnerAnAdSessionOwner) {
                        return AdSessionConfiguration.createAdSessionConfiguration(creativeType, impressionType, impressionOwner, videoEventsOwner, isMediaEventsOwnerAnAdSessionOwner);
                    }

                    @Override
                    public AdSession createAdSession(AdSessionConfiguration adSessionConfiguration, AdSessionContext adSessionContext) {
                        return AdSession.createAdSession(adSessionConfiguration, adSessionContext);
                    }
                    @Override
                    public VastProperties createNonSkippableProperties(boolean autoPlay, Position position) {
                        return VastProperties.createVastPropertiesForNonSkippableMedia(autoPlay, position);
                    }
                    @Override
                    public VastProperties createSkippableProperties(float skipOffset, boolean autoPlay, Position position) {
                        return VastProperties.createVastPropertiesForSkippableMedia(skipOffset, autoPlay, position);
                    }
                }
        );
    }


    @Override
    public void notifyExitFullscreen() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerExitFullscreen");
        runInState(new StateAction() {
            @Override
            public void apply(SessionState.StartedState state) {
                // Steps back through COLLAPSED before NORMAL, ending in NORMAL after
                // enterFullscreen.
                state.mediaEvents.playerStateChange(PlayerState.COLLAPSED);
                state.mediaEvents.playerStateChange(PlayerState.NORMAL);
            }
        });
    }


    @Override
    public void notifyComplete() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerComplete");
        runInState(new StateAction() {
            @Override
            public void apply(SessionState.StartedState state) {
                state.mediaEvents.complete();
            }
        });
    }

    @Override
    public void notifyResume() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerResumeByUserInteraction");
        runInState(new StateAction() {
            @Override
            public void apply(SessionState.StartedState state) {
                state.mediaEvents.resume();
            }
        });
    }

    @Override
    public void notifyUnmute() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerUnmute");
        runInState(new StateAction() {
            @Override
            public void apply(SessionState.StartedState state) {
                // Unmute reports full volume, 1.0; notifyMute reports 0.0.
                state.mediaEvents.volumeChange(1.f);
            }
        });
    }

    @Override
    public void notifyMidpoint() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerMidpoint");
        runInState(new StateAction() {
            @Override
            public void apply(SessionState.StartedState state) {
                state.mediaEvents.midpoint();
            }
        });
    }

    @Override
    public void notifySkipped() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerSkipped");
        runInState(new StateAction() {
            @Override
            public void apply(SessionState.StartedState state) {
                // Reporting a skip does not end the session; finish must still be called.
                state.mediaEvents.skipped();
            }
        });
    }

    @Override
    public void notifyFirstQuartile() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerFirstQuartile");
        runInState(new StateAction() {
            @Override
            public void apply(SessionState.StartedState state) {
                // Quartile and midpoint calls are forwarded as they come; nothing here checks
                // their order or the playback position.
                state.mediaEvents.firstQuartile();
            }
        });
    }

    /**
     * Accepts any state: only a started session is finished in the library, and the finally block
     * sets Destroyed even if that call throws, so every later notification and any later start are
     * rejected.
     */
    @Override
    public void finish() {
        try {
            if (state instanceof SessionState.StartedState) {
                logWriter.debug("VideoOmsdkSession", "Finishing session...");
                ((SessionState.StartedState) state).adSession.finish();
            } else {
                logWriter.debug("VideoOmsdkSession", "Session already finished.");
            }
        } finally {
            state = new SessionState.DestroyedState();
        }
    }

    @Override
    public void notifyPause() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerPauseByUserInteraction");
        runInState(new StateAction() {
            @Override
            public void apply(SessionState.StartedState state) {
                state.mediaEvents.pause();
            }
        });
    }

    @Override
    public void notifyClickthrough() {
        logWriter.debug("VideoOmsdkSession", "notifyClickthroughInteraction");
        runInState(new StateAction() {
            @Override
            public void apply(SessionState.StartedState state) {
                // A click is reported as a user interaction of type CLICK.
                state.mediaEvents.adUserInteraction(InteractionType.CLICK);
            }
        });
    }

    @Override
    public void notifyThirdQuartile() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerThirdQuartile");
        runInState(new StateAction() {
            @Override
            public void apply(SessionState.StartedState state) {
                state.mediaEvents.thirdQuartile();
            }
        });
    }

    @Override
    public void notifyImpression() {
        logWriter.debug("VideoOmsdkSession", "notifyImpressionOccurred");
        runInState(new StateAction() {
            @Override
            public void apply(SessionState.StartedState state) {
                // Impressions go through AdEvents rather than MediaEvents, using the object
                // created in start.
                state.adEvents.impressionOccurred();
            }
        });
    }

    @Override
    public void notifyMute() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerMute");
        runInState(new StateAction() {
            @Override
            public void apply(SessionState.StartedState state) {
                state.mediaEvents.volumeChange(0.f);
            }
        });
    }

    @Override
    public void start() {
        // Only a fresh session starts; a second start while Started reports failure through the
        // live session's error call, because reportFailure uses whatever session is current.
        if (!(state instanceof SessionState.ReadyState)) {
            reportFailure();
            return;
        }

        // Configures a video creative whose impression counts when rendering begins, with
        // impression and media events both owned natively.
        AdSession adSession = factory.createAdSession(
                factory.createSessionConfiguration(CreativeType.VIDEO,
                        ImpressionType.BEGIN_TO_RENDER,
                        Owner.NATIVE,
                        Owner.NATIVE,
                        false),
                nativeSession.getAdSessionContext()
        );

        // State is set before adSession.start(), so calls made during start already see Started;
        // duration and skip offset keep their fractional part.
        state = createState(
                adSession,
                nativeSession,
                factory.createAdEvents(adSession),
                factory.createMediaEvents(adSession),
                vastAd.creative.linear.duration.floatValue(),
                vastAd.creative.linear.skipoffset.floatValue());
        adSession.start();
    }

    /**
     * Takes the factory as a parameter, so callers can replace the library's static factory
     * methods.
     */
    VideoOmsdkSession(VastAd vastAd,
                      OmidSessionManager.NativeAdSession nativeSession,
                      LogWriter logWriter,
                      AdEventTracker tracker,
                      SessionFactory sessionFactory) {
        this.vastAd = vastAd;
        this.nativeSession = nativeSession;
        this.logWriter = logWriter;
        this.tracker = tracker;
        this.factory = sessionFactory;
    }


    @Override
    public void removeErrorListener(ErrorListener listener) {
        // Drops one matching entry; removing a listener that was never added changes nothing.
        errorListeners.remove(listener);
    }

    /**
     * Reads the native session's not-executed verification events once, at start, for later use by
     * notifyResourceLoadError.
     */
    private static SessionState.StartedState createState(AdSession adSession, OmidSessionManager.NativeAdSession nativeSession, AdEvents adEvents, MediaEvents mediaEvents, float duration, float skipOffset) {
        return new SessionState.StartedState(
                adSession,
                nativeSession.getVerificationNotExecutedEvents(),
                adEvents,
                mediaEvents,
                duration,
                skipOffset
        );
    }

    @Override
    public void notifyResourceLoadError() {
        // Logged as a finish because the action ends by calling finish.
        logWriter.debug("VideoOmsdkSession", "Finish w/ ERROR_DURING_RESOURCE_LOAD.");

        // The macros combine the basic set with the resource-load error reason, and they are built
        // even if the state check then rejects the call.
        final MacroKeyValue macros = new MacroKeyValue();
        MacroKeyValue.mergeBasic(macros);
        MacroKeyValue.mergeAdVerification(macros, AdVerificationErrorReason.ERROR_DURING_RESOURCE_LOAD);

        runInState(new StateAction() {
            @Override
            public void apply(SessionState.StartedState start) {
                // Sends the not-executed verification tracking events, then finish moves to
                // Destroyed, so no later event reaches the library.
                tracker.sendTrackingEvents(start.verificationEvents, macros);
                finish();
            }
        });
    }

    @Override
    public void notifyLoaded(final boolean shouldSkip) {
        runInState(new StateAction() {
            @Override
            public void apply(SessionState.StartedState state) {
                // A skippable ad reports the skip offset captured at start; both variants declare
                // autoplay and a standalone position.
                VastProperties vastProperties =
                        shouldSkip
                                ? factory.createSkippableProperties(state.skipOffset, true, Position.STANDALONE)
                                : factory.createNonSkippableProperties(true, Position.STANDALONE);

                sendLoaded(vastProperties);
            }
        });
    }

    /**
     * Checks the state again; when called from notifyLoaded the state is already Started.
     */
    private void sendLoaded(final VastProperties properties) {
        logWriter.debug("VideoOmsdkSession", "notifyLoaded");
        runInState(new StateAction() {
            @Override
            public void apply(SessionState.StartedState state) {
                state.adEvents.loaded(properties);
            }
        });
    }


    /**
     * Obstructions added before start are dropped with a failure report, so they must be added
     * after start.
     */
    @Override
    public void addFriendlyObstruction(final View friendlyObstruction, final FriendlyObstructionPurpose purpose) {
        runInState(new StateAction() {
            @Override
            public void apply(SessionState.StartedState state) {
                // No detail reason is given for the obstruction.
                state.adSession.addFriendlyObstruction(friendlyObstruction, purpose, null);
            }
        });
    }

    @Override
    public void registerAdView(final View adView) {
        // As with obstructions, registering before start reports failure and leaves the view
        // unregistered.
        runInState(new StateAction() {
            @Override
            public void apply(SessionState.StartedState state) {
                state.adSession.registerAdView(adView);
            }
        });
    }


    /**
     * Starts the library's media playback timeline; this is separate from start, which creates the
     * session.
     */
    @Override
    public void playerStarted(final float volume) {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerStarted");
        runInState(new StateAction() {
            @Override
            public void apply(SessionState.StartedState state) {
                // Duration comes from the ad's linear creative, captured at start; volume is
                // whatever the player passes.
                state.mediaEvents.start(state.duration, volume);
            }
        });
    }

    @Override
    public void enterFullscreen() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerEnterFullscreen");
        runInState(new StateAction() {
            @Override
            public void apply(SessionState.StartedState state) {
                // Steps through EXPANDED to reach FULLSCREEN.
                state.mediaEvents.playerStateChange(PlayerState.EXPANDED);
                state.mediaEvents.playerStateChange(PlayerState.FULLSCREEN);
            }
        });
    }

    /**
     * Adding the same listener twice makes it run twice for each failure; removeErrorListener
     * drops one copy.
     */
    @Override
    public void addErrorListener(ErrorListener errorListener) {
        this.errorListeners.add(errorListener);
    }


    @Override
    public void reportError(ErrorType errorType, String message) {
        logWriter.debug("VideoOmsdkSession", "Error raised.");

        // With a started session the error goes to the library and is logged as a warning;
        // otherwise it only reaches the log, at error level.
        AdSession adSession =
                state instanceof SessionState.StartedState
                        ? ((SessionState.StartedState) state).adSession
                        : null;

        if (adSession != null) {
            adSession.error(errorType, message);
            logWriter.warn("VideoOmsdkSession",
                    String.format(Locale.ROOT, "%s: %s", errorType.toString(), message));
            return;
        }

        logWriter.error("VideoOmsdkSession",
                String.format(Locale.ROOT, "[AdSession not defined] %s: %s", errorType.toString(), message));
    }

    @Override
    public void reportErrorContainer(ErrorType errorType, ErrorContainer errorContainer) {
        // Formats as code then message; for example, code 402 with "timeout" gives "402: timeout".
        reportError(errorType, String.format(Locale.ROOT, "%d: %s", errorContainer.errorCode.value, errorContainer.message));
    }


    /**
     * Action that runs only after runInState has confirmed a StartedState.
     */
    private interface StateAction {
        void apply(SessionState.StartedState state);
    }

    /**
     * Wraps each static library factory that start and notifyLoaded need.
     */
    interface SessionFactory {
        MediaEvents createMediaEvents(AdSession adSession);

        AdEvents createAdEvents(AdSession adSession);

        AdSessionConfiguration createSessionConfiguration(CreativeType creativeType, ImpressionType impressionType, Owner impressionOwner, Owner videoEventsOwner, boolean isMediaEventsOwnerAnAdSessionOwner);

        AdSession createAdSession(AdSessionConfiguration adSessionConfiguration, AdSessionContext adSessionContext);

        VastProperties createNonSkippableProperties(boolean isAutoPlay, Position position);

        VastProperties createSkippableProperties(float skipOffset, boolean isAutoPlay, Position position);
    }

    /**
     * Gate for every event: outside StartedState the action never runs and reportFailure runs
     * instead.
     */
    private void runInState(StateAction action) {
        if (!(state instanceof SessionState.StartedState)) {
            reportFailure();
            return;
        }
        action.apply((SessionState.StartedState) state);
    }

    private void reportFailure() {
        // In Ready or Destroyed there is no live session, so this only logs; the state name, such
        // as "Destroyed", is also the message given to listeners.
        this.reportError(ErrorType.GENERIC, this.state.toString());
        for (int i = 0; i < errorListeners.size(); i++) {
            errorListeners.get(i).onError(this.state.toString());
        }
    }
}
