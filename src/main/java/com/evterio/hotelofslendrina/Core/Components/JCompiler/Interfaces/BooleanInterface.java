/*
 * It has a single abstract method, so a lambda or anonymous class can supply the body.
 */
package com.evterio.hotelofslendrina.Core.Components.JCompiler.Interfaces;

/**
 * A callback with a result that JavaJar.execute runs, reporting anything it throws to the console.
 */
public interface BooleanInterface {
    boolean run();
}
