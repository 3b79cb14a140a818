/*
 * Unchecked exception for a bone lookup by global joint ID that a part does not hold;
 * Part.boneWithOriginalID throws it, and the splitter's catch blocks end up handling it.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.SkinnedModelRenderer.Splitter;

public class BoneNotFoundException extends RuntimeException {
    public BoneNotFoundException() {
    }

    public BoneNotFoundException(String message) {
        super(message);
    }

    public BoneNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public BoneNotFoundException(Throwable cause) {
        super(cause);
    }

    public BoneNotFoundException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
