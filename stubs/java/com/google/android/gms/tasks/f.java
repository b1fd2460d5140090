/* Stand-in for Google Play services' task: here every task is complete when it is made,
 * with a result or with the exception it failed with. */
package com.google.android.gms.tasks;

import android.app.Activity;

public class f<T> {
	private final T m_result;
	private final Exception m_exception;
	
	public f(T result, Exception exception) {
		m_result = result;
		m_exception = exception;
	}
	
	// Succeeded
	public boolean e() {
		return m_exception == null;
	}
	
	// The result
	public T b() {
		return m_result;
	}
	
	// The result, or the held exception of the given class
	public <X extends Throwable> T a(Class<X> exceptionType) throws X {
		if(exceptionType.isInstance(m_exception)) {
			throw exceptionType.cast(m_exception);
		}
		return m_result;
	}
	
	// Tells the listener that the task completed
	public f<T> a(Activity activity, c_2<T> listener) {
		listener.onComplete(this);
		return this;
	}
	
	// Tells the listener of a success
	public f<T> a(e<? super T> listener) {
		if(e()) {
			listener.onSuccess(m_result);
		}
		return this;
	}
}
