/*
 * Declares a serializable component with a single setting: whether the mesh casts shadows. When
 * the class loads, the static block registers it in the component dictionary under its serialized
 * name and the Rendering menu. clone builds a fresh instance that carries over only that flag.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.SkinnedModelRenderer;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;

/**
 * Renderer of a mesh deformed by its skeleton. The scene renderers ask it whether it casts
 * shadows.
 */
public class SkinnedModelRenderer extends Component {
    public static final String SERIALIZED_NAME = "SkinnedModelRenderer";

    static {
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SkinnedModelRenderer.class;
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public String getDisplayMenu() {
                return "Rendering";
            }
        });
    }

    /**
     * Expose lets Gson serialize this field when the serializer keeps only exposed fields. It
     * defaults to casting shadows.
     */
    @Expose
    public boolean castShadow = true;

    public SkinnedModelRenderer() {
        super(SERIALIZED_NAME);
    }

    @Override
    public Type getType() {
        return Type.SkinnedModelRenderer;
    }

    @Override
    public Component clone() {
        SkinnedModelRenderer renderer = new SkinnedModelRenderer();
        renderer.castShadow = castShadow;
        return renderer;
    }
}
