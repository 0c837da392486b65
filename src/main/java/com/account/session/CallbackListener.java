package com.account.session;

/**
 * How a sign-in provider's helper answers the page that started it: onRequest(uid, name, token,
 * appToken, openType) when the provider gave a token, onError(openType) for a cancel,
 * onResult(openType, message) for an error.
 */
public interface CallbackListener {
	void onSuccess();

	void onRequest(String uid, String name, String token, String appToken, String openType);

	void onResult(String openType, String message);

	void onError(String openType);

	void onMessage(String message);

	void onCancel();
}
