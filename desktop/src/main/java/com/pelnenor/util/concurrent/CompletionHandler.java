package com.pelnenor.util.concurrent;

/**
 * Receives the outcome of an asynchronous operation.
 *
 * @param <V> the type of the operation's result
 * @param <A> the type of the object attached when the operation was started
 */
public interface CompletionHandler<V, A> {

	/**
	 * Called when the operation has completed successfully.
	 */
	void completed(V result, A attachment);

	/**
	 * Called when the operation has failed.
	 */
	void failed(Throwable exc, A attachment);
}
