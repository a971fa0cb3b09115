package com.google.android.ump;

/**
 * Stand-in for the consent record of Google's User Messaging Platform. No consent form exists
 * here, so the status stays UNKNOWN, and the free app shows no ads, unless a test's own call to
 * setConsentStatus changes it.
 */
public class ConsentInformation {
    public static class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
    }

    private int consentStatus = ConsentStatus.UNKNOWN;

    public int getConsentStatus() {
        return consentStatus;
    }

    /**
     * For tests only: what the consent form would have recorded.
     */
    public void setConsentStatus(int consentStatus) {
        this.consentStatus = consentStatus;
    }
}
