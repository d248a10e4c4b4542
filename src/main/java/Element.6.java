import java.io.InputStream;

public class Element {

    public short kind;
    public short active;
    public short entryCount;
    public int[] counters;
    public short[] shorts;
    public Object[] children;

    public boolean accepts(int key) {
        switch (kind) {
            case 8: {
                boolean handled = (MenuScreen) children[11] != null && ((MenuScreen) children[11]).accepts(key);
                return handled || Engine2.handleKey(key);
            }
            case 40: {
                boolean handled = ((MenuScreen) children[13] != null && ((MenuScreen) children[13]).accepts(key))
                        || ((MenuScreen) children[14] != null && ((MenuScreen) children[14]).accepts(key))
                        || ((MenuScreen) children[15] != null && ((MenuScreen) children[15]).accepts(key));
                boolean result = handled;
                if (!handled) {
                    switch (key) {
                        case 2: {
                            Engine.beginAction(this);
                            byte status = Engine.checkStatus(false, (Element) children[9]);
                            if (status != 2) {
                                Engine.applyStatus(status == 0 ? 5 : 4, this);
                            }
                            Engine2.closeMenu(false, false, false, this);
                            break;
                        }
                        case 4:
                            Engine.beginAction(this);
                            Engine2.openPanel((byte) 0, this);
                            break;
                        case 5: {
                            Engine.beginAction(this);
                            Element owner = (Element) children[9];
                            Slot slot = Engine2.slotOf((Element) owner.children[4]);
                            Layout layout = slot.layout;
                            slot.layout = layout;
                            slot.width = layout.width;
                            slot.height = layout.height;
                            slot.state = 2;
                            Engine2.setMode((byte) 5, (Element) owner.children[6]);
                            Engine2.showDialog((byte) 0, null, this);
                            break;
                        }
                        case 6: {
                            Element loader = (Element) ((Element) children[9]).children[3];
                            loader.active = 0;
                            loader.entryCount = 0;
                            // block until the loader reports completion
                            while (!Engine2.isLoaded(loader)) {
                                Engine2.waitFor(2000, loader);
                            }
                            loader.active = 1;
                            break;
                        }
                        case 7:
                            Engine.beginAction(this);
                            if (24 != counters[1]) {
                                Engine2.resetNode((Element) children[1]);
                            }
                            counters[3] = 6;
                            Engine.setVisible(true, (Element) ((Element) Engine.getRoot().children[10]).children[6]);
                            entryCount = 1;
                            break;
                        default:
                            result = Engine2.handleDefault(this);
                            break;
                    }
                }
                Engine.finishAction(this);
                return result || Engine2.handleKey(key);
            }
            case 46:
            case 90:
            case 143:
            case 181:
            case 185:
                return Engine2.handleKey(key);
            case 52: {
                boolean notBusy = false;
                if (key == -35) {
                    notBusy = !Engine2.isBusy();
                }
                boolean handled = Engine2.handleKey(key);
                Element target = (Element) ((Element) Engine.getRoot().children[10]).children[9];
                if (notBusy) {
                    Engine.signal(1, false, target);
                }
                return handled;
            }
            case 112: {
                boolean handled = false;
                if (key == 11) {
                    Element player = Engine2.getPlayer();
                    Element linked = Engine.getLinked(Engine2.getPlayer());
                    Region region = (Region) ((Element) Engine.getRoot().children[10]).children[11];
                    boolean refresh = true;
                    handled = true;
                    int index = Engine.indexFor(counters[7], linked);
                    if (Engine2.isFull(linked)) {
                        player.counters[0] = index;
                        Engine2.sendEvent(-48, region);
                    } else if (Engine2.isValidIndex(index, linked) && !((boolean[]) linked.children[1])[index]) {
                        player.counters[0] = index;
                        int current = Engine.currentIndex(player);
                        if (Engine.isEnabled()) {
                            if (current == index && !((boolean[]) linked.children[0])[current]) {
                                Engine2.sendEvent(-50, region);
                            } else if (current != 9 && !((boolean[]) linked.children[0])[current]) {
                                Engine2.sendEvent(8, region);
                            } else {
                                Engine2.sendEvent(-48, region);
                            }
                        } else {
                            Engine2.sendEvent(-48, region);
                        }
                    } else {
                        Engine.signal(1, false, (Element) ((Element) Engine.getRoot().children[10]).children[9]);
                        refresh = false;
                    }
                    if (refresh) {
                        Engine2.refreshScreen(Engine.getRoot());
                    }
                }
                return handled || Engine2.handleKey(key);
            }
            case 115: {
                boolean handled = Engine2.handleKey(key);
                // keys -90..-64 select an entry directly
                if (!handled && key <= -64 && key >= -90) {
                    Element root = Engine.getRoot();
                    Engine2.refreshScreen(root);
                    short id = (short) Engine2.keyToId(key);
                    Engine2.selectEntry(id);
                    Engine.selectId(id);
                    handled = Engine2.handleKey(-56);
                }
                return handled;
            }
            case 123: {
                boolean handled = Engine2.handleKey(key);
                if (key == -35 || key == -36) {
                    handled = Engine2.handleKey(-56);
                }
                return handled;
            }
            case 160: {
                boolean handled = false;
                Element first = (Element) Engine2.childAt(5, (Element) children[4]);
                Element second = (Element) Engine2.childAt(6, (Element) children[4]);
                if (key != 0 && (key == -32 || key == (byte) first.shorts[10] || key == (byte) second.shorts[10])) {
                    DataBuffer text = (DataBuffer) ((Element) ((Element) Engine.getRoot().children[10]).children[13]).children[0];
                    Engine2.copyText((DataBuffer) ((Element[]) children[11])[((Element) children[13]).counters[2]].children[1], text);
                    if (((Element) children[12]).counters[1] > 0) {
                        handled = Engine2.handleKey((byte) Engine2.entryAt(((Element) children[12]).counters[2], (Element) children[12]).shorts[10]);
                    }
                } else {
                    handled = Engine2.handleKey(key);
                }
                return handled;
            }
            default:
                return Engine2.handleKey(key);
        }
    }

