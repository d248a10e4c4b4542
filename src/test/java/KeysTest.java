/*
 * Checks key handling on a started canvas: which tile tables a held key marks dirty, and which ids
 * raw key codes turn into.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class KeysTest {
    static boolean[] dirty(GameCanvas canvas) {
        TileTable[] tables = (TileTable[]) Host.context(canvas).children[10];
        boolean[] down = new boolean[tables.length];
        for (int i = 0; i < tables.length; i++) {
            down[i] = tables[i].dirty;
        }
        return down;
    }

    @Test
    public void aKeyMarksTheTablesThatHoldItWhileItIsDown() throws Exception {
        GameCanvas canvas = Host.start();
        Host.frames(20);
        canvas.keyPressed(canvas.KEY_NUM0);
        boolean[] down = dirty(canvas);
        for (int i = 0; i < down.length; i++) {
            // Only tables 0, 1, 8 and 19 hold key 0; the release must clear all 21.
            assertEquals("table " + i, i == 0 || i == 1 || i == 8 || i == 19, down[i]);
        }
        canvas.keyReleased(canvas.KEY_NUM0);
        assertArrayEquals(new boolean[21], dirty(canvas));
    }

    @Test
    public void keyCodesBecomeTheIdsTheElementsRead() throws Exception {
        GameCanvas canvas = Host.start();
        int[] codes = {-1, -2, -3, -4, -5, -7, -6, canvas.KEY_NUM0, canvas.KEY_NUM9, canvas.KEY_STAR, canvas.KEY_POUND};
        // Codes -1 to -5 give ids 1 to 5 and -7 comes before -6; digit keys give 8 plus the digit,
        // star 18 and pound 19.
        int[] ids = {1, 2, 3, 4, 5, 6, 7, 8, 17, 18, 19};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(ids[i], canvas.keyId(codes[i]));
        }
    }
}
