package app.graphics.render.skin.util.gltf.skin;

import java.util.ArrayList;

/**
 * The joints and weights of each vertex, in vertex order.
 */
public class WeightGroups extends ArrayList<WeightGroups.Group> {

	public static class Group {
		public final int[] jointIndices;
		public final float[] weights;

		public Group(int[] jointIndices, float[] weights) {
			this.jointIndices = jointIndices;
			this.weights = weights;
		}
	}
}
