/**
 * Stores width, height and a mode, which the constructor narrows to the int argument's low eight
 * bits.
 */
public class Element2 {
    public int width;
    public int height;
    public byte mode;

    public Element2(int mode) {
        this.mode = (byte) mode;
    }
}
