// Stand-in for the Five SDK's FiveAdInterface: any Five ad.
package com.elvovia.ad;

public interface FiveAdInterface {
    FiveAdState getState();
}
