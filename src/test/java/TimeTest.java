/*
 * Runs a fresh game through Host, advancing simulated frames, and checks that time-driven state
 * follows the frame count. Timer and action counters count down, and timed screens and jobs drop
 * off the clock list at their limits. Animations step through frames and keyframe positions. Key
 * presses move a cursor, and the camera eases toward its target. Each test calls Host.start first,
 * and jobs are added with Engine.pushJob.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class TimeTest {
    /**
     * A job counts as running while it is in the vector at Engine.clock.children[0].
     */
    static boolean on(Element element) {
        return ((Vector) Engine.clock.children[0]).contains(element);
    }

    static Element play(GameCanvas canvas) {
        return Host.live(canvas);
    }

    @Test
    public void timersRunWithTheGame() throws Exception {
        GameCanvas canvas = Host.start();
        Host.play(canvas);
        Element timer = (Element) Host.context(canvas).children[1], action = (Element) play(canvas).children[8];
        int left = action.counters[1];
        // Five frames take the timer from 2960 to 160, 560 a frame, while the action's counter
        // drops only 200 over the same frames.
        timer.counters[0] = 2960;
        Host.frames(5);
        assertEquals(160, timer.counters[0]);
        assertEquals(left - 200, action.counters[1]);
        Host.frames(100);
        // Once its counter runs out, the action stays paused until restart is called.
        assertTrue(Engine2.isPaused(action));
        action.restart();
        Host.frames(5);
        assertEquals(2800, action.counters[1]);
    }

    @Test
    public void timedScreensAndWatchersStopAtTheirLimit() throws Exception {
        GameCanvas canvas = Host.start();
        Host.frames(40);
        Region region = (Region) Host.context(canvas).children[11];
        for (int i = 0; i < 3; i++) {
            Element screen = new Element(10, 20, 300, new int[] {46, 181, 185}[i]);
            screen.process();
            // The mode is reset on each pass, so every screen type must set -56 by itself within 9
            // frames.
            region.mode = 0;
            Host.frames(9);
            assertEquals(320, screen.counters[7]);
            assertFalse(on(screen.getOwner()));
            assertEquals(-56, region.mode);
        }
        Element free = new Element(new Element(32), 80), tracked = new Element(32);
        ((Vector) tracked.children[0]).addElement(free);
        Element limited = new Element(tracked, 800, 0);
        Engine.pushJob(limited);
        // A limit of 800 keeps the job running for 19 frames and removes it on the 20th, leaving
        // 800 in the free element's child counter.
        Host.frames(19);
        assertTrue(on(limited));
        Host.frames(1);
        assertFalse(on(limited));
        assertEquals(800, ((Element) free.children[2]).counters[2]);
        Element watcher = new Element(new Element(32), 80);
        // A watcher with 400 in counters[1] is gone within 10 frames.
        watcher.counters[1] = 400;
        Engine.pushJob(watcher);
        Host.frames(10);
        assertFalse(on(watcher));
    }

    @Test
    public void animationsFollowTime() throws Exception {
        GameCanvas canvas = Host.start();
        MenuScreen screen = new MenuScreen(Host.play(canvas), 0, 4);
        screen.refresh();
        Element view = screen.view, part = new Element(32);
        short[] box = Engine2.getBounds(part);
        box[1] = 60;
        view.children[22] = part;
        view.counters[11] = 1500;
        Engine.pushJob(view);
        for (int i = 0; i < 37; i++) {
            Host.frames(1);
            // For 37 frames the part stays at x ≤ 0 and 44 ≤ y ≤ 60, and it settles at (0,60) on
            // the next frame.
            assertTrue(box[0] <= 0 && box[1] >= 44 && box[1] <= 60);
        }
        Host.frames(1);
        assertEquals(0, box[0]);
        assertEquals(60, box[1]);
        Element pages = new Element(20), endless = new Element(20), anim = new Element(124);
        System.arraycopy(new int[] {2, 5, 100, 200}, 0, pages.counters, 0, 4);
        Engine.pushJob(pages);
        Engine.pushJob(endless);
        // The frames add up to 4, 5, 14 and 15, so pages reports no frame yet, then 2, 5 and 2
        // again.
        int[] steps = {4, 1, 9, 1};
        Object[] seen = {null, 2, 5, 2};
        for (int i = 0; i < 4; i++) {
            Host.frames(steps[i]);
            assertEquals(seen[i], Engine2.frameTable.get(pages));
        }
        assertEquals(6, Engine2.frameTable.get(endless));
        Engine2.stopAnimation(pages);
        Host.frames(10);
        // Stopping, waiting 10 frames, then restarting and running 3 frames leaves pages at frame
        // 5 after an update at 250.
        Engine.restartAnimation(pages);
        Host.frames(3);
        pages.update(0, 250);
        assertEquals(5, Engine2.frameTable.get(pages));
        anim.children[0] = part;
        anim.children[2] = new short[] {3, 2, 0, 0, 1, 1000, 0, 0, 400, 700, 0, 0, 100, 50, 40, 40};
        // Each group of three is a time followed by the expected x and y, for example time 550
        // gives (70,45).
        int[] xy = {200, 50, 25, 550, 70, 45, 850, 20, 20, 1200, 50, 25};
        for (int i = 0; i < 12; i += 3) {
            anim.update(xy[i], 40);
            assertEquals(xy[i + 1], box[0]);
            assertEquals(xy[i + 2], box[1]);
        }
    }

    @Test
    public void cursorAndCameraMoveWithTheFrames() throws Exception {
        GameCanvas canvas = Host.start();
        Slot cursor = Engine2.slotOf((Element) ((Element) Host.play(canvas).children[9]).children[4]);
        int[] keys = {-4, -4, -4, -2, -1, -1};
        for (int i = 0; i < 6; i++) {
            canvas.keyPressed(keys[i]);
            canvas.keyReleased(keys[i]);
            // Frames run only from the fourth press on (i/3 is 0,0,0,1,1,1), so x stays 0 for
            // three presses and then reads 1, 2, 3.
            Host.frames(i / 3);
            assertEquals(Math.max(0, i - 2), cursor.x);
        }
        assertEquals(0, cursor.y);
        GameState camera = (GameState) ((Element) play(canvas).children[10]).children[9];
        Helper.placeAt(20, 10, 1, false, true, false, camera);
        Host.frames(1);
        // After one frame the start has moved to target*19661>>16, about 0.3 of the target, and
        // after 20 more frames it reaches the target.
        assertEquals(camera.target * 19661 >> 16, camera.start);
        Host.frames(20);
        assertEquals(camera.target, camera.start);
    }
}
