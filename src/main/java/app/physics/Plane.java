package app.physics;

import app.render.util.Vector3;

/**
 * A plane given by its normal and its distance.
 **/
public class Plane
{
    public Vector3 normal;
    /**
     * Stored as given; nothing here normalizes the normal.
     */
    public float distance;

}