    public void release() {
        switch (kind) {
            case 4:
            case 62:
            case 78:
            case 127:
            case 186:
            case 190: {
                Element child = (Element) children[9];
                if (child.kind != 98) {
                    return;
                }
                Engine.releaseNode(child);
                return;
            }
            case 66:
            case 86:
            case 133:
            case 140:
            case 146:
            case 153:
            case 163:
                return;
            case 79:
            case 123:
                Engine.releaseElement(this);
                Engine.setVisible(false, (Element) children[12]);
                return;
            case 112:
                if ((Element) children[22] != null) {
                    Element slot = (Element) children[22];
                    slot.children[0] = null;
                    slot.counters[0] = -1;
                }
                if ((Element) children[24] != null) {
                    Element slot = (Element) children[24];
                    slot.children[0] = null;
                    slot.counters[0] = -1;
                }
                if ((Element) children[23] != null) {
                    Element slot = (Element) children[23];
                    slot.children[0] = null;
                    slot.counters[0] = -1;
                }
                Engine.releaseElement(this);
                return;
            case 160:
                Engine.releaseElement(this);
                Engine2.setText(null, (Element) ((Element) children[9]).children[2]);
                return;
            default:
                Engine.releaseElement(this);
                return;
        }
    }

    public void ensureSubNode() {
        switch (kind) {
            case 8:
            case 40:
            case 46:
            case 90:
            case 143:
            case 172:
            case 181:
            case 185: {
                Element node = new Element(7);
                children[1] = node;
                break;
            }
            case 123: {
                Element node = new Element(148);
                children[1] = node;
                break;
            }
            case 128: {
                Element node = new Element((Element) children[11], 152);
                children[1] = node;
                break;
            }
            default: {
                Element node = new Element(155);
                children[1] = node;
            }
        }
    }

    public boolean hasContent() {
        switch (kind) {
            case 3:
            case 8:
            case 46:
            case 64:
            case 80:
            case 90:
            case 105:
            case 136:
            case 143:
            case 150:
            case 168:
            case 172:
            case 177:
            case 181:
            case 185:
            case 189:
                return true;
            case 36:
                return shorts[9] != 0 || shorts[8] != 0 || ((Element) children[4]).hasContent();
            case 40:
                return (MenuScreen) children[12] == null && ((Element) children[17]).hasContent();
            case 119: {
                // an empty list counts as having content
                boolean result = counters[0] <= 0;
                for (int index = 0; index < counters[0]; index++) {
                    result |= ((MenuScreen[]) children[0])[index].hasContent();
                }
                return result;
            }
            default:
                return active != 0 && Engine2.stateOf(this) != 5;
        }
    }

