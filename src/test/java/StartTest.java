import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void startBuildsTheRootAndItsContext() throws Exception {
        GameCanvas canvas = Host.start();
        assertEquals(131, canvas.root.kind);
    }
}
