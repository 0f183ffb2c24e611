package com.calrelio.runbwoy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import app.render.TouchHandler;
import game.scene.RunnerScene;

import com.calrelio.weebengine.GameSurface;

/**
 * Starts the app in Robolectric, its host here: MainActivity's onCreate with the real layout,
 * then the GL thread's part, which Robolectric does not play: the surface callbacks, then a
 * frame every 16 ms, each run on the surface's GL thread and waited for, with the UI thread's
 * turn between frames. The tests start the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public final MainActivity activity;
	public final GameSurface surface;
	public final RunnerScene scene;

	public static void main(String[] args) {
		if (args.length > 0) {
			// A property, since Robolectric loads this class again for the run
			System.setProperty("frames", args[0]);
		}
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	public Start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		surface = activity.findViewById(R.id.gameSurface);
		scene = (RunnerScene) ((TouchHandler) shadowOf(surface).getOnTouchListener()).scene;
		onGlThread(() -> scene.onSurfaceCreated(null, null));
		onGlThread(() -> scene.onSurfaceChanged(null, 1280, 720));
	}

	/**
	 * Runs the work on the surface's GL thread and waits for it; what it throws is thrown here.
	 */
	public void onGlThread(Runnable work) {
		FutureTask<Void> task = new FutureTask<Void>(work, null);
		surface.queueEvent(task);
		try {
			task.get();
		} catch (ExecutionException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new RuntimeException(e.getCause());
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public void frame(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		onGlThread(() -> scene.onDrawFrame(null));
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			frame(16);
		}
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		surface.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	public void tap() {
		touch(MotionEvent.ACTION_DOWN, 640, 360);
		touch(MotionEvent.ACTION_UP, 640, 360);
	}

	public String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Taps to play at frame 30 and again at frame 120, printing every fifteenth frame. The
	 * frames keep to the wall clock too, which times the spawns.
	 */
	@Test
	public void run() throws InterruptedException {
		int frames = Integer.getInteger("frames", 300);
		long start = System.currentTimeMillis();
		for (int frame = 1; frame <= frames && !activity.isFinishing(); frame++) {
			if (frame == 30 || frame == 120) {
				tap();
				System.out.println("tap");
			}
			Thread.sleep(Math.max(0, start + frame * 16 - System.currentTimeMillis()));
			frame(16);
			if (frame % 15 == 0) {
				System.out.printf("frame %d: %s, speed %.0f, player at height %.2f, HUD %s %s %s%n", frame, scene.state, scene.scrollSpeed,
						scene.focusObject.position.y, text(R.id.amountOfCash), text(R.id.MostCashCollected), text(R.id.HighScoreCash));
			}
		}
	}
}
