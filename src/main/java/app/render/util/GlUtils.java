/*
 * Wraps GLES20 shader compiling and program linking, deleting the failed object and throwing with
 * GL's info log when either step fails. It also turns resources into bitmaps and textures:
 * decoding with power-of-two downsampling, uploading with linear filtering and optional mipmaps,
 * and cutting a sprite sheet into equal frames. Every GL call here needs a current context on the
 * calling thread.
 */
package app.render.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public final class GlUtils {

	public static int compileShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		// A status of 0 means failure; the shader is deleted before throwing so that its handle
		// does not leak.
		if (status[0] == 0) {
			String log = GLES20.glGetShaderInfoLog(shader);
			GLES20.glDeleteShader(shader);
			throw new RuntimeException("Cannot compile the shader: " + log);
		}
		return shader;
	}

	/**
	 * Binds the attributes to their indices in the order given before linking.
	 */
	public static int linkProgram(int vertexShader, int fragmentShader, String[] attributes) {
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		// Bindings take effect only at link, so they must come first; index i then matches
		// glVertexAttribPointer(i, ...) in the callers.
		for (int i = 0; i < attributes.length; i++) {
			GLES20.glBindAttribLocation(program, i, attributes[i]);
		}
		GLES20.glLinkProgram(program);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] == 0) {
			String log = GLES20.glGetProgramInfoLog(program);
			GLES20.glDeleteProgram(program);
			throw new RuntimeException("Cannot link the program: " + log);
		}
		return program;
	}

	/**
	 * Decodes a resource sampled down by powers of two while it stays at least the size asked.
	 */
	public static Bitmap decodeBitmap(boolean scaled, Resources resources, int resource, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = scaled;
		// The first pass reads only outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, resource, options);
		options.inSampleSize = calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(resources, resource, options);
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
		int sampleSize = 1;
		// A 1024x512 image asked for at 200x100 goes 1 to 2 (512 and 256 fit) and then to 4 (256
		// and 128 fit); 128 < 200 stops it, so it decodes at 256x128.
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/**
	 * Needs the GL context; with mipmaps the texture is minified through them.
	 */
	public static int loadTextureResource(Context context, int resource, boolean mipmaps) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Keeps the resource's own pixel size instead of scaling it for the screen density.
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resource, options);
		int texture = createTexture(bitmap);
		if (mipmaps) {
			// Replaces createTexture's linear min filter; the texture is still bound from
			// createTexture, so these calls act on it.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
			GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
		}
		// The pixels are in the texture after texImage2D, so the bitmap's memory is freed at once.
		bitmap.recycle();
		return texture;
	}

	/**
	 * Uploads the bitmap to a new texture, which stays bound.
	 */
	public static int createTexture(Bitmap bitmap) {
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// Uploads level 0 in the bitmap's own format and type.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		return textures[0];
	}

	/**
	 * Cuts the bitmap into columns x rows equal frames, row by row from the top left.
	 */
	public static Bitmap[] splitBitmap(Bitmap bitmap, int columns, int rows) {
		// Integer division drops the leftover pixels at the right and bottom: 100 px split into 3
		// columns gives 33 px each, leaving 1 px unused.
		int width = bitmap.getWidth() / columns;
		int height = bitmap.getHeight() / rows;
		Bitmap[] frames = new Bitmap[columns * rows];
		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++) {
				frames[row * columns + column] = Bitmap.createBitmap(bitmap, column * width, row * height, width, height);
			}
		}
		return frames;
	}
}
