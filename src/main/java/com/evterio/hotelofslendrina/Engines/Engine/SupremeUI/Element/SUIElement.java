/*
 * Holds a UI element's pixel rectangle, its padded bounding rectangle, rotation and layer, filled
 * either from a layout SUIRect by set or from another element by copyRectFrom. The bounding values
 * are turned into integer origin and size, which getFBA and getFBB use to size two framebuffers
 * that are created on first request and reused afterwards. Subclasses add image, mask or text data
 * and, for images and masks, their own vertex.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Element;

import JAVARuntime.FrameBuffer;

import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion;
import com.evterio.hotelofslendrina.Engines.Engine.Screen;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Coordinates.SUIPixelsRect;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Model.SUIVertex;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.UnitOutput;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.Exceptions.InvalidTextureSizeException;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

public class SUIElement {
    /**
     * Both buffers stay null until getFBA or getFBB is first called, then are kept and resized in
     * place.
     */
    private FrameBuffer fbA;
    private FrameBuffer fbB;
    private final SUIPixelsRect rect = new SUIPixelsRect();
    public int layer = 0;
    private final Vector2 boundingRectMin = new Vector2();
    private final Vector2 boundingRectMax = new Vector2();
    public Quaternion rotation;
    private SUIRect originalRect;
    public boolean maskable = true;

    /**
     * The same UnitOutput instance is handed to rect.set and to every padding getter in set.
     */
    private final UnitOutput unitOutput = new UnitOutput();

    /**
     * Returns the live rect, so changes made by the caller move or resize this element.
     */
    public SUIPixelsRect getRect() {
        return rect;
    }

    /**
     * Call this before the bounding getters or framebuffer methods, since they read the bounds
     * written here.
     */
    public void set(SUIRect suiRect) {
        SUILayoutInjection layoutInjection = suiRect.getLayoutInjection();
        this.rect.set(suiRect, this.unitOutput);
        this.boundingRectMin.set(suiRect.getBoundingRectMin());
        // With padding applied, min moves in by left and bottom padding, and max moves down by
        // both paddings of each axis: left 5 and right 3 give min.x +5 and max.x −8.
        if (layoutInjection.applyPaddingToMyself()) {
            this.boundingRectMin.x += layoutInjection.getLeftPadding(unitOutput).getPixels();
            this.boundingRectMin.y += layoutInjection.getBottomPadding(unitOutput).getPixels();
        }
        this.boundingRectMax.set(suiRect.getBoundingRectMax());
        if (layoutInjection.applyPaddingToMyself()) {
            this.boundingRectMax.x -= layoutInjection.getRightPadding(unitOutput).getPixels() + layoutInjection.getLeftPadding(unitOutput).getPixels();
            this.boundingRectMax.y -= layoutInjection.getTopPadding(unitOutput).getPixels() + layoutInjection.getBottomPadding(unitOutput).getPixels();
        }
        // Stores the SUIRect's global rotation by reference, not as a copy.
        this.rotation = suiRect.getGlobalRotation();
        this.setOriginalRect(suiRect);
    }

    public int getX() {
        return this.rect.getX();
    }

    public void setX(int x) {
        this.rect.setX(x);
    }

    public int getY() {
        return this.rect.getY();
    }

    public void setY(int y) {
        this.rect.setY(y);
    }

    public int getW() {
        return this.rect.getW();
    }

    public void setW(int w) {
        this.rect.setW(w);
    }

    public int getH() {
        return this.rect.getH();
    }

    public void setH(int h) {
        this.rect.setH(h);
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

    public Vector2 getBoundingRectMin() {
        return boundingRectMin;
    }

    /**
     * The field is final, so the value is written through set, and vectors already returned by
     * getBoundingRectMin stay valid.
     */
    public void setBoundingRectMin(Vector2 boundingRectMin) {
        this.boundingRectMin.set(boundingRectMin);
    }

    public Vector2 getBoundingRectMax() {
        return boundingRectMax;
    }

    public void setBoundingRectMax(Vector2 boundingRectMax) {
        this.boundingRectMax.set(boundingRectMax);
    }

    public SUIRect getOriginalRect() {
        return originalRect;
    }

    public void setOriginalRect(SUIRect originalRect) {
        this.originalRect = originalRect;
    }

    /**
     * The base element returns null; image and mask elements override this with their own vertex,
     * while text elements keep null.
     */
    public SUIVertex getVertex(){
        return null;
    }

    /**
     * The float-to-int cast drops the fractional part toward zero, and the other bounding getters
     * do the same.
     */
    public int getBoundingX(){
        return (int) this.getBoundingRectMin().x;
    }

    public int getBoundingY(){
        return (int) this.getBoundingRectMin().y;
    }

    /**
     * Width is max.x minus min.x, truncated; it can be zero or negative when max is not past min.
     */
    public int getBoundingW(){
        return (int) (this.getBoundingRectMax().x - this.getBoundingRectMin().x);
    }

    public int getBoundingH(){
        return (int) (this.getBoundingRectMax().y - this.getBoundingRectMin().y);
    }

    public FrameBuffer getFBA(){
        int x = this.getBoundingX();
        int y = this.getBoundingY();
        int w = this.getBoundingW();
        int h = this.getBoundingH();

        // mw and mh are the screen space left to the right of and above the bounding origin, so a
        // buffer never reaches past the screen edge.
        int mw = Screen.getWidth() - x, mh = Screen.getHeight() - y;
        // Each size is passed to Mathf.clamp with 0 and the remaining screen space as bounds.
        int fw = Mathf.clamp(0, w, mw), fh = Mathf.clamp(0, h, mh);

        // An empty result, such as an element that starts at or beyond the screen edge, raises
        // InvalidTextureSizeException instead of creating a buffer.
        if (fw <= 0 || fh <= 0)
            throw new InvalidTextureSizeException();

        if (this.fbA == null)
            this.fbA = new FrameBuffer(fw, fh);
        else{
            // The buffer is resized only when its max size differs, so unchanged bounds reuse it
            // as is.
            if(this.fbA.getMaxWidth() != fw || this.fbA.getMaxHeight() != fh)
                this.fbA.resize(fw, fh);
        }

        return this.fbA;
    }

    public FrameBuffer getFBB(){
        int x = this.getBoundingX();
        int y = this.getBoundingY();
        int w = this.getBoundingW();
        int h = this.getBoundingH();

        int mw = Screen.getWidth() - x, mh = Screen.getHeight() - y;
        // Unlike getFBA, the lower bound here is 1 and there is no size check that throws.
        int fw = Mathf.clamp(1, w, mw), fh = Mathf.clamp(1, h, mh);

        if (this.fbB == null)
            this.fbB = new FrameBuffer(fw, fh);
        else{
            if(this.fbB.getMaxWidth() != fw || this.fbB.getMaxHeight() != fh)
                this.fbB.resize(fw, fh);
        }

        return this.fbB;
    }

    /**
     * Rotation and originalRect are assigned by reference, so both elements then share the same
     * Quaternion and SUIRect; layer, maskable and the framebuffers are not copied.
     */
    public void copyRectFrom(SUIElement element){
        this.rect.set(element.rect);
        this.boundingRectMin.set(element.boundingRectMin);
        this.boundingRectMax.set(element.boundingRectMax);
        this.rotation = element.rotation;
        this.originalRect = element.originalRect;
    }
}
