/*
 * Stores the Java thread timeout in seconds, defaulting to 5. The setter passes the value through
 * Mathf.clampMin before storing it, while Gson writes the field directly and so bypasses that
 * step.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Settings;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

import java.io.Serializable;

public class JavaSettings implements Serializable {

    // Java Threads
    @Expose
    private float javaThreadTimeOutSeconds = 5f;

    public float getJavaThreadTimeOutSeconds() {
        return javaThreadTimeOutSeconds;
    }

    public void setJavaThreadTimeOutSeconds(float javaThreadTimeOutSeconds) {
        this.javaThreadTimeOutSeconds = Mathf.clampMin(javaThreadTimeOutSeconds);
    }
}
