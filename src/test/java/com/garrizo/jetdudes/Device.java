package com.garrizo.jetdudes;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemClock;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays the device's part for the game under Robolectric: the GL surface and frames, run on the
 * view's GL thread as a device runs them, and touches dispatched to the view.
 */
class Device {
	/**
	 * About 30 frames a second; each frame moves the shadow clock by this, so a frame's step is
	 * 0.033 s.
	 */
	private static final int FRAME_MS = 33;

	/** A GL that draws nothing. */
	static final GL10 GL = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> null);

	/** Runs the work on the view's GL thread and waits for it, and for all queued before it. */
	static void onGlThread(GLSurfaceView view, Runnable work) {
		// The GL thread runs queued work in order, so once this work is done, everything queued
		// before it has run too.
		CountDownLatch done = new CountDownLatch(1);
		view.queueEvent(() -> {
			try {
				work.run();
			} finally {
				// Counted down even when the work throws, so the wait ends at once instead of
				// timing out after 10 s.
				done.countDown();
			}
		});
		try {
			if (!done.await(10, TimeUnit.SECONDS))
				throw new AssertionError("the GL thread did not run the work");
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static void surface(JetDudes game, int width, int height) {
		onGlThread(game.jetDudesView, () -> game.jetDudesView.renderer.onSurfaceChanged(GL, width, height));
	}

	/** Draws one frame, a frame's time after the last. */
	static void frame(JetDudes game) {
		// The clock moves before drawing so that the frame sees exactly one frame's time pass.
		ShadowSystemClock.advanceBy(Duration.ofMillis(FRAME_MS));
		onGlThread(game.jetDudesView, () -> game.jetDudesView.renderer.onDrawFrame(GL));
	}

	/** Dispatches a single-pointer event and waits until the GL thread has handled it. */
	static void touch(JetDudes game, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		game.jetDudesView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		// Empty work waits for whatever the view queued for this touch.
		onGlThread(game.jetDudesView, () -> {});
	}

	/** The game's SoundPool, which records each effect played. */
	static ShadowSoundPool effects(JetDudes game) {
		try {
			// Looked up by name, so renaming the field breaks every test that counts effects.
			Field pool = SoundPoolManager.class.getDeclaredField("mSoundPool");
			pool.setAccessible(true);
			return Shadow.extract(pool.get(game.jetDudesView.renderer.soundMng));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void tap(JetDudes game, float x, float y) {
		touch(game, MotionEvent.ACTION_DOWN, x, y);
		touch(game, MotionEvent.ACTION_UP, x, y);
	}
}
