/*
 * Drives menu screens and the play screen's dialogs through a started host. Each test builds the
 * play screen with play(), then feeds key presses through key() or named commands through
 * command(), and checks which screens stay shown, what text their labels carry and which code
 * lands in play.counters[3]. The static canvas set by play() is used by key() and command(), so
 * play() must run before either of them. text() reads a label's text from the shared Engine.texts
 * table, and open() prepares a hand-built MenuScreen so its handlers can be called directly.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {
    static GameCanvas canvas;

    static Element play() throws Exception {
        canvas = Host.start();
        return Host.play(canvas);
    }

    /**
     * Sends a press followed by its release; PlayTest shows that a release alone does not act as a
     * key, so both halves are needed.
     */
    static void key(int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
    }

    static void command(String label) {
        Host.command(canvas, label);
    }

    static String text(Element label) {
        // The text is looked up in Engine.texts with the label element as the key, not read from
        // the label, and the entry must be a DataBuffer for the cast to pass.
        return GameCanvas.textOf((DataBuffer) Engine.texts.get(label));
    }

    static MenuScreen open(MenuScreen menu) {
        // Prepares the screen before returning it, so a test can call handleInput, accepts or
        // matches at once, as it would on a menu the game had opened.
        Engine.prepareScreen(menu);
        return menu;
    }

    @Test
    public void thePlayScreensDialogKeepsTheKeysUntilItsBackKeyClosesIt() throws Exception {
        Element play = play();
        assertEquals(40, play.kind);
        // The cursor slot is taken before the dialog opens so its targetX can be compared later:
        // -4 leaves it unchanged while the dialog is up, and moves it by one after the dialog is
        // gone.
        Slot cursor = Engine2.slotOf((Element) ((Element) play.children[9]).children[4]);
        command("Pieces");
        MenuScreen dialog = (MenuScreen) play.children[12];
        assertTrue(Engine.isVisible(dialog.view));
        Element pieces = (Element) Engine.battleOf(Engine2.getPlayer()).children[0];
        assertEquals(2, pieces.counters[1]);
        String names = "";
        // Builds the expected listing, one line per piece with '#' and the piece's byte code; with
        // codes 3 and 5 and a count of 2 it would read "#3\n#5\n".
        for (int i = 0; i < pieces.counters[1]; i++) {
            names += "#" + ((byte[]) pieces.children[0])[i] + "\n";
        }
        assertEquals(names, text((Element) dialog.view.children[25]));
        // While the dialog is shown, the element in play slot 8 is paused.
        assertTrue(Engine2.isPaused((Element) play.children[8]));
        int x = cursor.targetX;
        key(-4);
        key(-5);
        assertEquals(x, cursor.targetX);
        assertTrue(Engine2.isShown(dialog));
        // -7 hides the view and its list label at once and sets code 11, but the dialog leaves
        // play.children[12] only after later frames run.
        key(-7);
        assertFalse(Engine.isVisible(dialog.view));
        assertFalse(Engine.isVisible((Element) dialog.view.children[25]));
        assertEquals(11, play.counters[3]);
        Host.frames(4);
        assertNull(play.children[12]);
        // Once the dialog is gone, the same key reaches the cursor again.
        key(-4);
        assertEquals(x + 1, cursor.targetX);
    }

    @Test
    public void thePanelOpensAndItsBackKeyClosesIt() throws Exception {
        Element play = play();
        command("Panel");
        MenuScreen panel = (MenuScreen) play.children[13];
        Element list = (Element) play.children[17];
        // The list in play slot 17 counts 1 while the panel is open and drops back to 0 when -7
        // removes it; -5 in between leaves the panel shown.
        assertEquals(1, list.counters[0]);
        key(-5);
        assertTrue(Engine2.isShown(panel));
        key(-7);
        assertNull(play.children[13]);
        assertEquals(0, list.counters[0]);
        assertFalse(Engine2.isShown(panel));
    }

    @Test
    public void finishWaitAndLibraryDoWhatThePlayScreenTakes() throws Exception {
        Element play = play();
        key(-4);
        key(-5);
        command("Finish");
        // Finish sets code 5. Library sets code 6 and also shows the element in context slot 6.
        assertEquals(5, play.counters[3]);
        command("Wait"); // returns once the loader is done, and turns it back on
        assertEquals(1, ((Element) ((Element) play.children[9]).children[3]).active);
        command("Library");
        assertEquals(6, play.counters[3]);
        assertTrue(Engine.isVisible((Element) Host.context(canvas).children[6]));
    }

    @Test
    public void keysFiveAndSixByState() throws Exception {
        Element play = play();
        // A kind-4 menu with a Layout cell, attached to the list in play slot 17, does not take 5,
        // but 6 closes it and sets code 11.
        MenuScreen cellMenu = new MenuScreen(play, (byte) 4, new Layout(null, 0), 0);
        Engine2.attachMenu(cellMenu, (Element) play.children[17]);
        assertFalse(cellMenu.handleInput(5));
        assertTrue(cellMenu.handleInput(6));
        assertFalse(Engine2.isShown(cellMenu));
        assertEquals(11, play.counters[3]);
        // Categories are paired with expected codes: 3 and 8 give 7, while 9 and -1 give 10. Even
        // cases close with 5 and odd cases with 6, so both keys close an info menu.
        int[] categories = {3, 8, 9, -1};
        int[] codes = {7, 7, 10, 10};
        for (int i = 0; i < 4; i++) {
            MenuScreen info = open(new MenuScreen(play, (byte) categories[i], true, 2));
            assertTrue(info.handleInput(i % 2 == 0 ? 5 : 6));
            assertFalse(Engine2.isShown(info));
            assertEquals(codes[i], play.counters[3]);
        }
        // A choice menu built with false closes on 5 and posts 2. Built with true, 5 sets code 5,
        // while 6 sets code 1 and clears Engine.root.counters[1], which is set to 7 first so the
        // reset can be seen.
        MenuScreen choice = open(new MenuScreen(play, false, 8));
        assertTrue(choice.handleInput(5));
        assertFalse(Engine2.isShown(choice));
        assertEquals(2, Engine2.lastPost);
        open(new MenuScreen(play, true, 8)).handleInput(5);
        assertEquals(5, play.counters[3]);
        Engine.root.counters[1] = 7;
        open(new MenuScreen(play, true, 8)).handleInput(6);
        assertEquals(1, play.counters[3]);
        assertEquals(0, Engine.root.counters[1]);
    }

    @Test
    public void commandsHideThePanelAndConfirmTheDialog() throws Exception {
        Element play = play();
        // A new panel is opened for each command from 1 to 7. accepts() returns false for all of
        // them, yet only 1, 3 and 6 leave the panel shown, and the other commands hide it.
        for (int k = 1; k <= 7; k++) {
            MenuScreen panel = open(new MenuScreen(play, 0, 9));
            assertFalse(panel.accepts(k));
            assertEquals("key " + k, k == 1 || k == 3 || k == 6, Engine2.isShown(panel));
        }
        // A kind-2 menu with no layout refuses command 2 but takes 1, which closes it and sets
        // code 3.
        MenuScreen menu = open(new MenuScreen(play, (byte) 2, (Layout) null, 0));
        assertFalse(menu.accepts(2));
        assertTrue(menu.accepts(1));
        assertFalse(Engine2.isShown(menu));
        assertEquals(3, play.counters[3]);
    }

    @Test
    public void aMenuIsDoneAfterItsDelayOnceHidden() throws Exception {
        Element play = play();
        MenuScreen menu = open(new MenuScreen(play, 0, 9));
        // matches(0, 40) stays false on repeated calls while the menu is shown and turns true
        // after Engine2.close. A menu built with the one-int constructor matches right away.
        for (int i = 0; i < 4; i++) assertFalse(menu.matches(0, 40));
        Engine2.close(menu);
        assertTrue(menu.matches(0, 40));
        assertTrue(open(new MenuScreen(play, 5)).matches(0, 40));
    }

    @Test
    public void menusShowTheirCellOrTheirIndexText() throws Exception {
        Element play = play();
        // The cell's value 12 appears as "12" in label 2 and the label 4 text is "15", while label
        // 3 stays hidden; one step() after restart drops the view to null.
        Layout cell = new Layout(null, 0);
        cell.value = 12;
        cell.rate = 3;
        cell.level = 5;
        MenuScreen menu = new MenuScreen(play, (byte) 4, cell, 0);
        menu.refresh();
        menu.restart();
        Element[] labels = (Element[]) menu.view.children[30];
        assertEquals("12", text(labels[2]));
        assertEquals("15", text(labels[4]));
        assertFalse(Engine.isVisible(labels[3]));
        menu.step();
        assertNull(menu.view);
        // Panels 0, 1 and 2 of kind 9 show the strings with ids 97, 98 and 99 in view slot 9, one
        // for each index.
        for (int i = 0; i < 3; i++) {
            MenuScreen panel = new MenuScreen(play, i, 9);
            panel.refresh();
            panel.restart();
            assertEquals(GameCanvas.textOf(Engine.stringById(97 + i)), text((Element) panel.view.children[9]));
        }
    }

    @Test
    public void theStatsPanelShowsChangedValuesAndThePercentage() throws Exception {
        Element stats = (Element) play().children[8];
        Element panel = (Element) stats.children[0];
        // A new label is put into entry 2 of the panel's list so the value shown there can be read
        // back.
        Element label = new Element(120);
        ((Element[]) panel.children[8])[2] = label;
        Element level = Engine.statsOf(Engine2.getPlayer());
        // With the player's counters[0] at 3 the panel reads 33, and after level.counters[2]
        // becomes 42 it reads 50 and the label shows "42". At 9 the stats element's own
        // counters[0] reaches 100.
        Engine2.getPlayer().counters[0] = 3;
        stats.updateStats();
        assertEquals(33, panel.counters[0]);
        level.counters[2] = 42; // also the bonus: + 1/6
        stats.updateStats();
        assertEquals("42", text(label));
        assertEquals(50, panel.counters[0]);
        Engine2.getPlayer().counters[0] = 9;
        stats.updateStats();
        assertEquals(100, stats.counters[0]);
    }

    @Test
    public void aPanelsHotKeyPicksItsEntryOtherNegativeKeysAreEvents() throws Exception {
        GameCanvas canvas = Host.start();
        Host.frames(100);
        // A kind-115 panel is processed after 100 frames. Its hot key -70 is accepted and stored
        // as Engine.selectedId. -50 is also accepted but goes to the mode of the region in context
        // slot 11 and leaves the selection at -70.
        Element panel = new Element(0, 0, 115);
        panel.process();
        assertTrue(panel.accepts(-70));
        assertEquals(-70, Engine.selectedId);
        Region region = (Region) Host.context(canvas).children[11];
        assertTrue(panel.accepts(-50));
        assertEquals(-50, region.mode);
        assertEquals(-70, Engine.selectedId);
    }
}
