// Stand-in for UMP's ConsentInformation: plays the consent service. A request decides whether the
// user needs a consent form: one is required (and available) for a user in the EEA, which on this
// machine means a request with the EEA debug geography. The answer comes back at once through the
// success listener.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    static final ConsentInformation INSTANCE = new ConsentInformation();

    public static class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    /** The parameters of the last request, as the service received them. */
    public static ConsentRequestParameters lastRequest;

    int consentStatus = ConsentStatus.UNKNOWN;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        lastRequest = params;
        boolean eea = params.debugSettings != null
                && params.debugSettings.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
        if (!eea) {
            consentStatus = ConsentStatus.NOT_REQUIRED;
        } else if (consentStatus != ConsentStatus.OBTAINED) {
            consentStatus = ConsentStatus.REQUIRED;
        }
        success.onConsentInfoUpdateSuccess();
    }

    public boolean isConsentFormAvailable() {
        return consentStatus == ConsentStatus.REQUIRED || consentStatus == ConsentStatus.OBTAINED;
    }

    public int getConsentStatus() {
        return consentStatus;
    }
}
