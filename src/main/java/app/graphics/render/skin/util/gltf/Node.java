package app.graphics.render.skin.util.gltf;

import app.graphics.render.skin.util.math.Matrix4;

import java.util.ArrayList;

/**
 * A node of the model's scene tree; a joint when the skin names it.
 */
public class Node {

	public final String name;
	public final ArrayList<Node> children = new ArrayList<Node>();
	/** Relative to the parent. */
	public Matrix4 transform;
	/** The parent's global transform times transform. */
	public Matrix4 globalTransform;
	public Matrix4 inverseBindMatrix;
	public Matrix4 pose;
	public float[] poseArray;

	public Node(String name, Matrix4 transform, Node parent) {
		this.name = name;
		this.transform = transform;
		this.globalTransform = parent == null ? transform.copy() : transform.copy().multiply(parent.globalTransform);
		if (parent != null) {
			parent.children.add(this);
		}
	}
}
