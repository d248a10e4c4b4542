// Builds an element of the given kind at (x, y), allocating its slots and attaching its child elements.
public class Element {
    public Element(int x, int y, int kind) {
        int i;

        switch (kind) {
        case 0x8:
            Engine2.allocateElement((short) 0x8, 15, 0, 6, this);
            Engine2.setupBasic(x, y, this);

            this.children[10] = null;
            this.children[8] = ((Element) Engine.getRoot().children[10]).children[5];
            this.children[13] = new Element(171);
            this.children[14] = new Element(119);
            this.children[10] = new DataBuffer[3];

            this.counters[5] = 4;
            return;

        case 0x1A:
        case 0x22:
            Engine2.allocateElement((short) kind, 11, 0, 6, this);
            Engine.setupTracked(x, y, this);
            this.active = 1;

            this.children[10] = new Element(true, true);
            Engine.attachChild((Element) this.children[10], this);
            this.children[9] = new Element(false, 98);
            Engine.attachChild((Element) this.children[9], this);
            return;

        case 0x1F:
        case 0x4F:
        case 0x70:
        case 0x7B:
            Engine2.allocateElement((short) 0x1F, 10, 0, 7, this);
            Engine2.setupExtended(x, y, this);
            return;

        case 0x28:
            Engine2.allocateElement((short) 0x28, 19, 2, 11, this);
            Engine2.setupBasic(x, y, this);

            this.children[9] = (((Element) Engine.getRoot().children[10]).children[5]);
            this.children[10] = new Element(this, 36);
            this.children[8] = (new Element(this, 136));
            this.children[17] = (new Element(119));
            this.counters[6] = 1;
            this.shorts[1] = 0;
            this.counters[9] = 0;
            this.counters[10] = -1;
            this.counters[7] = 0;
            this.counters[8] = -1;

            this.counters[5] = 4;
            return;

        case 0x31:
        case 0x67:
            Engine2.allocateElement((short) 0x31, 9, 0, 6, this);
            Engine.setupTracked(x, y, this);
            this.active = 1;
            return;

        case 0x34:
            Engine2.allocateElement((short) 0x34, 12, 0, 7, this);
            Engine2.setupExtended(x, y, this);

            this.children[11] = new Element(true, true);
            Engine.attachChild((Element) this.children[11], this);
            this.children[10] = new Element(false, 98);
            Engine.attachChild((Element) this.children[10], this);
            return;

        case 0x4D:
            Engine2.allocateElement((short) 0x4D, 19, 1, 8, this);
            Engine2.setupExtended(x, y, this);

            this.children[14] = null;
            this.children[13] = null;
            this.children[12] = null;
            this.children[18] = null;
            this.children[17] = null;

            this.children[14] = (new DataBuffer[6]);
            this.children[13] = (new DataBuffer[6]);
            this.counters[7] = -1;
            this.children[12] = (new Element[5]);
            this.children[18] = (new Element[5]);
            this.children[17] = (new Element[7]);

            this.children[16] = (new Element(true, true));
            this.children[10] = new Element(98);

            for (i = 0; i < 6; i++) {
                ((DataBuffer[]) this.children[14])[i] = new DataBuffer(1);
            }
            Engine.attachChild((Element) this.children[16], this);
            Engine.attachChild((Element) this.children[10], this);
            return;

        case 0x5A:
            Engine2.allocateElement((short) 0x5A, 8, 0, 6, this);
            Engine2.setupBasic(x, y, this);
            return;

        case 0x73:
            Engine2.allocateElement((short) 0x73, 12, 0, 7, this);
            Engine2.setupExtended(x, y, this);

            this.children[11] = new Element(false, true);
            Engine.attachChild((Element) this.children[11], this);
            if (Engine.getVariant(this) == 12) {
                this.children[10] = new Element(false, 98);
                Engine.attachChild((Element) this.children[10], this);
            }

            this.active = (short) ((Engine.getVariant(this) == 12) ? 1 : 0);
            return;

        case 0x80:
            Engine2.allocateElement((short) 0x80, 13, 0, 7, this);
            Engine2.setupExtended(x, y, this);

            this.children[12] = new Element(false, true);
            Engine.attachChild((Element) this.children[12], this);

            this.children[11] = new Element((Engine2.getCurrent().entryCount == 0), 98);
            Engine.attachChild((Element) this.children[11], this);

            this.children[10] = new Element(156);
            Engine.attachChild((Element) this.children[10], this);
            return;

        case 0x81:
            Engine2.allocateElement((short) 0x81, 16, 0, 7, this);
            Engine.setupTracked(x, y, this);
            this.active = 1;

            this.children[9] = new Element(false, 98);
            this.children[10] = new Element(57);

            this.children[12] = new Element(true, true);

            Engine.attachChild((Element) this.children[9], this);
            Engine.attachChild((Element) this.children[10], this);
            Engine.attachChild((Element) this.children[12], this);
            return;

        case 0x86:
            Engine2.allocateElement((short) 0x86, 10, 0, 7, this);
            Engine2.setupExtended(x, y, this);
            return;

        case 0xA0:
            Engine2.allocateElement((short) 0xA0, 15, 1, 9, this);
            Engine2.setupExtended(x, y, this);

            this.children[11] = null;

            this.children[14] = new Element(true, true);
            Engine.attachChild((Element) this.children[14], this);
            this.children[10] = new Element(false, 98);
            Engine.attachChild((Element) this.children[10], this);
            return;

        case 0xA5:
            Engine2.allocateElement((short) 0xA5, 8, 0, 6, this);
            Engine.setupTracked(x, y, this);
            this.active = 1;
            return;

        case 0xAC:
            Engine2.allocateElement((short) 0xAC, 8, 0, 6, this);
            Engine.setupTracked(x, y, this);
            return;

        case 0xBF:
            Engine2.allocateElement((short) 0xBF, 11, 0, 7, this);
            Engine2.setupExtended(x, y, this);

            this.children[10] = new Element(true, true);
            Engine.attachChild((Element) this.children[10], this);
            return;

        default:
            Engine2.allocateElement((short) 0x8F, 8, 0, 6, this);
            Engine2.setupBasic(x, y, this);

            return;
        }

    }

    public int[] counters;
    public short entryCount;
    public short active;
    public short[] shorts;
    public Object[] children;
}
