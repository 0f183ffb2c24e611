package app.animation;

import java.util.Map;

public class Channel
{
    public final float duration;
    public final Map<String, Binding> bindings;

    public Channel
    (
        float duration,
        Map<String, Binding> animation
    )
    {
        this.duration = duration;
        // The map is kept by reference. The field is final, but the map's contents can still
        // change.
        this.bindings = animation;
    }
}
