/*
 * Fetches the device's advertising ID and its limit-ad-tracking flag through the LorlevikAsyncTask
 * lifecycle and hands the outcome to a callback. doInBackground asks an AdInfoSource for the Play
 * services info and wraps it in Succeed or Failed. onPostExecute then passes that result to the
 * callback. The two-argument constructor wires the source to
 * AdvertisingIdClient.getAdvertisingIdInfo, while the three-argument one lets a caller supply any
 * source.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import jp.lorlevik.fluctsdk.shared.adid.AdIdClient;
import jp.lorlevik.fluctsdk.shared.logevent.LorlevikAsyncTask;

public class AdIdFetchTask extends LorlevikAsyncTask<Void, Void, AdIdClient.Result> {

    /**
     * Source of the ad info, so the lookup can be replaced without changing the task.
     */
    interface AdInfoSource {
        AdvertisingIdClient.Info loadAdInfo(Context context)
                throws GooglePlayServicesNotAvailableException, IOException, GooglePlayServicesRepairableException;
    }

    public AdIdFetchTask(Context context, AdIdClient.Callback callback) {
        this(context, callback, new AdInfoSource() {
            @Override
            public AdvertisingIdClient.Info loadAdInfo(Context context)
                    throws GooglePlayServicesNotAvailableException,
                    IOException, GooglePlayServicesRepairableException {
                return AdvertisingIdClient.getAdvertisingIdInfo(context);
            }
        });
    }

    public AdIdFetchTask(Context context, AdIdClient.Callback callback, AdInfoSource infoSource) {
        super(Feature.GOOGLE_AD_ID);
        this.context = context;
        this.callback = callback;
        this.infoSource = infoSource;
    }

    @Override
    protected void onPreExecute() {
        // NOP
    }

    @Override
    protected AdIdClient.Result doInBackground(Void... params) {
        try {
            AdvertisingIdClient.Info adInfo = infoSource.loadAdInfo(context);
            return new AdIdClient.Succeed(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
        } catch (IOException | IllegalStateException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            return new AdIdClient.Failed(e);
        }
    }

    @Override
    protected void onPostExecute(AdIdClient.Result result) {
        // Receives exactly the Result returned by doInBackground, either Succeed or Failed.
        callback.onResult(result);
    }

    @Override
    protected void onCancelled() {
        // NOP
    }

    private final Context context;
    private final AdIdClient.Callback callback;
    private final AdInfoSource infoSource;
}
