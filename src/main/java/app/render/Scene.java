/*
 * Holds camera state (eye, center, up, origin, zoom, angles) and static rendering state shared
 * across classes: the projection and view matrices, the skybox program and texture helper, and the
 * id of the ready cube-map texture. BitmapLoadTask decodes six cube faces off the GL thread, then
 * queues a TextureUploader onto the surface's GL thread, which uploads them and sets
 * currentTexture.
 */
package app.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;

import app.render.skin.Entity;
import app.render.shader.SkyboxProgram;
import app.render.skin.texture.TextureHelper;
import app.render.util.GlUtils;
import app.render.util.Vector3;

public class Scene {

	public boolean running;
	public Context context;
	public GLSurfaceView surfaceView;

	public static TextureHelper textureHelper;
	public static SkyboxProgram skyboxProgram;
	/**
	 * Stays -1 until TextureUploader has uploaded all six faces of a cube map.
	 */
	public static int currentTexture = -1;


	public Vector3 eye;
	public final Vector3 up;
	public Vector3 center;
	public final Vector3 origin;

	public Entity target = null;

	public float zoom = 10;
	public final static float[] projectionMatrix = new float[16];
	public final static float[] viewMatrix = new float[16];
	public float scale = 2;
	public float pitch = 0;
	public float yaw = 0;
	public boolean paused = false;
	public boolean dirty = false;

	/**
	 * eye and center start at the zero vector; only origin takes the given coordinates.
	 */
	public Scene(Context context, GLSurfaceView surfaceView, float originX, float originY, float originZ) {
		running = true;
		eye = new Vector3();
		up = new Vector3(0, 1.0f, 0);
		center = new Vector3();
		origin = new Vector3(0, 0, 0);


		this.context = context;
		this.surfaceView = surfaceView;
		origin.x = originX;
		origin.y = originY;
		origin.z = originZ;
	}

	public final static float[] modelViewMatrix = new float[16];
	public final Vector3 tempVectorA = new Vector3();
	public final Vector3 tempVectorB = new Vector3();
	public final Vector3 tempVectorC = new Vector3();


	/**
	 * Expects params in order: Context, GL texture id (Integer), int[] of at least six image
	 * resource ids, GLSurfaceView. A null context or id array yields a null result, and then
	 * nothing is uploaded.
	 */
	public static class BitmapLoadTask extends AsyncTask<Object, Void, Object[]> {
		@Override
		public Object[] doInBackground(final Object[] params) {
			final Context context = (Context) params[0];
			final int textureId = (Integer) params[1];
			final int[] textureIds = (int[]) params[2];
			final GLSurfaceView surfaceView = (GLSurfaceView) params[3];

			Object[] result = null;

			if ((textureIds != null) && (context != null)) {
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inScaled = false; // No pre-scaling

				// Create a set of bitmaps for each texture id
				Bitmap[] bitmaps = new Bitmap[6];
				// Index i becomes cube face i in TextureUploader, in the order -X, +X, -Y, +Y, -Z,
				// +Z.
				for (int i = 0; i < 6; i++) {
					bitmaps[i] = GlUtils.decodeBitmap(false, context.getResources(), textureIds[i], 200, 200);
				}

				result = new Object[] { bitmaps, textureId, surfaceView };
			}

			return result;
		}

		@Override
		public void onPostExecute(final Object[] result) {
			super.onPostExecute(result);

			if (result != null) {
				final Bitmap[] bitmaps = (Bitmap[]) result[0];
				final int textureId = (Integer) result[1];
				final GLSurfaceView surfaceView = (GLSurfaceView) result[2];

				// Run code to upload the Bitmaps on the thread with the OpenGL context
				surfaceView.queueEvent(new TextureUploader(this, textureId, bitmaps));
			}
		}
	}
}
