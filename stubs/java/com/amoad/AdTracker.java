// Stand-in for the AMoAd SDK's internal AdTracker: only its impression listener type, which
// ViewTracker holds.
package com.amoad;

final class AdTracker {
    interface ImpressionListener {
    }
}
