/*
 * Moves the blocking HttpPostJSONRequest.execute off the UI thread and hands its outcome to the
 * listener, tagged with the request type given at construction; a null response, which execute
 * returns on failure, becomes onRequestFailed.
 */
package com.selnedor.game.util;

import android.os.AsyncTask;

// Posts JSON in the background (execute(url, payload)) and tells the listener on the UI thread
public class AsyncHttpPostJSONRequest extends AsyncTask<String, Void, String> {
	public interface Listener {
		public void onRequestSucceeded(int requestType, String response_payload);
		public void onRequestFailed(int requestType);
	}
	
	private final int m_requestType;
	private final Listener m_listener;
	
	public AsyncHttpPostJSONRequest(int requestType, Listener listener) {
		m_requestType = requestType;
		m_listener = listener;
	}
	
	@Override
	protected String doInBackground(String... params) {
		// params[0] is the URL and params[1] the JSON body.
		return HttpPostJSONRequest.execute(params[0], params[1]);
	}
	
	@Override
	protected void onPostExecute(String response_payload) {
		if(response_payload == null) {
			m_listener.onRequestFailed(m_requestType);
		} else {
			m_listener.onRequestSucceeded(m_requestType, response_payload);
		}
	}
}
