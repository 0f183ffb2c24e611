/*
 * Places a model in the world as a translation of position plus offset, tests axis-aligned box
 * overlap against other entities, and draws with one lit, textured program that all entities
 * share. The sprite counters live on the model, so each draw of any entity using that model steps
 * them.
 */
package app.render.skin;

import android.opengl.GLES20;
import android.opengl.Matrix;

import app.render.PlaneRenderer;
import app.render.Scene;
import app.render.util.GlUtils;
import app.render.util.Vector3;

/**
 * A model placed in the world. Its size is its collision box, centred on position plus offset;
 * the model's own scale was given to its loader.
 */
public class Entity {

	/**
	 * GameRenderer's collision pass calls Collided on the UI thread for the focus object.
	 */
	public interface Callback {
		void Collided(Entity other);
	}

	/**
	 * Shared by every entity; made on the GL thread at the first draw.
	 */
	public static int program;

	public final Vector3 position = new Vector3();
	public final Vector3 offset = new Vector3();
	public final Vector3 size = new Vector3(1, 1, 1);
	public double velocityY;
	public String tag;
	public boolean active = true;
	public boolean visible = true;
	public boolean collidable = true;
	public boolean touchable = false;
	public SkinnedModel model;
	public Callback callback;

	/**
	 * Scratch matrices, rebuilt on each draw.
	 */
	public final float[] modelMatrix = new float[16];
	public final float[] modelViewMatrix = new float[16];
	public final float[] mvpMatrix = new float[16];

	public Entity(String tag, double x, double y, double z, SkinnedModel model) {
		this.tag = tag;
		this.model = model;
		setPosition(x, y, z);
	}

	public Entity(double x, double y, double z, SkinnedModel model) {
		this("normal", x, y, z, model);
	}

	public void setPosition(double x, double y, double z) {
		position.set(x, y, z);
	}

	/**
	 * Changes only the collision box; draw applies no scale, so the mesh keeps the size its loader
	 * gave it.
	 */
	public void setScale(float width, float height, float depth) {
		size.set(width, height, depth);
	}

	public void scale(float size) {
		setScale(size, size, size);
	}

	public void setModelOffset(float x, float y, float z) {
		offset.set(x, y, z);
	}

	/**
	 * Whether the two boxes overlap on all three axes.
	 */
	public boolean overlaps(Entity other) {
		// Each axis compares twice the distance between the centres with the sum of the sizes. For
		// sizes 1 and 1, centres 0.9 apart give 1.8 < 2 and overlap, while centres 1 apart give 2
		// < 2, so boxes that only touch do not count.
		return Math.abs(position.x + offset.x - other.position.x - other.offset.x) * 2 < size.x + other.size.x
				&& Math.abs(position.y + offset.y - other.position.y - other.offset.y) * 2 < size.y + other.size.y
				&& Math.abs(position.z + offset.z - other.position.z - other.offset.z) * 2 < size.z + other.size.z;
	}

