/**
 * Groups an Element, its Layout, a short path array, current and target coordinates and a size;
 * the constructor casts its mode into the byte state.
 */
public final class Slot {
    public Element element;
    public Layout layout;
    public short[] path;
    public byte state;
    public int x;
    public int y;
    public int targetX;
    public int targetY;
    public short width;
    public short height;

    public Slot(int mode) {
        this.state = (byte) mode;
    }
}
