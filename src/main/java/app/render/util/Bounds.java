package app.render.util;

/**
 * A history slot of PhysicsWorld; the solver keeps nothing in it yet.
 */
public class Bounds {
}
