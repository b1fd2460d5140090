/*
 * Sends one blocking JSON POST and returns the reply body, turning any non-200 reply or I/O error
 * into null.
 */
package com.selnedor.game.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpPostJSONRequest {
	/**
	 * Applies to connecting and to each read separately, so a slow reply can take longer than 15
	 * seconds in all.
	 */
	private static final int TIMEOUT_MS = 15000;
	
	// Posts the JSON payload to the URL; returns the response body, or null when the request fails
	public static String execute(String url, String payload) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection)new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.setDoOutput(true);
			try(OutputStream out = connection.getOutputStream()) {
				out.write(payload.getBytes(StandardCharsets.UTF_8));
			}
			// Only 200 counts; a 201 or 204 also gives null, and the body is not read.
			if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try(InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				for(int read; (read = in.read(buffer)) != -1; ) {
					body.write(buffer, 0, read);
				}
			}
			// Decoded as UTF-8 whatever charset the reply declares.
			return body.toString("UTF-8");
		} catch(IOException e) {
			return null;
		} finally {
			// Runs on success, on a non-200 reply and after an error alike.
			if(connection != null) {
				connection.disconnect();
			}
		}
	}
}
