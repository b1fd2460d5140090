package com.selnedor.game.launch;

import com.selnedor.game.MainActivity;
import com.selnedor.game.engine.ShadowGameActivityBase;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Starts the program: the host launches MainActivity (create, start, resume) with the engine stand-in, which prints what it receives
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
	@Test
	public void start() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
		CountDownLatch engineReached = new CountDownLatch(1);
		activity.runOnGlSurface(engineReached::countDown);
		// The wait result is not checked: after ten seconds without the GL thread, the calls are
		// printed anyway.
		engineReached.await(10, TimeUnit.SECONDS);
		System.out.println("MainActivity started; the engine stand-in received " + ShadowGameActivityBase.calls());
	}
	
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(GameLauncher.class);
		for(Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// Exit status 1 when any test failed, 0 otherwise, after printing each failure's trace.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
