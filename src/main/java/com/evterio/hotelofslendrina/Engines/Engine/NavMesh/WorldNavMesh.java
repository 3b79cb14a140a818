/*
 * Keeps per-agent navigation data in step with the registered meshes and with the agents listed in
 * the loaded world's nav mesh settings. Callers queue mesh additions and removals through addMesh
 * and removeMesh, each into a locked pending list. After the first 30 engine frames, update
 * registers lpUpdate once as a low-priority task. Each lpUpdate pass drains those lists, prunes
 * stale meshes and agents, adds new agents, and hands a rebuild of every NavData to a HyperThread
 * worker when something changed. New NavData objects wait in pendingNavData before joining
 * navDataList, and generatingAsync keeps lpUpdate out of the lists while a rebuild runs.
 */
package com.evterio.hotelofslendrina.Engines.Engine.NavMesh;

import JAVARuntime.Toast;

import com.evterio.hotelofslendrina.Activities.Editor.Tasks.Callbacks;
import com.evterio.hotelofslendrina.Activities.Editor.Tasks.EditorTask;
import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.HyperThreading.HyperThread;
import com.evterio.hotelofslendrina.Engines.Engine.LowPriorityTask.LPTask;
import com.evterio.hotelofslendrina.Engines.Engine.LowPriorityTask.LPTaskController;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldController;
import com.evterio.hotelofslendrina.Utils.MultiLingualString.MLString;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class WorldNavMesh {

    public static final boolean ALLOW_LOG = false;
    private static final String TAG = "NavMesh";
    /**
     * Meshes whose vertices, triangles and matrix have already been copied into every agent's
     * NavData.
     */
    private final List<MeshReference> references;
    /**
     * Meshes queued by addMesh and not yet applied; guarded by locking on the list itself.
     */
    private final List<MeshReference> pendingReferences;
    /**
     * Meshes queued by removeMesh; drained under its own lock at the start of each lpUpdate pass.
     */
    private final List<MeshReference> pendingDeleteReferences;
    /**
     * Scratch list that is filled and emptied within a single lpUpdate pass.
     */
    private final List<MeshReference> toDelete;
    /**
     * Agents that currently own NavData; lpUpdate keeps this matching the settings' agentList.
     */
    private final List<NavAgent> navAgents;
    private final List<NavData> navDataList;
    /**
     * NavData created by getDataForAgent, merged into navDataList later in lpUpdate.
     */
    private final List<NavData> pendingNavData;
    private final List<NavAgent> toDeleteNavAgents;
    private final AtomicBoolean blockUpdate = new AtomicBoolean(false);
    /**
     * Set by regenerateAll and consumed by the next lpUpdate, forcing a rebuild even when no mesh
     * changed.
     */
    private final AtomicBoolean scheduleRegenerateAll = new AtomicBoolean(false);
    private EditorTask editorTask = null;
    private LPTask lpTask = null;
    private Thread thread;
    /**
     * True from the moment a rebuild is handed to HyperThread until the worker finishes; lpUpdate
     * returns early while it is set.
     */
    private final AtomicBoolean generatingAsync = new AtomicBoolean();

    public WorldNavMesh() {
        references = new ArrayList<>();
        pendingReferences = new ArrayList<>();
        pendingDeleteReferences = new ArrayList<>();
        toDelete = new ArrayList<>();
        navAgents = new ArrayList<>();
        navDataList = new ArrayList<>();
        pendingNavData = new ArrayList<>();
        toDeleteNavAgents = new ArrayList<>();
    }

    /**
     * Registers lpUpdate as a low-priority task on the first call after frame 30; lpTask stays
     * non-null until destroy, so the task is added only once.
     */
    public void update() {
        // Skip the first frames of the engine
        if (Engine.frameCount <= 30) {
            return;
        }

        if (lpTask == null) {
            LPTaskController.addTask(lpTask = new LPTask() {
                @Override
                public void lpExecute() {
                    lpUpdate();
                }
            });
        }

        blockUpdate.compareAndSet(false, true);
    }

    /**
     * One synchronisation pass, in this order: drop invalid and removed meshes, drop agents gone
     * from the settings, add and bake new agents, merge pending NavData, append pending meshes to
     * every agent, then rebuild asynchronously if anything changed.
     */
    public void lpUpdate() {

        if(generatingAsync.get()) {
            return;
        }

        // With no world or no settings there is nothing to sync, so the pending queues are left
        // untouched until a later pass.
        if(WorldController.loadedWorld == null || WorldController.loadedWorld.getNavMeshSettings() == null) {
            blockUpdate.set(false);
            return;
        }

        boolean regen = false;
        // Meshes failing validate are removed exactly like explicitly removed ones.
        for (int i = 0; i < references.size(); i++) {
            MeshReference ref = references.get(i);
            if (ref != null && !ref.validate()) {
                toDelete.add(ref);
            }
        }

        synchronized (pendingDeleteReferences) {
            if (!pendingDeleteReferences.isEmpty()) {
                toDelete.addAll(pendingDeleteReferences);
                synchronized (pendingReferences) {
                    // A mesh added and removed before the same pass is taken out of the pending
                    // additions, so it never reaches references.
                    pendingReferences.removeAll(pendingDeleteReferences);
                }
                pendingDeleteReferences.clear();
            }
        }

        if (!toDelete.isEmpty()) {
            for (int i = 0; i < toDelete.size(); i++) {
                MeshReference ref = toDelete.get(i);
                // Removal uses the objects returned by the getters, so they must return objects
                // equal to the ones added earlier.
                for (NavData data : navDataList) {
                    data.vertices.remove(ref.getVertices());
                    data.indices.remove(ref.getTriangles());
                    data.matrizes.remove(ref.getMatrix());
                }
                references.remove(ref);
            }

            // Forces the remaining agents to be rebuilt without the removed meshes.
            regen = true;

            toDelete.clear();
        }

        // Verificar se precisa deletar algum NavAgent
        for (int i = 0; i < navAgents.size(); i++) {
            NavAgent nav = navAgents.get(i);
            // Verificar se o navAgent existe dentro do NavMesh
            boolean found = false;
            for (int n = 0; n < WorldController.loadedWorld.getNavMeshSettings().agentList.size(); n++) {
                NavAgent nav2 = WorldController.loadedWorld.getNavMeshSettings().agentList.get(n);
                if (nav == nav2) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                nav.garbage = true;
                toDeleteNavAgents.add(nav);
            }
        }

        // Deletar os NavAgents e Data marcados para deletar
        while (!toDeleteNavAgents.isEmpty()) {
            NavAgent navAgent = toDeleteNavAgents.remove(0);
            try {
                for (int n = 0; n < navDataList.size(); n++) {
                    NavData pending = navDataList.get(n);
                    if (pending.navAgent == navAgent) {
                        navDataList.remove(pending);
                    }
                }
                navAgents.remove(navAgent);
            } catch (Exception | Error e) {
                e.printStackTrace();
                toDeleteNavAgents.add(navAgent);
                break;
            }
        }

        // Adicionar ao navAgent os NavAgents que não existem
        List<NavAgent> agentList = WorldController.loadedWorld.getNavMeshSettings().agentList;
        for (int i = 0; i < agentList.size(); i++) {
            NavAgent navAgent = agentList.get(i);
            if (navAgent != null) {
                boolean found = false;
                for (int n = 0; n < navAgents.size(); n++) {
                    NavAgent toValidate = navAgents.get(n);
                    if (toValidate == navAgent) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    navAgents.add(navAgent);

                    // The returned data may be new and only queued in pendingNavData; it is filled
                    // and baked here and joins navDataList in the merge step below.
                    NavData navData = getDataForAgent(navAgent);

                    // With no meshes yet, the agent is only registered; its data receives meshes
                    // when later ones are added.
                    if (!references.isEmpty()) {

                        showBakingTask();

                        for (MeshReference ref : references) {
                            navData.vertices.add(ref.getVertices());
                            navData.indices.add(ref.getTriangles());
                            navData.matrizes.add(ref.getMatrix());
                        }

                        try {
                            // This bake runs inline within lpUpdate, unlike the asynchronous
                            // rebuild at the end of the pass.
                            navData.regenerate();
                        } catch (TilesLimitReachedException e) {
                            Main.toast(
                                    new MLString(
                                            "Tiles limit has been exceeded and cannot be generated, increase it in Agent settings",
                                            "O limite de tiles foi ultrapassado e não pode ser gerado, " +
                                                    "aumente nas configurações do Agent").toString()
                                    , true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // Closes the indicator opened for new agents.
        if (editorTask != null) {
            stopBakingTask();
        }

        // Caso seja preciso regenerar o Nav
        if (scheduleRegenerateAll.get()) {
            regen = true;
            scheduleRegenerateAll.set(false);
        }

        // Verificar se existem NavDatas para registrar
        synchronized (pendingNavData) {
            if (!pendingNavData.isEmpty()) {
                for (int n = 0; n < pendingNavData.size(); n++) {
                    NavData toAdd = pendingNavData.get(n);

                    if (toAdd != null) {
                        boolean found = false;
                        for (int i = 0; i < navDataList.size(); i++) {
                            NavData data = navDataList.get(i);
                            // The merge keeps at most one NavData per agent; a pending entry for
                            // an agent that already has data is discarded.
                            if (data.navAgent == toAdd.navAgent) {
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            navDataList.add(toAdd);
                        }
                    }
                }

                pendingNavData.clear();
            }
        }

        // Verificar se existem referências a serem adicionadas
        synchronized (pendingReferences) {
            if (!pendingReferences.isEmpty()) {

                // Every pending mesh is appended to every known agent's data, including agents
                // added earlier in this pass, before the meshes move into references.
                for (int i = 0; i < navAgents.size(); i++) {
                    NavAgent navAgent = navAgents.get(i);
                    NavData navData = getDataForAgent(navAgent);
                    for (int n = 0; n < pendingReferences.size(); n++) {
                        MeshReference ref = pendingReferences.get(n);
                        navData.vertices.add(ref.getVertices());
                        navData.indices.add(ref.getTriangles());
                        navData.matrizes.add(ref.getMatrix());
                    }
                }

                regen = true;

                references.addAll(pendingReferences);
                pendingReferences.clear();
            }
        }

        // Validar caso haja algo para ser atualizado
        if (regen) {
            // Set before the handoff so the next lpUpdate returns early until the worker clears
            // it.
            generatingAsync.set(true);
            HyperThread.execute(new Runnable() {
                @Override
                public void run() {
                    if (!navAgents.isEmpty()) {

                        showBakingTask();

                        for (int i = 0; i < navDataList.size(); i++) {
                            NavData data = navDataList.get(i);
                            // Errors are caught per NavData, so one failing agent does not stop
                            // the others from regenerating.
                            try {
                                data.regenerate();
                            } catch (TilesLimitReachedException e) {
                                Toast.showText(
                                        new MLString(
                                                "Tiles limit has been exceeded and cannot be generated, increase it in Agent settings",
                                                "O limite de tiles foi ultrapassado e não pode ser gerado, " +
                                                        "aumente nas configurações do Agent").toString()
                                        , 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    stopBakingTask();

                    // Both flags are released only after every NavData has been processed.
                    blockUpdate.set(false);
                    generatingAsync.set(false);
                }
            });
        } else {
            blockUpdate.set(false);
        }

    }

    private void drawGizmos() {

    }

    /**
     * Takes effect on the next lpUpdate pass that is not skipped.
     */
    public void addMesh(MeshReference reference) {
        synchronized (pendingReferences) {
            pendingReferences.add(reference);
        }
    }

    public void removeMesh(MeshReference reference) {
        synchronized (pendingDeleteReferences) {
            pendingDeleteReferences.add(reference);
        }
    }

    /**
     * Linear search by agent identity. When nothing is found, a new NavData is queued in
     * pendingNavData rather than navDataList, so two calls before a merge give two objects and the
     * merge keeps the first.
     */
    public NavData getDataForAgent(NavAgent navAgent) {
        for (int i = 0; i < navDataList.size(); i++) {
            NavData navData = navDataList.get(i);
            if (navData != null && navData.navAgent == navAgent) {
                return navData;
            }
        }

        NavData navData = new NavData(navAgent);
        pendingNavData.add(navData);

        return navData;
    }

    public void showGizmoForAgent(NavAgent navAgent) {
    }

    /**
     * Creates the "Baking PathFinder..." editor task if none exists; otherwise resets its direct
     * destroy time to 0. onDestroy clears the field so the next call creates a fresh task.
     */
    private void showBakingTask() {
        if (editorTask == null) {

            // Gerar um editor task
            editorTask = new EditorTask(new Callbacks() {
                @Override
                public String refresh() {
                    return "Baking PathFinder...";
                }

                @Override
                public void onDestroy() {
                    editorTask = null;
                }
            });

        } else {
            editorTask.setDirectDestroyTime(0.0f);
        }
    }

    /**
     * Schedules destruction after 0.5 only when no positive direct destroy time is pending.
     */
    private void stopBakingTask() {
        if (editorTask != null && editorTask.directDestroyTime() <= 0) {
            editorTask.setDestroyTime(0.5f);
        }
    }

    public static void log(Class origin, String str) {
    }

    /**
     * Clears every list, interrupts the thread if one is set, and removes the low-priority task so
     * a later update registers it again.
     */
    public void destroy() {
        synchronized (references) {
            references.clear();
        }
        synchronized (pendingReferences) {
            pendingReferences.clear();
        }
        synchronized (pendingDeleteReferences) {
            pendingDeleteReferences.clear();
        }
        synchronized (toDelete) {
            toDelete.clear();
        }

        navAgents.clear();
        navDataList.clear();
        pendingNavData.clear();
        toDeleteNavAgents.clear();

        if (thread != null) {
            try {
                thread.interrupt();
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }

        if (editorTask != null) {
            editorTask.destroy();
            // The callbacks are replaced after destroy is called, so any later onDestroy only
            // clears the field.
            editorTask.callbacks = new Callbacks() {
                @Override
                public String refresh() {
                    return "";
                }

                @Override
                public void onDestroy() {
                    editorTask = null;
                }
            };
            editorTask = null;
        }

        if (lpTask != null) {
            LPTaskController.removeTask(lpTask);
            lpTask = null;
        }
    }

    /**
     * Only sets a flag; the rebuild happens on the next lpUpdate pass that is not skipped by
     * generatingAsync or by missing settings.
     */
    public void regenerateAll() {
        scheduleRegenerateAll.set(true);
    }
}
