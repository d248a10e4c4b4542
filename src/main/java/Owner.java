/**
 * Keeps only a mode, cast by the constructor to a byte, so values outside -128 to 127 wrap.
 */
public final class Owner {
    public byte mode;

    public Owner(int mode) {
        this.mode = (byte) mode;
    }
}
