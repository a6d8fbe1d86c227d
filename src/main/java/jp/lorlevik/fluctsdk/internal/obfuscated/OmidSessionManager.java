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
import jp.lorlevik.fluctsdk.shared.omsdk.LorlevikOpenMeasurement;
import jp.lorlevik.fluctsdk.shared.vast.MacroKeyValue;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;

/**
 * Activates OM SDK and holds the customReferenceData needed to create sessions; sessions may be
 * created only after initialize succeeds.
 */
public class OmidSessionManager {

    private final Context context;

    private final LorlevikOpenMeasurement.Callback callback;

    private final Partner partner;

    /**
     * Null until the script loader succeeds; together with an active Omid this marks the manager
     * as initialized.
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

    public OmidSessionManager(Context context, LorlevikOpenMeasurement.Callback callback) {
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

    OmidSessionManager(OmidWrapper wrapper, Context context, Partner partner, LorlevikOpenMeasurement.Callback callback) {
        this.wrapper = wrapper;
        this.context = context;
        this.partner = partner;
        this.callback = callback;
    }

    /**
     * Throws unless Omid is active and initialize has finished with success.
     */
    private void ensureInitialized() {
        if (!wrapper.isActive() || customReferenceData == null) {
            throw new IllegalStateException("Not initialized.");
        }
    }

    public LorlevikOpenMeasurement.WebViewDisplayAdSession createDisplaySession() {
        ensureInitialized();
        return new LorlevikOpenMeasurement.WebViewDisplayAdSession(partner, customReferenceData);
    }

    public void initialize() {
        // Repeat calls after success report success at once without reloading the script.
        if (wrapper.isActive() && customReferenceData != null) {
            callback.onInitializeResult(null);
            return;
        }

        //{ Activate
        try {
            wrapper.activate(context);
        } catch (IllegalArgumentException e) {
            // The activation error is wrapped, not passed through, so the cause is kept as a
            // nested exception.
            callback.onInitializeResult(new IllegalArgumentException(e));
            return;
        }
        // activate may return without error yet leave OM SDK inactive, so the state is checked
        // again.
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
                                    ((OmidScriptLoader.SessionResult.Failure) result).reason));
                        } else {
                            OmidSessionManager.this.customReferenceData =
                                    ((OmidScriptLoader.SessionResult.Success) result).customReferenceData;
                            callback.onInitializeResult(null);
                        }
                    }
                })
                .load();
        //}
    }

    /**
     * Returns null when the ad has no verifications, before any initialization check, so
     * uninitialized use fails only for ads with verifications.
     */
    public LorlevikOpenMeasurement.NativeAdSession createNativeSession(
            VastAd vastAd, AdEventTracker adEventTracker) {
        List<OmsdkVerification> verifications = wrapper.createVerificationResources(vastAd);

        if (verifications.size() < 1)
            return null;

        ensureInitialized();

        final List<VerificationScriptResource> verificationResourceList =
                new ArrayList<>();
        List<String> allExecutedUrls = new ArrayList<>();

        for (int i = 0; i < verifications.size(); i++) {
            final OmsdkVerification verification = verifications.get(i);
            // Verifications that cannot run are reported at once through their not-executed
            // tracking URLs and left out of the session.
            if (verification.hasErrorReasons()) {
                // Report the verification that cannot be executed.
                MacroKeyValue kv = new MacroKeyValue();
                MacroKeyValue.mergeBasic(kv);
                MacroKeyValue.mergeAdVerification(kv, verification.getErrorReason());
                adEventTracker.sendTrackingEvents(verification.getNotExecutedEvents(), kv);
                continue;
            }
            verificationResourceList.add(verification.createVerificationResource());
            // Not-executed URLs of the runnable verifications are handed to the session and can be
            // fired later if they do not run.
            allExecutedUrls.addAll(verification.getNotExecutedEvents());
        }

        final AdSessionContext sessionContext =
                wrapper.createSessionContext(partner, customReferenceData, verificationResourceList);
        return new LorlevikOpenMeasurement.NativeAdSession(sessionContext, allExecutedUrls);
    }
}
