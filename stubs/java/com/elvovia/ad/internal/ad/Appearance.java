// Stand-in for the Five SDK's internal Appearance (an ad's look settings), held by its Ad model.
package com.elvovia.ad.internal.ad;

public final class Appearance {
}
