/* Stand-in for the X (Twitter) kit's session: the user and the OAuth token with its secret. */
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final String userId;
    private final String userName;
    private final String token;
    private final String secret;

    public TwitterSession(String userId, String userName, String token, String secret) {
        this.userId = userId;
        this.userName = userName;
        this.token = token;
        this.secret = secret;
    }

    public String getUserId() { return userId; }

    public String getUserName() { return userName; }

    public String getToken() { return token; }

    public String getSecret() { return secret; }
}
