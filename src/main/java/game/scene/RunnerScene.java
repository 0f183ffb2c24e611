/*
 * Runs an endless side-scroller on top of GameRenderer: the player stays in place while the
 * ground, obstacles, pickups and scenery scroll left at scrollSpeed. The constructor loads sounds
 * and settings, startGame builds every entity once, and update advances them each frame, recycling
 * obstacles and scenery through two pools instead of creating new ones. Scroll speed rises as
 * obstacles pass and pickups are collected, and through getSpeedFactor that one speed sets the
 * camera distance, the spawn interval and the spawn and despawn edge. A collision callback
 * dispatches on each entity's tag to add score and coins, bounce the player or end the game, and a
 * tap handler makes the player jump. Score and coin labels change only on the UI thread of the
 * Activity passed in as the context.
 */
package game.scene;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import app.common.text.builder.PathResolver;
import app.render.Config;
import app.render.GameRenderer;
import app.render.GameRenderer.GameState;
import app.audio.SoundPlayer;
import app.render.skin.Entity;
import app.render.skin.SkinnedModel;
import app.render.util.GlUtils;
import app.render.util.ModelLoader.PlaneType;

import b.b.b.a.a.c;
import b.b.b.a.a.e;
import b.b.b.a.a.l;
import b.b.b.a.a.m;

import com.calrelio.runbwoy.R;
import com.calrelio.weebengine.GameSurface;

import java.util.ArrayList;

/**
 * Scene state lives in public fields shared by update, the collision callback and the tap handler;
 * startGame must run before update, since update dereferences the ground and police entities that
 * startGame creates.
 */
public class RunnerScene extends GameRenderer
{	
	public Entity thiefObject;
	public Entity groundObject;
	public Entity groundObject2;
	
	public Entity bedObject;
	public Entity girlObject;
	public Entity girlObject2;
	
	
	public Entity policeObject;
	
	public Entity dogObject;
	public Entity dogObject2;
	
	
	public Entity beeObject;
	
	public Entity money50Object;	
	public Entity money100Object;	
	
	
	public Entity treeObject;
	public Entity tree1Object;
	public Entity tree2Object;
	
	public Entity farLayerObject1;
	public Entity farLayerObject2;
	public Entity farLayerObject3;
	public Entity farLayerObject4;
	
	/**
	 * Holds the entity most recently taken from either pool; both spawn branches in update
	 * overwrite it.
	 */
	public Entity lastSpawned;
	
	/**
	 * Inactive normal entities waiting to be spawned; update removes one at random to spawn it and
	 * returnToPool puts it back, with a contains check so each entity sits here at most once.
	 */
	public final ArrayList<Entity> normalObjectPool = new ArrayList<Entity>();
	public final ArrayList<Entity> environmentPool = new ArrayList<Entity>();	
	
	// Textures
	public int mountain1Texture;
	public int mountain2Texture;
	public int mountain3Texture;
	public int girlTexture;
	public int dogTexture;
	public int grassTexture;
	
	public int score = 0;
	public int bestScore = 0;
	
	public final TextView scoreText;
	public final TextView bestScoreText;
	public final TextView coinsText;
	
	/**
	 * Selects which pool returnToPool uses.
	 */
	public enum ObjectGroup {Environment, NormalObject}
	
	/**
	 * The surface's tap listener, through which the touch handler reaches this scene.
	 */
	public abstract class TapHandler implements GameSurface.OnTapListener {
		/**
		 * Gives the anonymous handler created in startGame a named reference to the enclosing
		 * scene.
		 */
		public final RunnerScene scene = RunnerScene.this;
	}
	
	/**
	 * Every normal entity, active or pooled, filled at the end of startGame; update walks it and
	 * moves or despawns only the active ones.
	 */
	public final ArrayList<Entity> normalObjects = new ArrayList<Entity>();
	public final ArrayList<Entity> environmentObjects = new ArrayList<Entity>();
	
	public final Handler handler = new Handler();
	
	
	/**
	 * When run, switches the player to the fly animation with an upward velocity of 65, below the
	 * 150 of a tap jump; update clears flying and restores the run animation once the player lands
	 * at y = 0.
	 */
	public final Runnable flyStartTask = new Runnable() {
		@Override
		public void run()
		{
			flying = true;
			
			// The model is locked while its texture set name changes, as at every textureName
			// assignment in this scene.
			synchronized (focusObject.model) {
				focusObject.model.textureName = "fly";
			}
			
			focusObject.velocityY = 65.0;
			sounds.playSound(2);
		}
	};
	
