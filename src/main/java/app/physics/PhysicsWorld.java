/*
 * Simulates point bodies inside a box of six planes. The constructor gathers the visible models of
 * the given entities as colliders, builds the planes and pushes buffer 0 inside them. A
 * SolverThread then advances each collider by reading parts[currentIndex] and writing
 * parts[otherIndex]: it applies gravity and the first sensor's force, integrates, projects bodies
 * back with handleCollisions and classifies contact with computeState. Penetration halves the step
 * and retries it, a touching contact loses its velocity into the plane, and otherwise the two
 * buffers swap.
 */
package app.physics;

import app.render.GameRenderer;
import app.render.skin.Entity;
import app.render.skin.ModelData;
import app.particle.model.Particle;
import app.render.util.Bounds;
import app.render.util.Vector3;

import java.util.ArrayList;

public class PhysicsWorld
{
    /**
     * Each pass integrates one interval of GameRenderer.clampedDelta in one or more steps; once
     * idleCounter reaches 10, the pass ends by resetting it and blocking on the world's lock until
     * another thread notifies it.
     */
    public class SolverThread extends Thread
    {
        /**
         * Checked only at the top of each pass, so a thread blocked on lock does not see a change
         * until it is woken.
         */
        public boolean running = true;
        public int idleCounter = 0;

        public SolverThread()
        {
            this.setName("fiizzybubbla");
        }

        @Override
        public void run()
        {
            while(running)
            {
                PhysicsWorld s = PhysicsWorld.this;
                // Read afresh each pass, so a new value takes effect from the next pass.
                double targetInterval = GameRenderer.clampedDelta;
                // With no colliders nothing is integrated, but the pass still counts toward the
                // idle wait.
                if(s.colliders.size() != 0)
                {
                    // Only accepted steps advance this. Example: with an interval of 0.016, a
                    // penetrating try moves stepEnd to 0.008; if that step is accepted,
                    // simulatedTime becomes 0.008 and the next try again aims for 0.016.
                    double simulatedTime = 0;
                    // End of the step being tried; halved while bodies penetrate.
                    double stepEnd = targetInterval;

                    while(simulatedTime < targetInterval)
                    {
                        int i;
                        int c;

                        // i matches currentIndex for the whole step, because the swap happens only
                        // at its end.
                        i = currentIndex;
                        c = s.colliders.size();

                        // Body of each collider in the current buffer.
                        for (int j = 0; j < c; j++)
                        {
                            if (s.colliders.get(j) != null)
                            {
                                ModelData.Joint sample = s.colliders.get(j).parts[i];
                                // Force is overwritten rather than added to, so forces never build
                                // up across steps; it acts as an acceleration, with no mass
                                // involved.
                                sample.force.set(s.gravity.x, s.gravity.y, s.gravity.z);
                            }
                        }

                        // Body of the collider that the first sensor points at.
                        if(s.collisionEnabled && s.sensors.length > 0)
                        {
                            Particle sensor = s.sensors[0];
                            // startTime is used as a collider index and is checked only against
                            // the size.
                            if(sensor.startTime < s.colliders.size())
                            {
                                ModelData.Joint sensedBody = s.colliders.get(sensor.startTime).parts[i];
                                sensedBody.force.set(sensedBody.force.x + sensor.force.x, sensedBody.force.y + sensor.force.y, sensedBody.force.z + sensor.force.z);
                            }
                        }

                        // Bodies of each collider in the current and the other buffer.
                        for (int j = 0; j < s.colliders.size(); j++)
                        {
                            if (s.colliders.get(j) != null)
                            {
                                ModelData.Joint sample = s.colliders.get(j).parts[currentIndex];
                                ModelData.Joint output = s.colliders.get(j).parts[otherIndex];
                                double step = stepEnd - simulatedTime;
                                // Velocity is updated first and the new velocity moves the
                                // position: from rest, with force y of -150 and a step of 0.01,
                                // velocity y becomes -1.5 and position y falls by 0.015.
                                output.velocity.set(sample.velocity.x + sample.force.x * step, sample.velocity.y + sample.force.y * step, sample.velocity.z + sample.force.z * step);
                                output.position.set(sample.position.x + output.velocity.x * step, sample.position.y + output.velocity.y * step, sample.position.z + output.velocity.z * step);
                            }
                        }

                        s.handleCollisions(otherIndex);
                        ContactState contact = s.computeState(otherIndex);
                        if(contact == ContactState.Penetrating)
                        {
                            // Moves stepEnd to the midpoint of the remaining span; continue skips
                            // the swap and the time advance, so the retry reads the unchanged
                            // current buffer.
                            stepEnd = (stepEnd + simulatedTime) / 2;
                            continue;
                        }
                        else if(contact == ContactState.Colliding)
                        {
                            // Only the one contact chosen by computeState is resolved per step:
                            // velocity (3, -5, 0) against normal (0, 1, 0) gives into = -5 and
                            // becomes (3, 0, 0).
                            ModelData.Joint contactSample = s.colliders.get(s.deepestIndex).parts[otherIndex];
                            double into = velocityInto(contactSample, s.contactNormal);
                            contactSample.velocity.set(contactSample.velocity.x - s.contactNormal.x * into, contactSample.velocity.y - s.contactNormal.y * into, contactSample.velocity.z - s.contactNormal.z * into);
                        }

                        // Swap the current and the other buffer.
                        if(currentIndex == 1)
                        {
                            currentIndex = 0;
                            otherIndex = 1;
                        }
                        else
                        {
                            currentIndex = 1;
                            otherIndex = 0;
                        }

                        // The accepted end becomes the new start, and stepEnd again targets the
                        // whole interval.
                        simulatedTime = stepEnd;
                        stepEnd = targetInterval;
                    }
                }

                if(idleCounter >= 10)
                {
                    // continue skips the increment below, so after waking the counter starts from
                    // zero and ten more passes run before the next wait.
                    idleCounter = 0;
                    synchronized(s.lock)
                    {
                        try
                        {
                            s.lock.wait();
                        }
                        catch(InterruptedException e)
                        {
                            // An interrupt is only printed; the loop then goes on as if woken.
                            e.printStackTrace();
                        }

                        continue;
                    }
                }

                idleCounter++;
            }
        }
    }

