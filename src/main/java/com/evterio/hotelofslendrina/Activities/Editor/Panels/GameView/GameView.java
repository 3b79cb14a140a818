/*
 * Shares one PercentageRect through a StaticCalls instance that always reports visible, so every
 * caller reads and changes the same rect.
 */
package com.evterio.hotelofslendrina.Activities.Editor.Panels.GameView;

import com.evterio.hotelofslendrina.Activities.Editor.Interface.Objects.PercentageRect;

public class GameView {
    public static final PercentageRect rect = new PercentageRect();
    public static final StaticCalls staticCalls = new StaticCalls() {
        @Override
        public PercentageRect getRect() {
            return rect;
        }

        @Override
        public boolean isVisible() {
            return true;
        }
    };
}
