/*
 * Holds the settings of one on-screen text as plain mutable state for scripts: each setter stores
 * its value as given and each getter returns the stored object. Defaults are an empty string, no
 * font, a new white Color, TopLeft, scale 1, a zero rect and layer, and no rotation. The font is
 * kept as the engine font, unwrapped from the script Font when set.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.evterio.hotelofslendrina.Engines.Engine.TextRender.Font;

/**
 * A text drawn over the game view: its string, font, color, rect in pixels, layer, scale,
 * rotation and alignment in the rect. A null font draws with the engine's default font.
 */
@ClassCategory(cat = "GUI")
public class GUIText {
    private String text = "";
    private Font font;
    /**
     * Each GUIText makes its own white Color, so changing one text's default color leaves every
     * other text's color as it was.
     */
    private Color color = new Color(255, 255, 255);
    private Alignment alignment = Alignment.TopLeft;
    private float scale = 1;
    private int x, y, width, height, layer;
    private Quaternion rotation;

    public GUIText() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @IgnoreAutoComplete
    public Font getFont() {
        return font;
    }

    public void setFont(JAVARuntime.Font font) {
        // A null script font stays null instead of being unwrapped.
        this.font = font == null ? null : font.instance;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        // Stores the reference, so later changes made to that Color show in this text.
        this.color = color;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Position and size in pixels.
     */
    public void setRect(int x, int y, int width, int height) {
        // Nothing is checked: negative or zero sizes are stored as given.
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public Quaternion getRotation() {
        return rotation;
    }

    public void setRotation(Quaternion rotation) {
        this.rotation = rotation;
    }

    /**
     * Where the text sits inside its rect.
     */
    public enum Alignment {
        TopLeft,
        TopCenter,
        TopRight,
        MiddleLeft,
        MiddleCenter,
        MiddleRight,
        BottomLeft,
        BottomCenter,
        BottomRight
    }
}
