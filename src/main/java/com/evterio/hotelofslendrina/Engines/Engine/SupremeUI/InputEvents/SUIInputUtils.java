/*
 * Finds the first non-null touch in Input.touchs that passes a GUIUtils.TouchFilter and lies
 * within a given rect. Its game-view position is written into the caller's scratch vector.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.InputEvents;

import JAVARuntime.GUIUtils;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Input.Input;
import com.evterio.hotelofslendrina.Engines.Input.VOS.Touch;

import java.util.List;

public class SUIInputUtils {


    public static Touch determineTouch(int x,int y, int w, int h, GUIUtils.TouchFilter touchFilter, Vector2 tmpVec2) {

        List<Touch> inputTouches = Input.touchs;
        for (int i = 0; i < inputTouches.size(); i++) {

            Touch touch = inputTouches.get(i);

            if(touch==null) continue;

            if(GUIUtils.applyFilter(touch, touchFilter)){

                boolean allow = true;
                if (allow) {

                    // tmpVec2 is overwritten for every filtered touch, so after a miss it holds
                    // the last position tested.
                    Vector2 pos = touch.getGameViewPosition(tmpVec2);

                    // Unlike SUIInputEvent.isTouchInside, y is compared directly without flipping
                    // its origin; edges are inclusive, and null is returned when nothing matches.
                    if (pos.x >= x && pos.x <= x + w && pos.y >= y && pos.y <= y + h) {

                        return touch;
                    }
                }
            }
        }

        return null;
    }
}
