/* Stand-in for the billing helper's product details, as the store lists a product. */
package com.selnedor.game.util.iab;

/**
 * Built from separate fields, unlike the sample helper's SkuDetails, which parses the store's
 * JSON.
 */
public class SkuDetails {
	private final String m_itemType;
	private final String m_sku;
	private final String m_price;
	private final String m_priceCurrencyCode;
	private final String m_freeTrialPeriod;
	private final String m_subscriptionPeriod;
	
	public SkuDetails(String itemType, String sku, String price, String priceCurrencyCode, String freeTrialPeriod, String subscriptionPeriod) {
		m_itemType = itemType;
		m_sku = sku;
		m_price = price;
		m_priceCurrencyCode = priceCurrencyCode;
		m_freeTrialPeriod = freeTrialPeriod;
		m_subscriptionPeriod = subscriptionPeriod;
	}
	
	public String getType() {
		return m_itemType;
	}
	
	public String getSku() {
		return m_sku;
	}
	
	public String getPrice() {
		return m_price;
	}
	
	public String getPriceCurrencyCode() {
		return m_priceCurrencyCode;
	}
	
	public String getFreeTrialPeriod() {
		return m_freeTrialPeriod;
	}
	
	public String getSubscriptionPeriod() {
		return m_subscriptionPeriod;
	}
}
