package app.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.audio.SoundPlayer;
import app.physics.PhysicsWorld;
import app.render.skin.Entity;

import java.util.ArrayList;

/**
 * The scene a GLSurfaceView renders: its entities, the camera after the focus object, the
 * skybox and the orbiting light. Subclasses build their world in startGame and move it in
 * update.
 */
public class GameRenderer extends Scene implements GLSurfaceView.Renderer {

	public enum GameState {
		Loading, Menu, Playing, Paused, Grab, Rotate, Zoom, TapToPlayScreen, GameOver
	}

	/**
	 * The longest frame the world moves by, in seconds.
	 */
	public static final double MAX_DELTA = 0.1;

	/**
	 * Seconds of the last frame, at most MAX_DELTA.
	 */
	public static double clampedDelta;
	/**
	 * The light's orbit angle, in radians.
	 */
	public static double lightAngle;

	public final SoundPlayer sounds;
	public GameState state = GameState.Playing;
	/**
	 * The six skybox faces: -X, +X, -Y, +Y, -Z, +Z.
	 */
	public int[] skyboxFaces;
	/**
	 * Runs a PhysicsWorld on its two solver threads.
	 */
	public boolean multiThreaded;
	public boolean collisionEnabled = true;
	public Entity focusObject;
	public final Camera camera = new Camera();
	public final ArrayList<Entity> objects = new ArrayList<Entity>();
	public final ArrayList<Entity> pendingObjects = new ArrayList<Entity>();
	/**
	 * Takes clip space back to the world.
	 */
	public final float[] inverseViewMatrix = new float[16];
	public final float[] viewProjectionMatrix = new float[16];
	public PlaneRenderer light;
	public PhysicsWorld physics;
	public long lastFrameNanos;

	public GameRenderer(Context context, GLSurfaceView surfaceView, boolean multiThreaded, SoundPlayer sounds) {
		super(context, surfaceView, 0, 0, 0);
		this.multiThreaded = multiThreaded;
		this.sounds = sounds;
	}

	/**
	 * Tests the focus object against the other active, collidable entities. It runs on the UI
	 * thread, where the callbacks may touch views and make handlers.
	 */
	public final Runnable collisionPass = new Runnable() {
		@Override
		public void run() {
			for (int i = 0; i < objects.size(); i++) {
				Entity other = objects.get(i);
				if (other != focusObject && other.active && other.collidable && focusObject.overlaps(other)) {
					focusObject.callback.Collided(other);
				}
			}
		}
	};

	public void addObject(Entity entity) {
		objects.add(entity);
	}

	/**
	 * Joins the entity at the start of the next frame, from any thread.
	 */
	public void addPendingObject(Entity entity) {
		synchronized (pendingObjects) {
			pendingObjects.add(entity);
		}
	}

	public void startGame() {
	}

	public void update() {
	}

	public void perspectiveDivide(float[] point) {
		point[0] /= point[3];
		point[1] /= point[3];
		point[2] /= point[3];
		point[3] = 1;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0.5f, 0.7f, 0.9f, 1f);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		startGame();
		light = new PlaneRenderer(400, 200, 0);
		new TextureLoader(this, skyboxFaces).run();
		if (multiThreaded) {
			physics = new PhysicsWorld(objects);
			physics.gravitySource = physics.new SolverThread();
			physics.collisionSolver = physics.new SolverThread();
			physics.gravitySource.start();
			physics.collisionSolver.start();
		}
		lastFrameNanos = SystemClock.elapsedRealtimeNanos();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		Matrix.perspectiveM(projectionMatrix, 0, 60, (float) width / height, 1, 5000);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long now = SystemClock.elapsedRealtimeNanos();
		clampedDelta = Math.min((now - lastFrameNanos) / 1e9, MAX_DELTA);
		lastFrameNanos = now;

		synchronized (pendingObjects) {
			for (Entity entity : pendingObjects) {
				if (!objects.contains(entity)) {
					objects.add(entity);
				}
			}
			pendingObjects.clear();
		}

		update();
		if (physics != null) {
			synchronized (physics.lock) {
				physics.lock.notifyAll();
			}
		}

		camera.follow(eye, center, clampedDelta);
		Matrix.setLookAtM(viewMatrix, 0, (float) eye.x, (float) eye.y, (float) eye.z,
				(float) center.x, (float) center.y, (float) center.z, (float) up.x, (float) up.y, (float) up.z);
		System.arraycopy(viewMatrix, 0, modelViewMatrix, 0, 16);
		Matrix.multiplyMM(viewProjectionMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
		Matrix.invertM(inverseViewMatrix, 0, viewProjectionMatrix, 0);

		if (collisionEnabled && focusObject != null && focusObject.callback != null) {
			surfaceView.post(collisionPass);
		}

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		if (currentTexture != -1) {
			skyboxProgram.draw(currentTexture);
		}
		light.draw(false);
		for (int i = 0; i < objects.size(); i++) {
			if (objects.get(i).visible) {
				objects.get(i).draw(false);
			}
		}
	}
}
