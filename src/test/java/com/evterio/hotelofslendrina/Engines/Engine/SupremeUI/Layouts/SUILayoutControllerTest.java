/*
 * Tests UI layout end to end: each test starts the player, puts a GameObject holding an
 * SUIController in the loaded world, hangs SUIRect children under it, draws frames and then reads
 * each rect's layoutX, layoutY, layoutW and layoutH. Rects get their size and margins from
 * injections (coordinator, linear, constraint), each value with its own unit type.
 * ConstraintLayoutElement joins a SUIConstraintWorker to a rect so that constraint injections can
 * be tested. The last test skips the player and measures children of the linear and constraint
 * layout views directly.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.evterio.hotelofslendrina.Activities.CompiledPlayer.CompiledPlayer;
import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.ComponentExtras.SUIComponent;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIController;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUILinearLayout;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Implementations.ElementLayout;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection.HorizontalConstraintTarget;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection.VerticalConstraintTarget;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Constraint.SUIConstraintWorker;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Coordinator.Injection.SUICoordinatorInjection;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Linear.Injection.SUILinearInjection;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.SUIUnit.UnitType;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldInstantiate;
import com.evterio.hotelofslendrina.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * UI trees added to the loaded world of the running player and laid out by its frames, on a
 * 1280 x 720 game view. Rect positions are in game view pixels, y counted from the bottom.
 */
@RunWith(RobolectricTestRunner.class)
public class SUILayoutControllerTest {

    /**
     * Set by start and used by frames; each test must call start before anything else.
     */
    private OGLRenderer renderer;
    /**
     * Parent of every rect a test adds.
     */
    private GameObject root;

    /**
     * Brings the renderer up at the game view size with Start.play before the UI root is
     * instantiated, so root joins a world that is already loaded.
     */
    private void start() throws Exception {
        CompiledPlayer player = Start.launch();
        renderer = Start.renderer(player);
        Start.play(renderer, 1280, 720, 12);
        root = new GameObject("ui", null, new SUIController());
        WorldInstantiate.instantiate(root);
    }

    /**
     * Instantiating under a parent places the rect inside the parent's rect: margins 20,30 inside
     * a panel at 100,50 give 120,80.
     */
    private GameObject add(GameObject parent, SUIRect rect) {
        GameObject object = new GameObject("rect", null, rect);
        WorldInstantiate.instantiate(object, parent);
        return object;
    }

    /**
     * Each frame is drawn on the test thread with the GL object from Start.gl(); the tests draw
     * four frames before they read any bounds.
     */
    private void frames(int count) {
        for (int i = 0; i < count; i++) renderer.onDrawFrame(Start.gl());
    }

    /**
     * A fixed-size coordinator rect: x and y become the left and bottom margins, so its position
     * is counted from the parent's bottom-left corner, and every value is in pixels.
     */
    private static SUIRect coordinatorRect(int x, int y, int w, int h) {
        SUICoordinatorInjection injection = new SUICoordinatorInjection();
        injection.width = w;
        injection.widthUnitType = UnitType.Pixel;
        injection.height = h;
        injection.heightUnitType = UnitType.Pixel;
        injection.leftMargin = x;
        injection.leftMarginUnitType = UnitType.Pixel;
        injection.bottomMargin = y;
        injection.bottomMarginUnitType = UnitType.Pixel;
        return new SUIRect(0, injection);
    }

    /**
     * Formats the computed layout as "x,y wxh" so one assertion checks all four values; the cast
     * holds for every object made by add, since each one carries an SUIRect.
     */
    private static String bounds(GameObject object) {
        SUIRect rect = (SUIRect) object.findComponent(com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component.Type.SUIRect);
        return rect.layoutX + "," + rect.layoutY + " " + rect.layoutW + "x" + rect.layoutH;
    }

