/*
 * Carries no state or methods; only the nested TargetObject enum is defined.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components;

/**
 * Names the objects a progress bar drives: its first child, its second child, or one picked by
 * reference.
 */
public class SUICircularProgressBar {

    public enum TargetObject {
        Child0,
        Child1,
        Other
    }
}
