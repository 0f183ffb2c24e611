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

import app.render.GameRenderer;
import app.render.TouchHandler;

import com.calrelio.weebengine.GameSurface;

/**
 * Starts the app in Robolectric, its host here: MainActivity's onCreate with the real layout,
 * then the GL thread's part, which Robolectric does not play: the surface callbacks and a frame
 * every 16 ms, with a tap to play at frame 30 and a jump at frame 120.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static int frames = 300;

	public static void main(String[] args) {
		if (args.length > 0) {
			frames = Integer.parseInt(args[0]);
		}
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GameSurface surface = activity.findViewById(R.id.gameSurface);
		GameRenderer scene = ((TouchHandler) shadowOf(surface).getOnTouchListener()).scene;
		scene.onSurfaceCreated(null, null);
		scene.onSurfaceChanged(null, 1280, 720);
		for (int frame = 1; frame <= frames && !activity.isFinishing(); frame++) {
			if (frame == 30 || frame == 120) {
				long now = SystemClock.uptimeMillis();
				surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 640, 360, 0));
				surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 640, 360, 0));
				System.out.println("tap");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			scene.onDrawFrame(null);
			if (frame % 15 == 0) {
				System.out.printf("frame %d: %s, player at height %.2f, HUD %s %s %s%n", frame, scene.state, scene.focusObject.position.y,
						text(activity, R.id.amountOfCash), text(activity, R.id.MostCashCollected), text(activity, R.id.HighScoreCash));
			}
		}
	}

	public static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