    /**
     * How far a body may stand from a plane and still touch it.
     */
    public static final double TOLERANCE = 0.01;

    /**
     * Static, so every PhysicsWorld and SolverThread shares one pair; the constructor resets them
     * to 0 and 1 and each swap exchanges them.
     */
    public static int currentIndex;
    public static int otherIndex = 1;

    public SolverThread gravitySource;
    public SolverThread collisionSolver;
    /**
     * Keeps its old value when computeState finds no contact.
     */
    public int deepestIndex;
    public final ArrayList<ModelData> colliders = new ArrayList<>();
    public final Vector3 gravity = new Vector3(0.0, -150.0, 0.0);
    public final Vector3 velocity = new Vector3();
    public final Vector3 force = new Vector3();
    public final Vector3 torque = new Vector3();
    public final Vector3 accumulatedForce = new Vector3();
    public final Vector3 position = new Vector3();
    public final Vector3 orientation = new Vector3();
    public final Vector3 linearVelocity = new Vector3();
    public final Vector3 angularVelocity = new Vector3();
    public final Vector3 minBounds = new Vector3();
    public final Vector3 maxBounds = new Vector3();
    public final Vector3 lastPosition = new Vector3();
    public final Vector3 target = new Vector3();
    public final Vector3 offset = new Vector3();
    public final Vector3 scale = new Vector3();
    public final Vector3 heading = new Vector3();
    public final Vector3 momentum = new Vector3();
    public final Vector3 anchor = new Vector3();

    public final Bounds positionHistory = new Bounds();
    public final Bounds velocityHistory = new Bounds();
    public final Bounds forceHistory = new Bounds();
    public final Bounds normalHistory = new Bounds();
    public final Bounds contactHistory = new Bounds();
    public boolean collisionEnabled = true;
    public final Particle[] sensors = new Particle[]
    {
        new Particle
        (
            0,
            2,
            new Vector3(0.0, 80.0, 0.0)
        )
    };
    public boolean sleeping = true;
    public boolean running = true;
    /**
     * Monitor that a SolverThread waits on once idle; notifying it resumes that thread.
     */
    public final Object lock = new Object();
    public final Vector3 pendingForce = new Vector3();
    public ContactState state = ContactState.Clear;
    public final Vector3 contactNormal = new Vector3();
    public final Vector3 contactPoint = new Vector3();
    public final Vector3 separation = new Vector3();
    public final Vector3 impulseCache = new Vector3();
    public final Vector3 frictionCache = new Vector3();
    public final Vector3 restitution = new Vector3();
    public final Vector3 contactOffset = new Vector3();
    public final Vector3 relativeVelocity = new Vector3();
    public final Vector3 tangent = new Vector3();

    // Boundary planes of the world
    public Plane[] planes = new Plane[6];

