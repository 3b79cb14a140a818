/*
 * Requirement that a component needs an instance of one other class on the same object. attach
 * succeeds when such an instance is already in the current or the to-be-added list. Otherwise it
 * builds one with the no-argument constructor and passes it to the callbacks, and shows a message
 * when that fails.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components;

import java.util.List;

/**
 * Rule for a component that needs one other component class on the same object: attaching adds a
 * new instance of that class when the object has none.
 */
public class SimpleComponentRequired extends ComponentRequired {
    private final Class<? extends Component> requiredClass;
    private final String componentName, requiredName;

    public SimpleComponentRequired(Class<? extends Component> requiredClass, String componentName, String requiredName) {
        this.requiredClass = requiredClass;
        this.componentName = componentName;
        this.requiredName = requiredName;
    }

    @Override
    public boolean require() {
        // Always true: every instance of this rule demands a component.
        return true;
    }

    /**
     * Fails with a message when the required component can't be created.
     */
    @Override
    public boolean attach(List<Component> components, List<Component> appendComponents, RequireCallbacks requireCallbacks) {
        // Checking appendComponents too means a required component queued in the same batch is not
        // created twice.
        if (isAllowed(components) || isAllowed(appendComponents)) return true;
        try {
            // Needs a no-argument constructor the caller can access; a missing or private one
            // throws, is printed and falls through to the message.
            Component component = requiredClass.getDeclaredConstructor().newInstance();
            if (requireCallbacks.addComponent(component)) return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: componentName "A" and requiredName "B" show the text "A requires B" under the
        // title "A".
        requireCallbacks.showMessage(componentName, componentName + " requires " + requiredName);
        return false;
    }

    @Override
    public boolean isAllowed(List<Component> components) {
        // A null list counts as not holding the required class.
        if (components == null) return false;
        for (int i = 0; i < components.size(); i++) {
            if (requiredClass.isInstance(components.get(i))) return true;
        }
        return false;
    }

    @Override
    public boolean isRequired(Component component) {
        return requiredClass.isInstance(component);
    }
}
