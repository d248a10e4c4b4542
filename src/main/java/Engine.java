/*
 * Keeps the display and scheduling state of Element objects in shared static tables, and offers
 * small operations over them. The tables are: a Vector of visible elements, maps from element to
 * text and image, lists of disabled, paused and not-ready elements, and a global dirty flag that
 * most setters raise so the whole display is repainted. Scheduling goes through clocks, whose
 * children[0] is a Vector of entries; start, pushJob and wire add elements, and remove blanks them
 * out of every clock. Geometry lives in the short[4] box {x, y, w, h} from Engine2.getBounds, and
 * tile maps are 128x128 short arrays made on their first write. Other members read saved records
 * from the record store, parse /data/<id>.txt resources into placeholder elements, and fill text
 * buffers by putting numbers where a placeholder character stands.
 */
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Every member is static and the class holds no instance state, so all callers share the same
 * tables, flags and lazily built singletons.
 */
public final class Engine {
    /**
     * The application root; getRoot, getCurrent and currentLevel all return it, and
     * getWidth/getHeight fall back to the screen size only for this element.
     */
    public static Element root;
    /**
     * The main clock: clockTime and advance read its counters[2] as game time, and start(Element)
     * looks in its children[0] Vector to avoid attaching an element twice.
     */
    public static Element clock;
    /**
     * Every clock element; remove and onClock walk each one's children[0] entry Vector, and
     * getIndex of a kind-32 element is its position here.
     */
    public static Vector clocks = new Vector();
    public static Hashtable boxes = new Hashtable();
    /**
     * Visible elements in the order they were last shown; setVisible removes before it adds, so
     * each element appears at most once.
     */
    public static Vector shown = new Vector();
    /**
     * Element -> DataBuffer it displays; setText writes it, and a null text removes the entry.
     */
    public static Hashtable texts = new Hashtable();
    /**
     * Element -> Image shown; create and registerResource put 16x16 blank images, showCode a 24x24
     * one.
     */
    public static Hashtable images = new Hashtable();
    /**
     * Raised by nearly every change that affects the display, through redraw, invalidate,
     * setVisible, setText, setBounds and others; nothing in this class clears it.
     */
    public static boolean dirty;
    /**
     * Screen size used for full-screen boxes (initGrid, layout, resetShape), and as root's size
     * while root's own box width or height is 0.
     */
    public static int width = 176;
    public static int height = 208;

    public static Element getRoot() {
        return root;
    }

    /**
     * Hands the job straight to Engine2.attach with no duplicate check, unlike start(Element),
     * which skips elements already on the main clock.
     */
    public static void pushJob(Element job) {
        Engine2.attach(job);
    }

    /**
     * Clears the element out of every clock's entry list by overwriting its slot with null rather
     * than shrinking the vector, and sets the owning clock's entryCount to 1 whenever a slot was
     * blanked.
     */
    public static void remove(Element element) {
        for (int i = 0; i < clocks.size(); i++) {
            Element owner = (Element) clocks.elementAt(i);
            Vector entries = (Vector) owner.children[0];
            int index = entries.indexOf(element);
            if (index >= 0) {
                // setElementAt keeps the vector's size, so the other entries keep their indices;
                // indexOf finds only the first occurrence, so one copy per clock is blanked.
                entries.setElementAt(null, index);
                owner.entryCount = 1;
            }
        }
    }

    /**
     * Writes straight into the element's box array and does not raise dirty, unlike setBounds and
     * setSize; width and height stay as they were.
     */
    public static void setPosition(int x, int y, Element element) {
        short[] box = Engine2.getBounds(element);
        box[0] = (short) x;
        box[1] = (short) y;
    }

    /**
     * Removing before any add keeps each element in shown once, and a re-shown element moves to
     * the end of the order; a null element changes nothing.
     */
    public static void setVisible(boolean visible, Element element) {
        if (element == null) {
            return;
        }
        shown.removeElement(element);
        if (visible) {
            shown.addElement(element);
        }
        dirty = true;
    }

    public static boolean isVisible(Element element) {
        return shown.contains(element);
    }

    /**
     * Only raises dirty; the element argument takes no part, so any redraw leads to a repaint of
     * the whole display.
     */
    public static void redraw(Element element) {
        dirty = true;
    }

    /**
     * Like redraw, the result is the dirty flag alone: none of the rectangle values or the screen
     * is stored anywhere.
     */
    public static void invalidate(int x, int y, int w, int h, Element screen) {
        dirty = true;
    }

    /**
     * A null text removes the mapping, so texts.get(element) gives null afterwards; the buffer is
     * stored by reference, so later in-place edits such as normalize show without another setText.
     */
    public static void setText(DataBuffer text, Element element) {
        if (element == null) {
            return;
        }
        if (text == null) {
            texts.remove(element);
        } else {
            texts.put(element, text);
        }
        dirty = true;
    }

    /**
     * Replaces buffer.data with a fresh copy of source[offset..offset+length), so the buffer no
     * longer shares storage with source. Example: source {7, 8, 9}, offset 1, length 2 gives data
     * {8, 9}, offset 0, count 2.
     */
    public static void setDigits(short[] source, int offset, int length, DataBuffer buffer) {
        buffer.data = new short[length];
        System.arraycopy(source, offset, buffer.data, 0, length);
        buffer.offset = 0;
        buffer.count = length;
    }

    /**
     * Counts characters up to the first 0 or the end of the array: {65, 66, 0, 67} gives 2, {65,
     * 66} gives 2, and an empty array gives 0.
     */
    public static int digitCount(short[] characters) {
        int n = 0;
        while (n < characters.length && characters[n] != 0) {
            n++;
        }
        return n;
    }

    /**
     * Compares only the count live characters from each buffer's offset, so buffers over different
     * arrays still match when their visible text is equal; case matters here, unlike in matches.
     */
    public static boolean sameDigits(DataBuffer first, DataBuffer second) {
        if (first.count != second.count) {
            return false;
        }
        for (int i = 0; i < first.count; i++) {
            if (first.data[first.offset + i] != second.data[second.offset + i]) {
                return false;
            }
        }
        return true;
    }

    // Elements switched off by setEnabled(false, el); every other element counts as enabled.
    public static Vector disabled = new Vector();
    // Elements held by setPaused(true, el) / Engine2.stopAnimation (Engine2.isPaused reads it).
    public static Vector paused = new Vector();
    // Display state (animation id) of an element, set by setState / openScreen.
    private static Hashtable displayStates = new Hashtable();
    /**
     * Made on the first getSideWeapon call and returned to every later caller.
     */
    private static Weapon sideWeapon;

    /**
     * Zeroes the countdown in counters[0], takes the timer off every clock, then repaints
     * children[0] when that slot holds an Element; the length test keeps a timer with no children
     * from failing.
     */
    public static void finishTimer(Element timer) {
        timer.counters[0] = 0;
        remove(timer);
        if (timer.children.length > 0 && timer.children[0] instanceof Element) {
            redraw((Element) timer.children[0]);
        }
    }

    /**
     * Stores the time in milliseconds in counters[0]; a null element or one without counters is
     * left alone.
     */
    public static void setTimer(int millis, Element element) {
        if (element != null && element.counters.length > 0) {
            element.counters[0] = millis;
        }
    }

    /**
     * Enabled is the default: only elements put in disabled by setEnabled(false, ...) report
     * false, and null always reports false.
     */
    public static boolean isEnabled(Element element) {
        return element != null && !disabled.contains(element);
    }

    /**
     * The player's enabled state, taken from Engine2.getPlayer; false when there is no player.
     */
    public static boolean isEnabled() {
        return isEnabled(Engine2.getPlayer());
    }

    /**
     * Same remove-then-add pattern as setVisible, so disabled holds each element once; a null
     * element changes nothing.
     */
    public static void setEnabled(boolean enabled, Element element) {
        if (element == null) {
            return;
        }
        disabled.removeElement(element);
        if (!enabled) {
            disabled.addElement(element);
        }
        dirty = true;
    }

    public static int getSlotX(Slot slot) {
        return slot == null ? 0 : slot.x;
    }

    /**
     * Looks in three places in order and never returns null: the level grid, then the player's
     * series grid, then one shared empty element made once and handed to every later caller.
     */
    public static Element getGrid(Element player) {
        // the level's [7], whose cells its set-up (state 3) puts; else the session's series (kind 138, [1]) grid [2]
        Element grid = elementIn(Engine2.contextChild(17), 7);
        if (grid == null) {
            grid = elementIn(elementIn(player, 1), 2);
        }
        if (grid == null) {
            // no level laid out yet: an empty grid (kind 6, no cells)
            if (emptyGrid == null) {
                // Built once and kept in emptyGrid, so anything one caller writes into it is seen
                // by the next.
                emptyGrid = new Element(0, null, null, false);
            }
            grid = emptyGrid;
        }
        return grid;
    }

    private static Element emptyGrid;

    /**
     * Gives the grid a single tile with id 0 in children[1] and a full-screen box: with the
     * default size the box becomes {0, 0, 176, 208}. The grid needs at least two children.
     */
    public static void initGrid(Element grid) {
        Tile[] tiles = new Tile[1];
        tiles[0] = new Tile(0);
        grid.children[1] = tiles;
        short[] box = Engine2.getBounds(grid);
        box[0] = 0;
        box[1] = 0;
        box[2] = (short) width;
        box[3] = (short) height;
    }

    /**
     * The same lookup as getCell, without making a blank cell.
     */
    public static boolean hasCell(int column, int row, Element grid) {
        return findCell(column, row, grid) != null;
    }

    /**
     * Never returns null: with no cell at that place it returns a fresh Layout carrying the column
     * and row, which is not put into the grid.
     */
    public static Layout getCell(int column, int row, Element grid) {
        Layout cell = findCell(column, row, grid);
        if (cell == null) {
            // no cell there: a blank one at that place (terrain 0)
            cell = new Layout(null, 0);
            cell.column = (short) column;
            cell.row = (short) row;
        }
        return cell;
    }

    /**
     * Scans the children in order for DataBuffer[] arrays; an array without a non-null entry at
     * index does not end the search, so a later array can supply it. With no match a new
     * DataBuffer(1) is returned each time and not kept.
     */
    public static DataBuffer getBuffer(Element holder, int index) {
        for (int i = 0; holder != null && i < holder.children.length; i++) {
            if (holder.children[i] instanceof DataBuffer[]) {
                DataBuffer[] texts = (DataBuffer[]) holder.children[i];
                if (index >= 0 && index < texts.length && texts[index] != null) {
                    return texts[index];
                }
            }
        }
        return new DataBuffer(1);
    }

    /**
     * rewind zeroes counters[2] only when the element has at least three counters; the text goes
     * through setText either way.
     */
    public static void attachBuffer(Element element, DataBuffer text, boolean rewind) {
        if (element == null) {
            return;
        }
        setText(text, element);
        if (rewind && element.counters.length > 2) {
            element.counters[2] = 0;
        }
    }

    public static boolean isPrimaryCell(Layout cell) {
        return cell != null && cell.type == 1;
    }

    public static boolean isSecondaryCell(Layout cell) {
        return cell != null && cell.type == 2;
    }

    /**
     * Packs the low byte of terrain above the low byte of variant: terrain 3 and variant 5 give
     * 0x0305 = 773, and higher bits are dropped, so terrain 0x103 also gives 773.
     */
    public static int getCellFlags(int terrain, int variant) {
        return (terrain & 0xff) << 8 | (variant & 0xff);
    }

    /**
     * Replaces the first occurrence of the placeholder character with the characters
     * Engine2.toDigits writes for value, then rewrites the buffer through setDigits, so text gets
     * fresh storage starting at offset 0; without a placeholder the text is untouched.
     */
    public static void putValue(DataBuffer text, int placeholder, int value) {
        int at = -1;
        // The at < 0 test ends the scan at the first match; at is an index relative to
        // text.offset.
        for (int i = 0; i < text.count && at < 0; i++) {
            if (text.data[text.offset + i] == placeholder) {
                at = i;
            }
        }
        if (at < 0) {
            return;
        }
        short[] digits = new short[16];
        int start = Engine2.toDigits(digits, value);
        // toDigits returns the first used slot, so the digits sit in digits[start..15]; start 14
        // gives length 2.
        int length = 16 - start;
        // One slot less than the text plus the digits, since the placeholder itself is dropped: a
        // 3-character text with 2 digits gives 4.
        short[] joined = new short[text.count - 1 + length];
        System.arraycopy(text.data, text.offset, joined, 0, at);
        System.arraycopy(digits, start, joined, at, length);
        // Copies the characters after the placeholder, count - at - 1 of them: 1 for a 3-character
        // text with the placeholder at index 1.
        System.arraycopy(text.data, text.offset + at + 1, joined, at + length, text.count - at - 1);
        setDigits(joined, 0, joined.length, text);
    }