    public void activate() {
        switch (kind) {
            case 3:
            case 8:
            case 46:
            case 64:
            case 80:
            case 90:
            case 105:
            case 136:
            case 143:
            case 150:
            case 168:
            case 172:
            case 177:
            case 181:
            case 185:
            case 189:
                return;
            case 36:
                shorts[8] = 1;
                if ((Element) children[11] != null) {
                    Engine.setVisible(shorts[7] != 0, (Element) children[11]);
                }
                return;
            case 40:
                if ((Element) children[10] != null) {
                    ((Element) children[10]).activate();
                }
                return;
            case 152:
            case 155:
                shorts[7] = 1;
                return;
            default:
                if (active != 0) {
                    Element sub = (Element) children[1];
                    if (sub != null) {
                        sub.activate();
                    }
                }
                return;
        }
    }

    public void apply(boolean visible) {
        Engine.setEnabled(visible, (Element) children[0]);
        Engine.setVisible(visible, (Element) children[0]);
    }

    public void update2() {
        for (int index = 0; index <= 4; index++) {
            int value = Engine2.statValue((byte) index, Engine.statsOf(Engine2.getPlayer()));
            if (value != ((int[]) children[2])[index]) {
                Element panel = (Element) children[0];
                Engine2.setEntryText((Element[]) panel.children[8], (byte) index, Engine.formatValue((DataBuffer) panel.children[9], value));
                ((int[]) children[2])[index] = value;
            }
        }
        if (kind != 136) {
            Engine2.updateLayout(this);
        } else {
            Engine2.updateAltLayout(this);
        }
        Element current = Engine.getActive();
        // 16.16 fixed-point sum, rounded to a whole percentage
        int base = (100 * Engine.levelOf(Engine.getState()) << 16) / 9;
        int bonus = (Engine.rankOf(current) << 16) / 6;
        if (Engine.hasBonus(current) || Engine2.hasBuff(current)) {
            bonus += 1092266;
        }
        int percent = base + bonus + 32768 >> 16 << 16 >> 16;
        if (percent > 100) {
            percent = 100;
        }
        if (percent != counters[0]) {
            Element bar = (Element) children[0];
            Engine.setPercent(percent < 100 ? percent : 100, bar);
            counters[0] = percent;
        }
    }

    public Element(int x, int y, int width, int height, int style, int type) {
        if (type == 4) {
            Engine2.initElement((short) 4, 24, 8, 11, this);
            Engine2.initBounds(x, y, width, height, style, this);
        } else if (type == 79) {
            Engine2.initElement((short) 79, 13, 0, 11, this);
            Engine.initFrame(x, y, width, height, style, this);
        } else if (type == 78) {
            Engine2.initElement((short) 78, 24, 8, 12, this);
            Engine2.initBounds(x, y, width, height, style, this);
        } else if (type == 190) {
            Engine2.initElement((short) 190, 29, 8, 11, this);
            Engine2.initBounds(x, y, width, height, style, this);
        } else {
            Engine2.initElement((short) 123, 13, 0, 11, this);
            Engine.initFrame(x, y, width, height, style, this);
            active = 0;
        }
    }

    public void refresh() {
        ((Element) children[0]).update();
    }

    public void step() {
        if (kind != 119) {
            ((Element) children[0]).advance();
            return;
        }
        for (int index = 0; index < counters[0]; index++) {
            ((MenuScreen[]) children[0])[index].step();
        }
    }

    public void restart() {
        ((Element) children[0]).process();
        Engine.setPaused(false, this);
        counters[1] = 3000;
        Engine2.resetTimer(this);
        update2();
    }

    public boolean matches(int x, int y) {
        for (int index = 0; index < counters[0]; index++) {
            if (((MenuScreen[]) children[0])[index].matches(x, y)) {
                return true;
            }
        }
        return false;
    }

