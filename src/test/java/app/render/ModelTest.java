/*
 * Builds SkinnedModel instances against a view with a GameRenderer attached and checks the
 * geometry each loader gives: generated planes, OBJ meshes and a COLLADA skin. Positions come back
 * as a Float list, while indices, normals and UVs are buffers read here with absolute bulk gets.
 * The COLLADA test then checks joints, inverse bind and pose matrices, keyframe bindings, and the
 * skinned output after a joint moves.
 */
package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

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
import app.animation.WeightedGroup;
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
		// The models take this view, so a renderer is attached before each test builds one.
		view.setRenderer(new GameRenderer(context, view, false, new SoundPlayer(context)));
	}

	static float[] floats(ArrayList<Float> list) {
		float[] values = new float[list.size()];
		for (int i = 0; i < values.length; i++) {
			// Unboxes each element; a null entry would throw.
			values[i] = list.get(i);
		}
		return values;
	}

	static short[] indices(SkinnedModel model) {
		// Sized by capacity and read with an absolute get from 0, so the whole index buffer is
		// read whatever its position.
		short[] indices = new short[model.indexBuffer.capacity()];
		model.indexBuffer.get(0, indices);
		return indices;
	}

	@Test
	public void planesAreQuadsAtTheScaleGiven() {
		SkinnedModel sprite = new SkinnedModel(view, PlaneType.PLANE_for2d, 7, true, 6f, 2f, 0.1f);
		assertEquals(4, sprite.vertexCount);
		// Width 6 and height 2 put the corners at x = ±3 and y = ±1, wound 0-1-2 and 0-2-3, with v
		// = 0 at the top edge.
		assertArrayEquals(new float[] { -3, 1, 0, -3, -1, 0, 3, -1, 0, 3, 1, 0 }, floats(sprite.positions), 1e-6f);
		assertArrayEquals(new short[] { 0, 1, 2, 0, 2, 3 }, indices(sprite));
		float[] uvs = new float[8];
		sprite.uvBuffer.get(0, uvs);
		assertArrayEquals(new float[] { 0, 0, 0, 1, 1, 1, 1, 0 }, uvs, 0);

		SkinnedModel ground = new SkinnedModel(view, PlaneType.PLANE_ground, 7, true, 500);
		// The ground lies flat at y = 0, reaching ±500 in x and z, and its first normal points
		// straight up.
		assertArrayEquals(new float[] { -500, 0, -500, -500, 0, 500, 500, 0, 500, 500, 0, -500 }, floats(ground.positions), 1e-6f);
		assertEquals(1f, ground.normalBuffer.get(1), 0);
	}

	@Test
	public void objModelsLoadAVertexForEachDistinctCorner() {
		SkinnedModel bed = new SkinnedModel(context, view, "bedt.obj");
		// 36 indices make twelve triangles over 24 vertices, and sorting every coordinate shows
		// the mesh spans -2 to 2.
		assertEquals(24, bed.vertexCount);
		assertEquals(36, bed.indexBuffer.capacity());
		float[] positions = floats(bed.positions);
		Arrays.sort(positions);
		assertEquals(-2, positions[0], 0);
		assertEquals(2, positions[positions.length - 1], 0);
		// The quad faces of the top split into two triangles each, with the top's normal
		assertArrayEquals(new short[] { 0, 1, 2, 0, 2, 3 }, Arrays.copyOf(indices(bed), 6));
		assertEquals(1f, bed.normalBuffer.get(1), 0);

		// Eight shared positions, each corner with the normal of its own face
		SkinnedModel cube = new SkinnedModel(context, view, "cube.obj");
		// Six faces of four corners make 24 vertices from eight positions; each face's six indices
		// share one normal, and face 1 faces +z.
		assertEquals(24, cube.vertexCount);
		short[] indices = indices(cube);
		for (int face = 0; face < 6; face++) {
			float[] normal = normal(cube, indices[face * 6]);
			for (int corner = 1; corner < 6; corner++) {
				assertArrayEquals(normal, normal(cube, indices[face * 6 + corner]), 0);
			}
		}
		assertArrayEquals(new float[] { 0, 0, 1 }, normal(cube, indices[6]), 0);
	}

	static float[] normal(SkinnedModel model, int vertex) {
		float[] normal = new float[3];
		// Reads the three floats at vertex * 3 with an absolute get.
		model.normalBuffer.get(vertex * 3, normal);
		return normal;
	}

	@Test
	public void colladaSkinLoadsPosesKeyframesAndSkins() {
		SkinnedModel arm = new SkinnedModel(context, view, "arm.dae");

		assertEquals("Root", arm.joints.get(0).name);
		assertEquals("Tip", arm.joints.get(2).name);
		Node tip = arm.joints.get(2);
		// Inverse bind and pose hold opposite values, -4 and 4, in element 13.
		assertEquals(-4, tip.inverseBindMatrix.values[13], 0);
		// The joint's inverse bind matrix is its own object, not the entry in the source accessor.
		assertNotSame(arm.skeleton.inputs.get(arm.skeleton.semantics.get("INV_BIND_MATRIX")).accessor.data[2], tip.inverseBindMatrix);
		// The tip's pose is its transform after the chain above it
		assertEquals(4, tip.pose.values[13], 0);
		assertArrayEquals(tip.pose.values, tip.poseArray, 0);

		// Mid's keyframes, as the file writes them: at rest, then at (0, 1, 0) turned +90 degrees about z
		WeightedGroup animation = arm.animator.layers.get(0);
		assertEquals(1f, animation.length, 0);
		assertEquals(2, animation.keyframes.length);
		Binding rest = animation.keyframes[0].bindings.get("Mid");
		assertArrayEquals(new float[] { 0, 2, 0, 0, 0, 0, 1 }, binding(rest), 1e-6f);
		Binding turned = animation.keyframes[1].bindings.get("Mid");
		// 0.7071 is √2/2, the sine and cosine of 45 degrees, so z and w make a turn of twice that,
		// 90 degrees about z.
		assertArrayEquals(new float[] { 0, 1, 0, 0, 0, 0.7071f, 0.7071f }, binding(turned), 1e-4f);

		// A vertex for each distinct corner: the back face's corners are vertices of their own
		assertEquals(7, arm.vertexCount);
		// Three triangles over seven vertices; the third reuses vertices 2 and 1 from the first in
		// reverse order.
		assertArrayEquals(new short[] { 0, 1, 2, 3, 4, 5, 2, 1, 6 }, indices(arm));
		// Normals are read at vertex * 3 + axis and UVs at vertex * 2 + axis, so these pick vertex
		// 3's z normal and vertex 6's v.
		assertEquals(-1, arm.normalBuffer.get(3 * 3 + 2), 0);
		assertEquals(1, arm.uvBuffer.get(6 * 2 + 1), 0);

		// At rest each vertex stays; moving Mid moves the vertices bound to it alone
		assertArrayEquals(floats(arm.positions), floats(arm.outputPositions), 1e-6f);
		// Writing element 12 of Mid's global transform and then skinning shows that skin() uses
		// globalTransform as it stands; the 21 expected floats are the x, y and z of the seven
		// output vertices.
		arm.joints.get(1).globalTransform.values[12] = 1;
		arm.skin();
		assertArrayEquals(new float[] { 0, 0, 0, 1, 0, 0, 1, 2, 0, 0, 0, 0, 1, 2, 0, 1, 0, 0, 0, 4, 0 }, floats(arm.outputPositions), 1e-6f);

		// Without its animations the same skin loads, with nothing to play
		SkinnedModel still = new SkinnedModel(context, view, "arm_still.dae");
		assertTrue(still.animator.layers.isEmpty());
		// The file without animations gives the arm's bind positions as its skinned output.
		assertArrayEquals(floats(arm.positions), floats(still.outputPositions), 1e-6f);
	}

	static float[] binding(Binding binding) {
		// Flattened as translation x, y, z and then quaternion x, y, z, w, the order the expected
		// arrays use.
		return new float[] { binding.translation.x, binding.translation.y, binding.translation.z,
				binding.rotation.x, binding.rotation.y, binding.rotation.z, binding.rotation.w };
	}
}
