/**
 * Holds an aim point whose two coordinates start at -1 rather than zero before anything assigns
 * them.
 */
public final class Weapon {
    public int aimX = -1;
    public int aimY = -1;
}