    public static boolean isSlotActive(Slot slot) {
        return slot != null && slot.state != 0;
    }

    /**
     * Hashtable.put returns the previous value, so a repaint is asked only for the first state or
     * a change; setting the same state again does nothing visible.
     */
    public static void setState(int state, Element element) {
        Integer old = (Integer) displayStates.put(element, new Integer(state));
        if (old == null || old.intValue() != state) {
            redraw(element);
        }
    }

    /**
     * Clears every timing field; speed starts at 1 and flags at 65536, which is bit 16 alone.
     */
    public static void initState(GameState state) {
        state.phase = 0;
        state.tick = 0;
        state.timer = 0;
        state.elapsed = 0;
        state.duration = 0;
        state.target = 0;
        state.limit = 0;
        state.start = 0;
        state.end = 0;
        state.speed = 1;
        state.flags = 65536;
        state.state = 0;
        state.step = 0;
    }

    /**
     * Copies target into start and limit into end and restarts state and tick from 0; phase,
     * timer, speed and flags keep their values.
     */
    public static void startState(GameState state) {
        // settle the camera on its goal
        state.start = state.target;
        state.end = state.limit;
        state.state = 0;
        state.tick = 0;
    }

    /**
     * Only visible elements ask for a repaint; a hidden element changes nothing.
     */
    public static void tick(Element element) {
        if (isVisible(element)) {
            redraw(element);
        }
    }

    /**
     * A zero width counts as unset only for root, which then reports the screen width (176 by
     * default); any other element reports its stored width, 0 included.
     */
    public static int getWidth(Element element) {
        short[] box = Engine2.getBounds(element);
        return box[2] == 0 && element == root ? width : box[2];
    }

    /**
     * The height counterpart of getWidth: only root with a zero height gets the screen height.
     */
    public static int getHeight(Element element) {
        short[] box = Engine2.getBounds(element);
        return box[3] == 0 && element == root ? height : box[3];
    }

    /**
     * Example: delta 40 adds (40 >> 2) + 1 = 11, so a new level goes from 0 to 11; the +1 moves it
     * even when delta is under 4. Once 255 is reached no more repaints are asked.
     */
    public static void updateFade(int time, int delta, Element element) {
        // fade level 0..255 rises by a quarter of the elapsed milliseconds
        int[] level = (int[]) fades.get(element);
        if (level == null) {
            // A one-slot array kept in fades lets the level change in place without another put.
            level = new int[1];
            fades.put(element, level);
        }
        if (level[0] < 255) {
            level[0] = Math.min(255, level[0] + (delta >> 2) + 1);
            redraw(element);
        }
    }

    /**
     * Element -> int[1] fade level, made on the first updateFade call for that element.
     */
    private static Hashtable fades = new Hashtable();

    /**
     * Flashes the backlight for 200 ms through the MIDP Display only when a MIDlet is set; the
     * repaint happens either way.
     */
    public static void alert(Element element) {
        if (Engine2.midlet != null) {
            javax.microedition.lcdui.Display.getDisplay(Engine2.midlet).flashBacklight(200);
        }
        redraw(element);
    }

    /**
     * Posts message 1 for the element through Engine2.post.
     */
    public static void signal(Element element) {
        Engine2.post(1, element);
    }

    /**
     * counters[0] takes the sound number, negated for a looping sound: sound 3 with loop gives -3.
     * It is written even when no system sound plays, as long as the port has counters.
     */
    public static void signal(int sound, boolean loop, Element port) {
        // no sound files: a system sound, when the port (kind 94) is on (entryCount != 0, as Engine.playJingle reads it)
        if (Engine2.midlet != null && port != null && port.entryCount != 0 && isEnabled(port)) {
            javax.microedition.lcdui.AlertType.CONFIRMATION.playSound(javax.microedition.lcdui.Display.getDisplay(Engine2.midlet));
        }
        if (port != null && port.counters.length > 0) {
            port.counters[0] = loop ? -sound : sound;
        }
    }

    /**
     * Same remove-then-add pattern as setEnabled; Engine2.isPaused reads the resulting list.
     */
    public static void setPaused(boolean pause, Element element) {
        if (element == null) {
            return;
        }
        paused.removeElement(element);
        if (pause) {
            paused.addElement(element);
        }
    }

    public static boolean isReady(Element element) {
        // loading is synchronous (no files): ready unless Engine2.setReady(false, el) holds it
        return element != null && !notReady.contains(element);
    }

    /**
     * Elements that isReady reports as not ready; complete calls Engine2.setReady(true, ...) for
     * non-136 actions.
     */
    static Vector notReady = new Vector();

    /**
     * Calls the element's own update with the main clock's time, or 0 without a clock, and a zero
     * time step.
     */
    public static void advance(Element element) {
        // one step of the element with no time elapsed
        if (element != null) {
            element.update(clock == null ? 0 : clock.counters[2], 0);
        }
    }

    /**
     * Changes width and height only; the position is kept and dirty is raised directly.
     */
    public static void setSize(int w, int h, Element element) {
        short[] box = Engine2.getBounds(element);
        box[2] = (short) w;
        box[3] = (short) h;
        dirty = true;
    }

    /**
     * Metrics hold an x, y pair per corner: corner 2 reads metrics[4] here and metrics[5] in
     * getJobY; an index past the array, a job without metrics or no job gives 0.
     */
    public static int getJobX(int corner, Job job) {
        return jobMetric(job, corner * 2);
    }

    public static int getJobY(int corner, Job job) {
        return jobMetric(job, corner * 2 + 1);
    }

    private static int jobMetric(Job job, int index) {
        return job == null || job.metrics == null || index >= job.metrics.length ? 0 : job.metrics[index];
    }

    /**
     * Clears counters[6] and active, so the screen needs at least seven counters.
     */
    public static void onCountdownEnd(Element screen) {
        screen.counters[6] = 0;
        screen.active = 0;
        redraw(screen);
    }

    /**
     * Falls back to the shared blankBase, so callers never get null even for a player without an
     * Element in children[3].
     */
    public static Element getBase(Element player) {
        Element base = elementIn(player, 3);
        if (base == null) {
            base = blankBase;
        }
        return base;
    }

    /**
     * Built during class initialisation and shared by every getBase caller that finds no base, so
     * writes to it, such as markHandled zeroing shorts[0], carry over between callers.
     */
    private static Element blankBase = blankElement(154, 6, 2, 4);

    /**
     * Builds an element field by field with empty children and counters, and every short set to
     * -1: blankElement(154, 6, 2, 4) gives shorts {-1, -1} and four zero counters.
     */
    static Element blankElement(int kind, int nChildren, int nShorts, int nCounters) {
        Element element = new Element();
        element.kind = (short) kind;
        element.children = new Object[nChildren];
        element.shorts = new short[nShorts];
        element.counters = new int[nCounters];
        for (int i = 0; i < nShorts; i++) {
            element.shorts[i] = -1;
        }
        return element;
    }

    /**
     * Made on first use and the same object is returned after that.
     */
    public static Weapon getSideWeapon() {
        if (sideWeapon == null) {
            sideWeapon = new Weapon();
        }
        return sideWeapon;
    }

    /**
     * Kind-136 actions zero counters[1] and are paused; any other kind is marked ready through
     * Engine2.setReady. With notify, message 0 is posted after either branch, and a repaint
     * follows in both; null is ignored.
     */
    public static void complete(boolean notify, Element action) {
        if (action == null) {
            return;
        }
        switch (action.kind) {
            case 136:
                // the action's countdown is over: stop counting until restart()
                action.counters[1] = 0;
                setPaused(true, action);
                break;
            default:
                Engine2.setReady(true, action);
                break;
        }
        if (notify) {
            Engine2.post(0, action);
        }
        redraw(action);
    }

    /**
     * complete without posting a message.
     */
    public static void complete(Element action) {
        complete(false, action);
    }

    /**
     * setState repaints only when the state changes, while active is cleared every time.
     */
    public static void openScreen(int state, Element owner) {
        setState(state, owner);
        owner.active = 0;
    }

    /**
     * Builds the view through ensureSubNode only when it is missing, then shows it and sets shown
     * to 1; setVisible and redraw both raise dirty, even if the view was already visible.
     */
    public static void prepareScreen(MenuScreen screen) {
        if (screen.view == null) {
            screen.ensureSubNode();
        }
        setVisible(true, screen.view);
        screen.shown = 1;
        redraw(screen.view);
    }

    // children[index] of element when it is an Element, else null

    // the cells of a grid: its kind-192 list (the grid itself, or its [2]), else the ones added with Engine2.addCell;
    // a kind-6 grid also looks in its partner ([4])
    static Layout findCell(int column, int row, Element grid) {
        if (grid == null) {
            return null;
        }
        // The grid itself is searched first; only a kind-6 grid then tries children[2] and after
        // that children[4], and the first hit wins.
        Layout cell = Engine2.cellIn(column, row, grid);
        if (cell == null && grid.kind == 6) {
            cell = Engine2.cellIn(column, row, elementIn(grid, 2));
            if (cell == null) {
                cell = Engine2.cellIn(column, row, elementIn(grid, 4));
            }
        }
        return cell;
    }

    // Element -> Element it forwards to / hangs from (Engine.link), for elements without a children[4].
    public static Hashtable linkTable = new Hashtable();
    // Element -> Element showing it (Engine2.bind / Engine.bind), read back by getView.
    public static Hashtable viewTable = new Hashtable();
    // Element -> short[128 * 128] tile map (getTile / setTile / place), x and y in 0..127.
    public static Hashtable tileMaps = new Hashtable();
    // Elements without a flags counter that setFlag(true, ..) marked.
    public static Vector flaggedElements = new Vector();
    // The hint shown last (showHint), 0 = none; the element inside beginAction/finishAction.
    public static int shownHint;
    public static Element actingElement;

    /**
     * Zeroes shorts[0] of the player's base, which may be the shared blankBase that getBase hands
     * out, then repaints the screen.
     */
    public static void markHandled(Element screen) {
        Element base = getBase(Engine2.getPlayer());
        if (base != null && base.shorts != null && base.shorts.length > 0) {
            base.shorts[0] = 0;
        }
        redraw(screen);
    }

    public static void pushStep(int step, Element steps) {
        // kind 91: push step onto the start-up stack (children[0] int[], counters[0] = top index)
        int[] stack = (int[]) steps.children[0];
        // counters[0] is the top index, so the guard leaves room for one more: with a stack of
        // length 4 and top 2 the step lands at index 3, while at top 3 the step is not stored.
        // entryCount is cleared either way.
        if (steps.counters[0] + 1 < stack.length) {
            stack[++steps.counters[0]] = step;
        }
        steps.entryCount = 0;
    }

    /**
     * A level of 0 or below counts as locked; null counts as not locked.
     */
    public static boolean isLocked(Layout layout) {
        return layout != null && layout.level <= 0;
    }

    /**
     * Records the acting element and clears the global hint; finishAction releases the element
     * only when called with that same element.
     */
    public static void beginAction(Element screen) {
        actingElement = screen;
        shownHint = 0;
    }

    public static void finishAction(Element screen) {
        if (actingElement == screen) {
            actingElement = null;
        }
        redraw(screen);
    }

    /**
     * Resets shorts[8] when there are more than eight shorts, reactivates and unpauses the
     * animation, then puts it on the clock through start, which skips it if the main clock already
     * holds it.
     */
    public static void restartAnimation(Element animation) {
        if (animation == null) {
            return;
        }
        if (animation.shorts != null && animation.shorts.length > 8) {
            animation.shorts[8] = 0;
        }
        animation.active = 1;
        setPaused(false, animation);
        start(animation);
    }

    /**
     * A kind-120 label with children keeps the text in children[0] as well as in texts; other
     * kinds only go through setText. A null text therefore removes the texts entry.
     */
    public static void setLabel(DataBuffer text, Element label) {
        if (label == null) {
            return;
        }
        if (label.kind == 120 && label.children.length > 0) {
            label.children[0] = text;
        }
        setText(text, label);
    }

    /**
     * counters 0..2 take style, color and wrap as 1 or 0, so the label needs at least three
     * counters.
     */
    public static void initLabel(DataBuffer text, int style, int color, boolean wrap, Element label) {
        label.counters[0] = style;
        label.counters[1] = color;
        label.counters[2] = wrap ? 1 : 0;
        setLabel(text, label);
    }

    public static byte getCellKind(Layout cell) {
        // 0 free cell, 1 occupied cell, 2 nothing there
        if (cell == null || cell.kind == 0) {
            return 2;
        }
        // A cell with a kind but layer 0 is free; any non-zero layer makes it occupied.
        return (byte) (cell.layer != 0 ? 1 : 0);
    }

