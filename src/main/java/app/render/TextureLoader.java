package app.render;

import android.content.Context;
import android.opengl.GLES20;

import app.render.shader.SkyboxProgram;
import app.render.skin.texture.TextureHelper;

/**
 * Needs a current GL context. It sets Scene.textureLoader, which TextureUploader reads, before the
 * bitmap task that leads to the upload starts.
 */
public class TextureLoader implements Runnable {
   public final int[] textureIds;
   public final Scene scene;

   public TextureLoader(Scene scene, int[] textureIds) {
      this.scene = scene;
      this.textureIds = textureIds;
   }

   @Override
   public void run() {
      Context context = this.scene.context;
      Scene.textureLoader = new SkyboxProgram();
      Scene.textureHelper = new TextureHelper();
      int[] textures = new int[1];
      GLES20.glGenTextures(1, textures, 0);
      GLES20.glBindTexture(34067, textures[0]);
      (new Scene.BitmapLoadTask()).execute(new Object[]{this.scene.context, Integer.valueOf(textures[0]), this.textureIds, this.scene.surfaceView});
   }
}
