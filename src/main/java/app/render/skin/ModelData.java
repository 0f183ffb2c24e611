package app.render.skin;

/**
 * Holds an array of Joint parts with a count and a visibility flag.
 */
public class ModelData {
    public Joint[] parts;
    public int count;
    public boolean visible;

	public class Joint {
	}
}
