/*
 * Wraps an engine-side slide-area UI component so scripts can read and change its axis, axis name,
 * press state and click-target settings. Each public accessor first calls
 * Thread.requestEngineThread() and then forwards to the wrapped component or its event entry.
 * Along the way it converts between script-side types (Axis, STargetRect, SpatialObject) and their
 * engine counterparts. The constructor links both objects by storing the component and calling
 * setRuntime(this), so the engine object can reach its wrapper.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.ComponentExtras.SUIEventEntry;

@ClassCategory(cat = "SupremeUI")
public class SUISlideArea extends Component {

    @IgnoreAutoComplete
    public com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUISlideArea component;

    @IgnoreAutoComplete
    public SUISlideArea(com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUISlideArea component) {
        super(component);
        this.component = component;
        // Registers this wrapper on the engine component, giving the engine a back-reference to
        // the script-side object.
        component.setRuntime(this);
    }

    public SUISlideArea() {
        // Creates a fresh engine component, so scripts can build a slide area without one.
        this(new com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUISlideArea());
    }

    @HideGetSet
    public Axis getAxis() {
        Thread.requestEngineThread();
        com.evterio.hotelofslendrina.Engines.Input.VOS.Axis axis = component.getAxis();
        // An unset engine axis is returned as null instead of being converted.
        if(axis != null) {
            return axis.toJAVARuntime();
        }else {
             return null;
        }
    }

    @HideGetSet
    @MethodArgs(args = "key")
    public void setAxis(Axis axis) {
        Thread.requestEngineThread();
        // Unwraps the script Axis to its inner engine axis; a null argument clears the axis.
        if(axis != null) {
            component.setAxis(axis.axis);
        }else {
            component.setAxis(null);
        } 
    }

    @HideGetSet
    public String getAxisName() {
        Thread.requestEngineThread();
        return component.getAxisName().toString();
    }

    @HideGetSet
    @MethodArgs(args = "name")
    public void setAxisName(String name) {
        Thread.requestEngineThread();
        // A null name is stored as an empty string, so the engine never receives null here.
        String axisName = name == null ? "" : name;
        component.setAxisName(axisName);
    }

    @HideGetSet
    public boolean isPressed() {
        Thread.requestEngineThread();
        return component.isPressed();
    }

    @HideGetSet
    public boolean isDown() {
        Thread.requestEngineThread();
        return component.isDown();
    }

    @HideGetSet
    public boolean isUp() {
        Thread.requestEngineThread();
        return component.isUp();
    }
    @HideGetSet
    public boolean isClickable() {
        Thread.requestEngineThread();
        // The clickable flag lives on the component's event entry, not on the component itself.
        return component.getEventEntry().isClickable();
    }
    @HideGetSet
    @MethodArgs(args = "value")
    public void setClickable(boolean value) {
        Thread.requestEngineThread();
        component.getEventEntry().setClickable(value);
    }
    @HideGetSet
    public STargetRect getTargetRectType() {
        Thread.requestEngineThread();
        // Converts the engine's rect setting to the script-side STargetRect using SUIEventEntry's
        // static helper; the setter converts back the same way.
        return SUIEventEntry.convertToJavaRuntime(component.getEventEntry().getRectObject());
    }
    @HideGetSet
    @MethodArgs(args = "value")
    public void setTargetRectType(STargetRect value) {
        Thread.requestEngineThread();
        component.getEventEntry().setRectObject(SUIEventEntry.convertFromJavaRuntime(value));
    }

    @HideGetSet
    public SpatialObject getTargetRectObject() {
        Thread.requestEngineThread();
        // Returns null when the event entry references no object; otherwise returns the referenced
        // object's script-side form.
        if (component.getEventEntry().getObjectReference().getObject() != null) {
            return component.getEventEntry().getObjectReference().getObject().toJAVARuntime();
        }else{
            return null;
        }
    }
    @HideGetSet
    @MethodArgs(args = "object")
    public void setTargetRectObject(SpatialObject object) {
        Thread.requestEngineThread();
        if(object != null) {

            // Stores the engine object held by the script object's instance reference; passing
            // null clears the target.
            component.getEventEntry().getObjectReference().set(object.instance.get());
        }else {
            component.getEventEntry().getObjectReference().set(null);
        }
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component first, Component second) {
        // Passes SUISlideArea.class so the base comparison matches against this wrapper type.
        return super.componentClassMatch(first, second, SUISlideArea.class);
    }

    @Override
    @IgnoreAutoComplete
    public com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }

}
