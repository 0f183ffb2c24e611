/*
 * Groups an array of keyframe channels with a length value, both fixed at construction.
 */
package app.animation;

public class WeightedGroup
{
    public final Channel[] keyframes;
    public final float length;

    public WeightedGroup
    (
        float length,
        Channel[] keyframes
    )
    {
        this.keyframes = keyframes;
        this.length = length;
    }
}
