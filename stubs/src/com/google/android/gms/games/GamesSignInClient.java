/*
 * Stand-in for Play Games Services' sign-in client: signIn answers as SignInStub says (a cancel is
 * an unauthenticated result, an error a failed task); requestServerSideAccess then gives the token
 * as the server auth code.
 */
package com.google.android.gms.games;

import com.account.stub.SignInStub;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GamesSignInClient {
    public Task<AuthenticationResult> signIn() {
        switch (SignInStub.answer()) {
            case TOKEN: return Task.forResult(new AuthenticationResult(true));
            case CANCEL: return Task.forResult(new AuthenticationResult(false));
            default: return Task.forException(new ApiException(8, SignInStub.value()));
        }
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        return Task.forResult(SignInStub.value());
    }
}
