/*
 * Queues structural changes to the loaded world's object tree from any thread and applies them in
 * one batch when makeInstantiates runs. Three lists hold pending additions, reparent moves and
 * deletions, each guarded by synchronizing on the list itself. makeMove and delete also check the
 * pending additions, so an object not yet added is re-targeted or dropped before it enters the
 * world. makeInstantiates drains moves first, then additions, then deletions, so a deletion in the
 * same batch is applied after any moves and additions.
 */
package com.evterio.hotelofslendrina.Engines.Engine.World;

import com.google.gson.JsonSyntaxException;
import com.evterio.hotelofslendrina.Core.Components.ClassExporter;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Matrix4;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.World.Instantiates.InstantiateDic;
import com.evterio.hotelofslendrina.Engines.Engine.World.Instantiates.InstantiateObj;

import java.util.ArrayList;
import java.util.List;

public class WorldInstantiate {

    private static final ThreadLocal<Matrix4> moveTmpMatrix4TL =
            new ThreadLocal<Matrix4>() {
                @Override
                protected Matrix4 initialValue() {
                    return new Matrix4();
                }
            };
    /**
     * Per-thread scratch matrix that receives the hierarchy matrix for each reparent, so no matrix
     * is allocated per move.
     */
    private static final ThreadLocal<Matrix4> moveTmpMatrix4TL2 =
            new ThreadLocal<Matrix4>() {
                @Override
                protected Matrix4 initialValue() {
                    return new Matrix4();
                }
            };
    /**
     * Pending additions, drained in FIFO order by makeInstantiates; makeMove and delete patch
     * entries here that have not been applied yet.
     */
    private static final List<InstantiateDic> toInstantiate = new ArrayList<>(100);
    /**
     * Pending reparent requests, applied before any pending additions.
     */
    private static final List<Moves> moves = new ArrayList<>(100);
    /**
     * Objects to detach and turn to garbage, processed last in each batch.
     */
    private static final List<GameObject> toDeleteObject = new ArrayList<>(100);

    /**
     * Queues gameObject as a root object; it joins the world's top-level list on the next
     * makeInstantiates.
     */
    public static void instantiate(GameObject gameObject) {
        instantiate(new InstantiateDic(gameObject, null));
    }

    public static void instantiate(GameObject gameObject, GameObject parent) {
        instantiate(new InstantiateDic(gameObject, parent));
    }

    /**
     * Only enqueues; the world itself is not touched until makeInstantiates drains the queue.
     */
    public static void instantiate(InstantiateDic dic) {
        synchronized (toInstantiate) {
            toInstantiate.add(dic);
        }
    }

    /**
     * If the object is still waiting to be instantiated, its pending entry simply gets the new
     * parent and no move is queued, so it is added directly under that parent. The moves lock is
     * taken before the toInstantiate lock.
     */
    public static void makeMove(GameObject gameObject, GameObject parent) {
        synchronized (moves) {
            synchronized (toInstantiate) {
                for (int x = 0; x < toInstantiate.size(); x++) {
                    InstantiateDic ins = toInstantiate.get(x);
                    if (ins.gameObject == gameObject) {
                        ins.parent = parent;
                        return;
                    }
                }
            }
            moves.add(new Moves(gameObject, parent));
        }
    }

    /**
     * Drops the first pending addition of this object, if any, but still queues the deletion, so
     * the object is turned to garbage on the next batch even if it never entered the world.
     */
    public static void delete(GameObject gameObject) {
        synchronized (toDeleteObject) {
            synchronized (toInstantiate) {
                for (int x = 0; x < toInstantiate.size(); x++) {
                    InstantiateDic ins = toInstantiate.get(x);
                    if (ins.gameObject == gameObject) {
                        toInstantiate.remove(x);
                        break;
                    }
                }
            }
            toDeleteObject.add(gameObject);
        }
    }

