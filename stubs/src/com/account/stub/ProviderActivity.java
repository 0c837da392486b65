/*
 * Stand-in for a provider's own sign-in screen (what a provider SDK opens for result): it answers
 * at once as SignInStub says: RESULT_OK with the provider's extras, RESULT_CANCELED, or
 * RESULT_FIRST_USER with "error". Providers whose extras differ subclass it.
 */
package com.account.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ProviderActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        switch (SignInStub.answer()) {
            case TOKEN:
                putAnswer(data, SignInStub.value());
                setResult(RESULT_OK, data);
                break;
            case CANCEL:
                setResult(RESULT_CANCELED);
                break;
            default:
                data.putExtra("error", SignInStub.value());
                setResult(RESULT_FIRST_USER, data);
        }
        finish();
    }

    protected void putAnswer(Intent data, String token) {
        data.putExtra("token", token);
        data.putExtra("uid", SignInStub.userId(token));
        data.putExtra("name", "Player " + token);
    }
}
