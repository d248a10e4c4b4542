/**
 * Keeps one byte mode; the constructor's cast drops all but the argument's low eight bits.
 */
public final class Tile {
    public byte mode;

    public Tile(int mode) {
        this.mode = (byte) mode;
    }
}
