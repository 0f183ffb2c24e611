package app.render.skin;

import app.render.util.Vector3;

/**
 * Holds an array of Joint parts with a count and a visibility flag.
 */
public class ModelData {
    public Joint[] parts = { new Joint(), new Joint() };
    public int count = parts.length;
    public boolean visible;

	/**
	 * The body's state in one of PhysicsWorld's two buffers.
	 */
	public class Joint {
		public final Vector3 position = new Vector3();
		public final Vector3 velocity = new Vector3();
		public final Vector3 force = new Vector3();
	}
}
