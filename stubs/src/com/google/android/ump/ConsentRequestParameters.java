// Stand-in for UMP's ConsentRequestParameters: what one consent info request carries.
package com.google.android.ump;

public class ConsentRequestParameters {
    public final ConsentDebugSettings debugSettings;
    public final boolean underAgeOfConsent;

    private ConsentRequestParameters(Builder b) {
        debugSettings = b.debugSettings;
        underAgeOfConsent = b.underAge;
    }

    public static class Builder {
        private ConsentDebugSettings debugSettings;
        private boolean underAge;

        public Builder setConsentDebugSettings(ConsentDebugSettings s) { debugSettings = s; return this; }

        public Builder setTagForUnderAgeOfConsent(boolean b) { underAge = b; return this; }

        public ConsentRequestParameters build() { return new ConsentRequestParameters(this); }
    }
}
