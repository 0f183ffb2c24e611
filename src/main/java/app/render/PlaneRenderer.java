/*
 * Draws the scene light as one white 10-pixel point that orbits the world's y axis and moves a
 * little on every draw call. Each draw writes the light's world position into the shared
 * lightPosition array, its eye-space position into lightPositionView, and a look-at matrix from
 * the light toward the ground into lookAtMatrix. It reads Scene.viewMatrix and
 * Scene.projectionMatrix, which must already hold the frame's matrices.
 */
package app.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import app.render.skin.Entity;
import app.render.util.GlUtils;

public class PlaneRenderer extends Entity {

	/**
	 * Homogeneous point with w = 1 so matrix products apply translation; draw overwrites x, y and
	 * z every frame.
	 */
	public static final float[] lightPosition = new float[]{5.0f, 4.0f, 3.0f, 1.0f};
	public static final float[] lightPositionView = new float[4];
	public static final float[] tmpMatrix = new float[16];
	/**
	 * Rebuilt on each draw as a view from the light toward (0, groundHeight, 0).
	 */
	public static float[] lookAtMatrix = new float[16];
	public static final float[] mvpMatrix = new float[16];
	public int programId;
	public float[] viewProjection;
	public final float[] lightTemp;
	public volatile float rotationY;
	public volatile float rotationX;
	public float[] modelMatrix;

	/**
	 * Compiles and links GL shaders, so it must run on a thread with a current GL context.
	 */
	public PlaneRenderer(float px, float py, float pz) {
		super("normal", px, py, pz, null);
		viewProjection = new float[16];
		lightTemp = new float[4];
		visible = false;

		modelMatrix = new float[16];

		final String vertexShader = "uniform mat4 u_MVPMatrix;      \t\t\nattribute vec4 a_Position;\n\nvoid main()                    \n{                              \n\tgl_Position = u_MVPMatrix * a_Position;\n    gl_PointSize = 10.0;\n}               ";
		final String fragmentShader = "precision mediump float;\nvoid main()\n{\n\tgl_FragColor = vec4(1.0, 1.0, 1.0, 1.0);\n}";

		int vertexShaderHandle = GlUtils.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		int fragmentShaderHandle = GlUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

		programId = GlUtils.linkProgram(vertexShaderHandle, fragmentShaderHandle, new String[]{"a_Position"});
	}

	@Override
	public void draw(final boolean fast) {
		super.draw(fast);

		// Orbits on a circle of radius 400 with lightAngle in radians; for example, angle 0 puts
		// the point at (400, y, 0).
		double x = 400 * Math.cos(GameRenderer.lightAngle);
		double z = 400 * Math.sin(GameRenderer.lightAngle);
		// Only x and z follow the orbit; the current height is kept.
		setPosition((float) x, position.y, (float) z);
		GameRenderer.lightAngle += 0.0005;
		if (GameRenderer.lightAngle > 359)
			GameRenderer.lightAngle = 0;

		lightPosition[0] = (float) position.x;
		lightPosition[1] = (float) position.y;
		lightPosition[2] = (float) position.z;

		// lightPosition is already in world space, so the model matrix stays the identity.
		Matrix.setIdentityM(modelMatrix, 0);

		// Calculate the position of the light in eye space.
		Matrix.multiplyMV(lightTemp, 0, modelMatrix, 0, lightPosition, 0);
		Matrix.multiplyMV(lightPositionView, 0, Scene.viewMatrix, 0, lightTemp, 0);

		rotationY = 0f;
		rotationX = 0f;

		// The up vector points horizontally from the light back toward the y axis; for a light at
		// (400, y, 0) it is (-400, 0, 0).
		Matrix.setLookAtM(lookAtMatrix, 0, lightPosition[0], lightPosition[1], lightPosition[2], 0, Config.groundHeight, 0, -lightPosition[0], 0, -lightPosition[2]);
		GLES20.glUseProgram(programId);

		final int mvpMatrixHandle = GLES20.glGetUniformLocation(programId, "u_MVPMatrix");

		final int pointPositionHandle = GLES20.glGetAttribLocation(programId, "a_Position");

		// With the array disabled, this constant value is the position of the one vertex drawn.
		GLES20.glVertexAttrib3f(pointPositionHandle, lightPosition[0], lightPosition[1], lightPosition[2]);

		// Disable the attributes because we used constants.
		GLES20.glDisableVertexAttribArray(pointPositionHandle);

		// With an identity model matrix this is just the view matrix; the next line prepends the
		// projection.
		Matrix.multiplyMM(mvpMatrix, 0, Scene.viewMatrix, 0, modelMatrix, 0);

		Matrix.multiplyMM(viewProjection, 0, Scene.projectionMatrix, 0, mvpMatrix, 0);
		// multiplyMM must not write over one of its inputs, so the product goes through
		// viewProjection first.
		System.arraycopy(viewProjection, 0, mvpMatrix, 0, 16);
		GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);

		GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);
	}

}
