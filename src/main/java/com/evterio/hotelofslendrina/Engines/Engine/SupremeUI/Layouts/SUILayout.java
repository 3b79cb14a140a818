/*
 * Base type for layout workers. By default, init, parallelUpdate and execute do nothing, while
 * addElement, calculateBounding, setRect, getRect, getView, newInjection and compareInjection
 * throw until a subclass overrides them. Only removeElement has a working body, and it calls
 * getView, so it also throws unless getView is overridden.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;

public class SUILayout {

    /**
     * Chooses how addElement places a worker: from the injection's parameters or from a bounding
     * box; the controller in this document always passes UseInjectionParameters.
     */
    public enum InsertType {
        UseInjectionParameters,
        UseBoundingBox
    }

    public void init(Context context) { }

    public void parallelUpdate() { }

    public void execute(int x, int y, int w, int h) { }

    public void addElement(SUILayout worker, SUILayoutInjection injection, InsertType insertType) {
        throw new RuntimeException("Override this method!");
    }

    public void removeElement(SUIRect element) {
        // Removes the rect's single coordinator view if it is attached to this layout
        ViewGroup layout = (ViewGroup) this.getView();

        // Nothing happens when the rect has no coordinator worker, or when its view is detached or
        // belongs to another parent, so a second call does nothing. Both this layout's view and
        // the worker's view must be ViewGroups or the casts throw.
        if (element.getCoordinatorWorker() != null) {
            ViewGroup view = (ViewGroup) element.getCoordinatorWorker().getView();
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null && parent == layout) {
                layout.removeView(view);
            }
        }
    }

    public void calculateBounding(SUIRect element, SUIRect boundingBox) {
        throw new RuntimeException("Override this method!");
    }

    public void setRect(SUIRect rect) {
        throw new RuntimeException("Override this method!");
    }
    public SUIRect getRect() {
        throw new RuntimeException("Override this method!");
    }
    public View getView() {
        throw new RuntimeException("Override this method!");
    }

    public SUILayoutInjection newInjection() {
        throw new RuntimeException("Override this method!");
    }
    public boolean compareInjection(SUILayoutInjection injection) {
        throw new RuntimeException("Override this method!");
    }
}
