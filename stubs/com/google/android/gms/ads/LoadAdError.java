package com.google.android.gms.ads;

/**
 * Stand-in for the failed load report of the Google Mobile Ads SDK.
 */
public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
