package com.selnedor.game;

import static com.selnedor.game.engine.ShadowGameActivityBase.CONSUMABLE;
import static com.selnedor.game.engine.ShadowGameActivityBase.NON_CONSUMABLE;
import static com.selnedor.game.engine.ShadowGameActivityBase.SUBSCRIPTION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.selnedor.common.ProductInfo;
import com.selnedor.game.server.PurchaseVerificationServer;
import com.selnedor.game.util.iab.IabHelper;
import com.selnedor.game.util.iab.Purchase;
import com.selnedor.game.util.iab.SkuDetails;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class BillingTest extends GameTest {
	private PurchaseVerificationServer m_server;
	
	@Before
	public void startServer() throws IOException {
		m_server = new PurchaseVerificationServer(GameActivity.PURCHASE_VERIFICATION_URL);
	}
	
	@After
	public void stopServer() {
		m_server.stop();
	}
	
	// The player leaves the store's purchase screen
	static void leavePurchaseScreen(Activity activity) {
		// Takes the next screen started for a result, which must be the purchase screen, and
		// returns RESULT_OK with an empty Intent; whether money was paid is set beforehand with
		// IabHelper.setPaid.
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GameActivity.RC_REQUEST, screen.requestCode);
		shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
	}
	
	static ProductInfo price(String priceText) {
		// Resetting leaves this consumable as the only store product, so each call prices a fresh
		// launch.
		IabHelper.reset();
		IabHelper.addProduct(new SkuDetails(IabHelper.ITEM_TYPE_INAPP, CONSUMABLE, priceText, "USD", null, null));
		return launch().getProductInfo(CONSUMABLE);
	}
	
	@Test
	public void pricesOfTheEngineProductsComeFromTheStore() {
		IabHelper.addProduct(new SkuDetails(IabHelper.ITEM_TYPE_SUBS, SUBSCRIPTION, "4,99 €", "EUR", "P1W", "P1M"));
		MainActivity activity = launch();
		activity.rerequestProductsDetails();
		// Two notices: one from the launch itself and one from rerequestProductsDetails.
		assertEquals(2, received("product list received"));
		ProductInfo info = activity.getProductInfo(SUBSCRIPTION);
		assertEquals(4.99f, info.price, 0);
		assertEquals("EUR", info.currencyCode);
		// The symbol and the price 4.99 both come out of the text "4,99 €", whose decimal
		// separator is a comma.
		assertEquals("€", info.currencySymbol);
		assertEquals("P1W", info.freeTrialPeriod);
		assertEquals("P1M", info.subscriptionPeriod);
		// The consumable has no store entry here, so its info is null rather than zeroed.
		assertNull(activity.getProductInfo(CONSUMABLE));
	}
	
	@Test
	public void priceIsTheFirstNumberOfThePriceText() {
		assertEquals(1.5f, price("US$1.50").price, 0);
		// Text with no number gives price 0.
		assertEquals(0f, price("free").price, 0);
	}
	
	@Test
	public void paidPurchasesAreVerifiedAndDelivered() {
		IabHelper.setPaid(CONSUMABLE);
		IabHelper.setPaid(NON_CONSUMABLE);
		IabHelper.setPaid(SUBSCRIPTION);
		MainActivity activity = launch();
		activity.requestPurchase(CONSUMABLE);
		leavePurchaseScreen(activity);
		// Each purchase waits for its engine call before the next, as leavePurchaseScreen takes
		// the next screen started.
		awaitEngine("purchase state changed: coins_pack 0");
		activity.requestPurchase(NON_CONSUMABLE);
		leavePurchaseScreen(activity);
		awaitEngine("purchase state changed: remove_ads 0");
		activity.requestSubscriptionPurchase(SUBSCRIPTION);
		leavePurchaseScreen(activity);
		awaitEngine("purchase state changed: vip_membership 0");
		assertTrue(activity.isSubscriptionRestored(SUBSCRIPTION));
	}
	
	@Test
	public void unpaidPurchaseTellsTheEngineTheStoresCode() {
		MainActivity activity = launch();
		activity.requestPurchase(NON_CONSUMABLE);
		leavePurchaseScreen(activity);
		awaitEngine("purchase state changed: remove_ads 1");
		// Flushing delivers every queued GL event, so the absence of state 0 is final rather than
		// early.
		flushGlSurface(activity);
		assertEquals(0, received("purchase state changed: remove_ads 0"));
	}
	
	@Test
	public void ownedPurchasesAreRestoredOnceAtStart() {
		IabHelper.own(SUBSCRIPTION);
		IabHelper.own(NON_CONSUMABLE);
		IabHelper.own(CONSUMABLE);
		MainActivity activity = launch();
		// No purchase screen is involved: owned items reach the engine at launch, 7 for the
		// subscription and non-consumable and 0 for the consumable.
		awaitEngine("purchase state changed: vip_membership 7");
		awaitEngine("purchase state changed: remove_ads 7");
		awaitEngine("purchase state changed: coins_pack 0");
		assertTrue(activity.isPurchaseRestored(NON_CONSUMABLE));
		
		// A second launch with the same preferences sends none of them again.
		flushGlSurface(launch());
		assertEquals(1, received("purchase state changed: vip_membership 7"));
		assertEquals(1, received("purchase state changed: remove_ads 7"));
		assertEquals(1, received("purchase state changed: coins_pack 0"));
		
		activity.devConsumeNonConsumableIAPs();
		awaitEngine("purchase state changed: remove_ads 1");
		assertFalse(activity.isPurchaseRestored(NON_CONSUMABLE));
	}
	
	@Test
	public void subscriptionRestoredBeforeButNoLongerOwnedIsAborted() {
		// Preset as if an earlier launch had restored this subscription; with the purchase no
		// longer owned the engine gets 8, never 7, and the subscription no longer reads as
		// restored.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("subscription_" + SUBSCRIPTION, true).commit();
		// refunded: owned no longer
		IabHelper.own(new Purchase(SUBSCRIPTION, "order-refunded", "token-refunded", 2, ""));
		MainActivity activity = launch();
		awaitEngine("purchase state changed: vip_membership 8");
		flushGlSurface(activity);
		assertEquals(0, received("purchase state changed: vip_membership 7"));
		assertFalse(activity.isSubscriptionRestored(SUBSCRIPTION));
	}
	
	@Test
	public void serverVerifiesOnlyTheTokensTheStoreIssued() {
		MainActivity activity = launch();
		List<String> verified = new ArrayList<>();
		activity.verifyPurchase(new Purchase(NON_CONSUMABLE, "order-forged", "token-forged", 0, ""), () -> verified.add("forged"));
		activity.verifyPurchase(IabHelper.own(NON_CONSUMABLE), () -> verified.add("issued"));
		// Replies come back asynchronously and in either order, so the wait needs both the forged
		// order's log line and the issued callback.
		await(() -> logged("order-forged validation failed (Purchase was most likely a fraud attempt)") && !verified.isEmpty());
		assertEquals(List.of("issued"), verified);
	}
	
	@Test
	public void unansweredVerificationDeliversNothing() {
		// Stopping the server early leaves verification unanswered; the callback never runs and a
		// different failure is logged.
		m_server.stop();
		MainActivity activity = launch();
		List<String> verified = new ArrayList<>();
		activity.verifyPurchase(IabHelper.own(NON_CONSUMABLE), () -> verified.add("unanswered"));
		await(() -> logged("validation failed (due to unknown technical issue)"));
		assertTrue(verified.isEmpty());
	}
}
