/*
 * Drives the UI components with real touch events. Each test launches the player, plays frames and
 * puts an SUIController root into the world; add() then places pixel-sized rect elements under it.
 * touch() sends a MotionEvent to the GL view and draws one frame, so the components have read the
 * touch before the assertions check them or the Input axes and keys. removeTree deletes the root
 * after each test because the engine and its world persist between tests.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.evterio.hotelofslendrina.Activities.CompiledPlayer.CompiledPlayer;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Coordinator.Injection.SUICoordinatorInjection;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.SUIUnit.UnitType;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldInstantiate;
import com.evterio.hotelofslendrina.Engines.Input.Input;
import com.evterio.hotelofslendrina.Engines.Input.VOS.Key;
import com.evterio.hotelofslendrina.R;
import com.evterio.hotelofslendrina.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * UI elements added to the loaded world of the running player (1280 x 720) and touched through
 * its GL view. Rects are placed in game view pixels with y from the bottom; touches come in view
 * pixels with y from the top, so a rect point (x, y) is touched at (x, 720 - y).
 */
@RunWith(RobolectricTestRunner.class)
public class SUITouchComponentsTest {

    /**
     * These fields are set by start() and used by the helpers and by removeTree.
     */
    private OGLRenderer renderer;
    private View view;
    private GameObject root;

    private void start() throws Exception {
        CompiledPlayer player = Start.launch();
        renderer = Start.renderer(player);
        view = player.findViewById(R.id.myGLSurfaceView);
        Start.play(renderer, 1280, 720, 12);
        root = new GameObject("ui", null, new SUIController());
        WorldInstantiate.instantiate(root);
    }

    /**
     * The engine and its loaded world outlive a test: the tree goes, so the next test's touches
     * find only its own elements.
     */
    @After
    public void removeTree() {
        // A test that failed before start() has no tree to remove.
        if (root == null) return;
        WorldInstantiate.delete(root);
        // One frame lets the deletion take effect before the next test starts.
        frames(1);
    }

