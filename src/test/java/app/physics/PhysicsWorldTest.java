/*
 * Drives PhysicsWorld solver threads by hand: a test builds a world from one entity, starts a
 * SolverThread, waits until it parks in WAITING on world.lock, and wakes it with notifyAll. A
 * falling body is checked after each wake, and contact classification is checked through
 * computeState and handleCollisions. The renderer test checks that surface creation starts the
 * world's threads and that a drawn frame wakes them. Every world is listed so the teardown can
 * clear each thread's running flag and release it from the lock.
 */
package app.physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import app.audio.SoundPlayer;
import app.render.GameRenderer;
import app.render.skin.Entity;
import app.render.skin.ModelData;
import app.render.skin.SkinnedModel;
import app.render.util.ModelLoader.PlaneType;

@RunWith(RobolectricTestRunner.class)
public class PhysicsWorldTest {

	final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Every world a test uses, including the renderer's, so stop() can release its threads
	 * afterwards.
	 */
	final ArrayList<PhysicsWorld> worlds = new ArrayList<PhysicsWorld>();

	static ArrayList<Entity> entities(boolean visible) {
		// A null view suffices here; the visible flag decides whether the world takes the entity
		// as a collider, as the idle test shows with colliders empty.
		SkinnedModel model = new SkinnedModel(null, PlaneType.PLANE_for2d, 1, true, 1);
		model.visible = visible;
		ArrayList<Entity> entities = new ArrayList<Entity>();
		entities.add(new Entity(0, 0, 0, model));
		return entities;
	}

	PhysicsWorld world(boolean visible) {
		PhysicsWorld world = new PhysicsWorld(entities(visible));
		// Only gravitySource is set, so collisionSolver stays null for worlds built here, which is
		// why stop() checks each thread for null.
		world.gravitySource = world.new SolverThread();
		worlds.add(world);
		return world;
	}

	/** Waits out the passes a wake runs, then until the thread waits on the lock again. */
	static void awaitParked(Thread thread) throws InterruptedException {
		// Sleeping first lets a thread just woken leave WAITING, so the poll does not pass on its
		// state from before the wake; the poll then allows about one more second, 500 tries of 2
		// ms.
		Thread.sleep(50);
		for (int i = 0; i < 500 && thread.getState() != Thread.State.WAITING; i++) {
			Thread.sleep(2);
		}
		assertEquals(Thread.State.WAITING, thread.getState());
	}

	@After
	public void stop() {
		for (PhysicsWorld world : worlds) {
			for (PhysicsWorld.SolverThread thread : new PhysicsWorld.SolverThread[] { world.gravitySource, world.collisionSolver }) {
				if (thread != null) {
					thread.running = false;
				}
			}
			// Notifying after clearing the flags wakes a parked thread with running already false.
			synchronized (world.lock) {
				world.lock.notifyAll();
			}
		}
	}

	@Test
	public void aVisibleBodyFallsUnderGravityAndRestsOnTheGround() throws InterruptedException {
		PhysicsWorld world = world(true);
		world.colliders.get(0).parts[0].position.y = 10;
		// The step is static and shared by every test, so each test sets its own before starting
		// threads.
		GameRenderer.clampedDelta = 0.016;
		PhysicsWorld.SolverThread solver = world.gravitySource;
		solver.start();
		double lowest = 10;
		for (int wake = 0; wake < 20; wake++) {
			awaitParked(solver);
			ModelData.Joint body = world.colliders.get(0).parts[PhysicsWorld.currentIndex];
			// Each wake may only lower the body or leave it where it is, and never below y = 0.
			assertTrue(body.position.y >= 0 && body.position.y <= lowest);
			lowest = body.position.y;
			synchronized (world.lock) {
				world.lock.notifyAll();
			}
		}
		awaitParked(solver);
		ModelData.Joint body = world.colliders.get(0).parts[PhysicsWorld.currentIndex];
		// After 20 wakes the body must sit exactly on the ground with its fall stopped.
		assertEquals(0, body.position.y, 0);
		assertEquals(0, body.velocity.y, 0);
	}

	@Test
	public void withNoVisibleModelsTheSolverIdlesAndParks() throws InterruptedException {
		PhysicsWorld world = world(false);
		assertTrue(world.colliders.isEmpty());
		PhysicsWorld.SolverThread solver = world.gravitySource;
		solver.start();
		awaitParked(solver);
	}

	@Test
	public void computeStateTellsPenetratingCollidingAndClear() {
		PhysicsWorld world = world(true);
		ModelData.Joint body = world.colliders.get(0).parts[1];
		body.position.y = 5;
		assertEquals(PhysicsWorld.ContactState.Clear, world.computeState(1));
		body.position.y = 0.005;
		body.velocity.y = -3;
		assertEquals(PhysicsWorld.ContactState.Colliding, world.computeState(1));
		assertEquals(0, world.deepestIndex);
		assertEquals(1, world.contactNormal.y, 0);
		// Only height and downward speed differ between the three cases; handleCollisions then
		// lifts the penetrating body back to exactly y = 0.
		body.position.y = -1;
		assertEquals(PhysicsWorld.ContactState.Penetrating, world.computeState(1));
		world.handleCollisions(1);
		assertEquals(0, body.position.y, 0);
	}

	@Test
	public void aMultiThreadedRendererStartsTheWorldAndWakesItEachFrame() throws InterruptedException {
		GLSurfaceView view = new GLSurfaceView(context);
		// With its boolean flag true, onSurfaceCreated gives the renderer a physics world whose
		// two solver threads both start and park.
		GameRenderer renderer = new GameRenderer(context, view, true, new SoundPlayer(context));
		view.setRenderer(renderer);
		renderer.objects.addAll(entities(true));
		ModelData.Joint body = renderer.objects.get(0).model.parts[0];
		body.position.y = 10;
		// A zero step means the wakes during surface creation move nothing, which the unchanged
		// height of 10 confirms.
		GameRenderer.clampedDelta = 0;
		renderer.onSurfaceCreated(null, null);
		PhysicsWorld world = renderer.physics;
		worlds.add(world);
		awaitParked(world.gravitySource);
		awaitParked(world.collisionSolver);
		assertEquals(10, body.position.y, 0);

		// Advances the main looper clock by 16 ms before the frame, whose onDrawFrame wakes both
		// threads so the body drops below 10.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		renderer.onDrawFrame(null);
		awaitParked(world.gravitySource);
		awaitParked(world.collisionSolver);
		assertTrue(renderer.objects.get(0).model.parts[PhysicsWorld.currentIndex].position.y < 10);
	}
}
