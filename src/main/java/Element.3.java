import java.util.Vector;

public class Element {
    public Object[] children;
    public int[] counters;
    public short[] shorts;
    public short entryCount;
    public short active;
    public short kind;

    // Builds the element of the given kind: sizes its storage and fills in its default children.
    public Element(int i) {
        switch (i) {
            case 2:
                {
                    Engine2.allocate((short) 2, 1, 0, 0, this);
                    this.children[0] = null;
                    this.entryCount = 3;
                    this.active = 2;
                    short[] values = new short[5];
                    values[0] = 3;
                    values[1] = 17;
                    values[2] = 18;
                    values[3] = 20;
                    values[4] = 23;
                    this.children[0] = new short[5];
                    for (int i1 = 0; i1 < 5; i1++) {
                        ((short[]) this.children[0])[i1] = values[i1];
                    }
                    return;
                }
            case 3:
                {
                    Engine2.allocate((short) 3, 3, 0, 4, this);
                    this.children[1] = null;
                    this.children[2] = null;
                    Element element = new Element(7);
                    this.children[0] = element;
                    Engine.link(this, (Element) this.children[0]);
                    this.children[2] = new int[13];
                    return;
                }
            case 4:
            case 7:
            case 66:
            case 78:
            case 86:
            case 133:
            case 140:
            case 146:
            case 186:
            case 190:
                Engine2.allocate((short) 7, 5, 7, 0, this);
                Engine2.initDefaults(this);
                this.shorts[4] = -1;
                return;
            case 5:
            case 63:
                Engine2.allocate((short) 5, 0, 0, 0, this);
                return;
            case 8:
            case 26:
            case 31:
            case 34:
            case 40:
            case 46:
            case 49:
            case 52:
            case 77:
            case 79:
            case 90:
            case 103:
            case 105:
            case 112:
            case 115:
            case 123:
            case 128:
            case 129:
            case 134:
            case 136:
            case 143:
            case 150:
            case 160:
            case 165:
            case 168:
            case 172:
            case 181:
            case 185:
            case 191:
                Engine2.allocate((short) 168, 0, 0, 0, this);
                return;
            case 9:
                Engine2.allocate((short) 9, 0, 0, 1, this);
                this.counters[0] = 2;
                return;
            case 10:
                Engine2.allocate((short) 10, 0, 0, 0, this);
                return;
            case 11:
                Engine2.allocate((short) 11, 0, 0, 1, this);
                this.counters[0] = 0;
                return;
            case 12:
                Engine2.allocate((short) 12, 0, 0, 0, this);
                return;
            case 13:
            case 95:
            case 120:
                Engine2.allocate((short) 13, 0, 0, 0, this);
                return;
            case 14:
                Engine2.allocate((short) 14, 1, 0, 0, this);
                return;
            case 15:
            case 42:
            case 43:
            case 126:
            case 157:
            case 162:
            case 167:
                Engine2.allocate((short) 167, 3, 5, 0, this);
                Engine2.initDefaults(this);
                return;
            case 16:
                Engine2.allocate((short) 16, 5, 0, 6, this);
                this.entryCount = 0;
                return;
            case 18:
            case 36:
                Engine2.allocate((short) 18, 6, 7, 0, this);
                Engine.initSprite(this);
                return;
            case 19:
            case 53:
            case 69:
            case 99:
                Engine2.allocate((short) 69, 0, 0, 0, this);
                return;
            case 20:
                Engine2.allocate((short) 20, 6, 9, 4, this);
                Engine.initAnimation(this);
                return;
            case 22:
                Engine2.allocate((short) 22, 8, 12, 4, this);
                Engine2.initDefaults(this);
                this.shorts[4] = -1;
                this.shorts[7] = 1;
                this.counters[2] = -1;
                this.counters[3] = -1;
                this.shorts[11] = 1;
                this.shorts[7] = 0;
                return;
            case 23:
                Engine2.allocate((short) 23, 2, 3, 0, this);
                Engine2.initDefaults(this);
                return;
            case 24:
                Engine2.allocate((short) 24, 0, 0, 0, this);
                return;
            case 25:
                Engine2.allocate((short) 25, 4, 7, 0, this);
                Engine2.initDefaults(this);
                this.shorts[4] = -1;
                return;
            case 27:
                Engine2.allocate((short) 27, 2, 0, 1, this);
                return;
            case 29:
                Engine2.allocate((short) 29, 0, 0, 0, this);
                return;
            case 30:
                Engine2.allocate((short) 30, 1, 0, 2, this);
                this.children[0] = null;
                this.counters[0] = 32;
                return;
            case 32:
                {
                    Engine2.allocate((short) 32, 1, 0, 3, this);
                    this.counters[1] = 65536;
                    this.counters[0] = 0;
                    Vector vector = new Vector(0, 32);
                    this.children[0] = vector;
                    return;
                }
            case 33:
                Engine2.allocate((short) 33, 2, 0, 1, this);
                this.children[0] = null;
                this.children[1] = null;
                this.children[0] = new Element[8];
                this.children[1] = new Element[4];
                return;
            case 35:
                Engine2.allocate((short) 35, 2, 0, 1, this);
                this.children[0] = new Element[4];
                this.children[1] = new int[4];
                return;
            case 38:
                Engine2.allocate((short) 38, 0, 0, 0, this);
                return;
            case 44:
                Engine2.allocate((short) 44, 0, 0, 0, this);
                return;
            case 47:
                Engine2.allocate((short) 47, 0, 0, 0, this);
                return;
            case 48:
                Engine2.allocate((short) 48, 0, 0, 0, this);
                return;
            case 50:
                Engine2.allocate((short) 50, 0, 0, 0, this);
                return;
            case 51:
                Engine2.allocate((short) 51, 9, 11, 2, this);
                Engine.initGrid(this);
                return;
            case 54:
                Engine2.allocate((short) 54, 4, 0, 0, this);
                this.children[1] = null;
                this.children[1] = new Element2[9];
                return;
            case 56:
                {
                    Engine2.allocate((short) 56, 3, 0, 0, this);
                    Element element = new Element(144);
                    this.children[0] = element;
                    Element element2 = new Element(178);
                    this.children[1] = element2;
                    return;
                }
            case 57:
                {
                    Engine2.allocate((short) 57, 2, 0, 0, this);
                    Element element = new Element(83);
                    this.children[0] = element;
                    return;
                }
            case 58:
                Engine2.allocate((short) 58, 3, 0, 1, this);
                this.children[0] = null;
                this.children[1] = null;
                this.children[0] = new boolean[9];
                this.children[1] = new boolean[9];
                this.counters[0] = 0;
                return;
            case 59:
                {
                    Engine2.allocate((short) 59, 2, 0, 1, this);
                    this.children[1] = null;
                    this.counters[0] = 2752596;
                    DataBuffer dataBuffer = new DataBuffer(1);
                    Element element = new Element(Engine2.readInto(Engine2.openResource("gamelib"), dataBuffer), 158);
                    this.children[0] = element;
                    this.children[1] = new Element[226];
                    short selected = Engine2.getSelectedType();
                    Element current = Engine.getCurrent();
                    Element selectedElement;
                    if (3 == selected) {
                        selectedElement = new Element(139);
                    } else if (17 == selected) {
                        selectedElement = new Element(108);
                    } else if (18 == selected) {
                        selectedElement = new Element(44);
                    } else if (20 == selected) {
                        selectedElement = new Element(96);
                    } else if (23 == selected) {
                        selectedElement = new Element(12);
                    } else {
                        selectedElement = null;
                    }
                    current.children[9] = null;
                    current.children[9] = selectedElement;
                    return;
                }
            case 61:
                Engine2.allocate((short) 61, 2, 1, 1, this);
                Engine.initPair(this);
                return;
            case 62:
                {
                    Engine2.allocate((short) 62, 34, 8, 8, this);
                    Engine.initStyle(5210271, this);
                    this.children[17] = null;
                    this.children[32] = null;
                    this.children[24] = null;
                    this.children[33] = null;
                    this.children[20] = null;
                    this.children[19] = null;
                    this.children[29] = null;
                    this.children[18] = null;
                    this.children[28] = null;
                    this.children[17] = new Element[24];
                    this.children[32] = new Element[24];
                    this.children[24] = new DataBuffer[7];
                    this.children[33] = new Element[12];
                    this.children[20] = new Element[12];
                    this.children[19] = new Element[8];
                    this.children[29] = new Element[8];
                    this.children[18] = new Element[8];
                    this.children[28] = new Element[4];
                    Element element = new Element(true, 145);
                    this.children[27] = element;
                    Element element2 = new Element(57);
                    this.children[15] = element2;
                    Engine.addChild((Element) this.children[15], this);
                    return;
                }
            case 64:
                {
                    Engine2.allocate((short) 64, 9, 3, 3, this);
                    this.children[8] = null;
                    this.shorts[1] = 0;
                    Element element = new Element(54);
                    this.children[4] = element;
                    Element element2 = new Element(56);
                    this.children[2] = element2;
                    this.active = 1;
                    GameState gameState = new GameState(null, 0);
                    this.children[6] = gameState;
                    Element element3 = new Element(7);
                    this.children[3] = element3;
                    this.counters[1] = -1;
                    this.counters[2] = -1;
                    this.shorts[2] = -1;
                    this.children[8] = new int[6];
                    Element element4 = new Element(30);
                    this.children[0] = element4;
                    Engine.link(this, (Element) this.children[3]);
                    return;
                }
            case 68:
                {
                    Engine2.allocate((short) 68, 4, 0, 0, this);
                    DataBuffer dataBuffer = new DataBuffer(Engine2.openResource("static"), 1);
                    this.children[1] = dataBuffer;
                    DataBuffer dataBuffer2 = new DataBuffer(Engine2.openResource("wap"), 1);
                    this.children[3] = dataBuffer2;
                    DataBuffer dataBuffer3 = new DataBuffer(Engine2.openResource("wapstatic"), 1);
                    this.children[2] = dataBuffer3;
                    new DataBuffer(Engine2.openResource(""), 1);
                    DataBuffer dataBuffer4 = new DataBuffer(Engine2.openResource("NULL"), 1);
                    this.children[0] = dataBuffer4;
                    return;
                }
            case 72:
                Engine2.allocate((short) 72, 5, 12, 0, this);
                Engine2.initDefaults(this);
                this.shorts[4] = -1;
                this.shorts[11] = -1;
                return;
            case 73:
                Engine2.allocate((short) 73, 2, 0, 10, this);
                this.children[1] = null;
                this.children[0] = null;
                this.children[1] = new int[12];
                this.children[0] = new Cell[40];
                this.counters[4] = -1;
                this.counters[6] = -1;
                this.counters[1] = -1;
                this.counters[8] = -1;
                this.counters[5] = -1;
                this.counters[7] = -1;
                this.counters[2] = -1;
                this.counters[9] = -1;
                return;
            case 76:
                Engine2.allocate((short) 76, 0, 0, 0, this);
                return;
            case 80:
            case 177:
                Engine2.allocate((short) 177, 1, 0, 1, this);
                this.counters[0] = -1;
                return;
            case 81:
                Engine2.allocate((short) 81, 0, 0, 0, this);
                return;
            case 82:
                Engine2.allocate((short) 82, 1, 0, 5, this);
                this.children[0] = null;
                this.children[0] = new int[3];
                this.counters[0] = -1;
                this.counters[4] = -1;
                this.counters[3] = -1;
                this.counters[1] = -1;
                for (int i1 = 0; i1 < 3; i1++) {
                    ((int[]) this.children[0])[i1] = -1;
                }
                return;
            case 83:
                Engine2.allocate((short) 83, 7, 10, 4, this);
                Engine.initAnimation(this);
                Engine.link(new Element(168), this);
                this.counters[2] = 75;
                this.counters[0] = 0;
                this.counters[1] = -1;
                this.shorts[7] = 0;
                return;
            case 84:
                Engine2.allocate((short) 84, 0, 0, 1, this);
                return;
            case 88:
                Engine2.allocate((short) 88, 3, 3, 0, this);
                Engine2.initDefaults(this);
                this.children[2] = new short[3];
                return;
            case 89:
                Engine2.allocate((short) 89, 0, 0, 0, this);
                return;
            case 91:
                Engine2.allocate((short) 91, 1, 0, 1, this);
                this.children[0] = null;
                this.counters[0] = -1;
                this.children[0] = new int[9];
                Engine.resetSlot(8, this);
                Engine.resetSlot(7, this);
                Engine.resetSlot(6, this);
                Engine.resetSlot(5, this);
                Engine.resetSlot(4, this);
                Engine.resetSlot(2, this);
                return;
            case 92:
                Engine2.allocate((short) 92, 0, 0, 0, this);
                return;
            case 94:
                {
                    Engine2.allocate((short) 94, 2, 0, 0, this);
                    Element element = new Element(122);
                    this.children[1] = element;
                    Tile tile = ((Tile[]) Engine.getRoot().children[1])[0];
                    this.children[0] = tile;
                    this.entryCount = 1;
                    return;
                }
            case 96:
                Engine2.allocate((short) 96, 0, 0, 0, this);
                return;
            case 97:
                Engine2.allocate((short) 97, 0, 0, 0, this);
                return;
            case 98:
                Engine2.allocate((short) 98, 7, 0, 0, this);
                Engine.setupPanel(false, this);
                return;
            case 100:
                Engine2.allocate((short) 100, 1, 0, 0, this);
                this.children[0] = null;
                this.children[0] = new boolean[9];
                this.active = 0;
                this.entryCount = 10;
                return;
            case 101:
                Engine2.allocate((short) 101, 0, 0, 0, this);
                return;
            case 102:
                Engine2.allocate((short) 102, 1, 0, 2, this);
                this.counters[0] = 226;
                this.active = 3;
                return;
            case 104:
                Engine2.allocate((short) 104, 0, 0, 0, this);
                return;
            case 106:
                Engine2.allocate((short) 106, 17, 8, 1, this);
                Engine2.initDefaults(this);
                this.shorts[4] = -1;
                this.children[16] = null;
                this.children[8] = null;
                this.children[7] = null;
                this.children[15] = null;
                this.children[8] = new Element[9];
                this.shorts[7] = 1;
                this.children[7] = new Element[10];
                this.children[15] = new Element[10];
                this.children[16] = new Element[3];
                return;
            case 107:
                Engine2.allocate((short) 107, 0, 0, 0, this);
                return;
            case 108:
                Engine2.allocate((short) 108, 0, 0, 0, this);
                return;
            case 109:
                Engine2.allocate((short) 109, 14, 7, 0, this);
                Engine2.initDefaults(this);
                this.shorts[4] = -1;
                this.children[7] = null;
                this.children[7] = new DataBuffer[12];
                return;
            case 110:
                Engine2.allocate((short) 110, 2, 0, 1, this);
                return;
            case 113:
                Engine2.allocate((short) 113, 18, 0, 0, this);
                return;
            case 116:
                Engine2.allocate((short) 116, 0, 0, 0, this);
                this.active = -1;
                this.entryCount = -1;
                return;
            case 118:
                Engine2.allocate((short) 118, 0, 0, 0, this);
                return;
            case 119:
                Engine2.allocate((short) 119, 1, 0, 1, this);
                this.children[0] = new MenuScreen[5];
                return;
            case 121:
                Engine2.allocate((short) 121, 0, 0, 0, this);
                return;
            case 122:
                Engine2.allocate((short) 122, 3, 0, 0, this);
                return;
            case 124:
                Engine2.allocate((short) 124, 3, 1, 1, this);
                Engine.initPair(this);
                return;
            case 125:
                Engine2.allocate((short) 125, 2, 0, 1, this);
                return;
            case 127:
                {
                    Engine2.allocate((short) 127, 26, 8, 8, this);
                    Engine.initStyle(5243040, this);
                    this.children[17] = null;
                    Element element = new Element(57);
                    this.children[15] = element;
                    Element element2 = new Element(175);
                    this.children[16] = element2;
                    Engine.addChild((Element) this.children[16], this);
                    Engine.addChild((Element) this.children[15], this);
                    return;
                }
            case 130:
                Engine2.allocate((short) 130, 1, 0, 0, this);
                return;
            case 131:
                {
                    Engine2.allocate((short) 131, 11, 11, 2, this);
                    Engine.initGrid(this);
                    Element element = new Element(113);
                    this.children[10] = element;
                    ((Element) this.children[10]).process();
                    Engine2.attach(this);
                    return;
                }
            case 132:
                Engine2.allocate((short) 132, 3, 0, 0, this);
                this.children[0] = new byte[17];
                this.children[1] = null;
                for (int i1 = 0; i1 < 17; i1++) {
                    ((byte[]) this.children[0])[i1] = 0;
                }
                return;
            case 135:
                {
                    Engine2.allocate((short) 135, 2, 2, 0, this);
                    this.children[1] = null;
                    this.shorts[0] = 255;
                    Element element = new Element(35);
                    this.children[0] = element;
                    this.shorts[1] = this.shorts[0];
                    Engine2.root.children[3] = this;
                    Tile[] tiles = new Tile[1];
                    for (int i1 = 0; i1 < 1; i1++) {
                        tiles[i1] = new Tile(0);
                    }
                    this.children[1] = tiles;
                    return;
                }
            case 139:
                Engine2.allocate((short) 139, 0, 0, 0, this);
                return;
            case 141:
                Engine2.allocate((short) 141, 0, 0, 0, this);
                return;
            case 142:
                Engine2.allocate((short) 142, 5, 5, 1, this);
                Engine2.initDefaults(this);
                this.children[4] = new int[1];
                return;
            case 144:
                Engine2.allocate((short) 144, 13, 0, 2, this);
                this.children[1] = null;
                this.children[5] = null;
                this.children[12] = null;
                this.children[9] = null;
                this.children[8] = null;
                this.children[11] = null;
                this.children[7] = null;
                this.children[1] = new Job[45];
                this.children[5] = new Element[6];
                this.children[12] = new Element[4];
                this.children[9] = new Element[4];
                this.children[8] = new Element[4];
                this.children[11] = new Element[300];
                this.children[7] = new Element[300];
                return;
            case 145:
                Engine2.allocate((short) 145, 7, 11, 4, this);
                Engine2.configure(true, this);
                return;
            case 147:
                Engine2.allocate((short) 147, 0, 0, 0, this);
                return;
            case 148:
                Engine2.allocate((short) 148, 5, 7, 0, this);
                Engine2.initDefaults(this);
                this.shorts[4] = -1;
                return;
            case 151:
                Engine2.allocate((short) 151, 1, 0, 0, this);
                return;
            case 152:
            case 155:
                Engine2.allocate((short) 155, 5, 9, 0, this);
                Engine2.prepareView(this);
                return;
            case 153:
                {
                    Engine2.allocate((short) 153, 40, 7, 3, this);
                    Engine2.applyStyle(5046426, this);
                    this.children[18] = null;
                    this.children[38] = null;
                    this.children[12] = null;
                    this.children[17] = null;
                    this.children[16] = null;
                    this.children[30] = null;
                    this.children[24] = null;
                    this.children[21] = null;
                    this.children[18] = new Element[32];
                    Element element = new Element(175);
                    this.children[10] = element;
                    Element element2 = new Element(175);
                    this.children[11] = element2;
                    this.children[38] = new Element[4];
                    this.children[12] = new Element[4];
                    this.children[17] = new Element[3];
                    this.children[16] = new Element[3];
                    this.children[30] = new Element[5];
                    this.children[24] = new Element[6];
                    this.children[21] = new DataBuffer[45];
                    Element element3 = new Element(true, false);
                    this.children[26] = element3;
                    Engine.addChild((Element) this.children[26], this);
                    Engine.addChild((Element) this.children[10], this);
                    Engine.addChild((Element) this.children[11], this);
                    Element element4 = new Element(145);
                    this.children[29] = element4;
                    return;
                }
            case 154:
                {
                    Engine2.allocate((short) 154, 6, 2, 4, this);
                    this.shorts[1] = -1;
                    this.shorts[0] = -1;
                    Owner owner = new Owner(1);
                    this.children[1] = owner;
                    Element element = new Element(116);
                    this.children[0] = element;
                    Owner owner2 = new Owner(2);
                    this.children[2] = owner2;
                    Element element2 = new Element(73);
                    this.children[5] = element2;
                    Element element3 = new Element(161);
                    this.children[4] = element3;
                    this.counters[0] = 25000;
                    this.active = 1;
                    return;
                }
            case 156:
                Engine2.allocate((short) 156, 3, 0, 0, this);
                return;
            case 159:
                Engine2.allocate((short) 159, 2, 2, 0, this);
                this.shorts[1] = 255;
                return;
            case 161:
                Engine2.allocate((short) 161, 1, 0, 2, this);
                this.children[0] = null;
                this.children[0] = new int[27];
                return;
            case 163:
                {
                    Engine2.allocate((short) 163, 12, 7, 2, this);
                    Engine2.applyStyle(4751505, this);
                    Element element = new Element(false, true);
                    this.children[11] = element;
                    Engine.addChild((Element) this.children[11], this);
                    return;
                }
            case 164:
                Engine2.allocate((short) 164, 5, 7, 0, this);
                Engine2.initDefaults(this);
                this.shorts[4] = -1;
                return;
            case 169:
                Engine2.allocate((short) 169, 0, 0, 0, this);
                return;
            case 170:
                {
                    Engine2.allocate((short) 170, 3, 0, 0, this);
                    String string = new String();
                    this.children[1] = string;
                    this.children[0] = null;
                    return;
                }
            case 171:
                {
                    Engine2.allocate((short) 171, 23, 9, 1, this);
                    Engine.initSprite(this);
                    this.children[12] = null;
                    this.children[6] = null;
                    this.children[7] = null;
                    Element element = (Element) Engine2.getActive().children[4];
                    this.children[10] = element;
                    Element element2 = Engine.findLinked(Engine2.getActive());
                    this.children[15] = element2;
                    this.children[12] = new Element2[9];
                    this.children[6] = new byte[4875];
                    this.children[7] = new byte[4875];
                    GameState gameState = new GameState(1);
                    this.children[11] = gameState;
                    Slot slot = new Slot(0);
                    this.children[13] = slot;
                    Engine2.load(Engine2.settingsOf(Engine.getCurrent()), this);
                    return;
                }
            case 173:
                {
                    Engine2.allocate((short) 173, 4, 0, 6, this);
                    this.children[1] = null;
                    this.children[2] = null;
                    this.counters[4] = 0;
                    DataBuffer dataBuffer = new DataBuffer(1);
                    this.children[0] = dataBuffer;
                    return;
                }
            case 174:
                Engine2.allocate((short) 174, 0, 0, 0, this);
                return;
            case 175:
                Engine2.allocate((short) 175, 4, 0, 0, this);
                return;
            case 176:
                Engine2.allocate((short) 176, 8, 10, 2, this);
                Engine2.initDefaults(this);
                this.shorts[4] = -1;
                this.shorts[7] = 1;
                return;
            case 178:
                Engine2.allocate((short) 178, 7, 0, 0, this);
                return;
            case 180:
                Engine2.allocate((short) 180, 0, 0, 0, this);
                return;
            case 183:
                Engine2.allocate((short) 183, 4, 0, 0, this);
                this.children[3] = null;
                this.children[1] = null;
                this.children[2] = null;
                this.children[3] = new int[12][];
                this.children[1] = new DataBuffer[5];
                this.children[2] = new DataBuffer[4];
                for (int i1 = 0; i1 < 12; i1++) {
                    ((int[][]) this.children[3])[i1] = new int[2];
                }
                // Slots 0 to 4 and slot 6 start at 100, the others at 0.
                for (int i1 = 0; i1 < 12; i1++) {
                    byte b = (byte) i1;
                    boolean inFirstGroup = b >= 0 && b <= 4;
                    if (!inFirstGroup && i1 != 6) {
                        Engine.setValue((byte) i1, 0, this);
                    } else {
                        Engine.setValue((byte) i1, 100, this);
                    }
                }
                return;
            case 184:
                {
                    Engine2.allocate((short) 184, 6, 0, 1, this);
                    Vector vector = new Vector(0, 32);
                    this.children[4] = vector;
                    return;
                }
            case 187:
                Engine2.allocate((short) 187, 0, 0, 0, this);
                return;
            case 188:
                {
                    Engine2.allocate((short) 188, 6, 9, 1, this);
                    Engine2.initDefaults(this);
                    this.shorts[5] = 0;
                    DataBuffer dataBuffer = new DataBuffer(1);
                    this.children[2] = dataBuffer;
                    this.shorts[7] = 1;
                    return;
                }
            case 189:
                {
                    Engine2.allocate((short) 189, 6, 0, 0, this);
                    Element element = new Element(7);
                    this.children[4] = element;
                    Element element2 = new Element(33);
                    this.children[5] = element2;
                    Engine.link(this, (Element) this.children[4]);
                    return;
                }
            default:
                {
                    Engine2.allocate((short) 192, 9, 0, 2, this);
                    this.children[1] = null;
                    this.children[1] = new Layout[300];
                    Unit unit = new Unit(4);
                    this.children[2] = unit;
                    Unit unit2 = new Unit(0);
                    this.children[3] = unit2;
                    Unit unit3 = new Unit(2);
                    this.children[4] = unit3;
                    Unit unit4 = new Unit(3);
                    this.children[5] = unit4;
                    Unit unit5 = new Unit(5);
                    this.children[6] = unit5;
                    Unit unit6 = new Unit(7);
                    this.children[7] = unit6;
                    Unit unit7 = new Unit(1);
                    this.children[8] = unit7;
                    Element element = new Element(27);
                    this.children[0] = element;
                    return;
                }
        }
    }
}
