package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config, whose servers can't be reached here. It answers as a config
 * with nothing fetched and no defaults does: every flag is false, so native ads and the EU consent
 * group stay off.
 */
public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Key ignored, unlike Firebase lookups.
     */
    public boolean getBoolean(String key) {
        return false;
    }
}
