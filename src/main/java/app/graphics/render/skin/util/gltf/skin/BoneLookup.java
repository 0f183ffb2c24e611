package app.graphics.render.skin.util.gltf.skin;

import app.graphics.render.skin.util.gltf.data.Accessor;
import app.graphics.render.skin.util.math.Matrix4;

import java.util.HashMap;

/**
 * A skin's joints: the JOINT names and INV_BIND_MATRIX inputs, and each joint's index by name.
 */
public class BoneLookup extends Accessor.Inputs {

	public Matrix4 bindShapeMatrix = new Matrix4();
	public final HashMap<String, Bone> bindings = new HashMap<String, Bone>();

	public static class Bone {
		/** The joint's index in the JOINT input. */
		public final int jointIndex;

		public Bone(int jointIndex) {
			this.jointIndex = jointIndex;
		}
	}

	public int jointCount() {
		return bindings.size();
	}
}
