package com.account.session;

/*!
 * Holds a listener that can be cleared once it is no longer wanted.
 */
public abstract class ListenerHolder {
	private Object listener;

	public ListenerHolder(Object resultListener) {
		this.listener = resultListener;
	}

	protected final Object getListener() {
		return listener;
	}

	/**
	 * ApiRequester callbacks arriving afterwards find null and report nothing.
	 */
	public final void clearListener() {
		listener = null;
	}
}
