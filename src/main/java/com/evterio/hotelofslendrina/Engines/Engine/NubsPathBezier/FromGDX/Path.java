package com.evterio.hotelofslendrina.Engines.Engine.NubsPathBezier.FromGDX;

/** An interface which describes a mathematical path.
 * @param <T> */
public interface Path<T> {

    /** Calculates an approximation of the length of the path
     * @param samples The number of samples that should be used in the approximation. (The more samples, the greater the accuracy).
     * @return the length of the path */
    public float approxLength(int samples);

    /** Tries to locate the given value on the path. The point on the path which is closest to the supplied value will be
     * returned. This method returns an approximation.
     * @param value the value which is to be approximated to the nearest point on the path.
     * @return the approximated time/location on the path. */
    public float approximate(T value);

    /** Derivative is the rate of change of the path tangent to the path.
     *
     * @param t the percentage along the path.
     * @param out the output stored with the derivative of the path at the given percentage t.
     * @return The derivative of the path at percentage t. */
    public T derivativeAt(T out, float t);

    /** Locates the value on the path at (nearly) exactly the given location, unlike {@link Path#approximate(Object)}.
     * @param value the value which is to be located.
     * @return the location/t on the path. */
    public float locate(T value);

    /** @param t The percentage we are travelling across the path.
     * @param out The output to which the result is stored.
     * @return The value of the path at the percentage t. */
    public T valueAt(T out, float t);
}
