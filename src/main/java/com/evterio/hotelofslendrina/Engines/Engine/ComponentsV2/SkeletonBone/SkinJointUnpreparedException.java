/*
 * Unchecked exception with no state of its own; each constructor passes its arguments straight to
 * RuntimeException, so callers need not declare it.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.SkeletonBone;

public class SkinJointUnpreparedException extends RuntimeException {

    public SkinJointUnpreparedException() {
        super();
    }

    public SkinJointUnpreparedException(String message) {
        super(message);
    }

    public SkinJointUnpreparedException(String message, Throwable cause) {
        super(message, cause);
    }

    public SkinJointUnpreparedException(Throwable cause) {
        super(cause);
    }

    /**
     * Lets a thrower turn off suppressed-exception recording or stack-trace capture, as
     * RuntimeException permits.
     */
    public SkinJointUnpreparedException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
