// Stand-in for Google Mobile Ads' AdRequest: one ad request (the app sets no options on it).
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
