/*
 * Assembles the DlvParams that describe the app, device, network, screen and optional targeting
 * for an ad request. createRequest rejects child-directed targeting and unpacks the publisher ID,
 * year of birth and gender. It adds the SDK name and version only when OMSDK is used, then hands
 * off to buildRequest. buildRequest gathers values from Build, PackageManager, TelephonyManager,
 * the screen-size provider and DeviceInfo2. The View constructor derives the Context and both
 * resolvers from the view.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;

import jp.lorlevik.fluctsdk.ChildDirectedConfigs;
import jp.lorlevik.fluctsdk.Lorlevik;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.SupportedMime;

public class RequestParamsFactory {

    private final Context context;
    private final ScreenSizeProvider viewInfo;
    private final NetworkTypeResolver telephonyInfo;
    private final LogWriter logger;

    public RequestParamsFactory(Context context, ScreenSizeProvider viewInfo, NetworkTypeResolver telephonyInfo, LogWriter logger) {
        this.context = context;
        this.viewInfo = viewInfo;
        this.telephonyInfo = telephonyInfo;
        this.logger = logger;
    }

    public RequestParamsFactory(View view, LogWriter logger) {
        // The screen-size provider is bound to the view itself, while the network resolver uses
        // the view's context.
        this(view.getContext(), new ScreenSizeProvider(view), new NetworkTypeResolver(view.getContext()), logger);
    }

    private String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    private String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private String getSdkVersion() {
        return Lorlevik.getVersion();
    }

    private String getPackageName() {
        return context.getPackageName();
    }

    /**
     * Returns "" when the package is not found, after logging a warning. A found package can still
     * report a null versionName.
     */
    private String getAppVersionName() {
        PackageManager manager = context.getPackageManager();
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logger.warn("DlvParamsFactory", e);
        }

        return version;
    }

    private ScreenSize getViewInfo() {
        return viewInfo.getDisplaySize();
    }

    private String getMobileCountryCode() {
        // The operator string is MCC followed by MNC. For example, "44010" gives MCC "440" here
        // and MNC "10" below.
        String networkOperator = getNetworkOperator2();
        // This check allows exactly three characters, but the MNC check needs more than three. So
        // "440" yields an MCC and a null MNC, and an empty string yields null for both.
        if (networkOperator != null && networkOperator.length() >= 3) {
            return networkOperator.substring(0, 3);
        }
        return null;
    }

    private String getMobileNetworkCode() {
        String networkOperator = getNetworkOperator2();
        if (networkOperator != null && networkOperator.length() > 3) {
            return networkOperator.substring(3);
        }
        return null;
    }

    private String getNetworkOperator2() {
        // The instanceof check turns a null or unexpected service object into a null operator.
        Object telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE);

        String network = null;
        if (telephonyManager instanceof TelephonyManager) {
            network = ((TelephonyManager) telephonyManager).getNetworkOperator();
        }
        return network;
    }

    public DlvParams createRequest(String media, boolean testModel, LorlevikAdRequestTargeting targeting, boolean useOMSDK) {
        // Child-directed targeting for COPPA or GDPR is refused with IllegalArgumentException.
        // Null targeting skips the check and leaves every targeting field null.
        if (targeting != null && ChildDirectedConfigs.isChildForCOPPAOrGDPR(targeting.getChildDirectedConfigs())) {
            throw new IllegalArgumentException("Invalid targeting detected");
        }

        // useOMSDK drives both the framework list and the SDK name and version, which are null
        // when it is false.
        return buildRequest(media, testModel, targeting != null ? targeting.getPublisherProvidedId() : null,
                targeting != null ? targeting.getYOB() : null, targeting != null ? targeting.getGender() : null,
                useOMSDK, useOMSDK ? "Fluctjp" : null, useOMSDK ? "9.13.7" : null);
    }

    private DlvParams buildRequest(String media, boolean testModel, String publisherProvidedId, String yob, LorlevikAdRequestTargeting.LorlevikGender gender,
        boolean useOMSDK, String sdkName, String sdkVersion) {
        // The provider may return null, in which case width and height are sent as null.
        ScreenSize screenSize = getViewInfo();
        // Arguments are positional, so their order must match the DlvParams constructor. Gender is
        // passed only when BaseRequestBuilder considers it specified.
        return new DlvParams(
                "SDK",
                media,
                testModel,
                getPackageName(),
                getSdkVersion(),
                getOsVersion(),
                getAppVersionName(),
                getDeviceModel(),
                NetworkTypeResolver.NetworkType.toLabel(telephonyInfo.getActiveNetworkType()),
                SupportedMime.getDlvParam(),
                ApiFramework2.getSupportedFrameworks(useOMSDK),
                DeviceInfo2.getOrCreatePersistentId(context),
                screenSize != null ? String.valueOf(screenSize.width) : null,
                screenSize != null ? String.valueOf(screenSize.height) : null,
                getMobileNetworkCode(),
                getMobileCountryCode(),
                publisherProvidedId,
                yob,
                BaseRequestBuilder.isGenderSpecified(gender) ? gender.getVal() : null,
                sdkName,
                sdkVersion
        );
    }
}
