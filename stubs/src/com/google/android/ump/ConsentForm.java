// Stand-in for UMP's ConsentForm: only the dismissal callback type the SDK hands in.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
