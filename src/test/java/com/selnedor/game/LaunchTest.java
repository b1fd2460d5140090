/*
 * A plain launch finishes billing setup and tells the engine that the product list arrived.
 */
package com.selnedor.game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchTest extends GameTest {
	@Test
	public void launchSetsUpBillingAndTellsEngineProductListArrived() {
		MainActivity activity = launch();
		assertTrue(activity.m_iabHelper.isSetupDone());
		awaitEngine("product list received");
	}
}
