// Stand-in for UMP's ConsentRequestParameters: what one consent info request carries.
package com.google.android.ump;

public class ConsentRequestParameters {
    public final ConsentDebugSettings debugSettings;

    private ConsentRequestParameters(Builder b) {
        debugSettings = b.debugSettings;
    }

    public static class Builder {
        private ConsentDebugSettings debugSettings;

        public Builder setConsentDebugSettings(ConsentDebugSettings s) { debugSettings = s; return this; }

        /**
         * The flag is dropped in this stub, unlike UMP, which sends it with the request.
         */
        public Builder setTagForUnderAgeOfConsent(boolean b) { return this; }

        public ConsentRequestParameters build() { return new ConsentRequestParameters(this); }
    }
}
