package app.graphics.render.skin.util.gltf.data;

import app.graphics.render.skin.util.math.Matrix4;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The values of one source: names, numbers or matrices, which matrices holds again as the file
 * writes them.
 */
public class Accessor {

	public final Object[] data;
	public final Matrix4[] matrices;

	public Accessor(Object[] data) {
		this(data, null);
	}

	public Accessor(Object[] data, Matrix4[] matrices) {
		this.data = data;
		this.matrices = matrices;
	}

	public static class Input {
		public final Accessor accessor;

		public Input(Accessor accessor) {
			this.accessor = accessor;
		}
	}

	/**
	 * Inputs in the order given, and the index of each by its semantic (JOINT, INPUT, OUTPUT...).
	 */
	public static class Inputs {
		public final ArrayList<Input> inputs = new ArrayList<Input>();
		public final HashMap<String, Integer> semantics = new HashMap<String, Integer>();

		public void add(String semantic, Accessor accessor) {
			semantics.put(semantic, inputs.size());
			inputs.add(new Input(accessor));
		}
	}
}
