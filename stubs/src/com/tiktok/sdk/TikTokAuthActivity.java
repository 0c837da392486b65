/* Stand-in for TikTok's sign-in screen: answers with "Access_Token" and its PKCE "Code_Verifier". */
package com.tiktok.sdk;

import android.content.Intent;

import com.account.stub.ProviderActivity;

public class TikTokAuthActivity extends ProviderActivity {
    @Override
    protected void putAnswer(Intent data, String token) {
        data.putExtra("Access_Token", token);
        data.putExtra("Code_Verifier", "verifier-" + token);
    }
}
