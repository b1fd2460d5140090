/* Stand-in for Google Play services' task: here every task is complete when it is made,
 * with a result or with the exception it failed with. */
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
	private final T m_result;
	private final Exception m_exception;
	
	public Task(T result, Exception exception) {
		m_result = result;
		m_exception = exception;
	}
	
	public boolean isSuccessful() {
		return m_exception == null;
	}
	
	public T getResult() {
		return m_result;
	}
	
	// The result, or the held exception of the given class
	public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
		if(exceptionType.isInstance(m_exception)) {
			throw exceptionType.cast(m_exception);
		}
		return m_result;
	}
	
	// Tells the listener that the task completed
	public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
		listener.onComplete(this);
		return this;
	}
	
	// Tells the listener of a success
	public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
		if(isSuccessful()) {
			listener.onSuccess(m_result);
		}
		return this;
	}
}
