/*
 * Checks the main clock: an entry's counter advances by scaled elapsed time, and a pushed job
 * leaves every clock once removed.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class ClockTest {
    @Test
    public void aClockUpdatesItsEntriesWithScaledTime() throws Exception {
        Host.start();
        Element clock = new Element(32);
        Element timer = new Element(3);
        ((Vector) clock.children[0]).addElement(timer);
        // With counters[1] at 32768 the asserts expect half the elapsed time with the fraction
        // kept: 1000 gives 500, 3 more gives 501 (1003 / 2 rounded down), 1 more gives 502.
        clock.counters[1] = 32768;
        clock.update(0, 1000);
        assertEquals(500, timer.counters[0]);
        clock.update(0, 3);
        assertEquals(501, timer.counters[0]);
        clock.update(0, 1);
        assertEquals(502, timer.counters[0]);
    }

    @Test
    public void pushJobAddsAndRemoveTakesOutOfEveryClock() throws Exception {
        Host.start();
        Element job = new Element(3);
        Engine.pushJob(job);
        Vector entries = (Vector) Engine.clock.children[0];
        assertTrue(entries.contains(job));
        Engine.remove(job);
        Host.frames(1);
        assertFalse(entries.contains(job));
        assertFalse(entries.contains(null));
    }
}
