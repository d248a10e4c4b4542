/*
 * Implements one node type that serves as many kinds of game object, from clocks, timers and
 * keyframe samplers to menus, map views and screen controllers, with the kind code choosing the
 * behaviour in each method's switch. An element's state sits in three arrays, counters, shorts and
 * children, whose slot meanings change from kind to kind, and many kinds reach shared session
 * objects through Engine.getRoot().children[10]. Constructors build the arrays and child elements,
 * update() mostly creates resources, process() mostly wires children together or resets them, and
 * update(int, int) advances one frame, often as a staged state machine that does one stage per
 * call. Keys arrive through acceptsInput, handleInput and accepts and messages through evaluate,
 * most of which let a nested menu or child try first before the element's own handling.
 */
import java.util.Vector;
import java.io.InputStream;

/**
 * Every constructor except the protected empty one hands this to Engine2.allocate first and writes
 * into children, shorts or counters right after, so that call must leave the three arrays in
 * place; the three counts passed to it line up with the highest children, shorts and counters
 * slots each constructor branch goes on to use.
 */
public class Element {
    /**
     * Int slots whose meaning depends on kind: for a kind-32 clock [0] carries the 16.16
     * remainder, [1] the 16.16 rate and [2] the elapsed total, while for kind 119 [0] is the
     * number of menus in use.
     */
    public int[] counters;
    /**
     * Short used per kind as a count or a one-frame flag: a nonzero value makes kind 32 compact
     * its entry list, the kind-91 step list uses it as an already-started latch, and a kind-36
     * view's blink flips it between 0 and 1.
     */
    public short entryCount;
    /**
     * Phase or on/off value: kind 150 steps through 0, 1, 2 and 3 with it, kind 8 sets it to 1
     * after cursor movement so the next frame refreshes the cell, and a kind-36 view stores its
     * height here.
     */
    public short active;
    /**
     * Short slots whose meaning also depends on kind, such as the stage number in shorts[1] for
     * kind 64 or the insets the layout kinds derive from their bounds.
     */
    public short[] shorts;
    /**
     * Mixed object slots cast at each use: child elements, Vectors, arrays, DataBuffers,
     * GameStates and MenuScreens. A slot holding another type than the cast expects throws
     * ClassCastException, so each index must keep one type per kind.
     */
    public Object[] children;
    /**
     * The code every switch in this class dispatches on; constructors hand a code to
     * Engine2.allocate, sometimes one shared by a whole group of requested kinds (4, 7, 66, 78 and
     * others all pass 7).
     */
    public short kind;
    public short item;