    @Test
    public void rectsAreLaidOutByCoordinatorAndLinearLayouts() throws Exception {
        start();
        GameObject panel = add(root, coordinatorRect(100, 50, 600, 400));
        GameObject inPanel = add(panel, coordinatorRect(20, 30, 100, 80));

        GameObject row = add(root, coordinatorRect(700, 500, 500, 100));
        // With a horizontal linear layout on row, its children are placed by their
        // SUILinearInjection margins, widths and weights.
        row.addComponent(new SUILinearLayout(SUILinearLayout.Orientation.Horizontal));
        SUILinearInjection fixed = new SUILinearInjection();
        fixed.width = 100;
        fixed.widthUnitType = UnitType.Pixel;
        fixed.height = 60;
        fixed.heightUnitType = UnitType.Pixel;
        fixed.leftMargin = 10;
        fixed.leftMarginUnitType = UnitType.Pixel;
        // Weight 0 keeps the fixed 100 width; the clone copies every other value, and only its
        // weight changes to 1.
        fixed.weight = 0;
        SUILinearInjection weighted = (SUILinearInjection) fixed.clone();
        weighted.weight = 1;
        GameObject first = add(row, new SUIRect(0, fixed));
        GameObject second = add(row, new SUIRect(0, weighted));
        frames(4);

        // The panel's pixel margins map straight to its position: left 100 and bottom 50 under
        // root give 100,50.
        assertEquals("100,50 600x400", bounds(panel));
        // A child is placed inside its parent rect.
        assertEquals("120,80 100x80", bounds(inPanel));
        // The weighted child follows the first one and takes the rest of the row.
        assertEquals("710,500 100x60", bounds(first));
        // Row spans x 700 to 1200. first adds its 10 margin (710) and is 100 wide, ending at 810;
        // second adds its own 10 (820) and, being weighted, takes the rest: 1200 - 820 = 380. Both
        // sit at row's y 500 with the fixed 60 height.
        assertEquals("820,500 380x60", bounds(second));
    }

    @Test
    public void wrapContentRectTakesTheSizeOfItsChild() throws Exception {
        start();
        SUICoordinatorInjection wrap = new SUICoordinatorInjection();
        // WrapContent on both axes sizes the panel from its children, while its pixel margins
        // still place it.
        wrap.widthUnitType = wrap.heightUnitType = UnitType.WrapContent;
        wrap.leftMargin = 100;
        wrap.leftMarginUnitType = UnitType.Pixel;
        wrap.bottomMargin = 50;
        wrap.bottomMarginUnitType = UnitType.Pixel;
        GameObject panel = add(root, new SUIRect(0, wrap));
        add(panel, coordinatorRect(0, 0, 120, 60));
        frames(4);

        // Its only child is 120 x 60 at zero margins, so the wrap-content panel takes exactly that
        // size at its own 100,50.
        assertEquals("100,50 120x60", bounds(panel));
    }

    /**
     * The first commit has no component that lays its children out with a SUIConstraintWorker;
     * this one joins it the way SUILinearLayout joins the linear worker.
     */
    public static class ConstraintLayoutElement extends SUIComponent implements ElementLayout {
        /**
         * Made on the first parallelUpdate that finds a rect and reused after that; getLayout
         * returns null until then.
         */
        private SUIConstraintWorker worker;
        /**
         * Id from View.generateViewId that is set on the worker's view and returned by getViewID;
         * it is 0 until the worker exists.
         */
        private int viewID;
        /**
         * Both flags are raised by each parallelUpdate and cleared by setUpdateRunned and
         * setPreUpdateRunned, so each allow method answers true once per parallelUpdate.
         */
        private boolean runUpdate, runPreUpdate;

        public ConstraintLayoutElement() {
            super("ConstraintLayoutElement");
        }

        @Override
        public void parallelUpdate(GameObject gameObject, boolean isEditor) {
            super.parallelUpdate(gameObject, isEditor);
            // Without a rect on this object there is nothing to lay out, and the worker would have
            // no rect to be built with.
            if (myRect == null) return;
            if (worker == null) {
                worker = new SUIConstraintWorker(myRect);
                // init is given the app context before getView is read on the next lines.
                worker.init(Main.getContext());
                viewID = View.generateViewId();
                worker.getView().setId(viewID);
            }
            worker.parallelUpdate();
            // The rect is handed to the worker again on every update, after the worker's own
            // parallelUpdate.
            worker.setRect(myRect);
            runUpdate = runPreUpdate = true;
        }

