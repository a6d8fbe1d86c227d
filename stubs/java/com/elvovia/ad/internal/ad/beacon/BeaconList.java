// Stand-in for the Five SDK's internal BeaconList (tracking URLs), held by its Ad model.
package com.elvovia.ad.internal.ad.beacon;

public final class BeaconList {
}