    /**
     * Only non-null, visible models become colliders, and each one's parts is read at indices 0
     * and 1.
     */
    public PhysicsWorld(ArrayList<Entity> entityList)
    {
        this.colliders.clear();
        for(int i = 0; i < entityList.size(); i++)
        {
            ModelData model = entityList.get(i).model;
            if(model != null  && model.visible)
            {
                this.colliders.add(model);
            }
        }

        // Resets the shared static indices, which affects every instance.
        currentIndex = 0;
        otherIndex = 1;

        // The six planes enclose 0 ≤ y ≤ 1000 and -4000 ≤ x, z ≤ 4000: with depth = normal·point +
        // distance, the floor gives depth y and the ceiling gives 1000 - y.
        planes[0] = new Plane();
        planes[0].normal = new Vector3(0.0, -1.0, 0.0);
        planes[0].distance = 1000;

        planes[1] = new Plane();
        planes[1].normal = new Vector3(0.0, 1.0, 0.0);
        planes[1].distance = 0;

        planes[2] = new Plane();
        planes[2].normal = new Vector3(-1.0, 0.0, 0.0);
        planes[2].distance = 4000;

        planes[3] = new Plane();
        planes[3].normal = new Vector3(1.0, 0.0, 0.0);
        planes[3].distance = 4000;

        planes[4] = new Plane();
        planes[4].normal = new Vector3(0.0, 0.0, -1.0);
        planes[4].distance = 4000;

        planes[5] = new Plane();
        planes[5].normal = new Vector3(0.0, 0.0, 1.0);
        planes[5].distance = 4000;

       // Pushes the starting bodies in buffer 0 inside the box before any step reads them.
       this.handleCollisions(0);
    }

    /**
     * Puts each body in the buffer back inside any plane it has passed. With no colliders this
     * returns without touching any buffer.
     */
    public void handleCollisions(int bufferIndex)
    {
        for(int i = 0; i < colliders.size(); i++)
        {
            ModelData.Joint outputBody = colliders.get(i).parts[bufferIndex];
            for(Plane plane : planes)
            {
                double depth = depth(outputBody.position, plane);
                if(depth < 0)
                {
                    // Moving against the normal by depth lands the body on the plane: at y = -2
                    // the floor gives depth -2 and y becomes 0; later planes see the corrected
                    // position.
                    outputBody.position.set(outputBody.position.x - plane.normal.x * depth, outputBody.position.y - plane.normal.y * depth, outputBody.position.z - plane.normal.z * depth);
                }
            }
        }
    }

    /**
     * Resets the contact state and checks the body of each collider in the given buffer.
     */
    public final ContactState computeState
    (
            int buffer
    )
    {
        // Starting from Clear lets the first contact be taken even though deepest starts at 0.
        this.state = ContactState.Clear;
        double deepest = 0;
        int max = colliders.size();

        for(int i = 0; i < max; i++)
        {
            // Once penetration is found, the remaining colliders are skipped, since the solver
            // then retries with a shorter step.
            if(this.state == ContactState.Penetrating)
            {
                break;
            }

            ModelData firstCollider = this.colliders.get(i);
            ModelData.Joint firstBody = firstCollider.parts[buffer];
            // Colliders whose count is not positive are never classified.
            if(firstCollider.count > 0)
            {
                for(int p = 0; p < planes.length && this.state != ContactState.Penetrating; p++)
                {
                    Plane plane = planes[p];
                    double depth = depth(firstBody.position, plane);
                    // Down to -0.01 past a plane, a body still counts as touching rather than
                    // penetrating.
                    if(depth < -TOLERANCE)
                    {
                        this.state = ContactState.Penetrating;
                    }
                    // The body touching a plane deepest, moving into it or resting on it
                    else if(depth <= TOLERANCE && velocityInto(firstBody, plane.normal) <= 0 && (this.state == ContactState.Clear || depth < deepest))
                    {
                        // The smallest depth wins across all colliders; the normal's components
                        // are copied, not the vector itself.
                        this.state = ContactState.Colliding;
                        this.deepestIndex = i;
                        this.contactNormal.set(plane.normal.x, plane.normal.y, plane.normal.z);
                        deepest = depth;
                    }
                }
            }
        }

        return this.state;
    }

    /**
     * How far the point is inside the plane; negative past it.
     */
    public static double depth(Vector3 point, Plane plane)
    {
        // For a unit normal this is signed distance: point (0, 5, 0) gives 5 against the floor and
        // 995 against the ceiling.
        return point.x * plane.normal.x + point.y * plane.normal.y + point.z * plane.normal.z + plane.distance;
    }

    /**
     * The body's speed along the normal; negative into the plane.
     */
    public static double velocityInto(ModelData.Joint body, Vector3 normal)
    {
        // Zero means the body moves along the plane.
        return body.velocity.x * normal.x + body.velocity.y * normal.y + body.velocity.z * normal.z;
    }

    /**
     * Colliding means a body lies within TOLERANCE of a plane and is not moving away; Penetrating
     * means it lies more than TOLERANCE past one.
     */
    public enum ContactState
    {
        Clear, Colliding, Penetrating
    }
}
