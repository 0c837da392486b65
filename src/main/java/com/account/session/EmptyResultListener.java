/*
 * Gives six CallbackListener callbacks empty bodies so a subclass overrides only those it needs;
 * being abstract, it cannot be instantiated itself.
 */
package com.account.session;

public abstract class EmptyResultListener implements CallbackListener {
	@Override
	public void onSuccess() {}

	@Override
	public void onRequest(String uid, String name, String token, String appToken, String openType) {}

	@Override
	public void onResult(String openType, String message) {}
	
	@Override
	public void onError(String openType) {}
	
	@Override
	public void onMessage(String message) {}

	@Override
	public void onCancel() {}
}