    /**
     * An object with a rect at (x, y) of w x h under parent, and the given components.
     */
    private GameObject add(GameObject parent, int x, int y, int w, int h, Component... components) {
        // Size and left and bottom margins are all in pixels. The rect therefore covers x to x + w
        // and y to y + h in game view pixels.
        SUICoordinatorInjection injection = new SUICoordinatorInjection();
        injection.width = w;
        injection.widthUnitType = UnitType.Pixel;
        injection.height = h;
        injection.heightUnitType = UnitType.Pixel;
        injection.leftMargin = x;
        injection.leftMarginUnitType = UnitType.Pixel;
        injection.bottomMargin = y;
        injection.bottomMarginUnitType = UnitType.Pixel;
        GameObject object = new GameObject("element", null, new SUIRect(0, injection));
        for (Component component : components) object.addComponent(component);
        WorldInstantiate.instantiate(object, parent);
        return object;
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) renderer.onDrawFrame(Start.gl());
    }

    private void touch(int action, int x, int y) {
        // The arguments are downTime, eventTime, action, x, y and metaState, and y is flipped from
        // the bottom-up rect space. Because a frame is drawn straight afterwards, each call is
        // read in its own frame.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 720 - y, 0));
        frames(1);
    }

    private static String axis(String name) {
        Vector2 value = Input.getAxis(name).getValue();
        // For example, "0.5,-0.5". The float text form is what the tests compare.
        return value.x + "," + value.y;
    }

    @Test
    public void joystickReportsItsDirectionOnItsAxis() throws Exception {
        start();
        SUIJoystick joystick = new SUIJoystick();
        joystick.setAxisName("move");
        add(root, 100, 100, 200, 200, joystick);
        // Three frames let the new element be laid out before it is touched.
        frames(3);

        // Centre (200, 200): half the radius to the right and down.
        touch(MotionEvent.ACTION_DOWN, 250, 150);
        assertEquals("0.5,-0.5", axis("move"));
        // Dragged past the corner, up and right: each component is clamped to 1.
        touch(MotionEvent.ACTION_MOVE, 400, 330);
        assertEquals("1.0,1.0", axis("move"));
        touch(MotionEvent.ACTION_UP, 400, 330);
        assertEquals("0.0,0.0", axis("move"));
    }

    @Test
    public void joystickIsUpOnceAfterARelease() throws Exception {
        start();
        SUIJoystick joystick = new SUIJoystick();
        add(root, 100, 100, 200, 200, joystick);
        frames(3);

        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_UP, 200, 200);
        int ups = 0;
        // Five frames are checked in a row, and isUp may be true in only one of them.
        for (int i = 0; i < 5; i++) {
            if (joystick.isUp()) ups++;
            frames(1);
        }
        assertEquals(1, ups);
    }

    @Test
    public void joystickThatTakesTouchesFromOutsideLetsGoOnRelease() throws Exception {
        start();
        SUIJoystick joystick = new SUIJoystick();
        joystick.setAxisName("move");
        // With presses allowed to start outside the rect, a release must still clear the axis.
        joystick.eventEntry.onlyDownInside = false;
        add(root, 100, 100, 200, 200, joystick);
        frames(3);

        touch(MotionEvent.ACTION_DOWN, 250, 150);
        assertEquals("0.5,-0.5", axis("move"));
        touch(MotionEvent.ACTION_UP, 250, 150);
        // An extra frame shows that the axis stays at zero after the release is handled.
        frames(1);
        assertEquals("0.0,0.0", axis("move"));
    }

    @Test
    public void joystickKnobFollowsTheTouchAndComesBack() throws Exception {
        start();
        SUIJoystick joystick = new SUIJoystick();
        // Fast enough to reach its place in one frame.
        joystick.lerpSpeed = 1000f;
        GameObject stick = add(root, 100, 100, 200, 200, joystick);
        // The knob is a 20 x 20 child at the stick's bottom-left corner.
        SUIRect knob = (SUIRect) add(stick, 0, 0, 20, 20).findComponent(Component.Type.SUIRect);
        frames(3);

        // The knob moves within 180 pixels: centred at 90, half way left and down at 45.
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 150, 150);
        frames(2);
        // From the centre, (150, 150) is half the radius left and down, so the knob sits at 45
        // within its range. On screen that is 100 + 45 = 145.
        assertEquals("145,145", knob.getScreenX() + "," + knob.getScreenY());
        touch(MotionEvent.ACTION_UP, 150, 150);
        frames(2);
        // After the release the knob returns to the middle of its 180-pixel range, at 100 + 90 =
        // 190.
        assertEquals("190,190", knob.getScreenX() + "," + knob.getScreenY());
    }

    @Test
    public void slideAreaReportsTheSlideOnItsAxis() throws Exception {
        start();
        SUISlideArea slideArea = new SUISlideArea();
        slideArea.setAxisName("look");
        add(root, 600, 100, 400, 200, slideArea);
        frames(3);

        // The area spans 600 to 1000 by 100 to 300. The move of +100 and +50 is divided by its 400
        // x 200 size.
        touch(MotionEvent.ACTION_DOWN, 700, 200);
        touch(MotionEvent.ACTION_MOVE, 800, 250);
        assertEquals("0.25,0.25", axis("look"));
        // No slide in a frame without a move.
        frames(1);
        assertEquals("0.0,0.0", axis("look"));
    }

    @Test
    public void slideAreaIsNotUpBeforeAPress() throws Exception {
        start();
        SUISlideArea slideArea = new SUISlideArea();
        add(root, 600, 100, 400, 200, slideArea);
        for (int i = 0; i < 3; i++) {
            frames(1);
            // Without a press there is no release, so isUp stays false in every frame.
            assertFalse(slideArea.isUp());
        }
    }

    @Test
    public void progressBarShowsItsValue() throws Exception {
        start();
        SUIProgressBar bar = new SUIProgressBar();
        // 25 shows as a quarter of the bar, so the handle is 400 × 0.25 = 100 wide and the text
        // reads "25%".
        bar.setValue(25);
        GameObject barObject = add(root, 100, 400, 400, 40, bar);
        GameObject handle = add(barObject, 0, 0, 10, 40);
        SUIText text = new SUIText();
        add(barObject, 0, 0, 400, 40, text);
        frames(5);

        SUIRect handleRect = (SUIRect) handle.findComponent(Component.Type.SUIRect);
        assertEquals(100, handleRect.layoutW);
        assertEquals("25%", text.text);
    }

    @Test
    public void openLinkOpensItsLinkWhenItsButtonIsPressed() throws Exception {
        start();
        // The button and the link sit on the same object, so the link reacts to that button's
        // press.
        add(root, 100, 100, 200, 100, new SUIButton(), new SUIOpenLink(new com.evterio.hotelofslendrina.Engines.Native.OHString.OHString("https://example.org/game")));
        frames(3);

        // The button and the link run side by side in the engine's parallel stage, so a press is
        // read in its own frame or the next, by their order there; a few presses cover both.
        Intent intent = null;
        // This presses at most five times and stops at the first started activity.
        for (int i = 0; i < 5 && intent == null; i++) {
            touch(MotionEvent.ACTION_DOWN, 150, 150);
            frames(1);
            touch(MotionEvent.ACTION_UP, 150, 150);
            // Robolectric records every activity started by the application, and the check reads
            // the next one recorded.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/game", intent.getDataString());
    }

    @Test
    public void keyEventListenerGetsItsKey() throws Exception {
        start();
        add(root, 100, 100, 200, 100, new SUIKeyEventListener("fire"));
        frames(3);

        touch(MotionEvent.ACTION_DOWN, 150, 150);
        Key key = Input.getKey("fire");
        // In the frame of the touch the key is both down and pressed.
        assertTrue(key.isDown() && key.isPressed());
        frames(1);
        // One frame later it is still pressed but no longer down. After the release it is up and
        // not pressed.
        assertTrue(!key.isDown() && key.isPressed());
        touch(MotionEvent.ACTION_UP, 150, 150);
        assertTrue(key.isUp() && !key.isPressed());
    }

    @Test
    public void buttonIsPressedOncePerTouchInsideIt() throws Exception {
        start();
        SUIButton button = new SUIButton();
        add(root, 100, 100, 200, 100, button);
        frames(3);

        // The button spans x 100 to 300, so x 310 is just outside it.
        touch(MotionEvent.ACTION_DOWN, 310, 150);
        assertFalse(button.isDown());
        touch(MotionEvent.ACTION_UP, 310, 150);
        // (290, 190) lies just inside the top-right corner.
        touch(MotionEvent.ACTION_DOWN, 290, 190);
        assertTrue(button.isDown());
        // Held: down only in the frame the touch came.
        frames(1);
        assertFalse(button.isDown());
    }

    @Test
    public void quickTapIsDownInOneFrameAndUpInTheNext() throws Exception {
        start();
        SUIButton button = new SUIButton();
        add(root, 100, 100, 200, 100, button, new SUIKeyEventListener("fire"));
        frames(3);

        // Down and up both before the next frame.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 570, 0));
        touch(MotionEvent.ACTION_UP, 150, 150);
        Key key = Input.getKey("fire");
        assertTrue(button.isDown() && key.isDown() && key.isPressed());
        frames(1);
        // In the following frame both the button and the key have let go.
        assertTrue(!button.isDown() && !button.eventEntry.isOver() && key.isUp() && !key.isPressed());
        touch(MotionEvent.ACTION_DOWN, 150, 150);
        assertTrue(button.isDown());
    }

    @Test
    public void touchGoesToTheTopElementUnderIt() throws Exception {
        start();
        SUIButton lower = new SUIButton();
        SUIButton upper = new SUIButton();
        // The two buttons overlap from x 250 to 300, and the touch at x 270 falls where they
        // overlap.
        GameObject lowerObject = add(root, 100, 100, 200, 100, lower);
        add(root, 250, 100, 200, 100, upper);
        frames(3);

        // The later sibling lies above the earlier one.
        touch(MotionEvent.ACTION_DOWN, 270, 150);
        assertTrue(upper.isDown() && !lower.isDown());
        touch(MotionEvent.ACTION_UP, 270, 150);

        // A higher layer lifts the earlier one above it.
        ((SUIRect) lowerObject.findComponent(Component.Type.SUIRect)).layer = 5;
        // One frame lets the new layer order take effect before the next touch.
        frames(1);
        touch(MotionEvent.ACTION_DOWN, 270, 150);
        assertTrue(lower.isDown() && !upper.isDown());
    }
}
