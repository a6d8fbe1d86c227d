/*
 * Keeps one rewarded-video ad response per slot group/unit pair in a process-wide singleton. It
 * hands a response out only when the first creative's price meets a requested price point. put
 * stores an entry under the key built by buildKey and replaces any earlier one. getAndRemove
 * checks the price and removes the entry only on a match. Each lookup of a non-empty entry records
 * events through the shared LogEventRecorder. Those events are tagged with the first creative and
 * with whatever advertising info setAdvertisingInfo last stored, which is null until it is first
 * called.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.shared.AdvertisingInfo;
import jp.lorlevik.fluctsdk.shared.MediaId;
import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;
import jp.lorlevik.fluctsdk.shared.logevent.FullscreenVideoLogEventBuilder;
import jp.lorlevik.fluctsdk.shared.logevent.LatencyManager;
import jp.lorlevik.fluctsdk.shared.logevent.LogEvent;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventBuilder;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;

public class BidLiftCache2 {
    private static final String TAG = "o0";
    /**
     * Created lazily by getInstance. Later calls return this same object and ignore their
     * arguments.
     */
    private static BidLiftCache2 instance = null;
    /**
     * Keys are "group_unit" strings, so ("g1", "u2") is stored under "g1_u2". A pair holds at most
     * one entry.
     */
    private final Map<String, BidLiftEntry> cache = new HashMap<>();

    /**
     * Pairs a response's creatives with its advertising info. The cache's price matching and event
     * recording read only element 0 of the creatives list.
     */
    public static class BidLiftEntry {
        private final AdvertisingInfo adInfo;
        private final List<AdCreative> creatives;

        public BidLiftEntry(AdvertisingInfo adInfo, List<AdCreative> creatives) {
            this.adInfo = adInfo;
            this.creatives = creatives;
        }

        public List<AdCreative> getCreatives() {
            return this.creatives;
        }

        public AdvertisingInfo getAdInfo() {
            return this.adInfo;
        }
    }

    private final LogEventRecorder eventRecorder;
    private final LogEventDataProvider dataProvider;
    /**
     * Attached to every recorded event at build time. Null until setAdvertisingInfo is called.
     */
    private AdvertisingInfo adInfo;
    private final FullscreenVideoSettings settings;

    private static final FullscreenVideoLogEventBuilder.EndpointType endpointType =
            FullscreenVideoLogEventBuilder.EndpointType.REWARDED;

    BidLiftCache2(
            LogEventRecorder eventRecorder,
            LogEventDataProvider dataProvider,
            FullscreenVideoSettings settings
    ) {
        this.eventRecorder = eventRecorder;
        this.dataProvider = dataProvider;
        this.settings = settings;
    }

    public static BidLiftCache2 getInstance(
            LogEventRecorder eventRecorder,
            LogEventDataProvider dataProvider,
            FullscreenVideoSettings settings
    ) {
        if (instance == null) {
            instance = new BidLiftCache2(eventRecorder, dataProvider, settings);
        }
        return instance;
    }

    /**
     * Used only for the debug line in put. Returns the first creative's "price" data value, or "No
     * Price" when the list is null or empty or the value is absent.
     */
    private static String getPrice(List<AdCreative> creatives) {
        if (creatives != null && creatives.size() != 0) {
            return creatives.get(0).getData().get("price") != null
                    ? Objects.requireNonNull((String) creatives.get(0).getData().get("price"))
                    : "No Price";
        } else {
            return "No Price";
        }
    }

    /**
     * bidLiftEntry must be non-null, because its creatives are read for the log line after the
     * put.
     */
    public void put(String slotGroup, String slotUnit, BidLiftEntry bidLiftEntry) {
        cache.put(buildKey(slotGroup, slotUnit), bidLiftEntry);
        LorlevikInternalLog.d(
                TAG,
                "BidLiftCache set g: %s, s: %s, p: %s",
                slotGroup,
                slotUnit,
                getPrice(bidLiftEntry.creatives)
        );
    }

    public void setAdvertisingInfo(AdvertisingInfo adInfo) {
        this.adInfo = adInfo;
    }

    /**
     * On a match the entry is removed and returned. Every other outcome returns null and leaves
     * the entry cached. For a non-empty entry, REQUEST_LINE_ITEM is recorded first. Then exactly
     * one follow-up is recorded: REQUEST_MATCH_LINE_ITEM, or REQUEST_NOT_MATCH_LINE_ITEM with a
     * MatchError code. Example: label "pp_1.5" with creative price "2.0" matches, while price
     * "1.0" records BELOW_PRICE_POINT (-1003).
     */
    public BidLiftEntry getAndRemove(String slotGroup, String slotUnit, String pricePointLabel) {
        BidLiftEntry bidLiftEntry = cache.get(buildKey(slotGroup, slotUnit));
        // An absent entry, or one with no creatives, only writes a debug line. No event is
        // recorded in that case.
        if (bidLiftEntry != null && bidLiftEntry.creatives.size() >= 1) {
            recordEvent(
                    FullscreenVideoLogEventBuilder.Event.REQUEST_LINE_ITEM,
                    slotGroup,
                    slotUnit,
                    bidLiftEntry,
                    null,
                    pricePointLabel
            );

            AdCreative creative = bidLiftEntry.creatives.get(0);

            // Null unless the label has exactly one underscore followed by a number. See
            // PricePointParser.
            Double pricePointParsed = PricePointParser.parsePricePoint(pricePointLabel);
            if (pricePointParsed == null) {
                LorlevikInternalLog.d(
                        TAG,
                        "BidLiftCache getAndRemove not match line item g: %s, s: %s, pp: %s",
                        slotGroup,
                        slotUnit,
                        pricePointLabel
                );
                recordEvent(
                        FullscreenVideoLogEventBuilder.Event.REQUEST_NOT_MATCH_LINE_ITEM,
                        slotGroup,
                        slotUnit,
                        bidLiftEntry,
                        MatchError.INVALID_PRICE_POINT,
                        pricePointLabel
                );
                return null;
            } else {
                // The cast assumes the creative's data map stores the price as a String.
                String creativePriceStr = (String) creative.getData().get("price");
                if (creativePriceStr == null) {
                    LorlevikInternalLog.d(
                            TAG,
                            "BidLiftCache getAndRemove not match line item g: %s, s: %s, pp: %s",
                            slotGroup,
                            slotUnit,
                            pricePointLabel
                    );
                    recordEvent(
                            FullscreenVideoLogEventBuilder.Event.REQUEST_NOT_MATCH_LINE_ITEM,
                            slotGroup,
                            slotUnit,
                            bidLiftEntry,
                            MatchError.NOT_FOUNT_PRICE,
                            pricePointLabel
                    );
                    return null;
                } else {
                    Double creativePriceParsed;
                    try {
                        // A non-numeric price is treated the same as a missing one and is reported
                        // as NOT_FOUNT_PRICE.
                        creativePriceParsed = Double.valueOf(creativePriceStr);
                    } catch (NumberFormatException e) {
                        LorlevikInternalLog.d(
                                TAG,
                                "BidLiftCache getAndRemove not match line item g: %s, s: %s, pp: %s",
                                slotGroup,
                                slotUnit,
                                pricePointLabel
                        );
                        recordEvent(
                                FullscreenVideoLogEventBuilder.Event.REQUEST_NOT_MATCH_LINE_ITEM,
                                slotGroup,
                                slotUnit,
                                bidLiftEntry,
                                MatchError.NOT_FOUNT_PRICE,
                                pricePointLabel
                        );
                        return null;
                    }

                    // Equal prices count as a match. Only a strictly lower creative price is
                    // rejected.
                    if (creativePriceParsed < pricePointParsed) {
                        LorlevikInternalLog.d(
                                TAG,
                                "BidLiftCache getAndRemove not match line item g: %s, s: %s, pp: %s",
                                slotGroup,
                                slotUnit,
                                pricePointLabel
                        );
                        recordEvent(
                                FullscreenVideoLogEventBuilder.Event.REQUEST_NOT_MATCH_LINE_ITEM,
                                slotGroup,
                                slotUnit,
                                bidLiftEntry,
                                MatchError.BELOW_PRICE_POINT,
                                pricePointLabel
                        );
                        return null;
                    } else {
                        // This is the only removal. A rejected entry therefore stays available for
                        // a later call with a lower price point.
                        cache.remove(buildKey(slotGroup, slotUnit));
                        recordEvent(
                                FullscreenVideoLogEventBuilder.Event.REQUEST_MATCH_LINE_ITEM,
                                slotGroup,
                                slotUnit,
                                bidLiftEntry,
                                null,
                                pricePointLabel
                        );
                        return bidLiftEntry;
                    }
                }
            }
        } else {
            LorlevikInternalLog.d(
                    TAG,
                    "BidLiftCache getAndRemove not match line item g: %s, s: %s, pp: %s",
                    slotGroup,
                    slotUnit,
                    pricePointLabel
            );
            return null;
        }
    }

    private String buildKey(String slotGroup, String slotUnit) {
        return slotGroup + "_" + slotUnit;
    }

    /**
     * Builds a rewarded-endpoint event carrying the media id, the current ad info, the price point
     * label as extra info and the first creative. Nothing is built or recorded when the entry is
     * null or has no creatives. The error code is set only when a MatchError is passed.
     */
    void recordEvent(
            FullscreenVideoLogEventBuilder.Event eventType,
            String slotGroup,
            String slotUnit,
            BidLiftEntry bidLiftEntry,
            MatchError matchError,
            String pricePointLabel
    ) {
        if (bidLiftEntry != null && bidLiftEntry.creatives.size() != 0) {
            LogEventBuilder builder =
                    (new FullscreenVideoLogEventBuilder(endpointType, eventType))
                            .setMediaId(new MediaId(slotGroup, slotUnit))
                            .setAdInfo(adInfo)
                            .setExtraInfo(pricePointLabel)
                            .setCreative(bidLiftEntry.creatives.get(0))
                            .setDataProvider(dataProvider)
                            .setLatencyManager(LatencyManager.getInstance());

            if (matchError != null) {
                builder.setErrorCode(matchError.errorCode);
            }

            LogEvent logEvent = builder.build();
            // The event is printed to logcat only in debug mode, but it is added to the recorder
            // in every case.
            logEvent(logEvent);
            eventRecorder.addEvent(logEvent);
        }
    }

    private void logEvent(LogEvent logEvent) {
        if (settings.isDebugMode()) {
            Log.d("[LorlevikSDK]", logEvent.logMessage());
        }
    }

    /**
     * Codes attached to not-matched events: -1001 means the label cannot be parsed, -1002 means
     * the creative price is missing or non-numeric, and -1003 means the price is below the price
     * point.
     */
    private enum MatchError {
        INVALID_PRICE_POINT(-1001),
        NOT_FOUNT_PRICE(-1002),
        BELOW_PRICE_POINT(-1003);

        private final int errorCode;

        MatchError(int errorCode) {
            this.errorCode = errorCode;
        }
    }
}
