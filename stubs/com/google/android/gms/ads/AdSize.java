package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for a banner size of the Google Mobile Ads SDK: the width asked for and a fixed banner
 * height, in dp.
 */
public class AdSize {
    private static final int BANNER_HEIGHT = 50;

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Height is fixed at 50, unlike the SDK, which sizes it for the device.
        return new AdSize(width, BANNER_HEIGHT);
    }
}
