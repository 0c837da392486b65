/* Stand-in for the LINE SDK's LineLoginApi: the login intent opens the stand-in LINE screen; its result is read back. */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.account.stub.ProviderActivity;
import com.linecorp.linesdk.LineApiResponseCode;

public class LineLoginApi {
    /**
     * The channel id is ignored in this stub, unlike the LINE SDK, which signs in to that channel.
     */
    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent(context, ProviderActivity.class).putExtra("provider", "line");
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data != null && data.hasExtra("token")) {
            return new LineLoginResult(LineApiResponseCode.SUCCESS, data.getStringExtra("uid"),
                    data.getStringExtra("name"), data.getStringExtra("token"), null);
        }
        if (data == null || !data.hasExtra("error")) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, null, null);
        }
        return new LineLoginResult(LineApiResponseCode.AUTHENTICATION_AGENT_ERROR, null, null, null,
                data.getStringExtra("error"));
    }
}
