/*
 * Rebuilds the UI render tree from the loaded world's game objects. updateWorld clears the root
 * and walks each top-level object. updateObject then recurses through children, carrying the
 * current parent hierarchy, the root and the nearest capturing SUIController. The mask components
 * on one object chain their mask hierarchies, each nested inside the previous one. The object's
 * maskable elements go into the deepest of them, and non-maskable elements go to the root. Masks
 * and elements are collected only below a capturing controller, and the mask render flags are
 * cleared once read.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Renderer;

import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUICircularMask;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIController;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIMask;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Element.SUIElement;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Hierarchy.SUIMaskHierarchy;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Hierarchy.SUIRenderHierarchy;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Implementations.RenderableSUI;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldController;

import java.util.List;

public class SUIObjectUpdater {


    /**
     * If no world controller or loaded world exists, the root is only reset and left empty.
     */
    public static void updateWorld(SUIRenderHierarchy rootHierarchy){
        rootHierarchy.reset();
        rootHierarchy.setParent(null);
        if(Core.worldController != null && WorldController.loadedWorld != null){
            final List<GameObject> objectList = WorldController.loadedWorld.getObjects();
            for(int o = 0; o < objectList.size(); o++){
                final GameObject gameObject = objectList.get(o);
                updateObject(gameObject, rootHierarchy, rootHierarchy, null);
            }
        }
    }

    public static void updateObject(GameObject gameObject, SUIRenderHierarchy parentHierarchy, SUIRenderHierarchy rootHierarchy, SUIController rootController){
        SUIRenderHierarchy objectHierarchy = null;
        // Only the first controller that allows capture is taken. It becomes rootController for
        // this object and its descendants and is attached to the parent hierarchy.
        for(int c = 0; c < gameObject.componentCount(); c++){
            final Component component = gameObject.componentAt(c);
            if(component instanceof SUIController){
                final SUIController suiController = ((SUIController)component);
                if(suiController.allowRenderCapture()){
                    suiController.setRenderCaptured();
                    rootController = suiController;
                    parentHierarchy.suiController = suiController;
                    break;
                }
            }
        }
        boolean hasSecondLevelElements = false;
        // Without a controller on this object or an ancestor, masks and elements are skipped
        // entirely, though children are still visited.
        if(rootController != null) {
            for (int c = 0; c < gameObject.componentCount(); c++) {
                final Component component = gameObject.componentAt(c);
                if (component instanceof SUIMask) {
                    SUIMask suiMask = ((SUIMask)component);
                    if(suiMask.render) {
                        final SUIMaskHierarchy suiMaskHierarchy = suiMask.getHierarchy();
                        // The mask's hierarchy object is reused on each pass, so it is reset
                        // before it is linked again.
                        suiMaskHierarchy.reset();
                        if (objectHierarchy == null) {
                            objectHierarchy = suiMaskHierarchy;
                            objectHierarchy.setParent(parentHierarchy);
                            parentHierarchy.childHierarchies.add(objectHierarchy);
                        } else {
                            final SUIRenderHierarchy oldHie = objectHierarchy;
                            objectHierarchy = suiMaskHierarchy;
                            objectHierarchy.setParent(oldHie);
                            oldHie.childHierarchies.add(objectHierarchy);
                        }
                        // Clearing render means this mask is linked into the tree only until its
                        // render flag is set again.
                        suiMask.render = false;
                    }
                } else if (component instanceof SUICircularMask) {
                    SUICircularMask suiCircularMask = ((SUICircularMask)component);
                    if(suiCircularMask.render) {
                        final SUIMaskHierarchy suiMaskHierarchy = suiCircularMask.getHierarchy();
                        suiMaskHierarchy.reset();
                        if (objectHierarchy == null) {
                            objectHierarchy = suiMaskHierarchy;
                            objectHierarchy.setParent(parentHierarchy);
                            parentHierarchy.childHierarchies.add(objectHierarchy);
                        } else {
                            final SUIRenderHierarchy oldHie = objectHierarchy;
                            objectHierarchy = suiMaskHierarchy;
                            objectHierarchy.setParent(oldHie);
                            oldHie.childHierarchies.add(objectHierarchy);
                        }
                        suiCircularMask.render = false;
                    }
                } else if(component instanceof RenderableSUI){
                    hasSecondLevelElements = true;
                }
            }
        }
        // With no active mask, this object's elements and its children attach to the parent
        // hierarchy itself.
        if(objectHierarchy == null) objectHierarchy = parentHierarchy;
        if(hasSecondLevelElements){
            for(int c = 0; c < gameObject.componentCount(); c++){
                final Component component = gameObject.componentAt(c);
                if(component instanceof RenderableSUI){
                    RenderableSUI renderableSUI = ((RenderableSUI)component);
                    if(renderableSUI.allowCapture()){
                        for(int e = 0; e < renderableSUI.elementCount(); e++){
                            final SUIElement element = renderableSUI.getElement(e);
                            // Maskable elements go under this object's innermost mask; the rest
                            // bypass all masks and go to the root.
                            if(element.maskable){
                                objectHierarchy.elements.add(element);
                            }else{
                                rootHierarchy.elements.add(element);
                            }
                        }
                    }
                    // setCaptured is called even when allowCapture returned false.
                    renderableSUI.setCaptured();
                }
            }
        }
        if(objectHierarchy != null){
            parentHierarchy = objectHierarchy;
        }
        // Children receive the innermost mask hierarchy as their parent, so their elements and
        // masks nest under this object's masks.
        for(int c = 0; c < gameObject.childrenCount(); c++){
            final GameObject child = gameObject.childAt(c);
            updateObject(child, parentHierarchy, rootHierarchy, rootController);
        }
    }
}
