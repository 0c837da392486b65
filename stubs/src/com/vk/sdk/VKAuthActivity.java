/* Stand-in for VK's sign-in screen: answers with the VK user id ("uid", a long) and "token". */
package com.vk.sdk;

import android.content.Intent;

import com.account.stub.ProviderActivity;

public class VKAuthActivity extends ProviderActivity {
    @Override
    protected void putAnswer(Intent data, String token) {
        data.putExtra("uid", (long) (token.hashCode() & 0x7fffffff));
        data.putExtra("token", token);
    }
}