        @Override
        public SUILayout getLayout() {
            return worker;
        }

        @Override
        public int getViewID() {
            return viewID;
        }

        @Override
        public boolean allowUpdate() {
            return runUpdate;
        }

        @Override
        public boolean allowPreUpdate() {
            return runPreUpdate;
        }

        @Override
        public void setUpdateRunned() {
            runUpdate = false;
        }

        @Override
        public void setPreUpdateRunned() {
            runPreUpdate = false;
        }
    }

    /**
     * Pixel size, and pixel units on all four margins; the margins keep their defaults unless a
     * test sets the ones its anchors use.
     */
    private static SUIConstraintInjection constraintSize(int w, int h) {
        SUIConstraintInjection injection = new SUIConstraintInjection();
        injection.width = w;
        injection.widthUnitType = UnitType.Pixel;
        injection.height = h;
        injection.heightUnitType = UnitType.Pixel;
        injection.leftMarginUnitType = injection.rightMarginUnitType = injection.topMarginUnitType = injection.bottomMarginUnitType = UnitType.Pixel;
        return injection;
    }

    @Test
    public void rectSitsWhereItsConstraintsPutIt() throws Exception {
        start();
        GameObject panel = add(root, coordinatorRect(100, 50, 600, 400));
        // The constraint element on the panel lays out the panel's children from their constraint
        // injections.
        panel.addComponent(new ConstraintLayoutElement());

        // 30 from the panel's left side, 40 above its bottom.
        SUIConstraintInjection a = constraintSize(120, 60);
        a.leftAnchor.setConstraintTarget(HorizontalConstraintTarget.ToLeftOf);
        a.leftMargin = 30;
        a.bottomAnchor.setConstraintTarget(VerticalConstraintTarget.ToBottomOf);
        a.bottomMargin = 40;
        GameObject first = add(panel, new SUIRect(0, a));

        // 10 right of the first rect, 20 below the panel's top.
        SUIConstraintInjection b = constraintSize(80, 50);
        b.leftAnchor.setConstraintTarget(HorizontalConstraintTarget.ToRightOf);
        // Anchoring to first makes ToRightOf measure from first's right edge, not from the
        // panel's.
        b.leftAnchor.set(first);
        b.leftMargin = 10;
        b.topAnchor.setConstraintTarget(VerticalConstraintTarget.ToTopOf);
        b.topMargin = 20;
        GameObject second = add(panel, new SUIRect(0, b));
        frames(4);

        // Panel at 100,50: x = 100 + 30 = 130 and y = 50 + 40 = 90, at the given 120 x 60.
        assertEquals("130,90 120x60", bounds(first));
        // x = first's right edge 130 + 120 = 250, plus 10 = 260. The panel's top is 50 + 400 =
        // 450; 20 below it and 50 tall gives a bottom of 450 - 20 - 50 = 380.
        assertEquals("260,380 80x50", bounds(second));
    }

    /**
     * The linear and constraint layouts give a child's bounds in their own coordinates, as the
     * coordinator layout does.
     */
    @Test
    public void linearAndConstraintLayoutsMeasureTheirChildren() {
        Context context = RuntimeEnvironment.getApplication();
        // Both views are built with null for their two extra constructor arguments; the test needs
        // them only as ViewGroups that also implement LayoutRect.
        ViewGroup[] layouts = {
                new com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Linear.Override.LayoutOverride(context, null, null),
                new com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Override.LayoutOverride(context, null, null)};
        for (ViewGroup layout : layouts) {
            View child = new View(context);
            layout.addView(child);
            // layout sets the child's left, top, right and bottom directly, with no measure pass,
            // so the expected bounds are exactly these four numbers.
            child.layout(10, 20, 110, 80);
            Rect rect = new Rect();
            ((LayoutRect) layout).measureChild(child, rect);
            // Rect equality compares all four edges.
            assertEquals(new Rect(10, 20, 110, 80), rect);
        }
    }
}