    /**
     * Advances the element by one frame. time is passed down unchanged except where kind 32 hands
     * its entries its own elapsed total and kind 124 samples keyframes at it; delta is the step in
     * the same units as the thresholds 3000, 500 and 250 below. Many kinds only forward to a child
     * or call Engine.tick, while the larger cases are staged machines that run one stage per call
     * and keep the stage in active or shorts[1].
     */
    public void update(int time, int delta) {
        switch (this.kind) {
            // Kind 3 adds delta to counters[0] and calls Engine.finishTimer once the total reaches
            // 3000; with a delta of 40 per call that happens on the 75th call. counters[0] is not
            // reset here.
            case 3:
                this.counters[0] += delta;
                if (this.counters[0] >= 3000) {
                    Engine.finishTimer(this);
                }
                break;

            // These kinds keep their animated content in children[4] and hand it the same time and
            // delta.
            case 7:
            case 106:
            case 109:
            case 148:
                ((Element) this.children[4]).update(time, delta);
                break;

            // Kind 8 first lets its menu list in children[14] (kind 119, built by the (x, y, kind)
            // constructor) take the frame; when any menu in it matches, nothing else runs, not
            // even Engine.tick.
            case 8: {
                if (((Element) this.children[14]).matches(time, delta)) {
                    break;
                }

                // children[13] is the kind-171 cursor built by the (x, y, kind) constructor.
                Element cursor = (Element) this.children[13];

                // The slot of children[8].children[4] advances by delta, and once
                // Engine2.advanceSlot reports true the cursor is disabled.
                if (Engine2.advanceSlot(delta, Engine2.slotOf((Element) (((Element) this.children[8]).children[4])))) {
                    Engine.setEnabled(false, cursor);
                }

                // The cell refresh runs when this.active is set, which process() and handleInput's
                // arrow keys 1 to 4 do, or when the cursor's shorts[7] is 1, which kind 171's
                // update sets only on the frame its own slot advance reports true.
                if ((this.active != 0) || (cursor.shorts[7] != 0)) {
                    Slot slot = Engine2.slotOf(cursor);
                    int x = Engine.getSlotX(slot);
                    int y = Engine2.getSlotY(slot);
                    Element grid = Engine.getGrid(Engine2.getPlayer());
                    Layout cell = null;

                    // cell stays null when the grid has nothing at the cursor position, which
                    // takes the clearing branch below.
                    if (Engine.hasCell(x, y, grid)) {
                        cell = Engine.getCell(x, y, grid);
                    }

                    // children[9] caches the cell the buffers were last built for. The comparison
                    // is by reference, so the buffers are rebuilt only when the cursor lands on a
                    // different cell object, and moving between two empty positions does nothing.
                    if (cell != (Layout) this.children[9]) {
                        if (cell != null) {
                            DataBuffer target = Engine.getBuffer((Element) this.children[12], cell.kind);
                            // variant indexes the DataBuffer[3] held in children[10]: 0 for a
                            // primary cell, 1 for a secondary one, 2 otherwise; the primary test
                            // is made first.
                            int variant = 2;
                            if (Engine.isPrimaryCell(cell)) {
                                variant = 0;
                            } else if (Engine.isSecondaryCell(cell)) {
                                variant = 1;
                            }

                            // A fresh DataBuffer is built from the template of the chosen variant
                            // and then given the cell's layer and flags.
                            DataBuffer source = new DataBuffer(((DataBuffer[]) this.children[10])[variant], 1);

                            int layer = cell.layer;
                            int flags = Engine.getCellFlags(cell.kind, cell.variant);
                            // Both values go in under the same code 37, layer first and flags
                            // second; keep that order.
                            Engine.putValue(source, (short) 37, layer);
                            Engine.putValue(source, (short) 37, flags);
                            Engine2.setBuffers(target, source, cursor);
                        } else {
                            Engine2.setBuffers((DataBuffer) null, (DataBuffer) null, cursor);
                        }
                        // The cache changes only after the buffers were set, so the next frame on
                        // the same cell skips the rebuild.
                        this.children[9] = cell;
                    }

                    // State 33 when the cursor slot is active, 24 otherwise; this runs on every
                    // frame the refresh block runs, even when the cell did not change.
                    if (Engine.isSlotActive(slot)) {
                        Engine.setState(33, this);
                    } else {
                        Engine.setState(24, this);
                    }

                    // Clearing active ends the refresh until the next input or cursor advance asks
                    // for it again.
                    this.active = 0;
                }

                // Engine.tick runs on every frame the menu list did not take.
                Engine.tick(this);
                break;
            }

            // Layout kinds re-centre themselves inside their parent (children[1], which getParent
            // returns) and then derive inset values from their bounds; without a parent the
            // position is kept and only the insets are recomputed.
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

                // Kinds 15 and 126 have no case of their own and take the default insets.
                switch (this.kind) {
                    case 43: {
                        short[] bounds = Engine2.getBounds(this);
                        short w = bounds[2];
                        short h = bounds[3];

                        // Kind 43 insets by 4 on each side horizontally and 9 vertically. For
                        // bounds 100 by 60: shorts[7]=92, shorts[6]=42, shorts[8]=96 and
                        // shorts[5]=51. shorts[8] and shorts[5] are built from the two values just
                        // written, so they must come after them.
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
                        // Kind 42 uses a 10 margin and a 48 bottom band. For width 120 and height
                        // 80: [12]=110, [13]=100, [5]=32, [6]=110, [7]=100, [8]=32, then [9]=24,
                        // [10]=110 and [11]=24; [9] and [11] read [5] and [8], so those are set
                        // first.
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
                        // Kind 157: for width 50, shorts[6]=49 and shorts[5]=50, the full width
                        // rebuilt from the lowered value. The compound w -= 1 narrows back to
                        // short without a cast.
                        short w = Engine2.getBounds(this)[2];
                        w -= 1;
                        this.shorts[6] = w;
                        this.shorts[5] = (short) (w + 1);
                        break;
                    }

                    case 162: {
                        // Kind 162 takes 4 off each side and 9 more for shorts[5]: width 80 gives
                        // shorts[6]=72 and shorts[5]=63.
                        short w = Engine2.getBounds(this)[2];
                        w -= 2 * 4;
                        this.shorts[6] = w;
                        this.shorts[5] = (short) (shorts[6] - 9);
                        break;
                    }

                    default: {
                        // Default insets use a 4 margin: bounds 100 by 60 give [12]=96, [13]=92,
                        // [5]=56, [6]=96, [8]=56, [7]=92, then [9]=52, [10]=96 and [11]=52, the
                        // last two derived from [5] and [8].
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

            // Kind 18 only runs its fade.
            case 18:
                Engine.updateFade(time, delta, this);
                break;

            // Kinds 20, 83 and 145 run a page timer whose state is the low byte of shorts[8]: 0
            // and 1 wait out counters[3], 2 repeats every counters[2], and any other value does
            // nothing.
            case 20:
            case 83:
            case 145:
                switch ((byte) this.shorts[8]) {
                    default:
                        break;

                    case 0:
                    case 1: {
                        // When the remaining wait is no more than delta, the state becomes 2 and
                        // control falls through into case 2 without a break, so the overshoot is
                        // counted in the same call. Example: counters[3]=30 and delta=50 leave
                        // counters[3] at -20 in case 2, and one page shows at once.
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

                        // One page per elapsed period, so a long delta catches up with several
                        // pages in one call; counters[2] must be positive or this loop never ends.
                        // With counters[3]=-160 and the kind-83 period of 75 it shows three pages
                        // and leaves 65.
                        while (this.counters[3] <= 0) {
                            Engine2.showPage(this.counters[0], this.counters[1], this);
                            this.counters[3] += this.counters[2];

                            // Kind 83 alerts and signals the watcher in children[6] on its first
                            // page only; shorts[9] latches so later pages skip this until the
                            // latch is cleared.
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

            // These kinds have no per-frame work beyond Engine.tick.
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

            // Kind 32 is a clock: counters[1] is its 16.16 rate, counters[0] carries the sub-unit
            // remainder between calls, and counters[2] is the elapsed total handed to every entry
            // of the Vector in children[0].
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
                        // Scaling goes through long because delta << 16 multiplied by the rate
                        // overflows int for ordinary values. With rate 32768 (one half): delta 10
                        // gives 327680, so scaledDelta is 5 and nothing is carried; delta 3 gives
                        // 98304, so scaledDelta is 1 and 32768 stays in counters[0] for the next
                        // call.
                        long scaled = (long) delta << 16;
                        scaled *= this.counters[1];
                        scaled >>= 16;
                        int fraction = (int) scaled;

                        this.counters[0] += fraction;
                        scaledDelta = this.counters[0] >> 16;
                        this.counters[0] -= scaledDelta << 16; // keep only the fractional part
                    }

                    // Every entry sees the clock's elapsed total as its time, not the time the
                    // caller passed.
                    this.counters[2] += scaledDelta;
                    int childDelta = scaledDelta;
                    int elapsed = this.counters[2];
                    // The size is taken before the loop but the loop condition reads it again, so
                    // entries appended during the updates are still visited this frame; they get
                    // delta 0 and so start at the current elapsed time without advancing. Null
                    // slots are skipped.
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

                // Compaction runs even while the clock is paused, and it keeps no order: [A, null,
                // B, C] becomes [A, C, B]. Each pass shrinks the Vector by one, so the loop ends
                // even when the last entry is itself null; entryCount is cleared afterwards.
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

            // Kind 36 is a map view. Its fade runs only once children[6] is ready, and the rest of
            // the frame only while shorts[10] is set, which the (Element, int) constructor does.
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

                    // Cell coordinates are projected to screen space: x moves 8 per column and -4
                    // per row, y moves 2 per column and 8 per row, then the state offsets and the
                    // fixed 56 and 141 are taken off. Cell (10, 5) with zero offsets gives x=4 and
                    // y=-81. The Element(Element2, int) constructor builds its 8 by 8 offset
                    // tables with the same step sizes.
                    int x = (cellX * 8) - (cellY << 2) - diffX - 56;
                    int y = cellX * 2 + cellY * 8 - diffY - 141;

                    Job job = (Job) view.children[0];

                    short[] offsetsX = (short[]) view.children[2];
                    short[] offsetsY = (short[]) view.children[3];
                    // size is the slot size less one and picks corners of the 8 by 8 offset
                    // tables: row size, column 0 for the left edge; row size, column size for the
                    // top; row 0, column size for the width; row 0, column 0 for the height. A
                    // slot size outside 1 to 8 would index past the 64 entries.
                    int size = Engine2.getSize(slot) - 1;

                    short left = (short) (x + offsetsX[size * 8 + 0] + Engine.getJobX(2, job));
                    short top = (short) (y + offsetsY[size * 8 + size] + Engine.getJobY(1, job));

                    // Width and height are stored as extents measured from left and top, with
                    // job.metrics[2] and metrics[27] added.
                    short width = (short) (x + offsetsX[0 + size] + Engine.getJobX(0, job) + job.metrics[2] - left);
                    short height = (short) (y + offsetsY[0] + Engine.getJobY(3, job) + job.metrics[27] - top);

                    // view.active holds the height, next to shorts[0] to [2] for left, top and
                    // width.
                    view.shorts[0] = left;
                    view.shorts[1] = top;
                    view.shorts[2] = width;
                    view.active = height;

                    // shorts[4], [5], [6] and [3] keep the rectangle of the previous frame. When
                    // any edge moved, the old rectangle and then the new one are invalidated, and
                    // only afterwards is the cache overwritten; overwriting first would leave the
                    // vacated area unrepainted.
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

                    // Slot state 1 makes the view blink: every 250 units of delta view.entryCount
                    // flips between 0 and 1 and the rectangle is repainted. The counter goes back
                    // to 0 rather than keeping the excess, so with delta 100 the flip comes on
                    // every third frame.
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

                    // children[12] is created as kind 110 by the (Element, int) constructor, which
                    // takes updateAltMenu; any other kind takes updateMenu.
                    Element menu = (Element) this.children[12];

                    if (menu.kind != 110) {
                        Engine2.updateMenu(delta, menu);
                    } else {
                        Engine2.updateAltMenu(delta, menu);
                    }

                    // The player's children[4].entryCount acts as a dirty flag that this frame
                    // consumes: it is cleared and children[13] redrawn.
                    Element playerPart = (Element) (Engine2.getPlayer().children[4]);

                    if (playerPart.entryCount != 0) {
                        playerPart.entryCount = 0;
                        Engine.redraw((Element) this.children[13]);
                    }
                }
                // shorts[9] is cleared on every frame, so the hasContent() call just below never
                // sees it set; for kind 36 only shorts[8] or children[4] can make that call true.
                this.shorts[9] = 0;

                // The overlay in children[11] shows only when shorts[7] is set and hasContent() is
                // true; activate() sets shorts[8], which makes hasContent() true for this kind.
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

            // Kind 40 runs a turn. It does nothing while shorts[0] is 0; process() clears it and
            // the kind-189 controller sets it to 1 when it hands over to this element.
            case 40: {
                int scaledDelta = delta;
                if (this.shorts[0] == 0) {
                    break;
                }

                // Delta is capped at 500, so a long stall counts as a single 500 step; every timer
                // and child below uses the capped value.
                if (delta > 500) {
                    scaledDelta = 500;
                }

                // counters[6] is a countdown that the (x, y, kind) constructor starts at 1, so the
                // first running frame already ends it; onCountdownEnd fires only on the frame it
                // crosses to zero or below, because the outer test needs a positive value.
                if (this.counters[6] > 0) {
                    this.counters[6] -= scaledDelta;

                    if (this.counters[6] <= 0) {
                        Engine.onCountdownEnd(this);
                    }
                }

                // MenuScreen.handle(time, delta) is matches(int, int), the call Element.matches makes on each menu
                if (((MenuScreen) this.children[12] != null) && ((MenuScreen) this.children[12]).matches(time, scaledDelta)) {
                    // A matching menu in children[12] closes the dialog and ends the frame,
                    // skipping the player checks and Engine.tick.
                    Engine2.closeDialog(true, this);
                    return;
                }

                // The kind-119 list in children[17] gets the same chance; on a match the animation
                // in children[8] is also stopped.
                if (((Element) this.children[17]).matches(time, scaledDelta)) {
                    Engine2.closeDialog(true, this);
                    Engine2.stopAnimation((Element) this.children[8]);
                    return;
                }

                ((Element) this.children[8]).update(time, scaledDelta);

                // The readiness block below runs only when the low byte of base.shorts[0] is -1;
                // any other value counts as a pending command and goes straight on to the slot and
                // timer updates.
                Element base = Engine.getBase(Engine2.getPlayer());
                Piece piece = Engine2.getPiece(Engine.getBase(Engine2.getPlayer()));
                boolean hasCommand;
                if ((byte) base.shorts[0] != -1) {
                    hasCommand = true;
                } else {
                    hasCommand = false;
                }

                if (!hasCommand) {
                    boolean ready = true;
                    byte type = piece.type;

                    // Piece types 23, 1 and 26 wait for the main weapon to be loaded and types 2,
                    // 29 and 4 for the side weapon; any other type is ready at once.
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

                        // The category of base.children[3] decides what follows: 2, 8 and 25 leave
                        // the scene, otherwise a base that needs an intro gets a menu screen, and
                        // categories 5 and 19 start sequences 1 and 2.
                        byte category = Engine2.getCategory((Piece) base.children[3]);

                        if ((category == 2) || (category == 8) || (category == 25)) {
                            Engine2.exitScene(false, true, true, this);
                        } else if (Engine2.needsIntro(base)) {
                            MenuScreen screen = null;
                            // Menu mode by category: 9 gives 6, 18 gives 3, 3 gives 4, 10 to 17
                            // give 5, 4, 7, 20 to 24, 27 and 28 give 3, and 26 gives 7.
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

                        // markHandled runs whenever the readiness check passed, whichever branch
                        // was taken.
                        Engine.markHandled(this);
                    }
                }

                // children[9] is the shared player element the constructor takes from the root's
                // session.
                Element player = (Element) this.children[9];
                Element current = Engine.getBase(Engine2.getPlayer());
                if (Engine2.needsIntro(current)) {
                    Engine2.resetSlot(Engine2.slotOf((Element) player.children[4]));
                } else {
                    boolean skip = false;
                    // No action is tried while the list in children[17] holds menus (its
                    // counters[0] is the menu count) and the base is not locked.
                    if (((Element) this.children[17]).counters[0] > 0) {
                        if (!Engine2.isLocked(current)) {
                            skip = true;
                        }
                    }

                    if (!skip) {
                        // When the action for the low byte of shorts[1] cannot be taken, a locked
                        // base refreshes its stats and clears the player's children[3] flag; then
                        // the dialog closes and the animation in children[8] restarts, or resumes
                        // when it is of kind 136.
                        if (!Engine2.tryAction((byte) this.shorts[1], this)) {
                            if (Engine2.isLocked(current)) {
                                ((Element) this.children[8]).updateStats();
                                ((Element) player.children[3]).entryCount = 0;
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

                // The category is read before the timer advances, so a change the timer causes is
                // caught below and the label refreshed in the same frame.
                byte previousCategory = Engine2.getCategory(Engine2.getPiece(current));
                if (Engine2.advanceTimer(scaledDelta, (Element) player.children[3])) {
                    ((Element) this.children[8]).updateStats();
                }

                if (Engine2.getCategory(Engine2.getPiece(current)) != previousCategory) {
                    Element label = (Element) this.children[10];
                    Engine.setLabel(Engine2.getLabel(this), label);
                    Engine2.refreshCategory(this);
                }

                // Once the player's slot finishes its advance the scene is left.
                if (Engine2.advanceSlot(scaledDelta, Engine2.slotOf((Element) player.children[4]))) {
                    Engine2.exitScene(false, false, false, this);
                }

                // In category 1 a hint is chosen from the kind of cell under the weapon's aim; a
                // piece type other than 19, or an aim of -1 on either axis, counts as cell kind 2.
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

                    // active latches so the hint shows once per stay in category 1, and leaving
                    // the category clears it. Cell kind 0 shows hint 5, kind 2 shows none, and any
                    // other kind, for example 1, shows hint 4.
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

            // Kinds 46, 181 and 185 expire after counters[6], the value given to their (x, y,
            // value, type) constructor. The test is strictly greater, so with a limit of 1000 and
            // delta 250 the fifth call removes children[1] and feeds key -56 to accepts, which for
            // these kinds goes to Engine2.handleKey.
            case 46:
            case 181:
            case 185:
                this.counters[7] += delta;
                if (this.counters[7] > this.counters[6]) {
                    Engine.remove((Element) this.children[1]);
                    accepts(-56);
                }
                break;

            // Kind 63 steps the three entries of its Element[3] in children[0]; its constructor
            // leaves them null, so they must be filled first, as process() does for kind 53 with
            // three layout elements.
            case 63:
                Engine.prepare(this);
                for (int index = 0; index < 3; index++) {
                    ((Element[]) this.children[0])[index].update(time, delta);
                }
                break;

            // Kind 64 builds a play field in stages kept in the low byte of shorts[1]; each stage
            // returns or breaks, so one stage runs per call, and at 0, the constructor's value,
            // nothing happens. active chooses between a freshly seeded field (nonzero, the
            // constructor's 1) and the player's own companion, partner and grid.
            case 64: {
                Element player = Engine2.getPlayer();
                short mode = this.active;

                // These locals are read before stage 1 replaces the slots; stage 1 returns at
                // once, so the later stages that use them read the new values on a later call.
                Element companion = (Element) this.children[1];
                Element partner = (Element) this.children[5];
                Element grid = (Element) this.children[7];
                Element map = (Element) this.children[4];
                Element scene = (Element) this.children[2];

                switch ((byte) this.shorts[1]) {
                    case 1: {
                        if (mode != 0) {
                            // The seed feeds a kind-111 companion, a kind-149 partner and a kind-6
                            // grid linking the two, built without the extra kind-192 child.
                            int seed = Engine2.random(0, 2);

                            this.children[1] = new Element(seed, 111);

                            this.children[5] = new Element(seed, 149);

                            this.children[7] = new Element(seed, (Element) this.children[1], (Element) this.children[5], false);
                        } else {
                            this.children[1] = Engine2.getCompanion(Engine2.getPlayer());
                            this.children[5] = (Element) player.children[4];
                            this.children[7] = Engine.getGrid(Engine2.getPlayer());
                        }

                        this.shorts[1] = 2;
                        return;
                    }

                    // For a fresh field the three new elements load their resources and the
                    // partner's data is taken; in both modes the grid is then bound to the scene
                    // and its view placed on the map.
                    case 2: {
                        if (mode != 0) {
                            companion.update();
                            grid.update();
                            partner.update();
                            Engine2.takeData(partner, this);
                        }

                        Engine2.bind(grid, scene);

                        Engine.place(Engine.getView((Element) this.children[7]), map);

                        this.shorts[1] = 3;
                        return;
                    }

                    // Stage 3 waits, without changing the stage, until partner, grid, map, scene
                    // and companion all report ready.
                    case 3: {
                        if (Engine.isReady(partner) && Engine.isReady(grid) && Engine.isReady(map) && Engine.isReady(scene) && Engine.isReady(companion)) {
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
                                            // The byte cast makes low bytes of 128 and above
                                            // negative, so such values pass the limit test
                                            // whenever the limit is zero or more; 0x85, for
                                            // example, becomes -123.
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
                                // A reused field only records the start slot in counters[1] and
                                // counters[2], which the constructor sets to -1.
                                Slot start = Engine2.getStartSlot();
                                this.counters[1] = Engine.getSlotX(start);
                                this.counters[2] = Engine2.getSlotY(start);
                            }

                            {
                                // The partner's slot is aimed at its owner's centre plus half the
                                // slot size (size 3 adds 1), with its path dropped and state 0.
                                Slot slot = Engine2.slotOf(partner);
                                int half = Engine2.getSize(slot) >> 1;

                                Element owner = slot.element;
                                slot.targetX = Engine2.getCenterX(owner) + half;
                                slot.targetY = Engine2.getCenterY(owner) + half;

                                slot.path = null;
                                slot.state = 0;
                            }

                            Engine.link(companion, scene);
                            Engine.start(map);

                            Slot moved = Engine2.slotOf(partner);
                            GameState state = ((GameState) this.children[6]);
                            // The camera state in children[6] is placed at the partner's slot
                            // before the stage moves to 4.
                            Helper.placeAt(Engine.getSlotX(moved), Engine2.getSlotY(moved), 1, true, true, false, state);

                            this.shorts[1] = 4;
                            return;
                        }
                        break;
                    }

                    // Stage 4 removes children[3], the kind-7 element the constructor links, on
                    // every call while the stage stays 4.
                    case 4: {
                        Engine.remove(((Element) this.children[3]));
                        break;
                    }

                    default:
                        break;
                }
                break;
            }

            // Kind 78 shakes two children while counters[11] counts down; amplitudes scale with
            // the remaining time over 1500 and integer division truncates, so 750 remaining and a
            // random 8 give 4. children[23] moves within -8 to 8, children[22] within -16 to 0. At
            // zero the effect ends; children[4] is activated on every counting frame.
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

            // Kind 80 advances the tracked element with time 0 and finishes once its own
            // counters[1], a limit, is met; a limit of -1 never finishes.
            case 80: {
                Element tracked = (Element) children[2];
                tracked.update(0, delta);

                if (-1 != this.counters[1]) {
                    // Finishing needs either a negative index with a tracked counters[2] of 0 or
                    // less, or a non-negative index with tracked counters[2] at or above the
                    // limit. With limit 3 and index 0, a value of 2 waits and 3 finishes.
                    if (Engine.getIndex(tracked) >= 0 || tracked.counters[2] > 0) {
                        boolean unset = Engine.getIndex(tracked) < 0;
                        if (unset || tracked.counters[2] < this.counters[1]) {
                            break;
                        }
                    }

                    Engine2.finishAction(this);

                    // On finishing, children[0] receives message 1 with counters[0] as its data.
                    if ((Element) this.children[0] != null) {
                        ((Element) this.children[0]).evaluate(null, 1, this.counters[0]);
                    }
                }
                break;
            }

            // Kind 105 pushes values to its display in children[0] only when they change; the
            // (Element, int) constructor sets the three caches to -1, so the first ready frame
            // writes tally, hour and minute.
            case 105: {
                if (Engine.isReady((Element) this.children[0])) {
                    int tally = Engine2.getTally(Engine.getBase(Engine2.getPlayer()));

                    if (tally != this.counters[0]) {
                        Element text = (Element) ((Element) this.children[0]).children[9];
                        Engine.setText(Engine2.formatNumber(tally), text);
                        this.counters[0] = tally;
                    }

                    Element base = Engine.getBase(Engine2.getPlayer());
                    // The hour wraps at 12, so 14 shows as 2; process() applies the same % 12 for
                    // kind 109.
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

            // Kind 124 samples a keyframe track. keys[1] is the channel count, keys[4] turns
            // interpolation on, keys[5] is a loop period (0 for none) and keys[7 + i] are the key
            // times; the int array in children[1] receives the result, and children[0] is the
            // target it is applied to.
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

                // The time is wrapped into 0 to period - 1; Java's % keeps the sign, so -30 with
                // period 100 gives -30, which becomes 70.
                if (period != 0) {
                    int wrapped = time % period;
                    if (wrapped < 0) {
                        wrapped += period;
                    }
                    position = wrapped;
                }

                int key = Engine2.findKey(position, keys);
                // The current key is read into scratch from index 0 and, when interpolating, the
                // next key from index 4, so the channel count must stay at 4 or less or the loops
                // below would read the next key's values as this key's.
                Engine.readKey(key, scratch, 0, keys);

                // interpolate between this key and the next one
                if (keys[4] == 1) {
                    Engine.readKey(key + 1, scratch, 4, keys);

                    int fromIndex = Engine2.keyIndex(key, keys);
                    int toIndex = Engine2.keyIndex(key + 1, keys);
                    int fromTime = keys[7 + fromIndex];
                    int toTime = keys[7 + toIndex];

                    // When the next key's index is lower, the pair wraps past the end of the
                    // period: the end time, and the position when still before it, move up by one
                    // period. Keys at 80 and 20 with period 100 give 80 to 120, and a position of
                    // 10 becomes 110.
                    if (fromIndex > toIndex) {
                        if (position < toTime) {
                            position += period;
                        }
                        toTime += period;
                    }

                    int span = toTime - fromTime;

                    // Each channel is the time-weighted blend of both keys divided by the span,
                    // with half the span added, or for negative sums subtracted after adding 1, so
                    // the division rounds instead of truncating. From 0 to 10 over times 0 to 4 at
                    // position 1: the sum is 10, plus 2 gives 12, divided by 4 gives 3. A zero
                    // span keeps the first key's values.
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

                // Only the first count entries of values are written; entries 8 to 11 keep the
                // last applied frame.
                for (int k = 0; k < count; k++) {
                    values[k] = scratch[k];
                }

                if ((Element) this.children[0] == null) {
                    break;
                }

                boolean changed = false;

                // The first sample after shorts[0] is cleared applies the frame once with false
                // before the normal apply.
                if ((byte) this.shorts[0] == 0) {
                    Engine2.applyFrame(this.counters[0], false, this, (Element) this.children[0]);
                    this.shorts[0] = 1;
                }

                // After the first apply has set active, a frame is applied again only when one of
                // values[0..3] differs from the copy in values[8..11], and the copy is refreshed
                // right after applying; before that, every sample applies.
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

            // Kind 131 runs a loading script. steps is the kind-91 list inside children[10]; its
            // int array holds step codes, counters[0] points at the current one, and the kind-91
            // constructor fills in exactly the codes handled here: 8, 7, 6, 5, 4 and 2.
            case 131: {
                Element steps = (Element) ((Element) this.children[10]).children[0];
                Element context = Engine.getRoot();

                int step = ((int[]) steps.children[0])[steps.counters[0]];
                int next = step;
                // Step 2 starts the library once (steps.entryCount latches it) and shows it when
                // ready. Its nextStep result is not kept, so step 4 waits for the next call,
                // whereas steps 4 through 8 can run one after another in a single call.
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
                    Engine.loadRecords(0, parts[0]);
                    Engine.loadRecords(0, parts[1]);
                    Element first = parts[0];
                    Element second = parts[1];
                    // Of the two loaded parts, the one with the larger counters[1] stays in
                    // parts[0], the other's buffer is merged with it and parts[1] is cleared; on a
                    // tie the first part stays.
                    if (second.counters[1] > first.counters[1]) {
                        Engine2.mergeBuffers((DataBuffer) first.children[1], (DataBuffer) second.children[1]);
                        parts[0] = second;
                        parts[1] = null;
                    } else {
                        Engine2.mergeBuffers((DataBuffer) second.children[1], (DataBuffer) first.children[1]);
                        parts[1] = null;
                    }

                    for (int index = 3; index < 6; index++) {
                        Element part = parts[0];
                        Element root = Engine.getRoot();

                        switch (index) {
                            case 3: {
                                Element progress = (Element) ((Element) root.children[10]).children[2];
                                Element track = Engine2.getTrack(3, part);
                                if (Engine2.isValid(track)) {
                                    boolean enabled;
                                    if (Engine2.readFlag(track) == 1) {
                                        enabled = true;
                                    } else {
                                        enabled = false;
                                    }

                                    // The track fields are read in a fixed order that must match
                                    // the track's layout: flag, byte, flag, flag, byte, byte,
                                    // flag, then two shorts; only the first flag and the two
                                    // shorts are used.
                                    Engine2.readByte(track);
                                    Engine2.readFlag(track);
                                    Engine2.readFlag(track);
                                    Engine2.readByte(track);
                                    Engine2.readByte(track);
                                    Engine2.readFlag(track);
                                    int primary = Engine2.readShort(track);
                                    int secondary = Engine2.readShort(track);
                                    Engine.applyTuning(track, progress);
                                    Engine.setToggle(enabled, (Element) ((Element) Engine.getRoot().children[10]).children[9]);
                                    Engine2.setPrimaryValue((short) primary);
                                    Engine.setSecondaryValue((short) secondary);
                                }
                                break;
                            }

                            case 4: {
                                Element banner = (Element) ((Element) root.children[10]).children[16];
                                Engine.applyTuning(Engine2.getTrack(4, part), banner);
                                break;
                            }

                            case 5: {
                                Element player = (Element) ((Element) root.children[10]).children[5];
                                Engine.applyTuning(Engine2.getTrack(5, part), player);
                                break;
                            }

                            default:
                                break;
                        }
                    }

                    next = Engine2.nextStep(steps);
                }

                // Step 5 takes a value from children[8].active, where 2 stands for the default; it
                // becomes the primary value unless it is 1 or 2 or already current.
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

                // Step 6 starts children[13] once and processes it when ready, the same way step 2
                // treats the library.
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

                // Step 7 sends event -55 to the region in children[11].
                if (next == 7) {
                    Engine2.sendEvent(-55, (Region) ((Element) context.children[10]).children[11]);
                    next = Engine2.nextStep(steps);
                }

                // Step 8 removes this element and clears the step list from children[10].
                if (next == 8) {
                    Engine.remove(this);
                    ((Element) children[10]).children[0] = null;
                }

                break;
            }

            // Kind 136 counts counters[1] down while not paused and calls Engine.complete once it
            // reaches zero; restart() sets it to 3000, and nothing here raises it again.
            case 136:
                if (!Engine2.isPaused(this)) {
                    this.counters[1] -= delta;
                    if (this.counters[1] <= 0) {
                        Engine.complete(true, this);
                    }
                }
                break;

            // Kind 150 rebuilds a match in three phases kept in the low byte of active: 0 replaces
            // the level and stat elements, 1 builds the series and base, 2 starts them and moves
            // to 3. Each phase breaks, so one phase runs per ready frame. The (Element, int)
            // constructor starts at 3, which no branch handles, so nothing happens until active is
            // set to 0.
            case 150:
                if (Engine.isReady(this)) {
                    if ((byte) this.active == 0) {
                        Element scene = Engine.getScene();

                        // An old level element is kept only when it is the same object as both the
                        // session's children[1] and the player's companion; then
                        // children[6].active is set to 1 instead of detaching it. Either way the
                        // slot is cleared and a new kind-111 element takes it.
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

                        this.children[0] = new Element(Engine2.getLevel(scene), 111);

                        // The stat element in children[4] is handled the same way, compared with
                        // the session's children[5] and the player's children[4].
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

                        this.children[4] = new Element(Engine.getStat(1, scene), 149);

                        // update() refreshes every present, non-hidden child before the phase
                        // moves to 1.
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
                        // The kind-138 series builds a kind-6 element for the player's index in
                        // its children[2] and three more in children[3], which the loops below
                        // index 0 to 2.
                        Element series = new Element((Element) this.children[4], 138);
                        this.children[1] = series;

                        if ((Element) this.children[3] != null) {
                            ((Element) this.children[3]).detach();
                        }

                        this.children[3] = null;

                        Element base = new Element(154);
                        this.children[3] = base;

                        Element fifthPart = Engine.getPart(5, (Element[]) ((Element) Engine.getRoot().children[10]).children[3]);
                        // The fifth part tunes the base only when it is valid and either
                        // entryCount is set or children[5] is flagged.
                        if (Engine2.isValid(fifthPart) && (this.entryCount != 0 || Engine2.isFlagged((Element) this.children[5]))) {
                            Engine.applyTuning(fifthPart, (Element) this.children[3]);
                        }

                        Element firstPart = Engine.getPart(1, (Element[]) ((Element) Engine.getRoot().children[10]).children[3]);
                        if (Engine2.isValid(firstPart)) {
                            for (int k = 0; k < 3; k++) {
                                Engine.applyPart(firstPart, false, ((Element[]) series.children[3])[k]);
                            }
                        }

                        // With entryCount set, part 0 is applied to the series' main element;
                        // without it, tracking is turned off and that element is replaced by a
                        // kind-6 copy of entry getLevel(scene) of children[3], which must be 0 to
                        // 2.
                        if (this.entryCount != 0) {
                            Engine.applyPart(Engine.getPart(0, (Element[]) ((Element) Engine.getRoot().children[10]).children[3]), true, (Element) series.children[2]);
                        } else {
                            Engine2.setTracking(false, (Element) this.children[6]);

                            series.children[2] = null;

                            series.children[2] = new Element(((Element[]) series.children[3])[Engine2.getLevel(Engine.getScene())], 6);
                            Engine.layout((Element) this.children[1]);
                        }

                        Engine.register((Element) this.children[1]);
                        Engine.start((Element) this.children[4]);

                        Element tileSet = Engine2.getTileSet();
                        int tileCount = Engine2.getTileCount(tileSet);

                        // Each tile of the tile set is added to the series; a kind-192 series
                        // takes addTileAlt.
                        for (int k = 0; k < tileCount; k++) {
                            Layout tile = ((Layout[]) tileSet.children[1])[k];
                            if (series.kind != 192) {
                                Engine2.addTile(tile, series);
                            } else {
                                Engine2.addTileAlt(tile, series);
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
                        // The stat element's slot is placed at its owner's counters[3] and
                        // counters[4].
                        Engine2.setSlotPosition(owner.counters[3], owner.counters[4], slot);

                        Element opponent = (Element) this.children[5];
                        // dangling holds when neither entryCount nor children[5]'s flag is set.
                        // Then the opponent's slot flag is cleared and stat 6 of its children[2]
                        // is copied into the player's base, clamped to 0 to 99999: 123456 becomes
                        // 99999 and -5 becomes 0.
                        boolean dangling = (this.entryCount == 0) && !Engine2.isFlagged((Element) this.children[5]);
                        if (((Element) opponent.children[2] != null) && dangling) {

                            ((boolean[]) opponent.children[0])[Engine2.getSlotIndex(opponent)] = false;

                            Element player = (Element) ((Element) Engine.getRoot().children[10]).children[5];
                            int value = Engine.getStat(6, (Element) opponent.children[2]);
                            Element base = (Element) player.children[3];

                            final int cap = 99999;
                            if (cap < value) {
                                value = cap;
                            }
                            if (value < 0) {
                                value = 0;
                            }
                            base.counters[0] = value;
                        }

                        // The camera centres on the series only on the entryCount path; entryCount
                        // is cleared right after, so a later rebuild takes the other path unless
                        // it is set again.
                        if (this.entryCount != 0 && !Engine2.isSuppressed((Element) this.children[6])) {
                            Engine2.centerOn(Engine2.slotOf((Element) ((Element) this.children[1]).children[1]));
                        }
                        this.entryCount = 0;

                        ((Element) this.children[3]).process();
                        this.active = 3;

                        // The kind-7 element the constructor added in children[2] is removed, the
                        // library hidden and event -54 sent.
                        Engine.remove((Element) this.children[2]);
                        Element context = Engine.getRoot();
                        Engine.setVisible(false, (Element) ((Element) context.children[10]).children[6]);

                        Engine2.sendEvent(-54, (Region) ((Element) context.children[10]).children[11]);
                    }
                }
                break;

            // Kind 152 drives a camera move while it touches children[6], a kind-32 clock from its
            // (Element, int) constructor. While the tracker's state still advances, the progress
            // is blended; once it stops, tracker.entryCount is set and the clock is removed,
            // detached and the game reset.
            case 152:
                if (Engine.isTouching(this, (Element) this.children[6])) {
                    Element tracker = (Element) Engine2.getPlayer().children[6];

                    boolean moved;
                    if (Engine2.advanceState(delta, (GameState) tracker.children[6])) {
                        moved = true;
                    } else {
                        tracker.entryCount = 1;
                        moved = false;
                    }

                    if (moved) {
                        int from = counters[1];
                        int to = counters[0];
                        GameState state = (GameState) Engine2.getSession().children[6];
                        // The camera GameState holds the goal in target, the current x in start and where the move
                        // began in step (targetValue, currentValue, startValue here in the old names).
                        int range = state.target - state.step;

                        int absRange;
                        if (range < 0) {
                            absRange = -range;
                        } else {
                            absRange = range;
                        }

                        // ratio is |target - start| over |target - step| in 16.16, computed in
                        // long so the shift cannot overflow. At the start of a move it is 65536
                        // and the progress equals counters[0]; at the goal it is 0 and the
                        // progress equals counters[1]. Target 100, step 0, start 50 give 32768,
                        // and with the constructor's 16384 and 131072 the progress is 8192 + 65536
                        // = 73728.
                        int ratio;
                        if (absRange != 0) {
                            int offset = state.target - state.start;
                            if (offset < 0) {
                                offset = -offset;
                            }
                            ratio = (int) (((long) offset << 16) / absRange);
                        } else {
                            // A zero range gives ratio 0, which yields counters[1].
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
                // shorts[8] is cleared on every frame for kinds 152 and 155, touching or not.
                this.shorts[8] = 0;

                break;

            case 155:
                this.shorts[8] = 0;
                break;

            // Kind 171 is the map cursor. counters[0] counts down only while shorts[8] is 0;
            // evaluate() flips shorts[8] on message 1, and kind 8's handleInput resets the count
            // to 4500. Once the count is used up, children[19] gets progress 1 and frame 0; the
            // count is not restored here.
            case 171:
                Engine.updateFade(time, delta, this);

                if (this.shorts[8] == 0) {
                    this.counters[0] -= delta;

                    if (this.counters[0] <= 0) {
                        if (this.shorts[8] == 0) {
                            Engine2.setProgress(1, (Element) this.children[19]);
                            Engine2.setFrame(0, (Element) this.children[19]);
                        }
                    }
                }

                // shorts[7] is a one-frame flag: it is 1 only on the frame the slot in
                // children[13] reports done, and kind 8's update reads it to refresh the cell
                // under the cursor.
                this.shorts[7] = 0;
                if (Engine2.advanceSlot(delta, (Slot) this.children[13])) {
                    Engine.setEnabled(false, this);
                    this.shorts[7] = 1;
                }

                // When the GameState in children[11] finishes its advance the cursor is disabled
                // and redrawn.
                if (Engine2.advanceState(delta, (GameState) this.children[11])) {
                    Engine.setEnabled(false, this);
                    Engine.redraw(this);
                }
                break;

            // Kind 189 switches screens. children[3] is the screen being closed, children[1] the
            // one being opened, children[2] a queued next one and children[0] the current one;
            // each moves through numbered stages read with Engine2.getStage.
            case 189: {
                Element context = Engine.getRoot();
                Element library = (Element) ((Element) context.children[10]).children[6];

                if (((Element) this.children[3]) != null) {
                    Element child = (Element) this.children[3];
                    Element remaining = child;

                    // Closing goes from 5 to 6 after a restart, from 6 to 2 once it is open and
                    // the library is hidden (the library is then shown), and from 2, once stage 1
                    // is done, it is torn down: host cleared, detached, stage 0, and both its
                    // children[1] and this slot emptied.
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
                    // After a teardown, a queued screen moves up to be the next one opened.
                    if ((remaining == null) && (((Element) this.children[2]) != null)) {
                        this.children[1] = (Element) this.children[2];
                        this.children[2] = null;
                    }
                }

                // A new screen is opened only when Engine.canProceed allows it and nothing is
                // still closing.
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
                            // The controller is enabled only for the setup below; swapEnabled
                            // returns its earlier state, which is put back at the end of stage 0.
                            boolean wasEnabled = Engine.swapEnabled(true, controller);

                            int changed = 0;
                            short current = Engine2.getCurrentValue();
                            // children[5], a kind-33 holder, caches the last current value in
                            // counters[0]; when it changes, its items are cleared, session gadgets
                            // 0 to 6 detached and 8 items filled anew.
                            if (((Element) this.children[5]).counters[0] != current) {
                                changed = 1;
                                ((Element) this.children[5]).counters[0] = current;
                            }

                            if (changed > 0) {
                                Engine2.clearItems((Element) this.children[5]);
                                Element overlay = (Element) this.children[5];
                                Gadget[] gadgets = (Gadget[]) ((Element) Engine.getRoot().children[10]).children[12];

                                for (int k = 0; k < 7; k++) {
                                    if (gadgets[k] != null) {
                                        gadgets[k].detach();
                                    }
                                }

                                Engine2.fillItems((Element[]) overlay.children[0], 8, overlay);
                            }

                            Element[] items = (Element[]) ((Element) this.children[5]).children[0];

                            // The first two items are created once, while items[0] is empty, and
                            // the gadgets updated.
                            if (items[0] == null) {
                                items[0] = Engine.createItem(-2139553625);
                                items[1] = Engine.createItem(7340256);

                                Gadget[] gadgets = (Gadget[]) ((Element) Engine.getRoot().children[10]).children[12];
                                for (int k = 0; k < 7; k++) {
                                    if (gadgets[k] != null) {
                                        gadgets[k].update();
                                    }
                                }
                            }

                            // Flag 4 clears the items; otherwise the four extras in the kind-33
                            // holder's Element[4] are created once, the third and fourth tied to
                            // the session's children[9].
                            if (Engine.hasFlag(4, pending)) {
                                Engine2.clearItems((Element) this.children[5]);
                            } else {
                                Element[] extras = (Element[]) ((Element) this.children[5]).children[1];
                                if (extras[0] == null) {
                                    extras[0] = Engine.createItem(65538);
                                    extras[1] = Engine.createItem(-2139225943);
                                    Element third = Engine.createItem(196614);
                                    Engine.assignPrimary(third, (Element) ((Element) Engine.getRoot().children[10]).children[9]);
                                    extras[2] = third;

                                    Element fourth = Engine.createItem(131076);
                                    Engine.assignSecondary(fourth, (Element) ((Element) Engine.getRoot().children[10]).children[9]);
                                    extras[3] = fourth;
                                }
                            }

                            Engine2.setCursor(0, pending);

                            // Library mode 1 for flag 4, 3 for flag 1 and 2 otherwise; flag 4 is
                            // tested first and wins when both are set.
                            Element libraryHandle = (Element) ((Element) Engine.getRoot().children[10]).children[7];
                            if (Engine.hasFlag(4, pending)) {
                                Engine2.setLibraryMode(1, libraryHandle);
                            } else if (Engine.hasFlag(1, pending)) {
                                Engine2.setLibraryMode(3, libraryHandle);
                            } else {
                                Engine2.setLibraryMode(2, libraryHandle);
                            }

                            // The screen loads its resources and enters stage 1.
                            pending.update();
                            Engine.setStage(1, pending);
                            Engine.swapEnabled(wasEnabled, controller);
                        }

                        // Stage 1 becomes 2 once ready, and 2 becomes 3 when stage 0 is done; both
                        // can happen in one call, but stage 3 sits in an else branch and waits for
                        // the next call.
                        if (Engine2.getStage(pending) == 1 && Engine.isReady(pending)) {
                            Engine.setStage(2, pending);
                        }

                        if (Engine2.getStage(pending) == 2 && Engine2.isStageDone(0, pending)) {
                            Engine.setStage(3, pending);
                        } else if (Engine2.getStage(pending) == 3) {
                            // Stage 3 creates the screen's sub-node if needed (ensureSubNode fills
                            // children[1], which getOwner returns), sizes it to the root, starts
                            // it, then processes the screen and gadgets, hides the library and
                            // moves to 4.
                            if (pending.getOwner() == null) {
                                pending.ensureSubNode();
                                Element owner = pending.getOwner();
                                Engine.copyInto(pending, owner);
                                Engine.setBounds(Engine2.getLeft(context), Engine.getTop(context), Engine.getWidth(context), Engine.getHeight(context), owner);
                                Engine.start(pending);
                            }

                            Engine2.setHost(Engine.getRoot(), pending);
                            pending.process();
                            Gadget[] gadgets = (Gadget[]) ((Element) Engine.getRoot().children[10]).children[12];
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
                                // Per-kind handover: most kinds enable their children[1], which
                                // ensureSubNode built. Kind 40 also sets shorts[0] to 1, which
                                // lets its update run, and kind 160 sets shorts[0] to 1 before
                                // passing true to setPhase.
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

                // children[4], the kind-7 element the constructor links, is removed once this
                // element is no longer attached.
                if (!Engine2.isAttached(this)) {
                    Engine.remove((Element) this.children[4]);
                }
                break;
            }

            default:
                break;
        }
    }

    // Builds an element of the given kind at (x, y), allocating its slots and attaching its child elements.
    public Element(int x, int y, int kind) {
        int i;

        // Kind codes are written in hex here; in decimal they are the codes update(int, int) uses:
        // 0x8 is 8, 0x1A and 0x22 are 26 and 34, 0x1F, 0x4F, 0x70 and 0x7B are 31, 79, 112 and 123
        // and share allocation code 31, 0x28 is 40, 0x31 and 0x67 (49 and 103) share 49, and
        // unlisted kinds are allocated as 0x8F, that is 143.
        switch (kind) {
        case 0x8:
            Engine2.allocate((short) 0x8, 15, 0, 6, this);
            Engine2.setupBasic(x, y, this);

            // children[10] ends up as the DataBuffer[3] that update(int, int) indexes by cell
            // variant 0 to 2; children[13] is the kind-171 cursor and children[14] the kind-119
            // menu list.
            this.children[10] = null;
            // children[8] holds the same object as the session's children[5].
            this.children[8] = ((Element) Engine.getRoot().children[10]).children[5];
            this.children[13] = new Element(171);
            this.children[14] = new Element(119);
            this.children[10] = new DataBuffer[3];

            this.counters[5] = 4;
            return;

        case 0x1A:
        case 0x22:
            Engine2.allocate((short) kind, 11, 0, 6, this);
            Engine.setupTracked(x, y, this);
            // These kinds start with active set to 1.
            this.active = 1;

            // Element(true, true) builds a kind-53 element and Element(false, 98) a kind-98 panel;
            // both are attached as children.
            this.children[10] = new Element(true, true);
            Engine.attachChild((Element) this.children[10], this);
            this.children[9] = new Element(false, 98);
            Engine.attachChild((Element) this.children[9], this);
            return;

        case 0x1F:
        case 0x4F:
        case 0x70:
        case 0x7B:
            Engine2.allocate((short) 0x1F, 10, 0, 7, this);
            Engine2.setupExtended(x, y, this);
            return;

        case 0x28:
            // Kind 40: children[9] is the session's shared player, children[10] its kind-36 view,
            // children[8] a kind-136 animation and children[17] a kind-119 menu list.
            // counters[6]=1 makes the first running update end the countdown, and counters[7] to
            // [10] get the same values process() resets them to.
            Engine2.allocate((short) 0x28, 19, 2, 11, this);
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
            Engine2.allocate((short) 0x31, 9, 0, 6, this);
            Engine.setupTracked(x, y, this);
            this.active = 1;
            return;

        case 0x34:
            Engine2.allocate((short) 0x34, 12, 0, 7, this);
            Engine2.setupExtended(x, y, this);

            this.children[11] = new Element(true, true);
            Engine.attachChild((Element) this.children[11], this);
            this.children[10] = new Element(false, 98);
            Engine.attachChild((Element) this.children[10], this);
            return;

        case 0x4D:
            Engine2.allocate((short) 0x4D, 19, 1, 8, this);
            Engine2.setupExtended(x, y, this);

            this.children[14] = null;
            this.children[13] = null;
            this.children[12] = null;
            this.children[18] = null;
            this.children[17] = null;

            // Kind 77 gets six DataBuffers in children[14]; its other arrays start empty.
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
            Engine2.allocate((short) 0x5A, 8, 0, 6, this);
            Engine2.setupBasic(x, y, this);
            return;

        case 0x73:
            Engine2.allocate((short) 0x73, 12, 0, 7, this);
            Engine2.setupExtended(x, y, this);

            this.children[11] = new Element(false, true);
            Engine.attachChild((Element) this.children[11], this);
            // Only variant 12 gets the extra kind-98 panel, and active follows the same test.
            if (Engine.getVariant(this) == 12) {
                this.children[10] = new Element(false, 98);
                Engine.attachChild((Element) this.children[10], this);
            }

            this.active = (short) ((Engine.getVariant(this) == 12) ? 1 : 0);
            return;

        case 0x80:
            Engine2.allocate((short) 0x80, 13, 0, 7, this);
            Engine2.setupExtended(x, y, this);

            this.children[12] = new Element(false, true);
            Engine.attachChild((Element) this.children[12], this);

            // The panel starts checked when the current element's entryCount is 0.
            this.children[11] = new Element((Engine2.current().entryCount == 0), 98);
            Engine.attachChild((Element) this.children[11], this);

            this.children[10] = new Element(156);
            Engine.attachChild((Element) this.children[10], this);
            return;

        case 0x81:
            Engine2.allocate((short) 0x81, 16, 0, 7, this);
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
            Engine2.allocate((short) 0x86, 10, 0, 7, this);
            Engine2.setupExtended(x, y, this);
            return;

        case 0xA0:
            Engine2.allocate((short) 0xA0, 15, 1, 9, this);
            Engine2.setupExtended(x, y, this);

            this.children[11] = null;

            this.children[14] = new Element(true, true);
            Engine.attachChild((Element) this.children[14], this);
            this.children[10] = new Element(false, 98);
            Engine.attachChild((Element) this.children[10], this);
            return;

        case 0xA5:
            Engine2.allocate((short) 0xA5, 8, 0, 6, this);
            Engine.setupTracked(x, y, this);
            this.active = 1;
            return;

        case 0xAC:
            Engine2.allocate((short) 0xAC, 8, 0, 6, this);
            Engine.setupTracked(x, y, this);
            return;

        case 0xBF:
            Engine2.allocate((short) 0xBF, 11, 0, 7, this);
            Engine2.setupExtended(x, y, this);

            this.children[10] = new Element(true, true);
            Engine.attachChild((Element) this.children[10], this);
            return;

        default:
            // Any other requested kind is built as 143.
            Engine2.allocate((short) 0x8F, 8, 0, 6, this);
            Engine2.setupBasic(x, y, this);

            return;
        }

    }

    // Builds the element of the given kind: sizes its storage and fills in its default children.
    public Element(int kind) {
        // Requested kinds map to allocation codes, sometimes shared: 4, 7, 66, 78 and others are
        // allocated as 7, 15, 42, 43 and others as 167, and the long list under 168 gets empty
        // storage and no setup.
        switch (kind) {
            case 2:
                {
                    Engine2.allocate((short) 2, 1, 0, 0, this);
                    this.children[0] = null;
                    // Kind 2 starts with entryCount 3, active 2 and the five codes 3, 17, 18, 20
                    // and 23 in a short[5]; the kind-59 setup below tests the same five codes.
                    this.entryCount = 3;
                    this.active = 2;
                    short[] values = new short[5];
                    values[0] = 3;
                    values[1] = 17;
                    values[2] = 18;
                    values[3] = 20;
                    values[4] = 23;
                    this.children[0] = new short[5];
                    for (int i = 0; i < 5; i++) {
                        ((short[]) this.children[0])[i] = values[i];
                    }
                    return;
                }
            case 3:
                {
                    // Kind 3 is a timer with a linked kind-7 element in children[0] and an int[13]
                    // in children[2]; process() for kind 113 gives its timer a code list in
                    // children[1].
                    Engine2.allocate((short) 3, 3, 0, 4, this);
                    this.children[1] = null;
                    this.children[2] = null;
                    this.children[0] = new Element(7);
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
                // shorts[4] is set to -1 after initDefaults, replacing whatever that call left.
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
                // shorts[7] is written twice and ends at 0.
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
                    // Kind 32 starts at rate 65536, the unscaled path in update(int, int), with no
                    // carried remainder and a Vector that grows 32 slots at a time.
                    Engine2.allocate((short) 32, 1, 0, 3, this);
                    this.counters[1] = 65536;
                    this.counters[0] = 0;
                    this.children[0] = new Vector(0, 32);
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
                    this.children[0] = new Element(144);
                    this.children[1] = new Element(178);
                    return;
                }
            case 57:
                {
                    Engine2.allocate((short) 57, 2, 0, 0, this);
                    this.children[0] = new Element(83);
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
                    // Kind 59 loads a kind-158 resource element from the name gamelib and keeps an
                    // Element[226].
                    this.children[0] = new Element(Engine2.readInto(Engine2.charsOf("gamelib"), dataBuffer), 158);
                    this.children[1] = new Element[226];
                    short selected = Engine2.getSelectedType();
                    Element current = Engine.getCurrent();
                    Element selectedElement;
                    // The selected type picks a kind for the current element's children[9]: 3
                    // gives 139, 17 gives 108, 18 gives 44, 20 gives 96, 23 gives 12, and any
                    // other type null.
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
                    this.children[27] = new Element(true, 145);
                    this.children[15] = new Element(57);
                    Engine.addChild((Element) this.children[15], this);
                    return;
                }
            case 64:
                {
                    // Kind 64 starts at stage 0 with active 1, so its staged setup builds a fresh
                    // field once shorts[1] moves on; counters[1] and [2] stay -1 until a start
                    // slot is recorded, and children[3] is the kind-7 element stage 4 removes.
                    Engine2.allocate((short) 64, 9, 3, 3, this);
                    this.children[8] = null;
                    this.shorts[1] = 0;
                    this.children[4] = new Element(54);
                    this.children[2] = new Element(56);
                    this.active = 1;
                    this.children[6] = new GameState(null, 0);
                    this.children[3] = new Element(7);
                    this.counters[1] = -1;
                    this.counters[2] = -1;
                    this.shorts[2] = -1;
                    this.children[8] = new int[6];
                    this.children[0] = new Element(30);
                    Engine.link(this, (Element) this.children[3]);
                    return;
                }
            case 68:
                {
                    Engine2.allocate((short) 68, 4, 0, 0, this);
                    // Kind 68 holds four named buffers; process() for kind 173 matches a trimmed
                    // name against children[0], [1], [3] and [2] for modes 0, 1, 2 and 3.
                    this.children[1] = new DataBuffer(Engine2.charsOf("static"), 1);
                    this.children[3] = new DataBuffer(Engine2.charsOf("wap"), 1);
                    this.children[2] = new DataBuffer(Engine2.charsOf("wapstatic"), 1);
                    new DataBuffer(Engine2.charsOf(""), 1);
                    this.children[0] = new DataBuffer(Engine2.charsOf("NULL"), 1);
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
                // -1 marks each bound of kind 73 as not found yet; process() fills counters[8],
                // [1], [4] and [6] only while they are still -1.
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
                for (int i = 0; i < 3; i++) {
                    ((int[]) this.children[0])[i] = -1;
                }
                return;
            case 83:
                Engine2.allocate((short) 83, 7, 10, 4, this);
                Engine.initAnimation(this);
                Engine.link(new Element(168), this);
                // Kind 83 shows a page every 75 units (counters[2]), passing counters[0] and
                // counters[1] to Engine2.showPage.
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
                // These are the step codes kind 131's update handles; counters[0] starts at -1.
                Engine.pushStep(8, this);
                Engine.pushStep(7, this);
                Engine.pushStep(6, this);
                Engine.pushStep(5, this);
                Engine.pushStep(4, this);
                Engine.pushStep(2, this);
                return;
            case 92:
                Engine2.allocate((short) 92, 0, 0, 0, this);
                return;
            case 94:
                {
                    Engine2.allocate((short) 94, 2, 0, 0, this);
                    this.children[1] = new Element(122);
                    this.children[0] = ((Tile[]) Engine.getRoot().children[1])[0];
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
                // Kind 106: children[8] holds nine slots, of which process() clears 0 to 7;
                // children[7] and [15] hold ten elements each, and process() builds a kind-43
                // layout in children[7] for each entry of children[15].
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
                // Kind 119 holds up to five menus; counters[0] is how many are in use and every
                // loop over them stops there, so it must stay at 5 or less.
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
                    this.children[15] = new Element(57);
                    this.children[16] = new Element(175);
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
                    // The kind-113 session element is processed at once, which builds all its
                    // children, including the step list update(int, int) reads, before this
                    // element is attached.
                    this.children[10] = new Element(113);
                    ((Element) this.children[10]).process();
                    Engine2.attach(this);
                    return;
                }
            case 132:
                Engine2.allocate((short) 132, 3, 0, 0, this);
                this.children[0] = new byte[17];
                this.children[1] = null;
                for (int i = 0; i < 17; i++) {
                    ((byte[]) this.children[0])[i] = 0;
                }
                return;
            case 135:
                {
                    Engine2.allocate((short) 135, 2, 2, 0, this);
                    this.children[1] = null;
                    this.shorts[0] = 255;
                    this.children[0] = new Element(35);
                    // Both shorts start at 255, and the element registers itself as the root's
                    // children[3].
                    this.shorts[1] = this.shorts[0];
                    Engine2.root.children[3] = this;
                    Tile[] tiles = new Tile[1];
                    for (int i = 0; i < 1; i++) {
                        tiles[i] = new Tile(0);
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
                // Kind 144 pools up to 300 elements in children[7], which process() reuses for
                // layouts that fit.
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
                Helper.prepare(this);
                return;
            case 153:
                {
                    Engine2.allocate((short) 153, 40, 7, 3, this);
                    Engine.initStyle(5046426, this);
                    this.children[18] = null;
                    this.children[38] = null;
                    this.children[12] = null;
                    this.children[17] = null;
                    this.children[16] = null;
                    this.children[30] = null;
                    this.children[24] = null;
                    this.children[21] = null;
                    this.children[18] = new Element[32];
                    this.children[10] = new Element(175);
                    this.children[11] = new Element(175);
                    this.children[38] = new Element[4];
                    this.children[12] = new Element[4];
                    this.children[17] = new Element[3];
                    this.children[16] = new Element[3];
                    this.children[30] = new Element[5];
                    this.children[24] = new Element[6];
                    this.children[21] = new DataBuffer[45];
                    this.children[26] = new Element(true, false);
                    Engine.addChild((Element) this.children[26], this);
                    Engine.addChild((Element) this.children[10], this);
                    Engine.addChild((Element) this.children[11], this);
                    this.children[29] = new Element(145);
                    return;
                }
            case 154:
                {
                    Engine2.allocate((short) 154, 6, 2, 4, this);
                    // Kind 154: shorts[1] holds a pending command, -1 for none, which process()
                    // reads; children[1] and [2] are owners 1 and 2 that update() starts.
                    this.shorts[1] = -1;
                    this.shorts[0] = -1;
                    this.children[1] = new Owner(1);
                    this.children[0] = new Element(116);
                    this.children[2] = new Owner(2);
                    this.children[5] = new Element(73);
                    this.children[4] = new Element(161);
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
                    Engine.initStyle(4751505, this);
                    this.children[11] = new Element(false, true);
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
                    this.children[1] = new String();
                    this.children[0] = null;
                    return;
                }
            case 171:
                {
                    // Kind 171: children[6] and [7] hold one byte per cell of a 75 by 65 window,
                    // 4875 cells, for the terrain and edge codes process() fills; children[13] is
                    // the slot whose finish sets shorts[7], and children[11] the GameState
                    // update(int, int) advances.
                    Engine2.allocate((short) 171, 23, 9, 1, this);
                    Engine.initSprite(this);
                    this.children[12] = null;
                    this.children[6] = null;
                    this.children[7] = null;
                    this.children[10] = (Element) Engine2.current().children[4];
                    this.children[15] = Engine.findLinked(Engine2.current());
                    this.children[12] = new Element2[9];
                    this.children[6] = new byte[4875];
                    this.children[7] = new byte[4875];
                    this.children[11] = new GameState(1);
                    this.children[13] = new Slot(0);
                    Engine2.load(Engine2.settingsOf(Engine.getCurrent()), this);
                    return;
                }
            case 173:
                {
                    Engine2.allocate((short) 173, 4, 0, 6, this);
                    this.children[1] = null;
                    this.children[2] = null;
                    this.counters[4] = 0;
                    this.children[0] = new DataBuffer(1);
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
                // Kind 183 keeps twelve int[2] entries in children[3].
                this.children[3] = new int[12][];
                this.children[1] = new DataBuffer[5];
                this.children[2] = new DataBuffer[4];
                for (int i = 0; i < 12; i++) {
                    ((int[][]) this.children[3])[i] = new int[2];
                }
                // Slots 0 to 4 and slot 6 start at 100, the others at 0.
                for (int i = 0; i < 12; i++) {
                    byte slot = (byte) i;
                    boolean inFirstGroup = slot >= 0 && slot <= 4;
                    if (!inFirstGroup && i != 6) {
                        Engine.setValue((byte) i, 0, this);
                    } else {
                        Engine.setValue((byte) i, 100, this);
                    }
                }
                return;
            case 184:
                {
                    Engine2.allocate((short) 184, 6, 0, 1, this);
                    this.children[4] = new Vector(0, 32);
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
                    this.children[2] = new DataBuffer(1);
                    this.shorts[7] = 1;
                    return;
                }
            case 189:
                {
                    Engine2.allocate((short) 189, 6, 0, 0, this);
                    this.children[4] = new Element(7);
                    this.children[5] = new Element(33);
                    Engine.link(this, (Element) this.children[4]);
                    return;
                }
            default:
                {
                    // Any other kind is built as 192: room for 300 layouts, seven Units with codes
                    // 4, 0, 2, 3, 5, 7 and 1, and a kind-27 child.
                    Engine2.allocate((short) 192, 9, 0, 2, this);
                    this.children[1] = null;
                    this.children[1] = new Layout[300];
                    this.children[2] = new Unit(4);
                    this.children[3] = new Unit(0);
                    this.children[4] = new Unit(2);
                    this.children[5] = new Unit(3);
                    this.children[6] = new Unit(5);
                    this.children[7] = new Unit(7);
                    this.children[8] = new Unit(1);
                    this.children[0] = new Element(27);
                    return;
                }
        }
    }

    // The per-kind update step of Element. Members used here but declared with the rest of the
    // class: update(int, int), refresh(), restart(), apply(boolean), getParent() and the constructors.
    public void process() {
        // Kinds not listed fall to update(0, 0), a frame step with zero delta.
        switch (this.kind) {
            case 6:
                // Kind 6 processes its extra kind-192 element when one was built.
                if ((Element) this.children[2] != null) {
                    ((Element) this.children[2]).process();
                }
                break;
            // Kind 8 processes its cursor and connects it. Unless table.children[2] and
            // children[3] are the same object or the cursor is the session root, it then unchains
            // the cursor from the table and pushes it onto the front of the chain starting at
            // sessionRoot.children[0], linked through each element's children[0]; when that chain
            // was empty the cursor is also stored in table.children[2].
            case 8: {
                Engine.prepare(this);
                ((Element) this.children[13]).process();
                Engine2.connect((Element) this.children[7], (Element) this.children[13]);
                Element sessionRoot = (Element) Engine2.field(12, (Element) this.children[4]);
                Element cursor = (Element) this.children[13];
                Element table = (Element) cursor.children[1];
                if (!(table.children[2] == table.children[3] || cursor == sessionRoot)) {
                    Engine2.unchain(cursor, table);
                    Element oldTail = (Element) sessionRoot.children[0];
                    if (oldTail == null) {
                        table.children[2] = cursor;
                    }
                    cursor.children[0] = oldTail;
                    sessionRoot.children[0] = cursor;
                }
                Engine.settle(cursor);
                // active=1 makes the next update(int, int) refresh the cell under the cursor.
                this.active = (short) 1;
                // Frame fields 33 and 30 of children[4] go to children[6] and children[5], each
                // adjusted by -45.
                Engine.attach((DataBuffer) Engine2.field(33, (Element) this.children[4]), (Element) this.children[6]);
                Engine.adjust(-45, (Element) this.children[6]);
                Engine.attach((DataBuffer) Engine2.field(30, (Element) this.children[4]), (Element) this.children[5]);
                Engine.adjust(-45, (Element) this.children[5]);
                break;
            }
            case 18:
                ((Element) this.children[5]).process();
                break;
            case 19:
            case 57:
            case 69:
            case 99:
            case 156:
                break;
            // Kind 26 ends with Engine.reset; kind 34 below runs the same steps but, its kind not
            // being 26, ends with Engine.clear.
            case 26:
                Engine2.freeze(this);
                Engine2.push((Element) this.children[8]);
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
                Engine2.push((Element) this.children[8]);
                if (this.kind != 26) {
                    Engine.clear(this);
                    break;
                } else {
                    Engine.reset(this);
                    break;
                }
            // Kind 36 processes its children and makes children[13] the common node of map, rules
            // and menu, also set as the GameState's link. A linked global flushes to the current
            // element before the view recycles itself.
            case 36: {
                ((Element) this.children[5]).process();
                Element map = (Element) this.children[8];
                Engine.link((Element) Engine2.current().children[4], map);
                ((Element) this.children[6]).process();
                Engine2.bindNodes((Element) this.children[13], (Element) this.children[8]);
                Engine2.bindNodes((Element) this.children[13], (Element) this.children[6]);
                // GameState's owner is its link field
                ((GameState) this.children[9]).link = (Element) this.children[13];
                Engine2.bindNodes((Element) this.children[13], (Element) this.children[12]);
                if (Engine2.isLinked(Engine2.global())) {
                    Engine2.flushTo(Engine2.current());
                }
                Engine2.recycle(this);
                break;
            }
            // Kind 37 resets: counters and entryCount return to their start values and dim*dim*2
            // ints are zeroed, the same count formula the (x, y, Layout) constructor sizes the
            // array by; dim 3 clears 18 entries.
            case 37: {
                this.counters[0] = 0;
                this.counters[5] = 0;
                this.entryCount = (short) 0;
                this.counters[1] = -1;
                this.counters[2] = -1;
                int dim = Engine2.lengthOf((Layout) this.children[1]);
                int total = dim * dim * 2;
                int idx = 0;
                while (idx < total) {
                    ((int[]) this.children[3])[idx] = 0;
                    idx++;
                }
                break;
            }
            // Kind 40 resets a turn. shorts[0]=0 holds update(int, int) off until kind 189 sets it
            // again, and counters[7] to [10] return to the constructor's values.
            case 40: {
                Element focus = Engine.lookupNode(Engine2.current());
                Engine2.release((Element) this.children[8]);
                this.shorts[0] = 0;
                Engine.prepare(this);

                Element view = (Element) this.children[10];
                view.process();
                Engine2.connect((Element) this.children[1], view);
                Engine2.drop(view);
                Engine2.spawn(true, true, Engine2.weightOf(focus), this);
                Engine2.emit((byte) 5, Engine2.slotOf((Element) ((Element) this.children[9]).children[4]));

                ((Element) this.children[8]).restart();

                if ((Element) Engine.getActive(Engine2.current()).children[2] != null) {
                    Engine2.enable(true, this);
                } else {
                    Element panel = (Element) this.children[8];
                    if (panel.kind != 136) {
                        Engine.dispose(panel);
                    } else {
                        Engine2.retire(panel);
                    }
                }
                // 10 stands for no index: shorts[1] is replaced only when the head has a value
                // other than 10.
                byte absoluteIndex = (byte) 10;
                Element head = Engine2.head();
                if (Engine2.hasValue(head)) {
                    absoluteIndex = (byte) head.entryCount;
                }
                if (absoluteIndex != 10) {
                    this.shorts[1] = (short) absoluteIndex;
                }

                Engine2.recycle(view);
                if (!Engine2.isMoving(focus)) {
                    Engine.markIdle(this);
                }
                if (Engine2.hasTarget(focus)) {
                    Engine.setFlag(true, (Element) this.children[8]);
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
                Engine2.push((Element) this.children[8]);
                break;
            // Kind 52 drops the entry probed with -30 when its source is of kind 13, then stores
            // values, the first entry and its buffer; children[6] is enabled and shown only when
            // the current entry's shorts[4] low byte is -1.
            case 52: {
                Engine2.freeze(this);
                Element source = (Element) this.children[0];
                if (source != null && Engine.kindOf(source) == 13) {
                    int slotIdx = Engine2.probe((Element) this.children[8], -30);
                    if (slotIdx >= 0) {
                        Engine2.removeAt((Element) this.children[8], slotIdx);
                    }
                }
                Element matchPos = (Element) ((Element) Engine.getRoot().children[10]).children[2];
                Engine.setValue((Element) Engine2.field(5, (Element) this.children[4]), Engine2.isFull() ? 1 : 0);
                Engine.setValue((Element) Engine2.field(6, (Element) this.children[4]), (int) (byte) matchPos.active);
                Engine2.setAt((Element) this.children[8], 0, this.counters[6]);

                Engine2.store(Engine2.bufferAt((Element) this.children[8], 0), (Element) this.children[11]);
                Element currentEntry = Engine2.nodeAt(((Element) this.children[8]).counters[2], (Element) this.children[8]);
                ((Element) this.children[6]).apply((byte) currentEntry.shorts[4] == -1);
                break;
            }
            // Kind 53 builds its job once: a kind-63 element from children[8] and its two flags,
            // three kind-25 servers (the first two shown according to those flags) and three
            // layout queues of kinds 162, 157 and 42, which fill the kind-63 element's Element[3]
            // that its update then steps.
            case 53:
                if ((Element) this.children[1] == null) {
                    this.children[1] = new Element((Element) this.children[8], this.active != 0, this.entryCount != 0);
                    Element job = (Element) this.children[1];
                    Job shown = (Job) this.children[0];
                    Element[] servers = (Element[]) job.children[2];
                    Element[] queues = (Element[]) job.children[0];
                    Element store = (Element) job.children[1];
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
                    // Each queue is processed before its server is connected to the store.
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
                ((Element) this.children[0]).process();
                break;
            // Kind 73 scans the current map. First it finds the first free row on column 0 (stored
            // plus one in counters[8]) and on column 140 (counters[1]), stopping once both are
            // known; -1 means unknown, so a bound set earlier is kept.
            case 73: {
                Element map = (Element) Engine2.current().children[4];
                int row;
                boolean ready = false;
                for (row = (byte) 19; row < (byte) 84 && !ready; row++) {
                    if (this.counters[8] == -1 && Engine2.isFree(0, row, map)) {
                        ready = this.counters[1] != -1;
                        this.counters[8] = row + 1;
                    }
                    if (this.counters[1] == -1 && Engine2.isFree(140, row, map)) {
                        ready = this.counters[8] != -1;
                        this.counters[1] = row;
                    }
                }
                ready = false;
                // Then the first free column on row 0 (counters[4]) and on row 102 (stored plus
                // one in counters[6]), among columns 33 to 107.
                for (int c = (byte) 33; c < (byte) 108 && !ready; c++) {
                    if (this.counters[4] == -1 && Engine2.isFree(c, 0, map)) {
                        ready = this.counters[6] != -1;
                        this.counters[4] = c;
                    }
                    if (this.counters[6] == -1 && Engine2.isFree(c, 102, map)) {
                        ready = this.counters[4] != -1;
                        this.counters[6] = c + 1;
                    }
                }
                ready = false;
                // The next four scans find the topmost, bottommost, leftmost and rightmost open
                // cell in columns 33 to 107 and rows 19 to 83, stored with a margin of 21: open
                // rows 40 to 60 give counters[5]=19 and counters[7]=81, and columns fill
                // counters[9] and counters[2] the same way.
                for (int r = (byte) 19; r < (byte) 84 && !ready; r++) {
                    for (int c = (byte) 33; c < (byte) 108 && !ready; c++) {
                        if (Engine2.isOpen(c, r, map)) {
                            ready = true;
                            this.counters[5] = r - 21;
                        }
                    }
                }
                ready = false;
                for (int r = (byte) 83; r >= (byte) 19 && !ready; r--) {
                    for (int c = (byte) 33; c < (byte) 108 && !ready; c++) {
                        if (Engine2.isOpen(c, r, map)) {
                            ready = true;
                            this.counters[7] = r + 21;
                        }
                    }
                }
                ready = false;
                for (int c = (byte) 33; c < (byte) 108 && !ready; c++) {
                    for (int r = (byte) 19; r < (byte) 84 && !ready; r++) {
                        if (Engine2.isOpen(c, r, map)) {
                            ready = true;
                            this.counters[9] = c - 21;
                        }
                    }
                }
                ready = false;
                for (int c = (byte) 107; c >= (byte) 33 && !ready; c--) {
                    for (int r = (byte) 19; r < (byte) 84 && !ready; r++) {
                        if (Engine2.isOpen(c, r, map)) {
                            ready = true;
                            this.counters[2] = c + 21;
                        }
                    }
                }
                break;
            }
            // Kind 77 sets children[15].shorts[9] to 12 and disables and hides the first child of
            // children[6] through apply(false).
            case 77:
                Engine2.freeze(this);
                Engine.configure(0, false, (Element) this.children[8]);
                ((Element) this.children[15]).shorts[9] = (short) 12;
                ((Element) this.children[6]).apply(false);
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
            // Kind 98 links each of its two entries to a new kind-32 clock. Only the first clock
            // is stepped, with zero delta, which hands the current elapsed time to its entries
            // without advancing; the second set is built only when children[5] exists.
            case 98:
                for (int i = 0; i < 2; i++) {
                    Element entry = ((Element[]) this.children[1])[i];
                    Engine.link((Element) this.children[6], entry.counters[0], entry);
                    ((Element) this.children[6]).getParent().shorts[3] = (short) 1;
                    ((Element[]) this.children[4])[i] = new Element(32);
                    Engine.wire(((Element[]) this.children[1])[i], ((Element[]) this.children[4])[i]);
                }
                ((Element[]) this.children[4])[0].update(0, 0);
                if ((Element) this.children[5] != null) {
                    for (int i = 0; i < 2; i++) {
                        Element entry = ((Element[]) this.children[0])[i];
                        Engine.link((Element) this.children[5], entry.counters[0], entry);
                        ((Element) this.children[5]).getParent().shorts[3] = (short) 1;
                        ((Element[]) this.children[3])[i] = new Element(32);
                        Engine.wire(((Element[]) this.children[0])[i], ((Element[]) this.children[3])[i]);
                    }
                    ((Element[]) this.children[3])[0].update(0, 0);
                }
                break;
            // Kind 103 reads frame fields chosen by its 8-argument constructor: counters[11]
            // (first) is bound to children[10], counters[8] (second) is the page buffer,
            // counters[10] (fourth) and [7] (sixth) go to children[6] and [5], adjusted by
            // counters[9] (third) and [6] (fifth).
            case 103: {
                Engine2.freeze(this);
                Engine2.push((Element) this.children[8]);
                Element frame = (Element) this.children[4];
                Engine.bindFrame((DataBuffer) Engine2.field(this.counters[11], frame), (Element) this.children[10]);
                DataBuffer pageBuffer = (DataBuffer) Engine2.field(this.counters[8], frame);
                Engine.attachBuffer((Element) this.children[8], pageBuffer, true);
                Engine2.store(Engine2.currentBuffer((Element) this.children[8]), (Element) this.children[10]);
                Engine.attach((DataBuffer) Engine2.field(this.counters[10], frame), (Element) this.children[6]);
                Engine.adjust(this.counters[9], (Element) this.children[6]);
                Engine.attach((DataBuffer) Engine2.field(this.counters[7], frame), (Element) this.children[5]);
                Engine.adjust(this.counters[6], (Element) this.children[5]);
                break;
            }
            case 106:
                Engine.prepareWith(Engine2.global().counters[0], this);
                Engine.setFlag(true, this);
                for (int i = 0; i < 5; i++) {
                    Engine2.setSlot((Element[]) this.children[8], i, 0);
                }
                for (int i = 6; i < 9; i++) {
                    Engine2.setSlot((Element[]) this.children[8], i - 1, 0);
                }
                Engine.sync(0, this);
                Engine.markDirty(0, this);
                Engine2.resetSlots(this);
                for (int i = 0; i < 10; i++) {
                    ((Element[]) this.children[7])[i] = new Element(((Element[]) this.children[15])[i], (Job) this.children[5], 43);
                    ((Element[]) this.children[7])[i].process();
                }
                this.children[13] = ((Element) this.children[11]).getParent();
                this.children[6] = new Element((Element) this.children[13], (Job) this.children[5], 43);
                ((Element) this.children[6]).process();
                break;
            case 109: {
                Engine.place((short) 0, (short) 0, Engine.blockX((Element) this.children[13]), Engine.blockY((Element) this.children[13]), this);
                Element cursor = Engine.lookupNode(Engine2.current());
                Engine2.setPhase(cursor.counters[2] % 12, this);
                Engine2.pushAt(cursor.counters[1], this);
                int count = Helper.countOf(cursor);
                Engine.attach(Engine2.bufferFor(count), (Element) this.children[9]);
                break;
            }
            case 112: {
                Engine2.freeze(this);
                ((int[]) this.children[27])[0] = -41;
                ((int[]) this.children[28])[0] = -31;
                ((int[]) this.children[27])[1] = 0;
                ((int[]) this.children[28])[1] = -38;
                ((int[]) this.children[27])[2] = -17;
                ((int[]) this.children[28])[2] = 0;
                this.children[23] = new Element(new Element(32), 80);
                Engine.setVisible(false, (Element) this.children[13]);
                Element level = Engine2.current();
                boolean existing = false;
                if (this.shorts[2] != 0 && Engine2.canMove(level)) {
                    int preferred = Engine.indexOf(level) - (Engine.getActive(Engine2.current()).counters[0] * 3);
                    if (preferred < 0 || preferred >= 3) {
                        preferred = 0;
                    }
                    Element activeRing = Engine.getActive(Engine2.current());
                    existing = this.shorts[1] != 0 && ((boolean[]) activeRing.children[1])[Engine.slotIndex(preferred, activeRing)];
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
                ((Element) this.children[19]).process();
                Engine.configure(this.counters[6], false, (Element) this.children[8]);
                Engine.flush((Element) this.children[19]);
                this.shorts[2] = 0;
                int[] offsetsX = (int[]) this.children[27];
                int selected = this.counters[7];
                Engine2.place((short) offsetsX[selected], (short) ((int[]) this.children[28])[selected], (Element) this.children[25]);
                Element ring = Engine.getActive(Engine2.current());
                int mode = ring.counters[0];
                int imageIndex = 0;
                for (int i = 0; i < 3; i++) {
                    if (Engine.occupied(i, this) && (i != this.counters[7] || !existing)) {
                        imageIndex = i * 4 + 3;
                    } else {
                        boolean inUse = ((boolean[]) ring.children[1])[Engine.slotIndex(i, ring)];
                        switch (mode) {
                            case 0:
                                imageIndex = (i * 4) + (inUse ? 1 : 0);
                                break;
                            case 1:
                                imageIndex = (i * 4) + (inUse ? 2 : 1);
                                break;
                            case 2:
                            case 3:
                                imageIndex = (i * 4) + 2;
                                break;
                            default:
                                break;
                        }
                    }
                    Engine2.paint(((byte[][]) this.children[10])[imageIndex], ((SpriteFrame[]) this.children[15])[i]);
                }
                if (existing) {
                    Engine2.detach(Engine.getRoot());
                    this.shorts[3] = (short) 1;
                    ((Element) this.children[23]).counters[1] = 3000;
                    Element timer = (Element) this.children[23];
                    timer.children[0] = (Element) this.children[1];
                    timer.counters[0] = 0;
                    Engine.pushJob((Element) this.children[23]);
                }
                if (Engine.hasPending()) {
                    Element activeRing = Engine.getActive(Engine2.current());
                    int currentIndex = Engine.indexOf(Engine2.current());
                    for (int i = 0; i < 3; i++) {
                        int slot = Engine.slotIndex(i, activeRing);
                        if (currentIndex == slot && !Engine.occupied(i, this) && !((boolean[]) activeRing.children[0])[slot]) {
                            Element action = (Element) this.children[14];
                            Engine2.setMode(i == 0 ? 1 : i == 1 ? 0 : 2, action);
                            Engine.setVisible(true, (Element) this.children[14]);
                        }
                    }
                }
                Engine.end(this);
                break;
            }
            case 113: {
                this.children[8] = new Element(2);
                this.children[9] = new Element(94);
                this.children[2] = new Element(100);
                this.children[16] = new Element(82);
                this.children[4] = new Element(59);
                this.children[6] = new Element(14);
                Element[] stores = new Element[2];
                DataBuffer unit = new DataBuffer(1);
                DataBuffer prefix = new DataBuffer(Engine2.join(Engine2.lookup("a"), unit), 1);
                stores[0] = new Element(Engine2.join(new DataBuffer(1, 1), prefix), Engine2.copyOf(stores), 6, 179);
                stores[1] = new Element(Engine2.join(new DataBuffer(2, 1), prefix), Engine2.copyOf(stores), 6, 179);
                this.children[3] = stores;
                this.children[0] = new Element(91);
                this.children[17] = new Element(64);
                this.children[5] = new Element((Element) this.children[17], 150);
                this.children[7] = new Element(9);
                this.children[15] = new Element(189);
                this.children[14] = new Element(125);
                this.children[11] = new Region(1);
                Region region = (Region) this.children[11];
                region.head = (Element) this.children[15];
                region.tail = (Element) this.children[14];
                Gadget[] gadgets = new Gadget[7];
                gadgets[2] = new Gadget(3);
                gadgets[3] = new Gadget(2);
                gadgets[4] = new Gadget(0);
                this.children[12] = gadgets;
                this.children[10] = new TileTable[21];
                Element timer = new Element(3);
                this.children[1] = timer;
                int[] codes = new int[]{7, 8, 9, 10};
                timer.children[1] = null;
                timer.children[1] = new int[4];
                timer.counters[2] = 4;
                for (int c = 0; c < 4; c++) {
                    ((int[]) timer.children[1])[c] = codes[c];
                }
                TileTable keyTable;

                keyTable = new TileTable(6);
                Engine2.register(0, new int[]{8, 9, 8, 9}, 4, 0, keyTable);
                ((TileTable[]) this.children[10])[keyTable.rowCount] = keyTable;
                keyTable = new TileTable(7);
                Engine2.register(1, new int[]{11, 12, 13, 8}, 4, 0, keyTable);
                ((TileTable[]) this.children[10])[keyTable.rowCount] = keyTable;
                keyTable = new TileTable(7);
                Engine2.register(2, new int[]{10, 11, 10, 11}, 4, 0, keyTable);
                ((TileTable[]) this.children[10])[keyTable.rowCount] = keyTable;
                keyTable = new TileTable(5);
                Engine2.register(3, new int[]{15, 14, 15, 16}, 4, 2, keyTable);
                ((TileTable[]) this.children[10])[keyTable.rowCount] = keyTable;
                keyTable = new TileTable(6);
                Engine2.register(4, new int[]{13, 13, 12, 11}, 4, 3, keyTable);
                ((TileTable[]) this.children[10])[keyTable.rowCount] = keyTable;
                keyTable = new TileTable(6);
                Engine2.register(5, new int[]{11, 11, 12, 13}, 4, 3, keyTable);
                ((TileTable[]) this.children[10])[keyTable.rowCount] = keyTable;
                keyTable = new TileTable(1);
                Engine2.register(6, new int[]{16, 16, 16, 16}, 4, 0, keyTable);
                ((TileTable[]) this.children[10])[keyTable.rowCount] = keyTable;
                keyTable = new TileTable(1);
                Engine2.register(8, new int[]{15, 14, 15, 8}, 4, 0, keyTable);
                ((TileTable[]) this.children[10])[keyTable.rowCount] = keyTable;
                keyTable = new TileTable(1);
                Engine2.register(7, new int[]{15, 14, 15, 9}, 4, 0, keyTable);
                ((TileTable[]) this.children[10])[keyTable.rowCount] = keyTable;
                keyTable = new TileTable(4);
                Engine2.register(9, new int[]{15, 14, 15, 11}, 4, 1, keyTable);
                ((TileTable[]) this.children[10])[keyTable.rowCount] = keyTable;
                keyTable = new TileTable(4);
                Engine2.register(10, new int[]{15, 14, 15, 12}, 4, 1, keyTable);
                ((TileTable[]) this.children[10])[keyTable.rowCount] = keyTable;
                keyTable = new TileTable(4);
                Engine2.register(11, new int[]{15, 14, 15, 13}, 4, 1, keyTable);
                ((TileTable[]) this.children[10])[keyTable.rowCount] = keyTable;
                keyTable = new TileTable(4);
                Engine2.register(12, new int[]{15, 14, 15, 14}, 4, 1, keyTable);
                ((TileTable[]) this.children[10])[keyTable.rowCount] = keyTable;
                keyTable = new TileTable(4);
                Engine2.register(13, new int[]{15, 14, 16, 9}, 4, 0, keyTable);
                ((TileTable[]) this.children[10])[keyTable.rowCount] = keyTable;
                keyTable = new TileTable(7);
                Engine2.register(14, new int[]{14, 14, 14, 14}, 4, 0, keyTable);
                ((TileTable[]) this.children[10])[keyTable.rowCount] = keyTable;
                keyTable = new TileTable(7);
                Engine2.register(15, new int[]{10, 12, 10, 12}, 4, 0, keyTable);
                ((TileTable[]) this.children[10])[keyTable.rowCount] = keyTable;
                keyTable = new TileTable(3);
                Engine2.register(16, new int[]{13, 13, 13, 13}, 4, 1, keyTable);
                ((TileTable[]) this.children[10])[keyTable.rowCount] = keyTable;
                keyTable = new TileTable(0);
                Engine2.register(17, new int[]{14, 15, 16, 13}, 4, 1, keyTable);
                ((TileTable[]) this.children[10])[keyTable.rowCount] = keyTable;
                keyTable = new TileTable(7);
                Engine2.register(18, new int[]{15, 12, 9, 7}, 4, 0, keyTable);
                ((TileTable[]) this.children[10])[keyTable.rowCount] = keyTable;
                keyTable = new TileTable(2);
                Engine2.register(19, new int[]{8, 9, 10, 9}, 4, 1, keyTable);
                ((TileTable[]) this.children[10])[keyTable.rowCount] = keyTable;
                keyTable = new TileTable(7);
                Engine2.register(20, new int[]{12, 12, 12, 12}, 4, 0, keyTable);
                ((TileTable[]) this.children[10])[keyTable.rowCount] = keyTable;
                this.children[13] = new Element(173);
                break;
            }
            case 115: {
                Engine2.freeze(this);
                this.counters[6] = Engine.pick(Engine2.source(), this);
                Engine2.setAt((Element) this.children[8], 0, this.counters[6]);
                Engine2.store(Engine2.bufferAt((Element) this.children[8], 0), (Element) this.children[11]);
                if (Engine.kindOf(this) == 12) {
                    Engine.adjust(-45, (Element) this.children[5]);
                } else {
                    Engine.adjust(-44, (Element) this.children[5]);
                }
                Element currentEntry = Engine2.nodeAt(((Element) this.children[8]).counters[2], (Element) this.children[8]);
                Engine2.commitAt(Engine2.decode((byte) currentEntry.shorts[10]), this);
                break;
            }
            case 123:
                Engine.rebuild(this);
                Engine.attach((DataBuffer) Engine2.field(15, (Element) this.children[4]), (Element) this.children[5]);
                Engine.adjust(-44, (Element) this.children[5]);
                break;
            case 128: {
                Engine.halt(this);
                Engine2.store(Engine2.bufferAt((Element) this.children[8], 0), (Element) this.children[12]);
                if (Engine2.global().entryCount == 0) {
                    Element parent = (Element) this.children[1];
                    Engine.wire(parent, (Element) parent.children[6]);
                    Engine2.recycle((Element) parent.children[6]);
                } else {
                    Engine.advance(this);
                }
                break;
            }
            case 129:
                Engine2.freeze(this);
                Engine2.push((Element) this.children[8]);
                Engine2.connect((Element) this.children[14], (Element) this.children[13]);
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
                if (Engine2.global().shorts[0] == 0) {
                    Engine.detachChild((Element) Engine2.current().children[1]);
                    int visitIndex = this.counters[0];
                    while (this.counters[0] > 0) {
                        visitIndex--;
                        Engine.visit(visitIndex, this);
                    }
                    Element target = Engine2.focus();
                    int linkCount = Engine2.countLinks(Engine.scanFrom((byte) 2, (byte) 6, target), target);
                    Element scan = Engine.scanFrom((byte) 2, (byte) 6, target);
                    while (Engine2.hasNext(scan)) {
                        Layout layout = Engine.layoutOf(scan);
                        int found = 0;
                        for (int s = 0; s < linkCount && found == 0; s++) {
                            if (((Element[]) this.children[7])[s] != null && Engine2.fits(layout, ((Element[]) this.children[7])[s])) {
                                ((Element[]) this.children[7])[s].refresh();
                                Engine.unlink(((Element[]) this.children[7])[s]);
                                ((Element[]) this.children[7])[s].process();
                                found = 1;
                            }
                        }
                        if (found == 0) {
                            short column = layout.column;
                            short row = layout.row;
                            Engine2.spawnAt(column * 8 - row * 4, column * 2 + row * 8, layout, this);
                        }
                    }
                }
                break;
            case 154: {
                Engine.bindOwner((Owner) this.children[1]);
                Engine.bindOwner((Owner) this.children[2]);
                ((Element) this.children[5]).process();
                boolean done = Engine.isDone(Engine.pending());
                if (done) {
                    this.shorts[1] = (short) -1;
                }
                if ((byte) this.shorts[1] != -1) {
                    Engine2.command((byte) this.shorts[1], this);
                    this.shorts[1] = (short) -1;
                } else if (done) {
                    Engine2.command((byte) 0, this);
                } else {
                    Engine2.command((byte) 22, this);
                }
                break;
            }
            case 160: {
                Engine2.freeze(this);
                this.shorts[0] = 0;
                Element frame = (Element) this.children[4];
                int count = ((Integer) Engine2.field(9, frame)).intValue();
                this.children[11] = new Element[count];
                this.counters[7] = count;
                DataBuffer empty = new DataBuffer(1);
                for (int i = 0; i < count; i++) {
                    DataBuffer name = (DataBuffer) Engine2.field(12 + i, frame);
                    DataBuffer text = (DataBuffer) Engine2.field(16 + i, frame);
                    DataBuffer value = (DataBuffer) Engine2.field(20 + i, frame);
                    Element2 shape = (Element2) ((Element) Engine2.field(25 + i, frame)).children[2];
                    ((Element[]) this.children[11])[i] = new Element(name, empty, value, empty, text, shape, 85);
                }
                Element implMode = (Element) ((Element) Engine.getRoot().children[10]).children[13];
                DataBuffer[] fields = (DataBuffer[]) implMode.children[1];
                int fieldCount = implMode.counters[2];
                Element[] matches = new Element[this.counters[7]];
                int matchCount = 0;
                for (int j = 0; j < fieldCount; j++) {
                    Element match = Engine2.pick((Element[]) this.children[11], this.counters[7], fields[j], this);
                    if (match != null) {
                        matches[matchCount++] = match;
                    }
                }
                for (int k = 0; k < this.counters[7]; k++) {
                    if (Engine2.pick(matches, this.counters[7], (DataBuffer) ((Element[]) this.children[11])[k].children[1], this) == null) {
                        ((Element[]) this.children[11])[k] = null;
                    }
                }
                this.children[11] = null;
                this.children[11] = matches;
                this.counters[7] = matchCount;
                Element replica = (Element) this.children[13];
                int oldCap = replica.counters[1];
                int total = oldCap > matchCount ? oldCap : matchCount;
                int destroyed = 0;
                for (int k = 0; k < total; k++) {
                    if (k < matchCount) {
                        Element slot = Engine.slotAt(0, Engine2.nodeAt(k, replica));
                        slot.children[2] = (Element2) matches[k].children[0];
                        if ((Element2) slot.children[2] != null && slot.shorts[3] == 0 && slot.shorts[4] == 0) {
                            Engine.resize(((Element2) slot.children[2]).width, ((Element2) slot.children[2]).height, slot);
                        }
                    } else {
                        Engine2.removeAt(replica, oldCap - destroyed - 1);
                        destroyed = destroyed + 1;
                    }
                }
                replica.counters[1] = matchCount;
                Engine2.setAt((Element) this.children[12], 0, 0);
                Engine.setValue(replica, this.counters[6]);
                Engine.refreshList(this.counters[8], true, true, (Element) this.children[13]);
                Engine.refreshSelection(this.counters[8], this.shorts[0] != 0, this);
                Engine.refreshList(this.counters[8], true, true, (Element) this.children[13]);
                break;
            }
            case 171:
                ((Element) this.children[5]).process();
                this.counters[0] = 4500;
                // classify every map cell into a terrain code and an edge code
                for (int r = 0; r < 65; r++) {
                    for (int c = 0; c < 75; c++) {
                        int column = c + 33;
                        int row = r + 19;
                        int terrain;
                        int edge = 0;
                        Layout cell = Engine.layerAt(column, row, (Element) this.children[15]);
                        if (cell != null && Engine.hasTile(cell)) {
                            terrain = 5;
                            if (Engine.hasTile(cell)) {
                                if (Engine.isSolid(cell)) {
                                    terrain = 5;
                                } else if (Engine2.isGlyph(cell)) {
                                    terrain = 3;
                                } else if (Engine.isBlocked(cell)) {
                                    terrain = 1;
                                } else if (Engine.isWater(cell)) {
                                    terrain = 2;
                                } else {
                                    terrain = 0;
                                }
                            }
                            boolean sameColumn = column == cell.column;
                            boolean sameRow = row == cell.row;
                            if (sameColumn) {
                                edge = sameRow ? 2 : 3;
                            } else {
                                edge = sameRow ? 1 : 0;
                            }
                        } else {
                            short tile = Engine.getTile(column, row, (Element) this.children[10]);
                            switch (tile & 0xff00) {
                                case 34304:
                                case 42496:
                                    terrain = 4;
                                    break;
                                case 8960:
                                case 10240:
                                    terrain = 8;
                                    break;
                                case 1792:
                                case 8704:
                                case 9984:
                                case 18176:
                                case 26368:
                                    terrain = 7;
                                    break;
                                case 17408:
                                    terrain = 6;
                                    break;
                                default:
                                    terrain = 5;
                                    break;
                            }
                        }
                        ((byte[]) this.children[6])[c + (r * 75)] = (byte) terrain;
                        ((byte[]) this.children[7])[c + (r * 75)] = (byte) edge;
                    }
                }
                Engine2.recycle((Element) this.children[9]);
                Engine.refreshView(Engine2.current());
                Engine2.setReady(true, this);
                Engine2.recycle(this);
                break;
            case 173: {
                Element owner = Engine2.owner;
                if ((Element) owner.children[2] == null) {
                    owner.children[2] = new Element(68);
                }
                Element table = (Element) owner.children[2];
                DataBuffer implName = new DataBuffer(Engine2.duplicate(Engine2.lookup("MG_Impl")), 1);
                new DataBuffer(Engine2.duplicate(Engine2.lookup("MG_Impl")), 1);
                int length = Engine.lengthOf(implName.data);
                int start = 0;
                int end = length - 1;
                // trim spaces and tabs from both ends
                while (start < length && (implName.data[start] == ' ' || implName.data[start] == 9)) {
                    start++;
                }
                while (end > start && (implName.data[end] == ' ' || implName.data[end] == 9)) {
                    end--;
                }
                Engine2.copyText(Engine.slice(start, end - start + 1, implName), implName);
                Engine.normalize(implName);
                Engine2.selectMode(
                        Engine.matches((DataBuffer) table.children[0], implName) ? 0 : Engine.matches((DataBuffer) table.children[1], implName) ? 1 : Engine.matches((DataBuffer) table.children[3], implName) ? 2 : Engine.matches((DataBuffer) table.children[2], implName) ? 3 : 0,
                        this
                );
                break;
            }
            case 175:
                this.children[1] = new Element((Element) this.children[3], (Job) this.children[0], 126);
                ((Element) this.children[1]).process();
                break;
            case 181:
                Engine2.shutdown(this);
                break;
            case 182:
                this.counters[4] = 0;
                break;
            case 185: {
                Engine2.shutdown(this);
                Element port = (Element) ((Element) Engine.getRoot().children[10]).children[9];
                Engine2.reload(0, false, port);
                break;
            }
            case 191: {
                Engine2.freeze(this);
                Engine2.setAt((Element) this.children[8], 0, this.counters[6]);
                Engine2.store(Engine2.bufferAt((Element) this.children[8], 0), (Element) this.children[10]);
                break;
            }
            case 192: {
                Element scan = Engine.scanFrom((byte) 2, (byte) 6, this);
                while (Engine2.hasNext(scan) && this.counters[1] < 4) {
                    Engine.layoutOf(scan);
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

    public void update() {
        switch (kind) {
        case 0: {
            children[0] = Engine.create(Engine2.kindFor(4096125, counters[1]));
            children[1] = (Element) ((Element) children[0]).children[0];
            break;
        }
        case 4:
        case 66:
        case 78:
        case 86:
        case 133:
        case 140:
        case 146:
        case 163:
        case 186:
        case 190: {
            Engine2.initScreen(this);
            break;
        }
        case 6: {
            children[5] = Engine.create(1802295);
            break;
        }
        case 8: {
            Engine2.arrange(this);
            ((Element) children[13]).update();
            Engine.link(this, (Element) children[13]);
            
            final int style = Engine.styleOf(Engine.dominionOf(Engine2.root()));
            int resourceId;
            if (0 == style) {
                resourceId = -2140045291;
            } else
            if (2 == style) {
                resourceId = -2139717609;
            } else {
                resourceId = -2139881450;
            }
            
            children[12] = Engine.create(resourceId);
            break;
        }
        case 14: {
            children[0] = Engine.create(0);
            break;
        }
        case 18: {
            ((Element) children[5]).update();
            break;
        }
        case 19: {
            children[0] = Engine.create(4817043);
            break;
        }
        case 36: {
            ((Element) children[5]).update();

            {
                Element map = (Element) children[8];
                Engine.applyStyle(Engine.styleOf(Engine.dominionOf(Engine2.root())), map);

                Element rules = (Element) children[6];
                Engine.applyRules(Engine.dominionOf(Engine2.root()), rules);
            }

            ((Element) children[12]).update();
            children[10] = Engine.create(4751505);
            break;
        }
        case 37: {
            children[2] = Engine.create(425997);
            break;
        }
        case 40: {
            Element levelElement = Engine.currentLevel();
            
            Element play = (Element) Engine2.root().children[6];
            
            final boolean restart = null != play.children[5];
            if (restart) {
                ((Element) play.children[4]).clear();
                ((Element) play.children[2]).clear();
                if (0 != play.active) {
                    ((Element) play.children[1]).clear();
                    play.children[1] = null;
                    ((Element) play.children[7]).clear();
                    play.children[7] = null;
                    ((Element) play.children[5]).clear();
                    play.children[5] = null;
                }
            }
            
            Engine.dispose((Element) play.children[3]);
            play.children[1] = null;
            play.children[7] = null;
            play.children[5] = null;
            
            play.shorts[1] = 0;
            
            final int style = Engine.styleOf(Engine.dominionOf(Engine2.root()));
            int resourceId;
            if (0 == style) {
                resourceId = 262152;
            } else
            if (2 == style) {
                resourceId = 327690;
            } else {
                resourceId = 294921;
            }
            
            children[16] = Engine.create(resourceId);
            Engine2.bind((Element) children[16], (Element) ((Element) levelElement.children[10]).children[9]);
            
            {
                ((Element) children[10]).update();
                
                Element view = (Element) children[10];
                Engine2.connect(Engine2.portalOf(levelElement), view);
            }
            
            Engine.link(this, (Element) children[10]);
            
            ((Element) children[8]).refresh();
            
            Engine2.arrange(this);
            
            break;
        }
        case 46:
        case 143:
        case 172:
        case 181:
        case 185: {
            Engine2.refreshScreen(this);
            break;
        }
        case 53: {
            children[6] = Engine.create(7340256);
            children[5] = Engine.create(1835064);
            break;
        }
        case 57:
        case 69:
        case 99: {
            break;
        }
        case 58: {
            if (null != children[2]) {
                ((Element) children[2]).update();
            }
            break;
        }
        case 62: {
            Engine2.initScreen(this);
            
            final int style = Engine.styleOf(Engine.dominionOf(Engine2.root()));
            int resourceId;
            if (0 == style) {
                resourceId = -2140045291;
            } else
            if (2 == style) {
                resourceId = -2139717609;
            } else {
                resourceId = -2139881450;
            }
            
            children[25] = Engine.create(resourceId);
            break;
        }
        case 90: {
            Engine2.arrange(this);
            break;
        }
        case 98: {
            children[2] = Engine.create(4948119);
            break;
        }
        case 106: {
            children[10] = Engine.create(4751505);
            break;
        }
        case 109: {
            children[8] = Engine.create(4784274);
            break;
        }
        case 110: {
            children[0] = Engine.create(4391046);
            break;
        }
        case 111: {
            if (null == children[2]) {
                final int style = Engine2.styleFor(this);
                
                int levelExitIcon;
                if (0 == style) {
                    levelExitIcon = 491535;
                } else
                if (2 == style) {
                    levelExitIcon = 557073;
                } else {
                    levelExitIcon = 524304;
                }
                
                children[2] = Engine.create(levelExitIcon);
            }
            
            break;
        }
        case 127: {
            Engine2.initScreen(this);
            children[18] = Engine.create(Engine2.translate(Engine.currentMode()));
            break;
        }
        case 129: {
            Engine2.tick(this);
            
            children[11] = Engine.create(Engine2.kindFor(1376298, 1));
            break;
        }
        case 138: {
            Engine.dominionOf(this).update();
            break;
        }
        case 149: {
            children[1] = Engine.create(counters[5]);
            break;
        }
        case 150: {
            final boolean lowerStats = null != children[0] && !Engine.isHidden((Element) children[0]);
            if (lowerStats) {
                ((Element) children[0]).update();
            }
            
            final boolean upperStats = null != children[4] && !Engine.isHidden((Element) children[4]);
            if (upperStats) {
                ((Element) children[4]).update();
            }
            
            if (!Engine.isHidden((Element) children[5])) {
                ((Element) children[5]).update();
            }
            
            final boolean preferences = null != children[1] && !Engine.isHidden((Element) children[1]);
            if (preferences) {
                ((Element) children[1]).update();
            }
            
            final boolean storage = null != children[3] && !Engine.isHidden((Element) children[3]);
            if (storage) {
                ((Element) children[3]).update();
            }
            
            Engine.setVisible(true, (Element) ((Element) Engine.currentLevel().children[10]).children[6]);
            Engine2.refreshPanel((Element) children[2]);
            
            break;
        }
        case 153: {
            Engine2.initScreen(this);
            
            final int style = Engine.styleOf(Engine.dominionOf(Engine2.root()));
            
            {
                int resourceId;
                if (0 == style) {
                    resourceId = -2140045291;
                } else
                if (2 == style) {
                    resourceId = -2139717609;
                } else {
                    resourceId = -2139881450;
                }
                
                children[23] = Engine.create(resourceId);
            }
            
            {
                int resourceId;
                if (0 == style) {
                    resourceId = 589842;
                } else
                if (2 == style) {
                    resourceId = 655380;
                } else {
                    resourceId = 622611;
                }
                
                children[22] = Engine.create(resourceId);
            }
            
            break;
        }
        case 154: {
            Owner upperOwner = (Owner) this.children[1];
            if (!Engine.isStarted(upperOwner)) {
                Engine.start(upperOwner);
            }
            
            Owner lowerOwner = (Owner) this.children[2];
            if (!Engine.isStarted(lowerOwner)) {
                Engine.start(lowerOwner);
            }
            
            break;
        }
        case 156: {
            children[0] = Engine.create(4915350);
            break;
        }
        case 171: {
            ((Element) children[5]).update();
            children[14] = Engine.create(5177502);
            break;
        }
        case 173: {
            children[3] = Engine.create(32769);
            break;
        }
        case 175: {
            children[2] = Engine.create(5144733);
            break;
        }
        case 182: {
            children[2] = Engine.create(425997);
            break;
        }
        default: {
            Engine2.tick(this);
            break;
        }
        }
    }

    public boolean acceptsInput(int keyId) {
        switch (kind) {
        case 0: {

            return false;

        }
        case 8: {

            if (((Element) children[14]).acceptsInput(keyId)) {
                return true;
            }

            // update cursor
            Engine2.updateCursor(Engine2.slotOf((Element) children[13]));
            
            return false;

        }
        case 46: {

            return false;

        }
        case 90: {

            return false;

        }
        case 36: {

            return false;

        }
        case 40: {

            Engine2.updateCursor(Engine2.slotOf((Element) ((Element) children[9]).children[4]));

            boolean accepted = false;
            
            if ((null != children[12]) && ((MenuScreen) children[12]).acceptsInput(keyId)) {
                accepted = true;
            }

            if (accepted || ((Element) children[17]).acceptsInput(keyId)) {
                accepted = true;
            }

            // update components
            Engine.updateComponents(this);
            
            return accepted;

        }
        case 14: {

            return false;

        }
        case 53: {

            return false;

        }
        case 153: {

            return false;

        }
        case 57: {

            return false;

        }
        case 119: {

            MenuScreen[] menus = (MenuScreen[]) children[0];
            for (int i = 0; i < counters[0]; i++) {
                if (menus[i].acceptsInput(keyId)) {
                    return true;
                }
            }

            return false;
            
        }
        case 69: {

            return false;

        }
        case 58: {

            return false;

        }
        case 99: {

            return false;

        }
        case 129: {

            {
                if (((TileTable[]) ((Element) Engine.currentLevel().children[10]).children[10])[18].dirty) {
                    switch (keyId) {
                        case 11 : {
                            switch (kind) {
                                case 129 : {
                                    Engine2.previousEntry(this);
                                    break;
                                }
                                default : {
                                    Engine2.previousEntry(this);
                                }
                            }

                            break;
                        }
                        case 13 : {
                            switch (kind) {
                                case 129 : {
                                    Engine2.nextEntry(this);
                                    break;
                                }
                                default : {
                                    Engine2.nextEntry(this);
                                }
                            }
                            break;
                        }
                    }
                }
            }

            return false;

        }
        case 181: {

            return false;

        }
        case 185: {

            return false;
            
        }
        }

        return false;
    }

    public boolean handleInput(int keyId) {
        switch (kind) {
        case 0: {

            return false;

        }
        case 8: {

            Element menuList = (Element) children[14];
            if (menuList.handleInput(keyId)) {
                return true;
            }

            boolean handled = true;
            
            Slot where = Engine2.slotOf((Element) children[13]);
            
            switch (keyId) {
            case 1:
            case 2:
            case 3:
            case 4: {
                Engine2.move(Engine2.translate(keyId), where);
                Engine2.setFocused(false, (Element) children[13]);
                active = 1;
                break;
            }
            case 5: {
                where = Engine2.slotOf((Element) children[13]);
                
                final Element dominion = Engine.dominionOf(Engine2.root());
                
                final int row = Engine.rowOf(where);
                final int column = Engine2.columnOf(where);
                
                final boolean exists = Engine.existsAt(row, column, dominion);
                if (exists) {
                    final boolean viewMode = null != (MenuScreen) children[11];
                    if (!viewMode) {
                        final Layout layout = Engine.layoutAt(row, column, dominion);
                        final boolean blocked = Engine.isBlocked(layout);
                        
                        if (!blocked) {
                            Engine.openScreen(24, this);
                            children[11] = new MenuScreen(this, (byte) 4, layout, 0);
                            Engine2.attachMenu((MenuScreen) children[11], (Element) children[14]);
                        }
                        break;
                    }
                }

                where = Engine2.slotOf((Element) children[13]);
                
                Element field = (Element) children[8];
                Engine.showInfo(Engine.rowOf(where), Engine2.columnOf(where), field);
                Engine2.sendEvent(-45, (Region) ((Element) Engine.getRoot().children[10]).children[11]);

                break;
            }
            case 18: {
                if (0 != ((Element) children[13]).shorts[8]) {
                    Element cursor = (Element) children[13];
                    if (0 != cursor.shorts[8]) {
                        Engine2.setSpeed(-1, (Element) cursor.children[19]);
                        Engine.setTimer(800, (Element) cursor.children[19]);
                        cursor.counters[0] = 4500;
                    }
                } else {
                    Element cursor = (Element) children[13];
                    if (0 == cursor.shorts[8]) {
                        Engine2.setSpeed(1, (Element) cursor.children[19]);
                        Engine.setTimer(0, (Element) cursor.children[19]);
                    }
                }

                break;
            }
            default: {
                handled = false;
            }
            }
            
            return handled;

        }
        case 46: {

            return false;

        }
        case 90: {

            return false;

        }
        case 36: {

            return false;

        }
        case 40: {

            Element play = Engine.battleOf(Engine2.root());
            
            if (((byte) (play.shorts[0])) != -1) {
                return true;
            }
            
            boolean handled = false;
            
            if ((null != children[12]) && ((MenuScreen) children[12]).handleInput(keyId)) {
                handled = true;
            }

            if (handled || ((Element) children[17]).handleInput(keyId)) {
                handled = true;
            }

            if (handled) {
                // do nothing
            } else {
                Element panel = (Element) children[8];
                if (!Engine.isEnabled((Element) panel.children[0])) {
                    handled = false;
                } else {
                    handled = true;
                    final boolean working = !Engine2.isLocked(Engine.battleOf(Engine2.root()));
                    if (working) {
                        switch (keyId) {
                        case 8:
                        case 9:
                        case 10:
                        {
                            int index = keyId - 8;
                            if (index != ((Element) panel.children[0]).counters[0]) {
                                Engine.setOpen(false, panel);
                                
                                Engine.select(index, (Element) panel.children[0]);
                                
                                Engine2.setSelection(index, Engine2.root());
                            } else {
                                boolean on = !Engine.isOpen(panel);
                                Engine.setOpen(on, panel);
                            }

                            if (!Engine.isOpen(panel)) {
                                Engine2.post((byte) 8, (Element) panel.children[1]);
                            }
                            
                            break;
                        }
                        default: {
                            handled = false;
                        }
                        }
                    }
                }

                if (!handled && !Engine2.isFinished(play)) {
                    
                    Element field = (Element) children[9];
                    Slot cursor = Engine2.cursor();
                    
                    handled = true;
                    
                    switch (keyId) {
                    case 1:
                    case 2:
                    case 3:
                    case 4: {
                        final boolean working = !Engine2.isLocked(play) && !Engine.isBusy(play);
                        if (working) {
                            Engine2.move(Engine2.translate(keyId), Engine2.slotOf((Element) field.children[4]));
                            Engine2.refreshCursor(false, false, false, this);
                        }
                        
                        break;
                    }
                    case 5: {
                        final boolean working = !Engine2.isLocked(play) && !Engine.isBusy(play);
                        if (working) {
                            cursor = Engine2.cursor();
                            
                            if ((1 != cursor.state) && (2 != cursor.state)) {
                                Element banner = Engine2.banner();
                                Engine.showHint(Engine.hintFor(Engine2.getSession()), banner);
                                Engine2.post((byte) 0, this);
                            } else {
                                int row = Engine.rowOf(cursor);
                                int column = Engine2.columnOf(cursor);
                                int layer = Engine2.layerOf(cursor);
                                
                                if (Engine.canPlace(row, column, layer, field)) {
                                    Engine2.prepare(field);
                                    
                                    byte piece = Engine2.kindOf(Engine2.selection());
                                    Engine.place(piece, row, column, field);
                                    Engine.commit(field);
                                    
                                    Engine.setHighlight(false, (Element) children[10]);
                                    
                                    Engine2.afterMove(this);
                                    
                                    Element ranking = Engine2.rankingOf(Engine2.root());
                                    if (Engine.isPerfect(piece, ranking)) {
                                        Engine2.setResult((byte) 3, this);
                                    } else if (Engine.isGood(piece, ranking)) {
                                        Engine2.setResult((byte) 4, this);
                                    } else {
                                        Engine2.setResult((byte) 5, this);
                                    }
                                    
                                    Engine.showFeedback(3, this);
                                } else {
                                    Engine.showFeedback(2, this);
                                }
                            }
                            
                            Engine.reset((Element) children[10]);
                            
                            Engine.currentLevel().counters[1] = 0;
                        }
                        
                        break;
                    }
                    case 6: {
                        if (1 == cursor.state) {
                            Engine.commit(field);
                            Engine.setHighlight(false, (Element) children[10]);
                            Engine.reset((Element) children[10]);
                            
                            Engine2.afterMove(this);
                        } else {
                            handled = Engine2.trySelect(this);
                        }
                        
                        if (handled) {
                            Engine.currentLevel().counters[1] = 0;
                        }
                        
                        break;
                    }
                    case 17: {
                        if (Engine2.tryReset(this)) {
                            Element counter = (Element) field.children[3];
                            counter.shorts[0] = 10;
                        }
                        break;
                    }
                    default: {
                        handled = false;
                    }
                    }
                } else {
                    handled = true;
                }
            }
            
            return handled;

        }
        case 14: {

            return false;

        }
        case 53: {

            return false;

        }
        case 153: {

            return false;

        }
        case 57: {

            return false;

        }
        case 119: {

            MenuScreen[] menus = (MenuScreen[]) children[0];
            for (int i = 0; i < counters[0]; i++) {
                if (menus[i].handleInput(keyId)) {
                    return true;
                }
            }

            return false;
            
        }
        case 69: {

            return false;

        }
        case 58: {

            return false;

        }
        case 99: {

            return false;

        }
        case 129: {

            return false;

        }
        case 185: {

            return false;
            
        }
        }

        return false;
    }

    public boolean accepts(int key) {
        switch (kind) {
            case 8: {
                boolean handled = children[11] != null && ((MenuScreen) children[11]).accepts(key);
                return handled || Engine2.handleKey(key);
            }
            case 40: {
                boolean handled = (children[13] != null && ((MenuScreen) children[13]).accepts(key))
                        || (children[14] != null && ((MenuScreen) children[14]).accepts(key))
                        || (children[15] != null && ((MenuScreen) children[15]).accepts(key));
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
                    notBusy = !Engine.hasPending();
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
                    Engine2.refreshScreen(Engine.getRoot());
                    short id = Engine2.keyToId(key);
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
                Element fifthEntry = Engine2.entryAt(5, (Element) children[4]);
                Element sixthEntry = Engine2.entryAt(6, (Element) children[4]);
                if (key != 0 && (key == -32 || key == (byte) fifthEntry.shorts[10] || key == (byte) sixthEntry.shorts[10])) {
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
                if (children[22] != null) {
                    Element mover = (Element) children[22];
                    mover.children[0] = null;
                    mover.counters[0] = -1;
                }
                if (children[24] != null) {
                    Element mover = (Element) children[24];
                    mover.children[0] = null;
                    mover.counters[0] = -1;
                }
                if (children[23] != null) {
                    Element mover = (Element) children[23];
                    mover.children[0] = null;
                    mover.counters[0] = -1;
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
                children[1] = new Element(7);
                break;
            }
            case 123: {
                children[1] = new Element(148);
                break;
            }
            case 128: {
                children[1] = new Element((Element) children[11], 152);
                break;
            }
            default: {
                children[1] = new Element(155);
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
                return active != 0 && Engine2.getStage(this) != 5;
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
                if (children[11] != null) {
                    Engine.setVisible(shorts[7] != 0, (Element) children[11]);
                }
                return;
            case 40:
                if (children[10] != null) {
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

    public void updateStats() {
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
        int base = (100 * Engine.levelOf(Engine2.getPlayer()) << 16) / 9;
        int bonus = (Engine.rankOf(current) << 16) / 6;
        if (Engine.hasBonus(current) || Engine2.hasBuff(current)) {
            bonus += 1092266;
        }
        int percent = base + bonus + 32768 >> 16 << 16 >> 16;
        if (percent > 100) {
            percent = 100;
        }
        if (percent != counters[0]) {
            Engine.setPercent(percent < 100 ? percent : 100, (Element) children[0]);
            counters[0] = percent;
        }
    }

    public Element(int x, int y, int width, int height, int style, int type) {
        if (type == 4) {
            Engine2.allocate((short) 4, 24, 8, 11, this);
            Engine2.initBounds(x, y, width, height, style, this);
        } else if (type == 79) {
            Engine2.allocate((short) 79, 13, 0, 11, this);
            Engine.initFrame(x, y, width, height, style, this);
        } else if (type == 78) {
            Engine2.allocate((short) 78, 24, 8, 12, this);
            Engine2.initBounds(x, y, width, height, style, this);
        } else if (type == 190) {
            Engine2.allocate((short) 190, 29, 8, 11, this);
            Engine2.initBounds(x, y, width, height, style, this);
        } else {
            Engine2.allocate((short) 123, 13, 0, 11, this);
            Engine.initFrame(x, y, width, height, style, this);
            active = 0;
        }
    }

    public void refresh() {
        ((Element) children[0]).update();
    }

    public void step() {
        if (kind != 119) {
            Engine.advance((Element) children[0]);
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
        updateStats();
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
        return children[0] != null && Engine.isDone((Element) children[0]);
    }

    public void commit() {
        Engine.flush((Element) children[0]);
    }

    public Element(byte style, boolean enabled, int type) {
        if (type != 140) {
            Engine2.allocate((short) 86, 14, 9, 2, this);
            Engine2.initPanel(style, enabled, 4980888, this);
            return;
        }
        Engine2.allocate((short) 140, 20, 9, 3, this);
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
            Engine2.allocate((short) 158, 3, 0, 0, this);
            children[2] = null;
            children[1] = new DataBuffer(source, 1);
            Engine.registerResource(this);
            return;
        }
        Engine2.allocate((short) 95, 3, 0, 5, this);
        children[0] = new byte[4];
        DataBuffer path = new DataBuffer(1);
        children[1] = path;
        DataBuffer withSuffix = Engine2.concat(source, Engine.stringById((short) 47));
        Engine2.copyText(Engine2.concat(Engine.stringById((short) 46), withSuffix), path);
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
            Engine2.allocate((short) 181, 8, 0, 8, this);
            Engine2.setLocation(x, y, this);
            counters[6] = value;
            counters[5] = 1;
        } else if (type == 46) {
            Engine2.allocate((short) 46, 8, 0, 8, this);
            Engine2.setLocation(x, y, this);
            counters[6] = value;
            counters[5] = 1;
        } else {
            Engine2.allocate((short) 185, 8, 0, 8, this);
            Engine2.setLocation(x, y, this);
            counters[6] = value;
            counters[5] = 1;
        }
    }

    public Element(int x, int y, int first, int second, int third, int fourth, int fifth, int sixth) {
        Engine2.allocate((short) 103, 11, 0, 12, this);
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
        Engine2.allocate((short) 133, 12, 10, 2, this);
        Engine2.setColor(4751505, this);
        children[10] = null;
        children[10] = new Element[8];
        shorts[7] = (short) (first ? 1 : 0);
        shorts[8] = (short) (second ? 1 : 0);
        shorts[9] = (short) (third ? 1 : 0);
    }

    public Element(int x, int y, boolean flag) {
        Engine2.allocate((short) 112, 30, 4, 8, this);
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
        Engine2.allocate((short) 37, 4, 0, 6, this);
        children[3] = null;
        counters[3] = x;
        counters[4] = y;
        counters[1] = -1;
        counters[2] = -1;
        int[] cells = new int[Engine2.sizeOf(layout) * Engine2.sizeOf(layout) * 2];
        children[3] = cells;
        children[1] = layout;
    }

    public Element(short code, short second, byte count, byte state) {
        Engine2.allocate((short) 28, 1, 2, 0, this);
        shorts[0] = code;
        shorts[1] = second;
        this.entryCount = count;
        this.active = state;
    }

    public Element(boolean checked, int type) {
        if (type != 145) {
            Engine2.allocate((short) 98, 7, 0, 0, this);
            Engine.setupPanel(checked, this);
            return;
        }
        Engine2.allocate((short) 145, 7, 11, 4, this);
        Engine2.initCheckbox(checked, this);
    }

    public Element(Element2 owner, int type) {
        Engine2.allocate((short) 137, 4, 7, 1, this);
        children[2] = null;
        children[3] = null;
        children[1] = Engine2.newSlot();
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
        Engine2.allocate((short) 53, 9, 0, 2, this);
        children[3] = null;
        active = (short) (enabled ? 1 : 0);
        entryCount = (short) (selected ? 1 : 0);
        counters[1] = 0;
    }

    public Element(int value, byte count) {
        Engine2.allocate((short) 0, 2, 0, 2, this);
        this.entryCount = count;
        counters[1] = value;
    }

    public Element(DataBuffer first, DataBuffer second, DataBuffer third, DataBuffer fourth, DataBuffer fifth, Element2 owner, int type) {
        Engine2.allocate((short) 85, 4, 0, 0, this);
        children[1] = new DataBuffer(first, 1);
        new DataBuffer(second, 1);
        children[2] = new DataBuffer(fifth, 1);
        new DataBuffer(fourth, 1);
        children[3] = new DataBuffer(third, 1);
        children[0] = owner;
    }

    public Element(DataBuffer first, DataBuffer second, int type) {
        Engine2.allocate((short) 117, 2, 0, 1, this);
        children[1] = new DataBuffer(first, 1);
        children[0] = new DataBuffer(second, 1);
    }

    public Element(int x, int y, int value, Layout layout) {
        Engine2.allocate((short) 182, 3, 0, 5, this);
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
        Engine2.allocate((short) 120, 3, 0, 4, this);
        Engine.initLabel(text, style, color, true, this);
    }

    // Hands a message to the handler that belongs to this element's kind.
    public boolean evaluate(Element el, int msg, int data) {
        switch(kind) {
        case 4:
        case 62:
        case 66:
        case 78:
        case 86:
        case 133:
        case 140:
        case 146:
        case 153:
        case 186:
        case 190:
            return Helper.route(el,msg,data,this);
        case 7:
        case 18:
        case 20:
        case 36:
        case 83:
        case 106:
        case 109:
        case 145:
        case 148:
        case 152:
        case 155: {
            return ((Element) children[4]).evaluate(el,msg,data);
        }
        case 8:
        case 40:
        case 46:
        case 90:
        case 143:
        case 172:
        case 181:
        case 185:
            return Helper.pipeEvent(el,msg,data,this);
        case 26:
        case 31:
        case 34:
        case 49:
        case 103:
        case 128:
        case 134:
        case 165:
        case 191:
            return MainGameController.forwardToChildren(el,msg,data,this);
        case 52: {
            boolean handled = MainGameController.forwardToChildren(el,msg,data,this);
            if(msg==-127 && el instanceof Element && MainGameController.sameKind(el.kind,(short) 72)) {
                if((byte) el.shorts[4] == -1) {
                    ((Element) children[6]).setActive(data==1);
                }
            } else if(msg==-111 && data==1) {
                Element entry = Engine2.entryAt(el.counters[2],el);
                if((byte) entry.shorts[4] != -1) {
                    handled = Engine2.selectEntry((byte) entry.shorts[10]);
                }
            }
            return handled;
        }
        case 57: {
            if(children[1]==null) {
                return false;
            }
            Element animation = (Element) children[0];
            if(animation.children[5]!=null && (msg==-119 || msg==-125)) {
                if(data==2) {
                    Helper.setState(false,animation);
                    Helper.link(null,animation);
                    animation.children[6] = null;
                } else if(data==1) {
                    Helper.setState(true,animation);
                    Helper.link(null,animation);
                    animation.children[6] = null;
                }
            }
            return Helper.dispatch(el,msg,data,(Element) children[1]);
        }
        case 77: {
            if(children[15]!=null && Helper.dispatch(el,msg,data,(Element) children[15])
                    || MainGameController.forwardToChildren(el,msg,data,this)) {
                return true;
            }
            return false;
        }
        case 79:
        case 123: {
            Element target = Helper.getElementRef(4,(Element) children[4]);
            return (Helper.dispatch(el,msg,data,target))||(MainGameController.forwardToChildren(el,msg,data,this));
        }
        case 112: {
            if(msg==-128) {
                MainGameController.activate((Element) children[19]);
            }
            if(msg==1) {
                switch(data) {
                case 0:
                    Engine2.paint(((byte[][]) children[10])[counters[7]*4+3],((SpriteFrame[]) children[15])[counters[7]]);
                    MainGameController.invalidate((Element) children[25]);
                    if(shorts[0]==0) {
                        MainGameController.invalidate((Element) children[8]);
                    }
                    shorts[3] = 0;
                    break;
                case 1:
                    MainGameController.select(counters[7],this);
                    break;
                case 2:
                    if(shorts[3]==0) {
                        MainGameController.invalidate((Element) children[8]);
                    }
                    shorts[0] = 0;
                    break;
                default:
                    break;
                }
            }
            if(msg==-125 && shorts[0]==0 && shorts[3]==0) {
                int target = ((Element) children[8]).counters[2];
                if(target != counters[7]) {
                    Engine.setVisible(false,(Element) children[13]);
                    int[] from = new int[2];
                    int current = counters[7];
                    from[0] = ((int[]) children[27])[current];
                    from[1] = ((int[]) children[28])[current];
                    int[] to = new int[2];
                    to[0] = ((int[]) children[27])[target];
                    to[1] = ((int[]) children[28])[target];
                    MainGameController.setPoint(0,(short) 0,from,(short[]) children[29]);
                    MainGameController.setPoint(1,(short) 500,to,(short[]) children[29]);
                    MainGameController.invalidate(Engine2.current());
                    shorts[0] = 1;
                    ((Element) children[22]).counters[1] = 500;
                    Element mover = (Element) children[22];
                    mover.children[0] = (Element) children[1];
                    mover.counters[0] = 1;
                    Engine.start((Element) children[22]);
                    counters[7] = target;
                    MainGameController.update(this);
                }
            }
            if(children[12]!=null && ((Element) children[12]).evaluate(el,msg,data)
                    || MainGameController.forwardToChildren(el,msg,data,this)) {
                return true;
            }
            return false;
        }
        case 115: {
            boolean handled = MainGameController.forwardToChildren(el,msg,data,this);
            if(!handled && msg==-128 && el instanceof Element && MainGameController.sameKind(el.kind,(short) 72) && data==1) {
                Helper.apply(Helper.entryFor((byte) el.shorts[10]),this);
                handled = true;
            }
            return handled;
        }
        case 127: {
            if(children[15]!=null && ((Element) children[15]).evaluate(el,msg,data)
                    || Helper.route(el,msg,data,this)) {
                return true;
            }
            return false;
        }
        case 129: {
            if(children[10]!=null && ((Element) children[10]).evaluate(el,msg,data)
                    || MainGameController.forwardToChildren(el,msg,data,this)) {
                return true;
            }
            return false;
        }
        case 131: {
            boolean handled = false;
            if(msg==-109) {
                MainGameController.close(this);
                handled = true;
            }
            return handled;
        }
        case 160: {
            boolean handled = MainGameController.forwardToChildren(el,msg,data,this);
            if(msg==-127 && data==1) {
                int index = ((Element) children[13]).counters[2];
                if(index != -1 && el == Engine2.entryAt(index,(Element) children[13]) && shorts[0] != 0) {
                    MainGameController.toggle(index,shorts[0] != 0,this);
                }
            }
            return handled;
        }
        case 163: {
            if(children[9]!=null && Helper.dispatch(el,msg,data,(Element) children[9])) {
                return true;
            }
            return Helper.route(el,msg,data,this);
        }
        case 171: {
            if(msg==1) {
                shorts[8] = (short) (shorts[8]==0?1:0);
            }
            return ((Element) children[4]).evaluate(el,msg,data);
        }
        default:
            return false;
        }
    }

    public Element(Element parent, Style style, DataBuffer text, short x, short y, short width, short height, byte layer) {
        Engine2.allocate((short) 188,6,9,1,this);
        Helper.prepare(this);
        shorts[7] = 1;
        Helper.setOwner(parent,this);
        Engine.setBounds(x,y,width,height,this);
        MainGameController.setStyle(style,this);
        Engine.setText(text,this);
        if((byte) shorts[5] != layer) {
            shorts[5] = layer;
            MainGameController.invalidate(this);
        }
    }

    public Element(Element parent, Job description, int type) {
        switch(type) {
        case 157:
            Engine2.allocate((short) 157,4,7,0,this);
            Helper.finishSetup(parent,description,this);
            return;
        case 42:
            Engine2.allocate((short) 42,4,14,0,this);
            Helper.finishSetup(parent,description,this);
            return;
        case 162:
            Engine2.allocate((short) 162,7,7,0,this);
            Helper.finishSetup(parent,description,this);
            return;
        case 43:
            Engine2.allocate((short) 43,4,9,0,this);
            Helper.finishSetup(parent,description,this);
            return;
        case 15:
            Engine2.allocate((short) 15,4,5,0,this);
            Helper.finishSetup(parent,description,this);
            return;
        default:
            Engine2.allocate((short) 126,4,14,0,this);
            Helper.finishSetup(parent,description,this);
            return;
        }
    }

    public Element(int index, Element owner, Element partner, boolean makeExtra) {
        Engine2.allocate((short) 6,11,0,1,this);
        children[10] = null;
        children[0] = null;
        counters[0] = index;
        children[2] = (makeExtra?new Element(192):null);
        children[4] = partner;
        children[1] = owner;
        children[8] = new Element(130);
        children[9] = new Element(130);
        children[7] = new Element(130);
        children[6] = new Element(11);
        children[10] = new int[4];
        children[3] = new Element(183);
        children[0] = new boolean[45];
        for(int i = 0;i<((boolean[])children[0]).length;i++) {
            ((boolean[])children[0])[i]=false;
        }

        if(makeExtra) {
            Element player = Engine2.getPlayer();
            ((Element)children[6]).counters[0]=Helper.isNull(player)?8:MainGameController.count(2,player);
        }
        for(int i = 0;i<((int[])children[10]).length;i++) {
            ((int[])children[10])[i] = 0;
        }
    }

    public Element getLink() {
        return (Element) children[1];
    }

    public Element(Element source, int type) {
        switch(type) {
        case 6: {
            Engine2.allocate((short) 6,11,0,1,this);
            children[10] = null;
            children[0] = null;
            counters[0] = source.counters[0];
            children[2] = new Element((Element) source.children[2],192);
            children[4] = (Element) source.children[4];
            children[1] = Helper.copyOf(Engine2.root());
            children[8] = new Element(130);
            children[9] = new Element(130);
            children[7] = new Element(130);
            children[6] = new Element(11);
            children[10] = new int[4];
            children[3] = new Element((Element) source.children[3],183);
            children[0] = new boolean[45];
            for(int i = 0;i<45;i++) {
                ((boolean[])children[0])[i]=((boolean[])source.children[0])[i];
            }
            Element player = Engine2.getPlayer();
            ((Element)children[6]).counters[0]=Helper.isNull(player)?8:MainGameController.count(2,player);
            for(int i = 0;i<4;i++) {
                ((int[])children[10])[i] = 0;
            }
            return;
        }
        case 19:
            Engine2.allocate((short) 19,3,0,0,this);
            return;
        case 36:
            Engine2.allocate((short) 36,14,11,0,this);
            MainGameController.initView(this);
            children[9] = new GameState(source,0);
            children[6] = new Element(56);
            children[8] = new Element(54);
            shorts[10] = 1;
            children[12] = new Element(110);
            shorts[9] = 1;
            return;
        case 80:
            Engine2.allocate((short) 80,3,0,2,this);
            Helper.watch(source,-1,this);
            return;
        case 99:
            Engine2.allocate((short) 99,0,0,0,this);
            return;
        case 105:
            Engine2.allocate((short) 105,1,0,3,this);
            counters[2] = -1;
            counters[1] = -1;
            counters[0] = -1;
            children[0] = source;
            MainGameController.addChild(this,source);
            return;
        case 136:
            Engine2.allocate((short) 136,3,0,2,this);
            children[2] = null;
            children[1] = source;
            children[0] = new Element(106);
            children[2] = new int[10];
            MainGameController.addChild(this,(Element) children[0]);
            Helper.register(this);
            return;
        case 138:
            Engine2.allocate((short) 138,4,0,0,this);
            children[3] = null;
            children[0] = Helper.copyOf(Engine2.root());
            children[1] = source;
            children[3] = new Element[3];
            children[2] = new Element(Engine.indexOf(Engine2.getPlayer()),(Element) children[0],(Element) children[1],true);
            for(int i = 0;i<3;i++) {
                ((Element[])children[3])[i] = new Element(i,(Element) children[0],(Element) children[1],true);
            }
            return;
        case 150:
            Engine2.allocate((short) 150,7,0,1,this);
            active = 3;
            children[6] = source;
            children[5] = new Element(58);
            counters[0] = 9;
            children[3] = new Element(154);
            children[2] = new Element(7);
            MainGameController.addChild(this,(Element) children[2]);
            return;
        case 152:
            Engine2.allocate((short) 152,7,9,2,this);
            Helper.initBuffers(this);
            children[5] = source;
            counters[1] = 16384;
            counters[0] = 131072;
            children[6] = new Element(32);
            if(Engine2.current().entryCount==0) {
                Element level = (Element) Engine2.root().children[6];
                Element partner = (Element) level.children[5];
                Shape shape = Helper.shapeOf(partner);
                int x = MainGameController.getX(shape);
                int y = Helper.getY(shape);
                Helper.placeAt(partner.counters[3],partner.counters[4],1,true,true,false,(GameState) level.children[6]);
                Helper.placeAt(x,y,1,false,true,false,(GameState) level.children[6]);
            }
            return;
        case 183:
            Engine2.allocate((short) 183,4,0,0,this);
            children[3] = null;
            children[1] = null;
            children[2] = null;
            children[3] = new int[12][];
            children[1] = new DataBuffer[5];
            children[2] = new DataBuffer[4];
            for(int i = 0;i<12;i++) {
                ((int[][])children[3])[i] = new int[2];
                MainGameController.setEntry((byte) i,((int[][])source.children[3])[(byte) i][0],this);
            }
            return;
        case 192:
            Engine2.allocate((short) 192,9,0,2,this);
            children[1] = null;
            children[1] = new Layout[300];
            entryCount = Helper.countOf(source);
            children[2] = new Unit(4);
            children[3] = new Unit(0);
            children[4] = new Unit(2);
            children[5] = new Unit(3);
            children[6] = new Unit(5);
            children[7] = new Unit(7);
            children[8] = new Unit(1);
            children[0] = new Element(27);
            for(int i = 0;i<entryCount;i++) {
                ((Layout[])children[1])[i] = new Layout(((Layout[])source.children[1])[i],1);
            }
            return;
        default:
            Engine2.allocate((short) 25,4,7,0,this);
            Helper.prepare(this);
            shorts[4] = -1;
            Helper.setOwner(source,this);
            return;
        }
    }

    public Element(Element tracked, int limit, int type) {
        Engine2.allocate((short) 80,3,0,2,this);
        Helper.watch(tracked,limit,this);
    }

    public Element(Element owner, boolean randomize, boolean clean) {
        Engine2.allocate((short) 63,3,0,0,this);
        children[2] = null;
        children[0] = null;
        children[1] = owner;
        active = (short) (randomize?1:0);
        entryCount = (short) (clean?1:0);
        children[2] = new Element[3];
        children[0] = new Element[3];
    }

    public Element(DataBuffer name, Element[] input, int amount, int type) {
        Engine2.allocate((short) 179,2,0,2,this);
        children[0] = null;
        children[1] = new DataBuffer(name,1);
        counters[0] = amount;
        children[0] = input;
    }

    public Element getParent() {
        return (Element) children[1];
    }

    // For subclasses (MenuScreen, Gadget) that size their own storage.
    protected Element() {
    }

    // Kinds 111 and 149, built from a seed: the level or stat they stand for (149 creates counters[5]).
    public Element(int seed, int kind) {
        Engine2.allocate((short) kind, 3, 0, 6, this);
        this.counters[5] = seed;
    }

    // Unhooks the element: releases what it holds, stops its clock entries and hides it.
    public void detach() {
        if (kind == 0) {
            children[0] = null;
            children[1] = null;
        } else {
            release();
        }
        Engine.remove(this);
        Engine.setVisible(false, this);
    }

    public Element getOwner() {
        return (Element) children[1];
    }

    // Empties the element for reuse: out of the clocks and the screen, a clock loses its entries, a map its tiles.
    public void clear() {
        Engine.tileMaps.remove(this);
        Engine.remove(this);
        Engine.setVisible(false, this);
        if (kind == 32) {
            ((Vector) children[0]).removeAllElements();
        }
    }

    public void setActive(boolean on) {
        active = (short) (on ? 1 : 0);
    }

    public void redraw() {
        Engine.redraw(this);
    }
}
