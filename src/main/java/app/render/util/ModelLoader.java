package app.render.util;

import android.content.Context;

import app.graphics.render.skin.util.gltf.Node;
import app.graphics.render.skin.util.gltf.anim.AnimationChannel;
import app.graphics.render.skin.util.gltf.data.Accessor;
import app.graphics.render.skin.util.gltf.skin.BoneLookup;
import app.graphics.render.skin.util.gltf.skin.WeightGroups;
import app.graphics.render.skin.util.math.Matrix4;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Builds a mesh from a plane type, or from a Wavefront OBJ or COLLADA asset. Each distinct face
 * corner (position, texture coordinate and normal) is one vertex, and a skin's weights, which
 * COLLADA gives per position, follow their position to each of its vertices.
 */
public class ModelLoader {

	public interface Source {
	}

	public enum PlaneType implements Source {
		/** A flat tile on y = 0, two units across. */
		PLANE_ground,
		/** An upright quad facing +z, one unit across, centred on its origin. */
		PLANE_for2d
	}

	public static class SkinInfo {
		public BoneLookup bones;
		public WeightGroups weights;
	}

	public ShortBuffer indexBuffer;
	public FloatBuffer normalBuffer;
	public FloatBuffer uvBuffer;
	public ArrayList<Vector3> vertices = new ArrayList<Vector3>();
	public ArrayList<Float> positions = new ArrayList<Float>();
	public HashMap<String, AnimationChannel> animationChannels;
	public HashMap<String, Node> nodes;
	public SkinInfo skinInfo;

	/** The positions the file gives, which the corners index. */
	public final ArrayList<float[]> points = new ArrayList<float[]>();
	/** Each face corner as position, texture coordinate and normal indices; -1 where absent. */
	public final ArrayList<int[]> corners = new ArrayList<int[]>();
	public final ArrayList<float[]> uvs = new ArrayList<float[]>();
	public final ArrayList<float[]> normals = new ArrayList<float[]>();

	public ModelLoader(Source source, float scaleWidth, float scaleHeight, float scaleDepth) {
		boolean ground = source == PlaneType.PLANE_ground;
		float[] quad = ground
				? new float[] { -1, 0, -1, -1, 0, 1, 1, 0, 1, 1, 0, -1 }
				: new float[] { -0.5f, 0.5f, 0, -0.5f, -0.5f, 0, 0.5f, -0.5f, 0, 0.5f, 0.5f, 0 };
		normals.add(ground ? new float[] { 0, 1, 0 } : new float[] { 0, 0, 1 });
		float[] uv = { 0, 0, 0, 1, 1, 1, 1, 0 };
		for (int i = 0; i < 4; i++) {
			points.add(new float[] { quad[i * 3] * scaleWidth, quad[i * 3 + 1] * scaleHeight, quad[i * 3 + 2] * scaleDepth });
			uvs.add(new float[] { uv[i * 2], uv[i * 2 + 1] });
		}
		for (int i : new int[] { 0, 1, 2, 0, 2, 3 }) {
			corners.add(new int[] { i, i, 0 });
		}
		makeBuffers();
	}

