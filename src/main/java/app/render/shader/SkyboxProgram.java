/*
 * Compiles a cube-map shader and builds a cube around the origin, then draws it as the sky each
 * time draw is called. The vertex shader writes xyww, so z/w is 1 and every fragment lands at the
 * far depth. Draw pairs that with a LEQUAL test and a locked depth mask, so the sky fills only
 * pixels still at the cleared depth and leaves no depth of its own.
 */
package app.render.shader;

import android.opengl.GLES20;
import android.opengl.Matrix;

import app.render.Scene;
import app.render.util.GlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The cube-map program and the cube it draws around the eye. Needs the GL context.
 */
public class SkyboxProgram {

	public final int programId;
	public final FloatBuffer cube;
	public final ByteBuffer indices;
	public final float[] rotation = new float[16];
	public final float[] matrix = new float[16];

	public SkyboxProgram() {
		programId = GlUtils.linkProgram(
				GlUtils.compileShader(GLES20.GL_VERTEX_SHADER, "uniform mat4 u_Matrix;\nattribute vec3 a_Position;\nvarying vec3 v_Position;\n"
						+ "void main()\n{\n\tv_Position = a_Position;\n\tgl_Position = (u_Matrix * vec4(a_Position, 1.0)).xyww;\n}"),
				GlUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, "precision mediump float;\nuniform samplerCube u_TextureUnit;\nvarying vec3 v_Position;\n"
						+ "void main()\n{\n\tgl_FragColor = textureCube(u_TextureUnit, v_Position);\n}"),
				new String[] { "a_Position" });
		// Eight corners at ±1; the fragment shader samples the cube map by the interpolated
		// position, so the direction from the centre picks the texel.
		float[] corners = { -1, 1, 1, 1, 1, 1, -1, -1, 1, 1, -1, 1, -1, 1, -1, 1, 1, -1, -1, -1, -1, 1, -1, -1 };
		cube = ByteBuffer.allocateDirect(corners.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		cube.put(corners).position(0);
		// Single bytes are enough for the indices, which run from 0 to 7; the 36 indices make 12
		// triangles, two for each face.
		indices = ByteBuffer.allocateDirect(36).put(new byte[] {
				1, 3, 0, 0, 3, 2, 4, 6, 5, 5, 6, 7, 0, 2, 4, 4, 2, 6,
				5, 7, 1, 1, 7, 3, 5, 1, 4, 4, 1, 0, 6, 2, 7, 7, 2, 3 });
		indices.position(0);
	}

	/**
	 * Draws the cube map behind everything, turned with the view but not moved with it.
	 */
	public void draw(int texture) {
		// Copying the view matrix and zeroing its translation keeps the rotation only, so the cube
		// stays centred on the eye as it turns.
		System.arraycopy(Scene.viewMatrix, 0, rotation, 0, 16);
		rotation[12] = 0;
		rotation[13] = 0;
		rotation[14] = 0;
		Matrix.multiplyMM(matrix, 0, Scene.projectionMatrix, 0, rotation, 0);
		GLES20.glUseProgram(programId);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(programId, "u_Matrix"), 1, false, matrix, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, texture);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "u_TextureUnit"), 0);
		// Index 0 is a_Position, the only attribute bound by linkProgram.
		GLES20.glVertexAttribPointer(0, 3, GLES20.GL_FLOAT, false, 0, cube);
		GLES20.glEnableVertexAttribArray(0);
		// LEQUAL lets depth 1 pass against a buffer cleared to 1, which a LESS test would reject.
		GLES20.glDepthFunc(GLES20.GL_LEQUAL);
		GLES20.glDepthMask(false);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 36, GLES20.GL_UNSIGNED_BYTE, indices);
		// Restores depth writes and the LESS test so that later draws test and write depth
		// normally.
		GLES20.glDepthMask(true);
		GLES20.glDepthFunc(GLES20.GL_LESS);
	}
}
