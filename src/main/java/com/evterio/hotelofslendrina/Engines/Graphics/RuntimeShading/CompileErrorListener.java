/*
 * Callback that receives the error text of a failed shader compile.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading;

public interface CompileErrorListener {

    void onError(String shaderError);

}
