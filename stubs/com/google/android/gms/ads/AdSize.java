/*
 * Stand-in for Google Mobile Ads, which is not served here. There is no ad network: every load ends in
 * onAdFailedToLoad, posted to the main looper; nothing is ever loaded or shown.
 */
package com.google.android.gms.ads;

public enum AdSize {
    BANNER
}
