package app.graphics.render.skin.util.math;

/**
 * A 4x4 matrix laid out column by column, as android.opengl.Matrix keeps them, so the
 * translation is at 12, 13 and 14. A new one is the identity.
 */
public class Matrix4 {

	public float[] values = { 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f };

	public Matrix4() {
	}

	public Matrix4(float[] values) {
		this.values = values;
	}

	/**
	 * Multiplies rows of these values by columns of the other's, the product SkinnedModel.skin
	 * writes out; laid out by columns that puts other first, so a child's transform multiplied by
	 * its parent's pose gives the child's pose.
	 */
	public Matrix4 multiply(Matrix4 other) {
		float[] product = new float[16];
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				float sum = 0;
				for (int k = 0; k < 4; k++) {
					sum += values[row * 4 + k] * other.values[k * 4 + col];
				}
				product[row * 4 + col] = sum;
			}
		}
		values = product;
		return this;
	}

	public Matrix4 copy() {
		return new Matrix4(values.clone());
	}

	public float[] toArray() {
		return values.clone();
	}
}
