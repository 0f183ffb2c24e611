package app.render;

import android.opengl.GLES20;

import app.render.shader.SkyboxProgram;
import app.render.skin.texture.TextureHelper;

/**
 * Needs a current GL context. It sets Scene.skyboxProgram, which TextureUploader reads, before the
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
      Scene.skyboxProgram = new SkyboxProgram();
      Scene.textureHelper = new TextureHelper();
      int[] textures = new int[1];
      GLES20.glGenTextures(1, textures, 0);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, textures[0]);
      (new Scene.BitmapLoadTask()).execute(new Object[]{this.scene.context, textures[0], this.textureIds, this.scene.surfaceView});
   }
}
