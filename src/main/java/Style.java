/**
 * Declares nothing beyond the implicit constructor, so instances carry no state at all.
 */
public final class Style {
}
