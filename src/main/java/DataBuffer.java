/**
 * Holds a run of digits or values tagged with a mode byte. Most constructors turn a short array, a
 * number or another buffer into digits and pass them to Engine.setDigits, which fills the fields.
 * The int-and-capacity constructor and non-1 modes of the mode-only constructor set values and
 * count directly instead. Only mode 1 buffers compare by content in equals, after checking the
 * other buffer's mode chain; all others use Object identity.
 */
public final class DataBuffer {
    public byte mode;
    public short[] data;
    public int offset;
    public int count;
    public int[] values;

    /**
     * Content equality applies only when this buffer is mode 1, and only after the other buffer's
     * mode has resolved to 1 through Engine2.modeParents; a chain ending at -1, or a
     * non-DataBuffer argument, gives false.
     */
    public final boolean equals(Object other) {
        if (this.mode != 1) {
            return super.equals(other);
        }
        if (other instanceof DataBuffer) {
            byte otherMode = ((DataBuffer) other).mode;
            byte[] parents = Engine2.modeParents;
            // Follow the mode chain until it reaches mode 1 or ends at -1
            while (otherMode != 1) {
                if (otherMode == -1) {
                    return false;
                }
                otherMode = parents[otherMode];
            }
            return Engine.sameDigits((DataBuffer) other, this);
        }
        return false;
    }

    public DataBuffer(short[] buffer, int mode) {
        this.mode = (byte)mode;
        Engine.setDigits(buffer, 0, Engine.digitCount(buffer), this);
    }

    public DataBuffer(short value, int mode) {
        this.mode = (byte)mode;
        // Only the slice from the index toDigits returns to the end of the 16-slot array is passed
        // on, so its length is 16 - start.
        short[] digits = new short[16];
        int start = Engine2.toDigits(digits, value);
        Engine.setDigits(digits, start, 16 - start, this);
    }

    public DataBuffer(int value, int mode) {
        this.mode = (byte)mode;
        short[] digits = new short[16];
        int start = Engine2.toDigits(digits, value);
        Engine.setDigits(digits, start, 16 - start, this);
    }

    public DataBuffer(DataBuffer source, int mode) {
        this.mode = (byte)mode;
        // The whole digit run of source is copied, with its length found by digitCount rather than
        // taken from the array length.
        Engine.setDigits(source.data, 0, Engine.digitCount(source.data), this);
    }

    public DataBuffer(DataBuffer source, int offset, int length, int mode) {
        this.mode = (byte)mode;
        Engine.setDigits(source.data, offset, length, this);
    }

    /**
     * Mode 1 starts as an empty digit run over a one-element array; any other mode keeps no values
     * and a count of 32.
     */
    public DataBuffer(int mode) {
        this.mode = (byte)mode;
        if (mode != 1) {
            this.values = null;
            this.count = 32;
        } else
            Engine.setDigits(new short[1], 0, 0, this);
    }

    public DataBuffer(byte value, int mode) {
        this.mode = (byte)mode;
        short[] digits = new short[16];
        int start = Engine2.toDigits(digits, value);
        Engine.setDigits(digits, start, 16 - start, this);
    }

    /**
     * values stays null when count is zero, and capacity goes into the count field, not the array
     * length.
     */
    public DataBuffer(int count, int capacity, int mode) {
        this.mode = (byte)mode;
        this.values = null;
        this.count = capacity;
        if (count != 0) {
            this.values = new int[count];
        }
    }
}
