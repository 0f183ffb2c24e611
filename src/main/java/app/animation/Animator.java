package app.animation;

import app.render.skin.SkinnedModel;
import app.graphics.render.skin.util.math.Matrix4;

import java.util.ArrayList;

public class Animator
{
    public float time = 0;
    public final SkinnedModel rig;

    public ArrayList<WeightedGroup> layers;

    /**
     * Walks the joint tree depth-first. A parent's pose is always stored before its children use
     * it. A cycle in children would recurse without end.
     */
    public final void blend
    (
        int currentId,
        int parentId
    )
    {
        Matrix4 local = new Matrix4();

        if(currentId == parentId)
        {
            // The root case. The constructor calls blend(0,0), so joint 0's own transform becomes
            // its pose.
            local.values = rig.joints.get(0).transform.values.clone();
        }
        else
        {
            // Local transform is copied from the joint
            // and multiplied by parent pose
            local.values = rig.joints.get(currentId).transform.values.clone();
            // The parent's pose was set earlier in this same recursion.
            local.multiply(rig.joints.get(parentId).pose);
        }

        // Store the pose and its array form on the joint
        rig.joints.get(currentId).pose = local;
        // The array copy is refreshed together with the pose, so the two stay consistent.
        rig.joints.get(currentId).poseArray = rig.joints.get(currentId).pose.toArray();

        // Recursively call this method for each child of the current joint
        for(int i = 0; i < rig.joints.get(currentId).children.size(); i++)
        {
            int childId = rig.skeleton.bindings.get
            (
                    rig.joints.get(currentId).children.get(i).name
            ).jointIndex;
            blend(childId, currentId);
        }
    }

    public Animator(SkinnedModel rig)
    {
        this.rig = rig;
        this.layers = new ArrayList<>();
        // Computes every joint's pose once at construction, starting from joint 0 as the root.
        this.blend(0,0);
    }
}
