package app.render;

import app.render.skin.Entity;
import app.render.util.Vector3;

/**
 * Follows its target from offsetX, offsetY and distance, looking along -z.
 */
public class Camera {

	public Entity target;
	public float offsetX;
	public float offsetY;
	/**
	 * Negative: the eye stands -distance in front of the target.
	 */
	public float distance;
	public boolean distanceChanged;
	/**
	 * Seconds the eye takes to close about two thirds of the way to its place; 0 keeps it there.
	 */
	public float smoothing;
	public boolean followEnabled;

	/**
	 * Eases the eye after the target over delta seconds; a changed distance is taken at once.
	 */
	public void follow(Vector3 eye, Vector3 center, double delta) {
		if (!followEnabled || target == null) {
			return;
		}
		Vector3 goal = target.position;
		double step = smoothing > 0 ? 1 - Math.exp(-delta / smoothing) : 1;
		eye.x += (goal.x + offsetX - eye.x) * step;
		eye.y += (goal.y + offsetY - eye.y) * step;
		if (distanceChanged) {
			eye.z = goal.z - distance;
			distanceChanged = false;
		}
		center.set(eye.x, eye.y - offsetY, goal.z);
	}
}
