// Stand-in for the AMoAd SDK's AdResult: the outcome of a load.
package com.amoad;

public enum AdResult {
    Success, Failure, Empty
}
