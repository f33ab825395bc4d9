import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * Job 7: stage 6's portal leads past map 6 to the closing text, and OK returns to the menu.
 */
public class EndingTest extends GameHarness {
    @Test
    public void lastPortalShowsTheEndingThenTheMenu() {
        toMainMenu();
        newGame();
        usePortal(0);
        for (int stage = 2; stage <= 6; stage++) {
            usePortal(1);
        }
        assertTrue(game().tileMap.stageNumber > 6);
        press(GameCanvas.keyOk);
        waitForScreen(2);
    }
}
