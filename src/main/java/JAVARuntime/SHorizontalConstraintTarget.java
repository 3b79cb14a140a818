/*
 * Because conversion goes by name, renaming a constant breaks the match, but reordering the
 * constants does not.
 */
package JAVARuntime;

/**
 * Same constant names as the engine's SUIConstraintInjection.HorizontalConstraintTarget, which converts by name.
 */
@ClassCategory(cat = "SupremeUI")
public enum SHorizontalConstraintTarget {
    Unfixed,
    ToLeftOf,
    ToRightOf
}
