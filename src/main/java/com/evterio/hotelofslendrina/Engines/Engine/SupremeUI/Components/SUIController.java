/*
 * Marks the root of a UI tree and controls how often the passes over that tree run. Each
 * parallelUpdate raises one layout permission and one render permission. The layout code and the
 * render code check allowLayoutCapture or allowRenderCapture and lower the flag with
 * setLayoutCaptured or setRenderCaptured, so each pass runs at most once per update. getLayout
 * builds the root coordinator view on its first call, which needs an Android Context, and returns
 * that same instance on every later call.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components;

import android.content.Context;
import android.view.ViewGroup;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.SUILayout;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Coordinator.SUICoordinatorWorker;

/**
 * Root of a UI tree: the object holding it and its descendants are laid out inside its root
 * layout (sized to the game view by the layout controller) and drawn by the UI renderer.
 */
public class SUIController extends Component {

    public static final String SERIALIZED_NAME = "SUIController";
    public static final Class SERIALIZED_CLASS_TYPE = SUIController.class;

    static {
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

    /**
     * Created by the first getLayout call and kept for the life of the component; clone does not
     * carry it over.
     */
    private SUICoordinatorWorker rootLayout;
    private boolean layoutCapture = false;
    private boolean renderCapture = false;

    public SUIController() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelUpdate(gameObject, isEditor);
        // Each update allows one layout pass and one render capture; the passes lower the flags.
        layoutCapture = true;
        renderCapture = true;
    }

    public boolean allowLayoutCapture() {
        return layoutCapture;
    }

    public void setLayoutCaptured() {
        layoutCapture = false;
    }

    public boolean allowRenderCapture() {
        return renderCapture;
    }

    public void setRenderCaptured() {
        renderCapture = false;
    }

    /**
     * The root layout is created once. Its view gets layout params of its own, since it has no
     * parent to give it any, and the layout controller resizes them to the game view.
     */
    public SUILayout getLayout(Context context) {
        if (rootLayout == null) {
            // Unlike the per-rect workers that SUIRect creates, the root worker has no owning
            // rect.
            SUICoordinatorWorker worker = new SUICoordinatorWorker(null);
            worker.init(context);
            worker.getView().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rootLayout = worker;
        }
        return rootLayout;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Type getType() {
        return Type.SUIController;
    }

    @Override
    public Component clone() {
        // A clone starts with no root layout and with both permissions lowered until its first
        // update.
        return new SUIController();
    }
}
