/*
 * Declares a texture API over NativeBuffer in which every method but isWritable() throws. Pixel
 * reads and writes, size, pointer, isNative() and paint() throw UnsupportedTextureOperation.
 * apply(), bind(), isLoaded(), isRenderable(), getID() and getInternalFormat() throw
 * RuntimeException asking to be overridden. A subclass overrides only what it supports, and the
 * exception type tells an unsupported operation apart from a missing required override.
 * isWritable() returns false unless overridden.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Texture.Data;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.Exceptions.UnsupportedTextureOperation;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.TextureConfig;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeBuffer;

public class NativeTexture extends NativeBuffer{

    /**
     * Filter codes 0 to 2 as plain ints; nothing in this class reads them.
     */
    public static final int FILTER_NEAREST=0;
    public static final int FILTER_BILINEAR=1;
    public static final int FILTER_TRILINEAR=2;

    /**
     * Wrap codes reuse the values 0 to 2, so a number alone doesn't tell whether it is a filter or
     * a wrap code.
     */
    public static final int WRAP_CLAMP=0;
    public static final int WRAP_REPEAT=1;
    public static final int WRAP_MIRROR_REPEAT=2;



    /**
     * Each unsupported call names the runtime class, so a subclass named Foo that leaves this
     * alone fails with "Unsupported at Foo".
     */
    public int getWidth(){
        throw new UnsupportedTextureOperation("Unsupported at "+getClass().getSimpleName());
    }

    public int getHeight(){
        throw new UnsupportedTextureOperation("Unsupported at "+getClass().getSimpleName());
    }


    public ColorINT get(int x, int y) {
        throw new UnsupportedTextureOperation("Unsupported at "+getClass().getSimpleName());
    }

    /**
     * The overload with dest is a separate method, so a subclass that overrides only get(x, y)
     * still throws here.
     */
    public ColorINT get(int x, int y, ColorINT dest) {
        throw new UnsupportedTextureOperation("Unsupported at "+getClass().getSimpleName());
    }


    /**
     * Float and int channel getters are independent overrides, and supporting one form doesn't
     * enable the other.
     */
    public float getFloatRed(int x, int y) {
        throw new UnsupportedTextureOperation("Unsupported at "+getClass().getSimpleName());
    }

    public float getFloatGreen(int x, int y) {
        throw new UnsupportedTextureOperation("Unsupported at "+getClass().getSimpleName());
    }

    public float getFloatBlue(int x, int y) {
        throw new UnsupportedTextureOperation("Unsupported at "+getClass().getSimpleName());
    }

    public float getFloatAlpha(int x, int y) {
        throw new UnsupportedTextureOperation("Unsupported at "+getClass().getSimpleName());
    }


    public int getIntRed(int x, int y) {
        throw new UnsupportedTextureOperation("Unsupported at "+getClass().getSimpleName());
    }

    public int getIntGreen(int x, int y) {
        throw new UnsupportedTextureOperation("Unsupported at "+getClass().getSimpleName());
    }

    public int getIntBlue(int x, int y) {
        throw new UnsupportedTextureOperation("Unsupported at "+getClass().getSimpleName());
    }

    public int getIntAlpha(int x, int y) {
        throw new UnsupportedTextureOperation("Unsupported at "+getClass().getSimpleName());
    }



    /**
     * Setters throw even where a subclass's isWritable() returns true, unless that subclass
     * overrides them as well.
     */
    public void set(int x, int y, ColorINT color) {
        throw new UnsupportedTextureOperation("Unsupported at "+getClass().getSimpleName());
    }

    public void set(int x, int y, float r, float g, float b, float a) {
        throw new UnsupportedTextureOperation("Unsupported at "+getClass().getSimpleName());
    }

    public void set(int x, int y, float r, float g, float b) {
        throw new UnsupportedTextureOperation("Unsupported at "+getClass().getSimpleName());
    }

    /**
     * Single-channel setters come in float and int overloads. A call with an int literal, such as
     * setR(0, 0, 1), picks the int version, so both need overriding.
     */
    public void setR(int x, int y, float r) {
        throw new UnsupportedTextureOperation("Unsupported at "+getClass().getSimpleName());
    }

    public void setG(int x, int y, float g) {
        throw new UnsupportedTextureOperation("Unsupported at "+getClass().getSimpleName());
    }

    public void setB(int x, int y, float b) {
        throw new UnsupportedTextureOperation("Unsupported at "+getClass().getSimpleName());
    }

    public void setA(int x, int y, float a) {
        throw new UnsupportedTextureOperation("Unsupported at "+getClass().getSimpleName());
    }


    public void set(int x, int y, int r, int g, int b, int a) {
        throw new UnsupportedTextureOperation("Unsupported at "+getClass().getSimpleName());
    }

    public void set(int x, int y, int r, int g, int b) {
        throw new UnsupportedTextureOperation("Unsupported at "+getClass().getSimpleName());
    }

    public void setR(int x, int y, int r) {
        throw new UnsupportedTextureOperation("Unsupported at "+getClass().getSimpleName());
    }

    public void setG(int x, int y, int g) {
        throw new UnsupportedTextureOperation("Unsupported at "+getClass().getSimpleName());
    }

    public void setB(int x, int y, int b) {
        throw new UnsupportedTextureOperation("Unsupported at "+getClass().getSimpleName());
    }

    public void setA(int x, int y, int a) {
        throw new UnsupportedTextureOperation("Unsupported at "+getClass().getSimpleName());
    }







    /**
     * Throws for every argument, including a null source.
     */
    public void paint(NativeTexture from,int startX,int startY,int startW,int startH) {
        throw new UnsupportedTextureOperation("Unsupported at "+getClass().getSimpleName());
    }


    /**
     * Overrides the NativeBuffer method, so asking a texture whether it is native throws unless a
     * subclass answers.
     */
    @Override
    public boolean isNative() {
        throw new UnsupportedTextureOperation("Unsupported at "+getClass().getSimpleName());
    }

    public long getPointer() {
        throw new UnsupportedTextureOperation("Unsupported at "+getClass().getSimpleName());
    }



    /**
     * The lifecycle methods below throw a plain RuntimeException rather than
     * UnsupportedTextureOperation, because any concrete texture must provide them.
     */
    public boolean apply() {
        throw new RuntimeException("Override ths method!");
    }

    public boolean bind() {
        throw new RuntimeException("Override ths method!");
    }



    public boolean isLoaded() {
        throw new RuntimeException("Override this method!");
    }

    public boolean isRenderable() {
        throw new RuntimeException("Override this method!");
    }



    /**
     * Returns false unless overridden, whether or not the setters are overridden.
     */
    public boolean isWritable(){
        return false;
    }


    public int getID(){
        throw new RuntimeException("Override ths method!");
    }

    public TextureConfig.Format getInternalFormat(){
        throw new RuntimeException("Override ths method!");
    }
}
