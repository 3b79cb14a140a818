/*
 * A component that stores a list of animation entries and the index of the selected one. When the
 * class is first loaded it registers itself in the component dictionary as "AnimationPlayer",
 * listed under the menu label "Animation".
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.AnimationPlayer;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Animation.AnimationEntry;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the animations of an object and which of them is selected.
 */
public class AnimationPlayer extends Component {
    public static final String SERIALIZED_NAME = "AnimationPlayer";

    static {
        // Runs once, when the class initializes, so the dictionary knows this type only after
        // something has touched AnimationPlayer.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return AnimationPlayer.class;
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public String getDisplayMenu() {
                return "Animation";
            }
        });
    }

    @Expose
    private List<AnimationEntry> entries;
    /**
     * An index into entries; 0 picks the first one.
     */
    @Expose
    public int selectedAnimation = 0;

    public AnimationPlayer() {
        this(null);
    }

    /**
     * A null list starts empty.
     */
    public AnimationPlayer(List<AnimationEntry> entries) {
        super(SERIALIZED_NAME);
        this.entries = entries != null ? entries : new ArrayList<>();
    }

    @Override
    public Type getType() {
        return Type.AnimationPlayer;
    }

    @Override
    public Component clone() {
        // The clone gets its own list, but the AnimationEntry objects in it are shared with the
        // original, so editing an entry through one player changes it in both.
        AnimationPlayer player = new AnimationPlayer(new ArrayList<>(entries));
        player.selectedAnimation = selectedAnimation;
        return player;
    }
}
