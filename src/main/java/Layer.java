/**
 * Pairs a host cell with a fresh Element cache built from 142. Both constructor branches do the
 * same work, so style affects only the stored style byte.
 */
public final class Layer {
	public byte style;
        public Cell host;
        public Element cache;
        public int color;
        public int left;
        public int top;
        public int width;
        public int height;
        public int count;
        public Element spare;
        public int index;
	public Layer(Cell cell, int style) {
	super();
	this.style = (byte)style;
	if (style != 0) {
	    this.host = cell;
	    this.cache = new Element(142);
	}
	else {
	    this.host = cell;
	    this.cache = new Element(142);
	}
    }
}
