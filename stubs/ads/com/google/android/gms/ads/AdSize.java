// A plain stand-in for the Google Mobile Ads SDK with no ad network: the banner sizes the
// app asks for.
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * These carry no size, unlike the SDK, where BANNER is 320 by 50.
     */
    public static final AdSize BANNER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
