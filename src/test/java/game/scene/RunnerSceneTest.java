/*
 * Plays the runner game through Start with taps, touches and frames, then checks the scene state,
 * the player's motion and texture, the sounds played and the views shown. Collisions run as a pass
 * on the main looper after each frame, so tests idle that looper to see their effects. Delays such
 * as the fly start and the end of a game are reached by advancing the looper's clock. Spawning
 * draws entities from pools, so tests clear the pools or take an entity out before placing it by
 * hand.
 */
package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;

import app.render.GameRenderer.GameState;
import app.render.skin.Entity;

import com.calrelio.runbwoy.R;
import com.calrelio.runbwoy.Start;

@RunWith(RobolectricTestRunner.class)
public class RunnerSceneTest {

	Start app;
	RunnerScene scene;
	Entity player;

	@Before
	public void start() {
		// Stores 42 coins before the app starts, which the HighScoreCash view later shows as $42.
		a.b.k.k.i.setCoins(RuntimeEnvironment.getApplication(), 42);
		app = new Start();
		scene = app.scene;
		player = scene.focusObject;
	}

	/** Plays with nothing left to spawn, once the player has landed. */
	void play() {
		app.tap();
		// With both pools empty, nothing spawns that could end the run during the test.
		scene.normalObjectPool.clear();
		scene.environmentPool.clear();
		app.frames(20);
	}

	/** Spawns the entity over the player and runs a frame, then the UI thread's collision pass. */
	void hit(Entity entity) {
		// Running queued passes first keeps an earlier frame's pass from firing after the entity
		// is placed.
		idle(0);
		// Once out of the pool, the entity cannot be spawned again while it is placed by hand.
		scene.normalObjectPool.remove(entity);
		entity.active = true;
		// Keeps the entity's own z and moves it only to the player's x and y.
		entity.position.set(player.position.x, player.position.y, entity.position.z);
		app.frames(1);
		idle(0);
	}

	boolean played(int sound) {
		ShadowSoundPool pool = shadowOf(scene.sounds.soundPool);
		return pool.wasResourcePlayed(sound);
	}

	void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void titleScreenScrollsTheGroundAndATapStartsTheRun() {
		assertTrue(((LinearLayout) app.activity.findViewById(R.id.bannerContainer)).getChildAt(0) instanceof b.b.b.a.a.h);
		assertEquals(GameState.TapToPlayScreen, scene.state);
		double ground = scene.groundObject.position.x;
		app.frames(10);
		assertTrue(scene.groundObject.position.x < ground);
		assertTrue(scene.normalObjects.stream().noneMatch(entity -> entity.active));

		app.tap();
		assertEquals(GameState.Playing, scene.state);
		app.frames(1);
		assertTrue(scene.normalObjects.stream().anyMatch(entity -> entity.active));
		assertTrue(scene.environmentObjects.stream().anyMatch(entity -> entity.active));
	}

	@Test
	public void aTapOnTheGroundJumpsAndLandingRunsAgain() {
		play();
		app.tap();
		assertEquals(65, player.velocityY, 0);
		assertEquals("jump", player.model.textureName);
		assertTrue(played(R.raw.jump));

		app.frames(5);
		assertTrue(player.position.y > 0);
		// Landing clamps the height to exactly 0 and restores the run texture.
		app.frames(60);
		assertEquals(0, player.position.y, 0);
		assertEquals("run", player.model.textureName);
	}

	@Test
	public void aTapInTheAirStartsFlyingAfter40msUnlessFlyingAlready() {
		play();
		app.tap();
		app.frames(5);
		app.tap();
		// The airborne tap posts flyStartTask instead of jumping; 40 ms later flying starts with a
		// fresh upward speed of 65, and a tap while flying posts nothing.
		assertTrue(scene.handler.hasCallbacks(scene.flyStartTask));
		idle(40);
		assertTrue(scene.flying);
		assertEquals("fly", player.model.textureName);
		assertEquals(65, player.velocityY, 0);

		app.tap();
		assertFalse(scene.handler.hasCallbacks(scene.flyStartTask));
	}

