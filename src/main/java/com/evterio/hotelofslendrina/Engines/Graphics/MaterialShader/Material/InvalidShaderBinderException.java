package com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Material;

/**
 * thrown when a shader binder is invalid
 */
public class InvalidShaderBinderException extends RuntimeException {
}
