import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Static helpers over Element, Slot, Layout, DataBuffer and MenuScreen. State an element has no
 * field for is kept in Hashtables keyed by the element, so an entry stays until the code here
 * removes it.
 */
public final class Engine2 {
    public static Element screen;
    public static int[] scratch = new int[8];
    public static Element root;
    public static Element owner;
    // DataBuffer modes: 0 a list of numbers, 1 text; a mode-1 buffer equals only another text
    public static byte[] modeParents = {-1, 1};
    public static javax.microedition.midlet.MIDlet midlet;
    private static Random randomSource = new Random();

    public static void allocate(int kind, int nChildren, int nShorts, int nCounters, Element element) {
        element.kind = (short) kind;
        element.children = new Object[nChildren];
        element.shorts = new short[nShorts];
        element.counters = new int[nCounters];
        // Kind 131 becomes the root both in Engine and here, and kind 173 becomes owner. Every
        // kind-32 element is added to Engine.clocks once per call.
        if (kind == 131) {
            Engine.root = element;
            root = element;
        } else if (kind == 173) {
            owner = element;
        } else if (kind == 32) {
            Engine.clocks.addElement(element);
        }
    }

    public static void attach(Element element) {
        // The shared clock is made on first use. Its children[0] is read as the Vector of elements
        // it runs.
        if (Engine.clock == null) {
            Engine.clock = new Element(32);
        }
        ((Vector) Engine.clock.children[0]).addElement(element);
    }

    public static short[] getBounds(Element element) {
        if (element == null) {
            // A null element gets a fresh box that is never stored, so writes to it are lost.
            return new short[4];
        }
        short[] box = (short[]) Engine.boxes.get(element);
        if (box == null) {
            // The box is {x, y, width, height}, as getCenterX and initScreen read it; a new
            // element starts at all 0.
            box = new short[4];
            Engine.boxes.put(element, box);
        }
        return box;
    }

    public static int random(int low, int high) {
        // Masking the sign bit keeps the remainder non-negative, so the result lies in low..high
        // inclusive: random(3, 5) gives 3, 4 or 5. high must be at least low; high == low - 1
        // makes the divisor 0.
        return low + (randomSource.nextInt() & 0x7fffffff) % (high - low + 1);
    }

    public static DataBuffer lookup(String name) {
        String value = midlet == null ? null : midlet.getAppProperty(name);
        // With no MIDlet yet or no such property, the result is an empty text rather than null.
        return new DataBuffer(charsOf(value == null ? "" : value), 1);
    }

    public static short[] charsOf(String text) {
        // One slot more than the text leaves a 0 at the end, the 0-terminated form readInto takes.
        // "" gives {0}.
        short[] characters = new short[text.length() + 1];
        for (int i = 0; i < text.length(); i++) {
            characters[i] = (short) text.charAt(i);
        }
        return characters;
    }

    public static int toDigits(short[] digits, int value) {
        int start = 16;
        // Digits are written backwards and end at index 15, so digits needs at least 16 slots; the
        // number starts at the returned index. Widening to long lets Integer.MIN_VALUE be negated
        // without overflow. Example: -407 fills [12..15] with '-', '4', '0', '7' and returns 12.
        long rest = value < 0 ? -(long) value : value;
        do {
            digits[--start] = (short) ('0' + rest % 10);
            rest /= 10;
        } while (rest != 0);
        if (value < 0) {
            digits[--start] = '-';
        }
        return start;
    }

    // Slot of an element that keeps none in its children (made on first use, slot.element = the element).
    private static Hashtable slots = new Hashtable();
    // Cells added with addCell to an element that is not a kind-192 list.
    private static Hashtable cellLists = new Hashtable();
    // Current animation frame shown by showPage.
    private static Hashtable frames = new Hashtable();
    private static Element focused;
    private static Weapon weapon;
    private static Piece blankPiece = new Piece();

    public static void resetTimer(Element element) {
        if (element != null && element.counters.length > 0) {
            element.counters[0] = 0;
        }
    }

    public static Slot slotOf(Element element) {
        if (element == null) {
            // With no element, the result is a throwaway slot that is not remembered.
            return new Slot(0);
        }
        // A Slot kept among the element's own children wins over the side table, and it is tied
        // back to the element if it was not yet.
        for (int i = 0; i < element.children.length; i++) {
            if (element.children[i] instanceof Slot) {
                Slot own = (Slot) element.children[i];
                if (own.element == null) {
                    own.element = element;
                }
                return own;
            }
        }
        Slot slot = (Slot) slots.get(element);
        if (slot == null) {
            // Side-table slots always get a layout, as newSlot ones do.
            slot = new Slot(0);
            slot.element = element;
            slot.layout = new Layout(null, 0);
            slots.put(element, slot);
        }
        return slot;
    }

    public static boolean advanceSlot(int delta, Slot slot) {
        // one cell a step towards (targetX, targetY) while the slot is active (state 1); true on the step it
        // arrives, where it stays active (the cell the player points at)
        if (slot == null || slot.state != 1) {
            return false;
        }
        int dx = slot.targetX - slot.x;
        int dy = slot.targetY - slot.y;
        slot.x += dx > 0 ? 1 : dx < 0 ? -1 : 0;
        slot.y += dy > 0 ? 1 : dy < 0 ? -1 : 0;
        // True only on the call that closes the gap. x and y each move at most one cell per call,
        // so (2, 5) towards (4, 5) returns false, then true, then false again once dx and dy are
        // both 0.
        return (dx != 0 || dy != 0) && slot.x == slot.targetX && slot.y == slot.targetY;
    }

    public static int getSlotY(Slot slot) {
        return slot == null ? 0 : slot.y;
    }

    public static Element getPlayer() {
        // the session (context [5], kind 150): [3] its base, [4] its marker, [6] the level
        return contextChild(5);
    }

    public static Layout createCell(int terrain, int column, int row, boolean primary, Element grid) {
        Layout cell = new Layout(null, 0);
        cell.kind = (byte) terrain;
        cell.type = (byte) (primary ? 1 : 2);
        cell.column = (short) column;
        cell.row = (short) row;
        cell.width = 1;
        cell.height = 1;
        // The layer is the grid's counters[0], cut to a byte. A grid with no counters, or no grid
        // at all, gives layer 0.
        cell.layer = (byte) (grid == null ? 0 : grid.counters.length > 0 ? grid.counters[0] : 0);
        return cell;
    }

    public static void addCell(Layout cell, Element holder) {
        if (holder == null || cell == null) {
            return;
        }
        if (holder.kind == 192 && holder.children[1] instanceof Layout[]) {
            Layout[] list = (Layout[]) holder.children[1];
            // A full kind-192 list drops the cell without notice. Holders of any other kind keep a
            // side list that grows without bound.
            if (holder.entryCount < list.length) {
                list[holder.entryCount++] = cell;
            }
            return;
        }
        Vector list = (Vector) cellLists.get(holder);
        if (list == null) {
            list = new Vector();
            cellLists.put(holder, list);
        }
        list.addElement(cell);
    }

    // the cell at (column, row) among those holder keeps (kind-192 list or added cells), or null
    static Layout cellIn(int column, int row, Element holder) {
        if (holder == null) {
            return null;
        }
        // The fixed list is searched first, then the cells added through the side list; the first
        // match wins.
        if (holder.kind == 192 && holder.children[1] instanceof Layout[]) {
            Layout[] list = (Layout[]) holder.children[1];
            for (int i = 0; i < holder.entryCount && i < list.length; i++) {
                if (list[i] != null && list[i].column == column && list[i].row == row) {
                    return list[i];
                }
            }
        }
        Vector added = (Vector) cellLists.get(holder);
        for (int i = 0; added != null && i < added.size(); i++) {
            Layout cell = (Layout) added.elementAt(i);
            if (cell.column == column && cell.row == row) {
                return cell;
            }
        }
        return null;
    }

    public static void setBuffers(DataBuffer title, DataBuffer body, Element element) {
        // shown as one text: title, a space, body
        if (title == null && body == null) {
            Engine.setText(null, element);
            return;
        }
        int titleLength = title == null ? 0 : title.count;
        int bodyLength = body == null ? 0 : body.count;
        // The text is exactly title + 1 + body characters, with no terminator: "AB" and "C" give
        // "AB C" (4). A missing title gives a leading space, and a missing body a trailing one.
        short[] joined = new short[titleLength + bodyLength + 1];
        for (int i = 0; i < titleLength; i++) {
            joined[i] = title.data[title.offset + i];
        }
        joined[titleLength] = ' ';
        for (int i = 0; i < bodyLength; i++) {
            joined[titleLength + 1 + i] = body.data[body.offset + i];
        }
        DataBuffer text = new DataBuffer(1);
        Engine.setDigits(joined, 0, joined.length, text);
        Engine.setText(text, element);
    }

    public static void tick(Element element) {
        // nothing to load (no data files): the element is ready at once
        setReady(true, element);
        Engine.redraw(element);
    }

    public static short[] centerFor(int w, int h) {
        short[] position = new short[2];
        position[0] = (short) ((Engine.width - w) / 2);
        position[1] = (short) ((Engine.height - h) / 2);
        return position;
    }

    public static void showPage(int first, int last, Element animation) {
        // next frame of the first..last run (last < 0: no end)
        int[] frame = (int[]) frames.get(animation);
        if (frame == null) {
            // Starting one below first makes the first call show first. With first 2 and last 4
            // the frames go 2, 3, 4, 2. A stored frame below a new first also restarts at first.
            frame = new int[] {first - 1};
            frames.put(animation, frame);
        }
        frame[0]++;
        if (frame[0] < first || (last >= first && frame[0] > last)) {
            frame[0] = first;
        }
        setFrame(frame[0], animation);
        Engine.redraw(animation);
    }

    public static boolean isPaused(Element element) {
        return Engine.paused.contains(element);
    }

    public static void setReady(boolean ready, Element element) {
        // Removing first keeps an element in notReady at most once, however often it is marked.
        Engine.notReady.removeElement(element);
        if (!ready && element != null) {
            Engine.notReady.addElement(element);
        }
    }

    public static void advance(int delta, Element element) {
        if (element != null && !isPaused(element)) {
            // The time passed on is the shared clock's counters[2], or 0 while no clock exists.
            element.update(Engine.clock == null ? 0 : Engine.clock.counters[2], delta);
        }
    }

    public static boolean advanceState(int delta, GameState camera) {
        // eases (start, end) towards the goal (target, limit) by flags/65536 of the distance; true if it moved
        if (camera == null || (camera.start == camera.target && camera.end == camera.limit)) {
            if (camera != null) {
                camera.state = 0;
            }
            return false;
        }
        // start and end ease independently. state becomes 0 on the step that lands both on their
        // goals, and the call after that returns false.
        camera.start += easeStep(camera.target - camera.start, camera.flags);
        camera.end += easeStep(camera.limit - camera.end, camera.flags);
        camera.elapsed += delta;
        camera.state = (byte) (camera.start != camera.target || camera.end != camera.limit ? 1 : 0);
        return true;
    }

    private static int easeStep(int distance, int factor) {
        // factor is 16.16 fixed point, so distance 100 with factor 16384 (a quarter) moves 25. The
        // long product keeps a large distance * factor from overflowing int. A share that rounds
        // to 0 becomes one step in the distance's direction, so the value still reaches its goal:
        // distance 3 at a quarter moves 1.
        int move = (int) (((long) distance * factor) >> 16);
        return move != 0 ? move : distance > 0 ? 1 : distance < 0 ? -1 : 0;
    }

    public static int getStateX(GameState camera) {
        return camera == null ? 0 : camera.start;
    }

    public static int getStateY(GameState camera) {
        return camera == null ? 0 : camera.end;
    }

    public static int getSize(Slot slot) {
        // cells covered (1..8), indexes the 8-wide offset tables
        int size = slot == null ? 1 : Math.max(slot.width, slot.height);
        return size < 1 ? 1 : size > 8 ? 8 : size;
    }

    public static void updateMenu(int delta, Element menu) {
        // a blink timer in counters[0]: redraw each 500 ms
        if (menu.counters.length > 0) {
            menu.counters[0] += delta;
            if (menu.counters[0] >= 500) {
                // Subtracting 500 keeps the overshoot, so blinks stay on a 500 ms grid: 450 plus a
                // 120 ms delta leaves 70. A delta of 1000 or more redraws once and leaves the rest
                // for the next call.
                menu.counters[0] -= 500;
                Engine.redraw(menu);
            }
        }
    }

