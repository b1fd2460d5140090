package com.selnedor.common;

// A product's price as the store gives it
public class ProductInfo {
	public float price = 0;
	public String currencyCode = null;
	public String currencySymbol = null;
	public String freeTrialPeriod = null;
	public String subscriptionPeriod = null;
}
