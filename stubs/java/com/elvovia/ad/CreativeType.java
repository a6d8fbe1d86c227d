// Stand-in for the Five SDK's CreativeType: the kind of an ad's creative.
package com.elvovia.ad;

public enum CreativeType {
    MOVIE, IMAGE
}
