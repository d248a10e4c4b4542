import java.util.Vector;

public class Element {
    public int[] counters;
    public short entryCount;
    public short active;
    public short[] shorts;
    public Object[] children;
    public short kind;

    public void update(int time, int delta) {
        switch (this.kind) {
            case 3:
                this.counters[0] += delta;
                if (this.counters[0] >= 3000) {
                    Engine.finishTimer(this);
                }
                break;

            case 7:
            case 106:
            case 109:
            case 148:
                ((Element) this.children[4]).update(time, delta);
                break;

            case 8: {
                if (((Element) this.children[14]).matches(time, delta)) {
                    break;
                }

                Element follower = (Element) this.children[13];

                if (Engine2.advanceSlot(delta, Engine2.slotOf((Element) (((Element) this.children[8]).children[4])))) {
                    Engine2.setEnabled(false, follower);
                }

                if ((this.active != 0) || (follower.shorts[7] != 0)) {
                    Slot slot = Engine2.slotOf(follower);
                    int x = Engine.getSlotX(slot);
                    int y = Engine2.getSlotY(slot);
                    Element grid = Engine.getGrid(Engine2.getPlayer());
                    Layout cell = null;

                    if (Engine.hasCell(x, y, grid)) {
                        cell = Engine.getCell(x, y, grid);
                    }

                    if (cell != (Layout) this.children[9]) {
                        if (cell != null) {
                            Buffer target = Engine.getBuffer((Element) this.children[12], cell.kind);
                            int variant = 2;
                            if (Engine.isPrimaryCell(cell)) {
                                variant = 0;
                            } else if (Engine.isSecondaryCell(cell)) {
                                variant = 1;
                            }

                            Buffer source = new Buffer(((Buffer[]) this.children[10])[variant], 1);

                            int layer = cell.layer;
                            int flags = Engine.getCellFlags(cell.kind, cell.variant);
                            Engine.putValue(source, (short) 37, layer);
                            Engine.putValue(source, (short) 37, flags);
                            Engine2.setBuffers(target, source, follower);
                        } else {
                            Engine2.setBuffers((Buffer) null, (Buffer) null, follower);
                        }
                        this.children[9] = cell;
                    }

                    if (Engine.isSlotActive(slot)) {
                        Engine.setState(33, this);
                    } else {
                        Engine.setState(24, this);
                    }

                    this.active = 0;
                }

                Engine.tick(this);
                break;
            }

            case 15:
            case 42:
            case 43:
            case 126:
            case 157:
            case 162: {
                Element parent = getParent();
                if (parent != null) {
                    short[] position = Engine2.centerFor(Engine.getWidth(parent), Engine.getHeight(parent));
                    Engine.setPosition(position[0], position[1], this);
                }

                switch (this.kind) {
                    case 43: {
                        short[] bounds = Engine2.getBounds(this);
                        short w = bounds[2];
                        short h = bounds[3];

                        this.shorts[7] = (short) (w - 4 - 4);
                        this.shorts[6] = (short) (h - 9 - 9);

                        this.shorts[8] = (short) (4 + shorts[7]);
                        this.shorts[5] = (short) (9 + shorts[6]);
                        break;
                    }

                    case 42: {
                        short[] bounds = Engine2.getBounds(this);
                        short w = bounds[2];
                        short h = bounds[3];
                        this.shorts[12] = (short) (w - 10);
                        this.shorts[13] = (short) (w - 10 - 10);
                        this.shorts[5] = (short) (h - 48);
                        this.shorts[6] = (short) (w - 10);
                        this.shorts[7] = (short) (w - 10 - 10);
                        this.shorts[8] = (short) (h - 48);
                        this.shorts[9] = (short) (shorts[5] - 8);
                        this.shorts[10] = (short) (w - 10);
                        this.shorts[11] = (short) (shorts[8] - 8);
                        break;
                    }

                    case 157: {
                        short w = Engine2.getBounds(this)[2];
                        w -= 1;
                        this.shorts[6] = (short) w;
                        this.shorts[5] = (short) (w + 1);
                        break;
                    }

                    case 162: {
                        short w = Engine2.getBounds(this)[2];
                        w -= 2 * 4;
                        this.shorts[6] = (short) w;
                        this.shorts[5] = (short) (shorts[6] - 9);
                        break;
                    }

                    default: {
                        short[] bounds = Engine2.getBounds(this);
                        short w = bounds[2];
                        short h = bounds[3];
                        this.shorts[12] = (short) (w - 4);
                        this.shorts[13] = (short) (w - 8);
                        this.shorts[5] = (short) (h - 4);
                        this.shorts[6] = (short) (w - 4);
                        this.shorts[8] = (short) (h - 4);
                        this.shorts[7] = (short) (w - 8);
                        this.shorts[9] = (short) (shorts[5] - 4);
                        this.shorts[10] = (short) (w - 4);
                        this.shorts[11] = (short) (shorts[8] - 4);
                        break;
                    }
                }
                break;
            }

            case 18:
                Engine.updateFade(time, delta, this);
                break;

            case 20:
            case 83:
            case 145:
                switch ((byte) this.shorts[8]) {
                    default:
                        break;

                    case 0:
                    case 1: {
                        if (this.counters[3] <= delta) {
                            this.shorts[8] = 2;
                        } else {
                            this.counters[3] -= delta;
                            break;
                        }
                    }

                    case 2: {
                        // counters[3] counts down; counters[2] is added back on each step
                        this.counters[3] -= delta;

                        while (this.counters[3] <= 0) {
                            Engine2.showPage(this.counters[0], this.counters[1], this);
                            this.counters[3] += this.counters[2];

                            if (this.kind == 83) {
                                if (((Element) this.children[6]) != null) {
                                    if (this.shorts[9] == 0) {
                                        Element watcher = (Element) this.children[6];
                                        Engine.alert(watcher);
                                        Engine.signal(watcher);
                                        this.shorts[9] = 1;
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
                break;

            case 26:
            case 31:
            case 34:
            case 49:
            case 52:
            case 77:
            case 79:
            case 90:
            case 103:
            case 112:
            case 115:
            case 123:
            case 128:
            case 129:
            case 134:
            case 143:
            case 160:
            case 165:
            case 172:
            case 191:
                Engine.tick(this);
                break;

            case 32: {
                if (!Engine2.isPaused(this)) {
                    boolean unscaled;
                    int scaledDelta = delta;
                    if (this.counters[1] == 65536) // fixed-point 1.0
                    {
                        unscaled = true;
                    } else {
                        unscaled = false;
                    }

                    if (!unscaled) {
                        long scaled = delta << 16;
                        scaled *= this.counters[1];
                        scaled >>= 16;
                        int fraction = (int) scaled;

                        this.counters[0] += fraction;
                        scaledDelta = this.counters[0] >> 16;
                        this.counters[0] -= scaledDelta << 16; // keep only the fractional part
                    }

                    this.counters[2] += scaledDelta;
                    int childDelta = scaledDelta;
                    int elapsed = this.counters[2];
                    int initialSize = ((Vector) this.children[0]).size();

                    for (int index = 0; index < ((Vector) this.children[0]).size(); index++) {
                        Element child = (Element) (((Vector) this.children[0]).elementAt(index));

                        if (child != null) {
                            if (index >= initialSize) {
                                childDelta = 0;
                            }

                            child.update(elapsed, childDelta);
                        }
                    }
                }

                if (this.entryCount != 0) // compact the list by moving the last entry into each null slot
                {
                    Vector vector = (Vector) this.children[0];

                    while (true) {
                        int emptySlot = vector.indexOf(null);
                        if (emptySlot == -1) {
                            break;
                        }

                        vector.setElementAt((Element) vector.elementAt(vector.size() - 1), emptySlot);
                        vector.removeElementAt(vector.size() - 1);
                    }

                    this.entryCount = 0;
                }
                break;
            }

            case 36: {
                if (Engine.isReady((Element) this.children[6])) {
                    Engine.updateFade(time, delta, this);
                }

                if (this.shorts[10] != 0) {
                    Engine2.advance(delta, (Element) this.children[6]);
                    Engine2.advanceState(delta, (GameState) this.children[9]);

                    Element view = (Element) this.children[7];
                    GameState state = (GameState) this.children[9];
                    int diffX = Engine2.getStateX(state);
                    int diffY = Engine2.getStateY(state);

                    Slot slot = (Slot) view.children[1];

                    int cellX = Engine.getSlotX(slot);
                    int cellY = Engine2.getSlotY(slot);

                    int x = (cellX * 8) - (cellY << 2) - diffX - 56;
                    int y = cellX * 2 + cellY * 8 - diffY - 141;

                    Job job = (Job) (Element2) view.children[0];

                    short[] offsetsX = (short[]) view.children[2];
                    short[] offsetsY = (short[]) view.children[3];
                    int size = Engine2.getSize(slot) - 1;

                    short left = (short) (x + offsetsX[size * 8 + 0] + Engine.getJobX(2, job));
                    short top = (short) (y + offsetsY[size * 8 + size] + Engine.getJobY(1, job));

                    short width = (short) (x + offsetsX[0 + size] + Engine.getJobX(0, job) + job.metrics[2] - left);
                    short height = (short) (y + offsetsY[0] + Engine.getJobY(3, job) + job.metrics[27] - top);

                    view.shorts[0] = left;
                    view.shorts[1] = top;
                    view.shorts[2] = width;
                    view.active = height;

                    if ((view.shorts[4] != view.shorts[0])
                            || (view.shorts[5] != view.shorts[1])
                            || (view.shorts[6] != view.shorts[2])
                            || (view.shorts[3] != view.active)) {
                        Engine.invalidate(view.shorts[4], view.shorts[5], view.shorts[6], view.shorts[3], Engine2.screen);
                        Engine.invalidate(view.shorts[0], view.shorts[1], view.shorts[2], view.active, Engine2.screen);

                        view.shorts[4] = view.shorts[0];
                        view.shorts[5] = view.shorts[1];
                        view.shorts[6] = view.shorts[2];
                        view.shorts[3] = view.active;
                    }

                    if (1 == ((Slot) (view.children[1])).state) {
                        view.counters[0] += delta;
                        if (view.counters[0] >= 250) {
                            view.counters[0] = 0;
                            int toggled = 0;

                            if (view.entryCount == 0) {
                                toggled = 1;
                            }

                            view.entryCount = (short) toggled;
                            Engine.invalidate(view.shorts[0], view.shorts[1], view.shorts[2], view.active, Engine2.screen);
                        }
                    }

                    Element menu = (Element) this.children[12];

                    if (menu.kind != 110) {
                        Engine2.updateMenu(delta, menu);
                    } else {
                        Engine2.updateAltMenu(delta, menu);
                    }

                    Element playerPart = (Element) (Engine2.getPlayer().children[4]);

                    if (playerPart.entryCount != 0) {
                        playerPart.entryCount = 0;
                        Engine.redraw((Element) this.children[13]);
                    }
                }
                this.shorts[9] = 0;

                Element overlay = (Element) this.children[11];
                boolean visible = false;
                if (this.shorts[7] != 0) {
                    if (hasContent()) {
                        visible = true;
                    }
                }

                Engine.setVisible(visible, overlay);
                break;
            }

            case 40: {
                int scaledDelta = delta;
                if (this.shorts[0] == 0) {
                    break;
                }

                if (delta > 500) {
                    scaledDelta = 500;
                }

                if (this.counters[6] > 0) {
                    this.counters[6] -= scaledDelta;

                    if (this.counters[6] <= 0) {
                        Engine.onCountdownEnd(this);
                    }
                }

                if (((MenuScreen) this.children[12] != null) && ((MenuScreen) this.children[12]).handle(time, scaledDelta)) {
                    Engine2.closeDialog(true, this);
                    return;
                }

                if (((Element) this.children[17]).matches(time, scaledDelta)) {
                    Engine2.closeDialog(true, this);
                    Engine2.stopAnimation((Element) this.children[8]);
                    return;
                }

                ((Element) this.children[8]).update(time, scaledDelta);

                Element base = Engine.getBase(Engine2.getPlayer());
                Piece piece = Engine2.getPiece(Engine.getBase(Engine2.getPlayer()));
                boolean flag;
                if ((byte) base.shorts[0] != -1) {
                    flag = true;
                } else {
                    flag = false;
                }

                if (!flag) {
                    boolean ready = true;
                    byte type = piece.type;

                    if ((type == 23) || (type == 1) || (type == 26)) {
                        if (Engine2.isLoaded(Engine2.getWeapon())) {
                            ready = true;
                        } else {
                            ready = false;
                        }
                    } else if ((type == 2) || (type == 29) || (type == 4)) {
                        if (Engine2.isLoaded(Engine.getSideWeapon())) {
                            ready = true;
                        } else {
                            ready = false;
                        }
                    }

                    if (ready) {
                        if (Engine2.hasFocus(base)) {
                            Engine.complete(true, (Element) this.children[8]);
                        }

                        byte category = Engine2.getCategory((Piece) base.children[3]);

                        if ((category == 2) || (category == 8) || (category == 25)) {
                            Engine2.exitScene(false, true, true, this);
                        } else if (Engine2.needsIntro(base)) {
                            MenuScreen screen = null;
                            switch (Engine2.getCategory(Engine2.getPiece(Engine.getBase(Engine2.getPlayer())))) {
                                case 9: {
                                    screen = new MenuScreen(this, 6);
                                    break;
                                }

                                case 18: {
                                    screen = new MenuScreen(this, 3);
                                    break;
                                }

                                case 3: {
                                    screen = new MenuScreen(this, 4);
                                    break;
                                }

                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 15:
                                case 16:
                                case 17:
                                    screen = new MenuScreen(this, 5);
                                    break;

                                case 4:
                                case 7:
                                case 20:
                                case 21:
                                case 22:
                                case 23:
                                case 24:
                                case 27:
                                case 28:
                                    screen = new MenuScreen(this, 3);
                                    break;

                                case 26:
                                    screen = new MenuScreen(this, 7);
                                    break;
                            }

                            this.children[14] = screen;
                            Engine2.showScreen((MenuScreen) this.children[14], this);
                        } else if (Engine2.getCategory(piece) == 5) {
                            Engine2.setMode((byte) 3, (Element) ((Element) this.children[9]).children[6]);
                            Engine2.startSequence((byte) 1, null, this);
                        } else if (Engine2.getCategory(piece) == 19) {
                            Engine2.setMode((byte) 4, (Element) ((Element) this.children[9]).children[6]);
                            Engine2.startSequence((byte) 2, null, this);
                        }

                        Engine.markHandled(this);
                    }
                }

                Element info = (Element) this.children[9];
                Element current = Engine.getBase(Engine2.getPlayer());
                if (Engine2.needsIntro(current)) {
                    Engine2.resetSlot(Engine2.slotOf((Element) info.children[4]));
                } else {
                    boolean skip = false;
                    if (((Element) this.children[17]).counters[0] > 0) {
                        if (!Engine2.isLocked(current)) {
                            skip = true;
                        }
                    }

                    if (!skip) {
                        if (!Engine2.tryAction((byte) this.shorts[1], this)) {
                            if (Engine2.isLocked(current)) {
                                ((Element) this.children[8]).update2();
                                ((Element) info.children[3]).entryCount = 0;
                            }

                            Engine2.closeDialog(false, this);
                            Element animation = (Element) this.children[8];
                            if (animation.kind != 136) {
                                Engine.restartAnimation(animation);
                            } else {
                                Engine2.resumeAction(animation);
                            }
                        }
                    }
                }

                byte previousCategory = Engine2.getCategory(Engine2.getPiece(current));
                if (Engine2.advanceTimer(scaledDelta, (Element) info.children[3])) {
                    ((Element) this.children[8]).update2();
                }

                if (Engine2.getCategory(Engine2.getPiece(current)) != previousCategory) {
                    Element label = (Element) this.children[10];
                    Engine.setLabel(Engine2.getLabel(this), label);
                    Engine2.refreshCategory(this);
                }

                if (Engine2.advanceSlot(scaledDelta, Engine2.slotOf((Element) info.children[4]))) {
                    Engine2.exitScene(false, false, false, this);
                }

                if (Engine2.getCategory(Engine2.getPiece(current)) == 1) {
                    byte cellKind;
                    if (Engine2.getPiece(current).type != 19) {
                        cellKind = 2;
                    } else {
                        Weapon weapon = Engine2.getWeapon();
                        if (weapon.aimX == -1 || weapon.aimY == -1) {
                            cellKind = 2;
                        } else {
                            Element grid = Engine.getGrid(Engine2.getPlayer());
                            Layout cell = Engine.getCell(weapon.aimX, weapon.aimY, grid);
                            cellKind = Engine.getCellKind(cell);
                        }
                    }

                    if (this.active == 0) {
                        int hint;
                        if (cellKind == 0) {
                            hint = 5;
                        } else if (cellKind == 2) {
                            hint = 0;
                        } else {
                            hint = 4;
                        }

                        if (hint != 0) {
                            Engine.showHint(hint, this);
                            this.active = 1;
                        }
                    }
                } else {
                    this.active = 0;
                }

                Engine.tick(this);
                break;
            }

            case 46:
            case 181:
            case 185:
                this.counters[7] += delta;
                if (this.counters[7] > this.counters[6]) {
                    Engine.remove((Element) this.children[1]);
                    accepts(-56);
                }
                break;

            case 63:
                Engine.prepare(this);
                for (int index = 0; index < 3; index++) {
                    ((Element[]) this.children[0])[index].update(time, delta);
                }
                break;

            case 64: {
                Element player = Engine2.getPlayer();
                short mode = this.active;

                Element companion = (Element) this.children[1];
                Element partner = (Element) this.children[5];
                Element grid = (Element) this.children[7];
                Element avatar = (Element) this.children[4];
                Element scene = (Element) this.children[2];

                switch ((byte) this.shorts[1]) {
                    case 1: {
                        if (mode != 0) {
                            int seed = Engine2.random(0, 2);

                            Element created = new Element(seed, 111);
                            this.children[1] = created;

                            created = new Element(seed, 149);
                            this.children[5] = created;

                            created = new Element(seed, (Element) this.children[1], (Element) this.children[5], false);
                            this.children[7] = created;
                        } else {
                            Element created = Engine2.getCompanion(Engine2.getPlayer());
                            this.children[1] = created;
                            this.children[5] = (Element) player.children[4];
                            created = Engine.getGrid(Engine2.getPlayer());
                            this.children[7] = created;
                        }

                        this.shorts[1] = 2;
                        return;
                    }

                    case 2: {
                        if (mode != 0) {
                            companion.update();
                            grid.update();
                            partner.update();
                        }

                        Engine.bind(grid, scene);

                        Engine.place(Engine.getView((Element) this.children[7]), avatar);

                        this.shorts[1] = 3;
                        return;
                    }

                    case 3: {
                        if (Engine.isReady(partner) && Engine.isReady(grid) && Engine.isReady(avatar) && Engine.isReady(scene) && Engine.isReady(companion)) {
                            if (mode != 0) {
                                Engine.start(companion);
                                Engine.start(grid);
                                grid.process();

                                Engine.link((Element) this.children[7], partner);

                                int limit = Engine.getLimit(Engine2.getLevel(companion));
                                // Sweep bottom-up, loop right-left
                                for (int y = 83; y >= 19; y--) {
                                    for (int x = 107; x >= 33; x--) {
                                        short tile = Engine.getTile(x, y, partner);

                                        if ((tile & 0xff00) == 30976) {
                                            byte value = (byte) (tile & 0xff);

                                            if (value < limit) {
                                                Layout cell = Engine2.createCell(value, x, y, false, grid);
                                                Engine2.addCell(cell, partner);
                                                Engine.setTile(x, y, Engine2.getCellValue(cell), grid);
                                            }
                                        }
                                    }
                                }
                            } else {
                                Slot start = Engine2.getStartSlot();
                                int startX = Engine.getSlotX(start);
                                this.counters[1] = startX;
                                int startY = Engine2.getSlotY(start);
                                this.counters[2] = startY;
                            }

                            {
                                Slot slot = Engine2.slotOf(partner);
                                int half = Engine2.getSize(slot) >> 1;

                                Element owner = slot.element;
                                slot.targetX = Engine2.getCenterX(owner) + half;
                                slot.targetY = Engine2.getCenterY(owner) + half;

                                slot.path = null;
                                slot.state = 0;
                            }

                            Engine.link(companion, scene);
                            Engine.start(avatar);

                            Slot moved = Engine2.slotOf(partner);
                            GameState state = ((GameState) this.children[6]);
                            Engine2.moveTo(Engine.getSlotX(moved), Engine2.getSlotY(moved), 1, true, true, false, state);

                            this.shorts[1] = 4;
                            return;
                        }
                        break;
                    }

                    case 4: {
                        Engine.remove(((Element) this.children[3]));
                        break;
                    }

                    default:
                        break;
                }
                break;
            }

            case 78:
                if (this.counters[11] > 0) {
                    this.counters[11] -= delta;
                    if (this.counters[11] > 0) {
                        Engine2.shake((short) (Engine2.random(-8, 8) * this.counters[11] / 1500), (short) (Engine2.random(-8, 8) * this.counters[11] / 1500), ((Element) this.children[23]));
                        Engine2.shake((short) (Engine2.random(-16, 0) * this.counters[11] / 1500), (short) (Engine2.random(-16, 0) * this.counters[11] / 1500), (Element) this.children[22]);
                    } else {
                        Engine.endEffect(this);
                    }
                    ((Element) this.children[4]).activate();
                }
                break;

            case 80: {
                Element tracked = (Element) children[2];
                tracked.update(0, delta);

                if (-1 != this.counters[1]) {
                    if (Engine.getIndex(tracked) >= 0 || tracked.counters[2] > 0) {
                        boolean unset = Engine.getIndex(tracked) < 0;
                        if (unset || tracked.counters[2] < this.counters[1]) {
                            break;
                        }
                    }

                    Engine2.finishAction(this);

                    if ((Element) this.children[0] != null) {
                        ((Element) this.children[0]).evaluate(null, 1, this.counters[0]);
                    }
                }
                break;
            }

            case 105: {
                if (Engine.isReady((Element) this.children[0])) {
                    int tally = Engine2.getTally(Engine.getBase(Engine2.getPlayer()));

                    if (tally != this.counters[0]) {
                        Element text = (Element) ((Element) this.children[0]).children[9];
                        Engine.setText(Engine2.formatNumber(tally), text);
                        this.counters[0] = tally;
                    }

                    Element base = Engine.getBase(Engine2.getPlayer());
                    int hour = base.counters[2] % 12;
                    int minute = base.counters[1];

                    if (hour != this.counters[2]) {
                        Engine2.setHour(hour, (Element) this.children[0]);
                        this.counters[2] = hour;
                    }

                    if (minute != this.counters[1]) {
                        Engine2.setMinute(minute, (Element) this.children[0]);
                        this.counters[1] = minute;
                    }
                }
                break;
            }

            case 124: {
                Element target = (Element) this.children[0];
                if (target == null) {
                    break;
                }

                short[] keys = (short[]) this.children[2];
                int[] values = (int[]) this.children[1];
                int position = time;
                short count = keys[1];
                short period = keys[5];
                int[] scratch = Engine2.scratch;

                if (period != 0) {
                    int wrapped = time % period;
                    if (wrapped < 0) {
                        wrapped += period;
                    }
                    position = wrapped;
                }

                int key = Engine2.findKey(position, keys);
                Engine.readKey(key, scratch, 0, keys);

                // interpolate between this key and the next one
                if (keys[4] == 1) {
                    Engine.readKey(key + 1, scratch, 4, keys);

                    int fromIndex = Engine2.keyIndex(key, keys);
                    int toIndex = Engine2.keyIndex(key + 1, keys);
                    int fromTime = keys[7 + fromIndex];
                    int toTime = keys[7 + toIndex];

                    if (fromIndex > toIndex) {
                        if (position < toTime) {
                            position += period;
                        }
                        toTime += period;
                    }

                    int span = toTime - fromTime;

                    if (span != 0) {
                        int rounding = span >> 1;
                        if (rounding < 0) {
                            rounding = -rounding;
                        }

                        for (int k = 0; k < count; k++) {
                            int sum = (toTime - position) * scratch[k] + (position - fromTime) * scratch[4 + k];
                            if (sum < 0) {
                                sum = sum + 1 - rounding;
                            } else {
                                sum = sum + rounding;
                            }

                            scratch[k] = sum / span;
                        }
                    }
                }

                for (int k = 0; k < count; k++) {
                    values[k] = scratch[k];
                }

                if ((Element) this.children[0] == null) {
                    break;
                }

                boolean changed = false;

                if ((byte) this.shorts[0] == 0) {
                    Engine2.applyFrame(this.counters[0], false, this, (Element) this.children[0]);
                    this.shorts[0] = 1;
                }

                if ((byte) this.active != 0) {
                    for (int k = 0; k < 4; k++) {
                        if (((int[]) children[1])[8 + k] != ((int[]) children[1])[k]) {
                            changed = true;
                            break;
                        }
                    }
                } else {
                    changed = true;
                }

                if (!changed) {
                    break;
                }

                Engine2.applyFrame(this.counters[0], true, this, (Element) this.children[0]);

                for (int k = 0; k < 4; k++) {
                    ((int[]) children[1])[8 + k] = ((int[]) children[1])[0 + k];
                }

                this.active = 1;

                break;
            }

            case 131: {
                Element steps = (Element) ((Element) this.children[10]).children[0];
                Element context = Engine.getContext();

                int step = ((int[]) steps.children[0])[steps.counters[0]];
                int next = step;
                if (step == 2) {
                    Element library = (Element) ((Element) context.children[10]).children[6];
                    if (steps.entryCount == 0) {
                        library.update();
                        steps.entryCount = 1;
                    }

                    if (Engine.isReady(library)) {
                        Engine.setVisible(true, library);
                        Engine2.nextStep(steps);
                    }
                } else if (step == 4) {
                    Element[] parts = (Element[]) ((Element) context.children[10]).children[3];
                    Engine.selectPart(0, parts[0]);
                    Engine.selectPart(0, parts[1]);
                    Element first = parts[0];
                    Element second = parts[1];
                    if (second.counters[1] > first.counters[1]) {
                        Engine2.mergeBuffers((Buffer) first.children[1], (Buffer) second.children[1]);
                        parts[0] = second;
                        parts[1] = null;
                    } else {
                        Engine2.mergeBuffers((Buffer) second.children[1], (Buffer) first.children[1]);
                        parts[1] = null;
                    }

                    for (int index = 3; index < 6; index++) {
                        Element part = parts[0];
                        Element root = Engine.getContext();

                        switch (index) {
                            case 3: {
                                Element banks = (Element) ((Element) root.children[10]).children[2];
                                Element track = Engine2.getTrack(3, part);
                                if (Engine2.isValid(track)) {
                                    boolean enabled;
                                    if (Engine2.readFlag(track) == 1) {
                                        enabled = true;
                                    } else {
                                        enabled = false;
                                    }

                                    Engine2.readByte(track);
                                    Engine2.readFlag(track);
                                    Engine2.readFlag(track);
                                    Engine2.readByte(track);
                                    Engine2.readByte(track);
                                    Engine2.readFlag(track);
                                    int primary = Engine2.readShort(track);
                                    int secondary = Engine2.readShort(track);
                                    Engine.applyTuning(track, banks);
                                    Engine.setToggle(enabled, (Element) ((Element) Engine.getContext().children[10]).children[9]);
                                    Engine2.setPrimaryValue((short) primary);
                                    Engine.setSecondaryValue((short) secondary);
                                }
                                break;
                            }

                            case 4: {
                                Element rhythms = (Element) ((Element) root.children[10]).children[16];
                                Engine.applyTuning(Engine2.getTrack(4, part), rhythms);
                                break;
                            }

                            case 5: {
                                Element effects = (Element) ((Element) root.children[10]).children[5];
                                Engine.applyTuning(Engine2.getTrack(5, part), effects);
                                break;
                            }

                            default:
                                break;
                        }
                    }

                    next = Engine2.nextStep(steps);
                }

                if (next == 5) {
                    short value = ((Element) ((Element) context.children[10]).children[8]).active;
                    if (value == 2) {
                        value = Engine2.getDefaultValue();
                    }

                    if (value != 2 && value != 1 && value != Engine2.getCurrentValue()) {
                        Engine2.setPrimaryValue(value);
                    }

                    next = Engine2.nextStep(steps);
                }

                if (next == 6) {
                    Element pending = (Element) ((Element) context.children[10]).children[13];
                    if (steps.entryCount == 0) {
                        pending.update();
                        steps.entryCount = 1;
                    }

                    if (Engine.isReady(pending)) {
                        pending.process();
                        next = Engine2.nextStep(steps);
                    }
                }

                if (next == 7) {
                    Engine2.sendEvent(-55, (Rect) ((Element) context.children[10]).children[11]);
                    next = Engine2.nextStep(steps);
                }

                if (next == 8) {
                    Engine.remove(this);
                    ((Element) children[10]).children[0] = null;
                }

                break;
            }

            case 136:
                if (!Engine.isWaiting(this)) {
                    this.counters[1] -= delta;
                    if (this.counters[1] <= 0) {
                        Engine.complete(true, this);
                    }
                }
                break;

            case 150:
                if (Engine.isReady(this)) {
                    if ((byte) this.active == 0) {
                        Element scene = Engine.getScene();

                        if ((Element) this.children[0] != null) {
                            Element session = Engine2.getSession();
                            if (((Element) session.children[1] != null) && (((Element) session.children[1]) == Engine2.getCompanion(Engine2.getPlayer()))) {
                                ((Element) this.children[6]).active = 1;
                                this.children[0] = null;
                            } else {
                                ((Element) this.children[0]).detach();
                                this.children[0] = null;
                            }
                        }

                        Element created = new Element(Engine2.getLevel(scene), 111);
                        this.children[0] = created;

                        if ((Element) this.children[4] != null) {
                            Element session = Engine2.getSession();
                            if (((Element) session.children[5] != null) && (((Element) session.children[5]) == (Element) Engine2.getPlayer().children[4])) {
                                ((Element) this.children[6]).active = 1;
                                this.children[4] = null;
                            } else {
                                ((Element) this.children[4]).detach();
                                this.children[4] = null;
                            }
                        }

                        created = new Element(Engine.getStat(1, scene), 149);
                        this.children[4] = created;

                        update();
                        this.active = 1;
                        break;
                    }

                    if (1 == (byte) this.active) {
                        Engine.start((Element) this.children[0]);

                        if ((Element) this.children[1] != null) {
                            ((Element) this.children[1]).detach();
                        }

                        this.children[1] = null;
                        Element series = new Element((Element) this.children[4], 138);
                        this.children[1] = series;

                        if ((Element) this.children[3] != null) {
                            ((Element) this.children[3]).detach();
                        }

                        this.children[3] = null;

                        Element overlay = new Element(154);
                        this.children[3] = overlay;

                        Element fifthPart = Engine.getPart(5, (Element[]) ((Element) Engine.getContext().children[10]).children[3]);
                        if (Engine2.isValid(fifthPart) && (this.entryCount != 0 || Engine2.isFlagged((Element) this.children[5]))) {
                            Engine.applyTuning(fifthPart, (Element) this.children[3]);
                        }

                        Element currentSeries = (Element) this.children[1];

                        Element firstPart = Engine.getPart(1, (Element[]) ((Element) Engine.getContext().children[10]).children[3]);
                        if (Engine2.isValid(firstPart)) {
                            for (int k = 0; k < 3; k++) {
                                Engine.applyPart(firstPart, false, ((Element[]) currentSeries.children[3])[k]);
                            }
                        }

                        if (this.entryCount != 0) {
                            Element target = (Element) this.children[1];
                            Engine.applyPart(Engine.getPart(0, (Element[]) ((Element) Engine.getContext().children[10]).children[3]), true, (Element) target.children[2]);
                        } else {
                            Engine2.setTracking(false, (Element) this.children[6]);

                            Element target = (Element) this.children[1];
                            target.children[2] = null;

                            Element image = new Element(((Element[]) target.children[3])[Engine2.getLevel(Engine.getScene())], 6);
                            target.children[2] = image;
                            Engine.layout((Element) this.children[1]);
                        }

                        Engine.register((Element) this.children[1]);
                        Engine.start((Element) this.children[4]);

                        Element receiver = (Element) this.children[1];
                        Element tileSet = Engine2.getTileSet();
                        int tileCount = Engine2.getTileCount(tileSet);

                        for (int k = 0; k < tileCount; k++) {
                            Layout tile = ((Layout[]) tileSet.children[1])[k];
                            if (receiver.kind != 192) {
                                Engine2.addTile(tile, receiver);
                            } else {
                                Engine2.addTileAlt(tile, receiver);
                            }
                        }

                        update();
                        this.active = 2;
                        break;
                    }

                    if (2 == ((byte) this.active)) {
                        Engine.start((Element) this.children[3]);
                        Engine.start((Element) this.children[1]);
                        ((Element) this.children[1]).process();

                        Slot slot = Engine2.slotOf((Element) this.children[4]);
                        Element owner = slot.element;
                        Engine2.setSlotPosition(owner.counters[3], owner.counters[4], slot);

                        Element opponent = (Element) this.children[5];
                        boolean dangling = (this.entryCount == 0) && !Engine2.isFlagged((Element) this.children[5]);
                        if (((Element) opponent.children[2] != null) && dangling) {

                            ((boolean[]) opponent.children[0])[Engine2.getSlotIndex(opponent)] = false;

                            Element panel = (Element) ((Element) Engine.getContext().children[10]).children[5];
                            int value = Engine.getStat(6, (Element) opponent.children[2]);
                            Element counter = (Element) panel.children[3];

                            final int cap = 99999;
                            if (cap < value) {
                                value = cap;
                            }
                            if (value < 0) {
                                value = 0;
                            }
                            counter.counters[0] = value;
                        }

                        if (this.entryCount != 0 && !Engine2.isSuppressed((Element) this.children[6])) {
                            Engine2.centerOn(Engine2.slotOf((Element) ((Element) this.children[1]).children[1]));
                        }
                        this.entryCount = 0;

                        ((Element) this.children[3]).process();
                        this.active = 3;

                        Engine.remove((Element) this.children[2]);
                        Element context = Engine.getContext();
                        Engine.setVisible(false, (Element) ((Element) context.children[10]).children[6]);

                        Engine2.sendEvent(-54, (Rect) ((Element) context.children[10]).children[11]);
                    }
                }
                break;

            case 152:
                if (Engine.isTouching(this, (Element) this.children[6])) {
                    Element tracker = (Element) Engine2.getPlayer().children[6];

                    boolean flag;
                    if (Engine2.advanceState(delta, (GameState) tracker.children[6])) {
                        flag = true;
                    } else {
                        tracker.entryCount = 1;
                        flag = false;
                    }

                    if (flag) {
                        int from = counters[1];
                        int to = counters[0];
                        GameState state = (GameState) Engine2.getSession().children[6];
                        int range = state.targetValue - state.startValue;

                        int absRange;
                        if (range < 0) {
                            absRange = -range;
                        } else {
                            absRange = range;
                        }

                        int ratio;
                        if (absRange != 0) {
                            int offset = state.targetValue - state.currentValue;
                            if (offset < 0) {
                                offset = -offset;
                            }
                            ratio = (int) (((long) offset << 16) / absRange);
                        } else {
                            ratio = 0;
                        }

                        Engine2.setProgress((int) ((long) (0x10000 - ratio) * from >> 16) + (int) ((long) to * ratio >> 16), (Element) this.children[6]);

                        Engine.redraw(this);
                    } else {
                        Engine.remove((Element) this.children[6]);

                        Engine2.detachFrom(this, (Element) this.children[6]);

                        Engine2.resetGame((Element) this.children[5]);
                    }

                }
                this.shorts[8] = 0;

                break;

            case 155:
                this.shorts[8] = 0;
                break;

            case 171:
                Engine.updateFade(time, delta, this);

                if (this.shorts[8] == 0) {
                    this.counters[0] -= delta;

                    if (this.counters[0] <= 0) {
                        if (this.shorts[8] == 0) {
                            Engine2.setProgress(1, (Element) this.children[19]);
                            Engine.setFrame(0, (Element) this.children[19]);
                        }
                    }
                }

                this.shorts[7] = 0;
                if (Engine2.advanceSlot(delta, (Slot) this.children[13])) {
                    Engine2.setEnabled(false, this);
                    this.shorts[7] = 1;
                }

                if (Engine2.advanceState(delta, (GameState) this.children[11])) {
                    Engine2.setEnabled(false, this);
                    Engine.redraw(this);
                }
                break;

            case 189: {
                Element context = Engine.getContext();
                Element library = (Element) ((Element) context.children[10]).children[6];

                if (((Element) this.children[3]) != null) {
                    Element child = (Element) this.children[3];
                    Element remaining = child;

                    if (Engine2.getStage(child) == 5) {
                        child.restart();
                        Engine.setStage(6, child);
                    }

                    if ((Engine2.getStage(child) == 6) && Engine.isOpened(child) && !Engine.isVisible(library)) {
                        Engine.setVisible(true, library);
                        Engine.setStage(2, child);
                    } else if ((Engine2.getStage(child) == 2) && (Engine2.isStageDone(1, child))) {
                        Element closing = (Element) this.children[3];
                        Engine2.setHost(null, closing);
                        closing.detach();
                        Engine.setStage(0, closing);
                        closing.children[1] = null;
                        this.children[3] = null;
                        remaining = null;
                    }
                    if ((remaining == null) && (((Element) this.children[2]) != null)) {
                        this.children[1] = (Element) this.children[2];
                        this.children[2] = null;
                    }
                }

                if (Engine.canProceed(this)) {
                    boolean hasChild;
                    if ((Element) this.children[3] != null) {
                        hasChild = true;
                    } else {
                        hasChild = false;
                    }

                    if (!hasChild) {
                        Element pending = (Element) this.children[1];
                        if (Engine2.getStage(pending) == 0) {
                            Element controller = (Element) ((Element) context.children[10]).children[4];
                            boolean wasEnabled = Engine.swapEnabled(true, controller);

                            int changed = 0;
                            short current = Engine2.getCurrentValue();
                            if (((Element) this.children[5]).counters[0] != current) {
                                changed = 1;
                                ((Element) this.children[5]).counters[0] = current;
                            }

                            if (changed > 0) {
                                Engine2.clearItems((Element) this.children[5]);
                                Element overlay = (Element) this.children[5];
                                Gadget[] gadgets = (Gadget[]) ((Element) Engine.getContext().children[10]).children[12];

                                for (int k = 0; k < 7; k++) {
                                    if (gadgets[k] != null) {
                                        gadgets[k].detach();
                                    }
                                }

                                Engine2.fillItems((Element[]) overlay.children[0], 8, overlay);
                            }

                            Element[] items = (Element[]) ((Element) this.children[5]).children[0];

                            if (items[0] == null) {
                                items[0] = Engine.createItem(-2139553625);
                                items[1] = Engine.createItem(7340256);

                                Gadget[] gadgets = (Gadget[]) ((Element) Engine.getContext().children[10]).children[12];
                                for (int k = 0; k < 7; k++) {
                                    if (gadgets[k] != null) {
                                        gadgets[k].update();
                                    }
                                }
                            }

                            if (Engine.hasFlag(4, pending)) {
                                Engine2.clearItems((Element) this.children[5]);
                            } else {
                                Element[] extras = (Element[]) ((Element) this.children[5]).children[1];
                                if (extras[0] == null) {
                                    extras[0] = Engine.createItem(65538);
                                    extras[1] = Engine.createItem(-2139225943);
                                    Element third = Engine.createItem(196614);
                                    Engine.assignPrimary(third, (Element) ((Element) Engine.getContext().children[10]).children[9]);
                                    extras[2] = third;

                                    Element fourth = Engine.createItem(131076);
                                    Engine.assignSecondary(fourth, (Element) ((Element) Engine.getContext().children[10]).children[9]);
                                    extras[3] = fourth;
                                }
                            }

                            Engine2.setCursor(0, pending);

                            Element libraryHandle = (Element) ((Element) Engine.getContext().children[10]).children[7];
                            if (Engine.hasFlag(4, pending)) {
                                Engine2.setLibraryMode(1, libraryHandle);
                            } else if (Engine.hasFlag(1, pending)) {
                                Engine2.setLibraryMode(3, libraryHandle);
                            } else {
                                Engine2.setLibraryMode(2, libraryHandle);
                            }

                            pending.update();
                            Engine.setStage(1, pending);
                            Engine.swapEnabled(wasEnabled, controller);
                        }

                        if (Engine2.getStage(pending) == 1 && Engine.isReady(pending)) {
                            Engine.setStage(2, pending);
                        }

                        if (Engine2.getStage(pending) == 2 && Engine2.isStageDone(0, pending)) {
                            Engine.setStage(3, pending);
                        } else if (Engine2.getStage(pending) == 3) {
                            if (pending.getOwner() == null) {
                                pending.ensureSubNode();
                                Element owner = pending.getOwner();
                                Engine.copyInto(pending, owner);
                                Engine.setBounds(Engine2.getLeft(context), Engine.getTop(context), Engine.getWidth(context), Engine.getHeight(context), owner);
                                Engine.start(pending);
                            }

                            Engine2.setHost(Engine.getContext(), pending);
                            pending.process();
                            Gadget[] gadgets = (Gadget[]) ((Element) Engine.getContext().children[10]).children[12];
                            for (int k = 0; k < 7; k++) {
                                if (gadgets[k] != null) {
                                    gadgets[k].process();
                                }
                            }

                            Engine.setVisible(false, library);
                            Engine.setStage(4, pending);
                            Engine.show(pending);
                        } else if (Engine2.getStage(pending) == 4 && Engine.isShown(pending)) {
                            context.counters[1] = 0;
                            this.children[0] = pending;
                            this.children[1] = null;
                            Engine.setStage(5, pending);

                            if (((Element) this.children[2]) != null) {
                                Engine.transfer((Element) this.children[2], pending, this);
                                this.children[2] = null;
                            } else {
                                switch (pending.kind) {
                                    case 8:
                                    case 90:
                                        Engine2.enable((Element) pending.children[1]);
                                        break;

                                    case 26:
                                    case 34:
                                    case 49:
                                    case 103:
                                    case 129:
                                        Engine.resetShape(pending);
                                        Engine2.enable((Element) pending.children[8]);
                                        break;

                                    case 40:
                                        Engine2.enable((Element) pending.children[1]);
                                        pending.shorts[0] = 1;
                                        break;

                                    case 46:
                                    case 143:
                                    case 172:
                                    case 181:
                                    case 185:
                                        Engine2.enable((Element) pending.children[1]);
                                        break;

                                    case 79:
                                    case 123:
                                        Engine.wakeUp(pending);
                                        Engine.setVisible(true, (Element) pending.children[12]);
                                        break;

                                    case 112:
                                        if (pending.shorts[0] == 0 && pending.shorts[3] == 0) {
                                            Engine.wakeUp(pending);
                                        }
                                        Engine.setDelay(pending.counters[7], pending);
                                        break;

                                    case 128:
                                        Engine.wakeUp(pending);
                                        Engine.begin(pending);
                                        Engine.reveal((Element) ((Element) pending.children[10]).children[1]);
                                        break;

                                    case 160: {
                                        Engine.wakeUp(pending);
                                        if (((Element) pending.children[12]).counters[1] <= 0) {
                                            Engine2.enable((Element) pending.children[13]);
                                        }
                                        pending.shorts[0] = 1;
                                        int phase = ((Element) pending.children[13]).counters[2];
                                        if (phase != -1) {
                                            Engine.setPhase(phase, pending.shorts[0] != 0, pending);
                                        }
                                        break;
                                    }

                                    case 165:
                                        Engine.resetShape(pending);
                                        break;

                                    default:
                                        Engine.wakeUp(pending);
                                        break;
                                }
                            }
                        }
                    }
                }

                if (!Engine2.isAttached(this)) {
                    Engine.remove((Element) this.children[4]);
                }
                break;
            }

            default:
                break;
        }
    }
}
