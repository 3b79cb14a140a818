/*
 * Matched by name only, so the constant order carries no meaning.
 */
package JAVARuntime;

/**
 * Same constant names as the engine's SUIImageUtils.Type, which converts by name.
 */
@ClassCategory(cat = "SupremeUI")
public enum SImageType {
    Simple,
    Sliced
}
