import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Job 2: the seven main menu entries wrap both ways, and OK opens the one chosen.
 */
public class MenuTest extends GameHarness {
    @Test
    public void cursorWrapsAndOkOpensTheEntry() {
        toMainMenu();
        assertEquals(0, game().menuCursor);
        press(-1);
        assertEquals(6, game().menuCursor);
        press(56);
        assertEquals(0, game().menuCursor);
        press(-6);
        press(50);
        press(-6);
        press(-6);
        press(-6);
        assertEquals(3, game().menuCursor);
        press(-20);
        waitForScreen(23);
    }
}
