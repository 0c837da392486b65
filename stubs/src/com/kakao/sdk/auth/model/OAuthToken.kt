/* Stand-in for the Kakao SDK's OAuth token. */
package com.kakao.sdk.auth.model

class OAuthToken(val accessToken: String)
