package com.account.session;

import org.json.JSONObject;

/**
 * Results reach the listener only while it is set; once clearListener runs, late responses are
 * dropped.
 */
public class ApiRequester extends ListenerHolder<ApiRequester.ResultListener> {

	public interface ResultListener {
		void onDataLoaded();

		void onDataError(String error);
		
		void onReported();
		
		void onReportError(String error);
	}
	
	public ApiRequester(ResultListener resultListener) {
		super(resultListener);
	}
	
	public void requestData(String externNode) {
		AccountApi.INSTANCE.loginWithToken(externNode, new ApiCallback() {
			@Override
			public void onSuccess(Object obj) {
				// Throws ClassCastException if a success result is not a JSONObject.
				handleResponse((JSONObject) obj);
			}
			
			@Override
			public void onFailed(ApiError error) {
				// The listener may already be cleared when the response arrives.
				if (getListener() != null)
					((ResultListener)getListener()).onDataError(error.getMsg());
			}
			
			public void handleResponse(JSONObject resetResponse) {
				if (getListener() != null)
					((ResultListener)getListener()).onDataLoaded();
			}
		});
	}
	
	public void submitReport(String version, String reason, String message) {
		AccountApi.client.request("6", version, reason, message, "", new ApiCallback() {
			@Override
			public void onSuccess(Object obj) {
				handleResponse((JSONObject) obj);
			}
			
			@Override
			public void onFailed(ApiError error) {
				if (getListener() != null)
					((ResultListener)getListener()).onReportError(error.getMsg());
			}
			
			public void handleResponse(JSONObject resetResponse) {
				AppConfigHolder.INSTANCE.parseLoginData(resetResponse.optString("data"), "6");
				if (getListener() != null)
					((ResultListener)getListener()).onReported();
			}
		});
	}
}