	@Test
	public void aDownwardSwipePushesThePlayerDownAndCancelsTheFlyStart() {
		play();
		app.tap();
		app.frames(5);
		app.touch(MotionEvent.ACTION_DOWN, 640, 300);
		// A 15 pixel drop from the press is not yet a swipe; at 40 pixels the downward push of
		// -150 replaces the pending fly start.
		app.touch(MotionEvent.ACTION_MOVE, 640, 315);
		assertTrue(scene.handler.hasCallbacks(scene.flyStartTask));

		app.touch(MotionEvent.ACTION_MOVE, 640, 340);
		assertEquals(-150, player.velocityY, 0);
		assertFalse(scene.handler.hasCallbacks(scene.flyStartTask));
		assertTrue(played(R.raw.jumpdown));
	}

	@Test
	public void theRunSpawnsScrollsAndDespawnsFasterAndThePoliceCloseIn() {
		// With collisions off, spawned entities scroll freely without ending the run.
		scene.collisionEnabled = false;
		app.tap();
		app.frames(1);
		Entity first = scene.normalObjects.stream().filter(entity -> entity.active).findFirst().get();
		double x = first.position.x;
		app.frames(1);
		// At speed 40 and a 0.016 s step, each frame moves the entity 40 × 0.016 = 0.64 to the
		// left.
		assertEquals(x - 40 * 0.016, first.position.x, 1e-6);

		// One past the despawn line, the entity goes back to its pool, the speed rises by 1 from
		// 40 to 41, and the camera distance shrinks.
		first.position.x = -scene.despawnX - 1;
		float distance = scene.camera.distance;
		app.frames(1);
		assertFalse(first.active);
		assertTrue(scene.normalObjectPool.contains(first));
		assertEquals(41, scene.scrollSpeed, 0);
		assertTrue(scene.camera.distance < distance);

		double police = scene.policeObject.position.x;
		// With maxScrollSpeed raised to 100, the police move forward on the next frame.
		scene.maxScrollSpeed = 100;
		app.frames(1);
		assertTrue(scene.policeObject.position.x > police);
	}

	@Test
	public void moneySpeedsTheRunUpWithTheCoinSound() {
		play();
		hit(scene.money100Object);
		assertEquals(52, scene.scrollSpeed, 0);
		assertFalse(scene.money100Object.active);
		assertTrue(played(R.raw.coin));
	}

	@Test
	public void theSpringThrowsThePlayerUpAndABeeLifts() {
		play();
		hit(scene.bedObject);
		assertEquals(225, player.velocityY, 0);

		player.position.y = 0;
		player.velocityY = 0;
		hit(scene.beeObject);
		assertEquals(30, player.velocityY, 0);
		assertTrue(player.position.y > 1.1);
		assertTrue(played(R.raw.bee));
	}

