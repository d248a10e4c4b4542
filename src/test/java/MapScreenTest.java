/*
 * Drives the map screen through the Host harness as a user would: start the game, run 40 ms
 * frames, press keys and soft-key commands, then read the screen manager (context[15]), the level
 * (context[17]), the cursor's text line and the grid. The tests cover the start-up order of the
 * level states, cursor moves and the per-cell line, the cell menu opening and closing, per-level
 * data, drawing without overlap, and how level state three turns partner tiles into cells.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MapScreenTest {
    static GameCanvas canvas;

    static Element manager() {
        return (Element) Host.context(canvas).children[15];
    }

    static Element level() {
        return (Element) Host.context(canvas).children[17];
    }

    /**
     * Restarts the game and waits up to 60 frames for manager[0] to hold the live screen; unlike
     * Host.toCell it leaves the cursor where the level put it.
     */
    static Element mapScreen() throws Exception {
        canvas = Host.start();
        for (int i = 0; i < 60 && !(manager().children[0] instanceof Element); i++) {
            Host.frames(1);
        }
        return (Element) manager().children[0];
    }

    /**
     * Builds a cell on the player's grid at the cursor's slot shifted by dx, dy; type 1 also
     * passes true to createCell. With layer 3 and variant 2, terrain 1 type 2 reads "level 3, code
     * 258", 258 being 1 * 256 + 2.
     */
    static Layout cell(int terrain, int dx, int dy, int type, Element map) {
        Slot at = Engine2.slotOf((Element) map.children[13]);
        Element grid = Engine.getGrid(Engine2.getPlayer());
        Layout cell = Engine2.createCell(terrain, at.x + dx, at.y + dy, type == 1, grid);
        cell.type = (byte) type;
        cell.layer = 3;
        cell.variant = 2;
        Engine2.addCell(cell, (Element) grid.children[4]);
        return cell;
    }

    /**
     * Press, 3 frames held, release, 10 more frames; as Host.toCell uses them, -4 raises x, -3
     * lowers it, -2 raises y and -1 lowers it.
     */
    static void key(int code) {
        canvas.keyPressed(code);
        Host.frames(3);
        canvas.keyReleased(code);
        Host.frames(10);
    }

    /**
     * The text of the cursor element (map[13]), trimmed; null when it has no text.
     */
    static String line(Element map) {
        DataBuffer text = (DataBuffer) Engine.texts.get(map.children[13]);
        return text == null ? null : GameCanvas.textOf(text).trim();
    }

    @Test
    public void startUpOpensTheMapScreenSetsTheLevelUpTheMapStaysLiveUntilItsCellIsChosen() throws Exception {
        canvas = Host.start();
        Host.frames(2);
        // Two frames in, the map screen (kind 8) sits in manager[1] and the level is in state 1;
        // three frames later the level is in state 4 with its parts in [1], [5] and [7].
        assertEquals(8, ((Element) manager().children[1]).kind);
        assertEquals(1, level().shorts[1]);
        Host.frames(3);
        assertEquals(4, level().shorts[1]);
        assertEquals(111, ((Element) level().children[1]).kind);
        assertEquals(149, ((Element) level().children[5]).kind);
        assertEquals(6, ((Element) level().children[7]).kind);
        assertNull(manager().children[2]);
        Host.frames(30);
        Element map = (Element) manager().children[0];
        assertEquals(8, map.kind);
        assertSame(map, Host.toCell(canvas));
        key(-5);
        assertTrue(Engine2.isShown((MenuScreen) map.children[11]));
        Host.command(canvas, "Back"); // the right soft key, which the command keeps from the canvas
        Host.frames(10);
        assertNull(map.children[11]);
        // Choosing the cell's entry makes the play screen (kind 40) live and hides the map.
        assertEquals(40, Host.play(canvas).kind);
        assertFalse(Engine.isVisible(map));
    }

    @Test
    public void theCursorShowsTheCellUnderItAndFireOpensItsMenuTheSoftKeyClosesIt() throws Exception {
        Element map = mapScreen();
        Layout side = cell(1, 1, 0, 2, map);
        key(-4);
        Slot at = Engine2.slotOf((Element) map.children[13]);
        assertEquals(side.column, at.x);
        assertEquals("Fort Side cell: level 3, code 258", line(map));
        key(-5);
        MenuScreen menu = (MenuScreen) map.children[11];
        assertTrue(Engine2.isShown(menu));
        // map[14].counters[0] is 1 while the menu is shown and 0 once key -7 closes it.
        assertEquals(1, ((Element) map.children[14]).counters[0]);
        key(-7);
        assertNull(map.children[11]);
        assertEquals(0, ((Element) map.children[14]).counters[0]);
    }

    @Test
    public void eachCellTypeTakesItsTemplateAndAnEmptyCellClearsTheLine() throws Exception {
        Element map = mapScreen();
        // A main cell above (terrain 0) and a plain one up-left (terrain 3); the walk up, left,
        // down reads codes 2 and 770 (3 * 256 + 2), then an empty slot clears the line and map[9].
        cell(0, 0, -1, 1, map);
        cell(3, -1, -1, 0, map);
        key(-1);
        assertEquals("Meadow Main cell: level 3, code 2", line(map));
        key(-3);
        assertEquals("Lake Cell: level 3, code 770", line(map));
        key(-2);
        assertNull(line(map));
        assertNull(map.children[9]);
    }

    @Test
    public void fireOpensNoMenuOnABlockedCellAndReportsAnEmptyOne() throws Exception {
        Element map = mapScreen();
        // Terrain 2 one step right: firing there opens no menu and leaves region.mode off -45; two
        // steps right is empty, and firing there sets -45.
        cell(2, 1, 0, 2, map);
        Region region = (Region) Host.context(canvas).children[11];
        key(-4);
        key(-5);
        assertNull(map.children[11]);
        assertTrue(region.mode != -45);
        key(-4);
        key(-5);
        assertNull(map.children[11]);
        assertEquals(-45, region.mode);
    }

    @Test
    public void eachLevelMakesItsCellsTerrainAndBoundsFromItsDataFile() throws Exception {
        // Expected values per level seed (level[1].counters[5], 0 to 2): kind of the cell at (70,
        // 52), top bound, and terrain byte at a given tile index.
        int[] kinds = {1, 3, 4}, top = {9, 14, 1}, terrain = {4, 8, 6}, tile = {842, 3087, 247};
        boolean[] seen = new boolean[3];
        // Levels come at random, so the game restarts up to 60 times until each seed has been
        // seen.
        for (int i = 0; i < 60 && !(seen[0] && seen[1] && seen[2]); i++) {
            Element map = mapScreen();
            int seed = ((Element) level().children[1]).counters[5];
            seen[seed] = true;
            assertEquals(kinds[seed], Engine.getCell(70, 52, (Element) level().children[7]).kind);
            assertEquals(terrain[seed], ((byte[]) ((Element) map.children[13]).children[6])[tile[seed]]);
            Element bounds = (Element) ((Element) ((Element) Host.context(canvas).children[5]).children[3]).children[5];
            assertEquals(top[seed], bounds.counters[5]);
        }
        assertTrue(seen[0] && seen[1] && seen[2]);
    }

    @Test
    public void theFrameShowsItsTextsTheCursorLineNamesTheLevelsCellAndFireOnItOpensItsMenu() throws Exception {
        Element map = mapScreen();
        assertEquals("Map", GameCanvas.textOf((DataBuffer) Engine.texts.get(map.children[6])));
        assertEquals("Fire: the cell's menu", GameCanvas.textOf((DataBuffer) Engine.texts.get(map.children[5])));
        int seed = ((Element) level().children[1]).counters[5];
        // One step down from the start must land on the level's own side cell, named and coded by
        // seed; those codes are whole multiples of 256, unlike the 258 that cell() makes.
        key(-2);
        String[] names = {"Fort", "Lake", "Shrine"};
        assertEquals(names[seed] + " Side cell: level " + seed + ", code " + new int[] {256, 768, 1024}[seed], line(map));
        key(-5);
        assertTrue(Engine2.isShown((MenuScreen) map.children[11]));
    }

    // Passes the canvas's painting on to an image and keeps its texts; counts a text that another text, an image
    // or a fill covers later, and one drawn over a (white) image or white fill that no later fill blacked out.
    static final class Recorder extends Graphics {
        final Graphics real;
        /**
         * painted keeps every box in drawing order, its last entry 1 for white fills and images
         * and 0 otherwise; texts keeps text boxes and strings their strings.
         */
        final Vector strings = new Vector(), painted = new Vector(), texts = new Vector();
        int color, hidden;

        Recorder(Graphics real) {
            this.real = real;
        }

        public Font getFont() {
            return real.getFont();
        }

        public void setColor(int color) {
            real.setColor(this.color = color);
        }

        public void drawRect(int x, int y, int width, int height) {
            real.drawRect(x, y, width, height);
        }

        public void fillRect(int x, int y, int width, int height) {
            // Only an exact 0xffffff fill is flagged white; any other colour is flagged 0, and
            // images are flagged 1 whatever they show.
            paint(new int[] {x, y, width, height, color == 0xffffff ? 1 : 0});
            real.fillRect(x, y, width, height);
        }

        public void drawImage(Image image, int x, int y, int anchor) {
            paint(new int[] {x, y, image.getWidth(), image.getHeight(), 1});
            real.drawImage(image, x, y, anchor);
        }

        public void drawString(String text, int x, int y, int anchor) {
            int[] box = {x, y, getFont().stringWidth(text), getFont().getHeight(), 0};
            // Walks back over earlier paint: a non-white box that wholly holds the text ends the
            // search, since anything older lies under it; each white box met before that which
            // overlaps the text adds one.
            for (int i = painted.size() - 1; i >= 0; i--) {
                int[] under = (int[]) painted.elementAt(i);
                if (under[4] == 0 && under[0] <= x && under[1] <= y && under[0] + under[2] >= x + box[2]
                        && under[1] + under[3] >= y + box[3]) {
                    break;
                }
                hidden += under[4] == 1 && meets(under, box) ? 1 : 0;
            }
            // The text's own box goes in with flag 0, so a later fill or text over it counts
            // through paint(), and a later text inside it stops that text's backward search.
            paint(box);
            texts.addElement(box);
            strings.addElement(text);
            real.drawString(text, x, y, anchor);
        }

        void paint(int[] box) {
            // Each earlier text this box overlaps counts once.
            for (int i = 0; i < texts.size(); i++) {
                hidden += meets((int[]) texts.elementAt(i), box) ? 1 : 0;
            }
            painted.addElement(box);
        }

        static boolean meets(int[] a, int[] b) {
            // Strict inequalities: boxes that only share an edge, such as {0,0,10,10} and
            // {10,0,5,5}, do not meet.
            return a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
        }
    }

    @Test
    public void eachTextOfTheMapScreenAndItsMenuIsDrawnOnceAndNothingCoversIt() throws Exception {
        canvas = Host.start();
        Element map = Host.toCell(canvas);
        // Round 0 paints with the menu closed; the key -5 at the end opens it for round 1, which
        // also expects the menu's text (view[26]).
        for (int open = 0; open < 2; open++) {
            Recorder g = new Recorder(Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
            canvas.paint(g);
            assertEquals(0, g.hidden);
            Vector held = new Vector();
            held.addElement(line(map));
            held.addElement("Map");
            held.addElement("Fire: the cell's menu");
            if (open == 1) {
                held.addElement(GameCanvas.textOf((DataBuffer) Engine.texts.get(((MenuScreen) map.children[11]).view.children[26])));
            }
            for (int i = 0; i < held.size(); i++) {
                int at = g.strings.indexOf(held.elementAt(i));
                // indexOf equal to lastIndexOf means the text was drawn exactly once.
                assertTrue(held.elementAt(i) + " once", at >= 0 && at == g.strings.lastIndexOf(held.elementAt(i)));
            }
            key(-5);
        }
    }

    static Element levelAtStateThree() throws Exception {
        canvas = Host.start();
        // Waits up to 20 frames for level state 3; the assert fails the test if it never comes.
        for (int i = 0; i < 20 && level().shorts[1] != 3; i++) {
            Host.frames(1);
        }
        assertEquals(3, level().shorts[1]);
        return level();
    }

    @Test
    public void stateThreeTurnsTheTilesUnderTheLimitOfThePartnersMapIntoCells() throws Exception {
        Element level = levelAtStateThree();
        Element partner = (Element) level.children[5], grid = (Element) level.children[7];
        // The limit runs 5 to 7 by seed: seed 1 gives 6, so tile 1 is 0x7905 and tile 2 is 0x7906.
        int limit = 5 + ((Element) level.children[1]).counters[5] % 3;
        // Only tiles 0 and 1 should become cells: tile 2 has its low byte at the limit, tile 3
        // another high byte, tile 4 column 32 and tile 5 row 84, outside the 33 to 107 and 19 to
        // 83 that Host.toCell walks.
        int[][] tiles = {{33, 19, 0x7900}, {107, 83, 0x7900 | limit - 1}, {60, 40, 0x7900 | limit},
                {61, 40, 0x7802}, {32, 40, 0x7901}, {50, 84, 0x7901}};
        for (int i = 0; i < tiles.length; i++) {
            Engine.setTile(tiles[i][0], tiles[i][1], tiles[i][2], partner);
        }
        Host.frames(1);
        assertEquals(4, level.shorts[1]);
        for (int i = 0; i < tiles.length; i++) {
            int x = tiles[i][0], y = tiles[i][1];
            assertEquals("tile " + i, i < 2, Engine.hasCell(x, y, partner));
            // The grid keeps the tile value only where a cell was made and reads 0 elsewhere.
            assertEquals("tile " + i, i < 2 ? tiles[i][2] : 0, Engine.getTile(x, y, grid));
        }
        Layout made = Engine.getCell(107, 83, partner);
        assertEquals(limit - 1, made.kind);
        assertTrue(Engine.isSecondaryCell(made));
    }

    @Test
    public void stateThreeWaitsForEveryPartThenStateFourStopsTheLevel() throws Exception {
        Element level = levelAtStateThree();
        Element partner = (Element) level.children[5];
        // A part that is not ready holds the level in state 3 with level[3] still on the clock;
        // once ready, three frames reach state 4 and level[3] leaves the clock.
        Engine2.setReady(false, partner);
        Host.frames(3);
        Engine2.setReady(true, partner);
        assertEquals(3, level.shorts[1]);
        Vector entries = (Vector) Engine.clock.children[0];
        assertTrue(entries.contains(level.children[3]));
        Host.frames(3);
        assertEquals(4, level.shorts[1]);
        assertFalse(entries.contains(level.children[3]));
    }
}
