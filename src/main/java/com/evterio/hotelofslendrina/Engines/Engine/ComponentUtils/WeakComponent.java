/*
 * Weak holder for a component: validate reports whether the component is still reachable, and get
 * returns it cast to the caller's type.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentUtils;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;

import java.lang.ref.WeakReference;

public class WeakComponent<T>{
    private WeakReference<Component> weak = null;
    private OHString file;

    public WeakComponent(Component component){
        weak = new WeakReference<>(component);
    }

    public boolean validate(){
        return weak.get() != null;
    }

    /**
     * The method's own type variable hides the class's T. The cast is unchecked, so a wrong type
     * fails at the caller's assignment rather than here.
     */
    public <T extends Component> T get(){
        return (T)weak.get();
    }
}
