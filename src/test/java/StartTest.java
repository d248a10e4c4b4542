/*
 * Checks start-up: what Host.start builds, that the start-up steps finish and take the root off
 * the clock, how the application property picks the mode, and that saved record stores are read
 * back on a second start. deleteStores removes the stores named 1 and 2, so the save test starts
 * and ends without them.
 */
import static org.junit.Assert.*;

import java.util.Vector;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {
    @Test
    public void startBuildsTheRootItsContextAndTheKeyTables() throws Exception {
        GameCanvas canvas = Host.start();
        Element context = Host.context(canvas);
        assertEquals(131, canvas.root.kind);
        assertEquals(113, context.kind);
        // Context slots 0, 5, 13, 15 and 17 hold elements of the listed kinds.
        int[] slots = {0, 5, 13, 15, 17};
        int[] kinds = {91, 150, 173, 189, 64};
        for (int i = 0; i < slots.length; i++) {
            assertEquals(kinds[i], ((Element) context.children[slots[i]]).kind);
        }
        TileTable[] tables = (TileTable[]) context.children[10];
        // Each of the 21 tile tables has a row count equal to its index.
        for (int id = 0; id < 21; id++) {
            assertEquals(id, tables[id].rowCount);
        }
        assertArrayEquals(new int[] {15, 14, 15, 16}, tables[3].cells);
        // Right after start the root is on the clock's list. Twenty frames later it is gone and
        // context slot 0 is cleared.
        assertTrue(((Vector) Engine.clock.children[0]).contains(canvas.root));
    }

    @Test
    public void startUpStepsRunToTheEndAndTheRootLeavesTheClock() throws Exception {
        GameCanvas canvas = Host.start();
        Host.frames(20);
        assertNull(Host.context(canvas).children[0]);
        assertFalse(((Vector) Engine.clock.children[0]).contains(canvas.root));
    }

    @Test
    public void theApplicationPropertyPicksTheMode() throws Exception {
        // Surrounding whitespace and letter case do not prevent a match: " NULL" and "other" give
        // mode 0, "Static" gives 1, "  WAP\t" gives 2 and "wapstatic" gives 3.
        String[] values = {" NULL", "Static", "  WAP\t", "wapstatic", "other"};
        int[] modes = {0, 1, 2, 3, 0};
        for (int i = 0; i < values.length; i++) {
            GameCanvas canvas = Host.start(values[i]);
            Host.frames(20);
            assertEquals(values[i], modes[i], Engine.currentMode());
        }
    }

    static void deleteStores() {
        for (int n = 1; n <= 2; n++) {
            try {
                // Deleting a store that does not exist throws, and that is ignored here.
                RecordStore.deleteRecordStore(String.valueOf(n));
            } catch (Exception missing) {
            }
        }
    }

    // Host keeps the record stores in memory: a second Host.start() is the MIDlet started again.
    @Test
    public void aSecondStartReadsBackWhatTheFirstSaved() throws Exception {
        GameCanvas canvas = Host.start();
        deleteStores();
        // An empty store 2 is created before play starts.
        RecordStore.openRecordStore("2", true).closeRecordStore();
        Element play = Host.play(canvas);
        Host.key(canvas, GameCanvas.KEY_NUM1);
        if (play.children[14] != null) {
            Host.key(canvas, -5); // the picked piece's intro closes
        }
        Host.command(canvas, "Pieces");
        Host.frames(5);
        Host.command(canvas, "Choose"); // the dialog lists the level's pieces: choosing the picked one saves
        Host.frames(5);
        assertNull(play.children[12]);
        // The port element is kept so that its entry count can be compared after the restart.
        Element port = (Element) Host.context(canvas).children[9];
        canvas = Host.start();
        Host.frames(120);
        Element[] parts = (Element[]) Host.context(canvas).children[3];
        Element settings = Engine2.getTrack(3, parts[0]);
        // After the restart, the settings track spans 20, the port's entry count matches the saved
        // one, and context slot 16 holds three -1 values.
        assertEquals(20, settings.counters[1] - settings.counters[0]);
        assertEquals(port.entryCount, ((Element) Host.context(canvas).children[9]).entryCount);
        assertArrayEquals(new int[] {-1, -1, -1}, (int[]) ((Element) Host.context(canvas).children[16]).children[0]);
        deleteStores();
    }
}
