/*
 * Sets up the Open Measurement SDK and creates measurement sessions for HTML display ads and
 * native VAST ads. initialize activates the SDK through the wrapper, then loads a raw script
 * resource and stores the loader's result value in customReferenceData. It reports success or
 * failure to the Callback. createDisplaySession, and createNativeSession when verifications exist,
 * require both an active SDK and that stored value, and throw IllegalStateException otherwise.
 * OmidWrapper puts every static SDK call and helper construction behind an interface so the
 * package-private constructor can replace them.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;

import com.iab.omid.library.fluctjp.Omid;
import com.iab.omid.library.fluctjp.adsession.AdSessionContext;
import com.iab.omid.library.fluctjp.adsession.Partner;
import com.iab.omid.library.fluctjp.adsession.VerificationScriptResource;

import java.util.ArrayList;
import java.util.List;

import jp.lorlevik.fluctsdk.R;
import jp.lorlevik.fluctsdk.shared.network.AdEventTracker;
import jp.lorlevik.fluctsdk.shared.vast.MacroKeyValue;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;

public class OmidSessionManager {

    private final Context context;

    private final Callback callback;

    private final Partner partner;

    /**
     * Null until the script loader succeeds; together with an active SDK it marks this manager as
     * initialized. It is written from the loader callback.
     */
    String customReferenceData = null;

    interface OmidWrapper {
        boolean isActive();
        void activate(Context context);
        OmidScriptLoader createScriptLoader(Context context, int resId,
                                            OmidScriptLoader.SessionCallback callback);
        List<OmsdkVerification> createVerificationResources(VastAd vastAd);
        AdSessionContext createSessionContext(Partner partner, String customReferenceData,
                List<VerificationScriptResource> resources);
    }

    private final OmidWrapper wrapper;

    /**
     * Production constructor: forwards to the static Omid API, the script loader, VAST
     * verification parsing and native session context creation, with this SDK registered as
     * partner.
     */
    public OmidSessionManager(Context context, Callback callback) {
        this(new OmidWrapper() {
            @Override
            public boolean isActive() {
                return Omid.isActive();
            }

            @Override
            public void activate(Context context) {
                Omid.activate(context);
            }

            @Override
            public OmidScriptLoader createScriptLoader(Context context, int resId,
                                                       OmidScriptLoader.SessionCallback callback) {
                return new OmidScriptLoader(context, resId, callback);
            }

            @Override
            public List<OmsdkVerification> createVerificationResources(VastAd vastAd) {
                return new VastVerificationParser(vastAd).getVerifications();
            }

            @Override
            public AdSessionContext createSessionContext(Partner partner, String customReferenceData, List<VerificationScriptResource> resources) {
                return AdSessionContext.createNativeAdSessionContext(partner, customReferenceData, resources, null, null);
            }
        }, context,
                Partner.createPartner("Fluctjp", "9.13.7"),
                callback);
    }

    OmidSessionManager(OmidWrapper wrapper, Context context, Partner partner, Callback callback) {
        this.wrapper = wrapper;
        this.context = context;
        this.partner = partner;
        this.callback = callback;
    }

    /**
     * Activation alone is not enough; the loaded value must also be present.
     */
    private void ensureInitialized() {
        if (!wrapper.isActive() || customReferenceData == null) {
            throw new IllegalStateException("Not initialized.");
        }
    }

    public WebViewDisplayAdSession createDisplaySession() {
        ensureInitialized();
        return new WebViewDisplayAdSession(partner, customReferenceData);
    }

    public void initialize() {
        // Already initialized: success is reported at once and nothing is reloaded.
        if (wrapper.isActive() && customReferenceData != null) {
            callback.onInitializeResult(null);
            return;
        }

        //{ Activate
        try {
            wrapper.activate(context);
        } catch (IllegalArgumentException e) {
            // The original exception is wrapped as the cause of a new IllegalArgumentException.
            callback.onInitializeResult(new IllegalArgumentException(e));
            return;
        }
        // activate can return without throwing yet leave the SDK inactive, and that case is
        // reported as a failure.
        boolean isActiveAfterCall = wrapper.isActive();
        if (!isActiveAfterCall) {
            callback.onInitializeResult(new IllegalStateException("Activation failed."));
            return;
        }
        //}

        //{ obtain and set custom reference data
        wrapper.createScriptLoader(context, R.raw.fluctsdk_omsdk_v1_1_5_0,
                new OmidScriptLoader.SessionCallback() {
                    @Override
                    public void onResult(OmidScriptLoader.SessionResult result) {
                        if (result instanceof OmidScriptLoader.SessionResult.Failure) {
                            callback.onInitializeResult(new IllegalStateException(
                                    ((OmidScriptLoader.SessionResult.Failure) result).error));
                        } else {
                            OmidSessionManager.this.customReferenceData =
                                    ((OmidScriptLoader.SessionResult.Success) result).value;
                            callback.onInitializeResult(null);
                        }
                    }
                })
                .load();
        //}
    }

    /**
     * With no verifications in the VAST ad, it returns null without checking initialization;
     * otherwise an uninitialized manager throws IllegalStateException.
     */
    public NativeAdSession createNativeSession(
            VastAd vastAd, AdEventTracker adEventTracker) {
        List<OmsdkVerification> verifications = wrapper.createVerificationResources(vastAd);

        if (verifications.size() < 1)
            return null;

        ensureInitialized();

        final List<VerificationScriptResource> verificationResourceList =
                new ArrayList<>();
        List<String> allExecutedUrls = new ArrayList<>();

        // For example, with three verifications of which one has error reasons, that one's
        // not-executed URLs are fired at once, and the other two become session resources whose
        // not-executed URLs are kept in the result.
        for (int i = 0; i < verifications.size(); i++) {
            final OmsdkVerification verification = verifications.get(i);
            // A verification that cannot run is left out of the session, and its not-executed
            // tracking URLs are sent immediately with basic macros plus its error reason.
            if (verification.hasErrorReasons()) {
                // Report the verification that cannot be executed.
                MacroKeyValue kv = new MacroKeyValue();
                MacroKeyValue.mergeBasic(kv);
                MacroKeyValue.mergeAdVerification(kv, verification.getErrorReason());
                adEventTracker.sendTrackingEvents(verification.getNotExecutedEvents(), kv);
                continue;
            }
            verificationResourceList.add(verification.createVerificationResource());
            // For runnable verifications the URLs are not fired here; they are handed to
            // NativeAdSession so they can be sent later.
            allExecutedUrls.addAll(verification.getNotExecutedEvents());
        }

        final AdSessionContext sessionContext =
                wrapper.createSessionContext(partner, customReferenceData, verificationResourceList);
        return new NativeAdSession(sessionContext, allExecutedUrls);
    }

    /**
     * Receives null on success, otherwise the exception describing the failure.
     */
    public interface Callback {
        void onInitializeResult(Throwable throwable);
    }

    /**
     * What an HTML display session needs: the partner and the OMID service script.
     */
    public static class WebViewDisplayAdSession {
        private final Partner partner;
        private final String js;

        public WebViewDisplayAdSession(Partner partner, String js) {
            this.partner = partner;
            this.js = js;
        }

        public Partner getPartner() {
            return partner;
        }

        public String getJs() {
            return js;
        }
    }

    /**
     * A native (video) session context and the verificationNotExecuted URLs of its verifications.
     */
    public static class NativeAdSession {
        private final AdSessionContext adSessionContext;
        private final List<String> verificationNotExecutedEvents;

        public NativeAdSession(AdSessionContext adSessionContext, List<String> verificationNotExecutedEvents) {
            this.adSessionContext = adSessionContext;
            this.verificationNotExecutedEvents = verificationNotExecutedEvents;
        }

        public AdSessionContext getAdSessionContext() {
            return adSessionContext;
        }

        public List<String> getVerificationNotExecutedEvents() {
            return verificationNotExecutedEvents;
        }
    }
}
