/*
 * Holds a time value and a map from string keys to bindings, both fixed at construction.
 */
package app.animation;

import java.util.Map;

public class Channel
{
    public final float time;
    public final Map<String, Binding> bindings;

    public Channel
    (
        float time,
        Map<String, Binding> bindings
    )
    {
        this.time = time;
        this.bindings = bindings;
    }
}