	public boolean flying = false;
	/**
	 * Half-width of the lane for normal objects: they spawn at x = despawnX and are pooled once
	 * past -despawnX; adjustSpeed rewrites it from 50 at the slowest speed to 300 at the fastest.
	 */
	public int despawnX = 50;
	/**
	 * Same edge for entities tagged "environment"; other environment entities use farDespawnX.
	 */
	public int environmentDespawnX = 230;
	public int farDespawnX = 700;
	
	
	
	// In world-units per second per second
	public double GRAVITY = 0.0001f;
	
	// In world-units per second
	public double JUMP_SPEED = 150d;
	
	// In world-units per second
	public float scrollSpeed = 40;
	/**
	 * Set every frame in update to maxScrollSpeed minus scrollSpeed and added to the police
	 * entity's x.
	 */
	public float scrollAcceleration = 0;
	/**
	 * Highest scroll speed reached, raised by adjustSpeed and held at 210 by update unless
	 * speedCapped is set.
	 */
	public float maxScrollSpeed = 0;
	
	public long lastNormalSpawnTime = 0;
	
	public long lastEnvironmentSpawnTime = 0;
	
	/**
	 * Random base in (300, 1500] ms, redrawn on each normal spawn; it changes normalSpawnInterval
	 * only at the next adjustSpeed call.
	 */
	public long spawnIntervalBase = 300;
	public boolean spawnReady = true;
	
	public boolean speedCapped = false;
	
	/**
	 * Milliseconds between normal spawns, recomputed in adjustSpeed; environment spawns keep a
	 * fixed 1000.
	 */
	public long normalSpawnInterval = 1000;
	public long environmentSpawnInterval = 1000;
	
	public l interstitialAd;
	
