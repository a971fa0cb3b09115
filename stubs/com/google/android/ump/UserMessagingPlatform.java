package com.google.android.ump;

import android.content.Context;

/**
 * Stand-in for Google's User Messaging Platform, a consent service for ads that is not rebuilt
 * here. It hands out one consent record for the app.
 */
public class UserMessagingPlatform {
    private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) {
        return CONSENT_INFORMATION;
    }
}
