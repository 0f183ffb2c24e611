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
      GLES20.glUseProgram(Scene.textureLoader.programId);
      GLES20.glBindTexture(34067, this.textureId);
      GLES20.glTexParameteri(34067, 10241, 9729);
      GLES20.glTexParameteri(34067, 10240, 9729);
      // Faces go in order -X, +X, -Y, +Y, -Z, +Z, so bitmaps needs six non-null entries in that
      // order.
      GLUtils.texImage2D(34070, 0, this.bitmaps[0], 0);
      GLUtils.texImage2D(34069, 0, this.bitmaps[1], 0);
      GLUtils.texImage2D(34072, 0, this.bitmaps[2], 0);
      GLUtils.texImage2D(34071, 0, this.bitmaps[3], 0);
      GLUtils.texImage2D(34074, 0, this.bitmaps[4], 0);
      GLUtils.texImage2D(34073, 0, this.bitmaps[5], 0);
      // This unbinds only the 2D target; the cube map stays bound, so the parameters below still
      // apply to it.
      GLES20.glBindTexture(3553, 0);
      GLES20.glTexParameteri(34067, 10241, 9729);
      GLES20.glTexParameteri(34067, 10240, 9729);
      GLES20.glTexParameteri(34067, 10242, 33071);
      GLES20.glTexParameteri(34067, 10243, 33071);
      Bitmap[] toRecycle = this.bitmaps;
      int count = toRecycle.length;

      for(int index = 0; index < count; ++index) {
         toRecycle[index].recycle();
      }

      Scene.currentTexture = this.textureId;
   }
}
