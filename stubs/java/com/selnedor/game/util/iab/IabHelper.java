/* Stand-in for the Play Store's in-app billing (the store is not rebuilt). It holds the store's catalogue,
 * the player's purchases and the tokens it issued; only a test's own call fills the catalogue or makes a
 * product paid or owned. It answers unpaid: a purchase flow fails with the SKU unless a test's call has set
 * that product paid. Every call reports at once. */
package com.selnedor.game.util.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Unlike Google's sample helper, no call here checks that setup is done, and setup, queries and
 * consumes report to their listener before returning rather than later.
 */
public class IabHelper {
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	
	private static final Map<String, SkuDetails> s_catalogue = new HashMap<>();
	private static final Map<String, Purchase> s_owned = new LinkedHashMap<>();
	private static final Map<String, String> s_issuedTokens = new HashMap<>();
	private static final Set<String> s_paid = new HashSet<>();
	
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}
	
	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}
	
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}
	
	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
	
	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}
	
	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}
	
	// region The store
	public static synchronized void reset() {
		s_catalogue.clear();
		s_owned.clear();
		s_issuedTokens.clear();
		s_paid.clear();
	}
	
	public static synchronized void addProduct(SkuDetails details) {
		s_catalogue.put(details.getSku(), details);
	}
	
	public static synchronized void setPaid(String sku) {
		s_paid.add(sku);
	}
	
	// The store sells the product to the player: a new order id and token
	public static synchronized Purchase own(String sku) {
		String token = UUID.randomUUID().toString();
		s_issuedTokens.put(token, sku);
		Purchase purchase = new Purchase(sku, "order-" + UUID.randomUUID(), token, 0, "");
		s_owned.put(sku, purchase);
		return purchase;
	}
	
	// The player owns the purchase as given; its token counts as issued only if the store issued it
	public static synchronized void own(Purchase purchase) {
		s_owned.put(purchase.getSku(), purchase);
	}
	
	public static synchronized boolean isIssued(String token, String sku) {
		return sku.equals(s_issuedTokens.get(token));
	}
	
	private static synchronized IabResult consume(Purchase purchase) {
		if(s_owned.remove(purchase.getSku()) == null) {
			return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
	}
	// endregion
	
	private boolean m_setupDone = false;
	private int m_purchaseRequestCode;
	private String m_purchaseSku;
	private OnIabPurchaseFinishedListener m_purchaseListener = null;
	
	/**
	 * The public key is ignored, so no purchase signature is ever checked; the sample helper
	 * verifies each purchase against it.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}
	
	public void enableDebugLogging(boolean enable) {
	}
	
	/**
	 * Setup always succeeds here, whereas the sample helper binds to the billing service and can
	 * report that billing is unavailable.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		m_setupDone = true;
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}
	
	public boolean isSetupDone() {
		return m_setupDone;
	}
	
	/**
	 * A pending purchase is dropped at once, unlike the sample helper, which waits for a running
	 * operation before disposing.
	 */
	public void disposeWhenFinished() {
		m_setupDone = false;
		m_purchaseListener = null;
	}
	
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
			QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		Inventory inventory = new Inventory();
		synchronized(IabHelper.class) {
			if(querySkuDetails) {
				addDetails(inventory, moreItemSkus, ITEM_TYPE_INAPP);
				addDetails(inventory, moreSubsSkus, ITEM_TYPE_SUBS);
			}
			for(Purchase purchase : s_owned.values()) {
				inventory.addPurchase(purchase);
			}
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
	}
	
	private static void addDetails(Inventory inventory, List<String> skus, String itemType) {
		for(String sku : skus) {
			SkuDetails details = s_catalogue.get(sku);
			if(details != null && details.getType().equals(itemType)) {
				inventory.addSkuDetails(details);
			}
		}
	}
	
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) throws IabAsyncInProgressException {
		launchPurchaseFlow(activity, sku, ITEM_TYPE_INAPP, null, requestCode, listener, extraData);
	}
	
	// Starts the store's purchase screen; handleActivityResult ends the flow
	public void launchPurchaseFlow(Activity activity, String sku, String itemType, List<String> oldSkus, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		if(m_purchaseListener != null) {
			throw new IabAsyncInProgressException("The purchase of " + m_purchaseSku + " is in progress.");
		}
		m_purchaseRequestCode = requestCode;
		m_purchaseSku = sku;
		m_purchaseListener = listener;
		activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku).putExtra("type", itemType), requestCode);
	}
	
	/**
	 * resultCode and data are ignored, so the outcome comes only from setPaid; the sample helper
	 * reads the store's response code and purchase data from the intent.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode != m_purchaseRequestCode || m_purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = m_purchaseListener;
		m_purchaseListener = null;
		boolean paid;
		synchronized(IabHelper.class) {
			paid = s_paid.contains(m_purchaseSku);
		}
		if(paid) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), own(m_purchaseSku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "The purchase was not paid"),
					new Purchase(m_purchaseSku, null, null, BILLING_RESPONSE_RESULT_USER_CANCELED, ""));
		}
		return true;
	}
	
	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		listener.onConsumeFinished(purchase, consume(purchase));
	}
	
	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) throws IabAsyncInProgressException {
		List<IabResult> results = new ArrayList<>();
		for(Purchase purchase : purchases) {
			results.add(consume(purchase));
		}
		listener.onConsumeMultiFinished(purchases, results);
	}
}
