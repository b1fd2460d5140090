/*
 * Connects a native game engine to Google Play services on Android: Play Games sign-in with
 * achievements and leaderboards, in-app billing with server-side purchase validation, several ad
 * providers, backup and a promo-code prompt. The lifecycle drives setup. onCreate builds the
 * sign-in client and backup manager, onResume retries silent sign-in, and onAfterInit starts
 * billing. Once billing setup finishes, the inventory is queried, subscriptions and
 * non-consumables are restored and consumables are consumed. Purchases are validated by posting
 * their token to a verification URL, either one at a time through an async task or as a batch on a
 * worker thread, and outcomes reach the engine through native methods and purchaseStateChanged.
 * Restored purchases and subscriptions are remembered as booleans in default shared preferences,
 * while the sign-in flag lives in the activity's own preferences.
 */
package com.selnedor.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.selnedor.common.ProductInfo;
import com.selnedor.game.ads.AdMobSDKSupport;
import com.selnedor.game.ads.FacebookAdSDKSupport;
import com.selnedor.game.ads.IRewardedAdSupport;
import com.selnedor.game.ads.MyTargetSDKSupport;
import com.selnedor.game.ads.NativeAdViewBridgeInterface;
import com.selnedor.game.ads.UnityAdsSDKSupport;
import com.selnedor.game.shared.GameActivityBase;
import com.selnedor.game.shared.GameActivityBaseCore;
import com.selnedor.game.util.AsyncHttpPostJSONRequest;
import com.selnedor.game.util.HttpPostJSONRequest;
import com.selnedor.game.util.iab.IabHelper;
import com.selnedor.game.util.iab.IabHelper.IabAsyncInProgressException;
import com.selnedor.game.util.iab.IabResult;
import com.selnedor.game.util.iab.Inventory;
import com.selnedor.game.util.iab.Purchase;
import com.selnedor.game.util.iab.SkuDetails;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses can override isGoogleSignInAllowed and allow_rendering_on_pause to opt into sign-in
 * persistence and into rendering while a rewarded ad shows.
 */
public abstract class GameActivity extends GameActivityBase {
	private static final String TAG = GameActivity.class.getName();
	
	// Request codes for the UIs that are shown with startActivityForResult:
	static final int RC_SIGN_IN = 9001;
	/**
	 * Request code for Play Games screens whose results are ignored; onActivityResult has no
	 * branch for it, so the result is offered to the billing helper and then to the superclass.
	 */
	static final int RC_UNUSED = 9002;
	
	// Client used to sign in with Google APIs
	private GoogleSignInClient mGoogleSignInClient = null;
	// Client used to interact with Google Achievements API
	private AchievementsClient mAchievementsClient = null;
    // Client used to interact with Google Leaderboards API
    private LeaderboardsClient mLeaderboardsClient = null;
    
    /**
     * Implemented in native code; the sign-in and promo-code callbacks are posted through
     * runOnGlSurface, while nativeOnProductListReceived is called directly from the billing
     * callbacks.
     */
    public native void nativeOnPromoCodeInput(String promocode_string);
    protected native void nativeOnProductListReceived();
	protected native void nativeOnSignInSucceeded();
	protected native void nativeOnSignInFailed();
	
	// google play services class overrides
	protected boolean isGoogleSignInAllowed() {
		// Denying by default makes isGoogleSignInRequired return false regardless of the stored
		// flag.
		return false;
	}
	
	protected final boolean isGoogleSignInRequired() {
		if(isGoogleSignInAllowed() == false) {
			return false;
		}
		// getPreferences opens the activity-private file, separate from the default shared
		// preferences that hold purchase flags; onSignInSucceeded and onSignInFailed keep
		// signin_required_key in this same file.
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		
		return prefs.getBoolean(signin_required_key, false);
	}
	
	protected String replaceLanguageAndRegion(String str) {
		// The Locale lookup is skipped when neither placeholder occurs. Example:
		// "help_%lang%_%region%" under an en_US default locale becomes "help_en_us"; a locale
		// without a country gives "help_en_".
		if(str.contains("%lang%") || str.contains("%region%")) {
			Locale loc = Locale.getDefault();
			// Locale subtags are lowercase
		    str = str.replace("%lang%", loc.getLanguage().toLowerCase());
		    str = str.replace("%region%", loc.getCountry().toLowerCase());
		}
		return str;
	}
	
	/**
     * Start a user-initiated sign-in flow. This should only be called in
	 * response to a user action. Returns immediately.
     */
	protected void beginUserInitiatedSignIn() {
		// No-op until onCreate has built the client; the chosen account comes back through
		// onActivityResult under RC_SIGN_IN.
		if(mGoogleSignInClient != null) {
			startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
		}
    }
	
	/**
	 * Google specific
	 */
	protected final boolean checkGooglePlayServices() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		if (result != ConnectionResult.SUCCESS) {
			// Only user-resolvable errors get the Play services dialog; any other non-success code
			// returns false without a message.
			if (googleAPI.isUserResolvableError(result)) {
				// show dialog with info message
				googleAPI.getErrorDialog(this, result, 1).show();
			}
			
			return false;
		}
		
