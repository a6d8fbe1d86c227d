/*
 * Measures viewable impressions of an HTML display ad in a WebView with an Open Measurement ad
 * session, driven by a small state machine. attach creates, registers and starts a session for the
 * view, moving InitialState to ViewRegisteredState. The first reset reports loaded and an
 * impression and moves to ImpressedState, and each later reset finishes that session and opens a
 * new one on the same view to count another impression. release finishes any open session and
 * moves to FinishedState, and a call made in the wrong state notifies every listener through
 * onIllegalChange and then releases.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.webkit.WebView;

import com.iab.omid.library.fluctjp.ScriptInjector;
import com.iab.omid.library.fluctjp.adsession.AdEvents;
import com.iab.omid.library.fluctjp.adsession.AdSession;
import com.iab.omid.library.fluctjp.adsession.AdSessionConfiguration;
import com.iab.omid.library.fluctjp.adsession.AdSessionContext;
import com.iab.omid.library.fluctjp.adsession.CreativeType;
import com.iab.omid.library.fluctjp.adsession.ImpressionType;
import com.iab.omid.library.fluctjp.adsession.Owner;
import com.iab.omid.library.fluctjp.adsession.Partner;

import java.util.ArrayList;
import java.util.List;


/**
 * This class intends to work as {@link WebViewWatcher}
 * for HTML display contents.
 */
public class OmidDisplaySession implements WebViewWatcher {
    /**
     * Supplies the partner and the measurement script used for every session and for script
     * injection.
     */
    private final OmidSessionManager.WebViewDisplayAdSession session;
    /**
     * The public constructor passes a factory that calls the OM SDK directly; the package-private
     * one accepts any other implementation.
     */
    private final OmidSessionFactory factory;
    /**
     * Notified on each out-of-order call; nothing here clears the list, so the same listeners are
     * notified again on any later out-of-order call.
     */
    private final List<Listener> listeners = new ArrayList<>();

    /**
     * Replaced with a new state object on every transition instead of being changed in place.
     */
    SessionState state = new SessionState.InitialState();

    /**
     * Describes state of the viewable impression.
     */
    abstract static class SessionState {
        public static class FinishedState extends SessionState {
            public FinishedState() {
            }
        }

        static class InitialState extends SessionState {
            public InitialState() {
            }
        }

        /**
         * Implemented by the two states that own a live session, so reset and release can reach
         * that session without knowing which state holds it.
         */
        interface SessionHolder {
            AdSession getSession();
        }

        public static class ViewRegisteredState extends SessionState implements SessionHolder {
            private final AdSession session;
            private final AdEvents events;
            private final WebView view;

            public ViewRegisteredState(AdSession session, AdEvents events, WebView view) {
                this.session = session;
                this.events = events;
                this.view = view;
            }

            @Override
            public AdSession getSession() {
                return session;
            }

            public AdEvents getEvents() {
                return events;
            }

            public WebView getView() {
                return view;
            }
        }

        /**
         * Reached once an impression has been reported; it keeps the same view across every later
         * reset.
         */
        static class ImpressedState extends SessionState implements SessionHolder {
            private final AdSession session;
            private final AdEvents events;
            private final WebView view;

            public ImpressedState(ViewRegisteredState original) {
                this.session = original.getSession();
                this.events = original.getEvents();
                this.view = original.getView();
            }

            @Override
            public AdSession getSession() {
                return session;
            }

            public AdEvents getEvents() {
                return events;
            }

            public WebView getView() {
                return view;
            }

            /**
             * Used by each later reset: the view is kept while the finished session and its events
             * are swapped for new ones.
             */
            public ImpressedState(ImpressedState original, AdSession session, AdEvents events) {
                this.session = session;
                this.events = events;
                this.view = original.getView();
            }
        }

        /**
         * The private constructor limits subclasses to classes declared inside OmidDisplaySession.
         */
        private SessionState() {
        }
    }

