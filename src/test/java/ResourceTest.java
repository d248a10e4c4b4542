/*
 * Checks how the engine reads level data and resources. tile() and piece() write into the static
 * level taken from Engine2.current(), so that field must be set before either is called; the map
 * screen built afterwards is compared cell by cell and its bounds are checked. The second test
 * reads integers and shorts from streams and parts, applies a part to an element, and decodes a
 * PNG and a one-byte buffer into sprite frames.
 */
import static org.junit.Assert.*;

import java.io.*;
import java.util.Arrays;

import org.junit.Test;

public class ResourceTest {
    static Element level;

    static void tile(int x, int y, int value) {
        Engine.setTile(x, y, value, (Element) level.children[4]);
    }

    static void piece(int kind, int x, int y, int size) {
        Layout layout = new Layout(null, 0);
        layout.kind = (byte) kind;
        layout.column = (short) x;
        layout.row = (short) y;
        layout.width = layout.height = (short) size;
        Engine2.spawnAt(x, y, layout, (Element) ((Element) level.children[2]).children[0]);
    }

    static byte[] codes(Element map, int slot, int x, int y) {
        // Map rows are 75 wide and start at column 33, row 19. For x 34, y 20 the start is 1 + 75
        // = 76, and the six codes from there are returned.
        int start = x - 33 + (y - 19) * 75;
        return Arrays.copyOfRange((byte[]) map.children[slot], start, start + 6);
    }

    @Test
    public void theMapScreenAndTheBoundsReadTheMap() throws Exception {
        GameCanvas canvas = Host.start();
        level = Engine2.current();
        // Eleven tile values laid along row 19 from column 33 to 43.
        int[] tiles = {0x8600, 0xA600, 0x2300, 0x2800, 0x700, 0x2200, 0x2700, 0x4700, 0x6700, 0x4400, 0x1200};
        for (int i = 0; i < 11; i++) {
            tile(33 + i, 19, tiles[i]);
        }
        // Seven cells given as column, row pairs, some of them far outside that strip, such as 0,
        // 19 and 108, 50.
        int[] cells = {37, 20, 0, 19, 33, 0, 33, 102, 107, 83, 32, 50, 108, 50};
        for (int i = 0; i < 14; i += 2) {
            tile(cells[i], cells[i + 1], 0x2300);
        }
        for (int i = 0; i < 6; i++) {
            // Kinds are the chars 1, 4, 2, 0, 9 and 3 of the octal-escaped string. i / 5 + 1 gives
            // size 1 to the first five pieces and 2 to the last.
            piece("\1\4\2\0\11\3".charAt(i), 34 + i, 20, i / 5 + 1);
        }
        Element manager = (Element) Host.context(canvas).children[15], screen = null;
        for (int i = 0; i < 10; i++) {
            Host.frames(1);
            // Over ten frames, the screen is taken from manager slot 1 on the first frame it
            // exists and kept from then on.
            screen = screen == null ? (Element) manager.children[1] : screen;
        }
        Element map = (Element) screen.children[13];
        assertArrayEquals(new byte[] {4, 4, 8, 8, 7, 7}, codes(map, 6, 33, 19));
        assertArrayEquals(new byte[] {7, 7, 7, 6, 5, 5}, codes(map, 6, 39, 19));
        assertArrayEquals(new byte[] {5, 3, 1, 8, 0, 2}, codes(map, 6, 34, 20));
        assertArrayEquals(new byte[] {2, 2, 0, 2, 2, 1}, codes(map, 7, 35, 20));
        assertArrayEquals(new byte[] {0, 3, 0, 0, 0, 0}, codes(map, 7, 38, 21));
        Element bounds = (Element) ((Element) ((Element) Host.context(canvas).children[5]).children[3]).children[5];
        assertArrayEquals(new int[] {0, 19, 128, 0, 34, -2, 35, 104, 21, 12}, bounds.counters);
    }

    @Test
    public void resourcesStreamsRecordsAndPicturesLoad() throws Exception {
        GameCanvas canvas = Host.start();
        Host.frames(100);
        Gadget[] gadgets = (Gadget[]) Host.context(canvas).children[12];
        for (int i = 2; i < 5; i++) {
            // For i from 2 to 4 the expected value is 4096125 plus 3, 2 and 0 times 0x8001.
            assertEquals(4096125 + new int[] {3, 2, 0}[i - 2] * 0x8001, ((Element) gadgets[i].children[0]).counters[0]);
        }
        Element item = Engine.createItem(0x807900a7);
        assertEquals("167", GameCanvas.textOf((DataBuffer) Engine.texts.get(item)));
        Element reader = new Element(new DataBuffer(Engine2.charsOf("levels"), 1), 95);
        // A reader over the levels resource first returns 0. After its stream is swapped, bytes 0,
        // 0, 1, 2 read as 258. With counters[2] set to 4, the bytes already read, seek(8) skips
        // four and leaves 1, 2, and the int then read is 0x01020000.
        assertEquals(0, Engine2.readInt(reader));
        reader.children[2] = new ByteArrayInputStream(new byte[] {0, 0, 1, 2, 0, 0, 0, 0, 1, 2});
        assertEquals(258, Engine2.readInt(reader));
        reader.counters[2] = 4;
        Engine2.seek(8, reader);
        assertEquals(0x01020000, Engine2.readInt(reader));
        Element[] parts = (Element[]) Host.context(canvas).children[3];
        ((DataBuffer) parts[0].children[1]).values = new int[] {3, 4, 11, 7, 5, 6, 0x1ff, 0x1ff, 1, 44, 200};
        Element target = new Element(3), track = Engine.getPart(1, parts);
        // Part 0's values are replaced first, so applying it puts 7 in the target's counters[0]
        // and leaves the rest 0.
        Engine.applyPart(Engine.getPart(0, parts), false, target);
        assertArrayEquals(new int[] {7, 0, 0, 0}, target.counters);
        // The track reads its data in order: a flag of 5, one byte that is skipped, then the
        // shorts -1, 300 and -14336.
        assertEquals(5, Engine2.readFlag(track));
        Engine2.readByte(track);
        assertEquals(-1, Engine2.readShort(track));
        assertEquals(300, Engine2.readShort(track));
        assertEquals(-14336, Engine2.readShort(track));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Type 2 is TYPE_INT_ARGB. The 7 by 5 PNG decodes to width 7 and height 5. The single byte
        // 1 is not an image, yet the blank frame keeps width 40 and gets an image 24 high.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(7, 5, 2), "png", png);
        SpriteFrame frame = new SpriteFrame(0), blank = new SpriteFrame(0);
        blank.width = 40;
        Engine2.paint(png.toByteArray(), frame);
        Engine2.paint(new byte[] {1}, blank);
        assertArrayEquals(new int[] {7, 5, 40, 24}, new int[] {frame.image.getWidth(), frame.height, blank.width, blank.image.getHeight()});
    }
}