		return true;
	}
	
	// region In-App Billing
	// tag for debug messages
	private static final String TAG_PURCHASE = "purchase";
	
	// The helper object
	IabHelper m_iabHelper;
	/**
	 * Key for a non-consumable's restored flag: SKU "gold" becomes "non_consumable_purchase_gold"
	 * in default shared preferences.
	 */
	private static final String PURCHASE_KEY_PREFIX = "non_consumable_purchase_";
	final private static String DB_INITIALIZED = "db_initialized";
	/**
	 * Same scheme for subscriptions: "subscription_" + SKU, true while the subscription counts as
	 * restored.
	 */
	private static final String SUBSCRIPTION_KEY_PREFIX = "subscription_";
	
	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;
	
	// The system property purchase.verification.url points it at another server
	static final String PURCHASE_VERIFICATION_URL = System.getProperty("purchase.verification.url", "https://purchase-verification.example/verify_purchase/android");
	
	// SKU inventory
	Inventory m_iabSKUInventory = null;
	
	// Backup Stuff
	private BackupManager m_backupManager = null;
	/**
	 * Observer passed to requestRestore; it is built in onCreate together with m_backupManager, so
	 * both stay null when the save-prefix resource is missing.
	 */
	private RestoreObserver m_backupRestoreObserver = null;
	
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener m_iabGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Runs after billing setup and caches the inventory for getProductInfo. Work happens in
		// order: revoke lost subscriptions, restore owned ones, then handle in-app products.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// Have we been disposed of in the meantime? If so, quit.
			if(m_iabHelper == null) return;
			
			// Is it a failure?
			if(result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}
			
			m_iabSKUInventory = inventory;
			nativeOnProductListReceived();
			
			// First pass revokes: a SKU flagged restored whose purchase is absent, in a state
			// other than 0, or fails verifyDeveloperPayload gets state code 8 and its flag
			// cleared.
			String[] subscription_skus = nativeGetInAppSubscriptionsSKUs();
			for(String sku : subscription_skus) {
				Purchase subscription = inventory.getPurchase(sku);
				// A subscription that is not in the purchased state counts as missing
				if(subscription != null && subscription.getPurchaseState() != 0) {
					subscription = null;
				}
				if((subscription == null || !verifyDeveloperPayload(subscription)) && isSubscriptionRestored(sku)) {
					// Subscription was restored before, but is no longer owned: abort it
					purchaseStateChanged(sku, 8);
					reportSubscriptionRestored(sku, false);
				}
			}
			
			// Second pass restores: an owned SKU in state 0 that passes the payload check and is
			// not yet flagged gets state code 7 and its flag set. The ownership conditions of the
			// two passes exclude each other, so one query never both revokes and restores the same
			// SKU.
			for(String sku : subscription_skus) {
				Purchase subscription = inventory.getPurchase(sku);
				if(subscription == null || subscription.getPurchaseState() != 0) {
					continue;
				}
				
				if(!verifyDeveloperPayload(subscription)) {
					continue;
				}
				
				if(!isSubscriptionRestored(sku)) {
					// Subscription is owned but wasn't restored before: restore it
					purchaseStateChanged(sku, 7);
					reportSubscriptionRestored(sku, true);
				}
			}
			
			// Owned consumables are collected for consumption; non-consumables are collected only
			// when not yet flagged restored, so one that is already restored causes no further
			// network request.
			ArrayList<Purchase> consumable_purchases_to_consume = new ArrayList<>();
			ArrayList<Purchase> non_consumable_purchases_to_validate_and_restore = new ArrayList<>();
			String[] iap_skus = nativeGetInAppProductsSKUs();
			
			for(String sku : iap_skus) {
				Purchase purchase = inventory.getPurchase(sku);
				if(purchase != null) {
					if(!verifyDeveloperPayload(purchase)) {
						continue;
					}
					if(nativeIsInAppProductConsumable(sku)) {
						consumable_purchases_to_consume.add(purchase);
					} else if(!isPurchaseRestored(sku)) {
						non_consumable_purchases_to_validate_and_restore.add(purchase);
					}
				}
			}
			
			// Both lists are validated on a worker thread, and only purchases the server accepts
			// reach these callbacks, which run on the UI thread. An empty list still produces a
			// callback with an empty list.
			verifyPurchaseList(consumable_purchases_to_consume, new PurchaseListVerificationListener() {
				@Override
				public void onVerified(List<Purchase> purchases) {
					try {
						m_iabHelper.consumeAsync(purchases, m_iabConsumeMultiFinishedListener);
					} catch(IabAsyncInProgressException e) {
						complain("Error: " + e.getLocalizedMessage());
						return;
					}
				}
			});
			
			verifyPurchaseList(non_consumable_purchases_to_validate_and_restore, new PurchaseListVerificationListener() {
				@Override
				public void onVerified(List<Purchase> purchases) {
					for(Purchase purchase : purchases) {
						final String sku = purchase.getSku();
						// State code 7 plus the stored flag mark the non-consumable as restored,
						// so the next inventory query skips it.
						purchaseStateChanged(sku, 7);
						reportPurchaseRestored(sku);
					}
				}
			});
		}
	};
	
	/**
	 * Used by rerequestProductsDetails when no inventory is cached; it only stores the inventory
	 * and notifies the engine, without restoring or consuming anything.
	 */
	IabHelper.QueryInventoryFinishedListener m_iabGotAvailablePurchasesPricesListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// Have we been disposed of in the meantime? If so, quit.
			if(m_iabHelper == null) return;
			
			// Is it a failure?
			if(result.isFailure()) {
				complain("prices - Failed to query inventory: " + result);
				return;
			}
			
			m_iabSKUInventory = inventory;
			nativeOnProductListReceived();
		}
	};
	
	IabHelper.OnIabPurchaseFinishedListener m_iabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Handles the end of a purchase flow. A failure is reported with its response code only
		// when a purchase object came back; with a null purchase nothing reaches the engine.
		public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
			// If we were disposed of in the meantime, quit.
			if(m_iabHelper == null) return;
			
			if(result.isFailure()) {
				
				if(purchase != null) {
					complain("Error purchasing: " + result);
					purchaseStateChanged(purchase.getSku(), result.getResponse());
				}
				
				return;
			}
			if(!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}
			
			// Subscriptions skip server validation. The response code is reported and the restored
			// flag set at once, so the next inventory query does not restore the subscription
			// again.
			if(Arrays.asList(nativeGetInAppSubscriptionsSKUs()).contains(purchase.getSku())) {
				final String sku = purchase.getSku();
				purchaseStateChanged(sku, result.getResponse());
				reportSubscriptionRestored(sku, true);
			} else if(nativeIsInAppProductConsumable(purchase.getSku())) {
				// Consumables are validated first and consumed only if the server accepts them;
				// the engine hears of the purchase in m_iabConsumeFinishedListener after
				// consumption succeeds.
				verifyPurchase(purchase, new PurchaseVerificationListener() {
					@Override
					public void onVerified() {
						try {
							m_iabHelper.consumeAsync(purchase, m_iabConsumeFinishedListener);
						} catch(IabAsyncInProgressException e) {
							complain("Error: " + e.getLocalizedMessage());
						}
					}
				});
			} else {
				// Non-consumables are reported with the purchase response code once validated; the
				// restored flag is not written here.
				verifyPurchase(purchase, new PurchaseVerificationListener() {
					@Override
					public void onVerified() {
						purchaseStateChanged(purchase.getSku(), result.getResponse());
					}
				});
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener m_iabConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// On success the engine receives the consume response code for the SKU; on failure a log
		// line is written and the engine gets no state change.
		public void onConsumeFinished(final Purchase purchase, IabResult result) {
			// If we were disposed of in the meantime, quit.
			if(m_iabHelper == null) return;
			
			if(result.isSuccess()) {
				purchaseStateChanged(purchase.getSku(), result.getResponse());
			} else {
				complain("Error while consuming: " + result);
			}
		}
	};
	
	/**
	 * Batch variant used after inventory queries. Purchases and results are parallel lists matched
	 * by index i, and a null entry on either side is skipped.
	 */
	IabHelper.OnConsumeMultiFinishedListener m_iabConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
			if(m_iabHelper == null) {
				return;
			}
			
			for(int i = 0; i < purchases.size(); ++i) {
				Purchase purchase = purchases.get(i);
				IabResult result = results.get(i);
				if(purchase == null || result == null) {
					continue;
				}
				
				if(result.isSuccess()) {
					purchaseStateChanged(purchase.getSku(), result.getResponse());
				} else {
					complain("Error while consuming: " + result);
				}
			}
		}
	};
	
	/**
	 * Used only by devConsumeNonConsumableIAPs; it reports the fixed state code 1 for each
	 * consumed SKU instead of the consume response code.
	 */
	IabHelper.OnConsumeMultiFinishedListener m_devIABConsumeNonConsumableFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
			if(m_iabHelper == null) {
				return;
			}
			
			for(int i = 0; i < purchases.size(); ++i) {
				Purchase purchase = purchases.get(i);
				IabResult result = results.get(i);
				if(purchase == null || result == null) {
					continue;
				}
				
				if(result.isSuccess()) {
					purchaseStateChanged(purchase.getSku(), 1);
				} else {
					complain("Error while consuming: " + result);
				}
			}
		}
	};
	
	/**
	 * Validates one purchase through an AsyncHttpPostJSONRequest that is created and executed on
	 * the UI thread. The listener is called only on acceptance; rejection, bad JSON or no response
	 * only log, so the caller never hears of a failure. A null listener means no request is sent.
	 */
	void verifyPurchase(final Purchase purchase, final PurchaseVerificationListener listener) {
		if(listener == null)
			return;
		// A fresh random id is used for each request, and the server must echo it, so a reply
		// carrying another id is rejected.
		final String requestID = UUID.randomUUID().toString();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// request type 1: purchase validation
				AsyncTask<String, Void, String> task = new AsyncHttpPostJSONRequest(1, new AsyncHttpPostJSONRequest.Listener() {
					@Override
					public void onRequestSucceeded(int requestType, String response_payload) {
						switch(requestType) {
							case 1:
								try {
									JSONObject result = new JSONObject(response_payload);
									
									final int Status = result.getInt("Status");
									// Acceptance needs all three: Status 0, the echoed RequestId
									// and RequestFunction "ValidatePurchase". Statuses 5, 6 and 7
									// log a fraud analytics event; any other reply only logs.
									if(Status == 0 && result.getString("RequestId").compareTo(requestID) == 0 && result.getString("RequestFunction").compareTo("ValidatePurchase") == 0) {
										logAnalyticsEvent("iap_verified", "product_id", purchase.getSku());
										listener.onVerified();
									} else if(Status == 5 || Status == 6 || Status == 7) {
										logAnalyticsEvent("iap_fraud_detected");
										final String error_info = "Error: " + purchase.getOrderId() + " validation failed (Purchase was most likely a fraud attempt)";
										complain(error_info);
									} else {
										final String error_info = "Error: " + purchase.getOrderId() + " validation failed";
										complain(error_info);
									}
								} catch(JSONException e) {
									final String error_info = "Error: " + e.getLocalizedMessage();
									complain(error_info);
								}
						}
					}
					
					@Override
					public void onRequestFailed(int requestType) {
						switch(requestType) {
							case 1:
								logAnalyticsEvent("iap_verification_no_response");
								final String error_info = "Error: " + purchase.getOrderId() + " validation failed (due to unknown technical issue)";
								complain(error_info);
								break;
						}
					}
				});
				
				String url = PURCHASE_VERIFICATION_URL;
				String payload;
				try {
					// Body posted to the verification URL: the request id, the package name as
					// sender, the purchase token and the SKU.
					JSONObject data = new JSONObject();
					data.put("RequestId", requestID);
					data.put("SenderId", getPackageName());
					data.put("Token", purchase.getToken());
					data.put("ProductId", purchase.getSku());
					payload = data.toString();
				} catch(JSONException e) {
					final String error_info = "Error: " + e.getLocalizedMessage();
					complain(error_info);
					return;
				}
				if(payload == null || payload.isEmpty()) {
					return;
				}
				
				task.execute(url, payload);
			}
		});
	}
	
	/**
	 * Single-purchase callback, called only for purchases the server accepts.
	 */
	public interface PurchaseVerificationListener {
		public void onVerified();
	}
	
	/**
	 * Validates the list one purchase after another on a new thread, with one blocking
	 * PurchaseVerifier call per purchase, then hands the accepted subset to the listener on the UI
	 * thread. A rejected purchase does not stop the others. A null listener means no thread is
	 * started.
	 */
	void verifyPurchaseList(final List<Purchase> purchases, final PurchaseListVerificationListener listener) {
		if(listener == null)
			return;
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				final List<Purchase> verified_purchases = new ArrayList<>();
				
				for(Purchase purchase : purchases) {
					PurchaseVerifier verifier = new PurchaseVerifier(purchase);
					if(verifier.isValid()) {
						verified_purchases.add(purchase);
					}
				}
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onVerified(verified_purchases);
					}
				});
			}
		});
		
		thread.start();
	}

	/**
	 * Synchronous counterpart of verifyPurchase. It uses the same request body and acceptance
	 * rules but returns the verdict instead of calling back, and it blocks on the HTTP post, which
	 * is why verifyPurchaseList runs it on its worker thread.
	 */
	class PurchaseVerifier {
		private final Purchase mPurchase;
		private boolean mVerified = false;

		public PurchaseVerifier(Purchase purchase) {
			mPurchase = purchase;
			mVerified = false;
		}
		
		public boolean isValid() {
			// Reset so that a repeated isValid call starts from false; every early return below
			// yields false.
			mVerified = false;

			String requestID = UUID.randomUUID().toString();
			String url = PURCHASE_VERIFICATION_URL;
			String payload;
			try {
				JSONObject data = new JSONObject();
				data.put("RequestId", requestID);
				data.put("SenderId", getPackageName());
				data.put("Token", mPurchase.getToken());
				data.put("ProductId", mPurchase.getSku());
				payload = data.toString();
			} catch(JSONException e) {
				final String error_info = "Error: " + e.getLocalizedMessage();
				complain(error_info);
				return mVerified;
			}

			if(payload == null || payload.isEmpty()) {
				return mVerified;
			}

			// A null response means the post failed or returned nothing; it is treated as a
			// technical failure, not as fraud.
			String response = HttpPostJSONRequest.execute(url, payload);
			if(response == null) {
				logAnalyticsEvent("iap_verification_no_response");
				final String error_info = "Error: " + mPurchase.getOrderId() + " validation failed (due to unknown technical issue)";
				complain(error_info);
				return mVerified;
			}
			
			try {
				JSONObject result = new JSONObject(response);

				final int Status = result.getInt("Status");
				// Same three-part acceptance test as in verifyPurchase.
				if(Status == 0 && result.getString("RequestId").compareTo(requestID) == 0 && result.getString("RequestFunction").compareTo("ValidatePurchase") == 0) {
					logAnalyticsEvent("iap_verified", "product_id", mPurchase.getSku());
					mVerified = true;
				} else if(Status == 5 || Status == 6 || Status == 7) {
					logAnalyticsEvent("iap_fraud_detected");
					final String error_info = "Error: " + mPurchase.getOrderId() + " validation failed (Purchase was most likely a fraud attempt)";
					complain(error_info);
				} else {
					final String error_info = "Error: " + mPurchase.getOrderId() + " validation failed";
					complain(error_info);
				}
			} catch(JSONException e) {
				final String error_info = "Error: " + e.getLocalizedMessage();
				complain(error_info);
				return mVerified;
			}

			return mVerified;
		}
	}
	
	/**
	 * Receives only the accepted subset, on the UI thread.
	 */
	public interface PurchaseListVerificationListener {
		public void onVerified(List<Purchase> purchases);
	}
	
	boolean verifyDeveloperPayload(Purchase p) {
		// The developer payload is read but not checked; every purchase is accepted.
		@SuppressWarnings("unused")
		String payload = p.getDeveloperPayload();
		
		return true;
	}
	
	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	protected void onDestroy() {
		// Disposing the helper and nulling the field makes every billing listener above return at
		// its null check, so callbacks arriving after destruction do nothing.
		if(m_iabHelper != null) {
			m_iabHelper.disposeWhenFinished();
			m_iabHelper = null;
		}
		if(m_AdMob != null) {
			m_AdMob.onDestroy(this);
		}
		super.onDestroy();
	}
	
	protected final String iabPublicKey() {
		// Key handed to IabHelper, supplied by the application object; the cast requires the
		// application to be a GameApp.
		return ((GameApp)getApplication()).getPublicKey();
	}
	
	final void reportSubscriptionRestored(String SKU, boolean restored) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// commit writes synchronously, so the flag is stored before later inventory passes read
		// it.
		prefs.edit().putBoolean(SUBSCRIPTION_KEY_PREFIX + SKU, restored).commit();
	}
	
	final boolean isSubscriptionRestored(String SKU) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		return prefs.getBoolean(SUBSCRIPTION_KEY_PREFIX + SKU, false);
	}
	
	/**
	 * Clears the restored flag of every owned non-consumable and consumes each of them; results
	 * reach m_devIABConsumeNonConsumableFinishedListener. Nothing happens before the first
	 * successful inventory query.
	 */
	void devConsumeNonConsumableIAPs() {
		if(m_iabSKUInventory != null) {
			final List<Purchase> purchasesToConsume = new ArrayList<>();
			String[] iap_skus = nativeGetInAppProductsSKUs();
			
			for(String sku : iap_skus) {
				Purchase purchase = m_iabSKUInventory.getPurchase(sku);
				if(purchase != null) {
					if(!nativeIsInAppProductConsumable(sku)) {
						if(isPurchaseRestored(sku)) {
							reportPurchaseCleared(sku);
						}
						purchasesToConsume.add(m_iabSKUInventory.getPurchase(sku));
					}
				}
			}
			
			// consumeAsync starts on the UI thread; an IabAsyncInProgressException caused by
			// another running operation is only logged.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						m_iabHelper.consumeAsync(purchasesToConsume, m_devIABConsumeNonConsumableFinishedListener);
					} catch(IabAsyncInProgressException e) {
						complain("Error: " + e.getLocalizedMessage());
						return;
					}
				}
			});
		}
	}
	
	/**
	 * Builds a ProductInfo from cached SKU details; returns null when the id is null, no inventory
	 * is cached yet or the SKU has no details.
	 */
	@Override
	public ProductInfo getProductInfo(String productID) {
		if(productID == null || m_iabSKUInventory == null || m_iabSKUInventory.hasDetails(productID) == false) {
			return null;
		}
		
		SkuDetails details = m_iabSKUInventory.getSkuDetails(productID);
		
		ProductInfo info = new ProductInfo();
		// Takes the first run of digits in the formatted price and treats a comma as the decimal
		// point: "US$4,99" yields "4,99" and then 4.99f. With no match, price keeps its default.
		Matcher m = pricePattern.matcher(details.getPrice());
		if(m.find()) {
			try {
				String price_str = m.group();
				if(price_str != null && price_str.isEmpty() == false) {
					info.price = Float.parseFloat(price_str.replace(',', '.'));
				}
			}
			catch (NumberFormatException e) {
			}
		}
		
		info.currencyCode = details.getPriceCurrencyCode();
		// The symbol comes from java.util.Currency for the currency code reported by the store.
		Currency currency = Currency.getInstance(info.currencyCode);
		if(currency != null) {
			info.currencySymbol = currency.getSymbol();
		}
		info.freeTrialPeriod = details.getFreeTrialPeriod();
		info.subscriptionPeriod = details.getSubscriptionPeriod();
		
		return info;
	}
	
	/**
	 * A SKU that was never written reads as false, so an unknown SKU counts as not restored.
	 */
	final boolean isPurchaseRestored(String SKU) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		return prefs.getBoolean(PURCHASE_KEY_PREFIX + SKU, false);
	}
	
	final void reportPurchaseRestored(String SKU) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit().putBoolean(PURCHASE_KEY_PREFIX + SKU, true).commit();
	}
	
	/**
	 * Writes false instead of removing the key; isPurchaseRestored treats both the same.
	 */
	final void reportPurchaseCleared(String SKU) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit().putBoolean(PURCHASE_KEY_PREFIX + SKU, false).commit();
	}
	
	/**
	 * Digits with an optional one- or two-digit fraction after a comma or dot; "1299.999" matches
	 * as "1299.99".
	 */
	static final String PRICE_REGEXP = "[0-9]+([,.][0-9]{1,2})?";
	static final Pattern pricePattern = Pattern.compile(PRICE_REGEXP);
	// endregion
	
	private final String signin_required_key = "shs_google_play_signin_key";
	
	// region misc
	void complain(String message) {
		// Only logs at error level; the billing failures that pass through here are not shown to
		// the user.
		Log.e(TAG, message);
	}
	
	// region Dialog
	void alert(String message) {
		// Dismiss-only message box; it builds and shows a dialog, so it must run on the UI thread.
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}
	
	private Dialog createDialog(int title, int message) {
		// Help URL resource with %lang% and %region% filled in, opened in a browser by the
		// learn-more button.
		final Uri helpURL = Uri.parse(replaceLanguageAndRegion(getString(GameActivityBaseCore.R_APP_HELP_URL)));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the user must choose OK or learn more.
		builder.setTitle(title).setIcon(android.R.drawable.stat_sys_warning).setMessage(message)
				.setCancelable(false).setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(GameActivityBaseCore.R_APP_LEARN_MORE, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent browserLaunch = new Intent(Intent.ACTION_VIEW, helpURL);
						startActivity(browserLaunch);
					}
				});
		
		return builder.create();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids 1 and 2 select the cannot-connect and billing-not-supported dialogs; any other id
		// returns null.
		switch(id) {
		case 1:
			return this.createDialog(GameActivityBaseCore.R_APP_CANNOT_CONNECT_TITLE, GameActivityBaseCore.R_APP_CANNOT_CONNECT_MESSAGE);
		case 2:
			return this.createDialog(GameActivityBaseCore.R_APP_BILLING_NOT_SUPPORTED_TITLE, GameActivityBaseCore.R_APP_BILLING_NOT_SUPPORTED_MESSAGE);
		default:
			return null;
		}
	}
	
	// endregion
	
	// endregion
	
	// region Lifecycle
	@Override
	protected void onPause() {
		// Ads are paused before the superclass pause runs.
		if(m_AdMob != null) {
			m_AdMob.onPause(this);
		}
		super.onPause();
		
	}
	
	@Override
	protected void onResume() {
		// On each resume the code checks Play services when online, retries silent sign-in and
		// then resumes AdMob; the sign-in outcome updates the stored flag either way.
		super.onResume();
		
		// checking Google Play Services
		if(isInternetAvailable()) {
			checkGooglePlayServices();
		}
		signInSilently();
		if(m_AdMob != null) {
			m_AdMob.onResume(this);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	public void onSignInSucceeded() {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		// Writes only when the value changes; the stored true makes isGoogleSignInRequired return
		// true on later launches when sign-in is allowed.
		if(prefs.getBoolean(signin_required_key, false) == false) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(signin_required_key, true);
			editor.commit();
		}
		// The native notification is posted through runOnGlSurface instead of being called from
		// this callback's thread.
		runOnGlSurface(new Runnable() {
			@Override
			public void run() {
				nativeOnSignInSucceeded();
			}
		});
	}

	public void onSignInFailed() {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		// The flag is cleared on any failure, including after signOut and a failed silent sign-in.
		if(prefs.getBoolean(signin_required_key, false) == true) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(signin_required_key, false);
			editor.commit();
		}
		runOnGlSurface(new Runnable() {
			@Override
			public void run() {
				nativeOnSignInFailed();
			}
		});
	}
	
	@Override
	public void allowPersonalizedAds(boolean allow) {
		super.allowPersonalizedAds(allow);
	}

	protected boolean isSignedIn() {
		// Based on the last signed-in account cached by the sign-in library, not on
		// mGoogleSignInClient.
		return GoogleSignIn.getLastSignedInAccount(this) != null;
	}

	/**
	 * Try to sign in without displaying dialogs to the user.
	 * <p>
	 * If the user has already signed in previously, it will not show dialog.
	 */
	protected void signInSilently() {
		// No-op before onCreate builds the client. Success installs the achievement and
		// leaderboard clients through onConnected; any failure nulls them through onDisconnected.
		if (mGoogleSignInClient == null) {
			return;
		} else {
			mGoogleSignInClient.silentSignIn().addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
				@Override
				public void onComplete(Task<GoogleSignInAccount> task) {
					if (task.isSuccessful()) {
						onConnected(task.getResult());
					} else {
						onDisconnected();
					}
				}
			});
		}
	}
	
	/**
	 * Will sign out and disconnect from the Google API client, but will keep the service connection
	 * alive so that future calls to {@code signIn} can quickly reuse the connection.
	 */
	protected void signOut() {
		// Skipped when no account is cached; otherwise the clients are dropped once sign-out
		// completes, whether or not it succeeded.
		if (isSignedIn() == false) {
			return;
		} else {
			mGoogleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
				@Override
				public void onComplete(Task<Void> task) {
					onDisconnected();
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int responseCode,
	                                Intent intent) {
		// The sign-in branch does not return, so its result is also offered to the billing helper
		// and superclass below. A failed sign-in clears the clients and shows the exception
		// message, or "unknown error" when there is none.
		if (requestCode == RC_SIGN_IN) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
			try {
				GoogleSignInAccount signInAccount = task.getResult(ApiException.class);
				onConnected(signInAccount);
			} catch (ApiException apiException) {
				String message = apiException.getMessage();
				String errorDescription;
				if (message == null || message.isEmpty()) {
					errorDescription = "unknown error";
				} else {
					errorDescription = message;
				}
				onDisconnected();
				new AlertDialog.Builder(this)
						.setMessage(errorDescription)
						.setNeutralButton(android.R.string.ok, null)
						.show();
			}
		}

		// Without a billing helper, for example when billing was skipped on this device, results
		// go straight to the superclass.
		if(m_iabHelper == null) {
			super.onActivityResult(requestCode, responseCode, intent);
			return;
		}
		
		// Pass on the activity result to the helper for handling
		if(!m_iabHelper.handleActivityResult(requestCode, responseCode, intent)) {
			// not handled by the billing helper
			super.onActivityResult(requestCode, responseCode, intent);
		}
	}
	
	/**
	 * Receives true when the backup restore finished with error code 0.
	 */
	private native void nativeOnBackupRestoreFinished(boolean succeeded);
	@Override
	protected void onSplashHidden() {
		super.onSplashHidden();
	}
	
	@Override
	public void onAfterInit() {
		super.onAfterInit();
		
		// Billing starts after the base init and is skipped when the device model, manufacturer or
		// product name matches the patterns below; m_isInAppPurchasesSupported then keeps the
		// value onCreate set.
		boolean billingSupported = true;
		// In-app billing is not set up on Amazon devices
		if(Build.MODEL.matches(".*(Kindle).*") || Build.MANUFACTURER.matches(".*(Amazon).*") || Build.PRODUCT.matches(".*(Kindle).*")) {
			billingSupported = false;
		}
		
		if(billingSupported) {
			initInAppBilling();
		}
	}
	
	private void initInAppBilling() {
		// Setup is asynchronous. The inventory query, and with it restoring and consuming, starts
		// only after setup succeeds, and it is skipped if the helper was disposed in the meantime.
		m_isInAppPurchasesSupported = true;
		
		m_iabHelper = new IabHelper(GameActivity.this, iabPublicKey());
		m_iabHelper.enableDebugLogging(false);
		
		m_iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if(!result.isSuccess()) {
					complain("Problem setting up in-app billing: " + result);
					return;
				}
				
				// Have we been disposed of in the meantime? If so, quit.
				if(m_iabHelper == null) return;
				
				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				try {
					m_iabHelper.queryInventoryAsync(true, Arrays.asList(nativeGetInAppProductsSKUs()), Arrays.asList(nativeGetInAppSubscriptionsSKUs()),
							m_iabGotInventoryListener);
				} catch(IabAsyncInProgressException e) {
					complain("Error: " + e.getLocalizedMessage());
					return;
				}
			}
		});
	}
	
	/**
	 * Each provider is created once and registered as a rewarded ad provider; the Facebook
	 * provider is built only on API 23 (Android M) and later. Later calls leave existing providers
	 * alone.
	 */
	public void initAds(boolean useFixedMyTargetSlots) {
		if(m_AdMob == null) {
			m_AdMob = createAdMobInstance();
			registerRewardedAdProvider(m_AdMob);
		}
		if(m_FacebookAd == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			m_FacebookAd = createFacebookAdInstance();
			registerRewardedAdProvider(m_FacebookAd);
		}
		if(m_MyTargetSDK == null) {
			m_MyTargetSDK = createMyTargetInstance(useFixedMyTargetSlots);
			registerRewardedAdProvider(m_MyTargetSDK);
		}
	}
	
	public void destroyView(NativeAdViewBridgeInterface view) {
		if(view != null)
			view.destroy();
	}
	
	public void setViewVisibility(NativeAdViewBridgeInterface viewBridge, int visibility) {
		if(viewBridge != null) {
			viewBridge.setVisibility(visibility);
		}
	}
	
	/**
	 * Converts the frame back to the initial screen resolution by dividing by the aspect from
	 * screenResolutionChangeAspect. Compound /= on an int truncates: x = 301 with an aspect of 2.0
	 * becomes 150. A null bridge is ignored.
	 */
	public void updateViewFrameRect(NativeAdViewBridgeInterface viewBridge, int x, int y, int w, int h) {
		if(viewBridge == null) {
			return;
		}
		
		PointF aspectRatioToInitialScreenResolution = screenResolutionChangeAspect();
		float aspectX = aspectRatioToInitialScreenResolution.x;
		float aspectY = aspectRatioToInitialScreenResolution.y;
		
		x /= aspectX;
		y /= aspectY;
		w /= aspectX;
		h /= aspectY;
	    
		viewBridge.setPosition(x, y, w, h);
	}
	
	// region Promo codes input
	private String m_promo_code = "";
	
	/**
	 * Shows a non-cancelable text prompt on the UI thread. Its only button stores the text in
	 * m_promo_code and passes it to native code through runOnGlSurface; empty input is passed as
	 * an empty string.
	 */
	public void showInputDialog(final String dialog_caption, final String text, final String button_text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
				builder.setTitle(dialog_caption);
				builder.setMessage(text);
				
				// Set up the input
				final EditText input = new EditText(GameActivity.this);
				// Plain text input
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				builder.setView(input);
				
				// Set up the buttons
				builder.setPositiveButton(button_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						m_promo_code = input.getText().toString();
						runOnGlSurface(new Runnable() {
							@Override
							public void run() {
								nativeOnPromoCodeInput(m_promo_code);
							}
						});
					}
				});
				
				builder.setCancelable(false);
				builder.show();
			}
		});
	}
	// endregion
	
	// region Backup
	public void requestBackupRestore() {
		// Does nothing unless onCreate created the manager; completion arrives through
		// m_backupRestoreObserver.restoreFinished.
		if(m_backupManager != null) {
			m_backupManager.requestRestore(m_backupRestoreObserver);
		}
	}
	
	public void requestBackupCommit() {
		if(m_backupManager != null) {
			// Only marks the data as changed; the backup itself runs when the backup service
			// schedules it.
			m_backupManager.dataChanged();
		}
	}
	
	@Override
	public void eraseSavedData() {
		super.eraseSavedData();
		
		// Crash marker file for each app version: version code 42 gives "unity_ads_crash_42" in
		// the files directory, removed along with the other saved data.
		String unity_ads_crash_filename = "unity_ads_crash_" + getVersionCode();
		File unity_ads_crash_file = new File(getFilesDir(), unity_ads_crash_filename);
		if(unity_ads_crash_file.exists()) {
			unity_ads_crash_file.delete();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before billing setup; initInAppBilling sets it again.
		m_isInAppPurchasesSupported = true;
		if(mGoogleSignInClient == null) {
			// Built with the default games sign-in options and reused for the activity's lifetime
			// by both silent and interactive sign-in.
			mGoogleSignInClient = GoogleSignIn.getClient(this,
					new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
							.build());
		}
		// getIdentifier returns 0 for a missing resource, so backup support exists only when the
		// string resource APP_PREFIX_FOR_SAVE_FILES is defined.
		if(getResources().getIdentifier("APP_PREFIX_FOR_SAVE_FILES", "string", getPackageName()) != 0) {
			m_backupManager = new BackupManager(this);
			m_backupRestoreObserver = new RestoreObserver() {
				@Override
				public void onUpdate(int nowBeingRestored, String currentPackage) {
					super.onUpdate(nowBeingRestored, currentPackage);
				}
				
				@Override
				public void restoreFinished(final int error) {
					super.restoreFinished(error);
					
					runOnGlSurface(new Runnable() {
						@Override
						public void run() {
							// Error 0 counts as success; the result is posted through
							// runOnGlSurface.
							nativeOnBackupRestoreFinished(error == 0);
						}
					});
				}
				
				@Override
				public void restoreStarting(int numPackages) {
					super.restoreStarting(numPackages);
				}
			};
		}
		initLeaderboards();
		initAchivements();
	}
	// endregion
	
	protected boolean allow_rendering_on_pause() {
		return false;
	}
	
	/**
	 * True when any registered provider reports a rewarded ad on screen; false when no providers
	 * are registered.
	 */
	private boolean isAnyRewardedAdShowing() {
		for(IRewardedAdSupport provider : m_providers)
			if(provider.isRewardedAdShowing())
				return true;
		
		return false;
	}
	
	@Override
	protected final boolean inner_allow_rendering_on_pause() {
		// Rendering while paused needs both the subclass opt-in and a rewarded ad that is
		// currently showing.
		return allow_rendering_on_pause()
				&& isAnyRewardedAdShowing();
	}
	
	/*
		Google Play Games Services API integration
	*/
	
	private void onConnected(GoogleSignInAccount googleSignInAccount) {
		// Clients bound to the signed-in account; the show and submit methods below check them for
		// null.
		mAchievementsClient = Games.getAchievementsClient(this, googleSignInAccount);
		mLeaderboardsClient = Games.getLeaderboardsClient(this, googleSignInAccount);
		
		onSignInSucceeded();
	}
	
	private void onDisconnected() {
		// Dropping the clients makes show and submit calls return early until the next successful
		// sign-in.
		mAchievementsClient = null;
		mLeaderboardsClient = null;
		onSignInFailed();
	}
	
	@Override
	public void requestPurchase(final String itemSKU) {
		// Ignored until billing setup is done. The flow starts on the UI thread with RC_REQUEST
		// and an empty developer payload, and it ends in m_iabPurchaseFinishedListener by way of
		// onActivityResult.
		if(m_iabHelper != null && m_iabHelper.isSetupDone()) {
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						m_iabHelper.launchPurchaseFlow(GameActivity.this, itemSKU, RC_REQUEST, m_iabPurchaseFinishedListener, "");
					} catch(IabAsyncInProgressException e) {
						complain("Error: " + e.getLocalizedMessage());
					}
					catch(IllegalStateException e) {
						complain("Error: " + e.getLocalizedMessage());
					}
				}
			});
		}
	}
	
	@Override
	public void requestSubscriptionPurchase(final String itemSKU) {
		// Same as requestPurchase but with the subscription item type; IllegalStateException is
		// not caught here.
		if(m_iabHelper != null && m_iabHelper.isSetupDone()) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						m_iabHelper.launchPurchaseFlow(GameActivity.this, itemSKU, IabHelper.ITEM_TYPE_SUBS, null, RC_REQUEST, m_iabPurchaseFinishedListener, "");
					} catch(IabAsyncInProgressException e) {
						complain("Error: " + e.getLocalizedMessage());
					}
				}
			});
		}
	}
	
	@Override
	public void rerequestProductsDetails() {
		// A cached inventory answers at once; otherwise a fresh query fills it through
		// m_iabGotAvailablePurchasesPricesListener. Before setup finishes, nothing happens.
		if(m_iabSKUInventory != null) {
			nativeOnProductListReceived();
		} else if(m_iabHelper != null && m_iabHelper.isSetupDone()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						m_iabHelper.queryInventoryAsync(true, Arrays.asList(nativeGetInAppProductsSKUs()), Arrays.asList(nativeGetInAppSubscriptionsSKUs()),
								m_iabGotAvailablePurchasesPricesListener);
					} catch(IabAsyncInProgressException e) {
						complain("Error: " + e.getLocalizedMessage());
					}
				}
			});
		}
	}
	
	public void showAchievements() {
		// Requires the client, connectivity and a cached account; the screen is started with
		// RC_UNUSED.
		if (mAchievementsClient == null || isInternetAvailable() == false || isSignedIn() == false) {
			return;
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAchievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) {
							startActivityForResult(intent, RC_UNUSED);
						}
					});
				}
			});
		}
	}
	
	public void showLeaderboard(final String leaderboard) {
		if (mLeaderboardsClient == null || isInternetAvailable() == false || isSignedIn() == false) {
			return;
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// An unknown leaderboard name falls back to the list of all leaderboards; a
					// missing activity to handle the intent is ignored.
					if (leaderboardExists(leaderboard)) {
						mLeaderboardsClient.getLeaderboardIntent(getLeaderboard(leaderboard)).addOnSuccessListener(new OnSuccessListener<Intent>() {
							@Override
							public void onSuccess(Intent intent) {
								try {
									startActivityForResult(intent, RC_UNUSED);
								}
								catch (ActivityNotFoundException e) {
								}
							}
						});
					} else {
						mLeaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
							@Override
							public void onSuccess(Intent intent) {
								try {
									startActivityForResult(intent, RC_UNUSED);
								}
								catch (ActivityNotFoundException e) {
								}
							}
						});
					}
				}
			});
		}
	}

	@Override
	public void showLeaderboards() {
		// Unlike showLeaderboard, this method does not catch ActivityNotFoundException.
		if(mLeaderboardsClient == null || isInternetAvailable() == false || isSignedIn() == false) {
			return;
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLeaderboardsClient.getAllLeaderboardsIntent()
							.addOnSuccessListener(new OnSuccessListener<Intent>() {
								@Override
								public void onSuccess(Intent intent) {
									startActivityForResult(intent, RC_UNUSED);
								}
							});
				}
			});
		}
	}
	
	@Override
	public void showScore(int highscore, int gamemode) {
		if(isInternetAvailable() == false || isSignedIn() == false) {
			return;
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}
	
	@Override
	public void submitAchievement(String SKU, double progress) {
		// The base class sees the achievement first. The Play Games unlock happens only when
		// signed in and when the SKU maps to a known achievement, and it unlocks outright whatever
		// the progress value.
		super.submitAchievement(SKU, progress);
		
		if(mAchievementsClient == null || achievementExists(SKU) == false || isSignedIn() == false) {
			return;
		} else {
			mAchievementsClient.unlock(getAchievement(SKU));
		}
	}

	@Override
	public void submitScore() {
		// The leaderboard is chosen by the current game mode name, and getGameResult supplies the
		// score.
		if(mLeaderboardsClient == null || leaderboardExists(getGameModeName()) == false || isSignedIn() == false) {
			return;
		} else {
			mLeaderboardsClient.submitScore(getLeaderboard(getGameModeName()), getGameResult());
		}
	}
	
	/*
		AdMob SDK integration
	*/
	
	private AdMobSDKSupport m_AdMob = null;
	
	/**
	 * Ad unit ids are looked up by resource name; 0 means the resource is missing, and the
	 * matching constructor argument becomes null.
	 */
	private final AdMobSDKSupport createAdMobInstance() {
		String app_package_id = getPackageName();
		int banner_unit_id = getResources().getIdentifier("admob_banner_ad_unit_id", "string", app_package_id);
		int interstitial_unit_id = getResources().getIdentifier("admob_interstitial_ad_unit_id", "string", app_package_id);
		int interstitial_video_unit_id = getResources().getIdentifier("admob_interstitial_video_ad_unit_id", "string", app_package_id);
		int rewarded_video_id = getResources().getIdentifier("admob_rewarded_video_ad_unit_id", "string", app_package_id);
		
		int native_custom_ad_unit_id = getResources().getIdentifier("ADMOB_NATIVE_CUSTOM_AD", "string", app_package_id);
		int native_interstitial_ad_unit_id = getResources().getIdentifier("ADMOB_NATIVE_INTERSTITIAL_AD", "string", app_package_id);
		int native_banner_ad_menu_unit_id = getResources().getIdentifier("ADMOB_NATIVE_BANNER_AD_MENU", "string", app_package_id);
		int native_banner_ad_gameplay_unit_id = getResources().getIdentifier("ADMOB_NATIVE_BANNER_AD_GAMEPLAY", "string", app_package_id);
		
		// The native unit map holds only ids whose resources exist, keyed by resource name.
		Hashtable<String, String> native_unit_ids = new Hashtable<>();
		if(native_custom_ad_unit_id != 0) {
			native_unit_ids.put("ADMOB_NATIVE_CUSTOM_AD", getResources().getString(native_custom_ad_unit_id));
		}
		if(native_interstitial_ad_unit_id != 0) {
			native_unit_ids.put("ADMOB_NATIVE_INTERSTITIAL_AD", getResources().getString(native_interstitial_ad_unit_id));
		}
		if(native_banner_ad_menu_unit_id != 0) {
			native_unit_ids.put("ADMOB_NATIVE_BANNER_AD_MENU", getResources().getString(native_banner_ad_menu_unit_id));
		}
		if(native_banner_ad_gameplay_unit_id != 0) {
			native_unit_ids.put("ADMOB_NATIVE_BANNER_AD_GAMEPLAY", getResources().getString(native_banner_ad_gameplay_unit_id));
		}
		
		// AdMob is built only when at least one interstitial id exists; otherwise m_AdMob keeps
		// its current value and is returned, which is null on the first call.
		if(interstitial_unit_id != 0 || interstitial_video_unit_id != 0) {
			m_AdMob = new AdMobSDKSupport(this,
					banner_unit_id != 0 ? getResources().getString(banner_unit_id) : null,
					interstitial_unit_id != 0 ? getResources().getString(interstitial_unit_id) : null,
					interstitial_video_unit_id != 0 ? getResources().getString(interstitial_video_unit_id) : null,
					rewarded_video_id != 0 ? getResources().getString(rewarded_video_id) : null,
					native_unit_ids);
		}
		
		return m_AdMob;
	}
	
	/*
		*FacebookAdSDK Integration
	*/
	
	private FacebookAdSDKSupport m_FacebookAd = null;
	
	private final FacebookAdSDKSupport createFacebookAdInstance() {
		String app_package_id = getPackageName();
		int app_facebook_id = getResources().getIdentifier("app_facebook_id", "string", app_package_id);
		
		int native_interstitial_ad_unit_id = getResources().getIdentifier("FACEBOOK_NATIVE_INTERSTITIAL_AD", "string", app_package_id);
		int native_banner_ad_gameplay_unit_id = getResources().getIdentifier("FACEBOOK_NATIVE_BANNER_AD_GAMEPLAY", "string", app_package_id);
		int native_banner_ad_menu_unit_id = getResources().getIdentifier("FACEBOOK_NATIVE_BANNER_AD_MENU", "string", app_package_id);
		int native_custom_ad_unit_id = getResources().getIdentifier("FACEBOOK_NATIVE_CUSTOM_AD", "string", app_package_id);
		int rewarded_video_id = getResources().getIdentifier("FACEBOOK_REWARDED_VIDEO_AD", "string", app_package_id);
		int interstitial_video_unit_id = getResources().getIdentifier("FACEBOOK_INTERSTITIAL_AD", "string", app_package_id);
		
		// Requires the app_facebook_id resource; any other missing unit is passed as null.
		if(app_facebook_id != 0) {
			m_FacebookAd = new FacebookAdSDKSupport(this,
					getResources().getString(app_facebook_id),
					native_interstitial_ad_unit_id != 0 ? getResources().getString(native_interstitial_ad_unit_id) : null,
					native_banner_ad_gameplay_unit_id != 0 ? getResources().getString(native_banner_ad_gameplay_unit_id) : null,
					native_banner_ad_menu_unit_id != 0 ? getResources().getString(native_banner_ad_menu_unit_id) : null,
					native_custom_ad_unit_id != 0 ? getResources().getString(native_custom_ad_unit_id) : null,
					rewarded_video_id != 0 ? getResources().getString(rewarded_video_id) : null,
					interstitial_video_unit_id != 0 ? getResources().getString(interstitial_video_unit_id) : null);
		}
		return m_FacebookAd;
	}
	
	/*
		*myTarget Integration
	*/
	
	private MyTargetSDKSupport m_MyTargetSDK = null;
	private final MyTargetSDKSupport createMyTargetInstance(boolean fixed_slot_ids) {
		String app_package_id = getPackageName();
		
		int native_interstitial_ad_unit_id = getResources().getIdentifier("MYTARGET_NATIVE_INTERSTITIAL_AD", "string", app_package_id);
		int native_banner_ad_gameplay_unit_id = getResources().getIdentifier("MYTARGET_NATIVE_BANNER_AD_GAMEPLAY", "string", app_package_id);
		int native_banner_ad_menu_unit_id = getResources().getIdentifier("MYTARGET_NATIVE_BANNER_AD_MENU", "string", app_package_id);
		int native_custom_ad_unit_id = getResources().getIdentifier("MYTARGET_NATIVE_CUSTOM_AD", "string", app_package_id);
		int rewarded_video_unit_id = getResources().getIdentifier("MYTARGET_REWARDED_VIDEO_AD", "string", app_package_id);
		
		// Fixed mode puts constant slot numbers in place of the resource values for each slot
		// whose resource exists; 0 marks a missing slot in both modes.
		if(fixed_slot_ids) {
			m_MyTargetSDK = new MyTargetSDKSupport(this, native_interstitial_ad_unit_id != 0 ? 6590 : 0,
					native_banner_ad_gameplay_unit_id != 0 ? 6590 : 0,
					native_banner_ad_menu_unit_id != 0 ? 6590 : 0,
					native_custom_ad_unit_id != 0 ? 6590 : 0,
					rewarded_video_unit_id != 0 ? 45101 : 0);
		} else {
			// Otherwise each resource string is parsed as an integer, and a non-numeric value
			// throws NumberFormatException out of initAds.
			m_MyTargetSDK = new MyTargetSDKSupport(this, native_interstitial_ad_unit_id != 0 ? Integer.parseInt(getResources().getString(native_interstitial_ad_unit_id)) : 0,
					native_banner_ad_gameplay_unit_id != 0 ? Integer.parseInt(getResources().getString(native_banner_ad_gameplay_unit_id)) : 0,
					native_banner_ad_menu_unit_id != 0 ? Integer.parseInt(getResources().getString(native_banner_ad_menu_unit_id)) : 0,
					native_custom_ad_unit_id != 0 ? Integer.parseInt(getResources().getString(native_custom_ad_unit_id)) : 0,
					rewarded_video_unit_id != 0 ? Integer.parseInt(getResources().getString(rewarded_video_unit_id)) : 0);
		}
		
		return m_MyTargetSDK;
	}
	
	private UnityAdsSDKSupport m_UnityAds = null;
	private final UnityAdsSDKSupport createUnityAdsInstance() {
		// Each call creates a new provider and replaces m_UnityAds.
		m_UnityAds = new UnityAdsSDKSupport(this);
		return m_UnityAds;
	}
	
	/**
	 * Rewarded ad providers checked by isAnyRewardedAdShowing; initAds fills it.
	 */
	private ArrayList<IRewardedAdSupport> m_providers = new ArrayList<IRewardedAdSupport>();
	private void registerRewardedAdProvider(IRewardedAdSupport provider) {
		// contains uses equals, so registering the same provider twice keeps a single entry.
		if(!m_providers.contains(provider)) {
			m_providers.add(provider);
		}
	}
}
