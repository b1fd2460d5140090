/* Stand-in for the billing helper's purchase: SKU, order id, token, state (0 is purchased) and developer payload. */
package com.selnedor.game.util.iab;

public class Purchase {
	private final String m_sku;
	private final String m_orderId;
	private final String m_token;
	private final int m_purchaseState;
	private final String m_developerPayload;
	
	public Purchase(String sku, String orderId, String token, int purchaseState, String developerPayload) {
		m_sku = sku;
		m_orderId = orderId;
		m_token = token;
		m_purchaseState = purchaseState;
		m_developerPayload = developerPayload;
	}
	
	public String getSku() {
		return m_sku;
	}
	
	public String getOrderId() {
		return m_orderId;
	}
	
	public String getToken() {
		return m_token;
	}
	
	public int getPurchaseState() {
		return m_purchaseState;
	}
	
	public String getDeveloperPayload() {
		return m_developerPayload;
	}
}