    public boolean isReady() {
        return (Element) children[0] != null && Engine.isDone((Element) children[0]);
    }

    public void commit() {
        Engine.commitNode((Element) children[0]);
    }

    public Element(byte style, boolean enabled, int type) {
        if (type != 140) {
            Engine2.initElement((short) 86, 14, 9, 2, this);
            Engine2.initPanel(style, enabled, 4980888, this);
            return;
        }
        Engine2.initElement((short) 140, 20, 9, 3, this);
        Engine2.initPanel(style, enabled, 5013657, this);
        children[14] = null;
        children[19] = null;
        children[17] = null;
        children[14] = new Element[10];
        children[19] = new Element[10];
        children[17] = new Element[10];
        counters[2] = 5;
    }

    public Element(DataBuffer source, int type) {
        if (type != 95) {
            Engine2.initElement((short) 158, 3, 0, 0, this);
            children[2] = null;
            DataBuffer copy = new DataBuffer(source, 1);
            children[1] = copy;
            Engine.registerResource(this);
            return;
        }
        Engine2.initElement((short) 95, 3, 0, 5, this);
        children[0] = new byte[4];
        DataBuffer path = new DataBuffer(1);
        children[1] = path;
        DataBuffer target = (DataBuffer) children[1];
        DataBuffer withSuffix = Engine2.concat(source, Engine.stringById((short) 47));
        Engine2.copyText(Engine2.concat(Engine.stringById((short) 46), withSuffix), target);
        Engine2.openStream(0, this);
        if ((InputStream) children[2] != null) {
            counters[1] = 4096;
            counters[4] = counters[1];
            int first = Engine2.readInt(this);
            int second = Engine2.readInt(this);
            counters[2] = counters[2] + 8;
            if (first == 0 || second < first) {
                first = second;
            }
            counters[4] = first;
            counters[1] = second;
            counters[3] = first;
            Engine2.seek(0, this);
        }
    }

    public Element(int x, int y, int value, int type) {
        if (type == 181) {
            Engine2.initElement((short) 181, 8, 0, 8, this);
            Engine2.setOrigin(x, y, this);
            counters[6] = value;
            counters[5] = 1;
        } else if (type == 46) {
            Engine2.initElement((short) 46, 8, 0, 8, this);
            Engine2.setOrigin(x, y, this);
            counters[6] = value;
            counters[5] = 1;
        } else {
            Engine2.initElement((short) 185, 8, 0, 8, this);
            Engine2.setOrigin(x, y, this);
            counters[6] = value;
            counters[5] = 1;
        }
    }

    public Element(int x, int y, int first, int second, int third, int fourth, int fifth, int sixth) {
        Engine2.initElement((short) 103, 11, 0, 12, this);
        Engine.setPosition(x, y, this);
        active = 1;
        counters[11] = first;
        counters[8] = second;
        counters[9] = third;
        counters[6] = fifth;
        counters[10] = fourth;
        counters[7] = sixth;
        Element toggle = new Element(true, true);
        children[10] = toggle;
        Engine.attach((Element) children[10], this);
        Element checkbox = new Element(false, 98);
        children[9] = checkbox;
        Engine.attach((Element) children[9], this);
    }

    public Element(boolean first, boolean second, boolean third) {
        Engine2.initElement((short) 133, 12, 10, 2, this);
        Engine2.setColor(4751505, this);
        children[10] = null;
        children[10] = new Element[8];
        shorts[7] = (short) (first ? 1 : 0);
        shorts[8] = (short) (second ? 1 : 0);
        shorts[9] = (short) (third ? 1 : 0);
    }

    public Element(int x, int y, boolean flag) {
        Engine2.initElement((short) 112, 30, 4, 8, this);
        Engine2.setLocation(x, y, this);
        children[16] = null;
        children[15] = null;
        children[10] = null;
        children[27] = null;
        children[28] = null;
        children[17] = null;
        Element checkbox = new Element(false, 98);
        children[11] = checkbox;
        Element list = new Element(57);
        children[12] = list;
        Element toggle = new Element(true, true);
        children[19] = toggle;
        children[16] = new DataBuffer[3];
        children[15] = new SpriteFrame[3];
        children[10] = new byte[12][];
        children[27] = new int[3];
        children[28] = new int[3];
        shorts[1] = (short) (flag ? 1 : 0);
        shorts[2] = 1;
        counters[7] = 0;
        children[17] = new DataBuffer[3];
        Engine.attach((Element) children[19], this);
        Engine.attach((Element) children[11], this);
        Engine.attach((Element) children[12], this);
    }

