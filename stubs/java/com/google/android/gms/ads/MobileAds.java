// Stand-in for Google Mobile Ads' MobileAds: initializes the SDK and the mediation adapters of the
// app's ad units (StandInMediation), and reports each one's status.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MobileAds {
    private static final Map<String, AdapterStatus> adapterStatuses = new LinkedHashMap<>();

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        adapterStatuses.put(MobileAds.class.getName(), status(AdapterStatus.State.READY));
        for (String[] line : StandInMediation.all()) {
            final String className = line[0];
            adapterStatuses.put(className, status(AdapterStatus.State.NOT_READY));
            Bundle serverParameters = new Bundle();
            serverParameters.putString("parameter", line[1]);
            try {
                StandInMediation.newAdapter(className).initialize(context, new InitializationCompleteCallback() {
                    @Override
                    public void onInitializationSucceeded() {
                        adapterStatuses.put(className, status(AdapterStatus.State.READY));
                    }

                    @Override
                    public void onInitializationFailed(String error) {
                        adapterStatuses.put(className, status(AdapterStatus.State.NOT_READY));
                    }
                }, Collections.singletonList(new MediationConfiguration(serverParameters)));
            } catch (ReflectiveOperationException e) {
                adapterStatuses.put(className, status(AdapterStatus.State.NOT_READY));
            }
        }
        // the adapters' statuses as they stand when the SDK reports, later on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // An adapter that reports after this post runs, or never reports, shows as
                // NOT_READY; Google Mobile Ads instead waits for every adapter's callback or its
                // own timeout before calling the listener.
                final Map<String, AdapterStatus> snapshot = new LinkedHashMap<>(adapterStatuses);
                listener.onInitializationComplete(new InitializationStatus() {
                    @Override
                    public Map<String, AdapterStatus> getAdapterStatusMap() {
                        return snapshot;
                    }
                });
            }
        });
    }

    private static AdapterStatus status(final AdapterStatus.State state) {
        return new AdapterStatus() {
            @Override
            public State getInitializationState() {
                return state;
            }
        };
    }
}
