/*
 * Runs the whole app through Start and checks what its renderer does on surface creation and on
 * each frame. It covers the entities and texture counts it builds and its asynchronous texture
 * uploads. It also covers the per-frame camera, light and sprite updates, and the collision pass
 * that reaches the player's callback on the UI thread.
 */
package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.Matrix;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import app.render.skin.Entity;
import game.scene.RunnerScene;

import com.calrelio.runbwoy.Start;

@RunWith(RobolectricTestRunner.class)
public class GameRendererTest {

	Start app;
	RunnerScene scene;

	@Before
	public void start() {
		// The current texture is static, so it is reset before each app; otherwise the upload poll
		// could see a value left by an earlier test.
		Scene.currentTexture = -1;
		app = new Start();
		scene = app.scene;
	}

	@Test
	public void surfaceCreatedBuildsTheWorldItsSpritesAndTheSkybox() throws InterruptedException {
		app.frames(1);
		assertEquals(20, scene.objects.size());
		// A set of the same size shows that all 20 objects are distinct entities.
		assertEquals(20, new HashSet<Entity>(scene.objects).size());
		assertEquals(48, scene.focusObject.model.textureIds.length);
		assertEquals(25, scene.policeObject.model.textureIds.length);
		assertEquals(4, scene.beeObject.model.textureIds.length);
		// No physics world exists after the first frame of this app.
		assertNull(scene.physics);

		// The faces decode on a background thread and upload on the GL thread
		for (int i = 0; i < 500 && Scene.currentTexture == -1; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotEquals(-1, Scene.currentTexture);
		// Each sprite model queued its own texture on the GL thread
		for (int i = 0; i < 500 && scene.thiefObject.model.textureHandle == 0; i++) {
			Thread.sleep(10);
		}
		assertNotEquals(0, scene.thiefObject.model.textureHandle);
	}

	@Test
	public void eachFrameMovesTimeTheCameraTheLightAndTheSprites() {
		app.frames(30);
		// Regular frames give a step of 0.016 s; a 500 ms frame is capped at MAX_DELTA and moves
		// the sprite on by exactly one frame index.
		assertEquals(0.016, GameRenderer.clampedDelta, 1e-9);
		assertEquals(scene.focusObject.position.x + scene.camera.offsetX, scene.eye.x, 1e-3);
		assertEquals(scene.focusObject.position.y + scene.camera.offsetY, scene.eye.y, 1e-3);
		assertEquals(20, scene.eye.z, 0);

		// The light sits in eye space where the camera sees its world position
		float[] light = new float[4];
		Matrix.multiplyMV(light, 0, Scene.viewMatrix, 0, PlaneRenderer.lightPosition, 0);
		// After the long frame the camera has moved, so the eye-space light no longer matches the
		// copy taken here.
		assertArrayEquals(light, PlaneRenderer.lightPositionView, 1e-3f);
		int sprite = scene.focusObject.model.textureIndex;
		app.frame(500);
		assertEquals(GameRenderer.MAX_DELTA, GameRenderer.clampedDelta, 0);
		assertFalse(Arrays.equals(light, PlaneRenderer.lightPositionView));
		assertEquals(sprite + 1, scene.focusObject.model.textureIndex);
	}

	@Test
	public void anOverlappingEntityCollidesOncePerFrameAndOneApartDoesNot() {
		ArrayList<Entity> hits = new ArrayList<Entity>();
		scene.focusObject.callback = hits::add;
		app.frames(20);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(hits.isEmpty());

		scene.policeObject.position.x = 1;
		scene.beeObject.position.set(0, 0, 0);
		app.frames(2);
		// Each frame's pass runs on the UI thread, in its turn after the frame
		assertEquals(1, hits.size());
		shadowOf(Looper.getMainLooper()).idle();
		// Running the queued pass adds the second hit, so there is one police entry for each
		// overlapping frame.
		assertArrayEquals(new Entity[] { scene.policeObject, scene.policeObject }, hits.toArray());

		// Placed exactly one player width to the left, the police no longer overlaps, so the count
		// stays at 2.
		scene.policeObject.position.x = -scene.focusObject.size.x;
		app.frames(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, hits.size());
	}
}