    /**
     * Everything here runs on the calling thread, and each queue is emptied completely while its
     * lock is held. The order is fixed: moves are applied before additions, so a move never
     * targets an object that is still pending. Deletions come last.
     */
    public static void makeInstantiates() {
        synchronized (moves) {
            if (!moves.isEmpty()) {
                while (!moves.isEmpty()) {
                    Moves move = moves.remove(0);
                    if (move.gameObject != null) {
                        GameObject fromMove = move.gameObject;
                        GameObject from = move.gameObject.parent;
                        GameObject to = move.newParent;
                        // Detach from the old location: the old parent's child list, or the
                        // world's root list when the object had no parent.
                        if (from != null) {
                            from.getChildren().remove(fromMove);
                        } else {
                            WorldController.loadedWorld.getObjects().remove(fromMove);
                        }

                        if (to != null) {
                            Matrix4 screenMatrix = moveTmpMatrix4TL2.get();
                            // The local transform is rewritten from the matrix computed for this
                            // object against its new parent; this is skipped when either side has
                            // no transform.
                            if (to.transform != null && fromMove.transform != null) {
                                Transform.calculateHierarchyMatrix(screenMatrix, fromMove, to);

                                fromMove.transform.set(screenMatrix);
                            }
                            to.getChildren().add(fromMove);
                        } else {
                            // Moved to the root: the global position, rotation and scale become
                            // the local values, since with no parent local space is world space.
                            WorldController.loadedWorld.getObjects().add(fromMove);
                            fromMove.transform.setPosition(fromMove.transform.getGlobalPosition());
                            fromMove.transform.setRotation(fromMove.transform.getGlobalRotation());
                            fromMove.transform.setScale(fromMove.transform.getGlobalScale());
                            fromMove.transform.forceInvalidateGlobalState();
                        }

                        // The parent link changes only after the transform has been recomputed,
                        // and the cached global state is then invalidated.
                        fromMove.parent = to;

                        fromMove.transform.forceInvalidateGlobalState();
                    }
                }
            }
        }

        synchronized (toInstantiate) {
            if (!toInstantiate.isEmpty()) {
                while (!toInstantiate.isEmpty()) {
                    InstantiateDic o = toInstantiate.remove(0);
                    if (o.gameObject != null) {
                        // A root object is its own masterParent; a child inherits its parent's
                        // masterParent and is inserted at index only when useIndex is set.
                        if (o.parent == null) {
                            WorldController.loadedWorld.getObjects().add(o.gameObject);
                            o.gameObject.masterParent = o.gameObject;
                        } else {
                            if (o.useIndex)
                                ObjectUtils.addToChild(o.parent, o.gameObject, o.index, 0);
                            else ObjectUtils.addToChild(o.parent, o.gameObject, 0);
                            o.gameObject.masterParent = o.parent.masterParent;
                        }
                        o.gameObject.upgrade();
                        o.gameObject.parent = o.parent;
                        o.gameObject.transform.setGameObject(o.gameObject); // and now, let's finish everything by making it correct
                        o.gameObject.transform.forceInvalidateGlobalState();
                    } else if (o.instantiateObj != null) {
                        GameObject load = null;
                        try {
                            if (o.instantiateObj.type == InstantiateObj.Type.OBJ) {
                                String type = o.instantiateObj.material;
                                // OBJ entries build a new object named onSceneName, placed at (0,
                                // 3, 0), with a ModelRenderer over the inProjectDirectory file and
                                // the material string.
                                load = new GameObject(o.instantiateObj.onSceneName, new Transform(new Vector3(0, 3, 0)), new ModelRenderer(o.instantiateObj.inProjectDirectory, type));
                            } else if (o.instantiateObj.type == InstantiateObj.Type.PREFAB) {
                                // PREFAB entries deserialize a GameObject from the JSON file at
                                // inProjectDirectory.
                                load = GameObject.deserialize(ClassExporter.loadJson(o.instantiateObj.inProjectDirectory), false, true);
                            }
                            if (load != null) {
                                // Only parentless results join the root list; a loaded object that
                                // already has a parent is not attached here.
                                if (load.parent == null) {
                                    WorldController.loadedWorld.getObjects().add(load);
                                }
                                load.upgrade();
                                load.transform.setGameObject(load); // and now, let's finish everything by making it correct
                                load.transform.forceInvalidateGlobalState();
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        synchronized (toDeleteObject) {
            if (!toDeleteObject.isEmpty()) {
                while (!toDeleteObject.isEmpty()) {
                    GameObject o = toDeleteObject.remove(0);
                    // If the object's parent is still live, the object is removed from that
                    // parent's children. Otherwise it is removed from the root list and passed to
                    // Engine.removeGhost.
                    if (ObjectUtils.notGarbage(o.parent)) {
                        o.parent.getChildren().remove(o);
                    } else {
                        WorldController.loadedWorld.getObjects().remove(o);
                        Engine.removeGhost(o);
                    }
                    // Each dequeued object is turned to garbage, whichever branch ran.
                    o.turnGarbage();
                }
            }
        }

    }

    /**
     * Returns the live queue itself, not a copy; the other methods guard it by synchronizing on
     * this list.
     */
    public static List<InstantiateDic> getToInstantiate() {
        return toInstantiate;
    }

    /**
     * Replaces the contents in place, so the static list and any reference obtained from
     * getToInstantiate stay the same object.
     */
    public static void setToInstantiate(List<InstantiateDic> n) {
        synchronized (toInstantiate) {
            toInstantiate.clear();
            toInstantiate.addAll(n);
        }
    }

    /**
     * Discards all pending work: each queued addition is turned to garbage first, then the moves
     * and deletions are dropped without being applied.
     */
    public static void turnGarbage() {
        synchronized (toInstantiate) {
            for (int x = 0; x < toInstantiate.size(); x++) {
                InstantiateDic x1 = toInstantiate.get(x);
                x1.turnGarbage();
            }
            toInstantiate.clear();
        }
        synchronized (moves) {
            moves.clear();
        }
        synchronized (toDeleteObject) {
            toDeleteObject.clear();
        }
    }
}
