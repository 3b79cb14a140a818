/*
 * Registers a mask UI component that needs an SUIRect on its object. Each parallel update resolves
 * a texture from imageFile and copies the rect, texture and total layer into a SUIMaskElement. The
 * element and the SUIMaskHierarchy built from it are created with the component and exposed
 * through getters. setTexture works the other way, writing a file texture's path back into
 * imageFile, the only serialized field. Every parallel update raises the render flag, and no code
 * here lowers it.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components;

import JAVARuntime.Component;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.ComponentRequired;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.SimpleComponentRequired;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.ComponentExtras.SUIComponent;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Element.SUIMaskElement;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Hierarchy.SUIMaskHierarchy;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.FileTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Manager.TextureManager;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;

public class SUIMask extends SUIComponent {

    public static final String SERIALIZED_NAME = "SUIMask";
    public static final Class SERIALIZED_CLASS_TYPE = SUIMask.class;

    static {
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public String getDisplayMenu() {
                return "SUI";
            }
        });
    }

    JAVARuntime.Component run;

    /**
     * Passed to the hierarchy at construction; both last as long as the component.
     */
    private final SUIMaskElement element = new SUIMaskElement();
    private final SUIMaskHierarchy SUIMaskHierarchy = new SUIMaskHierarchy(element);
    /**
     * Comes from imageFile or from setTexture and is not serialized.
     */
    private TextureInstance texture;
    public boolean render = false;
    /**
     * Declares the SUIRect requirement, since parallelUpdate reads myRect.
     */
    private final ComponentRequired componentRequired = new SimpleComponentRequired(SUIRect.class, SERIALIZED_NAME, "SUIRect");
    /**
     * The texture is rebuilt from this path, so only the path is saved.
     */
    @Expose
    public String imageFile;

    public SUIMask() {
        super(SERIALIZED_NAME);
    }

    public SUIMask(String imageFile) {
        this();
        this.imageFile = imageFile;
    }

    @Override
    public void parallelUpdate(GameObject go, boolean isEditor) {
        super.parallelUpdate(go, isEditor);
        // With a non-empty path, a null texture or a FileTexture for another file triggers a load,
        // while a non-file texture is kept; a null or empty path clears the texture.
        if (imageFile != null && !imageFile.isEmpty()) {
            // Load when nothing is loaded yet or the loaded file differs from imageFile
            if (texture == null || texture instanceof FileTexture) {
                // Casting null yields null, so the texture == null test on the next line is what
                // guards getFile.
                FileTexture fileTexture = (FileTexture) texture;
                if (texture == null || !fileTexture.getFile().equals(imageFile)) {
                    // The manager's result replaces the old texture, whatever it returns.
                    texture = TextureManager.tryLoadTexture(imageFile);
                }
            }
        } else {
            texture = null;
        }
        // Runs whichever branch was taken, so the element follows the current rect each pass.
        element.set(myRect);
        element.texture = texture;
        // Takes the rect's total layer as the element's layer.
        element.layer = myRect.getTotalLayer();
        element.updateWithoutBorder();
        // Raised on every update; this class never clears it.
        render = true;
    }


    public SUIMaskElement getElement() {
        return element;
    }

    public SUIMaskHierarchy getHierarchy() {
        return SUIMaskHierarchy;
    }

    public TextureInstance getTexture() {
        return texture;
    }

    /**
     * Writing the path back makes the next parallelUpdate see a matching file and skip reloading;
     * a non-file texture leaves imageFile as is.
     */
    public void setTexture(TextureInstance texture) {
        this.texture = texture;
        if (texture instanceof FileTexture) {
            FileTexture fileTexture = (FileTexture) texture;
            imageFile = fileTexture.getFile();
        }
    }

    @Override
    public String getTittle() {
        return "SUIMask";
    }

    @Override
    public Type getType() {
        return Type.SUIMask;
    }

    /**
     * Copies only the path; the copy loads its texture in its own update.
     */
    @Override
    public com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component clone() {
        return new SUIMask(imageFile);
    }

    @Override
    public ComponentRequired getComponentRequired() {
        return componentRequired;
    }

    @Override
    public void setRuntime(JAVARuntime.Component run) {
        this.run = run;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        if (run == null) {
            return run = new JAVARuntime.SUIMask(this);
        }
        return run;
    }
}
