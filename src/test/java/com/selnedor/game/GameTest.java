package com.selnedor.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.selnedor.game.engine.ShadowGameActivityBase;
import com.selnedor.game.util.iab.IabHelper;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// MainActivity launched as the host launches it, with the engine, store and games stand-ins
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	@Before
	public void resetStandIns() {
		ShadowGameActivityBase.reset();
		IabHelper.reset();
		AchievementsClient.unlocked.clear();
		LeaderboardsClient.scores.clear();
	}
	
	static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}
	
	// Runs the UI thread's queue until the condition holds: background and GL threads report in their own time
	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while(true) {
			shadowOf(Looper.getMainLooper()).idle();
			if(condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch(InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
	
	static void awaitEngine(String call) {
		await(() -> ShadowGameActivityBase.calls().contains(call));
	}
	
	static int received(String call) {
		return Collections.frequency(ShadowGameActivityBase.calls(), call);
	}
	
	static boolean logged(String text) {
		return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
	}
	
	// Lets every event queued for the GL thread reach the engine
	static void flushGlSurface(GameActivity activity) {
		AtomicBoolean done = new AtomicBoolean();
		activity.runOnGlSurface(() -> done.set(true));
		await(done::get);
	}
}