	@Test
	public void aDogOnTheGroundEndsTheRunAndTheActivityFinishes() {
		play();
		hit(scene.dogObject);
		assertEquals(GameState.GameOver, scene.state);
		assertTrue(played(R.raw.dog));
		assertEquals(View.VISIBLE, app.activity.findViewById(R.id.game_over_view).getVisibility());
		assertEquals(View.VISIBLE, app.activity.findViewById(R.id.game_over_menu_view).getVisibility());
		app.frames(1);
		assertEquals(0, scene.scrollSpeed, 0);

		// The activity finishes between 3000 and 3200 ms after the game over.
		idle(3000);
		assertFalse(app.activity.isFinishing());
		idle(200);
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void outsideTheRunADogBarksOnlyUnderTheAirbornePlayer() {
		app.frames(20);
		hit(scene.dogObject);
		assertFalse(played(R.raw.dog));
		// Lifting the player off the ground is what makes the same hit bark.
		player.position.y = 1;
		hit(scene.dogObject);
		assertEquals(GameState.TapToPlayScreen, scene.state);
		assertTrue(played(R.raw.dog));
	}

	@Test
	public void aTapAfterTheGameOverPutsEverythingBackAndPlaysAgain() {
		app.tap();
		app.frames(1);
		// The 7 earned here becomes the best score, shown as $7 after the reset clears the current
		// score.
		RunnerScene.addScore(scene, 7);
		// Moving the police to -10 lets the reset prove it puts them back at -80.
		scene.policeObject.position.x = -10;
		hit(scene.dogObject);
		assertEquals(GameState.GameOver, scene.state);

		app.tap();
		assertEquals(GameState.Playing, scene.state);
		assertTrue(scene.normalObjects.stream().allMatch(entity -> !entity.active && scene.normalObjectPool.contains(entity)));
		assertTrue(scene.environmentObjects.stream().allMatch(entity -> !entity.active && scene.environmentPool.contains(entity)));
		assertEquals(-80, scene.policeObject.position.x, 0);
		assertEquals(40, scene.scrollSpeed, 0);
		assertEquals(0, scene.score);
		assertEquals("$0", app.text(R.id.amountOfCash));
		assertEquals(7, scene.bestScore);
		assertEquals("$7", app.text(R.id.MostCashCollected));
	}

	@Test
	public void grabDragsEachTouchableEntityToTheGroundUnderThePointer() throws InterruptedException {
		Entity bed = scene.bedObject;
		bed.touchable = true;
		app.frames(10);
		scene.state = GameState.Grab;
		// Pressing and dragging at the surface centre aims the pointer straight down the camera's
		// view.
		float x = app.surface.getWidth() / 2f;
		float y = app.surface.getHeight() / 2f;
		app.touch(MotionEvent.ACTION_DOWN, x, y);
		app.touch(MotionEvent.ACTION_MOVE, x, y);
		// The drag takes effect asynchronously, so the height is polled, up to 200 tries of 10 ms,
		// until the bed settles at 1.0.
		for (int i = 0; i < 200 && bed.position.y != 1.0; i++) {
			Thread.sleep(10);
		}
		// Straight ahead of the eye, where its ray down to the centre meets y = 0
		double along = scene.eye.y / (scene.eye.y - scene.center.y);
		assertEquals(1.0, bed.position.y, 0);
		assertEquals(scene.eye.x, bed.position.x, 1e-3);
		// along is the fraction of the eye-to-centre ray that brings its height to 0, so z lands
		// at eye.z plus that fraction of the z difference.
		assertEquals(scene.eye.z + (scene.center.z - scene.eye.z) * along, bed.position.z, 1e-3);
	}

	@Test
	public void theCoinsShowKeptAcrossLaunches() {
		assertEquals("$42", app.text(R.id.HighScoreCash));
	}

	@Test
	public void adjustSpeedKeepsTheSpeedInRangeAndScalesPenalties() {
		scene.adjustSpeed(500);
		// A rise past 220 is capped there, with despawnX at 300 and the camera distance at -80.
		assertEquals(220, scene.scrollSpeed, 0);
		assertEquals(300, scene.despawnX);
		assertEquals(-80, scene.camera.distance, 0);
		scene.adjustSpeed(-90);
		assertEquals(130, scene.scrollSpeed, 0);
		// At half speed a penalty of 10 costs 6
		scene.adjustSpeed(-10);
		// 130 is half way along the range from 40 to 220, since (130 - 40) / (220 - 40) = 0.5; the
		// penalty of 6 leaves 124.
		assertEquals(124, scene.scrollSpeed, 1e-4);
		scene.adjustSpeed(-1000);
		// A fall below 40 is floored at 40.
		assertEquals(40, scene.scrollSpeed, 0);
	}

	@Test
	public void anEntityReturnsToItsPoolOnce() {
		Entity dog = scene.dogObject;
		scene.normalObjectPool.remove(dog);
		dog.active = true;
		// The second return must neither reactivate the dog nor add a duplicate to the pool.
		scene.returnToPool(RunnerScene.ObjectGroup.NormalObject, dog);
		scene.returnToPool(RunnerScene.ObjectGroup.NormalObject, dog);
		assertFalse(dog.active);
		assertEquals(1, scene.normalObjectPool.stream().filter(entity -> entity == dog).count());
	}
}
