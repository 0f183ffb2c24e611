/*
 * Pairs a translation transform with a rotation quaternion; both are set once in the constructor
 * and never reassigned.
 */
package app.animation;

import app.graphics.render.skin.util.math.Transform;

public class Binding
{
    public final Transform translation;
    public final Quaternion rotation;

    public Binding
    (
        Transform translation,
        Quaternion rotation
    )
    {
        this.translation = translation;
        this.rotation = rotation;
    }
}
