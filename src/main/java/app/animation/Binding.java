package app.animation;

import app.graphics.render.skin.util.math.Transform;

public class Binding
{
    public final Transform track;
    public final Quaternion transform;

    public Binding
    (
        Transform track,
        Quaternion rotation
    )
    {
        // The rotation parameter is stored in the field named transform.
        this.track = track;
        this.transform = rotation;
    }
}
