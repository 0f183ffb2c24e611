/*
 * Stores four quaternion components and scales them to unit length as soon as they are set in the
 * constructor.
 */
package app.animation;

/**
 * A quaternion of 4 values, normalized when it is created.
 */
public class Quaternion
{
    public float x;
    public float y;
    public float z;
    public float w;

    public Quaternion
    (
        float x,
        float y,
        float z,
        float w
    )
    {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        this.normalize();
    }

    public void normalize()
    {
        // Example: (0, 0, 3, 4) gives unit 5 and becomes (0, 0, 0.6, 0.8); if all four are zero,
        // each division is 0/0 and yields NaN.
        float unit = (float) Math.sqrt
        (
            this.w * this.w +
            this.x * this.x +
            this.y * this.y +
            this.z * this.z
        );

        this.w /= unit;
        this.x /= unit;
        this.y /= unit;
        this.z /= unit;
    }
}
