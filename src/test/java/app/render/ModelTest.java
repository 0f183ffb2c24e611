package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.opengl.GLSurfaceView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import app.animation.Binding;
import app.animation.Channel;
import app.audio.SoundPlayer;
import app.graphics.render.skin.util.gltf.Node;
import app.render.skin.SkinnedModel;
import app.render.util.ModelLoader.PlaneType;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

	final Context context = RuntimeEnvironment.getApplication();
	final GLSurfaceView view = new GLSurfaceView(context);

	@Before
	public void setRenderer() {
		view.setRenderer(new GameRenderer(context, view, false, new SoundPlayer(context)));
	}

	static float[] floats(ArrayList<Float> list) {
		float[] values = new float[list.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = list.get(i);
		}
		return values;
	}

	static short[] indices(SkinnedModel model) {
		short[] indices = new short[model.indexBuffer.capacity()];
		model.indexBuffer.get(0, indices);
		return indices;
	}

	@Test
	public void planesAreQuadsAtTheScaleGiven() {
		SkinnedModel sprite = new SkinnedModel(view, PlaneType.PLANE_for2d, 7, true, 6f, 2f, 0.1f);
		assertEquals(4, sprite.vertexCount);
		assertArrayEquals(new float[] { -3, 1, 0, -3, -1, 0, 3, -1, 0, 3, 1, 0 }, floats(sprite.positions), 1e-6f);
		assertArrayEquals(new short[] { 0, 1, 2, 0, 2, 3 }, indices(sprite));
		float[] uvs = new float[8];
		sprite.uvBuffer.get(0, uvs);
		assertArrayEquals(new float[] { 0, 0, 0, 1, 1, 1, 1, 0 }, uvs, 0);

		SkinnedModel ground = new SkinnedModel(view, PlaneType.PLANE_ground, 7, true, 500);
		assertArrayEquals(new float[] { -500, 0, -500, -500, 0, 500, 500, 0, 500, 500, 0, -500 }, floats(ground.positions), 1e-6f);
		assertEquals(1f, ground.normalBuffer.get(1), 0);
	}

	@Test
	public void bedLoadsFromItsObjAsset() {
		SkinnedModel bed = new SkinnedModel(context, view, "bedt.obj");
		assertEquals(24, bed.vertexCount);
		assertEquals(36, bed.indexBuffer.capacity());
		float[] positions = floats(bed.positions);
		Arrays.sort(positions);
		assertEquals(-2, positions[0], 0);
		assertEquals(2, positions[positions.length - 1], 0);
		// The quad faces of the top split into two triangles each, with the top's normal
		assertArrayEquals(new short[] { 0, 1, 2, 0, 2, 3 }, Arrays.copyOf(indices(bed), 6));
		assertEquals(1f, bed.normalBuffer.get(1), 0);
	}

	@Test
	public void colladaSkinLoadsPosesKeyframesAndSkins() {
		SkinnedModel arm = new SkinnedModel(context, view, "arm.dae");

		assertEquals("Root", arm.joints.get(0).name);
		assertEquals("Arm", arm.joints.get(1).name);
		Node joint = arm.joints.get(1);
		assertEquals(-2, joint.inverseBindMatrix.values[13], 0);
		assertNotSame(arm.skeleton.inputs.get(arm.skeleton.semantics.get("INV_BIND_MATRIX")).accessor.data[1], joint.inverseBindMatrix);
		// The arm's pose is its transform after the root's
		assertEquals(2, joint.pose.values[13], 0);
		assertArrayEquals(joint.pose.values, joint.poseArray, 0);

		assertEquals(2, arm.animation.children.length);
		assertEquals(1f, arm.animation.weight, 0);
		for (Channel keyframe : arm.animation.children) {
			assertEquals(2, keyframe.bindings.size());
			for (Binding binding : keyframe.bindings.values()) {
				float w = binding.transform.w, x = binding.transform.x, y = binding.transform.y, z = binding.transform.z;
				assertEquals(1, w * w + x * x + y * y + z * z, 1e-5);
			}
		}
		assertEquals(0.7071f, Math.abs(arm.animation.children[1].bindings.get("Arm").transform.z), 1e-4f);

		// At rest each vertex stays; moving the arm moves the vertices bound to it alone
		float[] rest = floats(arm.outputPositions);
		assertArrayEquals(floats(arm.positions), rest, 1e-6f);
		joint.globalTransform.values[12] = 1;
		arm.skin();
		assertArrayEquals(new float[] { 1, 1, 0, 1, 3, 0, 2, 3, 0 }, floats(arm.outputPositions), 1e-6f);
	}
}
