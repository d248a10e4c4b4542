// The per-kind update step of Element. Members used here but declared with the rest of the
// class: update(int, int), refresh(), restart(), apply(boolean), getParent() and the constructors.
public class Element {
    public int[] counters;

    public short kind;
    public short entryCount;

    public short active;

    public short[] dims;
    public Object[] slots;

    public void process() {
        switch (this.kind) {
            case 6:
                if ((Element) this.slots[2] != null) {
                    ((Element) this.slots[2]).process();
                }
                break;
            case 8: {
                Engine.prepare(this);
                ((Element) this.slots[13]).process();
                Engine2.connect((Element) this.slots[7], (Element) this.slots[13]);
                Element sessionRoot = (Element) Engine2.field(12, (Element) this.slots[4]);
                Element pos = (Element) this.slots[13];
                Element table = (Element) pos.slots[1];
                if (!(table.slots[2] == table.slots[3] || pos == sessionRoot)) {
                    Engine2.swap(pos, table);
                    Element oldTail = (Element) sessionRoot.slots[0];
                    if (oldTail == null) {
                        table.slots[2] = pos;
                    }
                    pos.slots[0] = oldTail;
                    sessionRoot.slots[0] = pos;
                }
                Engine.settle(pos);
                this.active = (short) 1;
                Engine.attach((DataBuffer) Engine2.field(33, (Element) this.slots[4]), (Element) this.slots[6]);
                Engine.adjust(-45, (Element) this.slots[6]);
                Engine.attach((DataBuffer) Engine2.field(30, (Element) this.slots[4]), (Element) this.slots[5]);
                Engine.adjust(-45, (Element) this.slots[5]);
                break;
            }
            case 18:
                ((Element) this.slots[5]).process();
                break;
            case 19:
            case 57:
            case 69:
            case 99:
            case 156:
                break;
            case 26:
                Engine2.freeze(this);
                Engine2.push((Element) this.slots[8]);
                if (this.kind != 26) {
                    Engine.clear(this);
                    break;
                } else {
                    Engine.reset(this);
                    break;
                }
            case 31:
            case 165:
                Engine2.freeze(this);
                break;
            case 34:
                Engine2.freeze(this);
                Engine2.push((Element) this.slots[8]);
                if (this.kind != 26) {
                    Engine.clear(this);
                    break;
                } else {
                    Engine.reset(this);
                    break;
                }
            case 36: {
                ((Element) this.slots[5]).process();
                Element parent = (Element) this.slots[8];
                Engine.bindLink((Element) Engine2.current().slots[4], parent);
                ((Element) this.slots[6]).process();
                Engine2.bindNodes((Element) this.slots[13], (Element) this.slots[8]);
                Engine2.bindNodes((Element) this.slots[13], (Element) this.slots[6]);
                ((GameState) this.slots[9]).owner = (Element) this.slots[13];
                Engine2.bindNodes((Element) this.slots[13], (Element) this.slots[12]);
                if (Engine2.isLinked(Engine2.global())) {
                    Engine2.flushTo(Engine2.current());
                }
                Engine2.recycle(this);
                break;
            }
            case 37: {
                this.counters[0] = 0;
                this.counters[5] = 0;
                this.entryCount = (short) 0;
                this.counters[1] = -1;
                this.counters[2] = -1;
                int dim = Engine2.lengthOf((Layout) this.slots[1]);
                int total = dim * dim * 2;
                int idx = 0;
                while (idx < total) {
                    ((int[]) this.slots[3])[idx] = 0;
                    idx++;
                }
                break;
            }
            case 40: {
                Element focus = Engine.lookupNode(Engine2.current());
                Engine2.release((Element) this.slots[8]);
                this.dims[0] = 0;
                Engine.prepare(this);

                Element tmp = (Element) this.slots[10];
                tmp.process();
                Engine2.connect((Element) this.slots[1], tmp);
                Engine2.drop(tmp);
                Engine2.spawn(true, true, Engine2.weightOf(focus), this);
                Engine2.emit((byte) 5, Engine2.slotOf((Element) ((Element) this.slots[9]).slots[4]));

                ((Element) this.slots[8]).restart();

                if ((Element) Engine.getActive(Engine2.current()).slots[2] != null) {
                    Engine2.enable(true, this);
                } else {
                    Element shared = (Element) this.slots[8];
                    if (shared.kind != 136) {
                        Engine.dispose(shared);
                    } else {
                        Engine2.retire(shared);
                    }
                }
                byte absoluteIndex = (byte) 10;
                Element tail = Engine2.head();
                if (Engine2.hasValue(tail)) {
                    absoluteIndex = (byte) tail.entryCount;
                }
                if (absoluteIndex != 10) {
                    this.dims[1] = (short) absoluteIndex;
                }

                Engine2.recycle(tmp);
                if (!Engine2.isMoving(focus)) {
                    Engine.markIdle(this);
                }
                if (Engine2.hasTarget(focus)) {
                    Engine.setFlag(true, (Element) this.slots[8]);
                }
                this.counters[9] = 0;
                this.counters[10] = -1;
                this.counters[7] = 0;
                this.counters[8] = -1;
                Engine.complete(this);
                break;
            }
            case 46:
                Engine2.shutdown(this);
                break;
            case 49:
                Engine2.freeze(this);
                Engine2.push((Element) this.slots[8]);
                break;
            case 52: {
                Engine2.freeze(this);
                Element source = (Element) this.slots[0];
                if (source != null && Engine.kindOf(source) == 13) {
                    int slotIdx = Engine2.probe((Element) this.slots[8], -30);
                    if (slotIdx >= 0) {
                        Engine2.removeAt((Element) this.slots[8], slotIdx);
                    }
                }
                Element matchPos = (Element) ((Element) Engine.root().slots[10]).slots[2];
                Engine.setValue((Element) Engine2.field(5, (Element) this.slots[4]), Engine2.isFull() ? 1 : 0);
                Engine.setValue((Element) Engine2.field(6, (Element) this.slots[4]), (int) (byte) matchPos.active);
                Engine2.setAt((Element) this.slots[8], 0, this.counters[6]);

                Element decodeRef = (Element) this.slots[11];
                Engine2.store(Engine2.bufferAt((Element) this.slots[8], 0), decodeRef);
                Element lastNode = Engine2.nodeAt(((Element) this.slots[8]).counters[2], (Element) this.slots[8]);
                ((Element) this.slots[6]).apply((byte) lastNode.dims[4] == -1);
                break;
            }
            case 53:
                if ((Element) this.slots[1] == null) {
                    this.slots[1] = new Element((Element) this.slots[8], this.active != 0, this.entryCount != 0);
                    Element job = (Element) this.slots[1];
                    Job shown = (Job) this.slots[0];
                    Element[] servers = (Element[]) job.slots[2];
                    Element[] queues = (Element[]) job.slots[0];
                    Element store = (Element) job.slots[1];
                    Element first = new Element(25);
                    Engine.setVisible(job.active != 0, first);
                    servers[0] = first;
                    Element second = new Element(25);
                    Engine.setVisible(job.entryCount != 0, second);
                    servers[1] = second;
                    Element third = new Element(25);
                    servers[2] = third;
                    Engine.initNode(job);
                    queues[0] = new Element(first, shown, 162);
                    queues[1] = new Element(second, shown, 157);
                    queues[2] = new Element(third, shown, 42);
                    for (int j = 0; j < 3; j++) {
                        queues[j].process();
                        Element server = servers[j];
                        Engine2.connect(store, server);
                        Engine2.drop(server);
                    }
                    Engine.finish(this);
                }
                break;
            case 56:
                ((Element) this.slots[0]).process();
                break;
            case 73: {
                Element self = (Element) Engine2.current().slots[4];
                int row;
                boolean ready = false;
                for (row = (byte) 19; row < (byte) 84 && !ready; row++) {
                    if (this.counters[8] == -1 && Engine2.isFree(0, row, self)) {
                        ready = this.counters[1] != -1;
                        this.counters[8] = row + 1;
                    }
                    if (this.counters[1] == -1 && Engine2.isFree(140, row, self)) {
                        ready = this.counters[8] != -1;
                        this.counters[1] = row;
                    }
                }
                ready = false;
                for (int c = (byte) 33; c < (byte) 108 && !ready; c++) {
                    if (this.counters[4] == -1 && Engine2.isFree(c, 0, self)) {
                        ready = this.counters[6] != -1;
                        this.counters[4] = c;
                    }
                    if (this.counters[6] == -1 && Engine2.isFree(c, 102, self)) {
                        ready = this.counters[4] != -1;
                        this.counters[6] = c + 1;
                    }
                }
                ready = false;
                for (int r = (byte) 19; r < (byte) 84 && !ready; r++) {
                    for (int c = (byte) 33; c < (byte) 108 && !ready; c++) {
                        if (Engine2.isOpen(c, r, self)) {
                            ready = true;
                            this.counters[5] = r - 21;
                        }
                    }
                }
                ready = false;
                for (int r = (byte) 83; r >= (byte) 19 && !ready; r--) {
                    for (int c = (byte) 33; c < (byte) 108 && !ready; c++) {
                        if (Engine2.isOpen(c, r, self)) {
                            ready = true;
                            this.counters[7] = r + 21;
                        }
                    }
                }
                ready = false;
                for (int c = (byte) 33; c < (byte) 108 && !ready; c++) {
                    for (int r = (byte) 19; r < (byte) 84 && !ready; r++) {
                        if (Engine2.isOpen(c, r, self)) {
                            ready = true;
                            this.counters[9] = c - 21;
                        }
                    }
                }
                ready = false;
                for (int c = (byte) 107; c >= (byte) 33 && !ready; c--) {
                    for (int r = (byte) 19; r < (byte) 84 && !ready; r++) {
                        if (Engine2.isOpen(c, r, self)) {
                            ready = true;
                            this.counters[2] = c + 21;
                        }
                    }
                }
                break;
            }
            case 77:
                Engine2.freeze(this);
                Engine.configure(0, false, (Element) this.slots[8]);
                ((Element) this.slots[15]).dims[9] = (short) 12;
                ((Element) this.slots[6]).apply(false);
                Engine2.lock(this);
                break;
            case 79:
                Engine.rebuild(this);
                break;
            case 90:
            case 143:
            case 172:
                Engine.prepare(this);
                break;
            case 98:
                for (int i = 0; i < 2; i++) {
                    Element entry = ((Element[]) this.slots[1])[i];
                    Engine.link((Element) this.slots[6], entry.counters[0], entry);
                    ((Element) this.slots[6]).getParent().dims[3] = (short) 1;
                    ((Element[]) this.slots[4])[i] = new Element(32);
                    Engine.wire(((Element[]) this.slots[1])[i], ((Element[]) this.slots[4])[i]);
                }
                ((Element[]) this.slots[4])[0].update(0, 0);
                if ((Element) this.slots[5] != null) {
                    for (int i2 = 0; i2 < 2; i2++) {
                        Element entry = ((Element[]) this.slots[0])[i2];
                        Engine.link((Element) this.slots[5], entry.counters[0], entry);
                        ((Element) this.slots[5]).getParent().dims[3] = (short) 1;
                        ((Element[]) this.slots[3])[i2] = new Element(32);
                        Engine.wire(((Element[]) this.slots[0])[i2], ((Element[]) this.slots[3])[i2]);
                    }
                    ((Element[]) this.slots[3])[0].update(0, 0);
                }
                break;
            case 103: {
                Engine2.freeze(this);
                Engine2.push((Element) this.slots[8]);
                Element frame = (Element) this.slots[4];
                Engine.bindFrame((DataBuffer) Engine2.field(this.counters[11], frame), (Element) this.slots[10]);
                DataBuffer pageBuffer = (DataBuffer) Engine2.field(this.counters[8], frame);
                Engine.attachBuffer((Element) this.slots[8], pageBuffer, true);
                Element frameSlot = (Element) this.slots[10];
                Engine2.store(Engine2.currentBuffer((Element) this.slots[8]), frameSlot);
                Engine.attach((DataBuffer) Engine2.field(this.counters[10], frame), (Element) this.slots[6]);
                Engine.adjust(this.counters[9], (Element) this.slots[6]);
                Engine.attach((DataBuffer) Engine2.field(this.counters[7], frame), (Element) this.slots[5]);
                Engine.adjust(this.counters[6], (Element) this.slots[5]);
                break;
            }
            case 106:
                Engine.prepareWith(Engine2.global().counters[0], this);
                Engine.setFlag(true, this);
                for (int i3 = 0; i3 < 5; i3++) {
                    Engine2.setSlot((Element[]) this.slots[8], i3, 0);
                }
                for (int i4 = 6; i4 < 9; i4++) {
                    Engine2.setSlot((Element[]) this.slots[8], i4 - 1, 0);
                }
                Engine.sync(0, this);
                Engine.markDirty(0, this);
                Engine2.resetSlots(this);
                for (int i5 = 0; i5 < 10; i5++) {
                    ((Element[]) this.slots[7])[i5] = new Element(((Element[]) this.slots[15])[i5], (Job) this.slots[5], 43);
                    ((Element[]) this.slots[7])[i5].process();
                }
                this.slots[13] = ((Element) this.slots[11]).getParent();
                this.slots[6] = new Element((Element) this.slots[13], (Job) this.slots[5], 43);
                ((Element) this.slots[6]).process();
                break;
            case 109: {
                Engine.place((short) 0, (short) 0, Engine.blockX((Element) this.slots[13]), Engine.blockY((Element) this.slots[13]), this);
                Element cursor = Engine.lookupNode(Engine2.current());
                Engine2.setPhase(cursor.counters[2] % 12, this);
                Engine2.pushAt(cursor.counters[1], this);
                int count = Engine2.countOf(cursor);
                Element dataRef = (Element) this.slots[9];
                Engine.attach(Engine2.bufferFor(count), dataRef);
                break;
            }
            case 112: {
                Engine2.freeze(this);
                ((int[]) this.slots[27])[0] = -41;
                ((int[]) this.slots[28])[0] = -31;
                ((int[]) this.slots[27])[1] = 0;
                ((int[]) this.slots[28])[1] = -38;
                ((int[]) this.slots[27])[2] = -17;
                ((int[]) this.slots[28])[2] = 0;
                this.slots[23] = new Element(new Element(32), 80);
                Engine.setVisible(false, (Element) this.slots[13]);
                Element stop = Engine2.current();
                boolean existing = false;
                if (this.dims[2] != 0 && Engine2.canMove(stop)) {
                    int preferred = Engine.indexOf(stop) - (Engine.getActive(Engine2.current()).counters[0] * 3);
                    if (preferred < 0 || preferred >= 3) {
                        preferred = 0;
                    }
                    Element activeRing = Engine.getActive(Engine2.current());
                    existing = this.dims[1] != 0 && ((boolean[]) activeRing.slots[1])[Engine.slotIndex(preferred, activeRing)];
                    if (!existing && Engine.occupied(preferred, this)) {
                        // fall back to the first free slot, or the first one if all are taken
                        int alt = 0;
                        while (alt < 3 && Engine.occupied(alt, this)) {
                            alt++;
                        }
                        preferred = alt != 3 ? alt : 0;
                    }
                    this.counters[7] = preferred;
                    this.counters[6] = this.counters[7];
                }
                ((Element) this.slots[19]).process();
                Engine.configure(this.counters[6], false, (Element) this.slots[8]);
                Engine.flush((Element) this.slots[19]);
                this.dims[2] = 0;
                int[] offsetsX = (int[]) this.slots[27];
                int selected = this.counters[7];
                Engine2.place((short) offsetsX[selected], (short) ((int[]) this.slots[28])[selected], (Element) this.slots[25]);
                Element ring = Engine.getActive(Engine2.current());
                int mode = ring.counters[0];
                int dirty = 0;
                for (int i6 = 0; i6 < 3; i6++) {
                    if (Engine.occupied(i6, this) && (i6 != this.counters[7] || !existing)) {
                        dirty = i6 * 4 + 3;
                    } else {
                        boolean inUse = ((boolean[]) ring.slots[1])[Engine.slotIndex(i6, ring)];
                        switch (mode) {
                            case 0:
                                dirty = (i6 * 4) + (inUse ? 1 : 0);
                                break;
                            case 1:
                                dirty = (i6 * 4) + (inUse ? 2 : 1);
                                break;
                            case 2:
                            case 3:
                                dirty = (i6 * 4) + 2;
                                break;
                            default:
                                break;
                        }
                    }
                    Engine2.paint(((byte[][]) this.slots[10])[dirty], ((SpriteFrame[]) this.slots[15])[i6]);
                }
                if (existing) {
                    Engine2.detach(Engine.root());
                    this.dims[3] = (short) 1;
                    ((Element) this.slots[23]).counters[1] = 3000;
                    Element timer = (Element) this.slots[23];
                    timer.slots[0] = (Element) this.slots[1];
                    timer.counters[0] = 0;
                    Engine.pushJob((Element) this.slots[23]);
                }
                if (Engine.hasPending()) {
                    Element ring2 = Engine.getActive(Engine2.current());
                    int currentIndex = Engine.indexOf(Engine2.current());
                    for (int i12 = 0; i12 < 3; i12++) {
                        int slot = Engine.slotIndex(i12, ring2);
                        if (currentIndex == slot && !Engine.occupied(i12, this) && !((boolean[]) ring2.slots[0])[slot]) {
                            Element action = (Element) this.slots[14];
                            Engine2.setMode(i12 == 0 ? 1 : i12 == 1 ? 0 : 2, action);
                            Engine.setVisible(true, (Element) this.slots[14]);
                        }
                    }
                }
                Engine.end(this);
                break;
            }
            case 113: {
                this.slots[8] = new Element(2);
                this.slots[9] = new Element(94);
                this.slots[2] = new Element(100);
                this.slots[16] = new Element(82);
                this.slots[4] = new Element(59);
                this.slots[6] = new Element(14);
                Element[] mgParse1 = new Element[2];
                DataBuffer unit = new DataBuffer(1);
                DataBuffer prefix = new DataBuffer(Engine2.join(Engine2.lookup("a"), unit), 1);
                mgParse1[0] = new Element(Engine2.join(new DataBuffer(1, 1), prefix), Engine2.copyOf(mgParse1), 6, 179);
                mgParse1[1] = new Element(Engine2.join(new DataBuffer(2, 1), prefix), Engine2.copyOf(mgParse1), 6, 179);
                this.slots[3] = mgParse1;
                this.slots[0] = new Element(91);
                this.slots[17] = new Element(64);
                this.slots[5] = new Element((Element) this.slots[17], 150);
                this.slots[7] = new Element(9);
                this.slots[15] = new Element(189);
                this.slots[14] = new Element(125);
                this.slots[11] = new Region(1);
                Region region = (Region) this.slots[11];
                region.head = (Element) this.slots[15];
                region.tail = (Element) this.slots[14];
                Gadget[] aliased = new Gadget[7];
                aliased[2] = new Gadget(3);
                aliased[3] = new Gadget(2);
                aliased[4] = new Gadget(0);
                this.slots[12] = aliased;
                this.slots[10] = new TileTable[21];
                Element xpath = new Element(3);
                this.slots[1] = xpath;
                int[] pathCases = new int[]{7, 8, 9, 10};
                Element pathHolder = (Element) this.slots[1];
                pathHolder.slots[1] = null;
                pathHolder.slots[1] = new int[4];
                pathHolder.counters[2] = 4;
                for (int c = 0; c < 4; c++) {
                    ((int[]) pathHolder.slots[1])[c] = pathCases[c];
                }
                TileTable odd;

                int[] operators = new int[]{8, 9, 8, 9};
                odd = new TileTable(6);
                Engine2.register(0, operators, 4, 0, odd);
                ((TileTable[]) this.slots[10])[odd.rowCount] = odd;
                odd = new TileTable(7);
                Engine2.register(1, new int[]{11, 12, 13, 8}, 4, 0, odd);
                ((TileTable[]) this.slots[10])[odd.rowCount] = odd;
                int[] condOps = new int[]{10, 11, 10, 11};
                odd = new TileTable(7);
                Engine2.register(2, condOps, 4, 0, odd);
                ((TileTable[]) this.slots[10])[odd.rowCount] = odd;
                int[] recover = new int[]{15, 14, 15, 16};
                odd = new TileTable(5);
                Engine2.register(3, recover, 4, 2, odd);
                ((TileTable[]) this.slots[10])[odd.rowCount] = odd;
                int[] orElse = new int[]{13, 13, 12, 11};
                odd = new TileTable(6);
                Engine2.register(4, orElse, 4, 3, odd);
                ((TileTable[]) this.slots[10])[odd.rowCount] = odd;
                int[] elseClause = new int[]{11, 11, 12, 13};
                odd = new TileTable(6);
                Engine2.register(5, elseClause, 4, 3, odd);
                ((TileTable[]) this.slots[10])[odd.rowCount] = odd;
                int[] guard = new int[]{16, 16, 16, 16};
                odd = new TileTable(1);
                Engine2.register(6, guard, 4, 0, odd);
                ((TileTable[]) this.slots[10])[odd.rowCount] = odd;
                int[] raise = new int[]{15, 14, 15, 8};
                odd = new TileTable(1);
                Engine2.register(8, raise, 4, 0, odd);
                ((TileTable[]) this.slots[10])[odd.rowCount] = odd;
                int[] rescue = new int[]{15, 14, 15, 9};
                odd = new TileTable(1);
                Engine2.register(7, rescue, 4, 0, odd);
                ((TileTable[]) this.slots[10])[odd.rowCount] = odd;
                int[] bindings = new int[]{15, 14, 15, 11};
                odd = new TileTable(4);
                Engine2.register(9, bindings, 4, 1, odd);
                ((TileTable[]) this.slots[10])[odd.rowCount] = odd;
                int[] taskRef = new int[]{15, 14, 15, 12};
                odd = new TileTable(4);
                Engine2.register(10, taskRef, 4, 1, odd);
                ((TileTable[]) this.slots[10])[odd.rowCount] = odd;
                int[] nextCase = new int[]{15, 14, 15, 13};
                odd = new TileTable(4);
                Engine2.register(11, nextCase, 4, 1, odd);
                ((TileTable[]) this.slots[10])[odd.rowCount] = odd;
                int[] tail = new int[]{15, 14, 15, 14};
                odd = new TileTable(4);
                Engine2.register(12, tail, 4, 1, odd);
                ((TileTable[]) this.slots[10])[odd.rowCount] = odd;
                int[] parseClause = new int[]{15, 14, 16, 9};
                odd = new TileTable(4);
                Engine2.register(13, parseClause, 4, 0, odd);
                ((TileTable[]) this.slots[10])[odd.rowCount] = odd;
                int[] exprOps = new int[]{14, 14, 14, 14};
                odd = new TileTable(7);
                Engine2.register(14, exprOps, 4, 0, odd);
                ((TileTable[]) this.slots[10])[odd.rowCount] = odd;
                int[] matchCase = new int[]{10, 12, 10, 12};
                odd = new TileTable(7);
                Engine2.register(15, matchCase, 4, 0, odd);
                ((TileTable[]) this.slots[10])[odd.rowCount] = odd;
                int[] patternElem = new int[]{13, 13, 13, 13};
                odd = new TileTable(3);
                Engine2.register(16, patternElem, 4, 1, odd);
                ((TileTable[]) this.slots[10])[odd.rowCount] = odd;
                int[] exprCases = new int[]{14, 15, 16, 13};
                odd = new TileTable(0);
                Engine2.register(17, exprCases, 4, 1, odd);
                ((TileTable[]) this.slots[10])[odd.rowCount] = odd;
                int[] mlTok = new int[]{15, 12, 9, 7};
                odd = new TileTable(7);
                Engine2.register(18, mlTok, 4, 0, odd);
                ((TileTable[]) this.slots[10])[odd.rowCount] = odd;
                int[] phrase = new int[]{8, 9, 10, 9};
                odd = new TileTable(2);
                Engine2.register(19, phrase, 4, 1, odd);
                ((TileTable[]) this.slots[10])[odd.rowCount] = odd;
                int[] item = new int[]{12, 12, 12, 12};
                odd = new TileTable(7);
                Engine2.register(20, item, 4, 0, odd);
                ((TileTable[]) this.slots[10])[odd.rowCount] = odd;
                this.slots[13] = new Element(173);
                break;
            }
            case 115: {
                Engine2.freeze(this);
                this.counters[6] = Engine.pick(Engine2.source(), this);
                Engine2.setAt((Element) this.slots[8], 0, this.counters[6]);
                Element holder = (Element) this.slots[11];
                Engine2.store(Engine2.bufferAt((Element) this.slots[8], 0), holder);
                if (Engine.kindOf(this) == 12) {
                    Engine.adjust(-45, (Element) this.slots[5]);
                } else {
                    Engine.adjust(-44, (Element) this.slots[5]);
                }
                Element setter = Engine2.nodeAt(((Element) this.slots[8]).counters[2], (Element) this.slots[8]);
                Engine2.commitAt(Engine2.decode((byte) setter.dims[10]), this);
                break;
            }
            case 123:
                Engine.rebuild(this);
                Engine.attach((DataBuffer) Engine2.field(15, (Element) this.slots[4]), (Element) this.slots[5]);
                Engine.adjust(-44, (Element) this.slots[5]);
                break;
            case 128: {
                Engine.halt(this);
                Element gotoHolder = (Element) this.slots[12];
                Engine2.store(Engine2.bufferAt((Element) this.slots[8], 0), gotoHolder);
                if (Engine2.global().entryCount == 0) {
                    Element parent1 = (Element) this.slots[1];
                    Engine.wire(parent1, (Element) parent1.slots[6]);
                    Engine2.recycle((Element) parent1.slots[6]);
                } else {
                    Engine.advance(this);
                }
                break;
            }
            case 129:
                Engine2.freeze(this);
                Engine2.push((Element) this.slots[8]);
                Engine2.connect((Element) this.slots[14], (Element) this.slots[13]);
                Engine.select(Engine.getActive(Engine2.current()).counters[0], this);
                break;
            case 134:
                Engine.halt(this);
                break;
            case 138: {
                Element child = Engine.childOf(this);
                child.process();
                break;
            }
            case 144:
                if (Engine2.global().dims[0] == 0) {
                    Element tbl = (Element) Engine2.current().slots[1];
                    Engine.detachChild(tbl);
                    int visitIndex = this.counters[0];
                    while (this.counters[0] > 0) {
                        visitIndex--;
                        Engine.visit(visitIndex, this);
                    }
                    Element target = Engine2.focus();
                    int linkCount = Engine2.countLinks(Engine.scanFrom((byte) 2, (byte) 6, target), target);
                    Element clr = Engine.scanFrom((byte) 2, (byte) 6, target);
                    while (Engine2.hasNext(clr)) {
                        Layout layout = Engine.layoutOf(clr);
                        int f = 0;
                        for (int s = 0; s < linkCount && f == 0; s++) {
                            if (((Element[]) this.slots[7])[s] != null && Engine2.fits(layout, ((Element[]) this.slots[7])[s])) {
                                ((Element[]) this.slots[7])[s].refresh();
                                Engine.unlink(((Element[]) this.slots[7])[s]);
                                ((Element[]) this.slots[7])[s].process();
                                f = 1;
                            }
                        }
                        if (f == 0) {
                            short column = layout.column;
                            short row = layout.row;
                            Engine2.spawnAt(column * 8 - row * 4, column * 2 + row * 8, layout, this);
                        }
                    }
                }
                break;
            case 154: {
                Engine.bindOwner((Owner) this.slots[1]);
                Engine.bindOwner((Owner) this.slots[2]);
                ((Element) this.slots[5]).process();
                boolean k = Engine2.isDone(Engine.pending());
                if (k) {
                    this.dims[1] = (short) -1;
                }
                if ((byte) this.dims[1] != -1) {
                    Engine2.command((byte) this.dims[1], this);
                    this.dims[1] = (short) -1;
                } else if (k) {
                    Engine2.command((byte) 0, this);
                } else {
                    Engine2.command((byte) 22, this);
                }
                break;
            }
            case 160: {
                Engine2.freeze(this);
                this.dims[0] = 0;
                Element frame = (Element) this.slots[4];
                int n = ((Integer) Engine2.field(9, frame)).intValue();
                this.slots[11] = new Element[n];
                int cap2 = n;
                this.counters[7] = cap2;
                DataBuffer parent2 = new DataBuffer(1);
                for (int i7 = 0; i7 < cap2; i7++) {
                    DataBuffer k2 = (DataBuffer) Engine2.field(12 + i7, frame);
                    DataBuffer tmp = (DataBuffer) Engine2.field(16 + i7, frame);
                    DataBuffer v = (DataBuffer) Engine2.field(20 + i7, frame);
                    Elem2 shape = (Elem2) ((Element) Engine2.field(25 + i7, frame)).slots[2];
                    ((Element[]) this.slots[11])[i7] = new Element(k2, parent2, v, parent2, tmp, shape, 85);
                }
                Element mgType = (Element) ((Element) Engine.root().slots[10]).slots[13];
                DataBuffer[] fields = (DataBuffer[]) mgType.slots[1];
                int fc = mgType.counters[2];
                Element[] matches = new Element[this.counters[7]];
                int m = 0;
                for (int j2 = 0; j2 < fc; j2++) {
                    Element match = Engine2.pick((Element[]) this.slots[11], this.counters[7], fields[j2], this);
                    if (match != null) {
                        matches[m++] = match;
                    }
                }
                for (int k3 = 0; k3 < this.counters[7]; k3++) {
                    if (Engine2.pick(matches, this.counters[7], (DataBuffer) ((Element[]) this.slots[11])[k3].slots[1], this) == null) {
                        ((Element[]) this.slots[11])[k3] = null;
                    }
                }
                this.slots[11] = null;
                this.slots[11] = matches;
                this.counters[7] = m;
                Element replica = (Element) this.slots[13];
                Element[] newRef = (Element[]) this.slots[11];
                int refN = this.counters[7];
                int oldCap = replica.counters[1];
                int total = oldCap > refN ? oldCap : refN;
                int destroyed = 0;
                for (int k4 = 0; k4 < total; k4++) {
                    if (k4 < refN) {
                        Element v2 = Engine.slotAt(0, Engine2.nodeAt(k4, replica));
                        v2.slots[2] = (Elem2) newRef[k4].slots[0];
                        if ((Elem2) v2.slots[2] != null && v2.dims[3] == 0 && v2.dims[4] == 0) {
                            Engine.resize(((Elem2) v2.slots[2]).width, ((Elem2) v2.slots[2]).height, v2);
                        }
                    } else {
                        Engine2.removeAt(replica, oldCap - destroyed - 1);
                        destroyed = destroyed + 1;
                    }
                }
                replica.counters[1] = refN;
                Engine2.setAt((Element) this.slots[12], 0, 0);
                Engine.setValue(replica, this.counters[6]);
                Engine.refreshList(this.counters[8], true, true, (Element) this.slots[13]);
                Engine.refreshSelection(this.counters[8], this.dims[0] != 0, this);
                Engine.refreshList(this.counters[8], true, true, (Element) this.slots[13]);
                break;
            }
            case 171:
                ((Element) this.slots[5]).process();
                this.counters[0] = 4500;
                // classify every map cell into a terrain code and an edge code
                for (int r2 = 0; r2 < 65; r2++) {
                    for (int c2 = 0; c2 < 75; c2++) {
                        int column = c2 + 33;
                        int row = r2 + 19;
                        int t;
                        int o = 0;
                        Layout cell = Engine.layerAt(column, row, (Element) this.slots[15]);
                        if (cell != null && Engine.hasTile(cell)) {
                            t = 5;
                            if (Engine.hasTile(cell)) {
                                if (Engine.isSolid(cell)) {
                                    t = 5;
                                } else if (Engine2.isGlyph(cell)) {
                                    t = 3;
                                } else if (Engine.isBlocked(cell)) {
                                    t = 1;
                                } else if (Engine.isWater(cell)) {
                                    t = 2;
                                } else {
                                    t = 0;
                                }
                            }
                            boolean sameColumn = column == cell.column;
                            boolean sameRow = row == cell.row;
                            if (sameColumn) {
                                o = sameRow ? 2 : 3;
                            } else {
                                o = sameRow ? 1 : 0;
                            }
                        } else {
                            short tile = Engine.tileAt(column, row, (Element) this.slots[10]);
                            switch (tile & 0xff00) {
                                case 34304:
                                case 42496:
                                    t = 4;
                                    break;
                                case 8960:
                                case 10240:
                                    t = 8;
                                    break;
                                case 1792:
                                case 8704:
                                case 9984:
                                case 18176:
                                case 26368:
                                    t = 7;
                                    break;
                                case 17408:
                                    t = 6;
                                    break;
                                default:
                                    t = 5;
                                    break;
                            }
                        }
                        ((byte[]) this.slots[6])[c2 + (r2 * 75)] = (byte) t;
                        ((byte[]) this.slots[7])[c2 + (r2 * 75)] = (byte) o;
                    }
                }
                Engine2.recycle((Element) this.slots[9]);
                Engine.refreshView(Engine2.current());
                Engine2.setReady(true, this);
                Engine2.recycle(this);
                break;
            case 173: {
                Element owner = Engine2.owner;
                if ((Element) owner.slots[2] == null) {
                    owner.slots[2] = new Element(68);
                }
                Element table = (Element) owner.slots[2];
                DataBuffer mg = new DataBuffer(Engine2.duplicate(Engine2.lookup("MG_Impl")), 1);
                new DataBuffer(Engine2.duplicate(Engine2.lookup("MG_Impl")), 1);
                int mgLen = Engine.lengthOf(mg.data);
                int start = 0;
                int end = mgLen - 1;
                // trim spaces and tabs from both ends
                while (start < mgLen && (mg.data[start] == ' ' || mg.data[start] == 9)) {
                    start++;
                }
                while (end > start && (mg.data[end] == ' ' || mg.data[end] == 9)) {
                    end--;
                }
                Engine2.assign(Engine.slice(start, end - start + 1, mg), mg);
                Engine.normalize(mg);
                Engine2.selectMode(
                        Engine.matches((DataBuffer) table.slots[0], mg) ? 0 : Engine.matches((DataBuffer) table.slots[1], mg) ? 1 : Engine.matches((DataBuffer) table.slots[3], mg) ? 2 : Engine.matches((DataBuffer) table.slots[2], mg) ? 3 : 0,
                        this
                );
                break;
            }
            case 175:
                this.slots[1] = new Element((Element) this.slots[3], (Job) this.slots[0], 126);
                ((Element) this.slots[1]).process();
                break;
            case 181:
                Engine2.shutdown(this);
                break;
            case 182:
                this.counters[4] = 0;
                break;
            case 185: {
                Engine2.shutdown(this);
                Element port = (Element) ((Element) Engine.root().slots[10]).slots[9];
                Engine2.reload(0, false, port);
                break;
            }
            case 191: {
                Engine2.freeze(this);
                Engine2.setAt((Element) this.slots[8], 0, this.counters[6]);
                Element frameRef = (Element) this.slots[10];
                Engine2.store(Engine2.bufferAt((Element) this.slots[8], 0), frameRef);
                break;
            }
            case 192: {
                Element src = Engine.scanFrom((byte) 2, (byte) 6, this);
                while (Engine2.hasNext(src) && this.counters[1] < 4) {
                    Engine.layoutOf(src);
                    this.counters[1] = this.counters[1] + 1;
                }
                this.counters[0] = 0;
                break;
            }
            default:
                update(0, 0);
                break;
        }
    }
}
