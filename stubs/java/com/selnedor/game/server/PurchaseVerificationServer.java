/* Stand-in for the game's purchase verification server (the server is not rebuilt): an HTTP server on
 * this machine that answers GameActivity's JSON. Status 0 with the request's RequestId and the function
 * ValidatePurchase only for a Token that the billing stand-in issued for that ProductId; else Status 5. */
package com.selnedor.game.server;

import com.selnedor.game.util.iab.IabHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVerificationServer {
	private final HttpServer m_server;
	
	// Listens at the host, port and path of the URL
	public PurchaseVerificationServer(String url) throws IOException {
		URI uri = URI.create(url);
		m_server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		m_server.createContext(uri.getPath(), PurchaseVerificationServer::handle);
		m_server.start();
	}
	
	public void stop() {
		m_server.stop(0);
	}
	
	private static void handle(HttpExchange exchange) throws IOException {
		byte[] reply;
		int code = 200;
		try {
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			boolean issued = IabHelper.isIssued(request.getString("Token"), request.getString("ProductId"));
			reply = new JSONObject().put("Status", issued ? 0 : 5).put("RequestId", request.getString("RequestId"))
					.put("RequestFunction", "ValidatePurchase").toString().getBytes(StandardCharsets.UTF_8);
		} catch(JSONException e) {
			code = 400;
			reply = e.getMessage().getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(code, reply.length);
		try(OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}
}