    public static void attachMenu(MenuScreen screen, Element list) {
        MenuScreen[] screens = (MenuScreen[]) list.children[0];
        // A screen already listed is left alone and not opened again. A full list does not take
        // the screen, but it is still opened below.
        for (int i = 0; i < list.counters[0]; i++) {
            if (screens[i] == screen) {
                return;
            }
        }
        if (list.counters[0] < screens.length) {
            screens[list.counters[0]++] = screen;
        }
        // an attached menu opens: its view is built (refresh) and filled (restart)
        if (screen.view == null) {
            screen.refresh();
            screen.restart();
        }
        Engine.prepareScreen(screen);
    }

    // takes screen out of a kind-119 list and hides its view
    private static void detachMenu(MenuScreen screen, Element list) {
        if (screen == null) {
            return;
        }
        if (list != null && list.kind == 119) {
            MenuScreen[] screens = (MenuScreen[]) list.children[0];
            for (int i = 0; i < list.counters[0]; i++) {
                if (screens[i] == screen) {
                    // Swap-remove: the last screen takes the freed index and the count drops, so
                    // order is not kept. [a, b, c] without a becomes [c, b].
                    screens[i] = screens[--list.counters[0]];
                    screens[list.counters[0]] = null;
                    break;
                }
            }
        }
        setShown(false, screen);
    }

    public static void closeMenu(boolean closeDialog, boolean resume, boolean redraw, Element owner) {
        // kind 8: [11] the cell menu, [14] the kind-119 list; the screen's cursor info shows again
        if (owner.kind == 8) {
            // detach runs before step, while the screen is still listed. The closeDialog, resume
            // and redraw flags do not apply to kind 8, which always redraws.
            if (owner.children[11] instanceof MenuScreen) {
                detachMenu((MenuScreen) owner.children[11], (Element) owner.children[14]);
                ((MenuScreen) owner.children[11]).step();
                owner.children[11] = null;
            }
            owner.active = 1;
            owner.children[9] = null;
            Engine.redraw(owner);
            return;
        }
        // kind 40: [14] the open screen, [17] the kind-119 list, [8] the action
        if (owner.children[14] instanceof MenuScreen) {
            detachMenu((MenuScreen) owner.children[14], (Element) owner.children[17]);
            owner.children[14] = null;
        }
        // The dialog closes after the menu is gone, and the action resumes only after both.
        if (closeDialog) {
            closeDialog(false, owner);
        }
        if (resume) {
            Engine.setPaused(false, (Element) owner.children[8]);
        }
        if (redraw) {
            Engine.redraw(owner);
        }
    }

    public static void updateAltMenu(int delta, Element menu) {
        // kind 110: counters[0] scrolls one step each 200 ms
        menu.counters[0] += delta;
        if (menu.counters[0] >= 200) {
            // Here whole periods are dropped: 180 plus 450 leaves 30, with one redraw.
            menu.counters[0] %= 200;
            Engine.redraw(menu);
        }
    }

    public static void closeDialog(boolean resume, Element owner) {
        if (owner.children[12] instanceof MenuScreen) {
            detachMenu((MenuScreen) owner.children[12], null);
            owner.children[12] = null;
        }
        // menus of the kind-119 list [17] that were hidden (closed) leave it and their [13]/[14]/[15] slot
        Element list = owner.children.length > 17 && owner.children[17] instanceof Element ? (Element) owner.children[17] : null;
        // Walks the list from its end because detachMenu fills a freed index with the last entry.
        // Going backwards, that entry has already been looked at, so none is skipped. Example: [a,
        // b, c] with b hidden: i = 2 keeps c, i = 1 moves c into index 1 and leaves [a, c], then i
        // = 0 checks a.
        for (int i = list == null || list.kind != 119 ? 0 : list.counters[0] - 1; i >= 0 && list != null; i--) {
            MenuScreen menu = ((MenuScreen[]) list.children[0])[i];
            if (!isShown(menu)) {
                detachMenu(menu, list);
                for (int k = 13; k <= 15; k++) {
                    if (owner.children[k] == menu) owner.children[k] = null;
                }
            }
        }
        if (resume) {
            Engine.setPaused(false, (Element) owner.children[8]);
        }
        Engine.redraw(owner);
    }

    public static void showDialog(int type, Element source, Element owner) {
        // Closing first leaves at most one dialog in [12].
        closeDialog(false, owner);
        MenuScreen dialog = new MenuScreen(source != null ? source : owner, type);
        owner.children[12] = dialog;
        // built (refresh) and filled (restart) as an attached menu: its list lists the level's pieces
        dialog.refresh();
        dialog.restart();
        setShown(true, dialog);
        // and shown itself, so that the commands reach its accepts (1: choose), which kind 40's accepts hands on to
        // its other menus only
        Engine.setVisible(true, dialog);
        // The owner's action [8] stays paused until closeDialog or closeMenu is asked to resume
        // it.
        Engine.setPaused(true, (Element) owner.children[8]);
    }

    public static void stopAnimation(Element animation) {
        if (animation == null) {
            return;
        }
        Engine.setPaused(true, animation);
        if (animation.shorts.length > 8) {
            animation.shorts[8] = 3;
        }
        Engine.redraw(animation);
    }

    public static Piece getPiece(Element base) {
        if (base == null || base.children.length < 4) {
            // The blank piece is shared by every base without a [3] slot, so a write to it shows
            // for all of them.
            return blankPiece;
        }
        if (!(base.children[3] instanceof Piece)) {
            // Anything other than a Piece in [3] is replaced by a fresh one.
            base.children[3] = new Piece();
        }
        return (Piece) base.children[3];
    }

    public static Weapon getWeapon() {
        if (weapon == null) {
            weapon = new Weapon();
        }
        return weapon;
    }

    public static boolean isLoaded(Element loader) {
        // loading is synchronous: a loader is done once it exists and is not held back
        return loader == null || Engine.isReady(loader);
    }

    public static boolean isLoaded(Weapon arm) {
        // loaded as a loader is: once it exists (its aim is read apart, where an unaimed weapon is a normal case)
        return arm != null;
    }

    public static boolean hasFocus(Element element) {
        return element != null && focused == element;
    }

    public static Element focus() {
        // nothing focused: the cells of the grid being played
        if (focused != null) {
            return focused;
        }
        Element grid = Engine.getGrid(getPlayer());
        return grid != null && grid.children.length > 2 && grid.children[2] instanceof Element ? (Element) grid.children[2] : grid;
    }

    public static void focus(Element element) {
        focused = element;
        Engine.redraw(element);
    }

    public static byte getCategory(Piece piece) {
        return piece == null ? 0 : piece.type;
    }

    public static void refreshCategory(Element owner) {
        // the new category gets its intro again (needsIntro compares base.shorts[1] with the piece)
        Element base = Engine.getBase(getPlayer());
        if (base.shorts.length > 1) {
            base.shorts[1] = -1;
        }
        Engine.redraw(owner);
    }

    public static void exitScene(boolean resume, boolean stop, boolean redraw, Element owner) {
        closeMenu(true, resume, redraw, owner);
        if (stop) {
            stopAnimation((Element) owner.children[8]);
            owner.shorts[0] = 0;
        }
    }

    public static boolean needsIntro(Element base) {
        Piece piece = getPiece(base);
        // shorts[1] holds a type that showScreen widened from a byte, so it is cut back to a byte
        // before comparing. Category 0 never has an intro.
        return getCategory(piece) != 0 && base.shorts.length > 1 && (byte) base.shorts[1] != piece.type;
    }

    // Shows a piece's intro screen; the piece counts as introduced even where its category has none.
    public static void showScreen(MenuScreen screen, Element owner) {
        Element base = Engine.getBase(getPlayer());
        if (base.shorts.length > 1) {
            base.shorts[1] = getPiece(base).type;
        }
        if (screen == null) {
            return;
        }
        if (owner.children.length > 17 && owner.children[17] instanceof Element) {
            attachMenu(screen, (Element) owner.children[17]);
        }
        if (screen.view == null) {
            screen.ensureSubNode();
        }
        setShown(true, screen);
    }

    public static void initScreen(Element screen) {
        // a screen fills the display unless it was given a size
        short[] box = getBounds(screen);
        // A box with a width or a height already set is kept. Bounds are fixed before buildParts
        // and tick, so the parts and the first redraw see them.
        if (box[2] == 0 && box[3] == 0) {
            box[2] = (short) Engine.width;
            box[3] = (short) Engine.height;
        }
        buildParts(screen);
        tick(screen);
    }

    // no layout file: the parts a view's code reads (153 detail view, 163 text panel) as empty labels
    private static void buildParts(Element view) {
        int[] slots = view.kind == 153 ? new int[] {15, 27, 28, 34} : view.kind == 163 ? new int[] {9, 10} : new int[0];
        for (int i = 0; i < slots.length; i++) {
            if (view.children[slots[i]] == null) view.children[slots[i]] = labelPart(view);
        }
        if (view.kind == 153) {
            Element[] labels = (Element[]) view.children[30];
            for (int i = 0; labels != null && i < labels.length; i++) {
                if (labels[i] == null) labels[i] = labelPart(view);
            }
            if (view.children[25] == null) {
                Element list = new Element();
                allocate(57, 2, 0, 3, list);
                Engine.addChild(list, view);
                view.children[25] = list;
            }
        } else if (view.kind == 163 && view.children[7] == null) {
            // text table of the panels: frames 52/53 and texts 97..99, held as [7].children[0].children[0]
            Object[] table = new Object[100];
            table[52] = Engine.create(52);
            table[53] = Engine.create(53);
            for (int id = 97; id <= 99; id++) table[id] = Engine.stringById(id);
            Element texts = Engine.create(0);
            texts.children[0] = table;
            view.children[7] = Engine.create(0);
            ((Element) view.children[7]).children[0] = texts;
        }
    }

    private static Element labelPart(Element view) {
        Element label = new Element(new DataBuffer(1), (byte) 0, 0xffffff);
        Engine.addChild(label, view);
        return label;
    }

    public static void refreshScreen(Element screen) {
        setReady(true, screen);
        short[] box = getBounds(screen);
        // The root, or any box of width 0, invalidates the whole display.
        if (screen == Engine.root || box[2] == 0) {
            Engine.invalidate(0, 0, Engine.width, Engine.height, screen);
        } else {
            Engine.invalidate(box[0], box[1], box[2], box[3], screen);
        }
    }

    // Elements an action holds (isLocked); Engine2.lock / release owners may add and remove them.
    public static Vector lockedElements = new Vector();
    // Element -> short[2] rest position while it is shaken (shake / unshake).
    public static Hashtable restPositions = new Hashtable();
    // Element -> Integer: the frame an element shows (setFrame).
    public static Hashtable frameTable = new Hashtable();
    // Element -> Vector of Layout: the tiles handed to a series (addTile).
    public static Hashtable tileLists = new Hashtable();
    // Element -> short[] copy of a field's tile map taken by prepare (before a piece is placed).
    public static Hashtable tileBackups = new Hashtable();
    private static Slot startSlot;

    public static void setMode(int mode, Element element) {
        if (element == null) {
            return;
        }
        if (element.kind == 64 && element.shorts.length > 2) {
            // the level keeps its requested mode in shorts[2] (-1 = none); its active says new/continued game
            element.shorts[2] = (short) mode;
        } else {
            element.active = (short) mode;
        }
        Engine.redraw(element);
    }

    public static void setMode(int mode, Region region) {
        if (region != null) {
            region.mode = mode;
        }
    }

    public static void selectMode(int mode, Element element) {
        // kind 173: the MG_Impl mode (1 static, 2 wap, 3 wapstatic, 0 NULL or anything else), read by Engine.currentMode()
        element.counters[0] = mode;
        element.active = 1;
    }

    public static void startSequence(int sequence, Element source, Element screen) {
        screen.counters[3] = sequence;
        if (source != null) {
            Engine.link(source, screen);
        }
        Engine.redraw(screen);
    }

    public static void resetSlot(Slot slot) {
        if (slot == null) {
            return;
        }
        slot.targetX = slot.x;
        slot.targetY = slot.y;
        slot.path = null;
        slot.state = 0;
    }

    public static void setSlot(Element[] slots, int index, int state) {
        if (slots == null || index < 0 || index >= slots.length || slots[index] == null) {
            return;
        }
        slots[index].active = (short) state;
    }

    public static boolean isLocked(Element element) {
        return element != null && lockedElements.contains(element);
    }

