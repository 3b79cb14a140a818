/*
 * Tracks which touch is over a UI rectangle and reports enter and exit to a SUIEventEntryListener.
 * The owner calls parallelUpdate each frame. It picks the rectangle (its own, the parent's or a
 * referenced object's) and converts the game view area to pixels. It then either registers the
 * entry with the shared SupremeUI input event system, which calls onTouchEnter and onTouchExit
 * here, or polls Input itself and unregisters. The registered path is taken only when
 * onlyDownInside is true and inputMode is LayerSystem; parallelDisabledUpdate and destroy
 * unregister the entry.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.ComponentExtras;

import JAVARuntime.STargetRect;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Activities.Editor.Interface.Objects.PercentageRect;
import com.evterio.hotelofslendrina.Activities.Editor.Panels.GameView.GameView;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.Screen;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Coordinates.SUIPixelsRect;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.InputEvents.SUIEventCallbacks;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.InputEvents.SUIInputListener;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.SUIObjectReference;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.UnitOutput;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Input.Input;
import com.evterio.hotelofslendrina.Engines.Input.VOS.Touch;

public class SUIEventEntry implements SUIInputListener {

    /**
     * Representa a quin Rectangle es va referir aquesta entrada d'event a la modalitat de controlador SUIInputEvent
     */
    public enum RectObject{
        MySelf,
        Parent,
        Other
    }

    public enum InputMode{
        LayerSystem,
        Ghost
    }

    /**
     * Rect passed to the latest parallelUpdate and returned by getSUIRect; null until the first
     * update.
     */
    private SUIRect myRect;

    @Expose
    public boolean clickable = true;

    @Expose
    public RectObject rectObject = RectObject.MySelf;

    @Expose
    public boolean onlyDownInside = true;

    @Expose
    public InputMode inputMode = InputMode.LayerSystem;

    /**
     * Si el touch seleccionat esta fora del rect, enviar onTouchExit i desactivar el touch seleccionat (posar en null)
     */
    @Expose
    public boolean dispatchTouchWhenOutsideRect = true;

    /**
     * Objecte del qual s'agafa el rect quan rectObject es Other
     */
    @Expose
    public final SUIObjectReference objectReference;

    private SUIEventEntryListener listener;

    /**
     * Pixel rectangle used for hit tests and handed out by getRect, filled by parallelUpdate from
     * whichever SUIRect rectObject selects.
     */
    private final SUIPixelsRect rect = new SUIPixelsRect();

    /**
     * Touch being tracked, or null; isOver reports whether it is set. The polling scan or
     * onTouchEnter sets it; exits and removeController clear it.
     */
    private Touch selectedTouch;

    private final UnitOutput unitOutput = new UnitOutput();

    private SUIEventCallbacks selectedCallbacks;

    /**
     * Index of selectedTouch at selection time, -1 when none; passed to the listener callbacks.
     */
    private int selectedIdx = -1;

    private final Vector2 touchPos = new Vector2();

    /**
     * Handed to listeners so they can hit-test the tracked touch against other rectangles, using
     * this entry's game view position and y flip.
     */
    private final SUIEventEntryReverseListener reverseListener = new SUIEventEntryReverseListener() {

        @Override
        public boolean isTouchInside(SUIPixelsRect rect, Touch touch) {

            //obtenim el valor del touch
            touch.getGameViewPosition(touchPos);

            if(SUIEventEntry.this.isTouchInside(rect, touchPos)){
                return true;
            }

            return false;
        }

        @Override
        public boolean isTouchInside(int x, int y, int w, int h, Touch touch) {

            //obtenim el valor del touch
            touch.getGameViewPosition(touchPos);

            if(SUIEventEntry.this.isTouchInside(x, y, w, h, touchPos)){
                return true;
            }

            return false;
        }
    };

    /**
     * Game view area in screen pixels; its height drives the y flip in isTouchInside. While
     * GameView.staticCalls is null it keeps its last value, zero at first.
     */
    private final SUIPixelsRect gameViewRect = new SUIPixelsRect();

    private final Vector2 gameViewTouchPos = new Vector2();

    /**
     * Maps between the two enums by constant name, so both must keep the same names; valueOf
     * throws IllegalArgumentException for a name missing from the target enum.
     */
    public static RectObject convertFromJavaRuntime(STargetRect value){
        return RectObject.valueOf(value.toString());
    }

    public static STargetRect convertToJavaRuntime(RectObject value){
        return STargetRect.valueOf(value.toString());
    }

    public SUIEventEntry(){
        objectReference = new SUIObjectReference();
    }

    public SUIEventEntry(InputMode inputMode){
        objectReference = new SUIObjectReference();
        this.inputMode = inputMode;
    }

    /**
     * Stores objectReference as given; clone passes in a fresh clone. rectObject is not a
     * parameter and stays MySelf.
     */
    public SUIEventEntry(boolean clickable, SUIObjectReference objectReference, boolean onlyDownInside, InputMode inputMode, boolean dispatchTouchWhenOutsideRect){
        this.clickable = clickable;
        this.objectReference = objectReference;
        this.onlyDownInside = onlyDownInside;
        this.inputMode = inputMode;
        this.dispatchTouchWhenOutsideRect = dispatchTouchWhenOutsideRect;
    }

    /**
     * Must run every frame while the entry is active, because the rectangle and touch state are
     * refreshed only here. myRect must be non-null, since its layer is read at the end in every
     * case. Only the registered branch stores the listener argument; the polling branch calls the
     * listener field as an earlier update left it.
     */
    public void parallelUpdate(SUIRect myRect, SUIEventEntryListener listener) {
        this.myRect = myRect;

        //calculem les coordenades
        if(rectObject == RectObject.MySelf){
            rect.set(myRect, unitOutput);
        }
        else if(rectObject == RectObject.Parent){
            // Parent: uses the own rect when the parent has no SUIRect; with no parent at all,
            // rect keeps the value from the previous update.
            GameObject parent = myRect.gameObject.parent;
            if(parent != null){
                SUIRect parentRect = (SUIRect) parent.findComponent(Component.Type.SUIRect);
                if(parentRect != null){
                    rect.set(parentRect, unitOutput);
                }
                else{
                    rect.set(myRect, unitOutput);
                }
            }
        }
        else{//is Other

            // Other: refreshes the reference first, then uses the referenced object's SUIRect,
            // falling back to the own rect when the object or its SUIRect is missing.
            objectReference.update();
            GameObject referenceObject = objectReference.getObject();
            if(referenceObject == null){
                rect.set(myRect, unitOutput);
            }
            else{
                SUIRect objectViewRect = objectReference.searchUIRect();
                //comprovem objectViewRect
                if(objectViewRect != null){
                    rect.set(objectViewRect, unitOutput);
                }
                else{
                    rect.set(myRect, unitOutput);
                }
            }
        }

        //calculem el GameView rect
        if(GameView.staticCalls != null){
            // Screen fractions become pixels, truncated: a height fraction of 0.5 on a 1080 pixel
            // screen gives gameViewRect.h = 540.
            PercentageRect gvr = GameView.staticCalls.getRect();
            gameViewRect.x = (int) (gvr.getX() * Screen.getWidth());
            gameViewRect.y = (int) (gvr.getY() * Screen.getHeight());
            gameViewRect.w = (int) (gvr.getW() * Screen.getWidth());
            gameViewRect.h = (int) (gvr.getH() * Screen.getHeight());
        }

        //mirem si necessitem s'objecte
        if(!onlyDownInside || inputMode != InputMode.LayerSystem){

            // Polling path: if an earlier update registered the entry, unregister it so the input
            // event system stops delivering touches as well; this also clears selectedTouch.
            if(Engine.supremeUI.getInputEvent().exist(this)){
                removeController();
            }

            if(clickable){

                //hem de mirar si estem dins el rectingle per a seleccionar un toc
                if(selectedTouch == null){

                    // Picks the first touch, by index, that is down or pressed and lies inside
                    // rect, and reports its enter.
                    boolean selected = false;

                    for(int i = 0; i < Input.touchCount(); i++){

                        Touch touch = Input.getTouch(i);

                        if(touch.isDown() || touch.isPressed()){

                            if(true){

                                touch.getGameViewPosition(gameViewTouchPos);

                                //comprovem si esta dins el rectangle
                                if(isTouchInside(rect, gameViewTouchPos)){

                                    selected = true;
                                    selectedTouch = touch;
                                    this.selectedIdx = i;

                                    if(listener != null) listener.onTouchEnter(touch, i, reverseListener);

                                    break;
                                }
                            }
                        }
                    }

                    if(!selected){
                        selectedTouch = null;
                    }
                }

                // Ends tracking once the touch is released or no longer pressed, reporting exit
                // with the index recorded at selection.
                if(selectedTouch != null){

                    if(selectedTouch.isUp() || !selectedTouch.isPressed()){
                        if(listener != null) listener.onTouchExit(selectedTouch, selectedIdx, reverseListener);
                        selectedIdx = -1;
                        selectedTouch = null;
                    }
                }

                // When enabled, a held touch that slides out of rect is also dropped with an exit,
                // so a later frame can select a touch again.
                if(dispatchTouchWhenOutsideRect){

                    if(selectedTouch != null){

                        selectedTouch.getGameViewPosition(gameViewTouchPos);

                        if(!isTouchInside(rect, gameViewTouchPos)){
                            if(listener != null) listener.onTouchExit(selectedTouch, selectedIdx, reverseListener);
                            selectedIdx = -1;
                            selectedTouch = null;
                        }
                    }
                }
            }
        }
        else{

            //l'afegim com a component
            addController();

            //Guardem el listener
            this.listener = listener;
        }

        //obtenim la capa
        totalLayer = myRect.getTotalLayer();
    }

    //pre: El rect es calculat en la mateixa orientacio que la pantalla

    private boolean isTouchInside(SUIPixelsRect rect, Vector2 pos){

        // Flips rect's y into the touch position's vertical direction: with gameViewRect.h 1000,
        // rect.y 100 and rect.h 200, rsy is 700, so a touch y from 700 to 900 counts as inside.
        // All four edges are inclusive.
        int rsy = gameViewRect.h - rect.y - rect.h;

        if(pos.x >= rect.x && pos.x <= rect.x + rect.w && pos.y >= rsy && pos.y <= rect.h + rsy){
            return true;
        }

        return false;
    }

    private boolean isTouchInside(int x, int y, int w, int h, Vector2 pos){

        int rsy = gameViewRect.h - y - h;

        if(pos.x >= x && pos.x <= x + w && pos.y >= rsy && pos.y <= rsy + h){
            return true;
        }

        return false;
    }

    /**
     * Runs while the entry is disabled; it unregisters the entry and drops the selected touch.
     */
    public void parallelDisabledUpdate() {

        removeController();
    }

    public void destroy(){
        removeController();
    }

    private void addController(){

        if(!Engine.supremeUI.getInputEvent().exist(this)){
            Engine.supremeUI.getInputEvent().addListener(this);
        }
    }

    private void removeController(){

        // Clearing the touch here means that unregistering, or switching to polling, always loses
        // the tracked touch; selectedIdx is left unchanged.
        selectedTouch = null;

        if(Engine.supremeUI.getInputEvent().exist(this)){
            Engine.supremeUI.getInputEvent().removeListener(this);
        }
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public RectObject getRectObject() {
        return rectObject;
    }

    public void setRectObject(RectObject rectObject) {
        this.rectObject = rectObject;
    }

    public boolean isDispatchTouchWhenOutsideRect() {
        return dispatchTouchWhenOutsideRect;
    }

    public SUIEventEntry setDispatchTouchWhenOutsideRect(boolean dispatchTouchWhenOutsideRect) {
        this.dispatchTouchWhenOutsideRect = dispatchTouchWhenOutsideRect;
        return this;
    }

    public SUIObjectReference getObjectReference() {
        return objectReference;
    }

    public Touch getSelectedTouch() {
        return selectedTouch;
    }

    public boolean isOver(){
        return selectedTouch != null;
    }

    /**
     * Copied from myRect at the end of each parallelUpdate and returned by getLayer; 0 before the
     * first update.
     */
    private int totalLayer;

    /**
     * Called by the input event system in the registered path. It forwards to the stored listener
     * and records the touch only when clickable; it returns clickable, and a non-clickable entry
     * keeps no state.
     */
    @Override
    public boolean onTouchEnter(Touch touch, int index, SUIEventCallbacks callbacks) {

        //mirem si es clickable
        if(clickable){

            //invem el listener
            if(listener != null) listener.onTouchEnter(touch, index, reverseListener);

            selectedTouch = touch;

            selectedIdx = index;

            this.selectedCallbacks = callbacks;

            return true;
        }

        return false;
    }

    /**
     * Mirror of onTouchEnter: when clickable it clears the tracked touch, and it returns
     * clickable.
     */
    @Override
    public boolean onTouchExit(Touch touch, int index, SUIEventCallbacks callbacks) {

        //mirem si es clickable
        if(clickable){

            //invem el listener
            if(listener != null) listener.onTouchExit(touch, index, reverseListener);

            selectedTouch = null;

            selectedIdx = -1;

            return true;
        }

        return false;
    }

    @Override
    public boolean dispatchTouchWhenOutSideRect() {
        return dispatchTouchWhenOutsideRect;
    }

    @Override
    public SUIRect getSUIRect() {
        return myRect;
    }

    @Override
    public void getRect(SUIPixelsRect outTransposedRect) {
        outTransposedRect.set(rect);
    }

    public int getRectX(){
        return rect.getX();
    }

    public int getRectY(){
        return rect.getY();
    }

    public int getRectW(){
        return rect.getW();
    }

    public int getRectH(){
        return rect.getH();
    }

    @Override
    public int getLayer() {
        return totalLayer;
    }

    /**
     * Copies the constructor settings and rectObject. The listener and touch state start empty.
     */
    @Override
    public SUIEventEntry clone() {
        SUIEventEntry entry = new SUIEventEntry(clickable, objectReference.clone(), onlyDownInside, inputMode, dispatchTouchWhenOutsideRect);
        entry.rectObject = rectObject;
        return entry;
    }
}
