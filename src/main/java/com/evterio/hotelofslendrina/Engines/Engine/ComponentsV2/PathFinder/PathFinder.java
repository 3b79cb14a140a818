/*
 * Steering for an AI object: update, on the engine thread, queues a search every refreshDelay
 * seconds of scaled time and drives AsyncPathFinder; search, on a worker, writes a new Path into
 * the volatile path field; parallelUpdate reads that field to advance pointIndex and turn the
 * object. target and path are the state that crosses threads, both volatile, while followedPath
 * and pointIndex belong to parallelUpdate alone. Nothing is queued or steered unless the game is
 * running and not paused.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.PathFinder;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Components.GameController.GameController;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.NavMesh.NavAgent;
import com.evterio.hotelofslendrina.Engines.Engine.NavMesh.Path;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.Time;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.World.Settings.NavMeshSettings;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldController;

import java.util.List;

/**
 * Finds a path on the world nav mesh from its object to a target object and turns the object
 * toward the next point of it; moving forward is left to another component (an AI or a script).
 * Searches are queued through AsyncPathFinder and repeated every refreshDelay seconds, so a
 * moving target is followed.
 */
public class PathFinder extends Component {

    public static final String SERIALIZED_NAME = "PathFinder";
    public static final Class SERIALIZED_CLASS_TYPE = PathFinder.class;

    static {
        // Registers the component under its serialized name in the "AI Bots" menu when the class
        // is loaded.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public String getDisplayMenu() {
                return "AI Bots";
            }
        });
    }

    /**
     * The ID of the NavAgent whose mesh is searched; when no agent has it, the first agent is used.
     */
    @Expose private String agentID = "";
    /**
     * Edge of the box around each end in which the nearest nav mesh polygon is looked for.
     */
    @Expose private float searchSize = 4f;
    /**
     * Seconds of scaled time between two queued searches for the current target.
     */
    @Expose private float refreshDelay = 0.5f;
    /**
     * A path point closer than this (ignoring Y) counts as reached and the next one is steered to.
     */
    @Expose private float reachDistance = 0.5f;
    /**
     * When false, paths are still searched and pointIndex still advances, but the object is not
     * turned.
     */
    @Expose private boolean lookToPath = true;

    /**
     * Written by setTarget and read by search on a worker, hence volatile.
     */
    private volatile GameObject target;
    private volatile Path path;
    /**
     * The Path that pointIndex belongs to; a different object in path resets the index to 0.
     */
    private Path followedPath;
    private int pointIndex;
    private float refreshTimer;

    /**
     * Reused by search for the two ends, so each search allocates no vectors.
     */
    private final Vector3 searchFrom = new Vector3();
    private final Vector3 searchTo = new Vector3();

    private final Queue queue = new Queue() {
        @Override
        public void run() {
            search();
        }
    };

    public PathFinder() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelUpdate(gameObject, isEditor);

        if (!GameController.isRunningExcludePaused()) return;

        // Read once into p so a search finishing meanwhile cannot swap the path halfway through
        // this step.
        Path p = path;
        if (p != followedPath) {
            followedPath = p;
            pointIndex = 0;
        }
        if (p == null || p.pointCount() == 0) return;

        // Squared, to match globalSqrtDistanceIgnoreY: a reachDistance of 0.5 compares against
        // 0.25.
        final float reach = reachDistance * reachDistance;
        // The first point is where the search started, so it is usually passed at once.
        while (pointIndex < p.pointCount() - 1 && gameObject.transform.globalSqrtDistanceIgnoreY(p.pointAt(pointIndex)) <= reach) {
            pointIndex++;
        }

        Vector3 next = p.pointAt(pointIndex);
        // Once within reach of the last point, the object keeps its current facing.
        if (lookToPath && gameObject.transform.globalSqrtDistanceIgnoreY(next) > reach) {
            gameObject.transform.lookToIgnoreY(next);
        }
    }

    @Override
    public void update(GameObject gameObject, boolean isEditor) {
        super.update(gameObject, isEditor);

        if (!GameController.isRunningExcludePaused() || target == null) return;

        // refreshTimer starts at 0, so the first running update queues a search at once.
        refreshTimer -= Time.getScaledDeltaTime();
        if (refreshTimer <= 0) {
            refreshTimer = refreshDelay;
            AsyncPathFinder.addQueue(queue);
        }

        // Runs at most one waiting search (of any PathFinder) on a worker and waits for it; this is
        // the engine thread, so the workers are free at this point of the frame.
        AsyncPathFinder.update();
    }

    /**
     * Runs on a HyperThread worker through AsyncPathFinder.
     */
    private void search() {
        GameObject self = gameObject;
        GameObject searched = target;
        // The object or the target may have been cleared since the search was queued.
        if (self == null || searched == null) return;

        // The world nav mesh registers its agents some frames after the world starts; asking it
        // for an agent's data before that would create an empty entry that replaces the baked one.
        if (Engine.frameCount <= Engine.START_NAVMESH_AFTER_FRAMES * 2) return;

        NavAgent agent = findAgent();
        if (agent == null) return;

        // Positions are taken when the search runs, not when it was queued, so it uses the latest
        // ones.
        self.transform.getGlobalPosition(searchFrom);
        searched.transform.getGlobalPosition(searchTo);

        Path found = Engine.worldNavMesh.getDataForAgent(agent).findPath(searchFrom, searchTo, searchSize);

        // A search for a target that has been replaced meanwhile is dropped.
        if (target == searched) {
            path = found;
        }
    }

    /**
     * No world, no settings or an empty agent list gives null and the search is skipped; with
     * agentID "" and no agent of that ID, agents.get(0) is used.
     */
    private NavAgent findAgent() {
        if (WorldController.loadedWorld == null) return null;
        NavMeshSettings settings = WorldController.loadedWorld.getNavMeshSettings();
        if (settings == null) return null;

        List<NavAgent> agents = settings.agentList;
        if (agents.isEmpty()) return null;

        for (int i = 0; i < agents.size(); i++) {
            NavAgent agent = agents.get(i);
            if (agent != null && agent.getID().equals(agentID)) return agent;
        }
        return agents.get(0);
    }

    /**
     * A new target drops the current path and is searched for on the next update.
     */
    public void setTarget(GameObject target) {
        // Setting the same target again keeps the path and the timer.
        if (this.target != target) {
            this.target = target;
            path = null;
            refreshTimer = 0;
        }
    }

    /**
     * False until a search for the current target finds a path with points.
     */
    public boolean hasPath() {
        Path p = path;
        return p != null && p.pointCount() > 0;
    }

    /**
     * Squared distance, ignoring Y, from the object to the end of the path; Float.MAX_VALUE
     * without a path.
     */
    public float getTargetPathSqrtDistance() {
        Path p = path;
        if (p == null || p.pointCount() == 0 || gameObject == null) return Float.MAX_VALUE;
        return gameObject.transform.globalSqrtDistanceIgnoreY(p.pointAt(p.pointCount() - 1));
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    /**
     * Copies only the serialized settings; the copy has no target or path and searches nothing
     * until setTarget.
     */
    @Override
    public Component clone() {
        PathFinder c = new PathFinder();
        c.agentID = agentID;
        c.searchSize = searchSize;
        c.refreshDelay = refreshDelay;
        c.reachDistance = reachDistance;
        c.lookToPath = lookToPath;
        return c;
    }

    @Override
    public Type getType() {
        return Type.PathFinder;
    }
}
