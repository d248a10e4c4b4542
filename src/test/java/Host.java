import java.lang.reflect.Field;
import java.util.Vector;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

// Sets up MicroEmulator's headless device once, as its Headless runner does, so that the game's canvas
// and images can be made inside the test JVM; then starts the game as GameMIDlet does.
final class Host {
    private static boolean ready;

    static synchronized GameCanvas start() throws Exception {
        if (!ready) {
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            Common emulator = (Common) field.get(new Headless());
            Vector params = new Vector();
            params.add("--rms");
            params.add("memory");
            emulator.initParams(params, new DeviceEntry("Default device", null,
                    "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            ready = true;
        }
        Engine.clock = null;
        Engine.clocks.removeAllElements();
        Engine.shown.removeAllElements();
        return new GameCanvas();
    }
}
