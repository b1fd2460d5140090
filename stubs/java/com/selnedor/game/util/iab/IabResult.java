/* Stand-in for the billing helper's result: the store's response code (0 is success) and a message. */
package com.selnedor.game.util.iab;

public class IabResult {
	private final int m_response;
	private final String m_message;
	
	public IabResult(int response, String message) {
		m_response = response;
		m_message = message;
	}
	
	public int getResponse() {
		return m_response;
	}
	
	public boolean isSuccess() {
		return m_response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
	
	public boolean isFailure() {
		return !isSuccess();
	}
	
	@Override
	public String toString() {
		return m_message + " (response " + m_response + ")";
	}
}
