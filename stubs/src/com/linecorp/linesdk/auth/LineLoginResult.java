/* Stand-in for the LINE SDK's login result (response code, profile, access token, error). */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;

/**
 * Profile, token and error are plain strings in this stub, while the LINE SDK wraps them in
 * profile, credential and error objects.
 */
public class LineLoginResult {
    private final LineApiResponseCode responseCode;
    private final String userId;
    private final String displayName;
    private final String accessToken;
    private final String errorMessage;

    LineLoginResult(LineApiResponseCode responseCode, String userId, String displayName,
                    String accessToken, String errorMessage) {
        this.responseCode = responseCode;
        this.userId = userId;
        this.displayName = displayName;
        this.accessToken = accessToken;
        this.errorMessage = errorMessage;
    }

    public LineApiResponseCode getResponseCode() { return responseCode; }

    public String getUserId() { return userId; }

    public String getDisplayName() { return displayName; }

    public String getAccessToken() { return accessToken; }

    public String getErrorMessage() { return errorMessage; }
}
