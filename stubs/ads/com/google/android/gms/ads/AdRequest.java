// A plain stand-in for the Google Mobile Ads SDK with no ad network: a request holds nothing,
// and every load made with it answers ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        /**
         * This holds no targeting, unlike the SDK's Builder, which also takes keywords and test
         * devices.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
