/*
 * Plays the board through the emulated canvas. play() starts the host and enters the play screen,
 * key() sends a press and release, and step() also runs one frame so a move takes effect before
 * the next check. level() rewrites the root battle's piece list to the codes 3, 5, 7 and 9 with a
 * chosen count and pick, so placement results can be predicted. Tests check the cursor slot, the
 * tile under the cursor, the rank in play.shorts[1], the countdown in play.counters[6], the
 * category intro held in play.children[14] and the pixels paint() draws. All helpers use the
 * static canvas, so play() or Host.start must set it first.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PlayTest {
    static GameCanvas canvas;

    static Element play() throws Exception {
        canvas = Host.start();
        return Host.play(canvas);
    }

    static void key(int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
    }

    static void step(int code) {
        key(code);
        Host.frames(1);
    }

    static Slot slot(Element play) {
        // The cursor slot sits in slot 4 of the board element in play slot 9; the first test
        // checks that it is the same object as Engine2.cursor().
        return Engine2.slotOf((Element) ((Element) play.children[9]).children[4]);
    }

    static int tile(Element play) {
        // Reads the board tile under the current cursor; in these tests a cell where nothing was
        // placed reads 0.
        return Engine.getTile(Engine2.cursor().x, Engine2.cursor().y, (Element) play.children[9]);
    }

    static Element level(int count, int pick) {
        Element level = Engine.battleOf(Engine2.root());
        Element list = (Element) level.children[0];
        // Replaces the codes in place, so later reads of the list see 3, 5, 7 and 9. The count
        // sets how many of them make up the level's list, and the pick is the index of the piece
        // that fire places.
        list.children[0] = new byte[] {3, 5, 7, 9};
        list.counters[1] = count;
        level.counters[0] = pick;
        return level;
    }

    @Test
    public void arrowsMoveTheCursorAndFirePlacesTheSelectedPiece() throws Exception {
        Element play = play();
        assertEquals(40, play.kind);
        // From the starting cell, -1, -3, -2 and two -4 end at x 2, y 1. Fire then writes 0x7900 |
        // 3 there and ranks the piece 3.
        step(-1);
        step(-3);
        step(-2);
        step(-4);
        step(-4);
        Slot slot = slot(play);
        assertSame(slot, Engine2.cursor());
        assertEquals(2, slot.x);
        assertEquals(1, slot.y);
        level(3, 0);
        key(-5);
        assertEquals(0x7903, Engine.getTile(2, 1, (Element) play.children[9]));
        assertEquals(3, play.shorts[1]);
    }

    @Test
    public void thePlacedPieceIsRankedByTheLevelsList() throws Exception {
        Element play = play();
        // Case by case: pick 0 of three listed gives rank 3, pick 1 gives 4, pick 3 lies past the
        // count of 3 and gives 5, and with an empty list pick 0 gives 5. The tile always holds
        // 0x7900 with the picked code. Each step(-4) moves to a new cell, so no cell is used
        // twice.
        int[] counts = {3, 3, 3, 0};
        int[] picks = {0, 1, 3, 0};
        int[] results = {3, 4, 5, 5};
        for (int i = 0; i < picks.length; i++) {
            level(counts[i], picks[i]);
            step(-4);
            key(-5);
            assertEquals("case " + i, results[i], play.shorts[1]);
            assertEquals(0x7900 | new byte[] {3, 5, 7, 9}[picks[i]], tile(play));
            Host.frames(1);
        }
    }

    @Test
    public void theLevelsDataFileGivesItsListSoTheFirstPiecePlacedRatesPerfect() throws Exception {
        Element play = play();
        // Without level(), the list comes from the loaded level data, and placing its first code
        // ranks 3.
        step(-2);
        key(-5);
        assertEquals(3, play.shorts[1]);
        byte[] codes = (byte[]) ((Element) Engine.battleOf(Engine2.root()).children[0]).children[0];
        assertEquals(0x7900 | codes[0], tile(play));
    }

    @Test
    public void aReleaseWhosePressWentToTheEmulatorsCommandMenuIsNotTheGames() throws Exception {
        Element play = play();
        step(-2);
        // A release with no press before it places nothing, so the cell stays 0 until a full press
        // and release.
        canvas.keyReleased(-5);
        assertEquals(0, tile(play));
        key(-5);
        assertTrue(tile(play) != 0);
    }

    @Test
    public void fireBeforeMovingOrOnATakenCellPlacesNothing() throws Exception {
        Element play = play();
        GameState state = (GameState) level(3, 0).children[6];
        // Fire before any move shows hint 4 and changes neither the step nor the rank. Fire on a
        // cell that already holds a piece shows hint 2, keeps the first piece and leaves the step
        // at 1.
        key(-5);
        assertEquals(4, Engine.shownHint);
        assertEquals(0, state.step);
        assertEquals(0, play.shorts[1]);
        step(-2);
        key(-5);
        Host.frames(1);
        level(3, 1);
        key(-5);
        assertEquals(2, Engine.shownHint);
        assertEquals(0x7903, tile(play));
        assertEquals(1, state.step);
        assertEquals(0, play.shorts[1]);
    }

    @Test
    public void keysDoNothingWhileAPieceIsHeldTheLevelIsBusyOrPlayedOut() throws Exception {
        Element play = play();
        step(-2);
        Slot slot = slot(play);
        Element level = level(3, 0);
        GameState state = (GameState) level.children[6];
        // Three blocking states are set in turn: level.shorts[0] at 2, state.pending at 1, and
        // state.step at 3. In none of them does -2 move the cursor past y 1 or fire place a piece.
        level.shorts[0] = 2;
        step(-2);
        key(-5);
        level.shorts[0] = -1;
        state.pending = 1;
        step(-2);
        key(-5);
        state.pending = 0;
        state.step = 3;
        step(-2);
        key(-5);
        assertEquals(1, slot.y);
        assertEquals(0, tile(play));
        assertEquals(0, play.shorts[1]);
    }

    @Test
    public void theCountdownRunsOnScaledTimeAndEndsAtZero() throws Exception {
        Element play = play();
        // With clock.counters[1] at 32768, one frame takes 20 off 1000. At 65536, 2000 time units
        // take 500, giving 480. The next 2000 end the countdown at 0 instead of going below it.
        play.counters[6] = 1000;
        Engine.clock.counters[1] = 32768;
        Host.frames(1);
        assertEquals(980, play.counters[6]);
        Engine.clock.counters[1] = 65536;
        Engine.clock.update(Host.time += 2000, 2000);
        assertEquals(480, play.counters[6]);
        Engine.clock.update(Host.time += 2000, 2000);
        assertEquals(0, play.counters[6]);
    }

    @Test
    public void aNewCategoryShowsItsIntroWhichKeepsTheKeysTillClosed() throws Exception {
        Element play = play();
        Element base = Engine.getBase(Engine2.getPlayer());
        Slot slot = slot(play);
        // Expected intro state for each category: 9 gives 6, 18 gives 3, 3 gives 4, 12 gives 5 and
        // 7 gives 3. Each intro appears after base.shorts[0] is reset to -1 and one frame runs,
        // and the category is then copied into base.shorts[1].
        int[] categories = {9, 18, 3, 12, 7};
        int[] states = {6, 3, 4, 5, 3};
        for (int i = 0; i < categories.length; i++) {
            Engine2.getPiece(base).type = (byte) categories[i];
            base.shorts[0] = -1;
            Host.frames(1);
            MenuScreen intro = (MenuScreen) play.children[14];
            assertEquals(states[i], intro.state);
            assertEquals(categories[i], base.shorts[1]);
            // While the intro is held in slot 14, -2 leaves targetY alone. -5 closes the intro,
            // and the next -2 moves y down by one.
            int y = slot.targetY;
            step(-2);
            assertEquals(y, slot.targetY);
            step(-5);
            assertNull(play.children[14]);
            step(-2);
            assertEquals(y + 1, slot.y);
        }
        // Category 8 opens no intro: play.shorts[0] stays 0 and a frame leaves the countdown of
        // 1000 untouched.
        Engine2.getPiece(base).type = 8;
        base.shorts[0] = -1;
        Host.frames(1);
        assertEquals(0, play.shorts[0]);
        play.counters[6] = 1000;
        Host.frames(1);
        assertEquals(1000, play.counters[6]);
    }

    @Test
    public void aCategoryWithoutAnIntroStartsItsSequenceAndTheCursorStillMoves() throws Exception {
        Element play = play();
        Element base = Engine.getBase(Engine2.getPlayer());
        Engine2.getPiece(base).type = 5;
        // After base.shorts[1] is cleared to -1, two frames with category 5 set code 1 without
        // opening an intro, and the cursor still moves.
        base.shorts[1] = -1;
        for (int i = 0; i < 2; i++) {
            base.shorts[0] = -1;
            Host.frames(1);
        }
        assertEquals(1, play.counters[3]);
        step(-2);
        Host.frames(1);
        assertEquals(1, slot(play).y);
    }

    // Whether the canvas paints the cursor (yellow, bright or dim as it blinks) at x, y from the screen's centre.
    static boolean cursorAt(int x, int y) {
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        int[] rgb = new int[1];
        // Reads a single pixel, offset by x and y from the canvas centre.
        image.getRGB(rgb, 0, 1, canvas.getWidth() / 2 + x, canvas.getHeight() / 2 + y, 1, 1);
        int color = rgb[0] & 0xffffff;
        return color == 0xffff00 || color == 0x808000;
    }

    @Test
    public void theCursorIsDrawnWhereTheArrowsMoveIt() throws Exception {
        play();
        // Before any move the cursor covers the pixel at 3, 3 from the centre. After one -2, two
        // -4 and three frames, it covers 15, 15 instead.
        assertTrue(cursorAt(3, 3));
        assertFalse(cursorAt(15, 15));
        step(-2);
        step(-4);
        step(-4);
        Host.frames(3);
        assertFalse(cursorAt(3, 3));
        assertTrue(cursorAt(15, 15));
    }

    @Test
    public void theStatsPanelShowsTheLevelsValues() throws Exception {
        play();
        // Entries 1 and 2 of the stats panel's list show counters 1 and 2 of the player's stats as
        // decimal text.
        Element[] entries = (Element[]) ((Element) ((Element) Host.live(canvas).children[8]).children[0]).children[8];
        Element stats = Engine.statsOf(Engine2.getPlayer());
        for (int i = 1; i < 3; i++) {
            assertEquals("" + stats.counters[i], GameCanvas.textOf((DataBuffer) Engine.texts.get(entries[i])));
        }
    }

    @Test
    public void aPickedPieceOfANewCategoryOpensItsIntroWhichKeepsTheKeysTillFireClosesIt() throws Exception {
        // 9 opens state 6; 26 waits for the weapon, then opens state 7, whose view asks for the MG_Impl mode's resource
        String[] modes = {"static", "static", "wap"};
        int[] codes = {9, 26, 26}, states = {6, 7, 7};
        for (int i = 0; i < codes.length; i++) {
            // Each case starts a new host with the given mode and offered code. KEY_NUM2 picks a
            // piece, and one more frame opens its intro. For state 7 the view's kind is 127, and
            // slot 18's counters[0] equals i, which is also the mode number StartTest gives static
            // (1) and wap (2).
            canvas = Host.startOffering(modes[i], codes[i]);
            Element play = Host.play(canvas);
            step(canvas.KEY_NUM2);
            Host.frames(1);
            MenuScreen intro = (MenuScreen) play.children[14];
            assertEquals(states[i], intro.state);
            if (states[i] == 7) {
                assertEquals(127, intro.view.kind);
                assertEquals(i, ((Element) intro.view.children[18]).counters[0]);
            }
            step(-2);
            assertEquals(0, slot(play).targetY);
            step(-5);
            assertNull(play.children[14]);
            step(-2);
            assertEquals(1, slot(play).y);
        }
    }

    @Test
    public void theCountdownHoldsTillThePlayScreenIsLiveThenEnds() throws Exception {
        // Choosing a cell creates the play screen in slot 1 of context slot 15. Its countdown
        // holds at 1 until the screen becomes live, with at most 100 frames waited, and reads 0
        // once it is live.
        canvas = Host.start();
        Host.toCell(canvas);
        Host.key(canvas, -5);
        Host.command(canvas, "Choose");
        Element play = (Element) ((Element) Host.context(canvas).children[15]).children[1];
        for (int i = 0; i < 100 && Host.live(canvas) != play; i++) {
            assertEquals(1, play.counters[6]);
            Host.frames(1);
        }
        assertSame(play, Host.live(canvas));
        assertEquals(0, play.counters[6]);
    }

    @Test
    public void theDigitsPickThePieceThatFirePlaces() throws Exception {
        Element play = play();
        byte[] codes = (byte[]) ((Element) Engine.battleOf(Engine2.root()).children[0]).children[0];
        // Digits 1, 0 and 2 select those indices of the list, and the held piece's type follows.
        // Any intro that opens is closed with -5 so that the next key is not held back.
        int[] digits = {1, 0, 2};
        for (int i = 0; i < digits.length; i++) {
            step(canvas.KEY_NUM0 + digits[i]);
            assertEquals(codes[digits[i]], Engine2.getPiece(Engine.getBase(Engine2.getPlayer())).type);
            if (play.children[14] != null) {
                step(-5);
            }
        }
        step(-2);
        key(-5);
        assertEquals(0x7900 | codes[2], tile(play));
        assertEquals(5, play.shorts[1]); // not on the list: other
        Host.frames(1);
        step(canvas.KEY_NUM1);
        if (play.children[14] != null) {
            step(-5);
        }
        step(-2);
        key(-5);
        assertEquals(0x7900 | codes[1], tile(play));
        assertEquals(4, play.shorts[1]); // on the list, not first: Good
    }
}
