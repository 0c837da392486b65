package com.account.session;

/*!
 * Holds a listener that can be cleared once it is no longer wanted.
 */
public abstract class ListenerHolder<V> {
	private V listener;

	public ListenerHolder(V resultListener) {
		this.listener = resultListener;
	}

	protected final V getListener() {
		return listener;
	}

	/**
	 * ApiRequester callbacks arriving afterwards find null and report nothing.
	 */
	public final void clearListener() {
		listener = null;
	}
}
