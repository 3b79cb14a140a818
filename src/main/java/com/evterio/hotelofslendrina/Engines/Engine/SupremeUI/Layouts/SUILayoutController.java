/*
 * Runs the UI layout pass over every object in the loaded world, in two profiled phases. The
 * pre-layout walk recurses through each object tree, replacing any rect injection its parent
 * layout rejects and storing each rect's total layer. The layout phase walks the trees again,
 * adding each rect's worker to its parent worker and collecting capturing controllers into roots;
 * each root is then sized to the game view, executed and read back into its rects' layout fields.
 * Pre-layout runs first so insertion sees the replaced injections.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.evterio.hotelofslendrina.Activities.Editor.Interface.Objects.PercentageRect;
import com.evterio.hotelofslendrina.Activities.Editor.Panels.GameView.GameView;
import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.Profile;
import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.Screen;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIController;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Implementations.ElementLayout;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Coordinator.SUICoordinatorWorker;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldController;

import java.util.ArrayList;
import java.util.List;

public class SUILayoutController {

    /**
     * Scratch rectangle overwritten by each measureChild call; its values are copied into the rect
     * before the next child is measured.
     */
    private final Rect finalRect;
    /**
     * Filled by insertLayouts during the current pass; executeLayouts computes each entry as a
     * root and then clears the list.
     */
    private final List<SUIController> roots;

    public SUILayoutController() {
        finalRect = new Rect();
        roots = new ArrayList<>(10);
    }

    public void calculateLayouts() {
        Context context = Main.getContext();
        List<GameObject> list = WorldController.loadedWorld.getObjects();

        Profile prof = null;
        if (ProfilerV2.isActive())
            prof = ProfilerV2.pushProfile("Pre-layout");
        executePreLayout(list, context);
        ProfilerV2.pop(prof);

        // Reset so that, when the profiler is inactive, the second pop receives null rather than
        // the already popped pre-layout profile.
        prof = null;
        if(ProfilerV2.isActive())
            prof = ProfilerV2.pushProfile("Layout update");
        executeLayouts(list, context);
        ProfilerV2.pop(prof);
    }

    private void executePreLayout(List<GameObject> list, Context context) {
        for (int i = 0; i < list.size(); i++) {
            GameObject object = list.get(i);
            preUpdateObject(object, null, 0, context, null);
        }
    }

    /**
     * For one object, takes the first capturing controller, the first pre-updatable element and
     * the first pre-updatable rect, then recurses into the children with the worker they should
     * attach to. total is the depth base added to each rect's own layer.
     */
    private void preUpdateObject(GameObject object, SUILayout parentWorker, int total, Context context, SUILayout rootWorker) {
        int i;

        // Try to find a layout base (<- View base)
        SUILayout currentWorker = null;
        for (i = 0; i < object.componentCountUnsafe(); i++) {
            Component component = object.componentAtUnsafe(i);
            if (component instanceof SUIController) {

                SUIController controller = (SUIController) component;
                // A capturing controller starts a new tree: its layout becomes the parent for this
                // object's rect, and the depth base resets to 0.
                if (controller.allowLayoutCapture()) {
                    parentWorker = controller.getLayout(context);
                    rootWorker = controller.getLayout(context);
                    total = 0;
                    break;
                }

            }
        }

        for (i = 0; i < object.componentCountUnsafe(); i++) {
            Component component = object.componentAtUnsafe(i);
            if (component instanceof ElementLayout) {

                ElementLayout element = (ElementLayout) component;
                if (element.allowPreUpdate()) {
                    element.setPreUpdateRunned();

                    currentWorker = element.getLayout();
                    break;
                }

            }
        }

        for (i = 0; i < object.componentCountUnsafe(); i++) {
            Component component = object.componentAtUnsafe(i);
            if (component instanceof SUIRect) {
                SUIRect layout = (SUIRect) component;

                if (layout.allowPreUpdate()) {
                    layout.setPreUpdateRunned();

                    // Get the layout worker of the rect and the injection it currently uses
                    SUICoordinatorWorker coordinatorWorker = layout.getCoordinatorWorker(context);
                    SUILayoutInjection injection = layout.getLayoutInjection();

                    // A top-level object with no capturing controller has no parent worker, so its
                    // injection is left as it is. Otherwise, an injection the parent rejects is
                    // replaced by one from newInjection, so the later addElement receives a kind
                    // the parent accepts.
                    if (parentWorker != null && !parentWorker.compareInjection(injection)) {
                        // We can't work if injections mismatch
                        injection = parentWorker.newInjection();
                        layout.inject(injection);
                    }

                    // Element components keep their own layout, otherwise the rect's worker is used
                    if (currentWorker == null)
                        currentWorker = coordinatorWorker;

                    // Update the final depth, in other words, set the possible base layout final value
                    layout.setTotalLayer(total + layout.getLayer());

                    // The stored total layer is total plus the rect's layer; a depth base of 2
                    // with layer 3 stores 5.
                    break;
                }

            }
        }

        // Fallback
        if (currentWorker == null)
            currentWorker = parentWorker;

        // Objects with no rect or element pass their parent's worker down. Child i gets total + 1
        // + i as its base: under a base of 0, three children get 1, 2 and 3.
        int newCount = total + 1;
        for (i = 0; i < object.childrenCount(); i++) {
            GameObject children = object.childAt(i);
            preUpdateObject(children, currentWorker, newCount + i, context, rootWorker);
        }
    }

    /**
     * Returns before inserting anything when there is no game view. Otherwise, the root size is
     * the screen size scaled by the game view rect's width and height factors; 1920 × 0.5 gives
     * 960, and the int cast drops fractions.
     */
    private void executeLayouts(List<GameObject> list, Context context) {
        if (GameView.staticCalls == null)
            return;

        PercentageRect bounding = GameView.staticCalls.getRect();
        int w = (int)(Screen.getWidth() * bounding.getW());
        int h = (int)(Screen.getHeight() * bounding.getH());

        Profile prof = null;
        if(ProfilerV2.isActive())
            prof = ProfilerV2.pushProfile("Insert");

        for (int i = 0; i < list.size(); i++) {
            GameObject object = list.get(i);
            insertLayouts(object, null, SUILayout.InsertType.UseInjectionParameters, true, context, null);
        }

        ProfilerV2.pop(prof);
        prof = null;

        if(ProfilerV2.isActive())
            prof = ProfilerV2.pushProfile("Compute");

        // Roots are computed in capture order. Each root view is forced to w by h through its
        // layout params and its right and bottom edges, and execute runs before getResultantLayout
        // reads the child bounds.
        for (int i = 0; i < roots.size(); i++) {
            SUIController controller = roots.get(i);

            // Get final result for the layout
            SUILayout rootCoordinator = controller.getLayout(context);
            ViewGroup.LayoutParams rootViewParams = rootCoordinator.getView().getLayoutParams();
            rootViewParams.width = w;
            rootViewParams.height = h;
            rootCoordinator.getView().setLayoutParams(rootViewParams);

            // Set the sizes and measure the root
            rootCoordinator.getView().setRight(w);
            rootCoordinator.getView().setBottom(h);
            rootCoordinator.execute(0, 0, w, h);

            // Recursively resolve the layouts
            getResultantLayout(rootCoordinator, rootCoordinator);
        }

        ProfilerV2.pop(prof);
        // Cleared so that controllers captured in this pass are not computed again by the next
        // call.
        roots.clear();
    }

    /**
     * Mirrors preUpdateObject, but it marks the first capturing controller as captured and records
     * it as a root. It then adds this object's worker to the parent worker with the rect's current
     * injection and recurses with that worker.
     */
    private void insertLayouts(GameObject object, SUILayout parentWorker, SUILayout.InsertType type, boolean isFrame, Context context, SUILayout rootWorker) {
        int i;

        // Try to find a layout base (<- View base)
        SUILayout currentWorker = null;
        for (i = 0; i < object.componentCountUnsafe(); i++) {
            Component component = object.componentAtUnsafe(i);
            if (component instanceof SUIController) {

                SUIController controller = (SUIController) component;
                if (controller.allowLayoutCapture()) {
                    controller.setLayoutCaptured();

                    parentWorker = controller.getLayout(context);
                    rootWorker = controller.getLayout(context);
                    roots.add(controller);
                    break;
                }

            }
        }

        ElementLayout elementLayout = null;
        for (i = 0; i < object.componentCountUnsafe(); i++) {
            Component component = object.componentAtUnsafe(i);
            if (component instanceof ElementLayout) {

                ElementLayout element = (ElementLayout) component;
                // setUpdateRunned is called only when isFrame is true.
                if (element.allowUpdate()) {
                    if (isFrame)
                        element.setUpdateRunned();

                    elementLayout = element;
                    break;
                }

            }
        }

        for (i = 0; i < object.componentCountUnsafe(); i++) {
            Component component = object.componentAtUnsafe(i);
            if (component instanceof SUIRect) {
                SUIRect layout = (SUIRect) component;

                if (layout.allowUpdate()) {
                    if (isFrame)
                        layout.setUpdateRunned();

                    SUICoordinatorWorker coordinatorWorker = layout.getCoordinatorWorker(context);
                    currentWorker = coordinatorWorker;
                    // An element's layout takes precedence over the rect's coordinator worker,
                    // which is still fetched. With no parent worker, the worker is not added
                    // anywhere, but it still becomes the parent for the children.
                    if (elementLayout != null) {
                        currentWorker = elementLayout.getLayout();
                    }

                    // Add the view to the parent layout
                    if (parentWorker != null)
                        parentWorker.addElement(currentWorker, layout.getLayoutInjection(), type);

                    break;
                }

            }
        }

        // Fallback
        if (currentWorker == null)
            currentWorker = parentWorker;

        for (i = 0; i < object.childrenCount(); i++) {
            GameObject children = object.childAt(i);
            insertLayouts(children, currentWorker, type, isFrame, context, rootWorker);
        }
    }

    /**
     * Walks the view tree under layout, copying measured bounds into each child's SUIRect and
     * recursing into the child's layout, then removes all views from the group. Every child view
     * must be a ViewGroup, or the cast throws.
     */
    private void getResultantLayout(SUILayout layout, SUILayout rootLayout) {
        ViewGroup viewGroup = (ViewGroup) layout.getView();

        // Check if we inherit the layout (controls our bounding box)
        LayoutRect localLayout = null;
        if (viewGroup instanceof LayoutRect) {
            localLayout = (LayoutRect) viewGroup;
        }

        // Iterate over the children -> These get the bouding boxes computed
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            ViewGroup childView = (ViewGroup) viewGroup.getChildAt(i);

            if (childView instanceof LayoutRect) {
                LayoutRect layoutRect = (LayoutRect) childView;

                SUIRect rect = layoutRect.getRect();
                SUILayout childLayout = layoutRect.getLayout();
                // Children missing a rect or layout are skipped, and their subtrees are not
                // visited.
                if (rect == null || childLayout == null) // Defensive code
                    continue;

                // Bounds are written only when the current group is a LayoutRect, but measurement
                // always goes through the root view, which must implement LayoutRect.
                if (localLayout != null) {
                    // Get measured values
                    ((LayoutRect)rootLayout.getView()).measureChild(childView, finalRect);
                    int childH = finalRect.bottom - finalRect.top;

                    // Set the updated value
                    rect.layoutX = finalRect.left;
                    // A measured rect with left 10, top 20, right 110 and bottom 70 gives layoutX
                    // 10, layoutY 20, layoutW 100 and layoutH 50.
                    rect.layoutY = finalRect.top;
                    rect.layoutW = finalRect.right - finalRect.left;
                    rect.layoutH = childH;
                }

                // Recursively calculate the views
                getResultantLayout(childLayout, rootLayout);
            }
        }

        // Remove all the views we may have added
        viewGroup.removeAllViews();
    }

}
