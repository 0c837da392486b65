// Stand-in for Firebase Analytics: keeps the consent state the app sets (no traffic).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;
import java.util.EnumMap;
import java.util.Map;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public enum ConsentType { ANALYTICS_STORAGE, AD_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    public enum ConsentStatus { GRANTED, DENIED }

    /** The consent in force; a type never set is missing. */
    public final Map<ConsentType, ConsentStatus> consent = new EnumMap<>(ConsentType.class);

    /** Events logged, in order: the name and its parameters. */
    public final List<Map.Entry<String, Bundle>> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        consent.putAll(consentSettings);
    }

    public void logEvent(String name, Bundle params) {
        events.add(new java.util.AbstractMap.SimpleEntry<>(name, params));
    }
}