	/**
	 * The context must be an Activity, since updateCoinsText at the end of this constructor and
	 * the game-over path both cast it to one.
	 */
	public RunnerScene(Context context, GLSurfaceView surfaceView, TextView scoreText, TextView bestScoreText, TextView coinsText) 
	{
		super(context, surfaceView,  false, new SoundPlayer(context));	
	
		interstitialAd = new l(context);
		interstitialAd.c("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		interstitialAd.a(new e.a_2().a());
				
		// The listener's a() repeats the request made on the line above each time it is called.
		interstitialAd.b(new c() {
			public void a() {
				interstitialAd.a(new e.a_2().a());
			}
			
			@Override public void c(m errorCode) {}
			@Override public void e() {}
			@Override public void f() {}
			@Override public void g() {}
			@Override public void m() {}
		});
		
		state = GameState.TapToPlayScreen;
		this.scoreText = scoreText;
		this.bestScoreText = bestScoreText;
		this.coinsText = coinsText;
		
		// Six skybox face resources, ordered left, right, bottom, top, back, front.
		skyboxFaces = new int[]
		
			{	
				R.drawable.left, R.drawable.right, R.drawable.bottom, R.drawable.top, R.drawable.back, R.drawable.front,
				
			};
		
		
		// Ids played elsewhere: 1 on a crash or a dog met in the air, 2 in flyStartTask, 4 on a
		// tap jump, 6 on any pickup and 11 on a bee; several ids share one resource.
		sounds.loadSound(1, R.raw.dog);
		sounds.loadSound(2, R.raw.jump);
		sounds.loadSound(3, R.raw.jumpdown);
		
		sounds.loadSound(4, R.raw.jump);
		sounds.loadSound(5, R.raw.jumpdown);
		
		sounds.loadSound(6, R.raw.coin);
		
		sounds.loadSound(8, R.raw.jumpdown);
		sounds.loadSound(7, R.raw.jumpdown);
		sounds.loadSound(9, R.raw.jumpdown);	
		sounds.loadSound(10, R.raw.jumpdown);
		
		sounds.loadSound(11, R.raw.bee);
		
	
		// Set before startGame, which places the ground and scenery at this height.
		Config.groundHeight = 0;
		
		multiThreaded = false;
		collisionEnabled = true;		
		
		updateCoinsText();
	}

	@Override
	public void update()
	{
		// Once the game is over the scene freezes: speed drops to 0 and nothing below runs, so
		// player, ground and police stop where they are.
		if(state == GameState.GameOver) {
			scrollSpeed = 0;
			return;
		}
		
		// Update the focus object
		focusObject.position.y += focusObject.velocityY * clampedDelta;
		// The player has just moved by velocityY * clampedDelta; while above ground JUMP_SPEED
		// also acts as the downward acceleration. From a tap (velocity 150) at clampedDelta 0.016
		// the player rises 2.4 and slows by 2.4 per frame, peaking near y = 75 after about 62
		// frames. On or below ground y is clamped to 0 and velocity zeroed, which keeps the exact
		// y == 0 tests below and in onTap reliable.
		if(focusObject.position.y > 0)
			focusObject.velocityY -= JUMP_SPEED * clampedDelta;
		else
		{
			if(focusObject.position.y < 0)
				focusObject.position.y = 0;
			focusObject.velocityY = 0;				
		}
		// GRAVITY then nudges velocity toward zero from either side, a very small step next to the
		// JUMP_SPEED term.
		if(focusObject.velocityY < 0)
			focusObject.velocityY += GRAVITY * clampedDelta;
		else
			if(focusObject.velocityY > 0)
				focusObject.velocityY -= GRAVITY * clampedDelta;
		
		// Scroll ground and check to see if it needs to be moved
		groundObject.position.x -= scrollSpeed * clampedDelta;
		groundObject2.position.x -= scrollSpeed * clampedDelta;
		// The two tiles are 1000 apart and leapfrog: a tile past x = -1000 jumps to 1000 beyond
		// the other. With ground at -1000.5 and ground2 at -0.5, ground moves to 999.5, so the
		// floor never shows a gap.
		if(groundObject.position.x < -1000)
			groundObject.position.x = groundObject2.position.x + 1000;
		if(groundObject2.position.x < -1000)
			groundObject2.position.x = groundObject.position.x + 1000;
		
		// Landing ends a jump or flight: the run animation returns and flying clears.
		if(focusObject.position.y == 0)
		{
			synchronized (focusObject.model) {
				focusObject.model.textureName = "run";
			}
			flying = false;
		}
		
		// On the tap-to-play screen only the ground scrolls; obstacles, scenery, police and
		// spawning wait for play to start.
		if(state == GameState.TapToPlayScreen)
			return;
		

		
		// Translate all affected entities
		
		for (int i = 0; i < normalObjects.size(); i++) 
			if(normalObjects.get(i).active)
				normalObjects.get(i).position.x -= scrollSpeed * clampedDelta;
		
		// In both lists only active entities move; pooled ones are inactive and keep the x
		// returnToPool gave them.
		for (int i = 0; i < environmentObjects.size(); i++) 
			if(environmentObjects.get(i).active)
				environmentObjects.get(i).position.x -= scrollSpeed * clampedDelta;
		
		// Check for off-screen entities
		
		for (int i = 0; i < normalObjects.size(); i++) 
			if(normalObjects.get(i).active && normalObjects.get(i).position.x < -despawnX)
			{
				// Each normal object that leaves the screen is recycled and raises scrollSpeed by
				// 1, so speed grows with every obstacle passed.
				returnToPool(ObjectGroup.NormalObject, normalObjects.get(i));
				adjustSpeed(1);
			}
		
		// Near scenery leaves at -230 and far layers at -700, mirroring the x each kind gets on
		// spawn, so far layers cross a longer lane.
		for (int i = 0; i < environmentObjects.size(); i++) 
			if(environmentObjects.get(i).active &&  ( environmentObjects.get(i).tag.equals("environment") ?
					environmentObjects.get(i).position.x < -environmentDespawnX : environmentObjects.get(i).position.x < -farDespawnX ))
					returnToPool(ObjectGroup.Environment, environmentObjects.get(i));

		// Zero while speed is at its peak, negative once update caps maxScrollSpeed at 210 below a
		// scrollSpeed of up to 220; at scrollSpeed 220 the police drifts back 10 units per second.
		scrollAcceleration = (maxScrollSpeed - scrollSpeed) * 1.0f;
		
		// The cap is skipped while speedCapped is set; the police reaching -80 clears that flag.
		if(!speedCapped && maxScrollSpeed > 210 )
			maxScrollSpeed = 210;
		
		// Accelerate the police object
		policeObject.position.x += scrollAcceleration * clampedDelta;
		// The police stays between x = -80 and the player's x, so it can catch up with the player
		// but never pass.
		if(policeObject.position.x < -80)
		{
			policeObject.position.x = -80;
			if(speedCapped)
				speedCapped = false;
		}
		else
			if(policeObject.position.x > focusObject.position.x)
				policeObject.position.x = focusObject.position.x;
		
		// Spawn objects
		if(state != GameState.TapToPlayScreen && state != GameState.GameOver)		
		{
			// Wall-clock milliseconds; a last-spawn time of 0 means nothing of that kind has
			// spawned yet, so the first spawn happens at once.
			long now = System.currentTimeMillis();
			
			// Spawn a normal object
			if((now - lastNormalSpawnTime > normalSpawnInterval || lastNormalSpawnTime == 0) &&
				normalObjectPool.size() > 0)
			{		
				// A random pooled entity is placed at the right edge, x = despawnX, to scroll
				// left; an empty pool skips the spawn, so no more normal objects appear than were
				// pooled.
				lastSpawned = normalObjectPool.remove((int)(Math.random() * (double)normalObjectPool.size()));
				lastSpawned.position.x = despawnX;
				
				lastSpawned.active = true;
				
				lastNormalSpawnTime = now;
				
				spawnReady = true;	
				spawnReady = false;
				
				// 1500 + random * -1200 gives a base in (300, 1500] ms.
				spawnIntervalBase = (long)(1500f + (Math.random() * -1200));
			}
			
			// Spawn an environment piece
			if((now - lastEnvironmentSpawnTime > environmentSpawnInterval || lastEnvironmentSpawnTime == 0) &&
				environmentPool.size() > 0)
			{		
				// Scenery enters at the same distance where it later despawns: 230 for
				// "environment" and 700 for far layers.
				lastSpawned = environmentPool.remove((int)(Math.random() * (double)environmentPool.size()));
				lastSpawned.position.x = lastSpawned.tag.equals("environment") ? environmentDespawnX : farDespawnX;
				
				lastSpawned.active = true;
				
				lastEnvironmentSpawnTime = now;
			}
		}
	}
	
	@Override
	public void startGame()
	{
		super.startGame();
		
		// Load Textures
		mountain1Texture = GlUtils.loadTextureResource(context, R.drawable.mountain1, true);
		// Handles are kept in fields so both ground tiles, both girls and both dogs share one
		// texture each.
		mountain2Texture = GlUtils.loadTextureResource(context, R.drawable.mountain2, true);
		mountain3Texture = GlUtils.loadTextureResource(context, R.drawable.mountain3, true);
		girlTexture = GlUtils.loadTextureResource(context, R.drawable.girl_1, true);
		grassTexture = GlUtils.loadTextureResource(context, R.drawable.grass, true);

	
		dogTexture = GlUtils.loadTextureResource(context, R.drawable.dog, true);
	
		GlUtils.loadTextureResource(context, R.drawable.emoji_heart, false);
		GlUtils.loadTextureResource(context, R.drawable.emoji_poop, false);
		GlUtils.loadTextureResource(context, R.drawable.cloud1, false);
		// The camera trails the player at offset (-12, 10); its distance comes from the
		// adjustSpeed(0) call below.
		camera.smoothing = 0.01f;
		camera.offsetX = -12;
		camera.followEnabled = true;
		camera.offsetY = 10;
		// Applies the starting speed of 40 to the derived values: camera distance -20, normal
		// spawn interval 1500 ms, despawnX 50 and maxScrollSpeed 40.
		adjustSpeed(0);



	

		// Ground
		groundObject = new Entity(0, Config.groundHeight,  0, 
			new SkinnedModel(surfaceView, PlaneType.PLANE_ground, grassTexture, true, 500));	
		groundObject.collidable = false;
		
		groundObject2 = new Entity(groundObject.position.x + 1000, Config.groundHeight,  0, 
				new SkinnedModel(surfaceView, PlaneType.PLANE_ground, grassTexture, true, 500));
		groundObject2.collidable = false;

		// Bed

		bedObject = new Entity(0, 0,  0,
				new SkinnedModel(context, surfaceView, "bedt.obj"));
		
		// Tagged "spring" so a collision can launch the player; see the callback.
		bedObject.tag = "spring";
		
		bedObject.setScale(4f, 1, 4f);
		
		addPendingObject(bedObject);
		// Each pooled entity is registered with addPendingObject and then pooled, which leaves it
		// inactive at x = despawnX until update spawns it.
		returnToPool(ObjectGroup.NormalObject, bedObject);
		
		girlObject = new Entity(0, 0,  -0.01, 
				new SkinnedModel(surfaceView, PlaneType.PLANE_for2d, girlTexture, true, 5));
		
		girlObject.tag = "girl";
		
		girlObject.scale(5);
		
		girlObject.setModelOffset(0, 2.5f, 0);
		
		addPendingObject(girlObject);
		returnToPool(ObjectGroup.NormalObject, girlObject);			

		girlObject2 = new Entity(0, 0,  -0.01, 
				new SkinnedModel(surfaceView, PlaneType.PLANE_for2d, girlTexture, true, 5));
		
		girlObject2.tag = "girl";
		
		girlObject2.scale(5);
		
		girlObject2.setModelOffset(0, 2.5f, 0);
		
		addPendingObject(girlObject2);
		returnToPool(ObjectGroup.NormalObject, girlObject2);		

		
		thiefObject = new Entity(0, 0,  -0.01, 
				new SkinnedModel(surfaceView, PlaneType.PLANE_for2d, R.drawable.thief, 6));
		
		thiefObject.tag = "thief";
		
		thiefObject.scale(4);
		
		thiefObject.setModelOffset(0, 3f, 0);
		
		addPendingObject(thiefObject);
		returnToPool(ObjectGroup.NormalObject, thiefObject);		
		
		

		beeObject = new Entity(0, 0,  -0.01,
				new SkinnedModel(surfaceView, PlaneType.PLANE_for2d, R.drawable.bee, 5));
		
		// The bee floats at y = 20; pooling resets only x, so every spawn keeps this height.
		beeObject.position.y = 20.0;

		beeObject.tag = "bee";
		
		beeObject.scale(5);
		
		beeObject.setModelOffset(0, 2.5f, 0);
		
		addPendingObject(beeObject);
		returnToPool(ObjectGroup.NormalObject, beeObject);		

		// The bee bitmap is cut into a 2 by 2 grid and its "fly" set plays those four frames in
		// the order 0, 2, 1, 3.
		beeObject.model.setTextures(GlUtils.splitBitmap(GlUtils.decodeBitmap(false, context.getResources(), R.drawable.bee, 350, 350), 2, 2));
		beeObject.model.addTextureSet("fly", new int[]{0,2,1,3});
		synchronized (beeObject.model) {
			beeObject.model.textureName = "fly";
		}
		beeObject.model.frameRate = 2;
		
		// The police starts at the left clamp, x = -80, and is never pooled; update moves it
		// toward or away from the player.
		policeObject = new Entity(-80, 0,  -0.009, 
				new SkinnedModel(surfaceView, PlaneType.PLANE_for2d, R.drawable.tile3, 5));
		
		policeObject.model.setTextures(GlUtils.splitBitmap(GlUtils.decodeBitmap(false, context.getResources(), R.drawable.police, 740, 740),5, 5));
		
		policeObject.model.frameRate = 1;
		
		policeObject.tag = "police";
		
		policeObject.scale(5);
		
		policeObject.setModelOffset(0, 2.5f, 0);
		
		addPendingObject(policeObject);	
		
		policeObject.model.addTextureSet("run", new int[]{  0,1,2,3,5,6,7,8,10,11,12,13,15,16,17,18,4,9,14,19,20,21,22,23 });
		synchronized (policeObject.model) {
			policeObject.model.textureName = "run";
		}
		
		
		// Dog
		
		dogObject = new Entity(0, 0,  -0.01, 
				new SkinnedModel(surfaceView, PlaneType.PLANE_for2d, dogTexture, true, 3));
		
		dogObject.tag = "dog";
		
		dogObject.scale(3);
		
		dogObject.setModelOffset(0, 1.5f, 0);
		
		addPendingObject(dogObject);
		returnToPool(ObjectGroup.NormalObject, dogObject);	
		
		dogObject2 = new Entity(0, 0,  -0.01, 
				new SkinnedModel(surfaceView, PlaneType.PLANE_for2d, dogTexture, true, 3));
		
		dogObject2.tag = "dog";
		
		dogObject2.scale(3);

		dogObject2.setModelOffset(0, 1.5f, 0);

		addPendingObject(dogObject2);
		returnToPool(ObjectGroup.NormalObject, dogObject2);

		// Money pickups are moved to despawnX when pooled but keep y = 15.
		money50Object = new Entity(-20, 15, -0.01,
				new SkinnedModel(surfaceView, PlaneType.PLANE_for2d, R.drawable.money_50, false, 6.14f, 2.61f, 0.1f));

		money50Object.tag = "money50";

		money50Object.setScale(6.14f, 2.61f, 0.1f);

		// The offset is half the 2.61 height, as the girl, dog and player offsets are half their
		// scale.
		money50Object.setModelOffset(0, 1.305f, 0);

		addPendingObject(money50Object);
		returnToPool(ObjectGroup.NormalObject, money50Object);

		money100Object = new Entity(-20, 15, -0.01,
				new SkinnedModel(surfaceView, PlaneType.PLANE_for2d, R.drawable.money_100, false, 6.14f, 2.61f, 0.1f));

		money100Object.tag = "money100";

		money100Object.setScale(6.14f, 2.61f, 0.1f);

		money100Object.setModelOffset(0, 1.305f, 0);

		addPendingObject(money100Object);
		returnToPool(ObjectGroup.NormalObject, money100Object);


		// Tree
		
		treeObject = new Entity(0, 0,  0,
				new SkinnedModel(surfaceView, PlaneType.PLANE_for2d, R.drawable.tree, 10));
		
		treeObject.tag = "environment";
		
		// Near scenery sits at z = -60 behind the lane and is pooled directly, without
		// addPendingObject.
		treeObject.setPosition(0, Config.groundHeight, -60);
		
		returnToPool(ObjectGroup.Environment, treeObject);
		
		tree1Object = new Entity(0, 0,  0,
				new SkinnedModel(surfaceView, PlaneType.PLANE_for2d, R.drawable.tree1, 10));
		
		tree1Object.tag = "environment";
		
		tree1Object.setPosition(0, Config.groundHeight, -60);
		
		returnToPool(ObjectGroup.Environment, tree1Object);
		
		tree2Object = new Entity(0, 0,  0,
				new SkinnedModel(surfaceView, PlaneType.PLANE_for2d, R.drawable.tree2, 10));
		
		tree2Object.tag = "environment";
		
		tree2Object.setPosition(0, Config.groundHeight, -60);
		
		returnToPool(ObjectGroup.Environment, tree2Object);
		

		
		// Far Environment Layers

		farLayerObject1 = new Entity(0, 0,  0,
				new SkinnedModel(surfaceView, PlaneType.PLANE_for2d, mountain1Texture, true, 20));
		
		farLayerObject1.tag = "environment_far";
		
		farLayerObject1.setPosition(0, Config.groundHeight, -140);
		
		// Far layers sit further back, at z -140 and -240, start with visible false and still
		// cycle through the environment pool.
		farLayerObject1.visible = false;
		
		returnToPool(ObjectGroup.Environment, farLayerObject1);

		farLayerObject2 = new Entity(0, 0,  0,
				new SkinnedModel(surfaceView, PlaneType.PLANE_for2d, mountain1Texture, true, 50));
		
		farLayerObject2.tag = "environment_far";
		
		farLayerObject2.setPosition(0, Config.groundHeight - 10, -240);
		
		farLayerObject2.visible = false;
		
		returnToPool(ObjectGroup.Environment, farLayerObject2);
		
		farLayerObject3 = new Entity(0, 0,  0,
				new SkinnedModel(surfaceView, PlaneType.PLANE_for2d, mountain2Texture, true, 50));
		
		farLayerObject3.tag = "environment_far";
		
		farLayerObject3.setPosition(0, Config.groundHeight - 10, -240);
		
		farLayerObject3.visible = false;
		
		returnToPool(ObjectGroup.Environment, farLayerObject3);
		
		farLayerObject4 = new Entity(0, 0,  0,
				new SkinnedModel(surfaceView, PlaneType.PLANE_for2d, mountain3Texture, true, 50));
		
		farLayerObject4.tag = "environment_far";
		
		farLayerObject4.setPosition(0, Config.groundHeight - 10, -240);
		
		farLayerObject4.visible = false;
		
		returnToPool(ObjectGroup.Environment, farLayerObject4);

		// Player Object
		if (Config.userId.equals("000"))
		{
			SharedPreferences settings = context.getSharedPreferences("MyPgf", Context.MODE_PRIVATE);
			Config.userId = settings.getString("uuid_pref", "Unknown");

		}
		String userId = Config.userId;



		focusObject = new Entity(userId, 0, 2, 0,
				new SkinnedModel(surfaceView, PlaneType.PLANE_for2d, R.drawable.tile3, 5));

		
		// The sheet is cut into a 6 by 8 grid, and the run, jump and fly sets below pick frame
		// indices from it.
		focusObject.model.setTextures(GlUtils.splitBitmap(GlUtils.decodeBitmap(false, context.getResources(), R.drawable.spritesheet, 740, 740),6, 8));
		
		focusObject.model.addTextureSet("run", new int[]{ 0,1,2,3,4,5,6,8,9,10,11,12,13,14,16,17,18,19,20,21,22,24,25,26 });
		
		focusObject.model.addTextureSet("jump", new int[]{ 27,28,29,30,32,33,34,35,36,37 });
		
		focusObject.model.addTextureSet("fly", new int[]{ 40,41,42,43,44,45,46,7,15 });
		
		synchronized (focusObject.model) {
			focusObject.model.textureName = "run";
		}
		
		focusObject.model.frameRate = 1;
		
		focusObject.collidable = true;
		
		focusObject.scale(5);
		
		focusObject.setModelOffset(0,2.5f,0);
		
		
		// Camera Settings
		camera.target = focusObject;
		
		// Collision events
		focusObject.callback = new Entity.Callback()
		{
			// Dispatches on obj.tag; a tag that matches no branch does nothing apart from the dog
			// check at the end.
			@Override
			public void Collided(Entity obj)
			{										
				if(obj.tag.equals("enemy"))
				{
				}
				else
				{
					if(obj.tag.equals("item"))
					{
						returnToPool(ObjectGroup.NormalObject, obj);
						
						// Adds 1 point and 1 to 20 coins: (int)(random * 20) is 0 to 19, plus 1.
						RunnerScene.addScore(RunnerScene.this, 1f);
						
						int coins = a.b.k.k.i.getCoins(context);
						a.b.k.k.i.setCoins(context, coins + (1 + (int)(Math.random() * 20f)));

						updateCoinsText();
						sounds.playSound(6);
					}
					else
						if(obj.tag.equals("purple"))
						{
							returnToPool(ObjectGroup.NormalObject, obj);

							RunnerScene.addScore(RunnerScene.this, 5f);

							int coins = a.b.k.k.i.getCoins(context);
							// Gives 5 points and 1 to 50 coins.
							a.b.k.k.i.setCoins(context, coins + (1 + (int)(Math.random() * 50f)));

							updateCoinsText();
							sounds.playSound(6);
						}

					else if(obj.tag.equals("money50")) {
						returnToPool(ObjectGroup.NormalObject, obj);

						// Money pickups give no score; they raise scroll speed by 6 or 12 instead.
						adjustSpeed(6);

						sounds.playSound(6);

					} else if(obj.tag.equals("money100")) {
						returnToPool(ObjectGroup.NormalObject, obj);

						adjustSpeed(12);

						sounds.playSound(6);

					}
						else
						{
							if((state == GameState.Playing) && obj.tag.equals("mountain"))
							{
								if(state == GameState.Playing)
								{
									state = GameState.GameOver;
									
									sounds.playSound(1);
								}
							}
							else
							{
								if(obj.tag.equals("spring"))
								{
									// The bed launches only a player near the ground, y below 1,
									// at 1.5 × 150 = 225, half again a tap jump.
									if(focusObject.position.y < 1.0)
										focusObject.velocityY = JUMP_SPEED * 1.5;
								}
								else if(obj.tag.equals("bee")) {
									// The bee sound plays only when hit from the ground; any hit
									// sets y just above 1.1 with an upward velocity of 30, so the
									// bee bumps the player rather than ending the run.
									if(focusObject.position.y < 0.0001)
										sounds.playSound(11);

									focusObject.velocityY = JUMP_SPEED * 0.2;
									focusObject.position.y = 1.1 + clampedDelta;
								}
								else if(obj.tag.equals("environment") || obj.tag.equals("dog") || obj.tag.equals("police")) // Game Over
								{	
									// Only the first crash acts: state becomes GameOver, the crash
									// sound plays and the game-over views show at once.
									if(state == GameState.Playing)
									{
										state = GameState.GameOver;

										sounds.playSound(1);

										final Handler handler = new Handler();
										// After 2 s a UI-thread task makes the second
										// interstitialAd call only if the first returns true;
										// after 3.2 s the Activity finishes.
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												((Activity) context).runOnUiThread(new Runnable() {
													@Override
													public void run() {
														if (interstitialAd.b()) {
															interstitialAd.c();
														}
													}


												});
											}
										}, 2000);


										final Handler handler1 = new Handler();
										handler1.postDelayed(new Runnable() {
											@Override
											public void run() {
												((Activity)context).finish();
											}
										}, 3200);
										((Activity) context).findViewById(R.id.game_over_view).setVisibility(View.VISIBLE);
										((Activity) context).findViewById(R.id.game_over_menu_view).setVisibility(View.VISIBLE);

									}
								}
							}
						}
				}
					
				// Runs after the tag dispatch for every collision: touching a dog while above
				// ground plays sound 1 too.
				if(obj.tag.equals("dog") && focusObject.position.y > 0)
				{
					sounds.playSound(1);	
				}
			}
		};
		
		// Main Input Manager
		((GameSurface)surfaceView).setOnTap(new TapHandler()
		{	
			// A jump starts only from exactly y = 0, which update ensures on landing, so taps in
			// the air or after game over do nothing.
			@Override
			public void onTap() 
			{
				if(state == GameState.GameOver)
				{
					
				}
				else
					if(focusObject.position.y == 0)
					{				
						focusObject.velocityY = JUMP_SPEED;
						
						// While flying the fly animation stays instead of switching to jump.
						if(flying)
						{
							
						}
						else
						{
							synchronized (focusObject.model) {
								focusObject.model.textureName = "jump";
							}
						}
						
						sounds.playSound(4);
					}
				
			}	
		});
		
		// Add constant objects
		 
		addObject(groundObject);	
		// Every entity is added to the scene, pooled or not; the lists below then record which
		// ones update moves and recycles.
		addObject(groundObject2);	
		
		addObject(focusObject);
		addObject(policeObject);	
		
		addObject(bedObject);
		addObject(girlObject);
		addObject(girlObject2);
		addObject(thiefObject);

		addObject(dogObject);
		addObject(dogObject2);

		addObject(money50Object);
		addObject(money100Object);

		addObject(beeObject);
		
		addObject(treeObject);
		addObject(tree1Object);
		addObject(tree2Object);
		
		addObject(farLayerObject1);
		addObject(farLayerObject2);
		addObject(farLayerObject3);
		addObject(farLayerObject4);		
		
		// The police, ground and player stay out of these lists, so update handles them
		// separately.
		normalObjects.add(thiefObject);

		normalObjects.add(bedObject);

		normalObjects.add(girlObject);
		normalObjects.add(girlObject2);

		normalObjects.add(dogObject);
		normalObjects.add(dogObject2);

		normalObjects.add(money50Object);
		normalObjects.add(money100Object);

		normalObjects.add(beeObject);

		environmentObjects.add(treeObject);
		environmentObjects.add(tree1Object);
		environmentObjects.add(tree2Object);
		
		environmentObjects.add(farLayerObject1);
		environmentObjects.add(farLayerObject2);
		environmentObjects.add(farLayerObject3);
		environmentObjects.add(farLayerObject4);
	}
	
	/**
	 * Moves the entity to x = despawnX, marks it inactive and appends it to the chosen pool; an
	 * entity already in that pool only gets the x reset, so repeated calls never add duplicates.
	 */
	public final void returnToPool(ObjectGroup group, Entity object)
	{
		object.position.x = despawnX;
		
		// Put the object in its pool
		
		if(group == ObjectGroup.NormalObject)
		{
			if(normalObjectPool.contains(object))
				return;
			else
				object.active = false;
				normalObjectPool.add(object);
		}
		else
			if(group == ObjectGroup.Environment)
			{
				if(environmentPool.contains(object))
					return;
				else
					object.active = false;
					environmentPool.add(object);
			}
	}
	
	/**
	 * Changes scrollSpeed by value and recomputes everything derived from it. Negative values are
	 * scaled toward -2 by the speed factor: -10 at factor 0.5 becomes (-10 + 2) * 0.5 - 2 = -6,
	 * and at factor 0 any negative value becomes -2.
	 */
	public final void adjustSpeed(float value)
	{
		// Scale negative adjustments by the current speed factor
		if(value < 0)
			value = (value - -2) * getSpeedFactor() + -2;
		
		// Speed stays within 40 to 220, the range getSpeedFactor maps onto 0 to 1.
		scrollSpeed += value;
		if(scrollSpeed > 220)
			scrollSpeed = 220;
		
		if(scrollSpeed < 40)
			scrollSpeed = 40;
		
		// maxScrollSpeed only rises here; update lowers it to 210 when above.
		if(!speedCapped && maxScrollSpeed < scrollSpeed)
			maxScrollSpeed = scrollSpeed;
		
		// The camera pulls back from -20 at the slowest speed to -80 at the fastest.
		camera.distance = -(20 + 60 * getSpeedFactor());
		camera.distanceChanged = true;
		
		// The interval moves from 1500 ms at factor 0 toward spawnIntervalBase at factor 1; base
		// 600 at speed 130 (factor 0.5) gives 1500 - 900 * 0.5 = 1050 ms.
		normalSpawnInterval = (int)(1500f + (spawnIntervalBase - 1500) * getSpeedFactor());
		despawnX = (int)(50 + (250 * getSpeedFactor()));
	}
	
	public final float getSpeedFactor()
	{
		// 40 maps to 0, 130 to 0.5 and 220 to 1.
		return (scrollSpeed - 40f) / 180f;
	}
	
	public final void updateCoinsText(){
		((Activity)context).runOnUiThread(new Runnable() {
			// Runs on the UI thread because the label is a view; the text starts from
			// PathResolver.prefix("$") with the stored coin count appended.
			@Override
			public void run() {
				coinsText.setText(PathResolver.prefix("$").append(a.b.k.k.i.getCoins(context)).toString());
			}
		});
	}
	
	public final void updateScoreText()
	{
		((Activity)context).runOnUiThread(new Runnable() {
			// Both labels refresh together, since addScore may raise bestScore along with score.
			@Override
			public void run() {
				scoreText.setText(PathResolver.prefix("$").append(score).append("").toString());				
				bestScoreText.setText(PathResolver.prefix("$").append(bestScore).append("").toString());
			}
		});
	}
	
	/**
	 * score is an int, so the compound addition narrows score + points back to int; bestScore
	 * follows score whenever score passes it.
	 */
	public static void addScore(RunnerScene runnerScene, float points)
	{
		runnerScene.score += points;
		
		if(runnerScene.bestScore < runnerScene.score)
			runnerScene.bestScore = runnerScene.score;
			
		runnerScene.updateScoreText();
	}
}