	/**
	 * Reads a .dae asset as COLLADA and any other as Wavefront OBJ.
	 */
	public ModelLoader(Context context, String path) {
		try (InputStream in = context.getAssets().open(path)) {
			if (path.toLowerCase().endsWith(".dae")) {
				loadCollada(in);
			} else {
				loadObj(in);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot load the model " + path, e);
		}
		makeBuffers();
	}

	public void addVertex(float x, float y, float z) {
		vertices.add(new Vector3(x, y, z));
		positions.add(x);
		positions.add(y);
		positions.add(z);
	}

	public void loadObj(InputStream in) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		for (String line; (line = reader.readLine()) != null;) {
			String[] parts = line.trim().split("\\s+");
			if (parts[0].equals("v")) {
				points.add(new float[] { Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3]) });
			} else if (parts[0].equals("vt")) {
				uvs.add(new float[] { Float.parseFloat(parts[1]), Float.parseFloat(parts[2]) });
			} else if (parts[0].equals("vn")) {
				normals.add(new float[] { Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3]) });
			} else if (parts[0].equals("f")) {
				int[][] face = new int[parts.length - 1][];
				for (int i = 0; i < face.length; i++) {
					String[] index = parts[i + 1].split("/");
					face[i] = new int[3];
					for (int k = 0; k < 3; k++) {
						face[i][k] = k < index.length && !index[k].isEmpty() ? Integer.parseInt(index[k]) - 1 : -1;
					}
				}
				addPolygon(face);
			}
		}
	}

	/**
	 * Splits a polygon into a fan of triangles.
	 */
	public void addPolygon(int[][] face) {
		for (int i = 1; i + 1 < face.length; i++) {
			corners.add(face[0]);
			corners.add(face[i]);
			corners.add(face[i + 1]);
		}
	}

	public void loadCollada(InputStream in) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		// Sources, samplers and vertices are referred to by id
		HashMap<String, Element> byId = new HashMap<String, Element>();
		NodeList all = document.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element element = (Element) all.item(i);
			if (element.hasAttribute("id")) {
				byId.put(element.getAttribute("id"), element);
			}
		}

		// Positions
		Element mesh = first(document.getDocumentElement(), "mesh");
		Element vertexInputs = first(mesh, "vertices");
		for (Element input : children(vertexInputs, "input")) {
			if (input.getAttribute("semantic").equals("POSITION")) {
				float[] values = floats(first(source(byId, input), "float_array"));
				for (int i = 0; i + 2 < values.length; i += 3) {
					points.add(new float[] { values[i], values[i + 1], values[i + 2] });
				}
			}
		}
		// Faces, with their texture coordinates and normals
		for (Element primitive : children(mesh, null)) {
			if (!primitive.getTagName().equals("triangles") && !primitive.getTagName().equals("polylist")) {
				continue;
			}
			// Offsets of the vertex, texture coordinate and normal in each corner
			int[] offsets = { -1, -1, -1 };
			// Where this primitive's texture coordinates and normals start in the shared lists
			int[] bases = { 0, uvs.size(), normals.size() };
			int stride = 0;
			for (Element input : children(primitive, "input")) {
				int offset = Integer.parseInt(input.getAttribute("offset"));
				stride = Math.max(stride, offset + 1);
				String semantic = input.getAttribute("semantic");
				if (semantic.equals("VERTEX")) {
					offsets[0] = offset;
				} else if (semantic.equals("TEXCOORD")) {
					offsets[1] = offset;
					float[] values = floats(first(source(byId, input), "float_array"));
					for (int i = 0; i < values.length; i += 2) {
						uvs.add(new float[] { values[i], values[i + 1] });
					}
				} else if (semantic.equals("NORMAL")) {
					offsets[2] = offset;
					float[] values = floats(first(source(byId, input), "float_array"));
					for (int i = 0; i < values.length; i += 3) {
						normals.add(new float[] { values[i], values[i + 1], values[i + 2] });
					}
				}
			}
			int[] p = ints(first(primitive, "p"));
			Element vcount = first(primitive, "vcount");
			int[] counts = vcount == null ? null : ints(vcount);
			for (int at = 0, polygon = 0; at < p.length; polygon++) {
				int[][] face = new int[counts == null ? 3 : counts[polygon]][];
				for (int i = 0; i < face.length; i++, at += stride) {
					face[i] = new int[3];
					for (int k = 0; k < 3; k++) {
						face[i][k] = offsets[k] < 0 ? -1 : p[at + offsets[k]] + bases[k];
					}
				}
				addPolygon(face);
			}
		}

		// The node tree, with each node's transform
		nodes = new HashMap<String, Node>();
		Element scene = first(document.getDocumentElement(), "visual_scene");
		if (scene != null) {
			for (Element node : children(scene, "node")) {
				addNode(node, null);
			}
		}

		// The skin: its joints, their inverse bind matrices, and each position's weights
		Element skin = first(document.getDocumentElement(), "skin");
		if (skin != null) {
			skinInfo = new SkinInfo();
			BoneLookup bones = new BoneLookup();
			Element bindShape = first(skin, "bind_shape_matrix");
			if (bindShape != null) {
				bones.bindShapeMatrix = matrix(floats(bindShape), 0);
			}
			for (Element input : children(first(skin, "joints"), "input")) {
				bones.add(input.getAttribute("semantic"), accessor(source(byId, input)));
			}
			Object[] names = bones.inputs.get(bones.semantics.get("JOINT")).accessor.data;
			for (int i = 0; i < names.length; i++) {
				bones.bindings.put((String) names[i], new BoneLookup.Bone(i));
			}
			skinInfo.bones = bones;

			Element vertexWeights = first(skin, "vertex_weights");
			int jointOffset = 0;
			int weightOffset = 1;
			int stride = 0;
			float[] weightValues = null;
			for (Element input : children(vertexWeights, "input")) {
				int offset = Integer.parseInt(input.getAttribute("offset"));
				stride = Math.max(stride, offset + 1);
				if (input.getAttribute("semantic").equals("JOINT")) {
					jointOffset = offset;
				} else if (input.getAttribute("semantic").equals("WEIGHT")) {
					weightOffset = offset;
					weightValues = floats(first(source(byId, input), "float_array"));
				}
			}
			int[] counts = ints(first(vertexWeights, "vcount"));
			int[] v = ints(first(vertexWeights, "v"));
			skinInfo.weights = new WeightGroups();
			for (int i = 0, at = 0; i < counts.length; i++) {
				int[] joints = new int[counts[i]];
				float[] weights = new float[counts[i]];
				for (int j = 0; j < counts[i]; j++, at += stride) {
					joints[j] = v[at + jointOffset];
					weights[j] = weightValues[v[at + weightOffset]];
				}
				skinInfo.weights.add(new WeightGroups.Group(joints, weights));
			}
		}

		// The animated targets, with their times and values; none where the file animates nothing
		NodeList channels = document.getElementsByTagName("channel");
		if (channels.getLength() > 0) {
			animationChannels = new HashMap<String, AnimationChannel>();
		}
		for (int i = 0; i < channels.getLength(); i++) {
			Element channel = (Element) channels.item(i);
			AnimationChannel animationChannel = new AnimationChannel(channel.getAttribute("target"));
			for (Element input : children(source(byId, channel), "input")) {
				animationChannel.add(input.getAttribute("semantic"), accessor(source(byId, input)));
			}
			animationChannels.put(animationChannel.target.split("/")[0], animationChannel);
		}
	}

	/**
	 * Joints are named by their sid where they have one, as the skin's JOINT names them.
	 */
	public void addNode(Element element, Node parent) {
		String name = element.hasAttribute("sid") ? element.getAttribute("sid") : element.getAttribute("id");
		Element matrix = null;
		for (Element child : children(element, "matrix")) {
			matrix = child;
		}
		Node node = new Node(name, matrix == null ? new Matrix4() : matrix(floats(matrix), 0), parent);
		nodes.put(name, node);
		for (Element child : children(element, "node")) {
			addNode(child, node);
		}
	}

	/**
	 * A source's names, numbers or, with a stride of 16, matrices: column by column as the joints
	 * are read, and row by row as the file writes them.
	 */
	public Accessor accessor(Element source) {
		Element names = first(source, "Name_array");
		if (names != null) {
			return new Accessor(text(names));
		}
		float[] values = floats(first(source, "float_array"));
		Element accessor = first(source, "accessor");
		if (accessor != null && accessor.getAttribute("stride").equals("16")) {
			Matrix4[] columns = new Matrix4[values.length / 16];
			Matrix4[] rows = new Matrix4[columns.length];
			for (int i = 0; i < columns.length; i++) {
				columns[i] = matrix(values, i * 16);
				rows[i] = new Matrix4(Arrays.copyOfRange(values, i * 16, i * 16 + 16));
			}
			return new Accessor(columns, rows);
		}
		Float[] boxed = new Float[values.length];
		for (int i = 0; i < values.length; i++) {
			boxed[i] = values[i];
		}
		return new Accessor(boxed);
	}

	/**
	 * COLLADA writes a matrix row by row; Matrix4 keeps it column by column.
	 */
	public static Matrix4 matrix(float[] values, int start) {
		Matrix4 matrix = new Matrix4();
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				matrix.values[col * 4 + row] = values[start + row * 4 + col];
			}
		}
		return matrix;
	}

	public static Element source(HashMap<String, Element> byId, Element input) {
		return byId.get(input.getAttribute("source").substring(1));
	}

	public static Element first(Element parent, String tag) {
		NodeList list = parent.getElementsByTagName(tag);
		return list.getLength() == 0 ? null : (Element) list.item(0);
	}

	/**
	 * The child elements with the given tag, or all of them for a null tag.
	 */
	public static ArrayList<Element> children(Element parent, String tag) {
		ArrayList<Element> result = new ArrayList<Element>();
		for (org.w3c.dom.Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && (tag == null || ((Element) child).getTagName().equals(tag))) {
				result.add((Element) child);
			}
		}
		return result;
	}

	public static String[] text(Element element) {
		String text = element.getTextContent().trim();
		return text.isEmpty() ? new String[0] : text.split("\\s+");
	}

	public static float[] floats(Element element) {
		String[] text = text(element);
		float[] values = new float[text.length];
		for (int i = 0; i < text.length; i++) {
			values[i] = Float.parseFloat(text[i]);
		}
		return values;
	}

	public static int[] ints(Element element) {
		String[] text = text(element);
		int[] values = new int[text.length];
		for (int i = 0; i < text.length; i++) {
			values[i] = Integer.parseInt(text[i]);
		}
		return values;
	}

	/**
	 * Makes a vertex of each distinct corner, in the order the faces first use them, and the
	 * direct buffers GL reads. A skin's weights go with their position to each of its vertices.
	 */
	public void makeBuffers() {
		HashMap<List<Integer>, Integer> indices = new HashMap<List<Integer>, Integer>();
		ArrayList<int[]> made = new ArrayList<int[]>();
		indexBuffer = ByteBuffer.allocateDirect(corners.size() * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		for (int[] corner : corners) {
			List<Integer> key = Arrays.asList(corner[0], corner[1], corner[2]);
			Integer index = indices.get(key);
			if (index == null) {
				index = made.size();
				indices.put(key, index);
				made.add(corner);
			}
			indexBuffer.put(index.shortValue());
		}
		indexBuffer.position(0);

		normalBuffer = floatBuffer(made.size() * 3);
		uvBuffer = floatBuffer(made.size() * 2);
		WeightGroups weights = new WeightGroups();
		for (int i = 0; i < made.size(); i++) {
			int[] corner = made.get(i);
			float[] point = points.get(corner[0]);
			addVertex(point[0], point[1], point[2]);
			if (corner[1] >= 0) {
				for (int k = 0; k < 2; k++) {
					uvBuffer.put(i * 2 + k, uvs.get(corner[1])[k]);
				}
			}
			if (corner[2] >= 0) {
				for (int k = 0; k < 3; k++) {
					normalBuffer.put(i * 3 + k, normals.get(corner[2])[k]);
				}
			}
			if (skinInfo != null) {
				weights.add(skinInfo.weights.get(corner[0]));
			}
		}
		if (skinInfo != null) {
			skinInfo.weights = weights;
		}
	}

	public static FloatBuffer floatBuffer(int floats) {
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/**
	 * Lets go of what the loader read; the model keeps what it took.
	 */
	public void release() {
		indexBuffer = null;
		normalBuffer = null;
		uvBuffer = null;
		vertices = null;
		positions = null;
		animationChannels = null;
		nodes = null;
		skinInfo = null;
		points.clear();
		corners.clear();
		uvs.clear();
		normals.clear();
	}
}