    /**
     * shownHint is global, so the last hint shown on any screen wins; beginAction resets it to 0.
     */
    public static void showHint(int hint, Element screen) {
        shownHint = hint;
        redraw(screen);
    }

    /**
     * Clears entryCount before showing the screen.
     */
    public static void prepare(Element screen) {
        screen.entryCount = 0;
        setVisible(true, screen);
    }

    /**
     * Returns the view stored for content in viewTable, or content itself, so callers always get
     * something to repaint; null gives null.
     */
    public static Element getView(Element content) {
        if (content == null) {
            return null;
        }
        Element view = (Element) viewTable.get(content);
        return view != null ? view : content;
    }

    /**
     * Repaints the element's view, then invalidates the whole screen area.
     */
    public static void refreshView(Element element) {
        if (element == null) {
            return;
        }
        redraw(getView(element));
        invalidate(0, 0, width, height, element);
    }

    /**
     * The view takes the screen's position, not its size, and is recorded in viewTable so getView
     * finds it; a null view changes nothing.
     */
    public static void attachView(MenuScreen screen, Element view) {
        if (view == null) {
            return;
        }
        short[] box = Engine2.getBounds(screen);
        setPosition(box[0], box[1], view);
        viewTable.put(screen, view);
        // Only a kind-78 view whose children[4] is empty is pointed back at the screen; an
        // existing link is kept.
        if (view.kind == 78 && view.children[4] == null) {
            view.children[4] = screen; // re-activated at each step of the view's shake (update kind 78)
        }
        setVisible(true, view);
    }

    /**
     * Stores 0x7900 plus the low byte of pieceKind at x = column, y = row; pieceKind 5 gives
     * 0x7905. The tile is then no longer 0, so canPlace reports false for it.
     */
    public static void place(int pieceKind, int row, int column, Element field) {
        setTile(column, row, 0x7900 | (pieceKind & 0xff), field);
        redraw(field);
    }

    /**
     * Moves item to the view's position and shows it; the item's size is untouched, and a null
     * view or item changes nothing.
     */
    public static void place(Element view, Element item) {
        if (view == null || item == null) {
            return;
        }
        short[] box = Engine2.getBounds(view);
        setPosition(box[0], box[1], item);
        setVisible(true, item);
    }

    /**
     * Sets all four box values with no null check and raises dirty through redraw; setBounds does
     * the same but skips a null element.
     */
    public static void place(int x, int y, int w, int h, Element element) {
        short[] box = Engine2.getBounds(element);
        box[0] = (short) x;
        box[1] = (short) y;
        box[2] = (short) w;
        box[3] = (short) h;
        redraw(element);
    }

    /**
     * Checks the range itself because getTile also answers 0 outside 0..127, which would otherwise
     * look like an empty tile; only an empty tile on a non-null field gives true.
     */
    public static boolean canPlace(int row, int column, int layer, Element field) {
        return field != null && column >= 0 && column < 128 && row >= 0 && row < 128
                && getTile(column, row, field) == 0;
    }

    /**
     * Attaches only when the main clock's list lacks the element; without a main clock it always
     * attaches. Other clocks are not checked.
     */
    public static void start(Element element) {
        if (element == null) {
            return;
        }
        if (clock == null || !((Vector) clock.children[0]).contains(element)) {
            Engine2.attach(element);
        }
    }

    /**
     * Adds the owner to startedOwners once; isStarted reads that list.
     */
    public static void start(Owner owner) {
        if (owner != null && !startedOwners.contains(owner)) {
            startedOwners.addElement(owner);
        }
    }

    public static void link(Element owner, Element element) {
        // element forwards update/evaluate to children[4] (kinds 7, 36, 83, 171, ...); a kind-7 proxy runs on the clock
        if (element == null) {
            return;
        }
        // A null owner unlinks: the table entry goes, but children[4] keeps its old value because
        // the write below needs a non-null owner.
        if (owner == null) {
            linkTable.remove(element);
        } else {
            linkTable.put(element, owner);
        }
        if (owner != null && element.children != null && element.children.length > 4) {
            element.children[4] = owner;
        }
        // Only kind 7 with a real owner is put on the clock, and start skips it if the main clock
        // already holds it.
        if (element.kind == 7 && owner != null) {
            start(element);
        }
    }

    /**
     * The slot is written only when index is inside parent.children, but the child -> parent entry
     * is made in any case.
     */
    public static void link(Element parent, int index, Element child) {
        if (parent == null || child == null) {
            return;
        }
        if (parent.children != null && index >= 0 && index < parent.children.length) {
            parent.children[index] = child;
        }
        linkTable.put(child, parent);
    }

    /**
     * Drops the link entry and blanks the element out of every clock.
     */
    public static void unlink(Element element) {
        if (element == null) {
            return;
        }
        linkTable.remove(element);
        remove(element);
    }

    public static int getLimit(int level) {
        // number of tile values a level of difficulty 0..2 populates
        return 5 + level;
    }

    /**
     * Lookup order: the element's own map, then for kind 149 the map of children[1], followed
     * recursively, then a new 128*128 map when create is true. A kind-149 element with an Element
     * in children[1] never gets its own map, even on a write.
     */
    static short[] tileMapOf(Element element, boolean create) {
        short[] map = (short[]) tileMaps.get(element);
        if (map == null && element.kind == 149 && element.children[1] instanceof Element) {
            // a partner's map (kind 149) is the resource it loaded by its seed
            return tileMapOf((Element) element.children[1], create);
        }
        if (map == null && create) {
            map = new short[128 * 128];
            tileMaps.put(element, map);
        }
        return map;
    }

    /**
     * Reads never create a map: no map or x, y outside 0..127 gives 0, the same as an empty tile.
     * The index is y*128+x, so (5, 2) reads map[261].
     */
    public static short getTile(int x, int y, Element element) {
        short[] map = element == null ? null : tileMapOf(element, false);
        if (map == null || x < 0 || x >= 128 || y < 0 || y >= 128) {
            return 0;
        }
        return map[y * 128 + x];
    }

    /**
     * The value is cut to 16 bits, and the first write makes the map.
     */
    public static void setTile(int x, int y, int value, Element element) {
        if (element == null || x < 0 || x >= 128 || y < 0 || y >= 128) {
            return;
        }
        tileMapOf(element, true)[y * 128 + x] = (short) value;
    }

    public static boolean hasTile(Layout cell) {
        return cell != null && cell.kind != 0;
    }

    /**
     * Uses counters[11] and children[22..23] only when they exist, so smaller elements are also
     * accepted.
     */
    public static void endEffect(Element effect) {
        // kind 78: the shake is over, put the shaken parts back
        if (effect.counters.length > 11) {
            effect.counters[11] = 0;
        }
        // The loop also stops at the end of a shorter children array.
        for (int i = 22; i < 24 && i < effect.children.length; i++) {
            if (effect.children[i] instanceof Element) {
                Engine2.unshake((Element) effect.children[i]);
            }
        }
        redraw(effect);
    }

    /**
     * A kind-32 clock answers with its place in clocks, which is -1 when it is not listed; other
     * elements report counters[0], or -1 when they have no counters.
     */
    public static int getIndex(Element element) {
        if (element == null) {
            return -1;
        }
        if (element.kind == 32) {
            // a clock: its index among the clocks
            return clocks.indexOf(element);
        }
        return element.counters != null && element.counters.length > 0 ? element.counters[0] : -1;
    }

    /**
     * keys[0] is the key count and keys[1] the values per key; values start after a 7-slot header
     * and the key list. With keyCount 2, count 3 and index 1 the first value read is keys[7+2+3] =
     * keys[12]. Slots past the table read as 0, and filling stops at the end of out.
     */
    public static void readKey(int key, int[] out, int offset, short[] keys) {
        // key frame table: see Engine2.findKey
        int keyCount = keys[0];
        int count = keys[1];
        int index = Engine2.keyIndex(key, keys);
        for (int k = 0; k < count && offset + k < out.length; k++) {
            int at = 7 + keyCount + index * count + k;
            out[offset + k] = at < keys.length ? keys[at] : 0;
        }
    }

    /**
     * Unlike setText, a null text is ignored here instead of clearing the frame's text.
     */
    public static void bindFrame(DataBuffer text, Element frame) {
        if (frame != null && text != null) {
            setText(text, frame);
        }
    }

    /**
     * Sets the frame's box through place, then keeps the style in counters[0].
     */
    public static void initFrame(int x, int y, int w, int h, int style, Element frame) {
        place(x, y, w, h, frame);
        frame.counters[0] = style;
    }

    public static void loadRecords(int slot, Element part) {
        // kind 179: loads the record store named by its text (children[1]) into that buffer's values
        // (a value per byte: values[n] .. values[n + 1] is record n, see Engine2.getTrack); counters[1] = version
        if (part == null || !(part.children[1] instanceof DataBuffer)) {
            return;
        }
        DataBuffer name = (DataBuffer) part.children[1];
        javax.microedition.rms.RecordStore store = null;
        try {
            // The store name is the buffer's characters; false means a missing store throws
            // instead of being created, which ends in the catch below.
            store = javax.microedition.rms.RecordStore.openRecordStore(
                    new String(toChars(name)), false);
            // slot skips that many leading records: with 5 records and slot 2, ids 3..5 are read
            // as n = 0..2, since record ids start at 1.
            int records = store.getNumRecords() - slot;
            Vector ints = new Vector();
            // starts[n] is where record n's bytes begin in ints; the extra last entry marks the
            // end of the final record.
            int[] starts = new int[records + 1];
            for (int n = 0; n < records; n++) {
                starts[n] = ints.size();
                byte[] record = new byte[store.getRecordSize(n + 1 + slot)];
                store.getRecord(n + 1 + slot, record, 0); // getRecord(id) gives null for an empty record
                for (int i = 0; i < record.length; i++) {
                    // Bytes are kept unsigned, 0..255.
                    ints.addElement(new Integer(record[i] & 0xff));
                }
            }
            starts[records] = ints.size();
            // values holds records+1 offsets followed by every byte, each offset shifted by
            // records+1 so it points into values itself. Two records of 3 and 1 bytes give {3, 6,
            // 7, b0, b1, b2, b3}: record 0 is values[3..6), record 1 is values[6..7).
            name.values = new int[records + 1 + ints.size()];
            for (int n = 0; n <= records; n++) {
                name.values[n] = starts[n] + records + 1;
            }
            for (int i = 0; i < ints.size(); i++) {
                name.values[records + 1 + i] = ((Integer) ints.elementAt(i)).intValue();
            }
            // The version is stored only after every record was read; on an exception
            // part.counters[1] is left as it was.
            part.counters[1] = store.getVersion();
        } catch (Exception absent) {
            // no saved data (first run, or no record store support): nothing to load
        } finally {
            // Runs on both paths, so an opened store is closed even when reading fails.
            closeStore(store);
        }
    }

    // closes a record store that was opened (store null: it was not), also when reading or writing it failed
    static void closeStore(javax.microedition.rms.RecordStore store) {
        try {
            if (store != null) store.closeRecordStore();
        } catch (Exception closed) {
        }
    }

    /**
     * Each 16-bit value becomes one char; the count characters from offset are copied.
     */
    static char[] toChars(DataBuffer text) {
        char[] chars = new char[text.count];
        for (int i = 0; i < text.count; i++) {
            chars[i] = (char) text.data[text.offset + i];
        }
        return chars;
    }

    public static Element getPart(int record, Element[] parts) {
        // record n of the kept part (parts[0]); null when nothing was kept
        if (parts == null || parts.length == 0 || parts[0] == null) {
            return null;
        }
        return Engine2.getTrack(record, parts[0]);
    }

    /**
     * Fills the target's counters in order with Engine2.readFlag values while the part stays
     * valid, so a short part leaves the later counters untouched; show also makes the target
     * visible.
     */
    public static void applyPart(Element part, boolean show, Element target) {
        if (target == null || !Engine2.isValid(part)) {
            return;
        }
        for (int k = 0; target.counters != null && k < target.counters.length && Engine2.isValid(part); k++) {
            target.counters[k] = Engine2.readFlag(part);
        }
        if (show) {
            setVisible(true, target);
        }
    }

    /**
     * Elements with fewer than six counters only know bit 1, kept in flaggedElements by setFlag;
     * for them any other mask gives false.
     */
    public static boolean hasFlag(int mask, Element element) {
        if (element == null) {
            return false;
        }
        // screens keep their flags in counters[5] (kinds 8 and 40 set 4)
        if (element.counters != null && element.counters.length > 5) {
            return (element.counters[5] & mask) != 0;
        }
        return mask == 1 && flaggedElements.contains(element);
    }