    /**
     * Construct OmidDisplaySession.
     */
    public OmidDisplaySession(OmidSessionManager.WebViewDisplayAdSession session) {
        this(
                session,

                // Provide the OM SDK session creation factory.
                new OmidSessionFactory() {
                    @Override
                    public AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
                        return AdSession.createAdSession(configuration, context);
                    }

                    @Override
                    public AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType, Owner impressionOwner, Owner videoEventsOwner, boolean isolateVerificationScripts) {
                        return AdSessionConfiguration.createAdSessionConfiguration(creativeType, impressionType, impressionOwner, videoEventsOwner, isolateVerificationScripts);
                    }

                    @Override
                    public AdSessionContext createAdSessionContext(Partner partner, WebView webView, String customReferenceData, String contentUrl) {
                        return AdSessionContext.createHtmlAdSessionContext(partner, webView, customReferenceData, contentUrl);
                    }

                    @Override
                    public AdEvents createAdEvents(AdSession adSession) {
                        return AdEvents.createAdEvents(adSession);
                    }

                    @Override
                    public String injectScriptIntoHtml(String jsFile, String html) {
                        return ScriptInjector.injectScriptContentIntoHtml(jsFile, html);
                    }
                }
        );
    }

    /**
     * Handles an out-of-order call: each listener is told, then the session is released unless it
     * has already finished, so a misuse also ends measurement.
     */
    private void flushListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onIllegalChange();
        }
        if (!(state instanceof SessionState.FinishedState)) {
            release();
        }
    }

    @Override
    public void reset() {
        // In InitialState or FinishedState there is no session to report on, so the call counts as
        // out of order.
        if (!(state instanceof SessionState.SessionHolder)) {
            flushListeners();
            return;
        }

        if (state instanceof SessionState.ViewRegisteredState) {
            SessionState.ViewRegisteredState before = (SessionState.ViewRegisteredState) state;
            AdEvents events = before.getEvents();
            // The first reset reports the ad as loaded and viewed on the session that attach
            // started.
            events.loaded();
            events.impressionOccurred();
            state = new SessionState.ImpressedState(before);
        } else if (state instanceof SessionState.ImpressedState) {
            SessionState.ImpressedState before = (SessionState.ImpressedState) state;
            // The old session is finished before a fresh one takes its place, so each later reset
            // is measured as a separate session with its own impression.
            before.getSession().finish();

            AdSession newSession = createSession(before.getView());
            newSession.registerAdView(before.getView());
            SessionState.ImpressedState next = new SessionState.ImpressedState(
                    before,
                    newSession,
                    createEvents(newSession)
            );

            next.getSession().start();
            next.getEvents().loaded();
            next.getEvents().impressionOccurred();

            state = next;
        } else {
            // Any other session holder is rejected.
            throw new IllegalStateException("Anomaly pattern detected!");
        }
    }

    OmidDisplaySession(OmidSessionManager.WebViewDisplayAdSession session, OmidSessionFactory factory) {
        this.session = session;
        this.factory = factory;
    }

    @Override
    public void attach(WebView view) {
        // attach succeeds only once, from the initial state; a second attach, or one after
        // release, counts as out of order.
        if (!(state instanceof SessionState.InitialState)) {
            flushListeners();
            return;
        }
        AdSession newSession = createSession(view);

        // The view is registered before start, the same order reset uses for a replacement
        // session.
        newSession.registerAdView(view);

        state = new SessionState.ViewRegisteredState(
                newSession,
                createEvents(newSession),
                view
        );

        newSession.start();
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Works in any state, inserting the script from the wrapped session into the given HTML.
     */
    @Override
    public String injectScripts(String html) {
        return injectScriptContent(html);
    }

    /**
     * Wraps the OM SDK's static factory and injection methods so that another implementation can
     * be passed to the package-private constructor.
     */
    interface OmidSessionFactory {
        AdSession createAdSession(AdSessionConfiguration config, AdSessionContext context);

        AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType,
                                                            ImpressionType impressionType,
                                                            Owner impressionOwner,
                                                            Owner videoEventsOwner,
                                                            boolean isolateVerificationScripts);

        AdSessionContext createAdSessionContext(Partner partner, WebView webView, String customReferenceData, String contentUrl);

        AdEvents createAdEvents(AdSession adSession);

        String injectScriptIntoHtml(String jsFile, String html);
    }

    private AdSession createSession(WebView view) {
        return factory.createAdSession(createConfiguration(), createContext(view));
    }

    private AdEvents createEvents(AdSession newSession) {
        return factory.createAdEvents(newSession);
    }

    /**
     * No custom reference data is sent, and the content URL is left empty.
     */
    private AdSessionContext createContext(WebView view) {
        return factory.createAdSessionContext(session.getPartner(), view, null, "");
    }

    /**
     * Every session uses this same configuration: an HTML display creative whose impression type
     * is LOADED, without isolated verification scripts.
     */
    private AdSessionConfiguration createConfiguration() {
        return factory.createAdSessionConfiguration(
                CreativeType.HTML_DISPLAY,
                ImpressionType.LOADED,
                Owner.NATIVE, // The experience is implemented natively.
                Owner.NONE, // There is no video content.
                false
        );
    }

    private String injectScriptContent(String html) {
        return factory.injectScriptIntoHtml(session.getJs(), html);
    }

    /**
     * Finishes the live session, if any, and always ends in FinishedState; a second call finds no
     * session to finish and only replaces the state object.
     */
    @Override
    public void release() {
        if (state instanceof SessionState.SessionHolder) {
            ((SessionState.SessionHolder) state).getSession().finish();
        }
        state = new SessionState.FinishedState();
    }
}
