import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The frame loop, the keys, and a plain stand-in renderer: it draws what the visible elements hold
// (their boxes, their DataBuffer texts, their images), not the game's own art.
public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    public volatile boolean running = true;
    public final Element root;
    // The screens' commands (accepts codes): 1 the cell menu's entry (map screen); on the play screen 2 close with
    // the status, 4 the panel, 5 the dialog, 6 wait for the loader, 7 back to the library. The first one (lowest
    // priority) takes the right soft key, which a command keeps from the canvas: "Back" is that key (id 6) itself.
    public final Command[] commands = {new Command("Back", Command.SCREEN, 1), new Command("Choose", Command.SCREEN, 2),
            new Command("Finish", Command.SCREEN, 3), new Command("Panel", Command.SCREEN, 4),
            new Command("Pieces", Command.SCREEN, 5), new Command("Wait", Command.SCREEN, 6),
            new Command("Library", Command.SCREEN, 7)};
    private static final int[] CODES = {0, 1, 2, 4, 5, 6, 7};
    private final boolean[] held = new boolean[20];
    // The texts of one paint, in order: {text, x, y}, drawn when all else is.
    private final Vector queuedTexts = new Vector();

    public GameCanvas() {
        Engine.width = getWidth();
        Engine.height = getHeight();
        root = new Element(131);
        for (int i = 0; i < commands.length; i++) {
            addCommand(commands[i]);
        }
        setCommandListener(this);
    }

    public void run() {
        long start = System.currentTimeMillis();
        int time = 0;
        while (running) {
            int now = (int) (System.currentTimeMillis() - start);
            synchronized (this) {
                // The clock gets the elapsed time and the step since the last update, under the
                // same lock as the keys and paint, so an update never runs in the middle of
                // either.
                Engine.clock.update(now, now - time);
            }
            time = now;
            if (Engine.dirty) {
                // The flag is cleared before repaint, so a change made during the paint sets it
                // again for the next frame.
                Engine.dirty = false;
                repaint();
            }
            try {
                // At 40 ms per pass there are at most about 25 updates a second; an interrupt ends
                // the loop.
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // A key press goes to acceptsInput, its release to handleInput, of the shown elements from the top down
    // (accepts takes the screens' commands: commandAction and the menus send them). Key ids as the elements read them:
    // 1-4 up, down, left, right; 5 fire; 6 and 7 the right and left soft keys; 8-17 the digits 0-9; 18 '*'; 19 '#'.
    public int keyId(int keyCode) {
        // Digits are tested before getGameAction, which may map number keys to directions; testing
        // them first keeps 2, 4, 6 and 8 as digits.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 8 + keyCode - KEY_NUM0;
        }
        if (keyCode == KEY_STAR || keyCode == KEY_POUND) {
            return keyCode == KEY_STAR ? 18 : 19;
        }
        if (keyCode == -6 || keyCode == -7) {
            // -7 becomes id 6 (right soft key) and -6 becomes id 7 (left).
            return keyCode == -7 ? 6 : 7;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 3;
            case RIGHT:
                return 4;
            case FIRE:
                return 5;
        }
        return 0;
    }

    private void markKey(int id, boolean down) {
        // A table whose cells list this key id is flagged while the key is down and cleared on its
        // release.
        TileTable[] tables = (TileTable[]) ((Element) root.children[10]).children[10];
        for (int i = 0; i < tables.length; i++) {
            if (tables[i] != null && tables[i].cells != null) {
                for (int j = 0; j < tables[i].cells.length; j++) {
                    if (tables[i].cells[j] == id) {
                        tables[i].dirty = down;
                    }
                }
            }
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        // The press is recorded so that keyReleased passes on only releases whose press reached
        // the canvas; key ids run 0 to 19, which fits the 20 entries of held.
        held[keyId(keyCode)] = true;
        key(keyId(keyCode), true);
    }

    // A release whose press did not reach the canvas (the key that picked an entry of the emulator's command
    // menu) is not the game's.
    protected synchronized void keyReleased(int keyCode) {
        int id = keyId(keyCode);
        if (held[id]) {
            held[id] = false;
            key(id, false);
        }
    }

    private void key(int id, boolean down) {
        markKey(id, down);
        for (int i = Engine.shown.size() - 1; i >= 0; i--) {
            Element element = (Element) Engine.shown.elementAt(i);
            // The first element, from the top, that takes the key stops the others from getting
            // it.
            if (down ? element.acceptsInput(id) : element.handleInput(id)) {
                break;
            }
        }
        Engine.dirty = true;
    }

    // A command's code goes to accepts of the shown elements from the top down, as a key goes to acceptsInput.
    public synchronized void commandAction(Command command, Displayable displayable) {
        int code = 0;
        for (int c = 0; c < commands.length; c++) {
            if (commands[c] == command) {
                code = CODES[c];
            }
        }
        if (code == 0) {
            // Code 0 is "Back", the right soft key itself, so it goes out as a press and a release
            // of key 6 rather than to accepts. It bypasses held, since no real press is pending.
            key(6, true);
            key(6, false);
            return;
        }
        for (int i = Engine.shown.size() - 1; i >= 0; i--) {
            if (((Element) Engine.shown.elementAt(i)).accepts(code)) {
                break;
            }
        }
        Engine.dirty = true;
    }

    protected synchronized void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        // One table for elements and texts: each element is drawn and each DataBuffer queued at
        // most once per paint, which also stops cycles.
        Hashtable drawn = new Hashtable();
        int y = 0;
        for (int i = 0; i < Engine.shown.size(); i++) {
            y = draw(g, (Element) Engine.shown.elementAt(i), 0, y, 0, drawn);
        }
        // then the texts, each on a line of its own below the one before, on black: no other text and no (blank,
        // white) placeholder image covers one
        int bottom = 0, line = g.getFont().getHeight();
        for (int i = 0; i < queuedTexts.size(); i++) {
            Object[] text = (Object[]) queuedTexts.elementAt(i);
            int x = Math.max(0, ((Integer) text[1]).intValue());
            // Each text starts at its own y or below the one before. With a line of 14, texts at y
            // 0 and 5 are drawn at 0 and max(16, 5) = 16.
            bottom = Math.max(bottom, ((Integer) text[2]).intValue());
            g.setColor(0x000000);
            g.fillRect(x, bottom, g.getFont().stringWidth((String) text[0]) + 4, line + 2);
            g.setColor(0xffffff);
            g.drawString((String) text[0], x + 2, bottom + 2, Graphics.TOP | Graphics.LEFT);
            bottom += line + 2;
        }
        // The list is emptied so that each paint queues its texts afresh.
        queuedTexts.removeAllElements();
    }

    // A text that an element holds goes on the list once (two elements may show one DataBuffer); true if it went on.
    private boolean addText(DataBuffer text, int x, int y, Hashtable drawn) {
        String shown = text == null || text.data == null || drawn.containsKey(text) ? "" : textOf(text);
        // An empty or already shown text takes no line.
        if (shown.length() == 0) {
            return false;
        }
        drawn.put(text, text);
        queuedTexts.addElement(new Object[] {shown, new Integer(x), new Integer(y)});
        return true;
    }

    // Draws an element's box, image and texts, then what its child elements hold; returns the next free line.
    private int draw(Graphics g, Element element, int x, int y, int depth, Hashtable drawn) {
        if (element == null || depth > 3 || drawn.containsKey(element)) {
            return y;
        }
        drawn.put(element, element);
        if (element.kind == 137) {
            // the cell cursor, where kind 36 places it (shorts[0], shorts[1]; lit while its blink is on). No camera
            // here: the map's origin (the -56, -141 that kind 36 takes off) sits at the screen's centre.
            g.setColor(element.entryCount == 0 ? 0xffff00 : 0x808000);
            // On a 240x320 screen, shorts 0, 0 place the cursor at 176, 301; it is never smaller
            // than 8 by 8.
            g.fillRect(getWidth() / 2 + 56 + element.shorts[0], getHeight() / 2 + 141 + element.shorts[1],
                    Math.max(8, element.shorts[2]), Math.max(8, element.active));
        }
        short[] box = (short[]) Engine.boxes.get(element);
        if (box != null && box[2] > 0 && box[3] > 0) {
            // An element with a box draws its image, texts and children from the box's corner.
            x = box[0];
            y = box[1];
            g.setColor(0x406080);
            g.drawRect(x, y, box[2] - 1, box[3] - 1);
        }
        Image image = (Image) Engine.images.get(element);
        if (image != null) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
        int line = g.getFont().getHeight();
        if (addText((DataBuffer) Engine.texts.get(element), x, y, drawn)) {
            y += line;
        }
        for (int c = 0; element.children != null && c < element.children.length; c++) {
            Object child = element.children[c];
            if (element.kind == 106 && c == 8) {
                // the stats panel's entries, which updateStats writes the values into (not their template, [9])
                for (int i = 0; i < ((Element[]) child).length; i++) {
                    y = Math.max(y, draw(g, ((Element[]) child)[i], x, y, depth + 1, drawn));
                }
            } else if (child instanceof DataBuffer && !(element.kind == 106 && c == 9)) {
                y += addText((DataBuffer) child, x, y, drawn) ? line : 0;
            } else if (child instanceof Element) {
                y = Math.max(y, draw(g, (Element) child, x, y, depth + 1, drawn));
            }
        }
        return y;
    }

    public static String textOf(DataBuffer text) {
        StringBuffer out = new StringBuffer();
        // Stops at count or at the end of data, whichever comes first.
        for (int i = 0; i < text.count && text.offset + i < text.data.length; i++) {
            out.append((char) text.data[text.offset + i]);
        }
        return out.toString();
    }
}