    public Element(int x, int y, Layout layout) {
        Engine2.initElement((short) 37, 4, 0, 6, this);
        children[3] = null;
        counters[3] = x;
        counters[4] = y;
        counters[1] = -1;
        counters[2] = -1;
        int[] cells = new int[Engine2.sizeOf(layout) * Engine2.sizeOf(layout) * 2];
        children[3] = cells;
        children[1] = layout;
    }

    public Element(short first, short second, byte count, byte state) {
        Engine2.initElement((short) 28, 1, 2, 0, this);
        shorts[0] = first;
        shorts[1] = second;
        this.entryCount = count;
        this.active = state;
    }

    public Element(boolean checked, int type) {
        if (type != 145) {
            Engine2.initElement((short) 98, 7, 0, 0, this);
            Engine.initToggle(checked, this);
            return;
        }
        Engine2.initElement((short) 145, 7, 11, 4, this);
        Engine2.initCheckbox(checked, this);
    }

    public Element(Element2 owner, int type) {
        Engine2.initElement((short) 137, 4, 7, 1, this);
        children[2] = null;
        children[3] = null;
        Slot slot = Engine2.newSlot();
        children[1] = slot;
        children[0] = owner;
        children[2] = new short[64];
        children[3] = new short[64];
        // per-cell offsets of an 8x8 grid
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                short[] offsetsX = (short[]) children[2];
                int cell = row * 8 + col;
                offsetsX[cell] = (short) (-row * 8 + col * 4);
                ((short[]) children[3])[cell] = (short) (-row * 2 - col * 8);
            }
        }
        shorts[4] = 0;
        shorts[5] = 0;
        shorts[6] = 0;
        shorts[3] = 0;
        shorts[0] = 0;
        shorts[1] = 0;
        shorts[2] = 0;
        active = 0;
    }

    public Element(boolean enabled, boolean selected) {
        Engine2.initElement((short) 53, 9, 0, 2, this);
        children[3] = null;
        active = (short) (enabled ? 1 : 0);
        entryCount = (short) (selected ? 1 : 0);
        counters[1] = 0;
    }

    public Element(int value, byte count) {
        Engine2.initElement((short) 0, 2, 0, 2, this);
        this.entryCount = count;
        counters[1] = value;
    }

    public Element(DataBuffer first, DataBuffer second, DataBuffer third, DataBuffer fourth, DataBuffer fifth, Element2 owner, int type) {
        Engine2.initElement((short) 85, 4, 0, 0, this);
        DataBuffer firstCopy = new DataBuffer(first, 1);
        children[1] = firstCopy;
        new DataBuffer(second, 1);
        DataBuffer fifthCopy = new DataBuffer(fifth, 1);
        children[2] = fifthCopy;
        new DataBuffer(fourth, 1);
        DataBuffer thirdCopy = new DataBuffer(third, 1);
        children[3] = thirdCopy;
        children[0] = owner;
    }

    public Element(DataBuffer first, DataBuffer second, int type) {
        Engine2.initElement((short) 117, 2, 0, 1, this);
        DataBuffer firstCopy = new DataBuffer(first, 1);
        children[1] = firstCopy;
        DataBuffer secondCopy = new DataBuffer(second, 1);
        children[0] = secondCopy;
    }

    public Element(int x, int y, int value, Layout layout) {
        Engine2.initElement((short) 182, 3, 0, 5, this);
        counters[2] = x;
        counters[3] = y;
        counters[1] = value;
        children[1] = layout;
        byte type = layout.type;
        if (type == 5) {
            entryCount = 1;
            counters[0] = counters[1];
            return;
        }
        if (type == 6) {
            entryCount = 1;
            active = 1;
            counters[0] = counters[1];
            counters[4] = 350;
        }
    }

    public Element(DataBuffer text, byte style, int color) {
        Engine2.initElement((short) 120, 3, 0, 4, this);
        Engine.initLabel(text, style, color, true, this);
    }
}