    public static boolean tryAction(int action, Element screen) {
        // nothing pending succeeds; a pending action runs unless the player's base is held
        if (action == 0 || action == 10) {
            // Actions 0 and 10 pass without checking the lock and leave shorts[1] as it is.
            return true;
        }
        if (isLocked(Engine.getBase(getPlayer()))) {
            return false;
        }
        // A permitted action is cleared from shorts[1], where setResult put it; a refused one
        // stays there.
        screen.shorts[1] = 0;
        return true;
    }

    public static void finishAction(Element tracker) {
        // kind 80: the tracked count was reached; stop tracking
        tracker.counters[1] = -1;
        Engine.remove(tracker);
    }

    public static void resumeAction(Element animation) {
        // kind 136 counts counters[1] down to 0; counters[0] is its full length
        if (animation.counters.length > 1 && animation.counters[1] <= 0) {
            // Only a run that is used up (counters[1] at or below 0) is rewound, so a paused run
            // keeps the count it has left.
            animation.counters[1] = animation.counters[0];
        }
        Engine.start(animation);
    }

    public static boolean advanceTimer(int delta, Element timer) {
        if (timer == null || timer.entryCount == 0 || timer.counters.length == 0) {
            return false;
        }
        timer.counters[0] -= delta;
        if (timer.counters[0] > 0) {
            return false;
        }
        // entryCount is the armed flag: the timer fires once and then returns false until
        // entryCount is set again. counters[0] may end below 0 by the overshoot; 30 left with a
        // delta of 50 returns true and leaves -20.
        timer.entryCount = 0;
        return true;
    }

    public static DataBuffer getLabel(Element screen) {
        // the category number of the player's current piece
        return new DataBuffer((int) getCategory(getPiece(Engine.getBase(getPlayer()))), 1);
    }

    public static void prepare(Element field) {
        short[] map = Engine.tileMapOf(field, false);
        if (map == null) {
            tileBackups.remove(field);
            return;
        }
        // A copy is taken so that placing a piece on the live map leaves the backup unchanged. A
        // field without a map drops any older backup.
        short[] copy = new short[map.length];
        System.arraycopy(map, 0, copy, 0, map.length);
        tileBackups.put(field, copy);
    }

    public static Element getCompanion(Element player) {
        if (player == null || player.children == null || player.children.length < 2) {
            return null;
        }
        Object companion = player.children[1];
        return companion instanceof Element ? (Element) companion : null;
    }

    public static void bind(Element content, Element holder) {
        if (content == null || holder == null) {
            return;
        }
        Engine.viewTable.put(content, holder);
        short[] box = getBounds(holder);
        Engine.setPosition(box[0], box[1], content);
    }

    public static void place(int x, int y, Element element) {
        Engine.setPosition(x, y, element);
        Engine.redraw(element);
    }

    public static int getLevel(Element element) {
        // 0..2 (callers index 3-element arrays with it); kinds 111 / 149 keep their seed in counters[5]
        if (element == null || element.counters == null || element.counters.length < 6) {
            return 0;
        }
        // % keeps the dividend's sign, so -7 % 3 is -1, turned to 1 here. Any seed maps to 0, 1 or
        // 2.
        int level = element.counters[5] % 3;
        return level < 0 ? -level : level;
    }

    public static void addTile(Layout tile, Element receiver) {
        if (tile == null || receiver == null) {
            return;
        }
        Vector tiles = (Vector) tileLists.get(receiver);
        if (tiles == null) {
            tiles = new Vector();
            tileLists.put(receiver, tiles);
        }
        tiles.addElement(tile);
    }

    public static int getCellValue(Layout cell) {
        // the grid tile for a cell: 0x79 in the high byte, the cell's kind in the low one
        return 0x7900 | (cell.kind & 0xff);
    }

    public static Slot getStartSlot() {
        if (startSlot == null) {
            // the centre of the 75 x 65 map (x 33..107, y 19..83)
            startSlot = new Slot(0);
            startSlot.x = startSlot.targetX = 70;
            startSlot.y = startSlot.targetY = 51;
        }
        return startSlot;
    }

    public static int getCenterX(Element element) {
        if (element == null) {
            return 0;
        }
        short[] box = getBounds(element);
        // This is x + width / 2, with the shift rounding down: x 10 and width 30 give 25.
        return box[0] + (box[2] >> 1);
    }

    public static int getCenterY(Element element) {
        if (element == null) {
            return 0;
        }
        short[] box = getBounds(element);
        return box[1] + (box[3] >> 1);
    }

    public static void shake(int dx, int dy, Element element) {
        if (element == null) {
            return;
        }
        short[] box = getBounds(element);
        short[] rest = (short[]) restPositions.get(element);
        if (rest == null) {
            // The rest position is taken on the first shake only, so offsets count from it and do
            // not add up. unshake puts the element back there and forgets it.
            rest = new short[] {box[0], box[1]};
            restPositions.put(element, rest);
        }
        Engine.setPosition(rest[0] + dx, rest[1] + dy, element);
        Engine.redraw(element);
    }

    static void unshake(Element element) {
        short[] rest = element == null ? null : (short[]) restPositions.get(element);
        if (rest != null) {
            Engine.setPosition(rest[0], rest[1], element);
            restPositions.remove(element);
        }
    }

    public static int getTally(Element base) {
        return base != null && base.counters != null && base.counters.length > 0 ? base.counters[0] : 0;
    }

    public static DataBuffer formatNumber(int value) {
        return new DataBuffer(value, 1);
    }

    public static void setHour(int hour, Element clockFace) {
        if (clockFace != null && clockFace.shorts != null && clockFace.shorts.length > 0) {
            clockFace.shorts[0] = (short) hour;
        }
        Engine.redraw(clockFace);
    }

    public static void setMinute(int minute, Element clockFace) {
        if (clockFace != null && clockFace.shorts != null && clockFace.shorts.length > 1) {
            clockFace.shorts[1] = (short) minute;
        }
        Engine.redraw(clockFace);
    }

    public static int findKey(int position, short[] keys) {
        // key frame table: [0] keys n, [1] values per key, [4] 1 = interpolate, [5] period,
        // [7 .. 7+n) key times ascending, then n rows of values
        int keyCount = keys[0];
        int key = 0;
        // keys[8 + key] is the time of the key after `key`, so the loop stops at the last key
        // whose time is not past position. Times {0, 10, 25} with position 12 give key 1, and
        // position 25 gives key 2. Past the last key it stays at n - 1.
        while (key + 1 < keyCount && 8 + key < keys.length && keys[8 + key] <= position) {
            key++;
        }
        return key;
    }

    public static int keyIndex(int key, short[] keys) {
        int keyCount = keys[0];
        // The double modulo keeps negative keys in range. Key -1 with 4 keys gives (-1 % 4 + 4) %
        // 4 = 3, and a table with no keys gives 0.
        return keyCount <= 0 ? 0 : (key % keyCount + keyCount) % keyCount;
    }

    public static void applyFrame(int frame, boolean moved, Element animation, Element target) {
        if (target == null) {
            return;
        }
        if (!moved) {
            setFrame(frame, target);
            return;
        }
        // the animated values are x, y, width, height of the target
        int[] values = (int[]) animation.children[1];
        int count = ((short[]) animation.children[2])[1];
        short[] box = getBounds(target);
        // At most four values reach the box, in x, y, width, height order. count is the key
        // table's values per key ([1]).
        for (int k = 0; k < count && k < 4 && k < values.length; k++) {
            box[k] = (short) values[k];
        }
        Engine.redraw(target);
    }

    public static void setFrame(int frame, Element element) {
        if (element == null) {
            return;
        }
        frameTable.put(element, new Integer(frame));
        Engine.redraw(element);
    }

    public static int nextStep(Element steps) {
        // kind 91: pop the current start-up step, return the next one (-1 when none is left)
        if (steps.counters[0] >= 0) {
            steps.counters[0]--;
        }
        steps.entryCount = 0;
        // counters[0] is the index of the current step in children[0] and stops at -1. At 2 the
        // call returns steps[1]; at 0 it returns -1, as it does on every later call. entryCount is
        // cleared each time.
        return steps.counters[0] >= 0 ? ((int[]) steps.children[0])[steps.counters[0]] : -1;
    }

    public static void mergeBuffers(DataBuffer older, DataBuffer newer) {
        // fill what the newer buffer lacks from the older one
        if (older == null || newer == null) {
            return;
        }
        // Text is filled only into an empty text buffer (mode 1); a number buffer or one that
        // already has text keeps its own.
        if (newer.mode == 1 && newer.count == 0 && older.data != null) {
            Engine.setDigits(older.data, older.offset, older.count, newer);
        }
        if (newer.values == null && older.values != null) {
            // values is copied, so the two buffers never share an array.
            newer.values = new int[older.values.length];
            System.arraycopy(older.values, 0, newer.values, 0, older.values.length);
        }
    }

    public static Element getTrack(int record, Element part) {
        // a reader over record n of a part's DataBuffer (children[1]): values[n] .. values[n + 1] is the record;
        // track: children[0] int[] data, counters[0] read position, counters[1] end
        Element track = new Element(168);
        allocate(168, 1, 0, 2, track);
        Object held = part == null || part.children == null || part.children.length < 2 ? null : part.children[1];
        int[] data = held instanceof DataBuffer ? ((DataBuffer) held).values : null;
        // A record out of range leaves children[0] null, which isValid reports as no data. The end
        // is clamped to data.length. With values {0, 3, 7, 9}, record 1 reads positions 3..6.
        if (data != null && record >= 0 && record + 1 < data.length) {
            track.children[0] = data;
            track.counters[0] = data[record];
            track.counters[1] = Math.min(data[record + 1], data.length);
        }
        return track;
    }

    public static boolean isValid(Element track) {
        return track != null && track.children != null && track.children.length > 0
                && track.children[0] instanceof int[] && track.counters.length > 1
                && track.counters[0] >= 0 && track.counters[0] < track.counters[1];
    }

    public static int readFlag(Element track) {
        if (!isValid(track)) {
            return 0;
        }
        // The post-increment moves the read position past the value it returns.
        return ((int[]) track.children[0])[track.counters[0]++];
    }

    // Read cursor of each saved track: Element -> int[1]
    public static Hashtable readCursors = new Hashtable();
    public static Slot cursorSlot;
    public static int primaryValue;
    public static Element tileSetElement;
    // Screen -> host element (setHost)
    public static Hashtable hostTable = new Hashtable();

    // A track keeps its bytes as the characters of its first DataBuffer child.
    static DataBuffer trackData(Element track) {
        if (track == null || track.children == null) {
            return null;
        }
        for (int i = 0; i < track.children.length; i++) {
            if (track.children[i] instanceof DataBuffer && ((DataBuffer) track.children[i]).data != null) {
                return (DataBuffer) track.children[i];
            }
        }
        return null;
    }

    static int[] readCursor(Element track) {
        int[] cursor = (int[]) readCursors.get(track);
        if (cursor == null) {
            cursor = new int[1];
            readCursors.put(track, cursor);
        }
        return cursor;
    }

    public static boolean hasMore(Element track) {
        if (isValid(track)) {
            return true; // a saved-part track (getTrack): int[] data, position counters[0], read as readFlag does
        }
        DataBuffer data = trackData(track);
        return data != null && readCursor(track)[0] < data.count;
    }

    // Next byte (0..255) of the track, 0 once it is used up.
    public static int readNext(Element track) {
        if (isValid(track)) {
            // A saved-part value keeps only its low byte.
            return readFlag(track) & 0xff;
        }
        if (!hasMore(track)) {
            return 0;
        }
        DataBuffer data = trackData(track);
        int[] cursor = readCursor(track);
        // The cursor lives in readCursors rather than in the track, and advances one byte per
        // call.
        return data.data[data.offset + cursor[0]++] & 0xff;
    }

    public static void readByte(Element track) {
        readNext(track);
    }

    public static int readShort(Element track) {
        int high = readNext(track);
        // The high byte is read first. The short cast sign-extends, so bytes 0xFF, 0xFE give -2.
        // An exhausted track yields 0 for each missing byte.
        return (short) ((high << 8) | readNext(track));
    }

    public static void setPrimaryValue(int value) {
        primaryValue = value;
    }

    // The first of the handset types listed by the context's kind 2 (children[0] short[]).
    public static short getDefaultValue() {
        Object types = Engine.childIn(contextChild(8), 0);
        return types instanceof short[] && ((short[]) types).length > 0 ? ((short[]) types)[0] : 3;
    }

    public static short getCurrentValue() {
        return (short) primaryValue;
    }

