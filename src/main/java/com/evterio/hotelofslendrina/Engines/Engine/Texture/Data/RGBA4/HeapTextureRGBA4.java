/*
 * Keeps a texture's pixels as packed ints in a heap array next to an Android Bitmap, so callers
 * can read and write single pixels or channels before the data goes to OpenGL. The pixels come
 * either from a decoded image file through loadFile or from a new ARGB_4444 bitmap whose array
 * starts all white. Every accessor checks the coordinates, turns (x, y) into an array index with
 * the inherited determineIndex, and passes the value through a scratch ColorINT from colorTL
 * instead of allocating one per call. fillData and refillData copy the array back into the bitmap
 * before GLUtils uploads it. apply() drops both the array and the bitmap when modifications are
 * not allowed, and any later call to apply, fillData or refillData then throws.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Texture.Data.RGBA4;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Data.HeapTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.BitmapLoader;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.Exceptions.FailedToLoadTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.TextureConfig;

public class HeapTextureRGBA4 extends HeapTexture {
	
	/**
	 * Packed colour ints, one per pixel, row-major with a row stride of width, as getPixels and
	 * setPixels are called with that stride. Null once apply() has run on a texture that does not
	 * allow modifications.
	 */
	private int[] pixels;
	/**
	 * Upload source only: edits go to pixels, and this bitmap is overwritten from the array on
	 * each fill.
	 */
	private Bitmap bitmap;
	
	/**
	 * inScaled is false so density scaling cannot change the decoded size. inMutable is true
	 * because Bitmap.setPixels in fillData fails on an immutable bitmap. A null result from the
	 * loader becomes a FailedToLoadTexture.
	 */
	public static HeapTextureRGBA4 loadFile(Context context, BitmapLoader.State state, TextureConfig textureConfig) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inMutable = true;
		Bitmap bitmap = BitmapLoader.loadBitmap(context, options, state.inputFile, false);
		if (bitmap == null) {
			throw new FailedToLoadTexture("Cannot load bitmap (" + state.inputFile + ")");
		}
		else {
			return new HeapTextureRGBA4(bitmap, textureConfig);
		}
	}
	
	/**
	 * width and height are the inherited fields, read after super has run. getPixels copies the
	 * whole bitmap row by row, so a 4x2 bitmap fills 8 ints and pixel (1,1) lands at index 1*4+1 =
	 * 5.
	 */
	public HeapTextureRGBA4(Bitmap bitmap, TextureConfig textureConfig) {
		super(bitmap, textureConfig);
		this.bitmap = bitmap;
		pixels = new int[width * height];
		this.bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
	}
	
	/**
	 * The new bitmap's contents are never read. Because fillData copies the array over the bitmap,
	 * the first upload is white. ARGB_4444 stores 4 bits per channel, so values written here lose
	 * precision once copied into the bitmap.
	 */
	public HeapTextureRGBA4(int width, int height, boolean allowModifications, TextureConfig textureConfig) {
		super(width, height, allowModifications, textureConfig);
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		pixels = new int[width * height];
		int white = ColorINT.white().intColor;
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = white;
		}
	}
	
	/**
	 * Returns a new copy of the color at the given pixel.
	 */
	public ColorINT get(int x, int y) {
		return get(x, y, new ColorINT());
	}
	
	/**
	 * Fills and returns the given object. Bad coordinates throw IndexOutOfBoundsException, because
	 * validateCoordinates runs outside the try. A RuntimeException inside the try, such as a null
	 * array after apply(), is only printed, and recycle comes back unchanged.
	 */
	public ColorINT get(int x, int y, ColorINT recycle) {
		if (validate()) {
			validateCoordinates(x, y);
			try {
				recycle.set(pixels[determineIndex(x, y)]);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return recycle;
	}
	
	/**
	 * Same pattern as the other channel getters: decode the packed int into the scratch colour and
	 * return one channel. Return 0 if a RuntimeException was caught.
	 */
	public float getFloatRed(int x, int y) {
		if (validate()) {
			validateCoordinates(x, y);
			try {
				ColorINT recycle = colorTL.get();
				recycle.set(pixels[determineIndex(x, y)]);
				return recycle.getFRed();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public float getFloatGreen(int x, int y) {
		if (validate()) {
			validateCoordinates(x, y);
			try {
				ColorINT recycle = colorTL.get();
				recycle.set(pixels[determineIndex(x, y)]);
				return recycle.getFGreen();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public float getFloatBlue(int x, int y) {
		if (validate()) {
			validateCoordinates(x, y);
			try {
				ColorINT recycle = colorTL.get();
				recycle.set(pixels[determineIndex(x, y)]);
				return recycle.getFBlue();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public float getFloatAlpha(int x, int y) {
		if (validate()) {
			validateCoordinates(x, y);
			try {
				ColorINT recycle = colorTL.get();
				recycle.set(pixels[determineIndex(x, y)]);
				return recycle.getFAlpha();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/**
	 * Integer counterpart of the float getters. A caught RuntimeException also yields 0 here,
	 * which looks the same as a real zero channel.
	 */
	public int getIntRed(int x, int y) {
		if (validate()) {
			validateCoordinates(x, y);
			try {
				ColorINT recycle = colorTL.get();
				recycle.set(pixels[determineIndex(x, y)]);
				return recycle.getRed();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public int getIntGreen(int x, int y) {
		if (validate()) {
			validateCoordinates(x, y);
			try {
				ColorINT recycle = colorTL.get();
				recycle.set(pixels[determineIndex(x, y)]);
				return recycle.getGreen();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public int getIntBlue(int x, int y) {
		if (validate()) {
			validateCoordinates(x, y);
			try {
				ColorINT recycle = colorTL.get();
				recycle.set(pixels[determineIndex(x, y)]);
				return recycle.getBlue();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public int getIntAlpha(int x, int y) {
		if (validate()) {
			validateCoordinates(x, y);
			try {
				ColorINT recycle = colorTL.get();
				recycle.set(pixels[determineIndex(x, y)]);
				return recycle.getAlpha();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/**
	 * Copies color into the scratch object and stores only its int, so later changes to the
	 * caller's object do not reach the texture.
	 */
	public void set(int x, int y, ColorINT color) {
		if (validate()) {
			validateCoordinates(x, y);
			try {
				ColorINT recycle = colorTL.get();
				recycle.set(color);
				pixels[determineIndex(x, y)] = recycle.intColor;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void set(int x, int y, int r, int g, int b, int a) {
		if (validate()) {
			validateCoordinates(x, y);
			try {
				ColorINT recycle = colorTL.get();
				// setInts takes alpha first, unlike this method's r, g, b, a parameter order.
				recycle.setInts(a, r, g, b);
				pixels[determineIndex(x, y)] = recycle.intColor;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void set(int x, int y, float r, float g, float b, float a) {
		if (validate()) {
			validateCoordinates(x, y);
			try {
				int index = determineIndex(x, y);
				ColorINT recycle = colorTL.get();
				recycle.setFloats(a, r, g, b);
				pixels[index] = recycle.intColor;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The current pixel is loaded first, so its alpha survives while only RGB is replaced.
	 */
	public void set(int x, int y, int r, int g, int b) {
		if (validate()) {
			validateCoordinates(x, y);
			try {
				int index = determineIndex(x, y);
				ColorINT recycle = colorTL.get();
				recycle.set(pixels[index]);
				recycle.setInts(r, g, b);
				pixels[index] = recycle.intColor;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void set(int x, int y, float r, float g, float b) {
		if (validate()) {
			validateCoordinates(x, y);
			try {
				int index = determineIndex(x, y);
				ColorINT recycle = colorTL.get();
				recycle.set(pixels[index]);
				recycle.setFloats(r, g, b);
				pixels[index] = recycle.intColor;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Single-channel setters read, modify and write back one pixel, so the other three channels
	 * stay as they were.
	 */
	public void setFloatR(int x, int y, float value) {
		if (validate()) {
			validateCoordinates(x, y);
			try {
				int index = determineIndex(x, y);
				ColorINT recycle = colorTL.get();
				recycle.set(pixels[index]);
				recycle.setFRed(value);
				pixels[index] = recycle.intColor;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setFloatG(int x, int y, float value) {
		if (validate()) {
			validateCoordinates(x, y);
			try {
				int index = determineIndex(x, y);
				ColorINT recycle = colorTL.get();
				recycle.set(pixels[index]);
				recycle.setFGreen(value);
				pixels[index] = recycle.intColor;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setFloatB(int x, int y, float value) {
		if (validate()) {
			validateCoordinates(x, y);
			try {
				int index = determineIndex(x, y);
				ColorINT recycle = colorTL.get();
				recycle.set(pixels[index]);
				recycle.setFBlue(value);
				pixels[index] = recycle.intColor;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setFloatA(int x, int y, float value) {
		if (validate()) {
			validateCoordinates(x, y);
			try {
				int index = determineIndex(x, y);
				ColorINT recycle = colorTL.get();
				recycle.set(pixels[index]);
				recycle.setFAlpha(value);
				pixels[index] = recycle.intColor;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setIntR(int x, int y, int value) {
		if (validate()) {
			validateCoordinates(x, y);
			try {
				int index = determineIndex(x, y);
				ColorINT recycle = colorTL.get();
				recycle.set(pixels[index]);
				recycle.setRed(value);
				pixels[index] = recycle.intColor;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setIntG(int x, int y, int value) {
		if (validate()) {
			validateCoordinates(x, y);
			try {
				int index = determineIndex(x, y);
				ColorINT recycle = colorTL.get();
				recycle.set(pixels[index]);
				recycle.setGreen(value);
				pixels[index] = recycle.intColor;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setIntB(int x, int y, int value) {
		if (validate()) {
			validateCoordinates(x, y);
			try {
				int index = determineIndex(x, y);
				ColorINT recycle = colorTL.get();
				recycle.set(pixels[index]);
				recycle.setBlue(value);
				pixels[index] = recycle.intColor;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setIntA(int x, int y, int value) {
		if (validate()) {
			validateCoordinates(x, y);
			try {
				int index = determineIndex(x, y);
				ColorINT recycle = colorTL.get();
				recycle.set(pixels[index]);
				recycle.setAlpha(value);
				pixels[index] = recycle.intColor;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public int apply() {
		// A non-modifiable texture can therefore be applied only once. A modifiable one keeps its
		// array so it can be edited and refilled later.
		if (pixels == null) {
			throw new RuntimeException("Can't apply on a non-modifiable texture");
		}
		// The id comes from the superclass and is returned unchanged after any cleanup.
		int id = super.apply();
		if (!allowModifications) {
			pixels = null;
			bitmap = null;
		}
		return id;
	}
	
	@Override
	public void fillData() {
		if (pixels != null) {
			// The array must be copied into the bitmap first, because GLUtils reads the bitmap,
			// not the array. texImage2D then allocates level-0 storage sized to the bitmap on
			// whichever texture is bound to GL_TEXTURE_2D.
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		}
		else {
			throw new RuntimeException("Can't fill null pixels");
		}
	}
	
	@Override
	public void refillData() {
		if (pixels != null) {
			// texSubImage2D writes at offset (0,0) without reallocating, so the bound texture must
			// already have storage at least width by height, for example from an earlier fillData.
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
		}
		else {
			throw new RuntimeException("Can't fill null pixels");
		}
	}
	
	/**
	 * Always true, so every accessor goes on to the coordinate check.
	 */
	private boolean validate() {
		return true;
	}
	
	/**
	 * Bounds are half-open: x must be in [0, width) and y in [0, height). x is checked first, so
	 * if both are out of range only the x error is reported.
	 */
	private void validateCoordinates(int x, int y) {
		if (x < 0 || x >= width) {
			throw new IndexOutOfBoundsException("x(" + x + ") needs to be >= 0 and < width(" + width + ")");
		}
		else if (y < 0 || y >= height) {
			throw new IndexOutOfBoundsException("y(" + y + ") needs to be >= 0 and < height(" + height + ")");
		}
	}
}