    /**
     * Only bit 1 is set or cleared; the other bits of counters[5] are kept. Elements without six
     * counters are added to or removed from flaggedElements instead.
     */
    public static void setFlag(boolean on, Element element) {
        if (element == null) {
            return;
        }
        if (element.counters != null && element.counters.length > 5) {
            element.counters[5] = on ? element.counters[5] | 1 : element.counters[5] & ~1;
        } else if (on) {
            if (!flaggedElements.contains(element)) {
                flaggedElements.addElement(element);
            }
        } else {
            flaggedElements.removeElement(element);
        }
    }

    // Screen stages (screen manager kind 189): Element -> int[3] {stage, opened (0/1), time the stage/show began}
    public static Hashtable stageTable = new Hashtable();
    // Child -> parent recorded by addChild / attachChild / MainGameController.addChild
    public static Hashtable parentTable = new Hashtable();
    /**
     * Element -> Integer delay, written by setDelay.
     */
    public static Hashtable delayTable = new Hashtable();
    public static int secondaryValue;
    /**
     * Time in clock units that isShown waits after show or a stage change.
     */
    public static final int TRANSITION_MS = 200;

    /**
     * A zeroed record is made and stored on first use, so even a read such as isOpened adds an
     * entry.
     */
    static int[] stageRecord(Element screen) {
        int[] record = (int[]) stageTable.get(screen);
        if (record == null) {
            record = new int[3];
            stageTable.put(screen, record);
        }
        return record;
    }

    // The game's time: what the main clock has run so far.
    static int clockTime() {
        return clock == null ? 0 : clock.counters[2];
    }

    /**
     * Example: a stage that began at clock 1000, read at clock 1150, gives 150, which is under
     * TRANSITION_MS, so isShown still reports false.
     */
    static int elapsedInStage(Element screen) {
        return clockTime() - stageRecord(screen)[2];
    }

    // Loads a saved part (a track read in order) into the target: its flag/number table, then its counters.
    public static void applyTuning(Element track, Element target) {
        if (track == null || target == null) {
            return;
        }
        // The table is children[0]: a boolean[] takes one value per flag, non-zero meaning true,
        // an int[] takes one short per slot, and anything else is skipped. The counters follow,
        // and each loop stops as soon as the track runs out.
        Object table = target.children.length > 0 ? target.children[0] : null;
        if (table instanceof boolean[]) {
            boolean[] flags = (boolean[]) table;
            for (int i = 0; i < flags.length && Engine2.hasMore(track); i++) {
                flags[i] = Engine2.readNext(track) != 0;
            }
        } else if (table instanceof int[]) {
            int[] values = (int[]) table;
            for (int i = 0; i < values.length && Engine2.hasMore(track); i++) {
                values[i] = Engine2.readShort(track);
            }
        }
        for (int i = 0; i < target.counters.length && Engine2.hasMore(track); i++) {
            target.counters[i] = Engine2.readShort(track);
        }
    }

    public static void setToggle(boolean enabled, Element port) {
        // sound port: read both as entryCount and through Engine.isEnabled
        port.entryCount = (short) (enabled ? 1 : 0);
        setEnabled(enabled, port);
    }

    public static void setSecondaryValue(int value) {
        secondaryValue = value;
    }

    // The scene of the level being played (kind 64 keeps it in children[2]).
    public static Element getScene() {
        Element level = Engine2.getSession();
        return level == null ? null : (Element) level.children[2];
    }

    /**
     * A null holder, missing counters or an index outside them reads as 0.
     */
    public static int getStat(int index, Element holder) {
        if (holder == null || holder.counters == null || index < 0 || index >= holder.counters.length) {
            return 0;
        }
        return holder.counters[index];
    }

    // Lays a series (kind 138) out: its image over the whole screen, its three parts side by side.
    public static void layout(Element series) {
        // The image takes the full screen; the parts split the width evenly. Three parts on 176
        // pixels get x 0, 58 and 117, each 58 wide, by integer division.
        if (series.children[2] instanceof Element) {
            setBounds(0, 0, width, height, (Element) series.children[2]);
        }
        if (series.children[3] instanceof Element[]) {
            Element[] parts = (Element[]) series.children[3];
            for (int i = 0; i < parts.length; i++) {
                if (parts[i] != null) {
                    setBounds(i * width / parts.length, 0, width / parts.length, height, parts[i]);
                }
            }
        }
        redraw(series);
    }

    /**
     * Shows the series and, when children[2] holds one, its image element; layout gives them their
     * boxes.
     */
    public static void register(Element series) {
        setVisible(true, series);
        if (series.children.length > 2 && series.children[2] instanceof Element) {
            setVisible(true, (Element) series.children[2]);
        }
    }

    // Index into a ring's boolean tables: three slots per mode (the inverse of indexOf - mode * 3).
    public static int slotIndex(int position, Element ring) {
        // Example: mode counters[0] = 2 and position 1 give 7, which stays 7 with a 9-entry table
        // and wraps to 1 with 6 entries; a table of size 0 or a negative sum gives 0.
        int index = (ring.counters.length > 0 ? ring.counters[0] * 3 : 0) + position;
        int size = ring.children[1] instanceof boolean[] ? ((boolean[]) ring.children[1]).length : 0;
        if (size == 0) {
            return 0;
        }
        return index < 0 ? 0 : index % size;
    }

    // A clock "touches" the elements it drives; other elements touch when their boxes overlap.
    public static boolean isTouching(Element element, Element other) {
        if (element == null || other == null) {
            return false;
        }
        if (other.kind == 32) {
            return ((Vector) other.children[0]).contains(element);
        }
        short[] box = Engine2.getBounds(element);
        short[] otherBox = Engine2.getBounds(other);
        // Edges are half-open, so boxes that only share an edge do not touch: x 0 width 10 against
        // x 10 width 5 fails the first test.
        return box[0] < otherBox[0] + otherBox[2] && otherBox[0] < box[0] + box[2] && box[1] < otherBox[1] + otherBox[3] && otherBox[1] < box[1] + box[3];
    }

    /**
     * Every stage change restarts the stage time; stage 0 also marks the screen as not opened, so
     * isShown becomes false.
     */
    public static void setStage(int stage, Element screen) {
        if (screen == null) {
            return;
        }
        int[] record = stageRecord(screen);
        record[0] = stage;
        record[2] = clockTime();
        if (stage == 0) {
            record[1] = 0;
        }
    }

    public static boolean isOpened(Element screen) {
        return screen != null && stageRecord(screen)[1] != 0;
    }

    /**
     * True while the manager holds a queued screen in children[1]; transfer fills that slot.
     */
    public static boolean canProceed(Element manager) {
        return manager.children[1] != null;
    }

    // Sets the controller's enabled flag and returns the previous one.
    public static boolean swapEnabled(boolean enabled, Element controller) {
        boolean previous = controller.active != 0;
        controller.active = (short) (enabled ? 1 : 0);
        return previous;
    }

    // An item (kind 27) for a packed resource id: counters[0] the id, children[0]/[1] its primary/secondary target.
    public static Element createItem(int packedId) {
        // counters[0] keeps the whole id, while the text is built from its low 16 bits only:
        // 0x20005 gives 5.
        Element item = new Element(27);
        item.counters[0] = packedId;
        setText(new DataBuffer(packedId & 0xffff, 1), item);
        return item;
    }

    public static void assignPrimary(Element item, Element target) {
        if (item != null) {
            item.children[0] = target;
        }
    }

    public static void assignSecondary(Element item, Element target) {
        if (item != null) {
            item.children[1] = target;
        }
    }

    // Copies what the screen shows (box, text, image) onto its owner node.
    public static void copyInto(Element source, Element target) {
        if (source == null || target == null) {
            return;
        }
        short[] from = Engine2.getBounds(source);
        // All four box values are copied into the target's own box; text and image are shared by
        // reference, and ones the source lacks do not clear the target's.
        System.arraycopy(from, 0, Engine2.getBounds(target), 0, 4);
        if (texts.get(source) != null) {
            texts.put(target, texts.get(source));
        }
        if (images.get(source) != null) {
            images.put(target, images.get(source));
        }
    }

    public static int getTop(Element element) {
        return element == null ? 0 : Engine2.getBounds(element)[1];
    }

    /**
     * Sets all four box values and raises dirty directly; a null element is ignored, unlike
     * place(x, y, w, h).
     */
    public static void setBounds(int x, int y, int w, int h, Element element) {
        if (element == null) {
            return;
        }
        short[] box = Engine2.getBounds(element);
        box[0] = (short) x;
        box[1] = (short) y;
        box[2] = (short) w;
        box[3] = (short) h;
        dirty = true;
    }

    /**
     * Marks the screen opened and restarts the stage time, so isShown turns true only
     * TRANSITION_MS later; the stage number is kept.
     */
    public static void show(Element screen) {
        int[] record = stageRecord(screen);
        record[1] = 1;
        record[2] = clockTime();
        setVisible(true, screen);
    }

    // Shown = opened and its show transition has run.
    public static boolean isShown(Element screen) {
        return isOpened(screen) && elapsedInStage(screen) >= TRANSITION_MS;
    }

    // A screen queued while another became live: the live one closes, the queued one becomes pending.
    // The live screen hands over to the queued one: it goes out (closing, stage 2), the queued one comes in.
    public static void transfer(Element queued, Element current, Element manager) {
        // Slot use: children[3] holds the screen going out, [1] the one coming in, and [0] the
        // live one, which is cleared only when it was current.
        manager.children[3] = current;
        setStage(2, current);
        manager.children[1] = queued;
        if (manager.children[0] == current) {
            manager.children[0] = null;
        }
    }

    public static void resetShape(Element screen) {
        setBounds(0, 0, width, height, screen);
    }

    public static void wakeUp(Element screen) {
        if (screen == null) {
            return;
        }
        screen.active = 1;
        setVisible(true, screen);
    }

    /**
     * A later call replaces the earlier delay for the same screen.
     */
    public static void setDelay(int delay, Element screen) {
        delayTable.put(screen, new Integer(delay));
    }

    /**
     * Engine2.isAttached is checked first, so the screen is attached once.
     */
    public static void begin(Element screen) {
        if (!Engine2.isAttached(screen)) {
            Engine2.attach(screen);
        }
    }

    public static void reveal(Element element) {
        if (element != null) {
            setVisible(true, element);
        }
    }

    // Highlights entry `phase` of the screen's list (children[13]).
    public static void setPhase(int phase, boolean on, Element screen) {
        // The highlight index goes into counters[2] of the children[13] list when it has three
        // counters; shorts[0] keeps whether the highlight is on.
        if (screen.children.length > 13 && screen.children[13] instanceof Element) {
            Element list = (Element) screen.children[13];
            if (list.counters.length > 2) {
                list.counters[2] = phase;
            }
        }
        if (screen.shorts.length > 0) {
            screen.shorts[0] = (short) (on ? 1 : 0);
        }
        redraw(screen);
    }

    // A screen whose box follows its position: basic set-up, style 2 in counters[5].
    public static void setupTracked(int x, int y, Element screen) {
        Engine2.setupBasic(x, y, screen);
        screen.counters[5] = 2;
    }

    public static void attachChild(Element child, Element parent) {
        addChild(child, parent);
    }

    /**
     * Only the child -> parent entry in parentTable is made; nothing is added to the parent's
     * children, and a later call for the same child replaces the parent.
     */
    public static void addChild(Element child, Element parent) {
        if (child == null || parent == null) {
            return;
        }
        parentTable.put(child, parent);
    }

    /**
     * Forgets the recorded parent and hides the child.
     */
    public static void detachChild(Element child) {
        if (child == null) {
            return;
        }
        parentTable.remove(child);
        setVisible(false, child);
    }

    // Element -> Boolean: open state of panels and views (see isOpen).
    private static Hashtable openStates = new Hashtable();

    // The game type chosen at start-up: the kind of root.children[9] (12 for type 23), 0 before.
    public static int getVariant(Element el) {
        // Reads root; the el argument is not consulted, and a missing or short root gives 0.
        Element holder = getCurrent();
        if (holder == null || holder.children == null || holder.children.length <= 9) {
            return 0;
        }
        Element type = (Element) holder.children[9];
        return type == null ? 0 : type.kind;
    }

    // The application root (kind 131); its children[9] holds the selected game-type element.
    public static Element getCurrent() {
        return root;
    }

    // Sprite base of kinds 18 and 171: defaults, a forward target at [4] and an animation at [5].
    public static void initSprite(Element el) {
        Engine2.initDefaults(el);
        // Only elements with at least six children get blank parts, and only in slots still empty.
        if (el.children.length > 5) {
            if (el.children[4] == null) el.children[4] = Engine2.blank();
            if (el.children[5] == null) el.children[5] = Engine2.blank();
        }
    }

