/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here. There is no ad network:
 * every load ends in the failure callback, posted to the main looper; nothing is ever loaded or shown.
 */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
