package com.account.session;

/**
 * No-op defaults for every callback, so subclasses override only the events they need.
 */
public abstract class EmptyResultListener implements CallbackListener {
	@Override
	public void onSuccess() {}

	@Override
	public void onRequest(String externNode, String accessToken, String nqsign, String networkId, String resetRule) {}

	@Override
	public void onResult(String externNode, String accessToken) {}
	
	@Override
	public void onError(String error) {}
	
	@Override
	public void onMessage(String err) {}

	@Override
	public void onCancel() {}
}
