package com.account.session

import android.app.Activity
import com.google.android.gms.games.PlayGames

/**
 * Play Games sign-in (openType "17"): after the player signs in, the server auth code (OAuth 2)
 * goes to the server as the token. A sign-in that ends unauthenticated is a cancel.
 */
object PlayGameLoginHelper {
    fun login(activity: Activity, listener: CallbackListener) {
        val client = PlayGames.getGamesSignInClient(activity)
        client.signIn().addOnCompleteListener { signIn ->
            if (!signIn.isSuccessful) {
                listener.onResult("17", signIn.exception?.message ?: "")
            } else if (!signIn.result.isAuthenticated) {
                listener.onError("17")
            } else {
                val clientId = ConfigHelper.getMetaData(activity, "PlayGame_Client_ID") ?: ""
                client.requestServerSideAccess(clientId, false).addOnCompleteListener { access ->
                    if (access.isSuccessful) {
                        listener.onRequest("null", "", access.result, "", "17")
                    } else {
                        listener.onResult("17", access.exception?.message ?: "")
                    }
                }
            }
        }
    }
}