    // Hands an event to the live screen of the region's manager (head) and to its tail.
    // The context's region hands the game's navigation to the screen manager at its head: -55 (start-up
    // done) starts the session's level set-up and opens the map screen (kind 8); a positive event names the
    // screen to open (kind 112 asks for 8, the map screen's chosen cell for 40); other events, -54 (level set
    // up) too, go to the live screen.
    public static void sendEvent(int event, Region region) {
        if (region == null) {
            return;
        }
        // mode records every event, whether it is handled or not.
        region.mode = event;
        Element manager = region.head;
        if (event == -55 || event > 0) {
            // -55 resets the session before its [2] is started, so the start sees cleared
            // counters.
            if (event == -55) {
                resetGame(getPlayer());
                Engine.start((Element) getPlayer().children[2]);
            }
            Element screen = new Element(0, 0, event == -55 ? 8 : event);
            // A live screen hands over to the new one. With none live, the first screen waits in
            // [1], and any later one overwrites [2].
            if (manager.children[0] instanceof Element) {
                // the live screen hands over to the one asked for
                Engine.transfer(screen, (Element) manager.children[0], manager);
            } else if (manager.children[1] == null) {
                manager.children[1] = screen;
            } else {
                manager.children[2] = screen;
            }
        } else if (manager != null && manager.children[0] instanceof Element) {
            Element screen = (Element) manager.children[0];
            MainGameController.forward(screen, event, 0, screen);
        }
        Engine.dirty = true;
    }

    // The level being played (context children[17], kind 64).
    public static Element getSession() {
        return contextChild(17);
    }


    static Element contextChild(int index) {
        return Engine.elementIn(Engine.elementIn(Engine.root, 10), index);
    }

    // A stored element (kind 58) is flagged when any of its slots is marked in use.
    public static boolean isFlagged(Element holder) {
        if (holder == null || holder.children.length < 2 || !(holder.children[1] instanceof boolean[])) {
            return false;
        }
        boolean[] used = (boolean[]) holder.children[1];
        for (int i = 0; i < used.length; i++) {
            if (used[i]) {
                return true;
            }
        }
        return false;
    }

    // Level (kind 64): shorts[0] != 0 means the view does not follow the player.
    public static void setTracking(boolean tracking, Element level) {
        if (level != null && level.shorts.length > 0) {
            level.shorts[0] = (short) (tracking ? 0 : 1);
        }
    }

    public static boolean isSuppressed(Element level) {
        return level != null && level.shorts.length > 0 && level.shorts[0] != 0;
    }

    // Puts the element's first child (its panel) at the element's own position.
    public static void updateLayout(Element element) {
        if (element.children.length > 0 && element.children[0] instanceof Element) {
            short[] box = getBounds(element);
            Engine.setPosition(box[0], box[1], (Element) element.children[0]);
        }
        Engine.redraw(element);
    }

    public static boolean hasLayout(Layout layout) {
        return layout != null;
    }

    // A game-key table: the key id (rowCount), its codes (cells) and its mode (frame).
    public static void register(int id, int[] codes, int count, int mode, TileTable table) {
        int[] cells = new int[count];
        // Only the first count codes are kept, in a new array; a count over codes.length throws.
        System.arraycopy(codes, 0, cells, 0, count);
        table.cells = cells;
        table.rowCount = id;
        table.frame = mode;
        table.dirty = false;
    }

    // The tile set (kind 192: children[1] Layout[], entryCount how many) added to each new series.
    public static Element getTileSet() {
        if (tileSetElement == null) {
            tileSetElement = new Element(192);
        }
        return tileSetElement;
    }

    public static int getTileCount(Element tileSet) {
        if (tileSet == null || !(tileSet.children[1] instanceof Layout[])) {
            return 0;
        }
        // An entryCount beyond the array is clamped to its length.
        return Math.min(tileSet.entryCount, ((Layout[]) tileSet.children[1]).length);
    }

    public static void addTileAlt(Layout tile, Element receiver) {
        if (tile == null || !(receiver.children[1] instanceof Layout[])) {
            return;
        }
        Layout[] tiles = (Layout[]) receiver.children[1];
        if (receiver.entryCount < tiles.length) {
            tiles[receiver.entryCount++] = new Layout(tile, 1);
        }
    }

    public static void setSlotPosition(int x, int y, Slot slot) {
        if (slot == null) {
            return;
        }
        slot.x = x;
        slot.y = y;
        slot.targetX = x;
        slot.targetY = y;
    }

    public static int getSlotIndex(Element holder) {
        int size = holder.children[0] instanceof boolean[] ? ((boolean[]) holder.children[0]).length : 0;
        int index = holder.counters.length > 0 ? holder.counters[0] : 0;
        // counters[0] wraps onto the boolean table: 7 with 5 slots gives 2. No table, or a
        // negative index, gives 0.
        return size == 0 || index < 0 ? 0 : index % size;
    }

    // Shifts the slot's element so that the slot sits in the middle of the screen.
    public static void centerOn(Slot slot) {
        if (slot == null || slot.element == null) {
            return;
        }
        // Example: on a 240 x 320 screen, a 2 x 2 slot at (30, 40) moves the element to (89, 119).
        Engine.setPosition(Engine.width / 2 - slot.x - slot.width / 2, Engine.height / 2 - slot.y - slot.height / 2, slot.element);
        Engine.redraw(slot.element);
    }

    // A clock's progress is its rate (16.16 in counters[1]); other elements keep it in counters[0].
    public static void setProgress(int value, Element element) {
        if (element == null || element.counters.length == 0) {
            return;
        }
        if (element.kind == 32 && element.counters.length > 1) {
            element.counters[1] = value;
        } else {
            element.counters[0] = value;
        }
    }

    // Takes the element out of the given clock (or parent).
    public static void detachFrom(Element element, Element owner) {
        if (owner != null && owner.kind == 32) {
            Vector entries = (Vector) owner.children[0];
            int index = entries.indexOf(element);
            if (index >= 0) {
                // The entry is set to null instead of removed, so the other entries of the clock
                // keep their indexes. Readers of this Vector meet null entries, and isAttached
                // allows for them.
                entries.setElementAt(null, index);
                owner.entryCount = 1;
            }
        }
        if (Engine.parentTable.get(element) == owner) {
            Engine.parentTable.remove(element);
        }
    }

    public static void resetGame(Element element) {
        if (element == null) {
            return;
        }
        element.active = 0;
        element.entryCount = 0;
        for (int i = 0; i < element.counters.length; i++) {
            element.counters[i] = 0;
        }
        if (element.kind == 150 && element.children[6] instanceof Element) {
            // a new game sets its level up again (kind 64, states 1 to 4)
            ((Element) element.children[6]).shorts[1] = 1;
        }
        Engine.redraw(element);
    }

    public static int getStage(Element screen) {
        return screen == null ? 0 : Engine.stageRecord(screen)[0];
    }

    // Stage transitions (0 in, 1 out) take Engine.TRANSITION_MS.
    public static boolean isStageDone(int direction, Element screen) {
        return screen == null || Engine.elapsedInStage(screen) >= Engine.TRANSITION_MS;
    }

    // The host a screen is shown in; the hosted screen is Engine2.screen.
    public static void setHost(Element host, Element screen) {
        if (screen == null) {
            return;
        }
        if (host == null) {
            hostTable.remove(screen);
            // Unhosting clears Engine2.screen only if it is this screen; hosting always makes it
            // the current one.
            if (Engine2.screen == screen) {
                Engine2.screen = null;
            }
        } else {
            hostTable.put(screen, host);
            Engine2.screen = screen;
        }
    }

    // Empties the overlay's (kind 33) item and extra arrays.
    public static void clearItems(Element overlay) {
        for (int k = 0; k < 2; k++) {
            if (overlay.children[k] instanceof Element[]) {
                Element[] items = (Element[]) overlay.children[k];
                fillItems(items, items.length, overlay);
            }
        }
    }

    // Hides and drops the first `count` items, so that they get built again.
    public static void fillItems(Element[] items, int count, Element overlay) {
        // Items are dropped as well as hidden, so the next build makes new ones.
        for (int i = 0; i < count && i < items.length; i++) {
            if (items[i] != null) {
                Engine.setVisible(false, items[i]);
                items[i] = null;
            }
        }
        Engine.redraw(overlay);
    }

    // Puts the shared cursor at `index` on the screen.
    public static void setCursor(int index, Element screen) {
        // A new slot replaces the shared one; y and targetY start at 0.
        Slot slot = new Slot(0);
        slot.element = screen;
        slot.x = index;
        slot.targetX = index;
        cursorSlot = slot;
    }

    public static void updateCursor(Slot slot) {
        if (slot != null) {
            cursorSlot = slot;
        }
    }

    public static Slot cursor() {
        if (cursorSlot == null) {
            cursorSlot = new Slot(0);
        }
        return cursorSlot;
    }

    // snap: jump to the target at once; the other two flags ask for a redraw of the cursor's element.
    public static void refreshCursor(boolean snap, boolean redrawTarget, boolean redrawAll, Element screen) {
        Slot slot = cursor();
        // After a snap, advanceSlot finds no distance left and reports no arrival for that move.
        if (snap) {
            slot.x = slot.targetX;
            slot.y = slot.targetY;
        }
        if (redrawTarget && slot.element != null) {
            Engine.redraw(slot.element);
        }
        Engine.redraw(screen);
    }

    // Library handle (kind 9): counters[0] the mode.
    public static void setLibraryMode(int mode, Element library) {
        if (library != null && library.counters.length > 0) {
            library.counters[0] = mode;
        }
    }

    public static int getLeft(Element element) {
        return element == null ? 0 : getBounds(element)[0];
    }

    // Views 4/78/190 get the spec values (kind, level, price, amount, bonus) in counters[0..4].
    public static void initBounds(int specKind, int level, int price, int amount, int bonus, Element view) {
        int[] values = {specKind, level, price, amount, bonus};
        for (int i = 0; i < values.length && i < view.counters.length; i++) {
            view.counters[i] = values[i];
        }
        // release() reads children[9] as the screen's kind-98 toggle (as initStyle gives kinds 62/127)
        if (view.children.length > 9 && view.children[9] == null) {
            view.children[9] = new Element(false, 98);
            Engine.addChild((Element) view.children[9], view);
        }
    }

    // A menu is shown while its view is attached (refresh() sets shown to 1, step() to 0).
    public static boolean isShown(MenuScreen menu) {
        return menu.shown != 0 && menu.view != null;
    }

    public static void setShown(boolean shown, MenuScreen menu) {
        menu.shown = shown ? 1 : 0;
        if (menu.view != null) {
            Engine.setVisible(shown, menu.view);
        }
        if (!shown) {
            // out of the keys' and commands' way, with the slot list that restart showed on its view (state 0)
            Engine.setVisible(false, menu);
            Engine.setVisible(false, Engine.elementIn(menu.view, 25));
        }
    }

    public static void enable(Element element) {
        enable(true, element);
    }

    public static void enable(boolean on, Element element) {
        if (element == null) {
            return;
        }
        element.active = (short) (on ? 1 : 0);
        Engine.redraw(element);
    }

    // Kind 109: shorts[0] the phase (0..11), shows label children[7][phase].
    public static void setPhase(int phase, Element clockFace) {
        if (clockFace.shorts.length > 0) {
            clockFace.shorts[0] = (short) phase;
        }
        if (clockFace.children.length > 7 && clockFace.children[7] instanceof DataBuffer[]) {
            DataBuffer[] labels = (DataBuffer[]) clockFace.children[7];
            if (phase >= 0 && phase < labels.length && labels[phase] != null) {
                Engine.setText(labels[phase], clockFace);
            }
        }
    }

