/*
 * Sends two kinds of login request through AccountApi and reports each outcome to the single
 * listener kept by ListenerHolder. Each callback checks the listener for null, so after
 * clearListener a late reply notifies no one.
 */
package com.account.session;

import org.json.JSONObject;

public class ApiRequester extends ListenerHolder<ApiRequester.ResultListener> {

	public interface ResultListener {
		void onTokenLoginSuccess();

		void onTokenLoginFailed(String error);
		
		void onFacebookLoginSuccess();
		
		void onFacebookLoginFailed(String error);
	}
	
	public ApiRequester(ResultListener resultListener) {
		super(resultListener);
	}
	
	public void loginWithToken(String authToken) {
		AccountApi.INSTANCE.loginWithToken(authToken, new ApiCallback() {
			@Override
			public void onSuccess(Object obj) {
				// The result must be a JSONObject, or the cast throws ClassCastException before
				// any listener is told.
				handleResponse((JSONObject) obj);
			}
			
			@Override
			public void onFailed(ApiError error) {
				if (getListener() != null)
					getListener().onTokenLoginFailed(error.getMsg());
			}
			
			public void handleResponse(JSONObject response) {
				if (getListener() != null)
					getListener().onTokenLoginSuccess();
			}
		});
	}
	
	public void loginWithFacebook(String token, String uid, String name) {
		AccountApi.client.request("6", token, uid, name, "", new ApiCallback() {
			@Override
			public void onSuccess(Object obj) {
				handleResponse((JSONObject) obj);
			}
			
			@Override
			public void onFailed(ApiError error) {
				if (getListener() != null)
					getListener().onFacebookLoginFailed(error.getMsg());
			}
			
			public void handleResponse(JSONObject response) {
				// This runs before the null check, so the login data is stored even when no
				// listener remains; optString gives an empty string when the response has no data
				// key.
				AppConfigHolder.INSTANCE.parseLoginData(response.optString("data"), "6");
				if (getListener() != null)
					getListener().onFacebookLoginSuccess();
			}
		});
	}
}
