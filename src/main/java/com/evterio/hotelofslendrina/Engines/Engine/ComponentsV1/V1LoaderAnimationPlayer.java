/*
 * Deprecated version 1 animation player data, converted into the current AnimationPlayer by
 * upgrade.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Animation.AnimationEntry;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.AnimationPlayer.AnimationPlayer;

import java.io.Serializable;
import java.util.List;

@Deprecated
public class V1LoaderAnimationPlayer implements Serializable {
    @Expose
    private List<AnimationEntry> entriesList;
    @Expose
    public int selectedAnimation = 0;

    @Deprecated
    public V1LoaderAnimationPlayer(){

    }

    /**
     * Passes the deserialized entry list as it is, possibly null when the saved data had none;
     * selectedAnimation is not carried over.
     */
    public AnimationPlayer upgrade(){
        return new AnimationPlayer(entriesList);
    }
}
