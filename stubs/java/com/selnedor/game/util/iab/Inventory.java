/* Stand-in for the billing helper's inventory: the details of the queried products and the player's purchases, by SKU. */
package com.selnedor.game.util.iab;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, SkuDetails> m_details = new HashMap<>();
	private final Map<String, Purchase> m_purchases = new HashMap<>();
	
	void addSkuDetails(SkuDetails details) {
		m_details.put(details.getSku(), details);
	}
	
	void addPurchase(Purchase purchase) {
		m_purchases.put(purchase.getSku(), purchase);
	}
	
	public boolean hasDetails(String sku) {
		return m_details.containsKey(sku);
	}
	
	public SkuDetails getSkuDetails(String sku) {
		return m_details.get(sku);
	}
	
	public Purchase getPurchase(String sku) {
		return m_purchases.get(sku);
	}
}