    public static boolean isAttached(Element element) {
        for (int i = 0; i < Engine.clocks.size(); i++) {
            Vector entries = (Vector) ((Element) Engine.clocks.elementAt(i)).children[0];
            for (int k = 0; k < entries.size(); k++) {
                Element entry = (Element) entries.elementAt(k);
                // A kind-7 entry counts as its children[4], so an element run through its owner
                // node is attached too. Null entries left by detachFrom are passed over.
                if (entry == element || (entry != null && entry.kind == 7 && entry.children[4] == element)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Screen set-up: box at (x, y) over the rest of the screen, style 0 in counters[5].
    public static void setupBasic(int x, int y, Element screen) {
        Engine.setBounds(x, y, Engine.width - x, Engine.height - y, screen);
        screen.counters[5] = 0;
    }

    // Entry `index` of a resource holder: its children[0] Object[] if it has one, else its children.
    public static Object child(int index, Element holder) {
        if (holder == null || holder.children == null) {
            return null;
        }
        // Resource holders keep their entries in an Object[] at [0]; other elements are indexed
        // directly. An index out of range gives null.
        Object[] entries = holder.children.length > 0 && holder.children[0] instanceof Object[] ? (Object[]) holder.children[0] : holder.children;
        return index >= 0 && index < entries.length ? entries[index] : null;
    }

    // Element -> Integer (or Style): the style resource / level style a screen was built with.
    public static Hashtable styles = new Hashtable();

    // List element -> Vector of entry nodes (see NOTES: lists of menus' children[8]).
    public static Hashtable listEntries = new Hashtable();

    // Element -> Element it is bound to (bindNodes / isLinked).
    public static Hashtable boundNodes = new Hashtable();

    // A placeholder element (kind 5: update/process/evaluate do nothing) with a few slots.
    public static Element blank() {
        return Engine.blankOf(5, 4, 4, 2);
    }

    // Drops every entry of a list.
    public static void clearList(Element list) {
        if (list != null) listEntries.remove(list);
    }

    // The entries of a list (made on first use).
    private static Vector entriesOf(Element list) {
        Vector entries = (Vector) listEntries.get(list);
        if (entries == null) {
            entries = new Vector();
            listEntries.put(list, entries);
        }
        return entries;
    }

    // A new entry node: kind 72 (shorts[4] -1 = no link), counters[0] its value, children[0] its text.
    private static Element newNode(int value) {
        Element node = new Element(72);
        allocate(72, 5, 12, 1, node);
        // shorts[4] -1 keeps the node out of selectEntry, which skips entries with no link.
        node.shorts[4] = -1;
        node.shorts[11] = -1;
        node.counters[0] = value;
        return node;
    }

    // Element(x, y, kind) with 7+ counters: the basic setup, counters[6] (no selection yet) and
    // the menu's list at children[8] (kind 22: counters[2] -1 = no current entry), which process() fills.
    public static void setupExtended(int x, int y, Element el) {
        setupBasic(x, y, el);
        el.counters[6] = 0;
        if (el.children.length > 8 && el.children[8] == null) {
            el.children[8] = new Element(22);
            Engine.attachChild((Element) el.children[8], el);
        }
        if (el.kind == 160) loadChooser(el);
    }

    // kind 160, the MG_Impl chooser (no layout file): [4] frame ([9] entry count; entry i: name [12+i], texts [16+i],
    // [20+i], picture [25+i] holding an Element2 at [2]) over kind 68's names; [9] text box ([2] its label); [12], [13] lists
    private static void loadChooser(Element panel) {
        Element frame = new Element();
        allocate(76, 29, 0, 0, frame);
        Element names = new Element(68);
        frame.children[9] = new Integer(4);
        for (int i = 0; i < 4; i++) {
            // The name, both texts and the label of entry i all start as the same child i of a
            // kind-68 element.
            frame.children[12 + i] = frame.children[16 + i] = frame.children[20 + i] = names.children[i];
            frame.children[25 + i] = Engine.create(0);
            ((Element) frame.children[25 + i]).children[2] = new Element2(i);
        }
        panel.children[4] = frame;
        panel.children[9] = Engine.create(0);
        ((Element) panel.children[9]).children[2] = new Element(new DataBuffer(1), (byte) 0, 0xffffff);
        panel.children[12] = new Element(22);
        panel.children[13] = new Element(22);
    }

    // The level being played: context.children[17] (kind 64).
    public static Element current() {
        return contextChild(17);
    }

    // Base of widget kinds: shorts cleared, nothing counted, a zero box.
    public static void initDefaults(Element el) {
        for (int i = 0; i < el.shorts.length; i++) el.shorts[i] = 0;
        el.entryCount = 0;
        el.active = 0;
        getBounds(el);
    }

    // Characters (0-terminated) copied into buf as its text; returns buf.
    public static DataBuffer readInto(short[] chars, DataBuffer buf) {
        if (chars == null) chars = new short[1];
        Engine.setDigits(chars, 0, Engine.digitCount(chars), buf);
        return buf;
    }

    // The game type chosen: kind 2 (context [8]) lists the types in children[0], active is the chosen index.
    public static short getSelectedType() {
        Element types = contextChild(8);
        if (types == null || !(types.children[0] instanceof short[])) return 0;
        short[] values = (short[]) types.children[0];
        return (types.active >= 0 && types.active < values.length) ? values[types.active] : values[0];
    }

    // Adds a value (an item code, a line count) to el's list of entries.
    public static void attach(int value, Element el) {
        if (el == null) return;
        entriesOf(el).addElement(newNode(value));
        Engine.redraw(el);
    }

    // Kind 145: a frame animation that starts checked or not (active).
    public static void configure(boolean checked, Element el) {
        Engine.initAnimation(el);
        el.active = (short) (checked ? 1 : 0);
    }

    // The settings an element was started with: its game-type element (children[9]).
    public static Element settingsOf(Element el) {
        if (el == null || el.children.length <= 9 || !(el.children[9] instanceof Element)) return null;
        return (Element) el.children[9];
    }

    // Kind 171 (mini map) takes the game type and fills the parts it updates.
    public static void load(Element settings, Element el) {
        el.shorts[0] = settings == null ? 0 : settings.kind;
        el.counters[0] = 4500;
        // [1] is the chain table kind 8 reads (children[2] head == children[3] tail when empty)
        int[] parts = {1, 4, 5, 9, 14, 19};
        for (int i = 0; i < parts.length; i++) {
            if (el.children[parts[i]] == null) el.children[parts[i]] = blank();
        }
    }

    public static boolean hasValue(Element el) {
        return el != null && el.entryCount != 0;
    }

    // el goes under target.
    // el joins target as its child; a kind-7 node (a screen's sub node) runs el on the clock from then on.
    public static void connect(Element target, Element el) {
        if (target == null || el == null) return;
        Engine.attachChild(el, target);
        if (target.kind == 7) {
            Engine.link(el, target);
        }
    }

    // Field `index` of a resource frame (its children), null where the frame has none.
    public static Object field(int index, Element frame) {
        if (frame == null || index < 0 || index >= frame.children.length) return null;
        return frame.children[index];
    }

    // Takes pos out of table's chain (head children[2], tail children[3], next in children[0]).
    public static void unchain(Element pos, Element table) {
        Element previous = null;
        Element node = (Element) table.children[2];
        // A pos not in the chain leaves everything unchanged. Removing the tail makes the node
        // before it the tail; for a chain of one, both head and tail become null.
        while (node != null && node != pos) {
            previous = node;
            node = (Element) node.children[0];
        }
        if (node == null) return;
        Element next = (Element) pos.children[0];
        if (previous == null) table.children[2] = next;
        else previous.children[0] = next;
        if (table.children[3] == pos) table.children[3] = previous;
        pos.children[0] = null;
    }

    // A menu about to be rebuilt: its list (children[8]) is emptied.
    public static void freeze(Element el) {
        if (el.children.length > 8 && el.children[8] instanceof Element) clearList((Element) el.children[8]);
        Engine.redraw(el);
    }

    // A rebuilt list is shown.
    public static void push(Element list) {
        if (list == null) return;
        Engine.setVisible(true, list);
        Engine.redraw(list);
    }

    // Kind 40: the board (children[10]) starts over unless the battle is locked.
    public static boolean tryReset(Element el) {
        Element level = Engine.battleOf(root());
        if ((level != null && isLocked(level)) || el.children.length <= 10 || el.children[10] == null) return false;
        Engine.reset((Element) el.children[10]);
        return true;
    }

    public static void bindNodes(Element node, Element el) {
        if (el == null) return;
        if (node == null) boundNodes.remove(el);
        else boundNodes.put(el, node);
    }

    // The application root (kind 131).
    public static Element global() {
        return Engine.root;
    }

    public static boolean isLinked(Element el) {
        // Hashtable.contains looks at values, so an element counts as linked both when it is bound
        // and when something is bound to it.
        return el != null && (boundNodes.containsKey(el) || boundNodes.contains(el));
    }

    // Repaints target and every element bound to it.
    public static void flushTo(Element target) {
        if (target == null) return;
        java.util.Enumeration keys = boundNodes.keys();
        while (keys.hasMoreElements()) {
            Element el = (Element) keys.nextElement();
            if (boundNodes.get(el) == target) Engine.redraw(el);
        }
        Engine.redraw(target);
    }

    // Work done: the element's temporary list and bindings go, it repaints.
    public static void recycle(Element el) {
        if (el == null) return;
        clearList(el);
        boundNodes.remove(el);
        Engine.redraw(el);
    }

    // Same job as sizeOf.
    public static int lengthOf(Layout layout) {
        return layout == null ? 0 : sizeOf(layout);
    }

    public static void release(Element el) {
        if (el != null) el.release();
    }

    // Off every clock.
    public static void drop(Element el) {
        if (el != null) Engine.remove(el);
    }

    public static int weightOf(Element el) {
        return el == null ? 0 : el.entryCount;
    }

    // Kind 40 brings `count` pieces in: shown and/or put on the clock.
    public static void spawn(boolean show, boolean animate, int count, Element el) {
        // the level starts with no piece held (shorts[0] -1), which kind 40's handleInput waits for
        Engine.setShortIn(Engine.battleOf(root()), 0, -1);
        if (show) Engine.setVisible(true, el);
        if (animate) Engine.start(el); // once: the screen may already be on the clock
    }

    public static void emit(int code, Slot slot) {
        if (slot != null) slot.state = (byte) code;
    }

    // Off the clocks and hidden, kept for reuse.
    public static void retire(Element el) {
        if (el == null) return;
        Engine.remove(el);
        Engine.setVisible(false, el);
    }

    // The head of the context's region (the screen manager).
    public static Element head() {
        Region region = (Region) Engine.childIn(Engine.elementIn(Engine.root, 10), 11);
        return region == null ? null : region.head;
    }

    public static boolean isMoving(Element el) {
        return el != null && el.active != 0;
    }

    public static boolean hasTarget(Element el) {
        return el != null && el.children.length > 0 && el.children[0] != null;
    }

    // Kinds 46, 181, 185 (timed screens, process()): the count starts over, run by the owner node (kind 7)
    // so that update's Engine.remove(children[1]) stops it once counters[6] ms have passed.
    public static void shutdown(Element el) {
        el.counters[7] = 0;
        el.active = 1;
        // The owner node is made if it is missing. Taking el off the clocks before linking keeps
        // it from being run twice.
        if (el.getOwner() == null) {
            el.ensureSubNode();
        }
        Engine.remove(el);
        Engine.link(el, el.getOwner());
    }

    // The piece kind chosen in a selection (its list's codes at children[0], index counters[0]).
    public static byte kindOf(Element selection) {
        if (selection == null || !(selection.children[0] instanceof Element)) return 0;
        Element list = (Element) selection.children[0];
        if (!(list.children[0] instanceof byte[])) return 0;
        byte[] codes = (byte[]) list.children[0];
        int index = selection.counters.length > 0 ? selection.counters[0] : 0;
        return (index >= 0 && index < codes.length) ? codes[index] : 0;
    }

    // Index of the entry with that value, -1 if none.
    public static int probe(Element list, int value) {
        if (list == null) return -1;
        Vector entries = entriesOf(list);
        for (int i = 0; i < entries.size(); i++) {
            if (((Element) entries.elementAt(i)).counters[0] == value) return i;
        }
        return -1;
    }

    public static void removeAt(Element list, int index) {
        if (list == null) return;
        Vector entries = entriesOf(list);
        if (index >= 0 && index < entries.size()) entries.removeElementAt(index);
        Engine.redraw(list);
    }

    public static void setAt(Element list, int index, int value) {
        if (list == null || index < 0) return;
        Element node = nodeAt(index, list);
        // Setting a value drops the node's own text, so bufferAt makes it again from the new
        // value.
        node.counters[0] = value;
        node.children[0] = null;
    }

    // The active level's slot table is full.
    public static boolean isFull() {
        return isFull(Engine.getActive(current()));
    }

    // Every slot of a kind-58 table (children[1]) is taken.
    public static boolean isFull(Element table) {
        if (table == null || !(table.children[1] instanceof boolean[])) return false;
        boolean[] taken = (boolean[]) table.children[1];
        for (int i = 0; i < taken.length; i++) {
            if (!taken[i]) return false;
        }
        return true;
    }

    // The text of an entry (its value's digits unless it has its own).
    public static DataBuffer bufferAt(Element list, int index) {
        if (list == null) return new DataBuffer(1);
        Element node = nodeAt(index, list);
        // The digits buffer is made once and kept. A later counters[0] change does not reach it
        // unless children[0] is cleared, as setAt does.
        if (!(node.children[0] instanceof DataBuffer)) node.children[0] = new DataBuffer(node.counters[0], 1);
        return (DataBuffer) node.children[0];
    }

    // holder shows text.
    public static void store(DataBuffer text, Element holder) {
        if (holder == null) return;
        Engine.setText(text, holder);
        Engine.redraw(holder);
    }

    // Entry node `index` (made, with value 0, when missing; a negative index gives a detached blank node).
    public static Element nodeAt(int index, Element list) {
        if (list == null || index < 0) return newNode(0);
        Vector entries = entriesOf(list);
        while (entries.size() <= index) entries.addElement(newNode(0));
        return (Element) entries.elementAt(index);
    }

    public static void resetNode(Element node) {
        if (node == null) return;
        for (int i = 0; i < node.counters.length; i++) node.counters[i] = 0;
        clearList(node);
        Engine.redraw(node);
    }

    // Nothing at map cell (column, row) of grid.
    public static boolean isFree(int column, int row, Element grid) {
        // No grid counts as free here, but as not open in isOpen.
        return grid == null || Engine.getTile(column, row, grid) == 0;
    }

    // Map cell (column, row) of grid has ground.
    public static boolean isOpen(int column, int row, Element grid) {
        return grid != null && Engine.getTile(column, row, grid) != 0;
    }

    // Kind 77: shown, and no longer tracked (active 0).
    public static void lock(Element el) {
        el.active = 0;
        Engine.setVisible(true, el);
        Engine.redraw(el);
    }

    public static DataBuffer currentBuffer(Element list) {
        // a list's current entry index is its counters[2] (as kind 115 reads it back)
        DataBuffer current = list == null || list.counters.length <= 2 ? null : bufferAt(list, list.counters[2]);
        return current != null ? current : new DataBuffer(1);
    }

    public static void resetSlots(Element element) {
        for (int i = 0; element != null && i < element.children.length; i++) {
            // Every Element[] child is emptied except [8].
            if (i != 8 && element.children[i] instanceof Element[]) {
                Element[] slots = (Element[]) element.children[i];
                for (int j = 0; j < slots.length; j++) {
                    slots[j] = null;
                }
            }
        }
    }

    public static void pushAt(int value, Element element) {
        // kind 109 shows the values pushed into its DataBuffer slots (children[7]), newest last
        if (!Engine.hasChild(element, 7) || !(element.children[7] instanceof DataBuffer[])) {
            return;
        }
        DataBuffer[] slots = (DataBuffer[]) element.children[7];
        int free = 0;
        while (free < slots.length && slots[free] != null) {
            free++;
        }
        if (free == slots.length) {
            // With every slot full, the oldest value is dropped and the rest move down one: [a, b,
            // c] plus d becomes [b, c, d].
            System.arraycopy(slots, 1, slots, 0, slots.length - 1);
            free = slots.length - 1;
        }
        slots[free] = bufferFor(value);
        Engine.redraw(element);
    }

    public static DataBuffer bufferFor(int count) {
        return new DataBuffer(count, 1);
    }

    public static boolean canMove(Element stop) {
        return stop != null && !isLocked(stop) && !isMoving(stop);
    }

    public static void move(int direction, Slot slot) {
        // direction as the key ids: 1 up, 2 down, 3 left, 4 right
        if (slot == null) {
            return;
        }
        switch (direction) {
            case 1: slot.targetY--; break;
            case 2: slot.targetY++; break;
            case 3: slot.targetX--; break;
            case 4: slot.targetX++; break;
            default: return;
        }
        // the cursor stays on the level's 128 x 128 tile map
        slot.targetX = Math.max(0, Math.min(127, slot.targetX));
        slot.targetY = Math.max(0, Math.min(127, slot.targetY));
        // State 1 sets advanceSlot stepping towards the new target.
        slot.state = 1;
    }

    public static void paint(byte[] picture, SpriteFrame frame) {
        if (frame == null) {
            return;
        }
        Image image = null;
        try {
            // Bytes that are not an image fall back to a blank of the frame's size, or 24 where it
            // is unset. With no display both attempts fail, frame.image becomes null and the size
            // is kept.
            if (picture != null && picture.length > 0) {
                image = Image.createImage(picture, 0, picture.length);
            }
        } catch (Throwable notAnImage) {
        }
        try {
            if (image == null) {
                image = Image.createImage(frame.width > 0 ? frame.width : 24, frame.height > 0 ? frame.height : 24);
            }
        } catch (Throwable noDisplay) {
        }
        frame.image = image;
        if (image != null) {
            frame.width = image.getWidth();
            frame.height = image.getHeight();
        }
        Engine.dirty = true;
    }

    public static void detach(int code, Element list) {
        // a code list: children[0] byte[] of codes, counters[1] of them used
        if (!Engine.hasChild(list, 0) || !(list.children[0] instanceof byte[]) || list.counters.length < 2) {
            return;
        }
        byte[] codes = (byte[]) list.children[0];
        int used = Math.min(list.counters[1], codes.length);
        for (int i = 0; i < used; i++) {
            if (codes[i] == (byte) code) {
                // Only the first match is removed. Later codes move down one, and the last used
                // slot keeps its old byte: [5, 7, 9] with 3 used, removing 7, gives [5, 9, 9] with
                // 2 used.
                System.arraycopy(codes, i + 1, codes, i, used - i - 1);
                list.counters[1] = used - 1;
                Engine.redraw(list);
                return;
            }
        }
    }

    public static void detach(Element element) {
        // takes the element off the screen (not off the clock: the root keeps running)
        Engine.setVisible(false, element);
        Engine.redraw(element);
    }

    public static DataBuffer join(DataBuffer first, DataBuffer second) {
        short[] characters = new short[first.count + second.count];
        System.arraycopy(first.data, first.offset, characters, 0, first.count);
        System.arraycopy(second.data, second.offset, characters, first.count, second.count);
        DataBuffer joined = new DataBuffer(1);
        // Both buffers must be given; the result has no terminator slot.
        Engine.setDigits(characters, 0, characters.length, joined);
        return joined;
    }

    public static Element[] copyOf(Element[] elements) {
        if (elements == null) {
            return null;
        }
        Element[] copy = new Element[elements.length];
        System.arraycopy(elements, 0, copy, 0, elements.length);
        return copy;
    }

    public static Element source() {
        return Engine.hasPending() ? Engine.pending() : root();
    }

    public static Element pick(Element[] entries, int count, DataBuffer name, Element owner) {
        for (int i = 0; entries != null && name != null && i < count && i < entries.length; i++) {
            Element entry = entries[i];
            if (entry != null && entry.children.length > 1 && entry.children[1] instanceof DataBuffer
                    && Engine.sameDigits(name, (DataBuffer) entry.children[1])) {
                return entry;
            }
        }
        return null;
    }

    public static int decode(int code) {
        return code & 0xff;
    }

    public static void commitAt(int value, Element element) {
        // the committed choice goes next to the picked one (counters[6]) in counters[7]
        if (element != null && element.counters.length > 7) {
            element.counters[7] = value;
        }
        Engine.redraw(element);
    }

    public static boolean trySelect(Element element) {
        Slot slot = cursor();
        if (slot == null || slot.state != 0) {
            return false;
        }
        slot.state = 1;
        Engine.redraw(element);
        return true;
    }

    public static int countLinks(Element scan, Element target) {
        if (scan == null || scan.children.length == 0 || !(scan.children[0] instanceof Layout[])) {
            return 0;
        }
        Layout[] layouts = (Layout[]) scan.children[0];
        int count = 0;
        // Counts from the read position counters[0] up to the end counters[1] without moving it;
        // types in shorts[0]..shorts[1] count, both ends included.
        for (int i = scan.counters[0]; i < scan.counters[1]; i++) {
            if (layouts[i] != null && layouts[i].type >= scan.shorts[0] && layouts[i].type <= scan.shorts[1]) {
                count++;
            }
        }
        return count;
    }

    public static boolean hasNext(Element scan) {
        if (scan == null || scan.children.length == 0 || !(scan.children[0] instanceof Layout[])) {
            return false;
        }
        Layout[] layouts = (Layout[]) scan.children[0];
        // counters[0] moves up to the next matching layout but not past it. A caller has to step
        // counters[0] on itself, or the same layout is found again.
        while (scan.counters[0] < scan.counters[1]) {
            Layout layout = layouts[scan.counters[0]];
            if (layout != null && layout.type >= scan.shorts[0] && layout.type <= scan.shorts[1]) {
                return true;
            }
            scan.counters[0]++;
        }
        return false;
    }

    public static boolean fits(Layout layout, Element shown) {
        if (layout == null || shown == null || shown.children.length < 2 || !(shown.children[1] instanceof Layout)) {
            return false;
        }
        Layout own = (Layout) shown.children[1];
        return own == layout || (own.kind == layout.kind && own.type == layout.type && own.column == layout.column && own.row == layout.row);
    }

    public static void spawnAt(int x, int y, Layout layout, Element field) {
        // a new kind-37 piece for the layout joins the shown entries (children[11]), counted in counters[0]
        Element piece = new Element(x, y, layout);
        Engine.setPosition(x, y, piece);
        Engine.setVisible(true, piece);
        if (Engine.hasChild(field, 11) && field.children[11] instanceof Element[] && field.counters.length > 0) {
            Element[] shownEntries = (Element[]) field.children[11];
            if (field.counters[0] >= 0 && field.counters[0] < shownEntries.length) {
                shownEntries[field.counters[0]++] = piece;
            }
        }
    }

    public static void command(int code, Element element) {
        // the command being carried out is kept in shorts[0] (kind 154)
        if (element != null && element.shorts.length > 0) {
            element.shorts[0] = (short) code;
        }
        Engine.redraw(element);
    }

    public static void setSelection(int index, Element session) {
        // the session's selection is entryCount - 1 (0 = none)
        if (session != null) {
            // Index 0 is stored as 1 so that 0 stays free for none; index -1 clears the selection.
            session.entryCount = (short) (index + 1);
        }
        // fire places the piece at the level's counters[0] (kindOf(selection())): the pick goes there too
        Engine.setCounterIn(Engine.battleOf(session), 0, index);
        // and the base holds the picked piece of the level's list, its code the category (the spec index that the
        // intros read), as a new piece (shorts[0] -1) that kind 40 shows the intro of and marks handled
        Element base = Engine.getBase(session);
        getPiece(base).type = kindOf(selection());
        Engine.setShortIn(base, 0, -1);
    }

    public static boolean hasSelection(Element session) {
        return session != null && session.entryCount > 0;
    }

    public static boolean isGlyph(Layout layout) {
        return layout != null && layout.kind == 4;
    }

    public static DataBuffer duplicate(DataBuffer text) {
        return text == null ? new DataBuffer(1) : new DataBuffer(text, text.offset, text.count, text.mode);
    }

    public static void reload(int index, boolean show, Element port) {
        // a port (kind 94) shows one of the root's tiles: children[0] = root.children[1][index]
        Element app = Engine.root;
        if (port == null || port.children.length == 0 || app == null || !(app.children[1] instanceof Tile[])) {
            return;
        }
        Tile[] tiles = (Tile[]) app.children[1];
        if (index >= 0 && index < tiles.length) {
            port.children[0] = tiles[index];
        }
        if (show) {
            Engine.setVisible(true, port);
        }
        Engine.redraw(port);
    }

    public static int kindFor(int baseId, int variant) {
        // baseId 3 with variant 2 gives 3 + 2 * 32769 = 65541.
        return baseId + variant * 0x8001;
    }

    public static void arrange(Element element) {
        // stacks the element's own child elements below its top-left corner
        if (element == null) {
            return;
        }
        short[] box = getBounds(element);
        if (element.kind == 8) {
            arrangeMap(box, element);
            return;
        }
        int y = box[1];
        for (int i = 0; i < element.children.length; i++) {
            // Children stack downward from the top of the box in index order, each at the previous
            // y plus its height; [1] and the element itself are left out. Heights 20 and 30
            // starting at y 10 put them at 10 and 30.
            if (element.children[i] instanceof Element && element.children[i] != element && i != 1) {
                Element child = (Element) element.children[i];
                Engine.setPosition(box[0], y, child);
                y += getBounds(child)[3];
            }
        }
        Engine.redraw(element);
    }

    // The map screen: its map view (kind 171, [13]) covers it. Its frame [4] is the data file /data/8.txt: the
    // cell-info lines it copies to [10] (primary, secondary, other cell; '%' = layer, then flags) and the texts
    // (fields 33 and 30) that process() shows on the labels [6] and [5].
    private static void arrangeMap(short[] box, Element map) {
        Engine.setBounds(box[0], box[1], box[2], box[3], (Element) map.children[13]);
        if (map.children[4] == null) {
            map.children[4] = Engine.create(8);
            map.children[5] = blank();
            map.children[6] = blank();
            // The frame and labels are made only on the first arrange. The three cell-info lines
            // are copied into the existing [10] array, which must hold at least 3.
            System.arraycopy(((Element) map.children[4]).children[2], 0, map.children[10], 0, 3);
        }
        Engine.redraw(map);
    }

    public static Element root() {
        Element session = contextChild(5);
        return session != null ? session : Engine.root;
    }

    public static Element portalOf(Element level) {
        Element context = level != null && level.kind == 131 ? (Element) level.children[10] : level;
        // A root (kind 131) is looked through to its context [10]. Anything that is not a kind 113
        // with a [9] gives back level itself.
        return context != null && context.kind == 113 && context.children[9] != null ? (Element) context.children[9] : level;
    }

    public static int styleFor(Element element) {
        return Engine.styleOf(Engine.dominionOf(root()));
    }

    // Entry picked by selectEntry (an entry element: kind 72, its hot key in shorts[10]).
    public static Element selectedEntry;
    // move directions are the arrow key ids (1 up, 2 down, 3 left, 4 right); digit keys 2, 8, 4, 6 (ids 10, 16, 12, 14) map onto them
    private static final int[] DIRECTIONS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 1, 11, 3, 13, 4, 15, 2};
    private static Element bannerElement;

    public static int translate(int value) {
        // key ids become move directions; any other value (a mode) passes unchanged
        return value >= 0 && value < DIRECTIONS.length ? DIRECTIONS[value] : value;
    }

    public static void refreshPanel(Element panel) {
        if (panel == null) return;
        Engine.setVisible(true, panel);
        Engine.redraw(panel);
    }

    public static void openPanel(int index, Element screen) {
        if (screen == null || screen.kind != 40 || screen.children.length <= 13) return;
        if (screen.children[13] instanceof MenuScreen) {
            // asked again (the panel's own back key sends accepts(4)): the panel closes
            detachMenu((MenuScreen) screen.children[13], (Element) screen.children[17]);
            screen.children[13] = null;
            Engine.redraw(screen);
            return;
        }
        MenuScreen panel = new MenuScreen(screen, index, 9);
        screen.children[13] = panel;
        showScreen(panel, screen);
    }

    public static void initPanel(int style, boolean enabled, int color, Element panel) {
        Engine.setShortIn(panel, 0, style);
        Engine.setShortIn(panel, 1, enabled ? 1 : 0);
        setColor(color, panel);
        Engine.setEnabled(enabled, panel);
    }

    public static void previousEntry(Element list) {
        stepEntry(-1, list);
    }

    public static void nextEntry(Element list) {
        stepEntry(1, list);
    }

    private static void stepEntry(int step, Element list) {
        int count = list == null ? 0 : list.entryCount > 0 ? list.entryCount : Engine.counterIn(list, 1);
        if (count <= 0) return;
        // The index wraps both ways. With 5 entries, index 0 stepped by -1 selects 4, and index 4
        // stepped by +1 selects 0. A positive entryCount wins over counters[1] as the count.
        Engine.select(((Engine.counterIn(list, 0) + step) % count + count) % count, list);
    }

    public static boolean selectEntry(int id) {
        for (int i = Engine.shown.size() - 1; i >= 0; i--) {
            Element entry = (Element) Engine.shown.elementAt(i);
            if (entry != null && entry.shorts != null && entry.shorts.length > 10 && entry.shorts[10] == id && entry.shorts[4] != -1) {
                selectedEntry = entry;
                Engine.redraw(entry);
                return true;
            }
        }
        return false;
    }

    public static void setFocused(boolean focused, Element element) {
        if (element == null) return;
        // Unfocusing changes the focus only when this element holds it.
        if (focused) focus(element);
        else if (focus() == element) focus(null);
        Engine.redraw(element);
    }

    public static int columnOf(Slot slot) {
        return slot == null ? 0 : slot.x;
    }

    public static void setSpeed(int speed, Element element) {
        if (element == null) return;
        if (element.kind == 32) {
            // a clock: 16.16 rate, 1 = normal, -n = 1/2^n
            Engine.setCounterIn(element, 1, speed >= 0 ? speed << 16 : 65536 >> Math.min(16, -speed));
        } else {
            Engine.setShortIn(element, 0, speed);
        }
    }

    public static boolean isFinished(Element level) {
        // played out: every piece of its code list (kind 30 at [0], count counters[1]) committed (GameState.step)
        if (level == null) return true;
        int pieces = Engine.counterIn(Engine.elementIn(level, 0), 1);
        GameState state = Engine.stateIn(level);
        return pieces > 0 && state != null && state.step >= pieces;
    }

    public static Element banner() {
        Element banner = contextChild(16);
        if (banner != null) return banner;
        if (bannerElement == null) bannerElement = Engine.blankOf(82, 1, 0, 5);
        return bannerElement;
    }

    public static int layerOf(Slot slot) {
        return slot == null || slot.layout == null ? 0 : slot.layout.layer;
    }

    public static Element selection() {
        Element level = Engine.battleOf(getPlayer());
        Element codes = Engine.elementIn(level, 0);
        // its kind-30 code list (MenuScreen reads codes[index]) holds byte[capacity counters[0]] once used
        if (codes != null && codes.kind == 30 && codes.children[0] == null) codes.children[0] = new byte[Math.max(codes.counters[0], 1)];
        return level;
    }

    // The level takes its partner's data file: the list (children[0], kind 30), the chosen indexes (children[8])
    // and the tiles of its map layer (children[4], kind 54), which the map's bounds and terrain read.
    public static void takeData(Element partner, Element level) {
        Element data = Engine.elementIn(partner, 1);
        Element list = (Element) level.children[0];
        if (data != null && data.children[0] instanceof byte[]) {
            // The code array is shared with the partner's data rather than copied.
            list.children[0] = data.children[0];
            list.counters[1] = data.counters[1];
            level.children[8] = data.children[1];
        }
        short[] from = Engine.tileMapOf(partner, true);
        short[] to = Engine.tileMapOf((Element) level.children[4], true);
        for (int i = 0; i < from.length; i++) {
            // Only non-zero partner tiles overwrite; a zero tile keeps the level's own. The
            // partner's map must not be longer than the level's.
            to[i] = from[i] != 0 ? from[i] : to[i];
        }
    }

    public static void afterMove(Element screen) {
        Engine.selectedId = -1;
        selectedEntry = null;
        refreshCursor(false, false, false, screen);
        if (screen != null) Engine.redraw(screen);
    }

    public static Element rankingOf(Element session) {
        // the level's code list (kind 30: byte[] codes at [0], count in counters[1]); best first
        Element ranking = Engine.elementIn(Engine.battleOf(session), 0);
        return ranking != null ? ranking : Engine.blankOf(30, 1, 0, 2);
    }

    public static void setResult(int result, Element screen) {
        // kind 40 runs shorts[1] as its next action (tryAction)
        Engine.setShortIn(screen, 1, result);
    }

    public static boolean handleKey(int key) {
        // negative codes are events for the region (context [11]), but for -90..-64, the hot keys of a screen's entries
        if (key >= 0 || (key >= -90 && key <= -64)) return false;
        Object region = Engine.childIn(Engine.elementIn(Engine.root, 10), 11);
        if (!(region instanceof Region)) return false;
        sendEvent(key, (Region) region);
        return true;
    }

    public static void waitFor(int millis, Element loader) {
        try {
            // The sleep is 1..50 ms whatever is asked: 200 gives 50, and 0 gives 1.
            Thread.sleep(Math.max(1, Math.min(millis, 50)));
        } catch (InterruptedException stop) {
        }
        // no loader thread exists (loading is synchronous): the wait ends the load
        if (loader != null) setReady(true, loader);
    }

    public static boolean handleDefault(Element screen) {
        Object dialog = Engine.childIn(screen, 12);
        return dialog instanceof MenuScreen && isShown((MenuScreen) dialog);
    }

    public static boolean isValidIndex(int index, Element linked) {
        Object taken = Engine.childIn(linked, 0), flags = Engine.childIn(linked, 1);
        if (!(taken instanceof boolean[]) || !(flags instanceof boolean[])) return false;
        return index >= 0 && index < ((boolean[]) taken).length && index < ((boolean[]) flags).length;
    }

    public static short keyToId(int key) {
        // direct-select keys (-64..-90) are the entries' own hot keys; game keys go through the key tables
        if (key <= -64 && key >= -90) return (short) key;
        Object tables = Engine.childIn(Engine.elementIn(Engine.root, 10), 10);
        if (tables instanceof TileTable[]) {
            TileTable[] all = (TileTable[]) tables;
            for (int i = 0; i < all.length; i++) {
                if (all[i] != null && all[i].cells != null) {
                    // The first table that lists the code wins; a code in no table passes through
                    // as its own id.
                    for (int k = 0; k < all[i].cells.length; k++) if (all[i].cells[k] == key) return (short) all[i].rowCount;
                }
            }
        }
        return (short) key;
    }

    public static void copyText(DataBuffer source, DataBuffer target) {
        if (target == null) return;
        if (source == null || source.data == null) Engine.setDigits(new short[1], 0, 0, target);
        else Engine.setDigits(source.data, source.offset, Math.min(source.count, source.data.length - source.offset), target);
    }

    private static Element blankEntry;

    public static Element entryAt(int index, Element list) {
        Object[] entries = null;
        for (int i = 0; list != null && list.children != null && i < list.children.length && entries == null; i++) {
            if (list.children[i] instanceof Element[]) entries = (Object[]) list.children[i];
        }
        if (entries != null && index >= 0 && index < entries.length && entries[index] != null) return (Element) entries[index];
        // One blank entry is shared by every miss, so callers must not change it.
        if (blankEntry == null) {
            // an absent entry: kind 72 with no hot key (-1)
            blankEntry = Engine.blankOf(72, 5, 12, 0);
            for (int i = 0; i < 12; i++) blankEntry.shorts[i] = -1;
        }
        return blankEntry;
    }

    public static void setText(Element source, Element target) {
        if (target == null) return;
        Engine.setText(source == null ? null : (DataBuffer) Engine.texts.get(source), target);
    }

    public static int statValue(int index, Element stats) {
        return Engine.counterIn(stats, index);
    }

    public static void setEntryText(Element[] entries, int index, DataBuffer text) {
        if (entries != null && index >= 0 && index < entries.length && entries[index] != null) Engine.setText(text, entries[index]);
    }

    public static void updateAltLayout(Element view) {
        // the alternative layout puts the panel along the bottom of the screen
        Element panel = Engine.elementIn(view, 0);
        if (panel == null) return;
        short[] box = getBounds(panel);
        Engine.setPosition(0, Engine.height - box[3], panel);
        Engine.redraw(panel);
    }

    public static boolean hasBuff(Element active) {
        return Engine.counterIn(active, 3) > 0;
    }

    public static DataBuffer concat(DataBuffer first, DataBuffer second) {
        int firstLength = first == null || first.data == null ? 0 : first.count, secondLength = second == null || second.data == null ? 0 : second.count;
        short[] chars = new short[firstLength + secondLength];
        if (firstLength > 0) System.arraycopy(first.data, first.offset, chars, 0, firstLength);
        if (secondLength > 0) System.arraycopy(second.data, second.offset, chars, firstLength, secondLength);
        DataBuffer text = new DataBuffer(1);
        Engine.setDigits(chars, 0, chars.length, text);
        return text;
    }

    public static void openStream(int position, Element reader) {
        DataBuffer path = Engine.childIn(reader, 1) instanceof DataBuffer ? (DataBuffer) Engine.childIn(reader, 1) : null;
        if (path == null || path.data == null) return;
        StringBuffer name = new StringBuffer();
        for (int i = 0; i < path.count; i++) name.append((char) path.data[path.offset + i]);
        java.io.InputStream in = Engine2.class.getResourceAsStream(name.toString());
        reader.children[2] = in;
        Engine.setCounterIn(reader, 2, 0);
        // counters[2] is the stream position; a start position is reached by skipping from 0.
        if (in != null && position > 0) seek(position, reader);
    }

    public static int readInt(Element reader) {
        Object in = Engine.childIn(reader, 2);
        if (!(in instanceof java.io.InputStream)) return 0;
        int value = 0;
        try {
            // Four bytes, high byte first. Bytes past the end of the stream count as 0, so 0x01
            // 0x02 followed by the end gives 0x01020000.
            for (int i = 0; i < 4; i++) {
                int next = ((java.io.InputStream) in).read();
                value = (value << 8) | (next < 0 ? 0 : next);
            }
        } catch (java.io.IOException failed) {
        }
        return value;
    }

    public static void seek(int position, Element reader) {
        Object in = Engine.childIn(reader, 2);
        if (!(in instanceof java.io.InputStream)) return;
        try {
            // An InputStream cannot go back, so a backward seek closes the stream, opens the
            // resource again from 0 and then skips forward.
            if (position < Engine.counterIn(reader, 2)) {
                ((java.io.InputStream) in).close();
                openStream(0, reader);
                in = Engine.childIn(reader, 2);
            }
            long toSkip = position - Engine.counterIn(reader, 2);
            while (in != null && toSkip > 0) {
                long skipped = ((java.io.InputStream) in).skip(toSkip);
                // skip may return fewer bytes than asked, so it is repeated. A result of 0 or less
                // ends the loop.
                if (skipped <= 0) break;
                toSkip -= skipped;
            }
        } catch (java.io.IOException failed) {
        }
        // counters[2] takes the requested position even when the skip stopped short or threw.
        Engine.setCounterIn(reader, 2, position);
    }

    public static void setColor(int color, Element element) {
        // the element's colour (0xRRGGBB) lives in counters[0]
        Engine.setCounterIn(element, 0, color);
        if (element != null) Engine.redraw(element);
    }

    public static void setLocation(int x, int y, Element element) {
        if (element == null) return;
        Engine.setPosition(x, y, element);
        Engine.redraw(element);
    }

    public static int sizeOf(Layout layout) {
        return layout == null ? 1 : Math.max(1, Math.max(layout.width, layout.height));
    }

    public static void initCheckbox(boolean checked, Element box) {
        Engine.setShortIn(box, 0, checked ? 1 : 0);
        // shorts[8] is the blink phase (3 = idle); counters[2] the blink period, never 0
        Engine.setShortIn(box, 8, 3);
        Engine.setCounterIn(box, 2, 250);
        Engine.setCounterIn(box, 3, 250);
        if (box != null) box.active = 1;
    }

    public static Slot newSlot() {
        Slot slot = new Slot(0);
        slot.path = new short[0];
        // a slot always holds a layout (kind 40 copies its width/height)
        slot.layout = new Layout(null, 0);
        return slot;
    }

    // Spec carries no fields; each spec's row is {type, kind, level, price, amount, bonus}.
    // A spec's index and type are the category of a map piece (see Engine.currentSpecIndex).
    private static final int SPEC_COUNT = 30;
    private static Spec[] specs;
    private static int[][] specRows;
    private static Hashtable iconNumbers = new Hashtable();
    private static Element emptyCollection;
    private static Hashtable blankImages = new Hashtable();

    // a blank placeholder image of that size (shared), or null where no display exists
    static Image blankImage(int width, int height) {
        // There is one key per size, width * 65536 + height; 16 x 16 gives 1048592.
        Integer key = new Integer(width * 65536 + height);
        Image picture = (Image) blankImages.get(key);
        if (picture == null) {
            try {
                picture = Image.createImage(width, height);
                // Only a created image is cached, so a failed attempt is tried again on the next
                // call.
                blankImages.put(key, picture);
            } catch (Throwable noDisplay) {
                return null;
            }
        }
        return picture;
    }

    static int specField(Spec spec, int field) {
        // This builds the spec tables on first use. Specs are matched by identity, and a spec not
        // made by specAt gives 0.
        specAt(0);
        for (int i = 0; i < SPEC_COUNT; i++) {
            if (specs[i] == spec) {
                return specRows[i][field];
            }
        }
        return 0;
    }

    public static void close(MenuScreen screen) {
        setShown(false, screen);
        Engine.setVisible(false, screen.view);
        Engine.redraw(screen);
    }

    // stops a tracker (kind 80) and, if asked, takes it off every clock
    public static void discard(boolean removeFromClock, Element tracker) {
        if (tracker == null) {
            return;
        }
        tracker.children[0] = null;
        tracker.counters[0] = -1;
        if (removeFromClock) {
            Engine.remove(tracker);
        }
    }

    // the code chosen on the selection's current page, or -1
    public static int selectedCode(Element selection) {
        if (!(Engine.childIn(selection, 8) instanceof int[])) {
            return -1;
        }
        Element list = Engine.elementIn(selection, 0);
        int[] chosen = (int[]) selection.children[8];
        // shorts[2] is read as a byte, so 255 becomes -1 and means no page.
        int page = selection.shorts.length > 2 ? (byte) selection.shorts[2] : -1;
        if (!(Engine.childIn(list, 0) instanceof byte[]) || list.counters.length < 2 || page < 0 || page >= chosen.length) {
            return -1;
        }
        int index = chosen[page];
        byte[] codes = (byte[]) list.children[0];
        return index >= 0 && index < list.counters[1] && index < codes.length ? codes[index] : -1;
    }

    public static void selectCode(int code, MenuScreen screen) {
        screen.lastCode = (byte) code;
        Element view = screen.view;
        if (view == null) {
            return;
        }
        if (code < 0) {
            Engine.setSubtitle(null, view);
            Engine.markCode(code, false, view);
            return;
        }
        Element table = Engine.elementIn(view, 23);
        Engine.showCode(code, view);
        Engine.setTitle(new DataBuffer(Engine.nameOf(table, code), 1), Engine.elementIn(view, 26));
        Engine.setSubtitle(new DataBuffer(Engine.descriptionOf(table, code), 1), view);
        Engine.markCode(code, contains(code, collection()), view);
    }

    public static void setIcon(int icon, Element holder) {
        if (holder == null) {
            return;
        }
        iconNumbers.put(holder, new Integer(icon));
        Image picture = blankImage(16, 16);
        if (picture != null) {
            Engine.images.put(holder, picture);
        }
        Engine.redraw(holder);
    }

    public static int xOf(Element element) {
        return element == null ? 0 : getBounds(element)[0];
    }

    public static byte specType(Spec spec) {
        return (byte) specField(spec, 0);
    }

    public static Spec specAt(int index) {
        if (specs == null) {
            specs = new Spec[SPEC_COUNT];
            specRows = new int[SPEC_COUNT][];
            for (int i = 0; i < SPEC_COUNT; i++) {
                specs[i] = new Spec();
                // The row for i = 12 is {12, 12, 2, 150, 1, 0}: level 1 + i / 10, price 50 * (1 +
                // i % 5), amount 1 + i % 3, bonus 5 * (i % 4).
                specRows[i] = new int[] {i, i, 1 + i / 10, 50 * (1 + i % 5), 1 + i % 3, 5 * (i % 4)};
            }
        }
        // An index outside 0..29 gives spec 0.
        return specs[index < 0 || index >= SPEC_COUNT ? 0 : index];
    }

    // a posted code reaches the target as evaluate(target, POSTED, code); the last one is kept in lastPost
    public static final int POSTED = -100;
    public static int lastPost = -1;

    public static void post(int code, Element target) {
        lastPost = code;
        if (target != null) {
            target.evaluate(target, POSTED, code);
            Engine.dirty = true;
        }
    }

    // lines of the body's text, wrapped at its box width
    public static int lineCount(Element body) {
        DataBuffer text = body == null ? null : (DataBuffer) Engine.texts.get(body);
        if (text == null || text.count == 0) {
            return 0;
        }
        int perLine = getBounds(body)[2] / 6;
        int lines = 1;
        int column = 0;
        for (int i = 0; i < text.count; i++) {
            // A line holds width / 6 characters. A newline starts the next line at column 0; a
            // wrap starts it with the current character at column 1. Width 60 and 25 characters
            // without newlines give 3 lines (10, 10, 5). A width under 6 never wraps.
            if (text.data[text.offset + i] == 10 || (perLine > 0 && column == perLine)) {
                lines++;
                column = text.data[text.offset + i] == 10 ? 0 : 1;
            } else {
                column++;
            }
        }
        return lines;
    }

    // per-frame step of a screen (called through MenuScreen.matches(time, delta)): true once it is finished
    public static boolean advanceMenu(int time, int delta, MenuScreen screen) {
        if (screen.delay > 0) {
            // delay counts calls, not milliseconds.
            screen.delay--;
            return false;
        }
        return !isShown(screen);
    }

    // an action (option 7) is available while the session still has its level loaded
    public static boolean isAvailable(Layout layout, Element session) {
        return layout != null && session != null && Engine.elementIn(session, 6) != null && layout.level > 0;
    }

    // a modal screen swallows keys while it is shown
    public static boolean handleBack(MenuScreen screen) {
        return isShown(screen);
    }

    // hides the session's open windows (preferences children[1], storage children[3])
    public static void closeWindow(Element session) {
        if (session == null) {
            return;
        }
        Engine.setVisible(false, Engine.elementIn(session, 1));
        Engine.setVisible(false, Engine.elementIn(session, 3));
        Engine.redraw(session);
    }

    // the codes collected on the level (the selection's kind-30 list)
    public static Element collection() {
        Element list = Engine.elementIn(selection(), 0);
        if (list == null) {
            if (emptyCollection == null) {
                emptyCollection = new Element(30);
            }
            list = emptyCollection;
        }
        return list;
    }

    public static boolean contains(int code, Element list) {
        if (!(Engine.childIn(list, 0) instanceof byte[]) || list.counters.length < 2) {
            return false;
        }
        byte[] codes = (byte[]) list.children[0];
        for (int i = 0; i < list.counters[1] && i < codes.length; i++) {
            if (codes[i] == code) {
                return true;
            }
        }
        return false;
    }

    // saves into the record store that start-up step 4 kept (context [3][0]) what step 4 reads back, a byte a value
    // (a short high byte first): record n + 1 is track n; 1-3 stay empty, 4 the sound toggle (context [9]), the
    // primary and secondary values and the flags of context [2], 5 context [16], 6 the session
    public static void save(Element session) {
        Element selection = Engine.elementIn(session, 6);
        if (!(Engine.childIn(selection, 8) instanceof int[])) {
            return;
        }
        Engine.rememberSaved((int[]) selection.children[8]);
        Element part = ((Element[]) Engine.childIn(Engine.elementIn(Engine.root, 10), 3))[0];
        javax.microedition.rms.RecordStore store = null;
        try {
            store = javax.microedition.rms.RecordStore.openRecordStore(
                    new String(Engine.toChars((DataBuffer) part.children[1])), true);
            for (int track = 0; track < 6; track++) {
                java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
                // Track 3 holds, in order: the sound byte, six filler bytes, the primary and
                // secondary values as shorts, then context [2]'s tuning.
                if (track == 3) {
                    out.writeByte(contextChild(9).entryCount != 0 ? 1 : 0);
                    out.write(new byte[6]); // read and passed over by step 4
                    out.writeShort(primaryValue);
                    out.writeShort(Engine.secondaryValue);
                }
                writeTuning(track == 3 ? contextChild(2) : track == 4 ? contextChild(16) : track == 5 ? session : null, out);
                byte[] record = bytes.toByteArray();
                // Record ids start at 1, so track n is record n + 1. A store with fewer records
                // gets the rest appended, which relies on its ids running 1, 2, 3 without gaps.
                if (store.getNumRecords() > track) {
                    store.setRecord(track + 1, record, 0, record.length);
                } else {
                    store.addRecord(record, 0, record.length);
                }
            }
        } catch (Exception failed) {
            // no record store support: nothing is kept
        } finally {
            // Runs after success and after any failure alike.
            Engine.closeStore(store);
        }
    }

    // what Engine.applyTuning reads back: the flag table (a byte each) or the number table, then the counters
    static void writeTuning(Element target, java.io.DataOutputStream out) throws java.io.IOException {
        Object table = target == null ? null : target.children[0];
        for (int i = 0; table instanceof boolean[] && i < ((boolean[]) table).length; i++) {
            out.writeByte(((boolean[]) table)[i] ? 1 : 0);
        }
        // Int table entries and, below, the counters are written as shorts, so only their low 16
        // bits go out: 70000 is written as 4464.
        for (int i = 0; table instanceof int[] && i < ((int[]) table).length; i++) {
            out.writeShort(((int[]) table)[i]);
        }
        for (int i = 0; target != null && i < target.counters.length; i++) {
            out.writeShort(target.counters[i]);
        }
    }

    public static int specKind(Spec spec) {
        return specField(spec, 1);
    }

    public static int specLevel(Spec spec) {
        return specField(spec, 2);
    }
}
