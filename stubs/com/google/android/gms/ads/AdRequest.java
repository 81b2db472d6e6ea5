/*
 * Stand-in for Google Mobile Ads, which is not served here. There is no ad network: every load ends in
 * onAdFailedToLoad, posted to the main looper; nothing is ever loaded or shown.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
