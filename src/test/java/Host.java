import java.lang.reflect.Field;
import java.util.Vector;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.JadProperties;

// Sets up MicroEmulator's headless device once, as its Headless runner does, so that the game's canvas and
// images can be made inside the test JVM; then starts the game as GameMIDlet does.
final class Host {
    private static Common emulator;
    static int time;

    static synchronized GameCanvas start(String mgImpl) throws Exception {
        if (emulator == null) {
            // Headless keeps its emulator in a private field. Taking it by reflection reuses
            // Headless's own setup.
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            emulator = (Common) field.get(new Headless());
            Vector params = new Vector();
            // Record stores are kept in memory, so no saved data carries over from one run to the
            // next.
            params.add("--rms");
            params.add("memory");
            emulator.initParams(params, new DeviceEntry("Default device", null,
                    "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            Engine2.midlet = new GameMIDlet();
        }
        JadProperties properties = new JadProperties();
        // The JAD is replaced on every start, so each test can start the game with its own
        // MG_Impl.
        properties.getMainAttributes().putValue("MG_Impl", mgImpl);
        Field jad = Common.class.getDeclaredField("jad");
        jad.setAccessible(true);
        jad.set(emulator, properties);
        // Static engine state lives for the whole JVM. Clearing it gives each start a fresh clock
        // and time 0.
        Engine.clock = null;
        Engine.clocks.removeAllElements();
        Engine.shown.removeAllElements();
        time = 0;
        return new GameCanvas();
    }

    static GameCanvas start() throws Exception {
        return start("static");
    }

    // Runs the frame loop as GameCanvas.run() does, 40 ms a frame.
    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            time += 40;
            // The clock is given both the running time and the 40 ms step.
            Engine.clock.update(time, 40);
        }
    }

    static Element context(GameCanvas canvas) {
        return (Element) canvas.root.children[10];
    }

    // The live screen of the screen manager (context[15]).
    static Element live(GameCanvas canvas) {
        return (Element) ((Element) context(canvas).children[15]).children[0];
    }

    static void key(GameCanvas canvas, int code) {
        canvas.keyPressed(code);
        // The key is held for 3 frames, then 10 more frames let its effects finish before the next
        // key.
        frames(3);
        canvas.keyReleased(code);
        frames(10);
    }

    static void command(GameCanvas canvas, String label) {
        for (int i = 0; i < canvas.commands.length; i++) {
            // Every command with this label fires, not just the first.
            if (canvas.commands[i].getLabel().equals(label)) {
                canvas.commandAction(canvas.commands[i], canvas);
            }
        }
    }

    // The map screen goes live and its cursor walks to the level's first open cell (read from the level, not set).
    static Element toCell(GameCanvas canvas) {
        for (int i = 0; i < 100 && (live(canvas) == null || live(canvas).kind != 8); i++) {
            frames(1);
        }
        Element map = live(canvas), partner = (Element) ((Element) context(canvas).children[17]).children[5];
        Slot at = Engine2.slotOf((Element) map.children[13]);
        int x = 33, y = 19;
        // Scans row by row, x from 33 to 107 and y from 19 to 83, for the first cell that exists
        // and is not blocked. If none is found, y ends at 84 and the walk below stops after 200
        // keys.
        while (y <= 83 && (!Engine.hasCell(x, y, partner) || Engine.isBlocked(Engine.getCell(x, y, partner)))) {
            x = x < 107 ? x + 1 : 33;
            y += x == 33 ? 1 : 0;
        }
        for (int i = 0; i < 200 && (at.x != x || at.y != y); i++) {
            // -4 raises x, -3 lowers x, -2 raises y and -1 lowers y.
            key(canvas, at.x < x ? -4 : at.x > x ? -3 : at.y < y ? -2 : -1);
        }
        return map;
    }

    // Levels come at random: starts again (at most 60 times) till the level set up offers the code to the digit 2.
    static GameCanvas startOffering(String mgImpl, int code) throws Exception {
        for (int i = 0; ; i++) {
            GameCanvas canvas = start(mgImpl);
            toCell(canvas);
            // When i reaches 60 the canvas is returned whatever its level offers.
            if (((byte[]) ((Element) Engine.battleOf(Engine2.root()).children[0]).children[0])[2] == code || i == 60) {
                return canvas;
            }
        }
    }

    // From the start to the play screen as a user goes: on the map screen fire opens the cell's menu and its
    // entry, chosen by command, opens the play screen.
    static Element play(GameCanvas canvas) {
        toCell(canvas);
        key(canvas, -5);
        command(canvas, "Choose");
        for (int i = 0; i < 100 && (live(canvas) == null || live(canvas).kind != 40); i++) {
            frames(1);
        }
        return live(canvas);
    }
}
