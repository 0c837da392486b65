/* Stand-in for the X (Twitter) kit's TwitterAuthClient: authorize opens the stand-in X sign-in screen; onActivityResult answers the callback. */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.account.stub.ProviderActivity;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public static final int REQUEST_CODE = 140;
    private Callback<TwitterSession> callback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.callback = callback;
        activity.startActivityForResult(new Intent(activity, ProviderActivity.class)
                .putExtra("provider", "x"), REQUEST_CODE);
    }

    /** Like the X kit, a closed screen is a failure too ("Authorize failed."). */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) return;
        if (resultCode == Activity.RESULT_OK && data != null) {
            String token = data.getStringExtra("token");
            callback.success(new TwitterSession(data.getStringExtra("uid"), data.getStringExtra("name"),
                    token, "secret-" + token));
        } else {
            String error = data == null ? null : data.getStringExtra("error");
            callback.failure(new TwitterException(error == null ? "Authorize failed." : error));
        }
    }
}
