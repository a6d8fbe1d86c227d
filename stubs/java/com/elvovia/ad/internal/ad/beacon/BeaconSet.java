// Stand-in for the Five SDK's internal BeaconSet (impression tracking URLs), held by its Ad model.
package com.elvovia.ad.internal.ad.beacon;

public final class BeaconSet {
}
