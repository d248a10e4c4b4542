/*
 * Checks how DataBuffer values turn into strings through GameCanvas.textOf. Numbers print as
 * signed decimal digits. Buffers built from characters compare equal by their contents. Each '%'
 * placeholder is filled once, in order, by Engine.putValue. Join and slice keep the characters
 * they cover.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TextTest {
    /**
     * Wraps a string's characters in a DataBuffer with tag 1, the form these tests treat as text.
     */
    static DataBuffer text(String string) {
        return new DataBuffer(Engine2.charsOf(string), 1);
    }

    @Test
    public void numbersBecomeTheirDigits() {
        assertEquals("-407", GameCanvas.textOf(new DataBuffer(-407, 1)));
        assertEquals("0", GameCanvas.textOf(new DataBuffer((short) 0, 1)));
        assertEquals("2147483647", GameCanvas.textOf(new DataBuffer(Integer.MAX_VALUE, 1)));
    }

    @Test
    public void textsAreEqualByTheirCharactersListsOnlyToThemselves() {
        assertTrue(text("wap").equals(text("wap")));
        assertFalse(text("wap").equals(text("wapstatic")));
        // A buffer built from a single int is not equal even to a fresh buffer built the same way.
        DataBuffer list = new DataBuffer(0);
        assertFalse(list.equals(new DataBuffer(0)));
        assertFalse(text("").equals(list));
    }

    @Test
    public void placeHoldersTakeValuesInTurn() {
        DataBuffer template = text("layer % flags %");
        Engine.putValue(template, (short) 37, 3);
        Engine.putValue(template, (short) 37, -12);
        assertEquals("layer 3 flags -12", GameCanvas.textOf(template));
        // Both placeholders are already filled, so a third value leaves the text unchanged.
        Engine.putValue(template, (short) 37, 5);
        assertEquals("layer 3 flags -12", GameCanvas.textOf(template));
    }

    @Test
    public void joinAndSliceKeepTheCharacters() {
        DataBuffer joined = Engine2.join(text("wap"), text("static"));
        assertEquals("wapstatic", GameCanvas.textOf(joined));
        // Starting at index 2 of "wapstatic" and taking 4 characters gives p,s,t,a; starting at 8
        // with length 5 keeps only the last character.
        assertEquals("psta", GameCanvas.textOf(Engine.slice(2, 4, joined)));
        assertEquals("c", GameCanvas.textOf(Engine.slice(8, 5, joined)));
    }
}
