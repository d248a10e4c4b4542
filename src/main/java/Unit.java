/**
 * Stores only a mode; casting the int argument to byte keeps its lowest eight bits.
 */
public final class Unit {
    public byte mode;

    public Unit(int mode) {
        this.mode = (byte) mode;
    }
}
