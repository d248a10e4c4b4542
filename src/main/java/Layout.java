/**
 * Holds eleven placement values as bytes, shorts and ints. A non-null source has every one of
 * those fields copied into the new instance; since all are primitives, later changes to either
 * object stay separate. A null source leaves every field at zero.
 */
public final class Layout {
    public byte kind;
    public byte type;
    public byte variant;
    public byte layer;
    public short column;
    public short row;
    public short width;
    public short height;
    public int level;
    public int rate;
    public short value;

    public Layout(Layout source, int mode) {
        if (source != null) {
            this.kind = source.kind;
            this.type = source.type;
            this.variant = source.variant;
            this.layer = source.layer;
            this.column = source.column;
            this.row = source.row;
            this.width = source.width;
            this.height = source.height;
            this.level = source.level;
            this.rate = source.rate;
            this.value = source.value;
        }
    }
}
