/*
 * A single-method callback with no result, usable as a lambda.
 */
package com.evterio.hotelofslendrina.Core.Components.JCompiler.Interfaces;

/**
 * A callback that JavaJar.execute runs, reporting anything it throws to the console.
 */
public interface Interface {
    void run();
}
