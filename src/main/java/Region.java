/**
 * Holds head and tail Element references, both null until set, and an int mode kept without
 * narrowing.
 */
public final class Region {
    public Element head;
    public Element tail;
    public int mode;

    public Region(int mode) {
        this.mode = mode;
    }
}
