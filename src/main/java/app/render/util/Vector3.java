/*
 * Holds a mutable three-component vector whose double fields callers read and write directly.
 */
package app.render.util;

public class Vector3 {

	public double x;
	public double y;
	public double z;

	public Vector3() {
	}

	public Vector3(double x, double y, double z) {
		set(x, y, z);
	}

	public void set(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
