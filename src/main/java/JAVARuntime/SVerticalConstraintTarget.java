/*
 * Vertical constraint targets offered to scripts; each name must match one in the engine's enum.
 */
package JAVARuntime;

/**
 * Same constant names as the engine's SUIConstraintInjection.VerticalConstraintTarget, which converts by name.
 */
@ClassCategory(cat = "SupremeUI")
public enum SVerticalConstraintTarget {
    Unfixed,
    ToTopOf,
    ToBottomOf
}
