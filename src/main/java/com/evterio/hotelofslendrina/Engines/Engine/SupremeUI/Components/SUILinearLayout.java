/*
 * Registers a linear-layout UI component under the "SUI" menu. On each parallel update where a
 * rect is present, it lazily builds a SUILinearWorker backed by an Android view with a generated
 * id, then pushes the current rect and orientation into it. That update also raises runUpdate and
 * runPreUpdate, which allowUpdate and allowPreUpdate report until setUpdateRunned and
 * setPreUpdateRunned lower them, so each later step is granted once per such update. getLayout and
 * getViewID expose the worker and id, both unset before the first update with a rect.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components;

import JAVARuntime.Component;
import JAVARuntime.SLinearOrientation;

import android.view.View;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.ComponentRequired;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.ComponentExtras.LayoutsComponentRequired;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.ComponentExtras.SUIComponent;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Implementations.ElementLayout;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.SUILayout;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Linear.SUILinearWorker;

public class SUILinearLayout extends SUIComponent implements ElementLayout {

    public static final String SERIALIZED_NAME = "SUILinearLayout";
    public static final Class SERIALIZED_CLASS_TYPE = SUILinearLayout.class;

    static {
        // Runs once when the class is loaded, so the dictionary can map SERIALIZED_NAME to this
        // class and list it under the SUI menu.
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
                return "SUI";
            }
        });
    }

    @Expose
    public Orientation orientation = Orientation.Vertical;

    /**
     * Maps by constant name, so both enums must keep identical names; an unmatched name makes
     * valueOf throw IllegalArgumentException, and a null argument throws NullPointerException on
     * toString.
     */
    public static Orientation convertFromJavaRuntime(SLinearOrientation value) {
        return Orientation.valueOf(value.toString());
    }

    public static SLinearOrientation convertToJavaRuntime(Orientation imageType) {
        return SLinearOrientation.valueOf(imageType.toString());
    }

    /**
     * Cached runtime wrapper, null until toJAVARuntime or setRuntime fills it.
     */
    JAVARuntime.Component run;

    /**
     * Stays 0 until the worker is built on the first update with a rect.
     */
    private int viewID;
    private SUILinearWorker linearWorker = null;
    public boolean runUpdate = false;
    public boolean runPreUpdate = false;

    private final ComponentRequired componentRequired = new LayoutsComponentRequired();

    public SUILinearLayout() {
        super(SERIALIZED_NAME);
    }

    public SUILinearLayout(Orientation orientation) {
        this();
        this.orientation = orientation;
    }

    @Override
    public void parallelUpdate(GameObject go, boolean isEditor) {
        super.parallelUpdate(go, isEditor);
        // Without a rect nothing happens and both flags keep their last values.
        if (myRect != null) {
            // The worker and its view are built only once, so later updates reuse them and the
            // view id stays the same.
            if (linearWorker == null) {
                linearWorker = new SUILinearWorker(myRect);
                linearWorker.init(Main.getContext());
                // View.generateViewId gives an id not clashing with other generated ids; it is set
                // on the worker's view and returned by getViewID.
                viewID = View.generateViewId();
                linearWorker.getView().setId(viewID);
            }
            // The worker's own update runs before the new rect and orientation are pushed in, so
            // changes made this pass reach it only after that call.
            linearWorker.parallelUpdate();

            linearWorker.setRect(myRect);
            linearWorker.setOrientation(orientation);
            // Grants one update and one pre-update step; each is cleared by its matching
            // setUpdateRunned or setPreUpdateRunned call.
            runUpdate = true;
            runPreUpdate = true;
        }
    }

    @Override
    public boolean allowUpdate() {
        return runUpdate;
    }

    @Override
    public void setUpdateRunned() {
        runUpdate = false;
    }

    @Override
    public boolean allowPreUpdate() {
        return runPreUpdate;
    }

    @Override
    public void setPreUpdateRunned() {
        runPreUpdate = false;
    }

    /**
     * Returns null until a parallel update with a rect has built the worker.
     */
    @Override
    public SUILayout getLayout() {
        return linearWorker;
    }

    @Override
    public int getViewID() {
        return viewID;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }


    @Override
    public String getTittle() {
        return "SUILinearLayout";
    }

    @Override
    public Type getType() {
        return Type.SUILinearLayout;
    }

    /**
     * Copies only the orientation; the copy builds its own worker, view id and runtime wrapper.
     */
    @Override
    public com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component clone() {
        return new SUILinearLayout(orientation);
    }

    @Override
    public ComponentRequired getComponentRequired() {
        return componentRequired;
    }

    @Override
    public void setRuntime(JAVARuntime.Component run) {
        this.run = run;
    }

    /**
     * Creates the wrapper on first call and returns the cached one afterwards; setRuntime can
     * replace it beforehand.
     */
    @Override
    public JAVARuntime.Component toJAVARuntime() {
        if (run == null) {
            return run = new JAVARuntime.SUILinearLayout(this);
        }
        return run;
    }

    public enum Orientation {
        Horizontal,
        Vertical,
    }

}
