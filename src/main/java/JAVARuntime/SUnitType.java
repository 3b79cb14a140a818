/*
 * Unit kinds offered to scripts; each name must match one in the engine's enum.
 */
package JAVARuntime;

/**
 * Same constant names as the engine's SUIUnit.UnitType, which converts by name.
 */
@ClassCategory(cat = "SupremeUI")
public enum SUnitType {
    Pixel,
    DIP,
    MatchParent,
    WrapContent,
    MatchConstraint
}
