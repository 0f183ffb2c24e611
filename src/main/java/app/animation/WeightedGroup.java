package app.animation;

public class WeightedGroup
{
    public final Channel[] children;
    public final float weight;

    public WeightedGroup
    (
        float weight,
        Channel[] children
    )
    {
        // The array is kept by reference, so later changes to it show through here.
        this.children = children;
        this.weight = weight;
    }
}