	/**
	 * Draws the model lit from the light, with the current frame of its sprite set when it has
	 * one: the frame moves on every frameRate draws.
	 */
	public void draw(boolean fast) {
		// An entity without a model is only a collision box and draws nothing.
		if (model == null) {
			return;
		}
		// Linked lazily because draw runs on the GL thread, where the context exists. The
		// attribute order gives a_Position 0, a_Normal 1 and a_TexCoordinate 2, matching the
		// pointers below.
		if (program == 0) {
			program = GlUtils.linkProgram(
					GlUtils.compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER),
					GlUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER),
					new String[] { "a_Position", "a_Normal", "a_TexCoordinate" });
		}

		int texture = model.textureHandle;
		int[] frames;
		// The lookup holds the model's monitor, so it is ordered with any code that changes the
		// map while holding the same lock.
		synchronized (model) {
			frames = model.textureMap.get(model.textureName);
		}
		if (frames != null && frames.length > 0) {
			// With frameRate 4 and three frames, textureIndex rises once every four draws, and the
			// modulo wraps index 3 back to frames[0]. With no frames, the model's textureHandle is
			// used.
			if (++model.frame >= model.frameRate) {
				model.frame = 0;
				model.textureIndex++;
			}
			texture = frames[model.textureIndex % frames.length];
		}

		Matrix.setIdentityM(modelMatrix, 0);
		// Only a translation, so the model matrix carries no rotation or scale.
		Matrix.translateM(modelMatrix, 0, (float) (position.x + offset.x), (float) (position.y + offset.y), (float) (position.z + offset.z));
		Matrix.multiplyMM(modelViewMatrix, 0, Scene.viewMatrix, 0, modelMatrix, 0);
		// Column-major products as android.opengl.Matrix makes them, giving P·V·M; the MV matrix
		// also takes positions and normals to eye space for the lighting.
		Matrix.multiplyMM(mvpMatrix, 0, Scene.projectionMatrix, 0, modelViewMatrix, 0);

		GLES20.glUseProgram(program);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_MVMatrix"), 1, false, modelViewMatrix, 0);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_MVPMatrix"), 1, false, mvpMatrix, 0);
		// The shader subtracts this from the eye-space v_Position, so the light must be given in
		// that same space.
		GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "u_LightPos"),
				PlaneRenderer.lightPositionView[0], PlaneRenderer.lightPositionView[1], PlaneRenderer.lightPositionView[2]);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "u_Texture"), 0);

		// Rewound because the GL calls read from each buffer's current position.
		model.vertexBuffer.position(0);
		model.normalBuffer.position(0);
		model.uvBuffer.position(0);
		model.indexBuffer.position(0);
		GLES20.glVertexAttribPointer(0, 3, GLES20.GL_FLOAT, false, 0, model.vertexBuffer);
		GLES20.glVertexAttribPointer(1, 3, GLES20.GL_FLOAT, false, 0, model.normalBuffer);
		GLES20.glVertexAttribPointer(2, 2, GLES20.GL_FLOAT, false, 0, model.uvBuffer);
		for (int i = 0; i < 3; i++) {
			GLES20.glEnableVertexAttribArray(i);
		}
		// Unsigned shorts let the mesh index at most 65536 vertices; every index in the buffer is
		// drawn.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.indexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, model.indexBuffer);
	}

	public static final String VERTEX_SHADER = "uniform mat4 u_MVPMatrix;\nuniform mat4 u_MVMatrix;\n"
			+ "attribute vec4 a_Position;\nattribute vec3 a_Normal;\nattribute vec2 a_TexCoordinate;\n"
			+ "varying vec3 v_Position;\nvarying vec3 v_Normal;\nvarying vec2 v_TexCoordinate;\n"
			+ "void main()\n{\n\tv_Position = vec3(u_MVMatrix * a_Position);\n"
			+ "\tv_Normal = vec3(u_MVMatrix * vec4(a_Normal, 0.0));\n\tv_TexCoordinate = a_TexCoordinate;\n"
			+ "\tgl_Position = u_MVPMatrix * a_Position;\n}";

	/**
	 * Diffuse is 0.4 plus 0.6 times |N·L|, so no face falls below 40% and back faces light like
	 * front ones; alpha passes through for the blending GameRenderer enables.
	 */
	public static final String FRAGMENT_SHADER = "precision mediump float;\nuniform vec3 u_LightPos;\nuniform sampler2D u_Texture;\n"
			+ "varying vec3 v_Position;\nvarying vec3 v_Normal;\nvarying vec2 v_TexCoordinate;\n"
			+ "void main()\n{\n\tvec3 lightVector = normalize(u_LightPos - v_Position);\n"
			+ "\tfloat diffuse = 0.4 + 0.6 * abs(dot(normalize(v_Normal), lightVector));\n"
			+ "\tvec4 color = texture2D(u_Texture, v_TexCoordinate);\n"
			+ "\tgl_FragColor = vec4(color.rgb * diffuse, color.a);\n}";
}
