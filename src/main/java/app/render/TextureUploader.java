/*
 * Runs on the GL thread to fill a cube-map texture from six decoded bitmaps, set linear filtering
 * and edge clamping, free the bitmaps, and then publish the texture id through
 * Scene.currentTexture. Scene.skyboxProgram must already be set, since run() starts by using its
 * program.
 */
package app.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class TextureUploader implements Runnable {
   public final int textureId;
   public final Bitmap[] bitmaps;

   public TextureUploader(Scene.BitmapLoadTask task, int textureId, Bitmap[] bitmaps) {
      this.textureId = textureId;
      this.bitmaps = bitmaps;
   }

   @Override
   public void run() {
      GLES20.glUseProgram(Scene.skyboxProgram.programId);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, this.textureId);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
      GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_X, 0, this.bitmaps[0], 0);
      GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X, 0, this.bitmaps[1], 0);
      GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y, 0, this.bitmaps[2], 0);
      GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Y, 0, this.bitmaps[3], 0);
      GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z, 0, this.bitmaps[4], 0);
      GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Z, 0, this.bitmaps[5], 0);
      // Unbinding the 2D target leaves the cube map bound, so the parameters below still apply to
      // textureId.
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
      // The bitmaps can be recycled once GL holds its own copy; none may be null, and they are
      // unusable afterward.
      for(Bitmap bitmap : this.bitmaps) {
         bitmap.recycle();
      }

      // Set last, so currentTexture changes only after every face is uploaded.
      Scene.currentTexture = this.textureId;
   }
}
