/**
 * Tile layout record whose constructor stores a kind and starts each instance with no cells and a
 * row count of 21. Only kind 3 also builds a fixed 3 by 3 byte table.
 */
public final class TileTable {
	public byte kind;
        public int[] cells;
        public int offsetX;
	public int offsetY;
        public int rowCount;
        public int frame;
        public boolean dirty;
	public byte[][] table;

	public TileTable(int kind) {
	    super();
	    this.kind = (byte)kind;
	    switch (kind) {
		default:
		    this.cells = null;
		    this.rowCount = 21;
		    return;
		case 7:{
		    this.cells = null;
		    this.rowCount = 21;
		    return;
		}
		case 3:{
		    this.cells = null;
		    this.rowCount = 21;
		    // Kinds other than 3 leave table null.
		    this.table = new byte[3][3];
		    this.table[0][0] = 16;
		    this.table[1][0] = 0;
		    this.table[2][0] = 10;
		    this.table[0][1] = 35;
		    this.table[1][1] = 0;
		    this.table[2][1] = 12;
		    this.table[0][2] = 24;
		    this.table[1][2] = 0;
		    this.table[2][2] = 19;
		    return;
		}
	    }
	}
}
