/*
 * Sets the dependency rule for layout components: the object must carry a SUIRect and must not
 * already hold an ElementLayout. attach checks the object's existing components and the ones
 * appended in the same operation together, may ask the callbacks to add a missing SUIRect, and
 * shows a message when a check fails. isAllowed applies the same two checks to a single list, and
 * isRequired marks SUIRect as the needed component.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.ComponentExtras;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.ComponentRequired;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.RequireCallbacks;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Implementations.ElementLayout;

import java.util.List;

public class LayoutsComponentRequired extends ComponentRequired{

    @Override
    public boolean require() {
        return true;
    }

    @Override
    public boolean attach(List<Component> allObjectComponents, List<Component> appendedComponents, RequireCallbacks requireCallbacks) {

        boolean available = false;

        for(int i = 0; i < allObjectComponents.size(); i++){
            // isAssignableFrom also accepts subclasses of SUIRect, not only the exact class.
            if(SUIRect.class.isAssignableFrom(allObjectComponents.get(i).getClass())){
                available = true;
                break;
            }
        }

        if(!available){

            for(int i = 0; i < appendedComponents.size(); i++){
                if(SUIRect.class.isAssignableFrom(appendedComponents.get(i).getClass())){
                    available = true;
                    break;
                }
            }
        }

        // When no SUIRect exists in either list, an accepted add returns true at once, before the
        // ElementLayout check below runs; a refused add only shows a message, and the result then
        // depends on that check alone.
        if(!available){



            if(requireCallbacks.addComponent(new SUIRect())){
                //afegit
                return true;
            }

            requireCallbacks.showMessage("Ops!", "A layout needs a SUIRect on the same object");
        }

        available = true;

        // Any ElementLayout already on the object or in the appended list makes attach show a
        // message and return false.
        for(int i = 0; i < allObjectComponents.size(); i++){
            if(ElementLayout.class.isAssignableFrom(allObjectComponents.get(i).getClass())){
                available = false;
                break;
            }
        }

        for(int i = 0; i < appendedComponents.size(); i++){
            if(ElementLayout.class.isAssignableFrom(appendedComponents.get(i).getClass())){
                available = false;
                break;
            }
        }

        if(available){
            //el component actual es compatible amb el objecte
            return true;
        }

        requireCallbacks.showMessage("Ops!", "A layout component is already associated with this object");

        return false;
    }

    @Override
    public boolean isAllowed(List<Component> otherComponents) {

        boolean available = false;

        // Needs a SUIRect and no ElementLayout in otherComponents; an empty list fails the first
        // check and returns false.
        for(int i = 0; i < otherComponents.size(); i++){
            if(SUIRect.class.isAssignableFrom(otherComponents.get(i).getClass())){
                available = true;
                break;
            }
        }

        if(!available){
            return false;
        }

        for(int i = 0; i < otherComponents.size(); i++){
            if(ElementLayout.class.isAssignableFrom(otherComponents.get(i).getClass())){
                available = false;
                break;
            }
        }

        return available;
    }

    @Override
    public boolean isRequired(Component component) {

        // Only SUIRect and its subclasses count as required.
        if(SUIRect.class.isAssignableFrom(component.getClass())){
            return true;
        }

        return false;
    }
}
