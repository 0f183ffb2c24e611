/*
 * Holds a three-component translation that is fixed once it is constructed.
 */
package app.graphics.render.skin.util.math;

/**
 * A translation.
 */
public class Transform {

	public final float x;
	public final float y;
	public final float z;

	public Transform(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
