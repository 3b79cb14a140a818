/*
 * Callback that receives the program log and the shader log when the link check fails.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading;

public interface ShaderErrorListener {

    void onError(String program, String shader);

}
