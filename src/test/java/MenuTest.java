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
        press(GameCanvas.keyUp);
        assertEquals(6, game().menuCursor);
        press(GameCanvas.KEY_NUM8);
        assertEquals(0, game().menuCursor);
        press(GameCanvas.keyDown);
        press(GameCanvas.KEY_NUM2);
        press(GameCanvas.keyDown);
        press(GameCanvas.keyDown);
        press(GameCanvas.keyDown);
        assertEquals(3, game().menuCursor);
        press(GameCanvas.keyOk);
        waitForScreen(23);
    }
}
