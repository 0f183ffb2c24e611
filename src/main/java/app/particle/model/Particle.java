package app.particle.model;

import app.render.util.Vector3;

/**
 * A particle that starts at startTime, lives for lifetime and pushes with force. PhysicsWorld's
 * sensors read startTime as the index of the collider they act on.
 */
public class Particle {

	public final int startTime;
	public final float lifetime;
	public final Vector3 force;

	public Particle(int startTime, float lifetime, Vector3 force) {
		this.startTime = startTime;
		this.lifetime = lifetime;
		this.force = force;
	}
}
