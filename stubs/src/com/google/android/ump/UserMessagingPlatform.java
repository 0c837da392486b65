// Stand-in for Google's User Messaging Platform (UMP) entry point: hands out the one
// ConsentInformation and "shows" the consent form, which here is dismissed at once with no error.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    /** Forms shown so far (the stand-in's record of what a user would have seen). */
    public static int formsShown;

    public static ConsentInformation getConsentInformation(Context context) {
        return ConsentInformation.INSTANCE;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = ConsentInformation.INSTANCE;
        if (info.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            formsShown++;
            info.consentStatus = ConsentInformation.ConsentStatus.OBTAINED;
        }
        listener.onConsentFormDismissed(null);
    }
}
