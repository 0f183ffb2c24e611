/*
 * Builds a drawable, textured mesh from a ModelLoader. Each constructor copies the loader's index,
 * normal and UV buffers, keeps the loaded positions, and writes a cloned output list into a direct
 * float buffer. The path-based constructor also reads skin data. It resolves joint nodes by name
 * and stores their inverse bind matrices. It turns each animation channel's keyframe matrices into
 * translation-plus-quaternion bindings and gives them to an Animator as one WeightedGroup. skin()
 * blends each joint's current globalTransform into outputPositions and then rebuilds vertexBuffer.
 * Texture loading is posted to the GLSurfaceView's GL thread, so textureHandle is set some time
 * after the constructor returns.
 */
package app.render.skin;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;

import app.common.io.path.PathResolver;
import app.animation.Animator;
import app.animation.Binding;
import app.animation.Channel;
import app.animation.Quaternion;
import app.animation.WeightedGroup;
import app.render.util.GlUtils;
import app.render.util.ModelLoader;
import app.graphics.render.skin.util.gltf.Node;
import app.graphics.render.skin.util.gltf.anim.AnimationChannel;
import app.graphics.render.skin.util.gltf.skin.BoneLookup;
import app.graphics.render.skin.util.gltf.skin.WeightGroups;
import app.graphics.render.skin.util.math.Matrix4;
import app.graphics.render.skin.util.math.Transform;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class SkinnedModel extends ModelData {
    /**
     * Sixteen floats of a 4x4 identity, with ones at indices 0, 5, 10 and 15.
     */
    public float[] identityMatrix = { 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f };
    public int[] textureIds = null;
    /**
     * Counts entries in the loader's vertices list, whereas vertexComponentCount counts position
     * floats, which skin() reads three per vertex.
     */
    public final int vertexCount;

    public FloatBuffer vertexBuffer;
    public FloatBuffer normalBuffer;
    public FloatBuffer uvBuffer;

    public ShortBuffer indexBuffer;

    public float[] matrix = new float[16];
    public int textureHandle;

    public Animator animator;
    public BoneLookup skeleton;
    public ArrayList<Node> joints;

    public WeightGroups skin;
    public ArrayList<Float> outputPositions;
    /**
     * positions holds the loaded coordinates and is only read; skin() writes its results into
     * outputPositions, so every call starts from the same source data.
     */
    public ArrayList<Float> positions;
    public HashMap<String, AnimationChannel> animationChannels;
    public HashMap<String, Node> jointsByName;
    public WeightedGroup animation;

    public int vertexComponentCount = 0;
    public int stride;

    public int frame = 0;
    public int textureIndex = 0;
    public double time = 0;
    public String textureName = "default";
    public final HashMap<String, int[]> textureMap = new HashMap<String, int[]>();
    public float frameRate = 20.0F;

    public final float[] jointMatrix = new float[16];
    public final float[] tempMatrix = new float[16];

    public int stride2;

    public SkinnedModel(GLSurfaceView view, ModelLoader.Source source, int resource, boolean resourceTexture, float scaleOverall) {
        this(view, source, resource, resourceTexture, scaleOverall, scaleOverall, scaleOverall);
    }

    public SkinnedModel(GLSurfaceView view, ModelLoader.Source source, int resource, float scaleOverall) {
        this(view, source, resource, false, scaleOverall);
    }

    /*
     * support for scaling object size arbitrarily
     */
    public SkinnedModel(final GLSurfaceView view, ModelLoader.Source source, final int resource, final boolean resourceTextures, float scaleWidth, float scaleHeight, float scaleDepth) {
        ModelLoader m = new ModelLoader(source, scaleWidth, scaleHeight, scaleDepth);

        this.indexBuffer = m.indexBuffer;
        this.normalBuffer = m.normalBuffer;
        this.uvBuffer = m.uvBuffer;
        this.vertexCount = m.vertices.size();
        this.vertexComponentCount = m.positions.size();

        this.positions = m.positions;
        // ArrayList.clone is a shallow copy, but Float values are immutable, so set() on
        // outputPositions replaces entries only in the clone and leaves positions unchanged.
        this.outputPositions = (ArrayList)positions.clone();

        // Before any skinning, the vertex buffer holds the unmodified positions.
        updateVertexBuffer();

        // When resourceTextures is true, resource is used directly as the texture handle.
        // Otherwise it is decoded as a resource on the GL thread through queueEvent, because
        // OpenGL ES calls must run on the thread that owns the context.
        if(resourceTextures) {
            this.textureHandle = resource;
        } else {
            view.queueEvent(new Runnable() {

                @Override
                public void run() {

                    textureHandle = GlUtils.loadTextureResource(view.getContext(), resource, true);
                }
            });
        }

        m.release();
    }

    public SkinnedModel(final Context context, final GLSurfaceView view, final String path) {
        final ModelLoader m = new ModelLoader(context, path);

        this.indexBuffer = m.indexBuffer;
        this.normalBuffer = m.normalBuffer;
        this.uvBuffer = m.uvBuffer;
        this.vertexCount = m.vertices.size();
        this.vertexComponentCount = m.positions.size();

        this.positions = m.positions;
        this.outputPositions = (ArrayList)positions.clone();
        this.animationChannels = m.animationChannels;
        this.jointsByName = m.nodes;

        // With no skin info, skeleton stays null and skin() returns at once, leaving the mesh in
        // its loaded pose.
        this.skeleton = (m.skinInfo != null) ? m.skinInfo.bones : null;

        if(m.skinInfo != null) {
            this.skin = m.skinInfo.weights;

            if(this.skeleton != null) {
                int jointsCount = this.skeleton.jointCount();
                joints = new ArrayList<Node>();

                for(int i = 0; i < jointsCount; i++) {
                    // The JOINT accessor lists the joint node names in order, so joints.get(n) is
                    // the node that a vertex's jointIndices value n refers to in skin().
                    joints.add(jointsByName.get(skeleton.inputs.get(skeleton.semantics.get("JOINT")).accessor.data[i]));
                }

                for(int i = 0; i < jointsCount; i++) {
                    Matrix4 matrixData = (Matrix4)skeleton.inputs.get(skeleton.semantics.get("INV_BIND_MATRIX")).accessor.data[i];
                    // Each joint receives its own copy of the inverse bind matrix, so later
                    // changes to the accessor's matrix cannot reach the joint.
                    joints.get(i).inverseBindMatrix = matrixData.copy();
                }

                animator = new Animator(this);

                final ArrayList<String> jointNames = new ArrayList<String>();
                // the keyframe times are taken from the last channel visited
                String channelName = "default";

                // Every key, null included, becomes channelName in turn, but only non-null keys
                // are collected as joint channels.
                if(animationChannels != null) {
                    for(String s : animationChannels.keySet()) {
                        channelName = s;
                        if(s == null) continue;
                        jointNames.add(s);
                    }

                    final AnimationChannel first = this.animationChannels.get(channelName);
                    // The INPUT accessor holds keyframe times, so its length sets the number of
                    // keyframes and its last value sets the duration.
                    Float[] inputs = (Float[]) first.inputs.get(first.semantics.get("INPUT")).accessor.data;
                    Channel[] keyframes = new Channel[inputs.length];

                    for (int i = 0; i < keyframes.length; i++) {
                        final HashMap<String, Binding> boundJoints = new HashMap<String, Binding>();

                        for (String jointName : jointNames) {
                            final AnimationChannel jointChannel = animationChannels.get(jointName);

                            // The OUTPUT index comes from the first channel's semantics, and
                            // matrix i is read for keyframe i. Each channel must therefore hold at
                            // least inputs.length matrices, or the index throws.
                            final Matrix4 matrix = jointChannel.inputs.get(first.semantics.get("OUTPUT")).accessor.matrices[i];

                            // The translation comes from indices 3, 7 and 11, which are the last
                            // entry of each of the first three rows in row-major order.
                            final Transform loc =
                                    new Transform(matrix.values[3], matrix.values[7], matrix.values[11]);

                            float qx, qy, qz, qw;

                            // The branches convert the upper-left 3x3 rotation to a quaternion.
                            // For the identity, trace is 3, s = 2*sqrt(4) = 4, qw = 1 and qx = qy
                            // = qz = 0.
                            float trace = matrix.values[0] + matrix.values[5] + matrix.values[10];

                            // rotation matrix to quaternion
                            if (trace > 0) {
                                float s = (float) (2.0 * Math.sqrt(trace + 1.0f));
                                qw = s / 4.0f;
                                qx = (matrix.values[9] - matrix.values[6]) / s;
                                qy = (matrix.values[2] - matrix.values[8]) / s;
                                qz = (matrix.values[4] - matrix.values[1]) / s;
                            } else if ((matrix.values[0] > matrix.values[5]) && (matrix.values[0] > matrix.values[10])) {
                                float s = (float) (2.0 * Math.sqrt(1.0f + matrix.values[0] - matrix.values[5] - matrix.values[10]));
                                qw = (matrix.values[9] - matrix.values[6]) / s;
                                qx = s / 4.0f;
                                qy = (matrix.values[1] + matrix.values[4]) / s;
                                qz = (matrix.values[2] + matrix.values[8]) / s;
                            } else if (matrix.values[5] > matrix.values[10]) {
                                float s = (float) (2.0 * Math.sqrt(1.0f + matrix.values[5] - matrix.values[0] - matrix.values[10]));
                                qw = (matrix.values[2] - matrix.values[8]) / s;
                                qx = (matrix.values[1] + matrix.values[4]) / s;
                                qy = s / 4.0f;
                                qz = (matrix.values[6] + matrix.values[9]) / s;
                            } else {
                                float s = (float) (2.0 * Math.sqrt(1.0f + matrix.values[10] - matrix.values[0] - matrix.values[5]));
                                qw = (matrix.values[4] - matrix.values[1]) / s;
                                qx = (matrix.values[2] + matrix.values[8]) / s;
                                qy = (matrix.values[6] + matrix.values[9]) / s;
                                qz = s / 4.0f;
                            }

                            Quaternion orientation = new Quaternion(qx, qy, qz, qw);

                            Binding binding = new Binding(loc, orientation);
                            // A binding is keyed by the target text before the first slash; a
                            // target with no slash uses the whole string. Channels that share a
                            // prefix overwrite one another within a keyframe.
                            boundJoints.put(jointChannel.target.split("/")[0], binding);
                        }
                        // Each keyframe pairs time inputs[i] with the bindings of every joint for
                        // that index.
                        keyframes[i] = new Channel(inputs[i], boundJoints);
                    }

                    final WeightedGroup animation
                            = new WeightedGroup(inputs[inputs.length - 1], keyframes);

                    animator.layers.add(animation);
                }
            }

            // skin() runs whenever skin info exists, and returns immediately if no skeleton was
            // found.
            skin();
        }

        // This rebuild also covers models without skin info, where outputPositions is still the
        // unmodified clone.
        updateVertexBuffer();

        view.queueEvent(new Runnable() {

            @Override
            public void run() {
                // The regex removes the final dot and the non-dot characters after it, so
                // "models/robot.dae" becomes "models/robot" before the ".png" path is resolved.
                String file = path.replaceFirst("[.][^.]+$", "");
                String textureFile = PathResolver.resolve(file, ".png");
                AssetManager assets = context.getAssets();

                InputStream open = null;
                try {
                    open = assets.open(textureFile);
                } catch (Exception e) {
                    // A model without a texture file leaves the stream null.
                }

                final BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass reads only the size to pick a sample size. It uses up the
                // stream, so the stream is closed and opened again before the real decode. Where
                // the file never opened, close() throws as the second open would.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(open, null, options);

                // GlUtils chooses the sample size from the bounds just read and a requested size
                // of 200 by 200.
                options.inSampleSize = GlUtils.calculateInSampleSize(options, 200, 200);
                options.inJustDecodeBounds = false;

                Bitmap texture = null;
                try {
                    open.close();
                    open = assets.open(textureFile);
                    texture = BitmapFactory.decodeStream(open, null, options);
                    open.close();
                } catch (Exception e) {
                    // The texture stays null, so textureHandle is set to 0 below.
                }

                Bitmap copy = null;

                Matrix matrix = new Matrix();

                // Scaling y by -1 mirrors the bitmap vertically before it is uploaded.
                matrix.postScale(1f, -1f);

                if(texture != null) {
                    // The last argument turns on filtering while the transformed copy is drawn.
                    copy = Bitmap.createBitmap(texture, 0, 0, texture.getWidth(), texture.getHeight(), matrix, true);
                }

                if(copy == null) {
                    textureHandle = 0; // silently forget about it
                } else {
                    textureHandle = GlUtils.createTexture(copy);
                }
            }
        });

        m.release();
    }

    /**
     * Creates one texture per bitmap, in array order, and registers the whole set under "default".
     * addTextureSet indexes into textureIds, so it needs this method to have run first.
     */
    public void setTextures(Bitmap[] bitmaps) {
        this.textureIds = new int[bitmaps.length];

        for(int i = 0; i < bitmaps.length; i++) {
            this.textureIds[i] = GlUtils.createTexture(bitmaps[i]);
        }

        this.textureMap.put("default", this.textureIds);

        // Only the textureName switch takes the object's monitor, so readers that lock the same
        // monitor see either the old name or "default".
        synchronized(this) {
            this.textureName = "default";
        }
    }

	/*
	 * Moves every vertex by the weighted transforms of the joints it is bound to.
	 */

    public final void skin() {
        // Without a skeleton, neither outputPositions nor vertexBuffer is touched.
        if(skeleton == null) return;

        // Vertex i uses floats 3i to 3i+2 of positions and entry i of the weight groups.
        for (int i = 0; i < this.vertexComponentCount / 3; i++) {
            final float x = positions.get(i * 3 + 0).floatValue();
            final float y = positions.get(i * 3 + 1).floatValue();
            final float z = positions.get(i * 3 + 2).floatValue();

            final Matrix4 bindShape = skeleton.bindShapeMatrix;
            final double[] newPoint = { x, y, z, 1 };

            final double[] newerPoint = { 0, 0, 0, 1 };

            float weight;
            int jointIndex;

            float weightSum = 0.00f;

            float newX = 0.00f;
            float newY = 0.00f;
            float newZ = 0.00f;

            for (int j = 0; j < this.skin.get(i).jointIndices.length; j++) {
                jointIndex = this.skin.get(i).jointIndices[j];
                // Both matrices are copied for every vertex and joint, so the multiplications
                // below never change the joint's own matrices.
                final Matrix4 inverseBind = joints.get(jointIndex).inverseBindMatrix.copy();
                final Matrix4 joint = joints.get(jointIndex).globalTransform.copy();

                // transform = inverse bind matrix * joint matrix
                Matrix4 transform = new Matrix4();
                // With row-major storage, entry (row, col) is the dot product of row `row` of
                // inverseBind with column `col` of joint.
                for (int row = 0; row < 4; row++) {
                    for (int col = 0; col < 4; col++) {
                        float sum = inverseBind.values[row * 4] * joint.values[col];
                        for (int k = 1; k < 4; k++) {
                            sum += inverseBind.values[row * 4 + k] * joint.values[k * 4 + col];
                        }
                        transform.values[row * 4 + col] = sum;
                    }
                }

                // The bind shape matrix is then combined with the result through Matrix4.multiply.
                transform.multiply(bindShape);

                weightSum += this.skin.get(i).weights[j];
                weight = this.skin.get(i).weights[j];

                final float[] matrix2 = transform.values;

                // The point is treated as a row vector times the matrix: output component j uses
                // entries j, 4+j, 8+j and 12+j, and since w is 1, entries 12 to 14 add the
                // translation.
                newerPoint[0] = x*matrix2[0] + y*matrix2[4] + z*matrix2[8] + matrix2[12]*newPoint[3];
                newerPoint[1] = x*matrix2[1] + y*matrix2[5] + z*matrix2[9] + matrix2[13]*newPoint[3];
                newerPoint[2] = x*matrix2[2] + y*matrix2[6] + z*matrix2[10]+ matrix2[14]*newPoint[3];
                newerPoint[3] = x*matrix2[3] + y*matrix2[7] + z*matrix2[11]+ matrix2[15]*newPoint[3];

                // Each joint's result adds in proportion to its weight, while weightSum records
                // the total used for rescaling below.
                newX += (float) newerPoint[0] * weight;
                newY += (float) newerPoint[1] * weight;
                newZ += (float) newerPoint[2] * weight;
            }

            // Weights that do not sum to 1 are rescaled. For example, weights 0.3 and 0.2 sum to
            // 0.5, so the offset is doubled.
            // A vertex bound to no joint keeps its own position.
            if(weightSum == 0f) {
                newX = x;
                newY = y;
                newZ = z;
            } else if(weightSum != 1f) {
                final float factor = 1.00f / weightSum;
                newX *= factor;
                newY *= factor;
                newZ *= factor;
            }

            // Results go only to outputPositions, so the source positions are ready for the next
            // call.
            outputPositions.set(i * 3 + 0, newX);
            outputPositions.set(i * 3 + 1, newY);
            outputPositions.set(i * 3 + 2, newZ);
        }

        updateVertexBuffer();
    }

    public void updateVertexBuffer() {
        // Four bytes are allocated per float, in native byte order, and the buffer is refilled
        // from outputPositions on every call.
        this.vertexBuffer = ByteBuffer.allocateDirect(outputPositions.size() * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

        for (float fl : this.outputPositions) {
            this.vertexBuffer.put(fl);
        }
    }

    /**
     * Turns indices into textureIds into GL handles, and stores them under the description,
     * replacing any earlier set of that name. An index outside textureIds throws, and textureIds
     * is null until setTextures runs.
     */
    public void addTextureSet(String description, int[] set) { // accepts an array of indices into textureIds
        int[] textureSet = new int[set.length];

        for(int i = 0; i < set.length; i++) {
            textureSet[i] = textureIds[set[i]];
        }

        this.textureMap.put(description, textureSet);
    }
}