    // Frame animation of kinds 20, 83 (and 145): shorts[8] state 0 waiting, counters[3] countdown, [2] period.
    public static void initAnimation(Element el) {
        // counters[1] starts at -1 and the period counters[2] at 100; the element needs at least
        // nine shorts and four counters.
        Engine2.initDefaults(el);
        el.shorts[8] = 0;
        if (el.shorts.length > 9) el.shorts[9] = 0;
        el.counters[0] = 0;
        el.counters[1] = -1;
        el.counters[2] = 100;
        el.counters[3] = 0;
        if (el.children.length > 4 && el.children[4] == null) el.children[4] = Engine2.blank();
    }

    // Kinds 61 and 124: an empty pair (no target in [0]), value 0. Kind 124 gets its value row [1] (int[12])
    // and an empty key frame table [2] (no keys, no values: see Engine2.findKey) until one is given.
    public static void initPair(Element el) {
        // Every child is nulled first, so any previous target or table is dropped; kind 124's
        // seven zero shorts are just the header readKey skips.
        for (int i = 0; i < el.children.length; i++) el.children[i] = null;
        if (el.kind == 124) {
            el.children[1] = new int[12];
            el.children[2] = new short[7];
        }
        el.shorts[0] = 0;
        el.counters[0] = 0;
        el.active = 0;
    }

    // Screen base of kinds 62, 127, 153, 163: defaults plus the screen's style resource id.
    public static void initStyle(int styleId, Element el) {
        Engine2.initDefaults(el);
        // Engine2.styles maps the element to its style id, replacing any earlier one.
        Engine2.styles.put(el, new Integer(styleId));
        // release() of kinds 62/127 reads children[9] as the screen's kind-98 toggle
        if ((el.kind == 62 || el.kind == 127) && el.children[9] == null) {
            el.children[9] = new Element(false, 98);
        }
    }

    // Applies a level style (0..2) to an element already built.
    public static void applyStyle(int style, Element el) {
        if (el == null) return;
        // Overwrites whatever style id initStyle stored for the element.
        Engine2.styles.put(el, new Integer(style));
        redraw(el);
    }

    // Kind 98 (the back/confirm toggle): two rows of two entries each, [0]/[3] only when checked.
    public static void setupPanel(boolean checked, Element el) {
        Element[] lower = new Element[2];
        for (int i = 0; i < 2; i++) {
            // Lower entries are numbered 0 and 1, upper ones 2 and 3, in both the constructor
            // argument and counters[0]; the row slots [4] and [3] start as empty two-element
            // arrays.
            lower[i] = new Element(i, (byte) 0);
            lower[i].counters[0] = i;
        }
        el.children[1] = lower;
        el.children[4] = new Element[2];
        // process() case 98 links the rows through children[6] and marks its parent (children[1])
        Element frame = Engine2.blank();
        frame.children[1] = Engine2.blank();
        el.children[6] = frame;
        if (checked) {
            Element[] upper = new Element[2];
            for (int i = 0; i < 2; i++) {
                upper[i] = new Element(i + 2, (byte) 0);
                upper[i].counters[0] = i + 2;
            }
            el.children[0] = upper;
            el.children[3] = new Element[2];
        }
        // active mirrors checked, 1 or 0.
        el.active = (short) (checked ? 1 : 0);
    }

    // Shows text on a label: same job as Engine2.store.
    public static void attach(DataBuffer text, Element label) {
        Engine2.store(text, label);
    }

    // Makes child a child of parent: same job as Engine.attachChild.
    public static void attach(Element child, Element parent) {
        if (child == null || parent == null) return;
        attachChild(child, parent);
    }

    // Selects entry index of a list (counters[2] is the list's current entry).
    public static void configure(int index, boolean animate, Element list) {
        // animate attaches the list through Engine2.attach without checking whether it is already
        // attached.
        if (list == null) return;
        if (list.counters.length > 2) list.counters[2] = index;
        if (animate) Engine2.attach(list);
        redraw(list);
    }

    // The active level: Engine2.current().
    public static Element getActive() {
        return Engine2.current();
    }

    // The kind-58 slot table of the session playing level (session.children[5]: boolean[9] at [0] and [1]).
    public static Element getActive(Element level) {
        // The level argument is not read; the table comes from the player, and without one a fresh
        // kind-58 element is returned on each call and not kept.
        Element table = elementIn(Engine2.getPlayer(), 5);
        return table != null ? table : new Element(58);
    }

    // The element linked at slot 2 of el (level: its kind-56 map holder).
    public static Element findLinked(Element el) {
        if (el == null || el.children.length <= 2 || !(el.children[2] instanceof Element)) return null;
        return (Element) el.children[2];
    }

    // Kind 183: stat `slot` takes value (int[12][2] at children[3], [0] the value).
    public static void setValue(int slot, int value, Element el) {
        // A missing table, or a slot outside it, leaves everything unchanged.
        int[][] stats = (int[][]) el.children[3];
        if (stats == null || slot < 0 || slot >= stats.length) return;
        stats[slot][0] = value;
    }

    // Sets the value an element shows (counters[0]).
    public static void setValue(Element el, int value) {
        if (el == null || el.counters.length == 0) return;
        el.counters[0] = value;
        redraw(el);
    }

    // An element just put in place: it runs on the clock, shown and repainted. The map cursor (kind 171,
    // from kind 8's process) starts on the session's marker, or mid-map (columns 33..107, rows 19..83).
    public static void settle(Element el) {
        if (el == null) return;
        if (el.kind == 171) {
            Slot cursor = Engine2.slotOf(el);
            Slot marker = Engine2.slotOf(elementIn(Engine2.getPlayer(), 4));
            // Example: a marker at (20, 40) has x under 33, so the cursor starts at (70, 51); a
            // marker at (50, 30) is used as it is. Target and position get the same value.
            boolean onMap = marker.x >= 33 && marker.x < 108 && marker.y >= 19 && marker.y < 84;
            cursor.x = cursor.targetX = onMap ? marker.x : 70;
            cursor.y = cursor.targetY = onMap ? marker.y : 51;
            cursor.state = 0;
            Helper.placeAt(cursor.x, cursor.y, 1, true, true, false, (GameState) el.children[11]);
        }
        Engine2.getBounds(el);
        start(el);
        setVisible(true, el);
        redraw(el);
    }

    // Text alignment/style of a label (kept in Element.item).
    public static void adjust(int style, Element label) {
        if (label == null) return;
        label.item = (short) style;
        redraw(label);
    }

    // Empties a menu: its list (children[8]) loses every entry, its text goes.
    public static void clear(Element el) {
        if (el.children.length > 8 && el.children[8] instanceof Element) {
            Engine2.clearList((Element) el.children[8]);
        }
        setText(null, el);
        redraw(el);
    }

    // Back to the first entry / no highlight.
    public static void reset(Element el) {
        // Resets entryCount and counters[2] of the element and counters[2] of its children[8]
        // list, when each exists.
        if (el == null) return;
        el.entryCount = 0;
        if (el.counters.length > 2) el.counters[2] = 0;
        Element list = (el.children.length > 8 && el.children[8] instanceof Element) ? (Element) el.children[8] : null;
        if (list != null && list.counters.length > 2) list.counters[2] = 0;
        redraw(el);
    }

    // The player's slot table: same as getActive(level) for the player's level.
    public static Element getLinked(Element player) {
        // The player argument is not read; the table comes from getActive on Engine2.current().
        return getActive(Engine2.current());
    }

    // Characters before the first 0: same job as digitCount.
    public static int lengthOf(short[] chars) {
        return chars == null ? 0 : digitCount(chars);
    }

    // The player's base node of a level (counters[1] minute, [2] hour), as kind 105 reads it.
    public static Element lookupNode(Element level) {
        // Uses the player when there is one, else the level itself, to find the base; getBase
        // falls back to the shared blankBase.
        Element player = Engine2.getPlayer();
        Element base = getBase(player != null ? player : level);
        return base != null ? base : level;
    }

    // Gets rid of an element: released, off every clock, hidden.
    public static void dispose(Element el) {
        if (el == null) return;
        // release runs first, then Engine2.retire.
        el.release();
        Engine2.retire(el);
    }

    // Nothing is moving any more: the element is idle.
    public static void markIdle(Element el) {
        el.active = 0;
        redraw(el);
    }

    // An element's own kind (-1 for none).
    public static int kindOf(Element el) {
        return el == null ? -1 : el.kind;
    }

    // Kind 63 job: every server (children[2]) gets the job's store (children[1]) as owner.
    public static void initNode(Element job) {
        // Servers that already have an owner in children[1] keep it; a null servers array does
        // nothing.
        Element[] servers = (Element[]) job.children[2];
        Element store = (Element) job.children[1];
        for (int i = 0; servers != null && i < servers.length; i++) {
            if (servers[i] != null && servers[i].children.length > 1 && servers[i].children[1] == null) {
                servers[i].children[1] = store;
            }
        }
    }

    // Kind 98 toggle: its row clocks (children[3], [4]) stop and go.
    public static void releaseNode(Element toggle) {
        // The local clocks array here hides the static field of the same name; each row entry is
        // blanked out of every clock, then its slot is set to null.
        for (int slot = 3; slot <= 4; slot++) {
            Element[] clocks = (Element[]) toggle.children[slot];
            for (int i = 0; clocks != null && i < clocks.length; i++) {
                if (clocks[i] != null) remove(clocks[i]);
                clocks[i] = null;
            }
        }
    }

    // Kind 53: its job is built (counters[1] = 1 done).
    public static void finish(Element el) {
        if (el.counters.length > 1) el.counters[1] = 1;
        redraw(el);
    }

    /**
     * Stored as a Boolean so isOpen can tell a set value from an unset one.
     */
    public static void setOpen(boolean open, Element el) {
        if (el == null) return;
        openStates.put(el, open ? Boolean.TRUE : Boolean.FALSE);
        redraw(el);
    }

    // Views are open once built; the play screen's panels (kind 136) start closed.
    public static boolean isOpen(Element el) {
        Boolean state = (Boolean) openStates.get(el);
        return state != null ? state.booleanValue() : el.kind != 136;
    }

    // Kinds 79/123: the frame shows its part (children[12]) again and repaints.
    public static void rebuild(Element el) {
        if (el.children.length > 12 && el.children[12] instanceof Element) {
            setVisible(true, (Element) el.children[12]);
        }
        Engine2.getBounds(el);
        redraw(el);
    }

    /**
     * The element last halted; flush clears it only when called with that element, and isDone
     * treats it as not done.
     */
    private static Element pendingElement;
    /**
     * Eight slots picked by the low three bits of an owner's mode; binding again overwrites the
     * slot.
     */
    private static Owner[] boundOwners = new Owner[8];
    /**
     * Kind given to scan cursors from scanFrom and to placeholders from create; layoutOf tells a
     * cursor apart by this kind together with a single child.
     */
    private static final short CURSOR_KIND = 76;

    /**
     * True when children[index] can be read: the element and its array exist and index is below
     * the length.
     */
    static boolean hasChild(Element element, int index) {
        return element != null && element.children != null && index < element.children.length;
    }

    /**
     * Like remove it searches every clock, but clocks whose children[0] is not a Vector are
     * skipped.
     */
    private static boolean onClock(Element element) {
        for (int i = 0; i < clocks.size(); i++) {
            Object entries = ((Element) clocks.elementAt(i)).children[0];
            if (entries instanceof Vector && ((Vector) entries).contains(element)) {
                return true;
            }
        }
        return false;
    }

    public static void wire(Element entry, Element clock) {
        // The clock parameter hides the static field; the entry is added to that clock's list
        // once, and a clock without a Vector in children[0] is left as it is.
        if (entry != null && hasChild(clock, 0) && clock.children[0] instanceof Vector && !((Vector) clock.children[0]).contains(entry)) {
            ((Vector) clock.children[0]).addElement(entry);
        }
    }

    /**
     * Kind-106 panels build their parts on the first call only, while children[5] is still empty;
     * the value goes to counters[0] in all cases.
     */
    public static void prepareWith(int value, Element element) {
        setCounterIn(element, 0, value);
        if (element != null && element.kind == 106 && element.children[5] == null) {
            loadPanel(value, element);
        }
        redraw(element);
    }

