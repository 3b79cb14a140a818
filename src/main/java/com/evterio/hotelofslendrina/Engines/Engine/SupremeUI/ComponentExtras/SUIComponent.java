/*
 * Base for UI components that keeps a cached reference to the SUIRect on their own object,
 * refreshed on every parallelUpdate.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.ComponentExtras;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIRect;

public class SUIComponent extends Component {

    public SUIRect myRect;

    public SUIComponent(String tag){
        super(tag);
    }

    @Override
    public void parallelUpdate(GameObject object, boolean onlyEditor) {
        super.parallelUpdate(object, onlyEditor);
        searchUIRect();
    }

    /**
     * Drops the cached rect when ObjectUtils.isGarbage reports its object or when it belongs to
     * another object, then looks it up again; returns null when the object has no SUIRect.
     */
    public SUIRect searchUIRect(){

        //comprovem el myRect
        if(myRect != null){
            if(ObjectUtils.isGarbage(myRect.gameObject)){
                myRect = null;
            }
        }

        if(myRect != null && myRect.gameObject != gameObject){
            myRect = null;
        }

        if(myRect == null){
            myRect = (SUIRect) gameObject.findComponent(Component.Type.SUIRect);
        }

        return myRect;
    }
}