    // kind 106 panel (no art file): [5] the frame description, [15] its 10 slot icons, [11] the cursor sitting on icon 0
    private static void loadPanel(int value, Element panel) {
        Job frame = new Job(value);
        frame.width = 20;
        frame.height = 20;
        frame.metrics = new short[28];
        panel.children[5] = frame;
        Element[] icons = (Element[]) panel.children[15];
        for (int i = 0; i < icons.length; i++) {
            // Icon i gets the kind Engine2.kindFor(0x40008, i) and the frame's 20x20 size.
            icons[i] = create(Engine2.kindFor(0x40008, i));
            setSize(frame.width, frame.height, icons[i]);
        }
        // The cursor id is 0x40008 plus 0x8001 for each icon: with 10 icons that is 0x40008 +
        // 0x5000A = 0x90012.
        Element cursor = create(0x40008 + 0x8001 * icons.length);
        Helper.setOwner(icons[0], cursor);
        panel.children[11] = cursor;
        // [8] the entries that setSlot resets and updateStats writes the stats into, [9] their template ('%': the value)
        Element[] entries = (Element[]) panel.children[8];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new Element(120);
        }
        panel.children[9] = new DataBuffer(new short[] {37, 0}, 1);
    }

    public static void sync(int slot, Element element) {
        // the slot shown as current is kept in shorts[0]
        if (element != null && element.shorts != null && element.shorts.length > 0) {
            element.shorts[0] = (short) slot;
        }
        redraw(element);
    }

    /**
     * Grows the box by margin on every side before invalidating: box (10, 10, 20, 20) with margin
     * 2 gives (8, 8, 24, 24).
     */
    public static void markDirty(int margin, Element element) {
        if (element == null) {
            return;
        }
        short[] box = Engine2.getBounds(element);
        invalidate(box[0] - margin, box[1] - margin, box[2] + 2 * margin, box[3] + 2 * margin, element);
    }

    public static int blockX(Element block) {
        return block == null ? 0 : Engine2.getBounds(block)[0];
    }

    public static int blockY(Element block) {
        return block == null ? 0 : Engine2.getBounds(block)[1];
    }

    /**
     * A negative or missing counters[0] gives 0.
     */
    public static int indexOf(Element element) {
        // elements that sit in a row (kind 6, ring stops) carry their index in counters[0]
        return Math.max(0, counterIn(element, 0));
    }

    public static boolean occupied(int slot, Element element) {
        // kind 112 keeps a name per used slot in children[16] (DataBuffer[3])
        if (!hasChild(element, 16) || !(element.children[16] instanceof Object[])) {
            return false;
        }
        Object[] names = (Object[]) element.children[16];
        return slot >= 0 && slot < names.length && names[slot] != null;
    }

    public static void flush(Element element) {
        if (element != null && element == pendingElement) {
            pendingElement = null;
        }
        redraw(element);
    }

    public static boolean hasPending() {
        return pendingElement != null;
    }

    public static Element pending() {
        return pendingElement;
    }

    /**
     * Blanks the element out of the clocks, then clears it as pending if it was and repaints.
     */
    public static void end(Element element) {
        remove(element);
        flush(element);
    }

    /**
     * The element argument is not read; the result is source's counters[0], at least 0.
     */
    public static int pick(Element source, Element element) {
        return Math.max(0, counterIn(source, 0));
    }

    /**
     * Blanks the element out of every clock, then keeps it as the single pending element,
     * replacing any earlier one.
     */
    public static void halt(Element element) {
        remove(element);
        pendingElement = element;
    }

    public static void select(int index, Element element) {
        select(index, false, element);
    }

    /**
     * With notify the repaint goes through markDirty with no margin; both paths end in the dirty
     * flag.
     */
    public static void select(int index, boolean notify, Element element) {
        setCounterIn(element, 0, index);
        if (notify) {
            markDirty(0, element);
        } else {
            redraw(element);
        }
    }

    /**
     * Only indices 0..12 pass; a view with a DataBuffer[] in children[21] also needs a non-null
     * name at that index.
     */
    public static boolean canSelect(int index, Element view) {
        if (view == null || index < 0 || index >= 13) {
            return false;
        }
        // a view with named entries (children[21]) only selects entries that exist
        if (hasChild(view, 21) && view.children[21] instanceof DataBuffer[]) {
            DataBuffer[] names = (DataBuffer[]) view.children[21];
            return index < names.length && names[index] != null;
        }
        return true;
    }

    /**
     * Prefers children[2], then the first Element child that is not the element itself; with none,
     * a new placeholder from create(0), which also tries to read /data/0.txt.
     */
    public static Element childOf(Element element) {
        if (hasChild(element, 2) && element.children[2] instanceof Element && element.children[2] != element) {
            return (Element) element.children[2];
        }
        for (int i = 0; element != null && i < element.children.length; i++) {
            if (element.children[i] instanceof Element && element.children[i] != element) {
                return (Element) element.children[i];
            }
        }
        return create(0);
    }

    public static void visit(int index, Element element) {
        // moves the index-th shown entry (children[11]) back to the spare pool (children[7])
        setCounterIn(element, 0, counterIn(element, 0) - 1);
        if (!hasChild(element, 11) || !(element.children[11] instanceof Element[]) || !(element.children[7] instanceof Element[])) {
            return;
        }
        Element[] shownEntries = (Element[]) element.children[11];
        Element[] spare = (Element[]) element.children[7];
        if (index < 0 || index >= shownEntries.length || shownEntries[index] == null) {
            return;
        }
        setVisible(false, shownEntries[index]);
        // The entry goes into the first free spare slot; with no free slot it is only hidden and
        // cleared from the shown entries.
        for (int i = 0; i < spare.length; i++) {
            if (spare[i] == null) {
                spare[i] = shownEntries[index];
                break;
            }
        }
        shownEntries[index] = null;
    }

    /**
     * Builds a kind-76 cursor over the holder's Layout[]: shorts keep the type range, counters[1]
     * the entry count limited to the array length, and counters[0] the read position layoutOf
     * advances.
     */
    public static Element scanFrom(int lowType, int highType, Element holder) {
        Element cursor = new Element();
        Engine2.allocate(CURSOR_KIND, 1, 2, 2, cursor);
        cursor.shorts[0] = (short) lowType;
        cursor.shorts[1] = (short) highType;
        if (hasChild(holder, 1) && holder.children[1] instanceof Layout[]) {
            cursor.children[0] = holder.children[1];
            cursor.counters[1] = Math.min(holder.entryCount, ((Layout[]) holder.children[1]).length);
        } else {
            cursor.children[0] = new Layout[0];
        }
        return cursor;
    }

    public static Layout layoutOf(Element element) {
        if (element != null && element.kind == CURSOR_KIND && element.children.length == 1 && element.children[0] instanceof Layout[]) {
            // A cursor hands out its layouts one per call, advancing counters[0] while
            // Engine2.hasNext agrees; past the end, and for elements without a Layout in
            // children[1], a fresh empty Layout comes back, never null.
            return Engine2.hasNext(element) ? ((Layout[]) element.children[0])[element.counters[0]++] : new Layout(null, 0);
        }
        if (hasChild(element, 1) && element.children[1] instanceof Layout) {
            return (Layout) element.children[1];
        }
        return new Layout(null, 0);
    }

    public static void bindOwner(Owner owner) {
        if (owner != null) {
            // Example: mode 9 goes to slot 1, replacing any owner bound there.
            boundOwners[owner.mode & 7] = owner;
        }
    }

    /**
     * null counts as done; the pending element and anything still on a clock do not.
     */
    public static boolean isDone(Element element) {
        return element == null || (element != pendingElement && !onClock(element));
    }

    public static Element slotAt(int index, Element node) {
        if (hasChild(node, index) && node.children[index] instanceof Element) {
            return (Element) node.children[index];
        }
        // a missing slot is made (kind 25: 4 children, 7 shorts) and kept in the node
        Element slot = new Element(node, 25);
        if (hasChild(node, index)) {
            node.children[index] = slot;
        }
        return slot;
    }

    /**
     * The parameters hide the screen-size fields; only the box size changes, and the position
     * stays.
     */
    public static void resize(int width, int height, Element element) {
        if (element == null) {
            return;
        }
        short[] box = Engine2.getBounds(element);
        box[2] = (short) width;
        box[3] = (short) height;
        redraw(element);
    }

    public static void refreshList(int first, boolean visible, boolean repaint, Element list) {
        if (list == null) {
            return;
        }
        // Visibility is set either way; with repaint a markDirty follows.
        setVisible(visible, list);
        if (repaint) {
            markDirty(0, list);
        }
    }

    public static void refreshSelection(int index, boolean focused, Element element) {
        if (element == null) {
            return;
        }
        // Focus goes into active as 1 or 0 and the index into counters[8].
        element.active = (short) (focused ? 1 : 0);
        setCounterIn(element, 8, index);
        redraw(element);
    }

    public static Layout layerAt(int column, int row, Element map) {
        if (map != null && map.kind == 56 && map.children[0] instanceof Element) {
            // a map holder (level [2]): the layouts of its kind-144 shown pieces ([11], counters[0] of them)
            Element field = (Element) map.children[0];
            Element[] pieces = (Element[]) field.children[11];
            // The first covering layout in order wins; only the first counters[0] pieces of a
            // kind-56 holder, or the first entryCount layouts otherwise, are checked.
            for (int i = 0; i < field.counters[0] && i < pieces.length; i++) {
                Layout layout = pieces[i] == null ? null : (Layout) pieces[i].children[1];
                if (covers(layout, column, row)) {
                    return layout;
                }
            }
            return null;
        }
        if (!hasChild(map, 1) || !(map.children[1] instanceof Layout[])) {
            return null;
        }
        Layout[] layouts = (Layout[]) map.children[1];
        for (int i = 0; i < map.entryCount && i < layouts.length; i++) {
            if (covers(layouts[i], column, row)) {
                return layouts[i];
            }
        }
        return null;
    }

    private static boolean covers(Layout layout, int column, int row) {
        // Widths and heights under 1 count as 1, so a layout at (4, 6) with width 0 covers only
        // column 4; both ranges are half-open.
        return layout != null && column >= layout.column && column < layout.column + Math.max(1, (int) layout.width) && row >= layout.row && row < layout.row + Math.max(1, (int) layout.height);
    }

    public static boolean isSolid(Layout layout) {
        return layout != null && layout.kind == 1;
    }

    public static boolean isBlocked(Layout layout) {
        return layout != null && layout.kind == 2;
    }

    public static boolean isWater(Layout layout) {
        return layout != null && layout.kind == 3;
    }

    public static DataBuffer slice(int start, int length, DataBuffer text) {
        // Both ends are clamped: on a 5-character text, start 3 with length 10 gives the 2
        // characters from index 3, and start 9 gives 0 characters.
        int from = Math.max(0, Math.min(start, text.count));
        int count = Math.max(0, Math.min(length, text.count - from));
        return new DataBuffer(text, text.offset + from, count, 1);
    }

    public static void normalize(DataBuffer text) {
        for (int i = 0; i < text.count; i++) {
            short character = text.data[text.offset + i];
            // Lowercases ASCII A..Z in place by adding 32, so 'A' (65) becomes 'a' (97); every
            // other character is left as it is.
            if (character >= 'A' && character <= 'Z') {
                text.data[text.offset + i] = (short) (character + 32);
            }
        }
    }

    public static boolean matches(DataBuffer first, DataBuffer second) {
        if (first == null || second == null || first.count != second.count) {
            return false;
        }
        for (int i = 0; i < first.count; i++) {
            // Case-insensitive per character through Character.toLowerCase, unlike sameDigits;
            // null or a different length gives false.
            if (Character.toLowerCase((char) first.data[first.offset + i]) != Character.toLowerCase((char) second.data[second.offset + i])) {
                return false;
            }
        }
        return true;
    }

    public static Element create(int resourceId) {
        // a kind-76 element carrying the id and a blank image, filled from the data file /data/<id>.txt if one ships
        Element placeholder = new Element();
        Engine2.allocate(CURSOR_KIND, 4, 4, 2, placeholder);
        placeholder.counters[0] = resourceId;
        try {
            // Image.createImage can fail without a display, and the placeholder then simply has no
            // image.
            images.put(placeholder, Image.createImage(16, 16));
        } catch (Throwable noDisplay) {
        }
        // getResourceAsStream gives null when no such file ships, and loadData then parses
        // nothing.
        loadData(placeholder.getClass().getResourceAsStream(new StringBuffer("/data/").append(resourceId).append(".txt").toString()), placeholder);
        return placeholder;
    }

    // A data file's lines (numbers decimal, or hex after 0x): "tile x y value" a tile of its map; "list count code..."
    // the level's piece codes (children[0] byte[], count counters[1]); "pick i..." the chosen index of each page
    // (children[1] int[6]); "text words" its texts in order (children[2] DataBuffer[]); "field n words" a text at children[n].
    static void loadData(java.io.InputStream in, Element data) {
        StringBuffer read = new StringBuffer();
        try {
            // Each byte read becomes one char, so files are read as single-byte text; trim below
            // also strips a trailing carriage return.
            for (int c = in == null ? -1 : in.read(); c >= 0; c = in.read()) {
                read.append((char) c);
            }
            if (in != null) {
                in.close();
            }
        } catch (java.io.IOException unreadable) {
        }
        Vector lines = split(read.toString(), '\n');
        Vector texts = new Vector();
        for (int l = 0; l < lines.size(); l++) {
            // The appended space makes sure indexOf(' ') finds one, so a bare word such as text
            // yields an empty rest.
            String line = ((String) lines.elementAt(l)).trim().concat(" ");
            String word = line.substring(0, line.indexOf(' '));
            String rest = line.substring(word.length()).trim();
            if (word.equals("tile")) {
                int[] values = numbers(rest);
                // tile takes x, y and value in that order, as setTile does.
                setTile(values[0], values[1], values[2], data);
            } else if (word.equals("list")) {
                int[] values = numbers(rest);
                // The first number is the count and the rest are codes cut to bytes: list 2 3 0x10
                // gives codes {3, 16} and counters[1] 2.
                byte[] codes = new byte[values.length - 1];
                for (int i = 1; i < values.length; i++) {
                    codes[i - 1] = (byte) values[i];
                }
                data.children[0] = codes;
                data.counters[1] = values[0];
            } else if (word.equals("pick")) {
                int[] values = numbers(rest);
                data.children[1] = new int[6];
                // pick fills up to six indices; the remaining slots stay 0.
                System.arraycopy(values, 0, data.children[1], 0, values.length);
            } else if (word.equals("text")) {
                texts.addElement(new DataBuffer(Engine2.charsOf(rest), 1));
            } else if (word.equals("field")) {
                int index = Integer.parseInt(rest.substring(0, rest.indexOf(' ')));
                // children grows when index is past its end and keeps the existing entries: field
                // 12 Hi on an element with 4 children gives 13 children.
                Object[] fields = new Object[Math.max(index + 1, data.children.length)];
                System.arraycopy(data.children, 0, fields, 0, data.children.length);
                fields[index] = new DataBuffer(Engine2.charsOf(rest.substring(rest.indexOf(' ')).trim()), 1);
                data.children = fields;
            }
        }
        // The collected texts go to children[2] once, after every line, in file order.
        if (!texts.isEmpty()) {
            DataBuffer[] table = new DataBuffer[texts.size()];
            texts.copyInto(table);
            data.children[2] = table;
        }
    }

    static int[] numbers(String words) {
        Vector found = split(words, ' ');
        int[] values = new int[found.size()];
        for (int i = 0; i < values.length; i++) {
            String word = (String) found.elementAt(i);
            // Decimal, or hexadecimal after 0x: 10 0x1f gives {10, 31}; an empty string gives an
            // empty array.
            values[i] = word.startsWith("0x") ? Integer.parseInt(word.substring(2), 16) : Integer.parseInt(word);
        }
        return values;
    }

    // The non-empty pieces of text between the separators.
    static Vector split(String text, char separator) {
        Vector pieces = new Vector();
        // Repeated separators make no empty pieces: a,,b split on commas gives a and b.
        for (int at = 0, end; at < text.length(); at = end + 1) {
            end = text.indexOf(separator, at);
            end = end < 0 ? text.length() : end;
            if (end > at) {
                pieces.addElement(text.substring(at, end));
            }
        }
        return pieces;
    }

    public static Element dominionOf(Element element) {
        // Order: kind 150's children[6], kind 138's children[1], the context's child 17, and
        // finally a fresh placeholder from create(0), so the result is never null.
        if (element != null && element.kind == 150 && element.children[6] instanceof Element) {
            return (Element) element.children[6];
        }
        if (element != null && element.kind == 138 && element.children[1] instanceof Element) {
            return (Element) element.children[1];
        }
        Element level = Engine2.contextChild(17);
        return level != null ? level : create(0);
    }

    public static int styleOf(Element level) {
        return level == null || level.shorts == null || level.shorts.length == 0 ? 0 : level.shorts[0];
    }

    public static void applyRules(Element level, Element rules) {
        // The level's style, shorts[0] or 0, goes into the rules' counters[0].
        setCounterIn(rules, 0, styleOf(level));
        redraw(rules);
    }

    public static Element currentLevel() {
        return root;
    }

    public static int currentMode() {
        // The mode is counters[0] of context child 17's neighbour, child 13; 0 when it is missing.
        return counterIn(Engine2.contextChild(13), 0);
    }

    // ---- helpers (package-private, also used by Engine2/Helper/MainGameController) ----
    static Object childIn(Element el, int index) {
        // A range-checked read: a null element, a null array or a bad index all give null, so
        // optional slots can be probed without checks.
        return el != null && el.children != null && index >= 0 && index < el.children.length ? el.children[index] : null;
    }

    static Element elementIn(Element el, int index) {
        Object child = childIn(el, index);
        return child instanceof Element ? (Element) child : null;
    }

    static int counterIn(Element el, int index) {
        return el != null && el.counters != null && index >= 0 && index < el.counters.length ? el.counters[index] : 0;
    }

    static void setCounterIn(Element el, int index, int value) {
        // Writes outside the counters are dropped without error; setShortIn below does the same
        // for shorts, cutting the value to 16 bits.
        if (el != null && el.counters != null && index >= 0 && index < el.counters.length) el.counters[index] = value;
    }

    static short shortIn(Element el, int index) {
        return el != null && el.shorts != null && index >= 0 && index < el.shorts.length ? el.shorts[index] : 0;
    }

    static void setShortIn(Element el, int index, int value) {
        if (el != null && el.shorts != null && index >= 0 && index < el.shorts.length) el.shorts[index] = (short) value;
    }

    static Element blankOf(int kind, int nChildren, int nShorts, int nCounters) {
        // Starts from new Element(168) and lets Engine2.allocate set the kind and array sizes.
        Element el = new Element(168);
        Engine2.allocate(kind, nChildren, nShorts, nCounters, el);
        return el;
    }

    static GameState stateIn(Element level) {
        Object child = childIn(level, 6);
        return child instanceof GameState ? (GameState) child : null;
    }

    // Owners that Engine.start(Owner) has started (Engine.start(Owner) adds them).
    public static Vector startedOwners = new Vector();
    // Id chosen by the last direct-select key (kind 115).
    public static short selectedId = -1;
    // Elements registered as resources (kind 158).
    public static Vector resources = new Vector();
    /**
     * Id -> resolved string buffer, filled by stringById on the first request for each id.
     */
    private static Hashtable stringTable = new Hashtable();

    /**
     * A null element counts as hidden.
     */
    public static boolean isHidden(Element element) {
        return element == null || !isVisible(element);
    }

    public static void closePanel(Element session) {
        // the session's panels: [1] the series, [3] the overlay
        Element series = elementIn(session, 1), overlay = elementIn(session, 3);
        if (series != null) setVisible(false, series);
        if (overlay != null) setVisible(false, overlay);
        if (session != null) redraw(session);
    }

    public static boolean isStarted(Owner owner) {
        return owner != null && startedOwners.contains(owner);
    }

    /**
     * Repaints each visible part in children[8..17], then the screen itself.
     */
    public static void updateComponents(Element screen) {
        for (int i = 8; i <= 17; i++) {
            Element part = elementIn(screen, i);
            if (part != null && isVisible(part)) redraw(part);
        }
        if (screen != null) redraw(screen);
    }

    public static int rowOf(Slot slot) {
        return slot == null ? 0 : slot.y;
    }

    public static boolean existsAt(int row, int column, Element level) {
        return layoutAt(row, column, level) != null;
    }

    public static Layout layoutAt(int row, int column, Element level) {
        // the cells that the level's set-up put on its grid ([7]) and its partner
        return findCell(column, row, elementIn(level, 7));
    }

    /**
     * Shows the value of the cell at (row, column) of the info's level, or 0 when no cell is
     * there.
     */
    public static void showInfo(int row, int column, Element info) {
        if (info == null) return;
        Layout cell = layoutAt(row, column, dominionOf(info));
        setText(new DataBuffer(cell != null ? cell.value : 0, 1), info);
        redraw(info);
    }

    public static Element battleOf(Element session) {
        // A level counts only with at least two shorts; otherwise the session's dominion is tried,
        // then a shared fallback of kind 64 built once, whose shorts[0] is -1 and children[8] a
        // six-slot int table.
        Element level = elementIn(session, 6);
        if (level == null || level.shorts == null || level.shorts.length < 2) level = dominionOf(session);
        if (level == null || level.shorts == null || level.shorts.length < 2) {
            if (fallbackLevel == null) {
                fallbackLevel = blankOf(64, 9, 3, 3);
                fallbackLevel.shorts[0] = -1;
                fallbackLevel.children[0] = blankOf(30, 1, 0, 2);
                fallbackLevel.children[8] = new int[6];
            }
            level = fallbackLevel;
        }
        return level;
    }

    private static Element fallbackLevel;

    public static boolean isBusy(Element level) {
        // Busy while the level's GameState has a non-zero pending; commit clears it.
        GameState state = stateIn(level);
        return state != null && state.pending != 0;
    }

    public static int hintFor(Element game) {
        // one hint per level style (0..2), shown when the cursor holds nothing
        return 1 + (shortIn(game, 0) & 3);
    }

    /**
     * Clears pending and advances step on the state of the field's level; checkStatus reads that
     * step.
     */
    public static void commit(Element field) {
        GameState state = stateIn(dominionOf(field));
        if (state != null) {
            state.pending = 0;
            state.step++;
        }
        if (field != null) redraw(field);
    }

    public static void setHighlight(boolean on, Element marker) {
        setShortIn(marker, 8, on ? 1 : 0);
        if (marker != null) redraw(marker);
    }

    public static boolean isPerfect(int kind, Element ranking) {
        // Perfect means kind is the first code in the ranking list and the list count counters[1]
        // is positive.
        byte[] codes = childIn(ranking, 0) instanceof byte[] ? (byte[]) childIn(ranking, 0) : null;
        return codes != null && codes.length > 0 && counterIn(ranking, 1) > 0 && codes[0] == kind;
    }

    public static boolean isGood(int kind, Element ranking) {
        byte[] codes = childIn(ranking, 0) instanceof byte[] ? (byte[]) childIn(ranking, 0) : null;
        if (codes == null) return false;
        // Good means kind is among the first counters[1] codes, capped at the array length.
        for (int i = 0, n = Math.min(counterIn(ranking, 1), codes.length); i < n; i++) {
            if (codes[i] == kind) return true;
        }
        return false;
    }

    public static void showFeedback(int type, Element screen) {
        // The hint lands on Engine2.banner(); the screen itself is only repainted.
        showHint(type, Engine2.banner());
        if (screen != null) redraw(screen);
    }

    public static boolean handleKey(int key, MenuScreen menu) {
        // a menu on screen keeps the keys for itself (modal)
        return menu != null && Engine2.isShown(menu);
    }

    public static byte checkStatus(boolean force, Element session) {
        Element level = dominionOf(session);
        GameState state = stateIn(level);
        // Returns 2 without a level state, 1 when Engine2 reports the level finished, else 0 when
        // forced or once a commit has advanced step, and 2 otherwise.
        if (level == null || state == null) return 2;
        if (Engine2.isFinished(level)) return 1;
        return (byte) (force || state.step > 0 ? 0 : 2);
    }

    public static void applyStatus(int status, Element screen) {
        // The status goes into counters[3], and entryCount is set to 1 for any non-null screen.
        setCounterIn(screen, 3, status);
        if (screen != null) screen.entryCount = 1;
    }

    public static int indexFor(int position, Element linked) {
        Object flags = childIn(linked, 1);
        int size = flags instanceof boolean[] ? ((boolean[]) flags).length : 0;
        if (size == 0) return -1;
        // Wraps into 0..size-1, negatives included: position -1 with 9 flags gives 8, and 10 gives
        // 1; -1 when children[1] holds no boolean[].
        return ((position % size) + size) % size;
    }

    public static int currentIndex(Element player) {
        int index = counterIn(player, 0);
        // Falls back to 9 when counters[0] is not a valid index for the slot table.
        return Engine2.isValidIndex(index, getLinked(player)) ? index : 9;
    }

    public static void selectId(int id) {
        // The id is cut to 16 bits.
        selectedId = (short) id;
    }

    public static void releaseElement(Element element) {
        // Blanks the element out of the clocks, hides it, and drops its text and image.
        if (element == null) return;
        remove(element);
        setVisible(false, element);
        texts.remove(element);
        images.remove(element);
        // the parts Engine.link gave it (kind 8's map cursor, kind 40's board) stop with it
        for (java.util.Enumeration parts = linkTable.keys(); parts.hasMoreElements();) {
            Element part = (Element) parts.nextElement();
            if (linkTable.get(part) == element && part != element) {
                remove(part);
                setVisible(false, part);
            }
        }
    }

    public static Element statsOf(Element player) {
        Element stats = elementIn(player, 6);
        // Falls back to the player itself when children[6] holds no Element.
        return stats != null ? stats : player;
    }

    public static DataBuffer formatValue(DataBuffer template, int value) {
        // With no template, or no '%' (37) in it, the value alone is formatted. Otherwise the
        // first '%' is replaced through putValue on a new buffer; setDigits gives that buffer new
        // storage, so the template's own array is not written.
        if (template == null || template.data == null) return new DataBuffer(value, 1);
        boolean hasMark = false;
        for (int i = 0; i < template.count && template.offset + i < template.data.length; i++) hasMark |= template.data[template.offset + i] == 37;
        if (!hasMark) return new DataBuffer(value, 1);
        DataBuffer text = new DataBuffer(template, template.offset, template.count, 1);
        putValue(text, (short) 37, value);
        return text;
    }

    public static int levelOf(Element state) {
        // Clamped to 0..9: counters[0] 12 gives 9, -3 gives 0; rankOf below clamps to 0..6 the
        // same way.
        return Math.max(0, Math.min(9, counterIn(state, 0)));
    }

    public static int rankOf(Element active) {
        return Math.max(0, Math.min(6, counterIn(active, 1)));
    }

    public static boolean hasBonus(Element active) {
        return counterIn(active, 2) > 0;
    }

    public static void setPercent(int percent, Element bar) {
        // Clamped before storing: -5 stores 0 and 130 stores 100.
        setCounterIn(bar, 0, Math.max(0, Math.min(100, percent)));
        if (bar != null) redraw(bar);
    }

    public static void registerResource(Element resource) {
        // Each resource is listed once, and its blank 16x16 image is made only on the first
        // registration.
        if (resource == null || resources.contains(resource)) return;
        resources.addElement(resource);
        try {
            // no art file exists: the resource shows a blank placeholder
            images.put(resource, Image.createImage(16, 16));
        } catch (Throwable absent) {
        }
    }

    public static DataBuffer stringById(int id) {
        // Results are cached per id, the one-character fallback included, so a lookup runs at most
        // once per id.
        DataBuffer text = (DataBuffer) stringTable.get(new Integer(id));
        if (text == null) {
            // no string table file: an application property "S<id>" or else the character with that code
            text = Engine2.lookup("S".concat(String.valueOf(id)));
            if (text == null || text.count == 0) {
                text = new DataBuffer(1);
                setDigits(new short[] {(short) id}, 0, 1, text);
            }
            stringTable.put(new Integer(id), text);
        }
        return new DataBuffer(text, 1);
    }

    // text metrics of the plain stand-in font, and per-element display state of the detail screens
    private static final int TEXT_CHAR_WIDTH = 6;
    private static final int TEXT_LINE_HEIGHT = 14;
    /**
     * View -> code, set by showCode and markCode (markedCodes drops the entry when unmarked).
     */
    private static Hashtable shownCodes = new Hashtable();
    private static Hashtable markedCodes = new Hashtable();
    /**
     * List -> copy of the entries fillList showed; scroller -> position for scrollOffsets; port ->
     * {sound, loop} for playingSounds.
     */
    private static Hashtable listEntries = new Hashtable();
    private static Hashtable scrollOffsets = new Hashtable();
    private static Hashtable playingSounds = new Hashtable();
    /**
     * Copy of the last saved selection; needsSave compares the live one against it.
     */
    private static int[] savedSelection;

    private static DataBuffer tableText(Element table, int index, String fallback) {
        // Only the first DataBuffer[] among the children is consulted because of the break; a
        // missing or empty entry there gives the fallback text.
        for (int i = 0; table != null && table.children != null && i < table.children.length; i++) {
            if (table.children[i] instanceof DataBuffer[]) {
                DataBuffer[] texts = (DataBuffer[]) table.children[i];
                if (index >= 0 && index < texts.length && texts[index] != null && texts[index].data != null) {
                    return texts[index];
                }
                break;
            }
        }
        return new DataBuffer(Engine2.charsOf(fallback), 1);
    }

    public static boolean hasSlotList(MenuScreen screen) {
        // a detail screen without a single target layout lists the codes of the selection
        return screen.state == 0 && screen.target == null;
    }

    public static byte layoutCode(Layout layout) {
        return layout == null ? 0 : layout.kind;
    }

    // names at 2*code, descriptions at 2*code+1 of the table's first DataBuffer[]
    public static DataBuffer nameOf(Element table, int code) {
        // Code 4 reads entry 8, and a missing name becomes #4.
        return tableText(table, code * 2, "#".concat(String.valueOf(code)));
    }

    /**
     * Keeps a copy of the first min(count, length) entries and shows them as one text, one entry
     * per line, a null entry giving an empty line; the title takes entry firstShown when it
     * exists.
     */
    public static void fillList(DataBuffer[] entries, int count, Element list, int firstShown, Element title) {
        if (list == null) {
            return;
        }
        int size = entries == null ? 0 : Math.min(count, entries.length);
        DataBuffer[] copy = new DataBuffer[size];
        StringBuffer lines = new StringBuffer();
        for (int i = 0; i < size; i++) {
            copy[i] = entries[i];
            for (int c = 0; entries[i] != null && c < entries[i].count; c++) {
                lines.append((char) entries[i].data[entries[i].offset + c]);
            }
            lines.append('\n');
        }
        listEntries.put(list, copy);
        setText(new DataBuffer(Engine2.charsOf(lines.toString()), 1), list);
        if (title != null && firstShown >= 0 && firstShown < size && copy[firstShown] != null) {
            setTitle(copy[firstShown], title);
        }
    }

    /**
     * The picture goes to children[22] when that holds an Element, else to the view itself; the
     * code is remembered in shownCodes.
     */
    public static void showCode(int code, Element view) {
        if (view == null) {
            return;
        }
        shownCodes.put(view, new Integer(code));
        Element pictureSlot = elementIn(view, 22);
        Element holder = pictureSlot != null ? pictureSlot : view;
        Image picture = Engine2.blankImage(24, 24);
        if (picture != null) {
            images.put(holder, picture);
        }
        redraw(holder);
    }

    /**
     * children[29] is visible only while marked, and setVisible ignores it when it is missing.
     */
    public static void markCode(int code, boolean marked, Element view) {
        if (view == null) {
            return;
        }
        if (marked) {
            markedCodes.put(view, new Integer(code));
        } else {
            markedCodes.remove(view);
        }
        setVisible(marked, elementIn(view, 29));
    }

    public static boolean isSpecial(Layout layout) {
        // types 5 and 6 are the cells with their own behaviour (see kind 182)
        return layout != null && (layout.type == 5 || layout.type == 6);
    }

    public static void setTitle(DataBuffer text, Element title) {
        if (title != null) {
            setText(text, title);
        }
    }

    /**
     * Example: rate 15 at level 3 gives 45.
     */
    public static int scaledValue(int rate, int level) {
        return rate * level;
    }

    /**
     * Six pixels per character and one 14-pixel line: a 10-character text gives a 60x14 box, and
     * no text gives width 0.
     */
    public static void fitText(Element label) {
        if (label == null) {
            return;
        }
        DataBuffer text = (DataBuffer) texts.get(label);
        short[] box = Engine2.getBounds(label);
        box[2] = (short) ((text == null ? 0 : text.count) * TEXT_CHAR_WIDTH);
        box[3] = (short) TEXT_LINE_HEIGHT;
        redraw(label);
    }

    public static short widthOf(Element element) {
        return element == null ? 0 : Engine2.getBounds(element)[2];
    }

    public static int heightOf(Element element) {
        return element == null ? 0 : Engine2.getBounds(element)[3];
    }

    public static int yOf(Element element) {
        return element == null ? 0 : Engine2.getBounds(element)[1];
    }

    public static DataBuffer descriptionOf(Element table, int code) {
        // Code 4 reads entry 9, and a missing description becomes empty text.
        return tableText(table, code * 2 + 1, "");
    }

    // the subtitle (description) line of a detail view is its children[28], else the view itself
    public static void setSubtitle(DataBuffer text, Element view) {
        if (view == null) {
            return;
        }
        Element line = elementIn(view, 28);
        setText(text, line != null ? line : view);
    }

    // category of the piece under the player, kept in session.counters[0]
    public static int currentSpecIndex(Element session) {
        // Without a player, base or piece, the category already in counters[0] stays.
        Element player = Engine2.getPlayer();
        Element base = player == null ? null : getBase(player);
        Piece piece = base == null ? null : Engine2.getPiece(base);
        if (piece != null && session != null) {
            session.counters[0] = Engine2.getCategory(piece);
        }
        return session == null ? 0 : session.counters[0];
    }

    // context.children[9] (kind 94) is the sound port, which plays the jingles
    public static void stopJingles(Element port) {
        if (port != null) {
            playingSounds.remove(port);
        }
    }

    /**
     * Only a port with non-zero entryCount records the jingle, as {sound, 1 or 0}; a new one
     * replaces the old.
     */
    public static void playJingle(int sound, boolean loop, Element port) {
        if (port == null || port.entryCount == 0) {
            return;
        }
        playingSounds.put(port, new int[] {sound, loop ? 1 : 0});
    }

    // the progress flags (context.children[2], kind 100)
    public static Element config() {
        return Engine2.contextChild(2);
    }

    /**
     * Every flag must be set: an empty flag table counts as unlocked, a missing one as locked.
     */
    public static boolean isUnlocked(Element progress) {
        if (!(childIn(progress, 0) instanceof boolean[])) {
            return false;
        }
        boolean[] flags = (boolean[]) progress.children[0];
        for (int i = 0; i < flags.length; i++) {
            if (!flags[i]) {
                return false;
            }
        }
        return true;
    }

    public static void scrollTo(Element scroller, int position) {
        if (scroller != null) {
            scrollOffsets.put(scroller, new Integer(position));
            redraw(scroller);
        }
    }

    /**
     * With append and an old text, old and new are joined into an array one slot longer than both,
     * ending in 0; otherwise the new text replaces the old.
     */
    public static void setBody(Element body, DataBuffer text, boolean append) {
        if (body == null) {
            return;
        }
        DataBuffer old = (DataBuffer) texts.get(body);
        if (append && old != null && text != null) {
            short[] joined = new short[old.count + text.count + 1];
            System.arraycopy(old.data, old.offset, joined, 0, old.count);
            System.arraycopy(text.data, text.offset, joined, old.count, text.count);
            text = new DataBuffer(joined, 1);
        }
        setText(text, body);
    }

    // a layout with a value can be taken (option 6 of the action menu)
    public static boolean isSelectable(Layout layout) {
        return layout != null && layout.value > 0;
    }

    /**
     * flush clears the view as pending if it was and repaints; a second repaint request follows.
     */
    public static void confirm(Element view) {
        if (view != null) {
            flush(view);
            redraw(view);
        }
    }

    public static boolean acceptsKey(MenuScreen screen) {
        return Engine2.isShown(screen) && screen.isReady();
    }

    /**
     * Visible and open; see isOpen for the default of an element never passed to setOpen.
     */
    public static boolean isSettled(Element view) {
        return view != null && isVisible(view) && isOpen(view);
    }

    // the option becomes the screen's index; handleSelect (msg 1, data 0) then acts on it
    public static void chooseOption(int option, MenuScreen screen) {
        screen.index = option;
        if (screen.tracker == null) {
            // handleSelect stops the tracker restart() case 8 makes; make it if restart has not run
            screen.tracker = new Element(new Element(32), 80);
        }
        screen.evaluate(screen.view, 1, 0);
    }

    /**
     * True when the session's selection in children[6].children[8] differs from the copy
     * rememberSaved kept, or when no copy exists yet; false with no selection table.
     */
    public static boolean needsSave(Element session) {
        Element selection = elementIn(session, 6);
        if (!(childIn(selection, 8) instanceof int[])) {
            return false;
        }
        int[] current = (int[]) selection.children[8];
        if (savedSelection == null || savedSelection.length != current.length) {
            return true;
        }
        for (int i = 0; i < current.length; i++) {
            if (current[i] != savedSelection[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps a copy, so later edits to the live selection make needsSave report true.
     */
    static void rememberSaved(int[] selection) {
        savedSelection = new int[selection.length];
        System.arraycopy(selection, 0, savedSelection, 0, selection.length);
    }

    /**
     * Price, amount and bonus are fields 3, 4 and 5 of a spec, read through Engine2.specField.
     */
    public static int specPrice(Spec spec) {
        return Engine2.specField(spec, 3);
    }

    public static int specAmount(Spec spec) {
        return Engine2.specField(spec, 4);
    }

    public static int specBonus(Spec spec) {
        return Engine2.specField(spec, 5);
    }
}
